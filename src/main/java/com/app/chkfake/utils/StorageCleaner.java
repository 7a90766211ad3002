package com.app.chkfake.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Empties the app's temporary storage, its cache directory.
 */
public class StorageCleaner {

    /**
     * Deletes everything inside the cache directory; the directory itself stays.
     *
     * @throws IOException when a file cannot be deleted
     */
    public static void cleanUp(Context context) throws IOException {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException("Could not delete " + file.getAbsolutePath());
        }
    }
}
