// Stand-in for a request with an email link credential.
package com.google.android.gms.internal.firebase_auth;

import com.google.firebase.auth.EmailAuthCredential;

public class zzdh {
    private final EmailAuthCredential credential;

    public zzdh(EmailAuthCredential credential) {
        this.credential = credential;
    }

    public EmailAuthCredential zzdm() {
        return credential;
    }
}
