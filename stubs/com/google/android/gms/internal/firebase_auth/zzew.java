// Stand-in for one provider entry of a sign-in response.
package com.google.android.gms.internal.firebase_auth;

public class zzew {
    private final String rawUserId;
    private final String providerId;

    public zzew(String rawUserId, String providerId) {
        this.rawUserId = rawUserId;
        this.providerId = providerId;
    }

    public String getRawUserId() {
        return rawUserId;
    }

    public String getProviderId() {
        return providerId;
    }
}
