package com.velbevik.view.fragment.trip.userreview;

import android.content.Intent;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.BaseMtripActivity;

public class UserReviewListActivity extends BaseMtripActivity {

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.user_review_activity);
        AnalyticsLogger.logActivityView("User review list activity");

        final Intent intent = getIntent();
        if (intent != null &&
                intent.getIntExtra("NOTIFICATION_ID", -1) != -1) {
            NotificationHelper.cancelNotification(
                    getApplicationContext(),
                    intent.getIntExtra("NOTIFICATION_ID", -1));
        }
    }

    @Override
    public final void onBackAction() {
        if (isTaskRoot()) {
            AppNavigator.openSplashScreen(this);
        }
        else {
            finish();
        }
    }
}
