// Stand-in for a request linking an email and password to a user.
package com.google.android.gms.internal.firebase_auth;

public class zzcj {
    final String email;
    final String password;
    final String idToken;

    public zzcj(String email, String password, String idToken) {
        this.email = email;
        this.password = password;
        this.idToken = idToken;
    }
}
