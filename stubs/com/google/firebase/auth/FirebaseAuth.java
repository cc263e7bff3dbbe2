// Stand-in for Firebase Authentication (a hosted sign-in service), not rebuilt: a sign-in with the
// custom token that the app's server issues signs in, for this process, the account that the token
// names (its uid is the token); a blank token fails through the caller's failure path.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(final String token) {
        if (token == null || token.trim().isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("The custom token is blank"));
        }
        currentUser = new FirebaseUser() {
            @Override
            public String getUid() {
                // The uid is the token's own trimmed text; Firebase Authentication checks the
                // signed token on its server and takes the uid from it.
                return token.trim();
            }

            @Override
            public boolean isAnonymous() {
                return false;
            }

            @Override
            public String a() {
                return getUid();
            }

            @Override
            public List<String> c() {
                return Collections.singletonList("custom");
            }

            @Override
            public String i() {
                return token;
            }
        };
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
