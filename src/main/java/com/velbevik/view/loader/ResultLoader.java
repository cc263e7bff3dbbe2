/*
 * Caches a LoaderResult, a cursor paired with data, across loader restarts. The cached result is
 * redelivered on start, reloaded when content changed or nothing is cached, and released when
 * replaced or after reset. A cancelled result only has its cursor closed.
 */
package com.velbevik.view.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.tools.AppUtils;

public abstract class ResultLoader<T> extends AsyncTaskLoader
{
  private LoaderResult<T> result;

  @Override
  public void deliverResult(Object data)
  {
    deliverLoaderResult((LoaderResult<T>) data);
  }

  @Override
  public void onCanceled(Object result)
  {
    super.onCanceled(result);
    LoaderResult<T> r = (LoaderResult<T>) result;
    if ((r != null) && r.cursor != null && !r.cursor.isClosed()) {
      r.cursor.close();
    }
  }

  public ResultLoader(Context context) {
    super(context);
  }

  private void deliverLoaderResult(LoaderResult<T> result) {
    if (isReset())
    {
      // A result delivered after reset is released at once instead of being cached.
      result.release();
      return;
    }
    LoaderResult<T> oldResult = this.result;
    this.result = result;

    if (isStarted()) {
      super.deliverResult(result);
    }

    // Redelivering the cached result passes the same object, so it is not released.
    if ((oldResult != null) && oldResult != result)
      oldResult.release();
  }

  @Override
  protected void onStartLoading()
  {
    if (this.result != null) {
      deliverLoaderResult(this.result);
    }
    if ((takeContentChanged()) || (this.result == null))
      forceLoad();
  }

  @Override
  protected void onStopLoading()
  {
    cancelLoad();
  }

  @Override
  protected void onReset()
  {
    super.onReset();
    onStopLoading();

    if (this.result != null) {
      this.result.release();
    }
    this.result = null;
  }

  public static final class LoaderResult<T>
  {
    public Cursor cursor;
    public T data;

    public LoaderResult(Cursor cursor, T data)
    {
      this.cursor = cursor;
      this.data = data;
    }

    public final void release()
    {
      AppUtils.closeCursor(this.cursor);
      this.data = null;
    }

    /**
     * Zero when no cursor is set, for example a result holding only data.
     */
    public final int getCount() {
      return this.cursor == null ? 0 : this.cursor.getCount();
    }
  }
}
