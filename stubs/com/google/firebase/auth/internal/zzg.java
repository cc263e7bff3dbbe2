// Stand-in for a sign-in result holding the user.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.AuthResult;

public class zzg implements AuthResult {
    private final zzm user;

    public zzg(zzm user) {
        this.user = user;
    }
}
