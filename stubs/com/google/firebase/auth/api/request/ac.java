// Stand-in for the request that signs in with an email and password.
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.firebase_auth.zzdf;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzg;
import com.google.firebase.auth.internal.zzm;

final class ac extends ar_2<AuthResult, com.google.firebase.auth.internal.c> {
  private final zzdf v;

  ac(String email, String password) {
    super(2);
    this.v = new zzdf(email, password, null);
  }

  @Override
  public final TaskApiCall<af, AuthResult> b() {
    return TaskApiCall.<af, AuthResult>builder().run((authApiClient, taskCompletionSource) -> {
      this.g = new ay<>(this, taskCompletionSource);
      authApiClient.a().a(v, b);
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
    return "signInWithEmailAndPassword";
  }
}
