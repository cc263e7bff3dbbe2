/*
 * Static helpers for the browse fragments: one binds a cursor column into a TextView with a
 * fallback column, and the others route a picked item or accommodation to the next screen by
 * BrowseSource mode. The class has no fields, so callers pass in the activity, fragment manager or
 * fragment each helper works on. Only selectAccommodation moves its database work off the calling
 * thread before it navigates.
 */
package com.velbevik.view.fragment.browse;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.BrowseSource;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

public final class BrowserActions
{
    /**
     * The text is set whether or not it is shown, and showStr alone chooses between VISIBLE and
     * GONE, which also frees the view's layout space.
     */
    public static void setTextOrHide(TextView text, String value, boolean showStr)
    {
        text.setText(value);
        if (!showStr)
            text.setVisibility(View.GONE);
        else
            text.setVisibility(View.VISIBLE);
    }

    /**
     * With fallBack true the preferLeft column is tried first and preferRight is used if it is
     * blank; with fallBack false the order is reversed. Returns false for a null view, a null
     * cursor or two blank columns, hiding the view in the last two cases. Otherwise it returns
     * true, including when a cursor read throws and the exception is only logged.
     */
    public static boolean bindTextColumns(TextView textview, boolean fallBack, Cursor cursor, int preferLeft, int preferRight)
    {
        if (textview == null)
        {
            return false;
        }
        try
        {
            if (cursor == null)
            {
                textview.setVisibility(View.GONE);
                return false;
            }
            // Made visible first so that a view hidden by an earlier bind shows again; the blank
            // branches below hide it once more.
            textview.setVisibility(View.VISIBLE);
            if (fallBack)
            {
                String value = cursor.getString(preferLeft);
                if (CommonUtils.isBlank(value))
                {
                    value = cursor.getString(preferRight);
                    if (CommonUtils.isBlank(value))
                    {
                        textview.setVisibility(View.GONE);
                        return false;
                    }
                    textview.setText(value);
                } else
                {
                    textview.setText(value);
                }
            } else
            {
                String value = cursor.getString(preferRight);
                if (CommonUtils.isBlank(value))
                {
                    value = cursor.getString(preferLeft);
                    if (CommonUtils.isBlank(value))
                    {
                        textview.setVisibility(View.GONE);
                        return false;
                    }
                    textview.setText(value);
                } else
                {
                    textview.setText(value);
                }
            }
        } catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
        }
        return true;
    }

    public static void handleBrowseAction(int itemId, int poiId, boolean keyboardShown, BrowseSource browseMode,
                                   BaseMtripActivity activity, FragmentManager manager, String activityTitle,
                                   int startTypeId, String machineName, String placeName)
    {
        // Special case - GENIUS
        if (browseMode == BrowseSource.ACCOMODATION_GENIUS)
        {
            // In this mode the day check runs on the calling thread and finishes before the trip
            // screen opens.
            Poi.checkDays(itemId, activity, TripDao.getInstance(activity.getApplicationContext()));
            // Run GENIUS
            AppNavigator.openTripGenius(activity, true, -1);
        }
        else
        {
            // Every other mode opens the filtered POI dialog under request code 1000.
            PoiDialogFragment.showFiltered(manager, 1000, itemId, poiId, startTypeId, activityTitle,
                    machineName, placeName);
        }

        if(keyboardShown)
        {
            AppUtils.hideKeyboard(activity);
        }
    }

    /**
     * browseMode must not be null, because a switch on a null enum throws NullPointerException.
     * The fragment's activity is cast to BaseMtripActivity in the chooser branches, so the
     * fragment must be hosted by one.
     */
    public static void handleItemAction(int poiId, BrowseSource browseMode, BaseBrowserListFragment fragment)
    {
        if (browseMode == BrowseSource.ADD_TO_MY_TRIP)
        {
            AppNavigator.showChooserDialog((BaseMtripActivity) fragment.getActivity(),
                    poiId, fragment.getChildFragmentManager());
        }
        else
        {
            // ACCOMODATION and GUIDE open the same chooser as ADD_TO_MY_TRIP. The favourites mode
            // returns RESULT_OK and opens the trip map or trip, and any other mode returns
            // RESULT_OK and finishes the activity.
            switch (browseMode) {
                case ACCOMODATION:
                    AppNavigator.showChooserDialog((BaseMtripActivity) fragment.getActivity(),
                            poiId, fragment.getChildFragmentManager());
                    break;
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    fragment.getActivity().setResult(Activity.RESULT_OK);
                    AppNavigator.openTripMapOrTrip((Context) (BaseMtripActivity) fragment.getActivity(), true);
                    break;
                case GUIDE:
                    // Only the GUIDE path saves state, with true, before the chooser opens.
                    fragment.saveState(true);
                    AppNavigator.showChooserDialog((BaseMtripActivity) fragment.getActivity(),
                            poiId, fragment.getChildFragmentManager());
                    break;
                default:
                    fragment.getActivity().setResult(Activity.RESULT_OK);
                    fragment.getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Runs the day check for poiId on a background thread. On the UI thread it then opens the
     * genius screen in ACCOMODATION_GENIUS mode, or otherwise the trip loaded through TripDao.
     */
    public static void selectAccommodation(final int poiId,
                               final int payloadId,
                               final BaseMtripActivity activity,
                               final BrowseSource browseMode) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A failed check is logged and swallowed, so navigation in onPostExecute still
                    // runs.
                    Poi.checkDays(poiId, activity, TripDao.getInstance(activity.getApplicationContext()));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The task can end after the screen has been left, so no navigation starts from a
                // finishing activity.
                if (!activity.isFinishing()) {
                    // Special case - GENIUS
                    if (browseMode == BrowseSource.ACCOMODATION_GENIUS) {
                        AppNavigator.openTripGenius(activity, true, -1);
                    } else {
                        AppNavigator.openTripFromDao(activity, TripDao.getInstance(activity.getApplicationContext()));
                    }
                }
            }
        }.execute();

    }
}
