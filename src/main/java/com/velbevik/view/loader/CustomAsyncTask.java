package com.velbevik.view.loader;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTask-like helper: {@link #doInBackground()} runs on a shared thread pool, progress
 * updates and the result are delivered through a handler.
 */
public abstract class CustomAsyncTask<Params, Progress, Result>
{
  /**
   * Task states. Each state is set at most once during the lifetime of a task.
   */
  public static final class Status {
    /**
     * The task has not been executed yet.
     */
    public static final int STATUS_PENDING = 1;
    /**
     * Indicates that the task is running.
     */
    public static final int STATUS_RUNNING = 2;
    /**
     * {@link CustomAsyncTask#onPostExecute} has been called.
     */
    public static final int STATUS_FINISHED = 3;

    /**
     * Listed in lifecycle order; values() hands out a copy so callers cannot change this array.
     */
    private static final int[] STATES = new int[] {
      STATUS_PENDING,STATUS_RUNNING,STATUS_FINISHED};

    /**
     * @return A copy of the values defined in {@link Status}.
     */
    public static int[] values()
    {
      return STATES.clone();
    }

    protected Status()
    {
    }
  }

  /**
   * Holds at most 10 waiting tasks; the pool adds threads up to 128 only when this queue is full.
   */
  private static final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<Runnable>(10);

  private static final ThreadFactory threadFactory = new ThreadFactory()
  {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable r)
    {
      // Numbered names tell pool threads apart, for example "CustomAsyncTask #1", "#2".
      return new Thread(r, "CustomAsyncTask #" + this.threadNumber.getAndIncrement());
    }
  };

  /**
   * One core thread; extra threads end after 10 seconds idle. With 128 threads busy and 10 queued,
   * execute rejects further tasks.
   */
  private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 128, 10L, TimeUnit.SECONDS, poolQueue, threadFactory);
  /**
   * Created when the class loads, so the handler binds to the looper of that thread; callbacks run
   * there.
   */
  private static final InternalHandler handler = new InternalHandler();
  private volatile int status = Status.STATUS_PENDING;
  private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>()
  {
    @Override
    public final Result call() throws Exception
    {
      // Background priority is below the default, so UI work is favoured.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      return doInBackground();
    }
  };
  private final FutureTask<Result> future = new FutureTask<Result>(worker)
  {
    @Override
    protected final void done()
    {
      Result result = null;
      try
      {
        // done() runs after completion, so get() returns at once.
        result = get();
      }
      catch (InterruptedException e) {
        // the result stays null and is still posted
      } catch (ExecutionException executionException) {
        // Failures in doInBackground are rethrown on the pool thread, and onPostExecute is not
        // called.
        throw new RuntimeException("An error occured while executing doInBackground()", executionException.getCause());
      } catch (CancellationException cancellationException) {
        // A cancelled task posts message 3, which the handler ignores, so no callback runs and its
        // status stays RUNNING.
        handler.obtainMessage(3, new CustomAsyncTask.TaskResult<Result>(CustomAsyncTask.this, (Result[])null)).sendToTarget();
        return;
      } catch (Throwable throwable) {
        throw new RuntimeException("An error occured while executing doInBackground()", throwable);
      }

      handler.obtainMessage(1, new CustomAsyncTask.TaskResult<Result>(CustomAsyncTask.this, result)).sendToTarget();
    }
  };

  /**
   * Runs on the calling thread before the background work is scheduled.
   */
  protected void onPreExecute()
  {
  }

  /**
   * Performs the computation on a background thread.
   * 
   * @return A result, defined by the subclass of this task.
   */
  protected abstract Result doInBackground();

  /**
   * Runs on the handler thread with the value returned by {@link #doInBackground()}, or null if
   * the task was cancelled.
   */
  protected void onPostExecute(Result result)
  {
  }

  /**
   * Runs on the handler thread with the values passed to {@link #publishProgress}.
   */
  protected void onProgressUpdate(Progress... values)
  {
  }

  /**
   * Attempts to cancel execution of this task, interrupting it if it is running.
   *
   * @return <tt>false</tt> if the task could not be cancelled; <tt>true</tt> otherwise.
   */
  public final boolean cancel()
  {
    return this.future.cancel(true);
  }

  /**
   * Executes the task with the specified parameters. A task can be executed only once.
   *
   * @param params
   *           The parameters of the task.
   * @return This instance.
   * 
   * @throws IllegalStateException
   *            If the task is already running or has already finished.
   */
  public final CustomAsyncTask<Params, Progress, Result> execute(Params... params)
  {
    // Only a PENDING task may start; status never returns to PENDING, so each task runs once.
    if (this.status != Status.STATUS_PENDING)
      switch (this.status)
      {
      default:
        break;
      case Status.STATUS_RUNNING:
        throw new IllegalStateException("Cannot execute task: the task is already running.");
      case Status.STATUS_FINISHED:
        throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
      }
    // Set before onPreExecute so a second execute from that callback fails.
    this.status = Status.STATUS_RUNNING;
    onPreExecute();
    this.worker.params = params;
    executor.execute(this.future);
    return this;
  }

  /**
   * Posts progress values; each call triggers {@link #onProgressUpdate} on the handler thread.
   * 
   * @param values
   *           The progress values to update the UI with.
   */
  protected final void publishProgress(Progress... values)
  {
    // Uses what 2, which the handler treats as a progress update, matching STATUS_RUNNING's value.
    handler.obtainMessage(Status.STATUS_RUNNING, new CustomAsyncTask.TaskResult<Progress>(this, values)).sendToTarget();
  }

  /**
   * @return <tt>true</tt> if task was cancelled before it completed.
   */
  public final boolean isCancelled()
  {
    return this.future.isCancelled();
  }

  private static final class InternalHandler extends Handler
  {
    @Override
    public final void handleMessage(Message msg)
    {
      CustomAsyncTask.TaskResult result = (CustomAsyncTask.TaskResult)msg.obj;
      switch (msg.what) {
      case 1:
        // A task cancelled after posting its result still gets null here, not the computed value.
        result.task.onPostExecute(result.task.future.isCancelled() ? null : result.data[0]);
        // FINISHED is set only after onPostExecute returns.
        result.task.status = Status.STATUS_FINISHED;
        return;
      case 2:
        result.task.onProgressUpdate(result.data);
        return;
      default:
        // a cancelled task gets no callback
      }
    }
  }

  /**
   * Carries the execute arguments; they are stored but doInBackground takes none.
   */
  private static abstract class WorkerCallable<Params, Result> implements Callable<Result>
  {
    Params[] params;
  }

  private static final class TaskResult<Data>
  {
    final CustomAsyncTask task;
    final Data[] data;

    TaskResult(CustomAsyncTask task, Data... data)
    {
      this.task = task;
      this.data = data;
    }
  }
}
