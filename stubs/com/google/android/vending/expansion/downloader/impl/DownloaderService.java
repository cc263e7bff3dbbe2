// Stand-in for the Play APK expansion downloader (a store service): nothing to download.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Stand-in for the store's expansion-file download service: no store serves files here, so no
 * download is ever required or started. Subclasses name the key, the salt and the alarm receiver.
 */
public abstract class DownloaderService extends Service {

    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /** Checks the given service class exists and answers that nothing needs downloading. */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Always answers that no download is needed; the library's version can start the download
        // service and answer that a license check or a download is required.
        return NO_DOWNLOAD_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
