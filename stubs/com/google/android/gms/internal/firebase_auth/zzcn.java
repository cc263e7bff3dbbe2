// Stand-in for a request linking a phone credential to a user.
package com.google.android.gms.internal.firebase_auth;

import com.google.firebase.auth.PhoneAuthCredential;

public class zzcn {
    final String idToken;
    final PhoneAuthCredential credential;

    public zzcn(String idToken, PhoneAuthCredential credential) {
        this.idToken = idToken;
        this.credential = credential;
    }
}
