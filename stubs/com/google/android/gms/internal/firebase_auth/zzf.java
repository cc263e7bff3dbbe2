// Stand-in for the executor factory of the auth requests: one shared pool of daemon threads.
package com.google.android.gms.internal.firebase_auth;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class zzf {
    private static final zzf instance = new zzf();
    private ExecutorService executor;

    public static zzf zzb() {
        return instance;
    }

    public synchronized ExecutorService zza(int priority) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "auth-requests");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }
}
