// Stand-in for a request linking a federated credential to a user.
package com.google.android.gms.internal.firebase_auth;

public class zzcl {
    final String idToken;
    final zzfm credential;

    public zzcl(String idToken, zzfm credential) {
        this.idToken = idToken;
        this.credential = credential;
    }
}
