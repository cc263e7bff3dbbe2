/*
 * Lets the user edit a journal picture's note and its date and time. The arguments name the
 * picture and select the lookup. A loader fetches the Picture in the background, and
 * onLoadFinished fills the note and the date and time views, or dismisses the dialog when nothing
 * was found. Picker callbacks change the timestamp on the loaded entry. Save writes nothing
 * itself: it passes the key, note and local time to a parent fragment or activity that implements
 * NoteSaveListener, then dismisses.
 */
package com.velbevik.view.fragment.journal2;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.Picture;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.police.BaseEditText;
import com.velbevik.view.fragment.dialog.ActionFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.TimePickerFragment;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * One object serves as loader callbacks, click handler and receiver of the date and time picker
 * results.
 */
public class JournalNoteDialog extends BaseDialog implements
    LoaderManager.LoaderCallbacks<Picture>, View.OnClickListener,
    ActionFragment.ActionListener,
    TimePickerFragment.TimeSetListener {
    /**
     * Filled from KY_DATA in onCreate; used as the loader's lookup key and returned unchanged in
     * onNoteSaved.
     */
    protected String dataKey;

    /**
     * True makes loadEntry query by image name through JournalEntryQueries; false makes it use
     * Picture.findByFileName.
     */
    private boolean isJournalPicture;

    /**
     * Null until the loader delivers a result; the save, date and time click handlers check it
     * before reading date.
     */
    private Picture journalEntry;
    private TextView dateText;
    private TextView timeText;
    private BaseEditText noteText;
    /**
     * Both formats are built in onCreate from the default locale and are used only by
     * updateDateTime.
     */
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    public static void showEditor(FragmentManager fm, String tnName, boolean isJournalPicture) {
        dismissTag(fm, JournalNoteDialog.class.toString());
        JournalNoteDialog dialog = new JournalNoteDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle arg = new Bundle();
        arg.putString("KY_DATA", tnName);
        arg.putBoolean("is_journal_picture", isJournalPicture);
        dialog.setArguments(arg);
        dialog.show(fm, JournalNoteDialog.class.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            dataKey = args.getString("KY_DATA");
            isJournalPicture = args.getBoolean("is_journal_picture");
        }
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the one destroyed again in onDestroy.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Picture> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<Picture>(getActivity()) {

            @Override
            public Picture loadInBackground() {
                return loadEntry();
            }

            private Picture loadEntry() {
                try {
                    return isJournalPicture ?
                        JournalEntryQueries.getEntryByImageName(dataKey, TripDao.getInstance(JournalNoteDialog.this.getContext())) :
                        Picture.findByFileName(TripDao.getInstance(JournalNoteDialog.this.getContext()), dataKey);
                } catch (Exception e) {
                    CommonUtils.logThrowable(e, false);
                    return null;
                }
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // AsyncTaskLoader does not load on its own when started, so forceLoad runs a fresh
                // query on every start.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Picture> loader, Picture data) {
        // Results that arrive while isClosing reports true are ignored.
        if (!isClosing()) {
            if (null == data) {
                dismiss();
                return;
            }
            journalEntry = data;
            noteText.setText(AppUtils.orEmpty(data.caption));
            // A date of 0 or below hides the date and time views through updateDateTime(-1).
            if (data.date > 0L) {
                updateDateTime(data.date);
            } else {
                updateDateTime(-1);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Picture> loader) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_your_note_activity, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        root.findViewById(R.id.backBtn).setOnClickListener(this);
        root.findViewById(R.id.saveBtn).setOnClickListener(this);
        dateText = (TextView) root.findViewById(R.id.dateTV);
        timeText = (TextView) root.findViewById(R.id.timeTV);
        noteText = (BaseEditText) root.findViewById(R.id.noteET);
        AppHelper.focusEditText(noteText);
        dateText.setOnClickListener(this);
        timeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                dismiss();
                break;
            case R.id.saveBtn:
                // If loading has not finished, save only dismisses.
                if (null != journalEntry) {
                    // A listening parent fragment takes precedence over the activity; if neither
                    // implements NoteSaveListener, the edit is dropped.
                    if (getParentFragment() instanceof NoteSaveListener) {
                        ((NoteSaveListener) getParentFragment()).onNoteSaved(dataKey,
                            AppUtils.toStringOrEmpty(noteText.getText()),
                            AppUtils.toLocalTime(journalEntry.date));
                    } else if (getActivity() instanceof NoteSaveListener) {
                        ((NoteSaveListener) getActivity()).onNoteSaved(dataKey,
                            AppUtils.toStringOrEmpty(noteText.getText()),
                            AppUtils.toLocalTime(journalEntry.date));
                    }
                }
                dismiss();
                break;
            case R.id.dateTV:
                // These handlers read journalEntry.date, so they do nothing until loading has
                // finished.
                if (null == journalEntry) {
                    break;
                }
                AppNavigator.showDatePicker(getChildFragmentManager(), false,
                    journalEntry.date > 0L ? journalEntry.date : -1L);
                break;
            case R.id.timeTV:
                if (null == journalEntry) {
                    break;
                }
                // Without a stored date, the picker opens at the current hour and minute.
                Calendar c = Calendar.getInstance();
                if (journalEntry.date > 0L) {
                    c.setTimeInMillis(journalEntry.date);
                }
                TimePickerFragment.showTimePicker(getChildFragmentManager(),
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE));
                break;
        }
    }

    /**
     * Stores the new timestamp on the entry through setLocalTimestamp, then refreshes both views.
     */
    private void saveDate(long date) {
        journalEntry.setLocalTimestamp(date);
        updateDateTime(date);
    }

    /**
     * Only a positive time is shown. For example, -1 hides both views rather than formatting a
     * time before the epoch.
     */
    private void updateDateTime(long time) {
        if (time > 0L) {
            dateText.setText(dateFormat.format(time));
            timeText.setText(timeFormat.format(time));
            dateText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDateSelected(long date, boolean all_day) {
        // For example, an entry at 14:30 and a picked day at midnight give that day at 14:30.
        // Seconds and milliseconds come from the picked value. With no stored date, the picked
        // value is used unchanged.
        if (null != journalEntry && journalEntry.date > 0L) {
            // keep the time part, modify the date part
            Calendar currentD = Calendar.getInstance();
            currentD.setTimeInMillis(journalEntry.date);
            int hour = currentD.get(Calendar.HOUR_OF_DAY);
            int minute = currentD.get(Calendar.MINUTE);
            currentD.setTimeInMillis(date);
            currentD.set(Calendar.HOUR_OF_DAY, hour);
            currentD.set(Calendar.MINUTE, minute);
            date = currentD.getTimeInMillis();
        }
        saveDate(date);
    }

    @Override
    public final boolean onTimeChosen(int hour, int minute) {
        // With no stored date, the chosen hour and minute are applied to today, keeping the
        // current seconds; for example, 9:05 becomes today at 09:05.
        if (null != journalEntry && !isClosing()) {
            Calendar c = Calendar.getInstance();
            if (journalEntry.date > 0L) {
                c.setTimeInMillis(journalEntry.date);
            }
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            saveDate(c.getTimeInMillis());
        }
        // true is returned whether or not the time was applied.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is destroyed and every view, format and entry reference is released when the
        // dialog is destroyed.
        getLoaderManager().destroyLoader(0);
        dataKey = null;
        noteText = null;
        journalEntry = null;
        dateText = null;
        timeText = null;
        dateFormat = null;
        timeFormat = null;
    }

    /**
     * Receives the dataKey, the note text (empty string for no text) and the entry's date
     * converted by AppUtils.toLocalTime.
     */
    public interface NoteSaveListener {
        void onNoteSaved(String dataKey, String note, long tst);
    }
}
