/*
 * Handles the server reply to the chat custom-token request and the outcome of the Firebase
 * sign-in it starts. A failed HTTP call is logged and its message shown in a dialog. A non-blank
 * reply body is used as a Firebase custom token, with a completion listener bound to the same
 * activity. handleSignInResult handles a finished sign-in Task: on success it subscribes the saved
 * user to a messaging topic, otherwise it reports the error.
 */
package com.velbevik.view.datepicker;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.velbevik.AppNavigator;
import com.velbevik.download.HttpDownloader;
import com.velbevik.model.UserProfile;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class FirebaseTokenCallback implements Callback {
    final BaseMtripActivity activity;

    FirebaseTokenCallback(BaseMtripActivity baseMtripActivity) {
        this.activity = baseMtripActivity;
    }

    @Override
    public final void onFailure(Call call, final IOException iOException) {
        AppUtils.logThrowable(iOException, false);
        BaseMtripActivity baseMtripActivity = this.activity;
        if (baseMtripActivity != null && !baseMtripActivity.isFinishing()) {
            AppNavigator.showCancelDialogSix(this.activity, iOException.getMessage());
        }
    }

    @Override
    public final void onResponse(Call call, final Response response) {
        String readBody = HttpDownloader.readBody(response);
        CompleteListener completeListener = new CompleteListener(this.activity);
        // A blank body ends the flow silently, with no sign-in and no message.
        if (!CommonUtils.isBlank(readBody)) {
            FirebaseAuth.getInstance().signInWithCustomToken(readBody).addOnCompleteListener(completeListener);
        }
    }

    static void handleSignInResult(BaseMtripActivity baseMtripActivity, Task task) {
        if (baseMtripActivity != null && !baseMtripActivity.isFinishing()) {
            if (task.isSuccessful()) {
                Context applicationContext = baseMtripActivity.getApplicationContext();
                UserProfile userProfile = AppPreferences.getInstance(applicationContext).loadUserData(applicationContext);
                if (userProfile != null) {
                    int id = userProfile.userId;
                    // A missing profile or a non-positive id skips the subscription; success stays
                    // silent either way.
                    if (id <= 0) {
                        return;
                    }
                    // registers the user id with the messaging service
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(id));
                }
                return;
            }
            // The failure message is the exception's text when there is one, otherwise a generic
            // registration error string.
            Exception exception = task.getException();
            if (exception != null) {
                AppNavigator.showCancelDialogSix(baseMtripActivity, exception.getMessage());
                return;
            }
            baseMtripActivity.showMessage(R.string.An_error_occurred_during__registration);
        }
    }
}
