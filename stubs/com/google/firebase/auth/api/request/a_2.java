// Stand-in for the runner of auth calls. No auth service is reachable: every call fails through
// the caller's failure path.
package com.google.firebase.auth.api.request;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuthException;

import java.util.concurrent.Future;

abstract class a_2 {
    abstract Future<c<ap>> a();

    /** Runs a call that reads. */
    final <ResultT> Task<ResultT> a(g<af, ResultT> call) {
        return Tasks.forException(new FirebaseAuthException("Sign-in service not available: " + call.a()));
    }

    /** Runs a call that writes. */
    final <ResultT> Task<ResultT> b(g<af, ResultT> call) {
        return Tasks.forException(new FirebaseAuthException("Sign-in service not available: " + call.a()));
    }
}
