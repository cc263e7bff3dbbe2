// Stand-in for the conversion of a failure status into an exception.
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuthException;

final class ag {
    static Exception a(Status status) {
        return new FirebaseAuthException("Auth request failed: " + status.getStatusCode());
    }
}
