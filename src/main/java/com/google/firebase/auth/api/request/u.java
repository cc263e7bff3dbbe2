/*
 * Reauthenticates the current user with any credential plus a tenant string. The constructor packs
 * the credential into zzdb once, and b() sends either that object or its zzdh() form, chosen by t.
 * d() builds the user from the reply and accepts it only when it matches d.
 */
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdb;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

@VisibleForTesting
final class u extends ar_2<AuthResult,
    com.google.firebase.auth.internal.c> {

  private final zzdb v;

  public u(AuthCredential credential, String firebaseTenant) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // zzp(false) is applied to the converted credential before wrapping; o's link path does not
    // call it.
    zzfm credentialData = com.google.firebase.auth.internal.s.a(credential, firebaseTenant).zzp(false);
    this.v = new zzdb(credentialData);
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          this.g = new ay<>(this, taskCompletionSource);
          if (t) {
            authApiClient.a().a(v.zzdh(), b);
          } else {
            authApiClient.a().a(v, b);
          }
        }).build();
  }

  @Override
  public final void d() {
    zzm firebaseUser = i.a(c, k);
    // Compares d.a() with the built user's a(), ignoring case. On a mismatch the call fails with
    // status 17024 and returns, so e.a and b are never reached.
    if (!d.a().equalsIgnoreCase(firebaseUser.a())) {
      a(new Status(17024)); return;
    }
    e.a(j, firebaseUser);
    b(new zzg(firebaseUser));
  }

  @Override
  public final String a() {
    return "reauthenticateWithCredentialWithData";
  }
}
