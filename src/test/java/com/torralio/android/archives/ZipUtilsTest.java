/*
 * Builds a zip in a temporary folder whose entries mix two ordinary files with hidden names, a
 * resource-fork folder, a name starting with two underscores, and paths that climb out with "..".
 * It then unpacks the zip with ZipUtils.unzipFile and checks that only the ordinary files land in
 * the target. Each entry's content is its own name, so a file's bytes show which entry produced
 * it.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torralio.android.archives.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Unpacking a resource: hidden entries and entries outside the folder are skipped.
 */
@RunWith(AppTestRunner.class)
public class ZipUtilsTest {

    /**
     * The rule gives each test a fresh root, and the target "out" sits inside it, so any escaping
     * entry would land in the root where the last two asserts look.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void skipsHiddenEntriesAndEntriesOutsideTheFolder() throws Exception {
        File zip = mTemp.newFile("r.zip");
        // Only "data.json" and "img/a.png" may survive. "img/__b.png" must be skipped even though
        // its folder is kept.
        String[] names = {"data.json", "img/a.png", ".DS_Store", "__MACOSX/._data.json", "img/__b.png", "../escape.txt", "../out2/f.txt"};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // All the names are ASCII, so the platform default charset of getBytes does not
                // matter.
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        // The folder is not created beforehand; listing it afterwards shows that unzipFile creates
        // it.
        File folder = new File(mTemp.getRoot(), "out");

        ZipUtils.unzipFile(zip, folder);

        assertEquals("img/a.png", new String(Files.readAllBytes(new File(folder, "img/a.png").toPath())));
        String[] top = folder.list();
        // File.list gives no defined order, so the names are sorted before comparing.
        Arrays.sort(top);
        assertArrayEquals(new String[] {"data.json", "img"}, top);
        assertArrayEquals(new String[] {"a.png"}, new File(folder, "img").list());
        // "../escape.txt" relative to "out" would resolve to the root's escape.txt, and
        // "../out2/f.txt" to a sibling folder out2.
        assertFalse(new File(mTemp.getRoot(), "escape.txt").exists());
        assertFalse(new File(mTemp.getRoot(), "out2").exists());
    }
}
