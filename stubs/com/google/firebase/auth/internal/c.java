// Stand-in for the callback that stores a signed-in user with its tokens.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.api.request.TokenResponse;

public interface c {
    void a(TokenResponse token, FirebaseUser user);
}
