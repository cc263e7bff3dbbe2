// Stand-in for the Play APK expansion downloader (a store service): nothing to download.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the expansion-file downloader's file helpers: names and locates the app's expansion
 * files in its obb folder.
 */
public class Helpers {

    /** "main" or "patch", the version, then the package name: main.12.com.example.obb. */
    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return context.getObbDir() + File.separator + fileName;
    }

    /** Whether the file is there with the given size; a mismatching file is deleted on request. */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }
}
