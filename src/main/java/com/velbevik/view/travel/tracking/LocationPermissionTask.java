/*
 * Decides in the background whether to ask the user about location tracking, then either shows
 * that prompt or starts the location service. computePromptState returns two flags: [0] means show
 * the consent dialog, and [1] is passed to LocationService.startLocationService. The host activity
 * must also implement TrackingHost, which supplies the voyage and a loading indicator that is set
 * on before and off after. Call start() to run it.
 */
package com.velbevik.view.travel.tracking;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.services.LocationService;
import com.velbevik.model.travel.Voyage;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;

import java.lang.ref.WeakReference;

/**
 * The intersection bound lets one weak reference serve both as the activity and as the
 * TrackingHost.
 */
public final class LocationPermissionTask<T extends BaseMtripActivity & LocationPermissionTask.TrackingHost>
        extends AsyncTask<Void, Void, Boolean[]> {

    WeakReference<T> activityRef;

    public LocationPermissionTask(T activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public final void start() {
        super.execute();
    }

    /**
     * Returns {false, false} for a missing or finishing activity, no dates, a voyage ended more
     * than a day ago, a non-premium voyage, or any exception. A premium voyage that is not shared
     * gives {false, true} without a prompt. A shared one prompts on "UTA" -1 and otherwise gets
     * [1] = (pref == 3).
     */
    private Boolean[] computePromptState() {
        try {
            // If the activity has already been collected, this call throws and the catch returns
            // {false, false}.
            Voyage travel = activityRef.get().getVoyage();
            final BaseMtripActivity activity = activityRef.get();
            if (travel == null || activity == null || activity.isFinishing()) {
                return new Boolean[]{false, false};
            }
            final long now = System.currentTimeMillis();
            if (travel.dates == null) {
                return new Boolean[]{false, false};
            }
            // dates[1] is treated as the end, with one day of grace: an end at noon keeps tracking
            // possible until noon the next day.
            if (now >= travel.dates[1].getTime() + DateUtils.DAY_IN_MILLIS) {
                return new Boolean[]{false, false};
            }
            if (!travel.premium) {
                new StringBuilder(" no tracking option available for voyageIdMtrip : ").append(travel.status);
                AppUtils.logDebug();
                return new Boolean[]{false, false};
            }
            if (!travel.shared) {
                new StringBuilder(" has tracking option without prompt : ").append(travel.status);
                AppUtils.logDebug();
                return new Boolean[]{false, true};
            }
            // -1 is the default meaning no stored answer, which is what triggers the consent
            // prompt.
            int previousPref = AppPreferences.getInstance(activity.getApplicationContext()).getInt("UTA", -1);
            //if user has select yes or no , no need to prompot again
            if (previousPref == -1) {
                new StringBuilder(" has tracking option with prompt but no anwser yet : ").append(travel.status);
                AppUtils.logDebug();
                return new Boolean[]{true, false};
            }
            new StringBuilder(" prompt if there is issue with current location setting and user has been allowed tracking ").append(travel.status);
            AppUtils.logDebug();
            // Only the stored value 3 turns on the second flag; any other stored answer, such as
            // 1, gives {false, false}.
            return new Boolean[]{false, (previousPref == 3)};

        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor((Cursor) null);
        }
        return new Boolean[]{false, false};
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        TrackingHost host = activityRef.get();
        if (host != null) {
            host.setLoading(true);
        }
    }

    @Override
    protected final void onPostExecute(Boolean[] promptInfo) {
        super.onPostExecute(promptInfo);

        final BaseMtripActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || promptInfo == null) {
            return;
        }
        TrackingHost host = activityRef.get();
        if (host != null) {
            host.setLoading(false);
        }
        AppUtils.logDebug();
        // When a prompt is needed the dialog is shown and the location service is not started on
        // this run.
        if (promptInfo[0] && !activity.isFinishing()) {
            final String dialogMessage = activity.getString(R.string.Authorization_granted)
                    , title = activity.getString(R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__)
                    , action = activity.getString(R.string.Later)
                    , message = new StringBuilder().append(title)
                    .append("\n\n")
                    .append(activity.getString(R.string.You_may_change_this_option_later_on_by_going_to__Settings___)).toString();
            activity.showDialog(action, dialogMessage, message, R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__);
            return;
        }
        LocationService.startLocationService(activity, promptInfo[1], 3992);
    }

    @Override
    protected final Boolean[] doInBackground(Void... params) {
        return this.computePromptState();
    }

    /**
     * Callback for showing or hiding a loading state while the task runs.
     */
    public interface PromptCallback {

        void setLoading(boolean isLoading);
    }

    /**
     * What the task needs from its activity: the voyage to evaluate, plus the loading callback.
     */
    public interface TrackingHost extends PromptCallback {

        Voyage getVoyage();

    }
}
