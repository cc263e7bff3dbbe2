// Stand-in for a user's sign-in and creation times.
package com.google.firebase.auth.internal;

public class zzo {
    final long lastSignInTimestamp;
    final long creationTimestamp;

    public zzo(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }
}
