/*
 * Keeps the last loaded cursor for a loader and redelivers it when loading restarts. It closes
 * cursors that are replaced, cancelled or left after a reset, while subclasses supply the actual
 * load.
 */
package com.velbevik.view.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.tools.AppUtils;

public abstract class CursorLoaderBase extends AsyncTaskLoader
{
  private Cursor cursor;

  @Override
  public void deliverResult(Object data) {
    deliverCursor((Cursor) data);
  }
  
  @Override
  public void onCanceled(Object cursor)
  {
    super.onCanceled(cursor);
    Cursor cs = (Cursor) cursor;
    if (cursor != null && !cs.isClosed()) {
      cs.close();
    }
  }

  public CursorLoaderBase(Context context) {
    super(context);
  }

  private void deliverCursor(Cursor cursor) {
    // A cursor arriving after reset is not kept, so it is closed here.
    if (isReset())
    {
      AppUtils.closeCursor(cursor);
      return;
    }

    Cursor oldCursor = this.cursor;
    this.cursor = cursor;

    if (isStarted()) {
      super.deliverResult(cursor);
    }

    // The previous cursor is closed only after the new one is handed out, and not when the same
    // cursor is redelivered from onStartLoading.
    if ((oldCursor != null) && (oldCursor != cursor) && (!oldCursor.isClosed()))
      oldCursor.close();
  }

  @Override
  protected void onStartLoading()
  {
    if (this.cursor != null) {
      deliverCursor(this.cursor);
    }
    if (takeContentChanged() || this.cursor == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading()
  {
    cancelLoad();
  }

  @Override
  protected void onReset() {
    super.onReset();
    onStopLoading();

    if ((this.cursor != null) && (!this.cursor.isClosed())) {
      this.cursor.close();
    }
    this.cursor = null;
  }
}
