/*
 * Links a phone credential to the current user; i.java routes every PhoneAuthCredential here. b()
 * sends d.i() with the credential, packed in zzcn unless t is set, and d() builds the resulting
 * user from the reply.
 */
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcn;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

@VisibleForTesting
final class q extends ar_2<AuthResult, com.google.firebase.auth.internal.c> {

  private final PhoneAuthCredential v;

  public q(PhoneAuthCredential credential) {
    super(2);
    // Only null is rejected here; the credential's fields are not checked before sending.
    v = Preconditions.checkNotNull(credential, "credential cannot be null");
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          // g is replaced with an ay bound to this call and this run's completion source before
          // the request goes out.
          this.g = new ay<>(this, taskCompletionSource);
          if (t) {
            authApiClient.a().a(d.i(), v, b);
          } else {
            authApiClient.a().a(new zzcn(d.i(), v), b);
          }
        }).build();
  }

  @Override
  public final void d() {
    zzm firebaseUser = i.a(c, k);
    e.a(j, firebaseUser);
    b(new zzg(firebaseUser));
  }

  @Override
  public final String a() {
    return "linkPhoneAuthCredential";
  }
}
