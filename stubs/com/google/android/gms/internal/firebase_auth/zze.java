// Stand-in for the feature that the wrapped auth requests require of the service.
package com.google.android.gms.internal.firebase_auth;

import com.google.android.gms.common.Feature;

public class zze {
    public static final Feature zzf = new Feature("firebase_auth_api", 1L);
}
