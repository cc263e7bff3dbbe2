package com.velbevik.dao.services;

/**
 * Sends the refresh error broadcast of the given service.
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
    service.sendRefreshError();
  }
}
