/*
 * Loops a runnable on a main-looper Handler. tick runs the task and then posts itself again. start
 * first removes any pending tick, so calling it twice does not run two loops.
 */
package com.velbevik.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread once a second, from start until stop.
 */
public final class RepeatingTask {

    private static final long INTERVAL_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // Posting after task.run makes each second count from the end of the run.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public RepeatingTask(Runnable task) {
        this.task = task;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
