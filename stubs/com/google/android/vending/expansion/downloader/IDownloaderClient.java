// Stand-in for the Play APK expansion downloader (a store service): nothing to download.
package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion-file downloader's client: told of state changes and progress.
 */
public interface IDownloaderClient {
    void onStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
