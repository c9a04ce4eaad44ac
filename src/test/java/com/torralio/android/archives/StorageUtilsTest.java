/*
 * Checks StorageUtils on the entries under Config.STORAGE_PATH: deleting the oldest first,
 * deleting all but a given list, deleting everything, and counting entries and their size. setUp
 * empties that folder before each test, store creates folders or files of a set size and
 * modification time, and stored returns the remaining names in sorted order. The deletions run
 * asynchronously, so each test polls with Host.runUntil before it compares names.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torralio.android.archives.util.StorageUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Stored resources: oldest first deletion, restricted deletion, memory used.
 */
@RunWith(AppTestRunner.class)
public class StorageUtilsTest {

    /**
     * The storage root, emptied and recreated before every test.
     */
    private File mHome;

    @Before
    public void setUp() {
        // Fixed by the first test of this JVM: emptied for each test.
        mHome = new File(Config.STORAGE_PATH);
        // deleteQuietly does not fail when the folder is absent, as it is before the first test.
        FileUtils.deleteQuietly(mHome);
        mHome.mkdirs();
    }

    /** A folder holding one file, or a file, of that many MB, last modified at that second. */
    private File store(String name, boolean folder, int megabytes, long seconds) throws Exception {
        File file = new File(mHome, name);
        // For a folder, the sized data goes into data.bin inside it; for a plain entry, the file
        // itself holds the data.
        File data = file;
        if (folder) {
            file.mkdirs();
            data = new File(file, "data.bin");
        }
        try (RandomAccessFile out = new RandomAccessFile(data, "rw")) {
            // The long factor keeps megabytes × 1048576 from overflowing int.
            out.setLength(megabytes * 1048576L);
        }
        // The time is set after data.bin is written, because creating a child updates the folder's
        // modification time and would undo an earlier setting.
        file.setLastModified(seconds * 1000);
        return file;
    }

    private String[] stored() {
        // File.list gives no guaranteed order, so the names are sorted before they are compared.
        String[] names = mHome.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void deletesOldestFirst() throws Exception {
        // Ages from oldest to newest are c.zip (1.2e9 s), b (1.3e9 s), then a (1.4e9 s); deleting
        // two leaves only a, and the plain file counts as a resource like the folders.
        store("b", true, 0, 1300000000L);
        store("a", true, 0, 1400000000L);
        store("c.zip", false, 0, 1200000000L);

        StorageUtils.deleteOldestResourcesAsync(2);
        assertTrue(Host.runUntil(() -> mHome.list().length == 1, 5000));
        assertArrayEquals(new String[] {"a"}, stored());

        // Asking for more deletions than there are entries removes the rest.
        StorageUtils.deleteOldestResourcesAsync(5);
        assertTrue(Host.runUntil(() -> mHome.list().length == 0, 5000));
    }

    @Test
    public void restrictedDeletionKeepsListedFolders() throws Exception {
        File free = store("101", true, 0, 1400000000L);
        store("103", true, 0, 1400000000L);
        store("104.zip", false, 0, 1400000000L);

        // The list names the entries to keep: 101 stays, while 103 and 104.zip go; 105 does not
        // exist and changes nothing.
        StorageUtils.deleteAllRestrictedResourcesAsync(Arrays.asList(free, new File(mHome, "105")));
        assertTrue(Host.runUntil(() -> mHome.list().length == 1, 5000));
        assertArrayEquals(new String[] {"101"}, stored());

        StorageUtils.deleteAllResourcesAsync();
        assertTrue(Host.runUntil(() -> mHome.list().length == 0, 5000));
    }

    @Test
    public void countsTopLevelEntriesAndMemoryInMegabytes() throws Exception {
        // A 2 MB folder and a 1 MB file give 2 top-level entries and 3 MB, so the count covers
        // only the top level while the size includes what is inside folders.
        store("101", true, 2, 1400000000L);
        store("102.zip", false, 1, 1400000000L);

        assertEquals(2, StorageUtils.getNumberOfResourcesDownload());
        assertEquals(3f, StorageUtils.getMemoryUsed(), 0f);
    }
}
