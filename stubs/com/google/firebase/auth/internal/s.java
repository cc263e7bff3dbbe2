// Stand-in for the conversion of a credential into its request form.
package com.google.firebase.auth.internal;

import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.AuthCredential;

public class s {
    public static zzfm a(AuthCredential credential, String tenant) {
        return new zzfm(credential.a(), tenant);
    }
}
