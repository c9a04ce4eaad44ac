package com.torralio.android.archives.util;

import com.torralio.android.archives.Config;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.annotation.GuardedBy;
import org.apache.http.annotation.ThreadSafe;

/**
 * The Class StorageUtils. Permit to get media files path and prepare directories for them.
 */
@ThreadSafe
public class StorageUtils {

    // //////////////// STATIC //////////////////////

    /**
     * Main directory of product resources saved.
     */
    @GuardedBy("StorageUtils.class")
    private static final File HOME_DIRECTORY = new File(Config.STORAGE_PATH);

    // //////////////// STATIC INITIALIZER /////////////////

    static {
        // Prepare home directory
        if (!HOME_DIRECTORY.isDirectory()) {
            // mkdir creates only the last path level, and its result is not checked.
            HOME_DIRECTORY.mkdir();
        }
    }

    // //////////////// UTILS /////////////////
    
    public static File getHomeDirectory() {
    	// Returns a new File for the same path on each call, so callers never get HOME_DIRECTORY
    	// itself.
    	return new File(Config.STORAGE_PATH);
    }

    /**
     * Gets the number of resources downloaded and saved in home directory.
     * 
     * @return the number of resources saved.
     */
    public static synchronized int getNumberOfResourcesDownload() {
        // Counts only top-level entries, files and directories alike. Nested files are not
        // counted.
        return HOME_DIRECTORY.list().length;
    }

    /**
     * Gets the memory used by product resources saved in MB.
     * 
     * @return the memory used by product resources saved in MB.
     */
    public static synchronized float getMemoryUsed() {
        // Divides by 1048576 (1024 * 1024). For example, 5242880 bytes gives 5.0.
        return FileUtils.sizeOfDirectory(HOME_DIRECTORY) / 1048576f;
    }

    /**
     * Delete all product resources in an asynchronous way.
     */
    public static void deleteAllResourcesAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A null list means every entry in the home directory is deleted.
                deleteAllRestrictedResources(null);
            }
        }).start();
    }

    /**
     * Delete the product resources not listed in unrestrictedFilesList (all of them when the list is
     * null) in an asynchronous way.
     * 
     * @param unrestrictedFilesList
     *            list of files to keep.
     */
    public static void deleteAllRestrictedResourcesAsync(final List<File> unrestrictedFilesList) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteAllRestrictedResources(unrestrictedFilesList);
            }
        }).start();
    }

    private static void deleteAllRestrictedResources(List<File> unrestrictedFilesList) {
        File[] filesArray;
        // Only the listing is taken under the class lock. Deletion runs outside it, so the
        // synchronized getters are not blocked while directories are removed.
        synchronized (StorageUtils.class) {
            filesArray = HOME_DIRECTORY.listFiles();
        }
        for (File file : filesArray) {
            boolean toDelete = true;

            // A non-null list holds the entries to keep (by File.equals). An empty list deletes
            // everything.
            if (unrestrictedFilesList != null && unrestrictedFilesList.contains(file)) {
                toDelete = false;
            }

            if (toDelete) {
                if (file.isDirectory()) {
                    try {
                        // A failure on one directory is printed, and the loop continues with the
                        // remaining entries.
                        FileUtils.deleteDirectory(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * Sorts by last-modified time, oldest first. The explicit comparison avoids casting a long
     * difference to int, which could overflow.
     */
    private static final Comparator<File> FILES_COMPARATOR = new Comparator<File>() {

        @Override
        public int compare(File lhs, File rhs) {
            long lhsModified = lhs.lastModified();
            long rhsModified = rhs.lastModified();
            return lhsModified < rhsModified ? -1 : (lhsModified == rhsModified ? 0 : 1);
        }
    };

    /**
     * Delete the oldest resources asynchronously.
     * 
     * @param numberOfResourcesToDelete
     *            the number of resources to delete.
     */
    public static void deleteOldestResourcesAsync(final int numberOfResourcesToDelete) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteOldestResources(numberOfResourcesToDelete);
            }
        }).start();
    }

    private static void deleteOldestResources(final int numberOfResourcesToDelete) {
        File[] filesArray;
        synchronized (StorageUtils.class) {
            filesArray = HOME_DIRECTORY.listFiles();
        }

        List<File> filesList = Arrays.asList(filesArray);
        // Arrays.asList is backed by the array, so sorting it in place works and nothing is added
        // or removed.
        Collections.sort(filesList, FILES_COMPARATOR);

        int nbOfFilesToDelete = numberOfResourcesToDelete;

        // Asking for more entries than exist deletes them all. Zero or a negative count deletes
        // nothing.
        if (nbOfFilesToDelete > filesList.size()) {
            nbOfFilesToDelete = filesList.size();
        }

        for (int i = 0; i < nbOfFilesToDelete; i++) {
            File file = filesList.get(i);
            if (file.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.delete();
            }
        }
    }

}
