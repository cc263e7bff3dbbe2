/*
 * Exchanges a refresh token for an access token. b() builds the remote call, sending v either as
 * the raw token string or as the zzcf object depending on t, and d() completes the call from the
 * data in j. i.java chains the app, user and callback onto it before passing it on.
 */
package com.google.firebase.auth.api.request;

import android.text.TextUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcf;
import com.google.android.gms.internal.firebase_auth.zze;

@VisibleForTesting
final class k extends ar_2<com.google.firebase.auth.k, com.google.firebase.auth.internal.c> {

  private final zzcf v;

  public k(String token) {
    super(1);
    // A null or empty token throws IllegalArgumentException before any call exists.
    Preconditions.checkNotEmpty(token, "refresh token cannot be null");
    v = new zzcf(token);
  }

  @Override
  public final TaskApiCall<af, com.google.firebase.auth.k> b() {
    return TaskApiCall.<af, com.google.firebase.auth.k>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          this.g = new ay<>(this, taskCompletionSource);
          if (t) {
            authApiClient.a().a(this.v.zzs(), b);
          } else {
            authApiClient.a().a(this.v, b);
          }
        }).build();
  }

  @Override
  public final void d() {
    // Copies v's token into j only when j.zzs() is empty, and does so before e.a sees j.
    if (TextUtils.isEmpty(j.zzs())) {
      j.zzcm(v.zzs());
    }
    e.a(j, d);
    b(com.google.firebase.auth.internal.i.a(j.getAccessToken()));
  }

  @Override
  public final String a() {
    return "getAccessToken";
  }
}
