/*
 * Loads, off the UI thread, the two addresses that the create form shows as email-forwarding
 * instructions. It then fills the form's forward email view and makes a tap copy the forward
 * address. A null result leaves the view untouched.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

final class LoadEmailDataTask extends AsyncTask<Void, Void, String[]> {

    final TravelCreateFragment fragment;

    LoadEmailDataTask(final TravelCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final String[] doInBackground(final Void... params) {
        return loadEmailData();
    }

    @Override
    protected final void onPostExecute(final String[] result) {
        super.onPostExecute(result);
        // The fragment may be detached by the time the background work finishes, so its views are
        // touched only while the activity is alive.
        if (!fragment.isActivityGone() && result != null) {//be sure activity still alive
            // Index 0 holds the forward address and index 1 the account address, matching
            // loadEmailData's array.
            final String forwardEmail = result[0];
            final String digipassEmail = result[1];
            fragment.forwardEmailView.showEmailInstructions(digipassEmail, forwardEmail);
            fragment.forwardEmailView.setOnClickListener(new ForwardEmailClickListener(this, forwardEmail));
        }
    }

    /**
     * Returns null unless every link exists: a main travel, a current group with a non-blank
     * forward address, and a non-blank account email. Any exception is logged and also yields
     * null.
     */
    private String[] loadEmailData() {
        try {
            final Context context = fragment.getContext();
            final Voyage mainTravel = VoyageQueries.getMainTravel(TripDao.getInstance(((BaseMtripActivity) fragment.getActivity()).getApplicationContext()));
            if (mainTravel != null) {
                final GroupInfo group = GroupInfo.findCurrent(TripDao.getInstance(fragment.getContext()));
                String forwardEmail = group != null ? group.forwardEmail : "";
                if (!CommonUtils.isBlank(forwardEmail)) {
                    final String digipassEmail = ((BaseMtripActivity) fragment.getActivity()).getPrefs().getUserAccount(context).getEmail(context);
                    if (!CommonUtils.isBlank(digipassEmail)) {
                        return new String[]{forwardEmail, digipassEmail};
                    }
                }
            }
        } catch (final Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }
}
