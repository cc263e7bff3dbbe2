// Stand-in for the auth API handle with its options.
package com.google.firebase.auth.api.request;

final class c<O> {
    final O options;

    c(O options) {
        this.options = options;
    }
}
