// Stand-in for the options of the auth API: the API key.
package com.google.firebase.auth.api.request;

public final class ap {
    final String apiKey;

    public ap(String apiKey) {
        this.apiKey = apiKey;
    }
}
