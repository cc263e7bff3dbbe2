/*
 * Links a credential that is neither email nor phone to the current user; this is the fallback
 * case in i.java. The credential is converted once at construction into v, and b() sends it with
 * d.i(), packed in zzcl unless t is set. d() then rebuilds the user and completes with it.
 */
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcl;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

@VisibleForTesting
final class o extends ar_2<AuthResult, com.google.firebase.auth.internal.c> {

  private final zzfm v;

  public o(AuthCredential credential) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // Passes null where u passes the tenant string.
    this.v = com.google.firebase.auth.internal.s.a(credential, null);
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          this.g = new ay<>(this, taskCompletionSource);
          if (t) {
            authApiClient.a().a(d.i(), v, b);
          } else {
            authApiClient.a().a(new zzcl(d.i(), v), b);
          }
        }).build();
  }

  @Override
  public final void d() {
    // Same completion as the other link calls: build the user from c and k, hand it to e.a with j,
    // then complete with a zzg wrapping it.
    zzm firebaseUser = i.a(c, k);
    e.a(j, firebaseUser);
    b(new zzg(firebaseUser));
  }

  @Override
  public final String a() {
    return "linkFederatedCredential";
  }
}
