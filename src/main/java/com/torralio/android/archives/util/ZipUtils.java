package com.torralio.android.archives.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final String TAG = ZipUtils.class.getSimpleName();

	/**
	 * Unzip the given zip file in the given destination folder
	 * @param fileToUnzip the zip file
	 * @param destinationFolder the folder to extract into
	 * @return true if the unzip is a success
	 */
	public static boolean unzipFile(File fileToUnzip, File destinationFolder) throws Exception{
		// Both arguments are required. The check runs before any stream is opened.
		if (fileToUnzip == null || destinationFolder == null) {
			throw new NullPointerException();
		}

        byte[] buf = new byte[1024];
        ZipInputStream zipinputstream;
        ZipEntry zipentry;
        zipinputstream = new ZipInputStream(new FileInputStream(fileToUnzip));

        try {
            zipentry = zipinputstream.getNextEntry();
            while (zipentry != null) {

                String entryName = zipentry.getName();
                // Takes the base name after the last slash: "a/b/.DS_Store" gives ".DS_Store". For a
                // directory entry such as "__MACOSX/", it gives an empty name, so that entry is not
                // skipped.
                String baseName = entryName.substring(Math.max(0, entryName.lastIndexOf("/")+1));

                // Exclude Apple hidden files
                if(baseName.startsWith(".") || baseName.startsWith("__"))
                {
                    zipentry = zipinputstream.getNextEntry();
                    continue;
                }

                File newFile = new File(destinationFolder, entryName);

                // Skip entries that would be written outside the destination folder
                String destinationPath = destinationFolder.getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." and links, so an entry like "../x" is skipped. The
                // trailing separator stops "/out2" from matching "/out".
                if (!newFile.getCanonicalPath().startsWith(destinationPath)) {
                    zipentry = zipinputstream.getNextEntry();
                    continue;
                }

                String directory = newFile.getParent();
                // The parent is created first because a file entry may come before its directory
                // entry.
                if (!new File(directory).exists()) {
                    new File(directory).mkdirs();
                }

                int n;

                if (entryName.endsWith("/")) {//only when entry is directory, entryName ends with "/"
                    new File(destinationFolder, entryName).mkdirs();
                    zipentry = zipinputstream.getNextEntry();
                    Log.v(TAG + " Creating directory", destinationFolder + entryName + " : " +new File(destinationFolder, entryName).exists());
                    continue;
                }

                // false means an existing file at that path is overwritten.
                FileOutputStream fileoutputstream = new FileOutputStream(new File(
                        destinationFolder, entryName), false);

                try {
                    // read returns -1 at the end of the current entry, not at the end of the archive.
                    while ((n = zipinputstream.read(buf, 0, 1024)) > -1) {
                        fileoutputstream.write(buf, 0, n);
                    }
                } finally {
                    fileoutputstream.close();
                }
                zipinputstream.closeEntry();
                // Get the next element in the archive
                zipentry = zipinputstream.getNextEntry();
            }
        } finally {
            zipinputstream.close();
        }
		// Reaching this point means no exception was thrown. Failures surface only as exceptions.
		return true;
	}
}
