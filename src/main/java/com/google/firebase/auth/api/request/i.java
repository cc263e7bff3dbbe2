package com.google.firebase.auth.api.request;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.internal.firebase_auth.zzf;
import com.google.android.gms.internal.firebase_auth.zzk;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.j;
import com.google.firebase.auth.internal.r;
import com.google.firebase.auth.internal.zzi;
import com.google.firebase.auth.internal.zzm;
import com.google.firebase.auth.internal.zzo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Dispatches Firebase Auth requests; each public method builds one request object, wires in the
 * app, user and callbacks, and chains it through the shared handler.
 */
public final class i extends a_2 {
  private final Context a;
  private final ap b;
  private final Future<c<ap>> c;

  i(Context context, ap authConfig) {
    this.a = context;
    this.b = authConfig;
    // a() runs while this.c is still null, so the constructor always submits a fresh token fetch
    // task; later calls return that same future.
    this.c = a();
  }

  @Override
  final Future<c<ap>> a() {
    Future<c<ap>> future = this.c;
    if (future != null) {
      return future;
    }

    Context context = this.a;
    ap authConfig = this.b;
    ad tokenFetcher = new ad(authConfig, context);
    // The fetch runs on an executor from zzf rather than the caller's thread, so construction does
    // not block.
    return zzf.zzb().zza(zzk.zzm).submit(tokenFetcher);
  }

  /**
   * Returns a Task which will complete when the access token for a user is successfully fetched.
   *
   */
  public final Task<com.google.firebase.auth.k> a(
      FirebaseApp firebaseApp, FirebaseUser firebaseUser, String refreshToken, r callback) {
    // Passing the same callback twice, once cast to the base callback type, feeds both setters;
    // dropping either leaves that hook unset on the request.
    k apiCall = (k) new k(refreshToken)
        .a(firebaseApp)
        .a(firebaseUser)
        .a((com.google.firebase.auth.internal.c) callback)
        .a(callback);
    // a(...) and b(...) differ in how the call is scheduled; this token request uses a(), while
    // every sign-in, link and reauth request below uses b().
    return a(a(apiCall), apiCall);
  }

  public final Task<AuthResult> a(
      FirebaseApp firebaseApp, String email, String password, com.google.firebase.auth.internal.c callback) {
    ac apiCall = (ac) new ac(email,
        password).a(firebaseApp)
        .a(callback);
    return a(b(apiCall), apiCall);
  }

  public final Task<AuthResult> a(FirebaseApp firebaseApp, AuthCredential credential,
      String firebaseTenant, com.google.firebase.auth.internal.c callback) {
    aa apiCall = (aa) new aa(credential, firebaseTenant)
        .a(firebaseApp)
        .a(callback);
    return a(b(apiCall), apiCall);
  }

  /**
   * Returns a Task which will complete when the user has been reauthenticated with the provided
   * credential.
   *
   * @param firebaseApp the application with which the user should be signed in.
   * @param firebaseUser the current user, which should have the same UID as the account returned
   * from the sign-in attempt.
   * @param credential the Credential to reauthenticate with.
   * @param callback for when the user has been reauthenticated.
   */
  public final Task<AuthResult> a(
      FirebaseApp firebaseApp,
      FirebaseUser firebaseUser,
      AuthCredential credential,
      String firebaseTenant,
      r callback) {
    // The callback is registered under both types so success and user-invalidation paths reach it.
    u apiCall = (u) new u(credential, firebaseTenant)
        .a(firebaseApp)
        .a(firebaseUser)
        .a((com.google.firebase.auth.internal.c) callback)
        .a(callback);
    return a(b(apiCall), apiCall);
  }

  /**
   * Completes when the current user has been reauthenticated with the provided email and
   * password.
   *
   * @param firebaseApp the app for which we are reauthenticating.
   * @param firebaseUser the user which we are reauthenticating.
   * @param email the email of the user.
   * @param password the password that the user provided.
   * @param callback for when the user has been reauthenticated.
   */
  public final Task<AuthResult> a(FirebaseApp firebaseApp, FirebaseUser firebaseUser,
      String email, String password, String firebaseTenant, r callback) {
    y apiCall = (y) new y(email,
        password, firebaseTenant)
        .a(firebaseApp)
        .a(firebaseUser)
        .a((com.google.firebase.auth.internal.c) callback)
        .a(callback);
    return a(b(apiCall), apiCall);
  }

