/*
 * Static helpers on a Context that open the app's market page, read the package and version names
 * and the status bar height, and measure and clear the internal and external cache directories.
 */
package com.app.bookstore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

public class Utils {

    /**
     * Opens the app's page in the given market app, or in any app that takes market links.
     */
    public static void toMarket(Context context, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // market activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(marketPkg);
        // If the named market app cannot take the intent, the package is dropped so any app that
        // handles market links can. If no app handles them at all, startActivity throws.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        context.startActivity(intent);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a package the manager cannot find.
            return "";
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        // Bytes are turned into megabytes with one decimal in US format, so 3,670,016 bytes / 1024
        // / 1024 = 3.5, which gives 3.5MB.
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }

    public static void clearAllCache(Context context) {
        DataCleanManager.cleanApplicationDataa(context, context.getCacheDir().getPath());
        // getExternalCacheDir returns null when external storage is unavailable, so the result is
        // checked before its path is taken.
        if (context.getExternalCacheDir() != null) {
            DataCleanManager.cleanApplicationDataa(context, context.getExternalCacheDir().getPath());
        }
    }

    private static long folderSize(File file) {
        // A null directory, such as a missing external cache, and a path that does not exist both
        // count as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and such a folder then adds nothing to the
        // total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }
}
