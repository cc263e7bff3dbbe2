// Stand-in for a sign-in response: the account and its provider entries.
package com.google.android.gms.internal.firebase_auth;

import java.util.ArrayList;
import java.util.List;

public class zzem {
    private final String localId;
    private final String idToken;
    private final List<zzew> providerUserInfos = new ArrayList<>();
    private final List<String> factors = new ArrayList<>();
    private long lastSignInTimestamp;
    private long creationTimestamp;
    private boolean newUser;

    public zzem(String localId, String idToken) {
        this.localId = localId;
        this.idToken = idToken;
    }

    public String getLocalId() {
        return localId;
    }

    public List<zzew> zzes() {
        return providerUserInfos;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /** The id token of the account. */
    public String zzdo() {
        return idToken;
    }

    /** The second-factor entries of the account. */
    public List<String> zzbc() {
        return factors;
    }
}
