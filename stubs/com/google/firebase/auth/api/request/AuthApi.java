// Stand-in for the auth service's calls: each request, raw or wrapped, answered through the callback.
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzcf;
import com.google.android.gms.internal.firebase_auth.zzcj;
import com.google.android.gms.internal.firebase_auth.zzcl;
import com.google.android.gms.internal.firebase_auth.zzcn;
import com.google.android.gms.internal.firebase_auth.zzdb;
import com.google.android.gms.internal.firebase_auth.zzdf;
import com.google.android.gms.internal.firebase_auth.zzdh;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthApi {
    /** Answers a request: tokens with the account, or a failure status. */
    interface Callback {
        void a(TokenResponse token, zzem response);

        void a(Status status);
    }

    void a(String refreshToken, Callback callback);

    void a(zzcf request, Callback callback);

    void a(String email, String password, String idToken, Callback callback);

    void a(zzcj request, Callback callback);

    void a(String idToken, zzfm credential, Callback callback);

    void a(zzcl request, Callback callback);

    void a(String idToken, PhoneAuthCredential credential, Callback callback);

    void a(zzcn request, Callback callback);

    void a(EmailAuthCredential credential, Callback callback);

    void a(zzdh request, Callback callback);

    void a(zzfm credential, Callback callback);

    void a(zzdb request, Callback callback);

    void a(String email, String password, Callback callback);

    void a(zzdf request, Callback callback);
}
