// Stand-in for the continuation after an auth call: passes its outcome on.
package com.google.firebase.auth.api.request;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

final class h<ResultT> implements Continuation<ResultT, Task<ResultT>> {
    private final a_2 api;
    private final g<af, ResultT> call;

    h(a_2 api, g<af, ResultT> call) {
        this.api = api;
        this.call = call;
    }

    @Override
    public Task<ResultT> then(Task<ResultT> task) {
        return task;
    }
}
