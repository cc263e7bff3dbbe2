// Stand-in for the conversion of an access token into a token result.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.k;

public class i {
    public static k a(String accessToken) {
        return new k(accessToken);
    }
}
