// Stand-in for the Play APK expansion downloader (a store service): nothing to download.
package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion-file downloader's progress report: bytes in all, bytes done, time
 * left and speed.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
