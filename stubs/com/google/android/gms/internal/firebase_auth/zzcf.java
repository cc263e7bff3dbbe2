// Stand-in for an access token request: the refresh token.
package com.google.android.gms.internal.firebase_auth;

public class zzcf {
    private final String refreshToken;

    public zzcf(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String zzs() {
        return refreshToken;
    }
}
