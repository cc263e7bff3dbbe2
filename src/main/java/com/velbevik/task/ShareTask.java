/*
 * Builds an ACTION_SEND intent that shares a POI as HTML, filling the EXAMPLE template from the
 * task parameters, and opens a share chooser with it. onPreExecute checks the activity and the
 * network, then sends handler message 93; doInBackground builds the intent; onPostExecute sends 93
 * again through sendMessageWithArg and starts the chooser. The activity is held weakly, and each
 * step skips its work when the activity is gone or finishing. Parameters are read by position: id,
 * city and category, description, name, and an optional subject in the sixth slot.
 */
package com.velbevik.task;

import android.content.Intent;
import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;

import java.lang.ref.WeakReference;

/**
 * Asynchronously builds the Intent to share a POI as HTML and opens the share chooser.
 *
 */
public final class ShareTask extends AsyncTask {

    /**
     * HTML template of the shared POI; the *_TAG placeholders are replaced before sharing.
     */
    private static final String EXAMPLE = "<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"> <div class=\"td\" style=\"float:left;\" ><a href=\"URL_POI_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\"><b>POI_NAME_TAG</b></a></td><div class=\"td\" style=\"color:#999;font-size:12px;clear:both;\">CITY_CATEGORY_TAG</div> </div> <div class=\"tr\" style=\"clear:both;\"> <div class=\"td\" style=\"color:#333;font-size:14px;\">DESCRIPTION_TAG</div> </div> <div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"URL_POI_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">MORE_INFO_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG </p>";

    /**
     * Weak, so the task does not keep a closed activity alive.
     */
    private WeakReference<BaseMtripActivity> activityRef;
    
    public ShareTask(BaseMtripActivity activity) {
        this.activityRef = new WeakReference<BaseMtripActivity>(activity);
    }

    /**
     * @param parameters poi id, city and category, description and name of the POI;
     *                   a sixth element is used as subject
     */
    private Intent buildShareIntent(final Object... parameters) {
        try {
            BaseMtripActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // Null or empty parameters give a null intent.
            if (parameters == null || parameters.length <= 0) {
                return null;
            }
            final Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/html");
            // The id is read only when no subject is given, then parsed from its text; a
            // non-numeric id throws NumberFormatException, caught below, giving null.
            Object poiId = parameters[0];
            TripDao dao = TripDao.getInstance(activity.getApplicationContext());
            // replaceAll reads the pattern as a regex and the replacement with $ and \ as special
            // characters, so text holding them can throw or be changed.
            // CITY_CATEGORY_TAG, DESCRIPTION_TAG and POI_NAME_TAG use replace, which takes the text literally.
            String message = EXAMPLE.replaceAll("URL_POI_TAG", "")
                .replaceAll("URL_PICTURE_TAG", "")
                .replace("CITY_CATEGORY_TAG", parameters[1].toString())
                .replace("DESCRIPTION_TAG", parameters[2].toString())
                .replace("POI_NAME_TAG", parameters[3].toString())
                .replaceAll("MORE_INFO_TAG", activity.getString(R.string.more))
                .replaceAll("SEND_VIA_TAG", TravelGuideUtils.buildDownloadLinksHtml(dao));

            // The filled template goes through AppUtils.fromHtml before being attached as the text
            // extra.
            share.putExtra(android.content.Intent.EXTRA_TEXT, AppUtils.fromHtml(message));
            // a subject has been provided  
            if (parameters.length == 6) {
                share.putExtra(Intent.EXTRA_SUBJECT, parameters[5].toString());
            } else if (!Poi.isPoiInTrip(dao, Integer.valueOf(poiId.toString()).intValue())) {
                share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip));
            }
            return share;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /*
    * (non-Javadoc)
    * @see android.os.AsyncTask#onPreExecute()
    */
    @Override
    protected final void onPreExecute() {
        final BaseMtripActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // checkNetworkOrShowError is given the not-connected message; when it returns false,
        // message 93 is not sent.
        if (!activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }
        // Sent before the background work starts; onPostExecute sends the same code with
        // sendMessageWithArg.
        activity.sendEmptyHandlerMessage(93);
        super.onPreExecute();
    }

    /*
    * (non-Javadoc)
    * @see android.os.AsyncTask#doInBackground(Params[])
    */
    @Override
    protected final Object doInBackground(Object[] params) {
        return buildShareIntent(params);
    }

    /*
    * (non-Javadoc)
    * @see android.os.AsyncTask#onPostExecute(Result)
    */
    @Override
    protected final void onPostExecute(Object o) {
        final Intent result = (Intent) o;
        BaseMtripActivity activity = activityRef.get();
        // When the activity is gone or finishing, the built intent is dropped and no chooser is
        // shown.
        if (activity != null && !activity.isFinishing()) {
            activity.sendMessageWithArg(93);
            ShareHelper.startShareChooser(activity, result);
            super.onPostExecute(result);
        }
    }


}
