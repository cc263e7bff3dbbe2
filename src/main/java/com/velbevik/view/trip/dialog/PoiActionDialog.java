/*
 * Action sheet for one visit in the trip. show and showWithDelete put the subject id, visit id,
 * position, source and delete flag into the arguments, and onCreate reads them back. After the
 * activity is created, TripItineraryHelper fills in the name and visited marker and sets up the
 * direction and delete rows. The more-info, visited and rate-it rows get their click listeners in
 * onViewCreated. Each action goes to the parent fragment if it implements PoiActionListener,
 * otherwise to the activity, and the dialog is dismissed.
 */
package com.velbevik.view.trip.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class PoiActionDialog extends BaseDialog {
    /**
     * visitId is the value passed as poiId to every PoiActionListener method.
     */
    int visitId;
    int subjectId;
    int poiPosition;
    String source;
    boolean canDeleteVisit;


    public static void show(FragmentManager fm, int poiSubjectId, int visitId, String source, int poiPosition) {
        // Delegates with canDeleteVisit set to true.
        showWithDelete(fm, poiSubjectId, visitId, source, poiPosition, true);
    }

    public static void showWithDelete(FragmentManager fm, final int currentSubjectId, final int visitId, final String source, final int poiPosition, boolean canDeleteVisit) {
        // Clears any dialog tagged "loading" before this one is shown.
        BaseDialog.dismissTag(fm, "loading");
        PoiActionDialog dialog = new PoiActionDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", currentSubjectId);
        args.putInt("KY_ID_VISIT", visitId);
        args.putInt("CURRENT_POSITION_POI", poiPosition);
        args.putString("KY_KEY_SOURCE", source);
        args.putBoolean("canDeleteVisit", canDeleteVisit);
        dialog.setArguments(args);
        dialog.show(fm, PoiActionDialog.class.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // -1 marks an int missing from the arguments; a missing source reads as null and a
            // missing canDeleteVisit as false.
            subjectId = args.getInt("KY_CURRENT_SUBJECT", -1);
            poiPosition = args.getInt("CURRENT_POSITION_POI", -1);
            visitId = args.getInt("KY_ID_VISIT", -1);
            source = args.getString("KY_KEY_SOURCE");
            canDeleteVisit = args.getBoolean("canDeleteVisit");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the view that onPostExecute writes into
        // already exists.
        new TripItineraryHelper(this).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trip_activity_poi_dialog, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.moreInfoRow).setOnClickListener(new FirstButtonClickListener(this));
        view.findViewById(R.id.visitedRow).setOnClickListener(new SecondButtonClickListener(this));
        view.findViewById(R.id.rateItRow).setOnClickListener(new ThirdButtonClickListener(this));
    }

    /**
     * The listener receives visitId, subjectId and poiPosition. If neither the parent nor the
     * activity implements the interface, the dialog is only dismissed.
     */
    static void onMoreInfoClick(PoiActionDialog dialog) {
        if (dialog.getParentFragment() instanceof PoiActionListener) {
            ((PoiActionListener) dialog.getParentFragment()).onMoreInfoRequested(dialog.visitId, dialog.subjectId, dialog.poiPosition);
        } else if (dialog.getActivity() instanceof PoiActionListener) {
            ((PoiActionListener) dialog.getActivity()).onMoreInfoRequested(dialog.visitId, dialog.subjectId, dialog.poiPosition);
        }
        dialog.dismiss();
    }

    static void onVisitedClick(PoiActionDialog dialog) {
        // Dismisses before notifying, whereas the more-info and rate-it handlers notify first.
        dialog.dismiss();
        if (dialog.getParentFragment() instanceof PoiActionListener) {
            ((PoiActionListener) dialog.getParentFragment()).onVisitedToggled(dialog.visitId);
            return;
        }
        if (dialog.getActivity() instanceof PoiActionListener) {
            ((PoiActionListener) dialog.getActivity()).onVisitedToggled(dialog.visitId);
        }
    }

    static void onRateItClick(PoiActionDialog dialog) {
        if (dialog.getParentFragment() instanceof PoiActionListener) {
            ((PoiActionListener) dialog.getParentFragment()).onRateRequested(dialog.visitId);
        } else if (dialog.getActivity() instanceof PoiActionListener) {
            ((PoiActionListener) dialog.getActivity()).onRateRequested(dialog.visitId);
        }
        dialog.dismiss();
    }

    /**
     * Implemented by the parent fragment or activity. Direction requests come through
     * TripItineraryHelper, not through this class's static handlers.
     */
    public interface PoiActionListener {
        void onDirectionRequested(int poiId);

        void onMoreInfoRequested(int poiId, int subjectId, int adapterPosition);

        void onVisitedToggled(int poiId);

        void onRateRequested(int poiId);
    }
}
