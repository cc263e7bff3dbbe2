package com.velbevik.dao.services;

/**
 * Hands the run to AutoSyncManadgerIntentService.access$5400 for the given service.
 */
final class AutoSyncRunnableOne implements Runnable
{
  private final AutoSyncManadgerIntentService service;

  public AutoSyncRunnableOne(AutoSyncManadgerIntentService service)
  {
    this.service = service;
  }

  @Override
  public final void run()
  {
    AutoSyncManadgerIntentService.access$5400(service);
  }
}
