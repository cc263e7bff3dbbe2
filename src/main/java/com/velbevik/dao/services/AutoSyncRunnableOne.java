package com.velbevik.dao.services;

/**
 * Sends the refresh success broadcast of the given service.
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
    service.sendRefreshSuccess();
  }
}
