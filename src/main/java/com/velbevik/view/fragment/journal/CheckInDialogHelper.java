/*
 * A full-screen dialog that builds a check-in journal entry for one point of interest. show stores
 * the POI id and start date as arguments, and onCreate reads them back. onViewCreated loads the
 * POI, its picture and a new JournalPlace in the background, then fills the title. Saving goes
 * through onSaveRequested, which needs the loaded place, and ends in finishSave, which notifies a
 * listener and closes the dialog.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.TripJournal;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.text.DateFormat;
import java.util.Date;

/**
 * Check-in at a place: a journal note linked to the place, saved by SaveEditedEntryTask.
 */
public class CheckInDialogHelper extends BaseDialog {

    public static void show(FragmentManager manager, int poiId, long startDate) {
        // The class name serves as the tag for both dismissTag and show, so a repeat call first
        // reaches the earlier instance.
        dismissTag(manager, CheckInDialogHelper.class.toString());
        CheckInDialogHelper instance = new CheckInDialogHelper();
        instance.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        // These keys must match those read back in onCreate.
        args.putInt("ID_POI_KEY", poiId);
        args.putLong("startDate", startDate);
        instance.setArguments(args);
        instance.show(manager, CheckInDialogHelper.class.toString());
    }

    static void onSaveRequested(CheckInDialogHelper helper) {
        // nothing to save until the place has loaded
        if (helper.place == null) {
            return;
        }
        new SaveEditedEntryTask(helper).execute();
    }

    /**
     * The parent fragment is told before the activity; the dialog closes in every case.
     */
    static void finishSave(CheckInDialogHelper helper, JournalPlace entry) {
        // With a null entry, no listener is told, but the dialog still closes.
        if (entry != null) {
            if (helper.getParentFragment() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
                ((JournalNoteEditFragment.OnEntrySavedListener) helper.getParentFragment()).onEntrySaved(entry.tag, CommonUtils.toLocalTime(entry.getTimestamp()), true);
            } else if (helper.getActivity() instanceof JournalNoteEditFragment.OnEntrySavedListener) {
                ((JournalNoteEditFragment.OnEntrySavedListener) helper.getActivity()).onEntrySaved(entry.tag, CommonUtils.toLocalTime(entry.getTimestamp()), true);
            }
        }
        helper.dismiss();
    }

    /**
     * Set by the background load, and it stays null when loading failed, which makes
     * onSaveRequested do nothing.
     */
    JournalPlace place;
    /**
     * The picture found by the POI's picture file name, or null when the POI has none.
     */
    Picture picture;
    EditText noteEdit;
    private TextView titleView;
    private int poiId;
    private long startDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, both values stay 0, so the load uses POI id 0 and stamps the entry
        // with the current time.
        if (args != null) {
            poiId = args.getInt("ID_POI_KEY");
            startDate = args.getLong("startDate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_check_in_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.saveBtn).setOnClickListener(new SaveClickListener(this));
        titleView = (TextView) view.findViewById(R.id.titleTV);
        noteEdit = (EditText) view.findViewById(R.id.noteET);
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                try {
                    TripDao dao = TripDao.getInstance(getContext());
                    Poi poi = Poi.loadPoi(poiId, dao);
                    JournalPlace entry = new JournalPlace(poi, 2, TripJournal.loadMainJournal(true, dao).idLocal);
                    // A start date of 0 or less counts as none, so the entry is stamped with the
                    // current time.
                    entry.setLocalTimestamp(startDate > 0 ? startDate : new Date().getTime());
                    // A null POI, or one without a picture name, gives no picture.
                    Picture pic = poi != null && !CommonUtils.isBlank(poi.picture) ? Picture.findByFileName(dao, poi.picture) : null;
                    return new Object[]{entry, pic};
                } catch (Exception e) {
                    // The failure is only logged, and the dialog stays open without a place.
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object[] result) {
                // a failed load leaves the dialog without a place, so save does nothing
                if (result == null || isInactive() || titleView == null) {
                    return;
                }
                place = (JournalPlace) result[0];
                picture = (Picture) result[1];
                // The title joins the place's group name, empty when null, with the entry's medium
                // date and short time.
                titleView.setText(CommonUtils.orEmpty(place.groupName) + " - "
                        + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(place.getTimestamp())));
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a load finishing later stops at the titleView check in onPostExecute.
        titleView = null;
        noteEdit = null;
    }
}
