// Stand-in for a reauthentication request with a federated credential.
package com.google.android.gms.internal.firebase_auth;

public class zzdb {
    private final zzfm credential;

    public zzdb(zzfm credential) {
        this.credential = credential;
    }

    public zzfm zzdh() {
        return credential;
    }
}
