// Stand-in for the Play APK expansion downloader (a store service): nothing to download.
package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion-file downloader's service handle; no service runs here.
 */
public interface IDownloaderService {
}
