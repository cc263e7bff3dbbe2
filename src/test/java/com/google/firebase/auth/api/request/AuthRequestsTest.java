/*
 * Robolectric tests for the auth request classes in this package, run against a FirebaseApp made
 * in the test. A helper builds server responses with a uid, an id token derived from the uid, and
 * provider entries in a given order. StoringCallback records the user that a request stores
 * through its callback. The tests build requests with the chained a(...) setters, attach a
 * TaskCompletionSource through g, and drive completion by calling b's a(...) directly. This way
 * each outcome can be read straight from that source's task, with nothing left to wait for.
 */
package com.google.firebase.auth.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.r;
import com.google.firebase.auth.internal.zzm;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthRequestsTest {
  /**
   * Each test instance gets a fresh FirebaseApp, so no state carries over between tests.
   */
  private final FirebaseApp app = new FirebaseApp();

  /** Records what the request stores through its callback. */
  private static final class StoringCallback implements r {
    /**
     * This stays null unless the request calls back, so a null after a failure shows that nothing
     * was stored.
     */
    FirebaseUser stored;

    @Override
    public void a(TokenResponse token, FirebaseUser user) {
      stored = user;
    }
  }

  /**
   * For response("uid-1", "password", "phone"), the id token is "id-token-uid-1" and the two
   * entries are "uid-1@password" and "uid-1@phone", added in the order the providers are given.
   */
  private static zzem response(String uid, String... providers) {
    zzem response = new zzem(uid, "id-token-" + uid);
    for (String provider : providers) {
      response.zzes().add(new zzew(uid + "@" + provider, provider));
    }
    return response;
  }

  @Test
  public void userIsBuiltFromResponseWithProvidersInServerOrder() {
    // The assertions expect the provider list in the order the response listed it, not sorted.
    zzm user = i.a(app, response("uid-1", "password", "phone"));

    assertEquals("uid-1", user.a());
    assertEquals(Arrays.asList("password", "phone"), user.c());
    assertEquals("id-token-uid-1", user.i());
  }

  @Test
  public void linkingAnAlreadyLinkedProviderFailsWith17015() {
    // The dispatcher gets the Robolectric application as its context and an ap built from a key
    // string.
    i dispatcher = new i(RuntimeEnvironment.getApplication(), new ap("key"));
    zzm user = i.a(app, response("uid-1", "phone"));

    // The user already has "phone" among its providers, so linking another PhoneAuthCredential is
    // expected to fail.
    Task<AuthResult> task = dispatcher.a(app, user,
        new PhoneAuthCredential("verification", "123456"), new StoringCallback());

    // The failure is expected to be complete on return, so the test reads the task without
    // waiting.
    assertTrue(task.isComplete());
    assertFalse(task.isSuccessful());
    // Only the presence of the code in the exception message is checked, not the rest of the text.
    assertTrue(task.getException().getMessage().contains("17015"));
  }

  @Test
  public void reauthenticationStoresOnlyTheSameAccount() {
    zzm current = i.a(app, response("UID-1"));

    StoringCallback mismatchCallback = new StoringCallback();
    // The request is cast to u because the chained setters return a wider type; the same callback
    // is passed both as c and as r.
    u mismatch = (u) new u(new EmailAuthCredential("a@b.example", "pw", null, null), null)
        .a(app).a(current).a((com.google.firebase.auth.internal.c) mismatchCallback)
        .a(mismatchCallback);
    TaskCompletionSource<AuthResult> mismatchSource = new TaskCompletionSource<>();
    // The source is attached before the response arrives, so the outcome lands in mismatchSource's
    // task.
    mismatch.g = new ay<>(mismatch, mismatchSource);
    // The response names "uid-2" while current was built from "UID-1", so the ids differ even when
    // case is ignored.
    mismatch.b.a(new TokenResponse("refresh", "access"), response("uid-2"));

    assertTrue(mismatchSource.getTask().getException().getMessage().contains("17024"));
    // After the mismatch the callback must not have stored any user.
    assertNull(mismatchCallback.stored);

    // Ids are compared ignoring case.
    StoringCallback matchCallback = new StoringCallback();
    u match = (u) new u(new EmailAuthCredential("a@b.example", "pw", null, null), null)
        .a(app).a(current).a((com.google.firebase.auth.internal.c) matchCallback)
        .a(matchCallback);
    TaskCompletionSource<AuthResult> matchSource = new TaskCompletionSource<>();
    match.g = new ay<>(match, matchSource);
    // "uid-1" differs from current's "UID-1" only in case, so this response counts as the same
    // account.
    match.b.a(new TokenResponse("refresh", "access"), response("uid-1"));

    assertTrue(matchSource.getTask().isSuccessful());
    // The stored user is expected to carry the lowercase id from the new response.
    assertEquals("uid-1", matchCallback.stored.a());
  }

  @Test
  public void tokenRequestKeepsTheRequestRefreshTokenWhenResponseHasNone() {
    StoringCallback callback = new StoringCallback();
    zzm user = i.a(app, response("uid-1"));
    k request = (k) new k("refresh-1").a(app).a(user)
        .a((com.google.firebase.auth.internal.c) callback).a(callback);
    TaskCompletionSource<com.google.firebase.auth.k> source = new TaskCompletionSource<>();
    request.g = new ay<>(request, source);
    // The response's refresh token is the empty string, so the request's own refresh token has to
    // be kept.
    TokenResponse token = new TokenResponse("", "access-1");

    // Passing a null user exercises the path where the request's own user is stored.
    request.b.a(token, null);

    // Reading the token back shows that "refresh-1" was written into the response object itself.
    assertEquals("refresh-1", token.zzs());
    assertSame(user, callback.stored);
    // The token result in the source carries the response's access token.
    assertEquals("access-1", source.getTask().getResult().a());
  }
}
