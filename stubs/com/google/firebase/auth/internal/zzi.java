// Stand-in for one identity entry of a user: its uid under one provider.
package com.google.firebase.auth.internal;

import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzew;

public class zzi {
    final String uid;
    final String providerId;

    public zzi(zzem response, String providerId) {
        this.uid = response.getLocalId();
        this.providerId = providerId;
    }

    public zzi(zzew info) {
        this.uid = info.getRawUserId();
        this.providerId = info.getProviderId();
    }
}
