/*
 * Reauthenticates the current user with an email-link credential. The credential is wrapped in
 * zzdh once at construction, and b() sends it whole or in its zzdm() form depending on t. d()
 * checks the reply's user against d before completing.
 */
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdh;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

@VisibleForTesting
final class w extends ar_2<AuthResult, com.google.firebase.auth.internal.c> {

  private final zzdh v;

  public w(EmailAuthCredential credential) {
    super(2);
    // Unlike s, which builds zzdh on each run from v.a(d), this builds it once from the credential
    // itself.
    Preconditions.checkNotNull(credential, "credential cannot be null or empty");
    this.v = new zzdh(credential);
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          this.g = new ay<>(this, taskCompletionSource);
          if (t) {
            authApiClient.a().a(v.zzdm(), b);
          } else {
            authApiClient.a().a(v, b);
          }
        }).build();
  }

  @Override
  public final void d() {
    zzm firebaseUser = i.a(c, k);
    // If the user's a() differs from d.a(), ignoring case, the task fails with status 17024 and
    // the early return skips e.a and b.
    if (!d.a().equalsIgnoreCase(firebaseUser.a())) {
      a(new Status(17024)); return;
    }
    e.a(j, firebaseUser);
    b(new zzg(firebaseUser));
  }

  @Override
  public final String a() {
    return "reauthenticateWithEmailLinkWithData";
  }
}
