// Stand-in for a federated credential in request form.
package com.google.android.gms.internal.firebase_auth;

public class zzfm {
    private final String providerId;
    private final String tenant;
    private boolean returnSecureToken = true;

    public zzfm(String providerId, String tenant) {
        this.providerId = providerId;
        this.tenant = tenant;
    }

    public zzfm zzp(boolean returnSecureToken) {
        this.returnSecureToken = returnSecureToken;
        return this;
    }
}
