/*
 * Asks the user a yes or no question about one poi, whose name is loaded from the trip database in
 * the background and filled in when ready. Each button reports its answer through BaseDialog's
 * reportPositive or reportNegative and then dismisses the dialog. The poi id is put in the
 * arguments as an int under ID_POI_KEY and as a string under KY_DATA.
 */
package com.velbevik.view.trip.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class VisitedPoiDialog extends BaseDialog implements View.OnClickListener {
    public static void showVisitedDialog(FragmentManager fragmentManager, int poiId) {
        // Any dialog already shown under this class's tag is handed to dismissTag before the new
        // one is shown under the same tag.
        dismissTag(fragmentManager, VisitedPoiDialog.class.toString());

        final VisitedPoiDialog dialogFragment = new VisitedPoiDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle data = new Bundle();
        data.putInt("facebook-session", 38);
        data.putInt("ID_POI_KEY", poiId);
        data.putString("KY_DATA", String.valueOf(poiId));

        dialogFragment.setArguments(data);
        dialogFragment.show(fragmentManager, VisitedPoiDialog.class.toString());
    }//showVisitedDialog

    public VisitedPoiDialog() {
        super();
    }//constructor

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.trip_activity_poi_visited_dialog, container);
        return rootView;
    }//onCreateView

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs before onActivityCreated starts the name query that reads poiId. A missing key
        // gives -1.
        poiId = getArguments().getInt("ID_POI_KEY", -1);

        view.findViewById(R.id.noBtn).setOnClickListener(this);
        view.findViewById(R.id.yesBtn).setOnClickListener(this);
    }//onViewCreated

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get the poi name
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The query runs on the background thread, and the DAO is passed to getPoiName as
                // a BaseDao.
                return Poi.getPoiName(poiId, (BaseDao) TripDao.getInstance(getContext()));
            }

            @Override
            protected void onPostExecute(String poiName) {
                super.onPostExecute(poiName);
                // Once closing, the name is dropped. The getView null check covers a view that no
                // longer exists.
                if (isClosing()) return;

                final View view = getView();
                if (view != null) {
                    // The name is looked up from the root view at result time, since no view field
                    // is kept.
                    final TextView poiTV = (TextView) view.findViewById(R.id.poiNameTV);
                    poiTV.setText(poiName);
                }
            }//onPostExecute
        }.execute();
    }//onActivityCreated

    @Override
    public void onClick(View view) {
        // Only the two buttons registered in onViewCreated reach this switch, and any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.noBtn:
                reportNegative(this);
                dismiss();
                break;
            case R.id.yesBtn:
                reportPositive(this);
                dismiss();
                break;
        }//switch
    }//onClick

    /**
     * Set in onViewCreated and read by the background name query in onActivityCreated.
     */
    int poiId;
}//VisitedPoiDialog
