/*
 * Recursively deletes the files and folders named by the given paths.
 */
package com.app.bookstore.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /**
     * Deletes each given file or folder.
     */
    public static void cleanApplicationDataa(Context context, String... filepath) {
        for (String path : filepath) {
            deleteDir(new File(path));
        }
    }

    static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion; children go first because File.delete fails on a folder that is not empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
