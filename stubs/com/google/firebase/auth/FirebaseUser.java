// Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth).
package com.google.firebase.auth;

import java.util.List;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract boolean isAnonymous();

    /** The account's uid. */
    public abstract String a();

    /** The ids of the providers linked to the account. */
    public abstract List<String> c();

    /** The account's id token. */
    public abstract String i();
}
