// Stand-in for the tokens that the auth service returns for a user.
package com.google.firebase.auth.api.request;

public class TokenResponse {
    private String refreshToken;
    private final String accessToken;

    public TokenResponse(String refreshToken, String accessToken) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
    }

    public String zzs() {
        return refreshToken;
    }

    public void zzcm(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
