// Stand-in for the link between an auth call and its task: sets the result or the failure.
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ay<ResultT, CallbackT extends com.google.firebase.auth.internal.c> {
    private final ar_2<ResultT, CallbackT> call;
    private final TaskCompletionSource<ResultT> source;

    ay(ar_2<ResultT, CallbackT> call, TaskCompletionSource<ResultT> source) {
        this.call = call;
        this.source = source;
    }

    final void a(ResultT result) {
        source.setResult(result);
    }

    final void a(Status status) {
        source.setException(ag.a(status));
    }
}
