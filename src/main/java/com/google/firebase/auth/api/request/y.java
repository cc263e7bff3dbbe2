/*
 * Reauthenticates the current user with email and password plus a tenant string. The values are
 * held in zzdf, and b() sends either just the email and password or the whole zzdf, chosen by t.
 * d() accepts the reply only if its user matches d.
 */
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdf;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

@VisibleForTesting
final class y extends ar_2<AuthResult,
    com.google.firebase.auth.internal.c> {

  private final zzdf v;

  public y(String email, String password, String firebaseTenant) {
    super(2);
    // Email and password must be non-empty or IllegalArgumentException is thrown; firebaseTenant
    // is passed to zzdf without a check.
    Preconditions.checkNotEmpty(email, "email cannot be null or empty");
    Preconditions.checkNotEmpty(password, "password cannot be null or empty");
    this.v = new zzdf(email, password, firebaseTenant);
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(
            t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          this.g = new ay<>(this, taskCompletionSource);
          if (t) {
            authApiClient.a().a(v.getEmail(), v.getPassword(),
                b);
          } else {
            authApiClient.a().a(v, b);
          }
        }).build();
  }

  @Override
  public final void d() {
    // Same match as in u and w, written as if/else: status 17024 on a case-insensitive mismatch of
    // d.a() and the user's a(), otherwise e.a and then b with a zzg.
    zzm firebaseUser = i.a(c, k);
    if (!d.a().equalsIgnoreCase(firebaseUser.a())) {
      a(new Status(17024));
    } else {
      e.a(j, firebaseUser);
      b(new zzg(firebaseUser));
    }
  }

  @Override
  public final String a() {
    return "reauthenticateWithEmailPasswordWithData";
  }
}
