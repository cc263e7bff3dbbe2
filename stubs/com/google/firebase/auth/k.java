// Stand-in for the result of an access token request: the token.
package com.google.firebase.auth;

public class k {
    private final String token;

    public k(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
