/*
 * Reports the Facebook login state from the SDK's current access token and defines a callback type
 * for share results.
 */
package com.velbevik.compass;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public final class FacebookHelper {

    /**
     * @return Is the current user logged into facebook
     */
    public static boolean isLoggedIn() {
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // True only when a current access token exists and its token string is non-null.
        return (currentAccessToken != null ?
                currentAccessToken.getToken() : null) != null;
    }

    public interface ShareCallback extends FacebookCallback<Sharer.Result> {
    }
}