  /**
   * Completes when the current user has been reauthenticated with the provided email and
   * link. This reauthenticates the user using the provided email and link.
   *
   * @param firebaseApp the app for which we are reauthenticating.
   * @param firebaseUser the user which we are reauthenticating.
   * @param authCredential the auth credential used for validation.
   * @param callback for when the user has been reauthenticated.
   */
  public final Task<AuthResult> a(
      FirebaseApp firebaseApp,
      FirebaseUser firebaseUser,
      EmailAuthCredential authCredential,
      r callback) {
    w apiCall =
        (w) new w(authCredential)
            .a(firebaseApp)
            .a(firebaseUser)
            .a((com.google.firebase.auth.internal.c) callback)
            .a(callback);
    return a(b(apiCall), apiCall);
  }

  /**
   * Links the credential to the user, picking the request by the credential's type. Fails with
   * status 17015 when the user already has the credential's provider.
   */
  public final Task<AuthResult> a(
      FirebaseApp firebaseApp,
      FirebaseUser firebaseUser,
      AuthCredential authCredential, r callback) {
    ar_2<AuthResult, com.google.firebase.auth.internal.c> apiCall;
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(authCredential);
    Preconditions.checkNotNull(firebaseUser);
    Preconditions.checkNotNull(callback);
    // A provider already linked fails fast with status 17015 without any network call; a null
    // provider list skips this check.
    List<String> list = firebaseUser.c();
    if ((list != null) && list.contains(authCredential.a())) {
      return Tasks.forException(ag.a(new Status(17015)));
    }
    if (authCredential instanceof EmailAuthCredential) {
      EmailAuthCredential emailAuthCredential = (EmailAuthCredential) authCredential;
      // f() selects between the two email requests: false goes to the email and password link (m),
      // true to the request built from the credential in s.
      if (!emailAuthCredential.f()) {
        apiCall = (m) new m(emailAuthCredential)
            .a(firebaseApp).a(firebaseUser).a((com.google.firebase.auth.internal.c) callback).a(callback);
        return a(b(apiCall), apiCall);
      }
      apiCall = (s) new s(emailAuthCredential)
          .a(firebaseApp).a(firebaseUser).a((com.google.firebase.auth.internal.c) callback).a(callback);
      return a(b(apiCall), apiCall);
    }
    if ((authCredential instanceof PhoneAuthCredential)) {
      PhoneAuthCredential phoneAuthCredential = (PhoneAuthCredential) authCredential;
      apiCall = (q) new q(phoneAuthCredential)
          .a(firebaseApp).a(firebaseUser).a((com.google.firebase.auth.internal.c) callback).a(callback);
      return a(b(apiCall), apiCall);
    }
    // These repeat the checks at the top; they are unchanged since then, so they cannot fail here.
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(authCredential);
    Preconditions.checkNotNull(firebaseUser);
    Preconditions.checkNotNull(callback);
    // Any credential that is neither email nor phone falls through to the generic federated link.
    apiCall = (o) new o(authCredential)
        .a(firebaseApp).a(firebaseUser).a((com.google.firebase.auth.internal.c) callback).a(callback);
    return a(b(apiCall), apiCall);
  }

  /** Builds the signed-in user from the server response. */
  @VisibleForTesting
  static zzm a(FirebaseApp app, zzem response) {
    Preconditions.checkNotNull(app);
    Preconditions.checkNotNull(response);
    List<zzi> userInfos = new ArrayList<>();
    // The first entry is always built from the response itself under the "firebase" id; provider
    // entries follow in server order.
    userInfos.add(new zzi(response, "firebase"));

    List<zzew> providerUserInfos = response.zzes();
    // A null or empty provider list leaves the user with just the "firebase" entry.
    if (providerUserInfos != null && !providerUserInfos.isEmpty()) {
      for (int i = 0; i < providerUserInfos.size(); i++) {
        userInfos.add(new zzi(providerUserInfos.get(i)));
      }
    }

    zzm firebaseUser = new zzm(app, userInfos);
    firebaseUser.a(
        new zzo(response.getLastSignInTimestamp(), response.getCreationTimestamp()));
    firebaseUser.a(response.isNewUser());
    firebaseUser.a(response.zzdo());
    // The last setter stores j.a of zzbc(), after the sign-in and creation times, new-user flag
    // and zzdo() are set.
    firebaseUser.b(j.a(response.zzbc()));
    return firebaseUser;
  }

  @VisibleForTesting
  private final <ResultT> Task<ResultT> a(Task<ResultT> task,
      g<af, ResultT> authApiCall) {
    // The follow-up continuation runs whether the first task succeeded or failed, so h must handle
    // both outcomes.
    return task.continueWithTask(new h(this, authApiCall));
  }
}
