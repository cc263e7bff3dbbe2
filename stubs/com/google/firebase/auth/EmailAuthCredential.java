// Stand-in for an email credential: an email with a password, or with a sign-in link.
package com.google.firebase.auth;

public class EmailAuthCredential extends AuthCredential {
    private final String email;
    private final String password;
    private final String link;
    private final String idToken;

    public EmailAuthCredential(String email, String password, String link, String idToken) {
        this.email = email;
        this.password = password;
        this.link = link;
        this.idToken = idToken;
    }

    @Override
    public String a() {
        return "password";
    }

    public String c() {
        return email;
    }

    public String d() {
        return password;
    }

    /** True when the credential carries a sign-in link instead of a password. */
    public boolean f() {
        return link != null;
    }

    /** This credential bound to the given user's id token. */
    public EmailAuthCredential a(FirebaseUser user) {
        return new EmailAuthCredential(email, password, link, user.i());
    }
}
