/*
 * Links an email-and-password credential to the current user; i.java picks this class when the
 * credential's f() is false. b() sends the email c(), the password d() and d.i() either as
 * separate arguments or packed in zzcj, chosen by t, and d() turns the reply into the signed-in
 * user.
 */
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcj;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

@VisibleForTesting
final class m extends ar_2<AuthResult, com.google.firebase.auth.internal.c> {

  private final EmailAuthCredential v;

  public m(EmailAuthCredential credential) {
    super(2);
    this.v = Preconditions.checkNotNull(credential, "credential cannot be null");
    // An empty email or password fails here with IllegalArgumentException, so the request never
    // carries blank fields.
    Preconditions.checkNotEmpty(credential.c(), "email cannot be null");
    Preconditions.checkNotEmpty(credential.d(), "password cannot be null");
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          this.g = new ay<>(this, taskCompletionSource);
          if (t) {
            authApiClient.a().a(v.c(), v.d(),
                d.i(), b);
          } else {
            authApiClient.a().a(new zzcj(v.c(), v.d(),
                d.i()), b);
          }
        }).build();
  }

  @Override
  public final void d() {
    // i.a builds the user from c as the app and k as the server reply, adding one entry per
    // provider record.
    zzm firebaseUser = i.a(c, k);
    e.a(j, firebaseUser);
    b(new zzg(firebaseUser));
  }

  @Override
  public final String a() {
    return "linkEmailAuthCredential";
  }
}
