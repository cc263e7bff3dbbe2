/*
 * Background task that loads a visit's display data for PoiActionDialog and applies it to the
 * dialog's view. doInBackground returns a six-slot array, or null on any error. onPostExecute sets
 * the name and visited marker, then either wires the direction and delete rows or greys or hides
 * them. The static click handlers either forward a direction request to the listener or show a
 * delete confirmation keyed by the visit id.
 */
package com.velbevik.view.trip.dialog;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.MessageHelper;
import com.velbevik.view.fragment.dialog.MessageDialog;

final class TripItineraryHelper extends AsyncTask<Void, Void, Object[]> {
    /**
     * Read by the static click handlers, which the nested button listeners call with this task.
     */
    final PoiActionDialog owner;

    TripItineraryHelper(PoiActionDialog dialog) {
        this.owner = dialog;
    }

    @Override
    protected final Object[] doInBackground(Void... params) {
        return loadPoiInfo();
    }

    @Override
    protected final void onPostExecute(Object[] result) {
        if (result != null) {
            try {
                // Binding happens only when all six slots came back and the owner's activity is
                // available.
                if (result.length == 6 && !owner.isActivityUnavailable()) {
                    View view = owner.getView();

                    ((TextView) view.findViewById(R.id.poiNameTV)).setText(result[0].toString());
                    ((TextView) view.findViewById(R.id.visitedPoiTV)).setText(result[1].toString());
                    int disableColor = AppUtils.getColorValue(owner.getContext(), R.color.ultraLightGreyColor);
                    // A null or true directions flag makes the row clickable. False greys the icon
                    // and label and adds no listener. Boolean.valueOf yields true only for the
                    // text "true", ignoring case.
                    if (result[4] == null || Boolean.valueOf(result[4].toString())) {
                        view.findViewById(R.id.directionRow).setOnClickListener(new NestedFirstButtonClickListener(this));
                    } else {
                        ((TextView) view.findViewById(R.id.iconDirection)).setTextColor(disableColor);
                        ((TextView) view.findViewById(R.id.iconDirectionTV)).setTextColor(disableColor);
                    }
                    // When delete is allowed, a template trip greys the row with no listener, and
                    // any other trip gets a click listener. When delete is not allowed, the icon
                    // and label are set INVISIBLE, so they keep their space.
                    if (result[5] == null || Boolean.valueOf(result[5].toString())) {
                        if (result[3] != null && Boolean.valueOf(result[3].toString())) {
                            ((TextView) view.findViewById(R.id.iconDeleteIV)).setTextColor(disableColor);
                            ((TextView) view.findViewById(R.id.iconDeleteTxt)).setTextColor(disableColor);
                        } else {
                            view.findViewById(R.id.deleteRow).setOnClickListener(new NestedSecondButtonClickListener(this));
                        }
                    } else {
                        view.findViewById(R.id.iconDeleteIV).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.iconDeleteTxt).setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception err) {
                // Binding errors are logged and swallowed, so a partly updated view can remain.
                AppUtils.logThrowable(err, false);
            }
        }
    }

    // Slots: name, visited marker, unused, template flag, directions flag, delete allowed
    private Object[] loadPoiInfo() {
        try {
            TripDao helper = TripDao.getInstance(owner.getContext());
            Object[] result = new Object[6];
            result[0] = Poi.getPoiName(owner.visitId, helper);
            result[1] = helper.isPoiVisited(owner.visitId) ? "K" : "|";
            result[2] = null;
            // An exception here or in any other slot makes the whole load return null, and
            // onPostExecute then leaves the view as it was.
            result[3] = Trip.getCurrentTemplate(helper).isTemplate;
            // Directions need the POI in the guide: no match gives -1.
            result[4] = Poi.getSubjectIdForPoi(owner.visitId, TripDao.getInstance(owner.getContext())) >= 0;
            boolean canDeleteVisit = owner.canDeleteVisit;
            if (canDeleteVisit) {
                AppState.isFeatureEnabled();
            }
            // Copies the owner's flag, which is false when the arguments did not carry it.
            result[5] = canDeleteVisit;
            return result;
        } catch (Exception err) {
            AppUtils.logThrowable(err, false);
        }
        return null;
    }

    static void onDirectionClick(TripItineraryHelper task) {
        // While the download service reports an active download, shows a message and returns
        // without dismissing.
        if (DownloadManadgerCTIntentService.isDownloading(task.owner.getContext())) {
            MessageHelper.show(task.owner.getActivity(), R.string.Downloading_data);
            return;
        }
        task.owner.dismiss();
        if (task.owner.getParentFragment() instanceof PoiActionDialog.PoiActionListener) {
            ((PoiActionDialog.PoiActionListener) task.owner.getParentFragment()).onDirectionRequested(task.owner.visitId);
            return;
        }
        if (task.owner.getActivity() instanceof PoiActionDialog.PoiActionListener) {
            ((PoiActionDialog.PoiActionListener) task.owner.getActivity()).onDirectionRequested(task.owner.visitId);
        }
    }

    static void onDeleteClick(TripItineraryHelper task) {
        // The visit id, converted to a string, is the last argument. The owner is dismissed right
        // after the confirmation is shown.
        MessageDialog.showMessage(task.owner.getFragmentManager(), task.owner.getString(R.string.OK),
                task.owner.getString(R.string.NO),
                task.owner.getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__), "" + task.owner.visitId);
        task.owner.dismiss();
    }
}
