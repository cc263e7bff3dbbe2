/*
 * Links an email credential to the current user; i.java uses this class when the credential's f()
 * is true, and m otherwise. Both report the same operation name, and d() finishes as the other
 * link calls do.
 */
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.Feature;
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
final class s extends ar_2<AuthResult, com.google.firebase.auth.internal.c> {

  private final EmailAuthCredential v;

  public s(EmailAuthCredential credential) {
    super(2);
    // No email or password checks here, unlike m.
    v = Preconditions.checkNotNull(credential, "credential cannot be null");
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().setAutoResolveMissingFeatures(false)
        .setFeatures(t ? null : new Feature[] {zze.zzf}).run((authApiClient, taskCompletionSource) -> {
          this.g = new ay<>(this, taskCompletionSource);
          // The zzdh request is built inside run from v.a(d), so it reflects d when the call runs,
          // not at construction. When t is set, only its zzdm() form is sent.
          zzdh request = new zzdh(v.a(d));
          if (t) {
            authApiClient.a().a(request.zzdm(), b);
          } else {
            authApiClient.a().a(request, b);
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
    return "linkEmailAuthCredential";
  }
}
