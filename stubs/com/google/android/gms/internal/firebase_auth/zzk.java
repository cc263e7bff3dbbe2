// Stand-in for the thread priorities of the auth executors.
package com.google.android.gms.internal.firebase_auth;

public class zzk {
    public static final int zzm = 2;
}
