// Stand-in for the base of the auth requests: holds the app, user and callbacks, takes the
// service's answer into j and k, then runs d() or fails with the status.
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.r;

abstract class ar_2<ResultT, CallbackT extends com.google.firebase.auth.internal.c>
    implements g<af, ResultT> {
  final int a;
  final AuthApi.Callback b = new AuthApi.Callback() {
    @Override
    public void a(TokenResponse token, zzem response) {
      j = token;
      k = response;
      d();
    }

    @Override
    public void a(Status status) {
      ar_2.this.a(status);
    }
  };
  FirebaseApp c;
  FirebaseUser d;
  CallbackT e;
  r f;
  ay<ResultT, CallbackT> g;
  TokenResponse j;
  zzem k;
  boolean t;

  ar_2(int actionType) {
    this.a = actionType;
  }

  final ar_2<ResultT, CallbackT> a(FirebaseApp app) {
    this.c = app;
    return this;
  }

  final ar_2<ResultT, CallbackT> a(FirebaseUser user) {
    this.d = user;
    return this;
  }

  final ar_2<ResultT, CallbackT> a(CallbackT callback) {
    this.e = callback;
    return this;
  }

  final ar_2<ResultT, CallbackT> a(r callback) {
    this.f = callback;
    return this;
  }

  /** Runs once the service has answered. */
  public abstract void d();

  final void a(Status status) {
    g.a(status);
  }

  final void b(ResultT result) {
    g.a(result);
  }
}
