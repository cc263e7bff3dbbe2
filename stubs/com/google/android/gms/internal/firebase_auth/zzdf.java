// Stand-in for a request with an email and password.
package com.google.android.gms.internal.firebase_auth;

public class zzdf {
    private final String email;
    private final String password;
    private final String tenant;

    public zzdf(String email, String password, String tenant) {
        this.email = email;
        this.password = password;
        this.tenant = tenant;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
