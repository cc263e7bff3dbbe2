package com.velbevik.dao.services;

/**
 * Hands the run to AutoSyncManadgerIntentService.access$5500 for the given service.
 */
final class AutoSyncRunnableTwo implements Runnable
{
  private final AutoSyncManadgerIntentService service;

  public AutoSyncRunnableTwo(AutoSyncManadgerIntentService service)
  {
    this.service = service;
  }

  @Override
  public final void run()
  {
    AutoSyncManadgerIntentService.access$5500(service);
  }
}
