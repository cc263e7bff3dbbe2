/*
 * Runs one doInBackground call per instance on a shared thread pool and hands the result back
 * through a static handler. execute moves the status from PENDING to RUNNING, calls onPreExecute
 * on the caller's thread and submits the FutureTask. When the callable ends, done() posts a
 * message, and the handler calls onPostExecute and marks the task FINISHED. All instances share
 * the executor, its bounded queue and the handler, and a second execute on the same instance
 * throws IllegalStateException.
 */
package com.velbevik.view.component;

import android.os.Handler;
import android.os.Message;

import com.velbevik.tools.AppPreferences;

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

public abstract class BackgroundTask<Params, Progress, Result> {

    public static final class Status {
        public static final int PENDING = 1;
        private Status(){}
        public static final int FINISHED = 3;
        /**
         * RUNNING is a compile-time constant, so referring to it before its declaration is legal;
         * values() hands out a clone so callers cannot change this shared array.
         */
        private static final int[] ALL_STATES = new int[]{PENDING, Status.RUNNING, FINISHED};
        public static final int RUNNING = 2;

        public static int[] values() {
            return ALL_STATES.clone();
        }
    }	private static final class TaskResult<Data> {

        /**
         * Pairs the result with its task so the single static handler knows which instance to call
         * back.
         */
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * Volatile because execute writes it on the caller's thread and the handler writes FINISHED on
     * its looper thread.
     */
    private volatile int status = Status.PENDING;
    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public final Result call() throws Exception {
            // Lowers the worker thread's priority before the task body runs.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return doInBackground();
        }
    };
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected final void done() {
            Object result = null;
            // An interrupted get is swallowed, so result stays null and is still posted as an
            // ordinary result.
            try {
                result = get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                // A failure inside doInBackground is rethrown with its original cause, so no
                // result message is posted and the status stays RUNNING.
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // Cancellation posts a cancel message with no data and returns before the result
                // message is built.
                handler.obtainMessage(MESSAGE_POST_CANCEL, new TaskResult<Result>(BackgroundTask.this, null))
                        .sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing "
                        + "doInBackground()", t);
            }
            handler.obtainMessage(MESSAGE_POST_RESULT,
                    new TaskResult<Object>(BackgroundTask.this, result)).sendToTarget();
        }
    };
    protected void onPreExecute() {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * onPostExecute runs on that thread.
     */
    private static final ResultHandler handler = new ResultHandler();
    /**
     * Holds at most ten waiting tasks; once the pool is at its size and this queue is full, the
     * executor's default policy rejects execute with RejectedExecutionException after the status
     * has already become RUNNING.
     */
    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadPoolExecutor executor;
    /**
     * Threads are named with a counter starting at 1, e.g. "AsyncTask #1", then "AsyncTask #2".
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        public final Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    public final BackgroundTask<Params, Progress, Result> execute(
            Params... params) {
        // Only a PENDING task may start; RUNNING and FINISHED each raise their own message.
        if (status != Status.PENDING) {
            switch (status) {
                case Status.RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case Status.FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        status = Status.RUNNING;
        // onPreExecute runs synchronously on the caller's thread, before any background work is
        // queued.
        onPreExecute();
        // Params are stored before submission, so the worker thread sees them through the
        // executor's ordering guarantee.
        worker.params = params;
        executor.execute(future);
        return this;
    }
    @SuppressWarnings({"unchecked"})
    protected abstract Result doInBackground();

    /**
     * A {@link android.os.Handler} that delivers task results to onPostExecute.
     */
    private static final class ResultHandler extends Handler {

        @Override
        @SuppressWarnings({"unchecked"})
        public final void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // A cancelled future delivers null instead of the stored value.
                    result.task.onPostExecute((result.task.future.isCancelled() ?
                            null : result.data[0]));
                    result.task.status = Status.FINISHED;
                    break;
            }
        }}

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {

        Params[] params;

        private WorkerCallable(){}

    }
    static {
        // Core and maximum size are both AppPreferences.flavorId, so the pool is fixed-size and
        // the ten-second keep-alive does not shrink it.
        executor = new ThreadPoolExecutor(AppPreferences.flavorId, AppPreferences.flavorId,
                10L, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    /**
     * Message codes that done() attaches so handleMessage can tell a result from a cancellation.
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_CANCEL = 3;
}
