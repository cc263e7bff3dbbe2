/*
 * Builds intents for DownloadManadgerCTIntentService, each tagged with an integer "action" code
 * and its own extras, and hands them off. The sync path starts the service directly and then asks
 * AutoSyncLauncher for action 4. The import and silent paths go through
 * DownloadManadgerCTIntentService.startTask instead.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.tools.AppSettings;

public final class DownloadServiceStarter
{

  public static void startSyncDownload(Context ctx, boolean slowTablet)
  {
    // The app name and the category-translation flag are read before the null check, so ctx
    // reaches AppSettings even when it is null; AutoSyncLauncher is called with ctx either way.
    AppSettings.getInstance(ctx);
    String chr = AppSettings.getAppName();
    boolean ncp = AppSettings.isCategoryPoiTranslated(ctx);
    if (ctx != null)
    {
      Intent intent = new Intent(ctx, DownloadManadgerCTIntentService.class);
      intent.putExtra("action", 3);
      intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", chr);
      intent.putExtra("BCD_DL_NCP", ncp);
      intent.putExtra("BCD_NCP_SPEED_BIG_HACK_S55_MIC_PHONE", slowTablet);
      ctx.startService(intent);
    }
    AutoSyncLauncher.startSyncAction(ctx, 4);
  }

  public static void startImportDownload(Context ctx, String appname, boolean ncp, int slow, boolean skipScan, boolean doneService)
  {
    Intent intent = new Intent(ctx, DownloadManadgerCTIntentService.class);
    // Action 2 carries the import flags, and slow is stored as an int under its own key.
    intent.putExtra("action", 2);
    intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", appname);
    intent.putExtra("BCD_DL_NCP", ncp);
    intent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", slow);
    intent.putExtra("action_import", skipScan);
    intent.putExtra("action_importd2", doneService);
    DownloadManadgerCTIntentService.startTask(ctx, intent);
  }

  public static void startDownload(Context ctx, boolean fullImport)
  {
    // Same as startSilentDownload with notify false.
    startSilentDownload(ctx, fullImport, false);
  }

  public static void startSilentDownload(Context ctx, boolean fullImport, boolean notify)
  {
    Intent intent = new Intent(ctx, DownloadManadgerCTIntentService.class);
    // Action 232 carries only the import flag and the notify flag.
    intent.putExtra("action", 232);
    intent.putExtra("action_import", fullImport);
    intent.putExtra("BCD_NCP_SPEED_BIG_HACK_S554_MIC_PHONE", notify);
    DownloadManadgerCTIntentService.startTask(ctx, intent);
  }
}
