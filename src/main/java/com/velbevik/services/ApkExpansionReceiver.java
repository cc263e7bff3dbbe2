/*
 * Hands every broadcast it receives to DownloaderService, which starts ApkExpansionService only
 * when the app's expansion files still need downloading. A NameNotFoundException from the package
 * lookup is logged, not rethrown.
 */
package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.velbevik.dao.services.ApkExpansionService;
import com.velbevik.tools.AppUtils;

public class ApkExpansionReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      DownloaderService.startDownloadServiceIfRequired(context, intent, ApkExpansionService.class);
    } catch (PackageManager.NameNotFoundException e) {
      AppUtils.logThrowable(e, false);
    }
  }
}
