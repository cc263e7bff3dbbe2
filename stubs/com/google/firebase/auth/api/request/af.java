// Stand-in for the client that reaches the auth service.
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.api.Api;

final class af implements Api.AnyClient {
    private final AuthApi api;

    af(AuthApi api) {
        this.api = api;
    }

    final AuthApi a() {
        return api;
    }
}
