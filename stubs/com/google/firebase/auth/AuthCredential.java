// Stand-in for a Firebase Authentication credential: names its provider.
package com.google.firebase.auth;

public abstract class AuthCredential {
    /** The provider id of this credential. */
    public abstract String a();
}
