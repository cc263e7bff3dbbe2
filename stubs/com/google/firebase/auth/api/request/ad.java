// Stand-in for the task that makes the auth API handle from its options.
package com.google.firebase.auth.api.request;

import android.content.Context;

import java.util.concurrent.Callable;

final class ad implements Callable<c<ap>> {
    private final ap options;
    private final Context context;

    ad(ap options, Context context) {
        this.options = options;
        this.context = context;
    }

    @Override
    public c<ap> call() {
        return new c<>(options);
    }
}
