/*
 * Receives the result of a Facebook Graph request and passes the returned JSON object, with the
 * review fragment, to ReviewWriteFragment.UserNameLoadTask.setProfileName; the GraphResponse
 * argument is not used.
 */
package com.velbevik.view.fragment.review;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

final class ProfileJsonCallback implements GraphRequest.GraphJSONObjectCallback {
    private final ReviewWriteFragment fragment;

    public ProfileJsonCallback(ReviewWriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompleted(JSONObject jsonObject, GraphResponse response) {
        ReviewWriteFragment.UserNameLoadTask.setProfileName(fragment, jsonObject);
    }
}
