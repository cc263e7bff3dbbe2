/*
 * Shows a full-screen editor for a text-only journal note, which either edits an existing entry or
 * adds a new one. The arguments carry the entry id and a fallback start time. onActivityCreated
 * starts loader 0, which fetches or builds the entry off the main thread, and onLoadFinished
 * stores it in the entry field and fills in the note, the button label and the date. The date and
 * time pickers rewrite entry's timestamp through updateDate. The save button starts
 * SaveNewEntryTask, which reads the same field and calls finishSave to notify a listener and
 * dismiss.
 */
package com.velbevik.view.fragment.journal;

import android.os.Bundle;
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
import com.velbevik.model.TripJournal;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.police.BaseEditText;
import com.velbevik.view.fragment.dialog.ActionFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.TimePickerFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class JournalNoteEditFragment extends BaseDialog implements LoaderManager.LoaderCallbacks, View.OnClickListener, ActionFragment.ActionListener, TimePickerFragment.TimeSetListener {

    // region Static Methods

    public static void showDialog(FragmentManager manager, String entryIdLocal, long firstUseDate) {
        dismissTag(manager, JournalNoteEditFragment.class.toString());
        JournalNoteEditFragment instance = new JournalNoteEditFragment();
        instance.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putString("journal_entry_id_local", entryIdLocal);
        args.putLong("startDate", firstUseDate);
        instance.setArguments(args);
        instance.show(manager, JournalNoteEditFragment.class.toString());
    }

    /**
     * Notifies the parent fragment if it implements OnEntrySavedListener, otherwise the activity
     * if it does, passing the timestamp through CommonUtils.toLocalTime. The dialog is dismissed
     * in every case, even when there is no listener.
     */
    static void finishSave(JournalNoteEditFragment fragment, JournalPlace entry) {
        if (fragment.getParentFragment() instanceof OnEntrySavedListener) {
            ((OnEntrySavedListener) fragment.getParentFragment()).onEntrySaved(entry.tag, CommonUtils.toLocalTime(entry.getTimestamp()), entry.isLocal());
        } else if (fragment.getActivity() instanceof OnEntrySavedListener) {
            ((OnEntrySavedListener) fragment.getActivity()).onEntrySaved(entry.tag, CommonUtils.toLocalTime(entry.getTimestamp()), entry.isLocal());
        }
        fragment.dismiss();
    }

    // endregion

    // region Static - Public Declarations

    public interface OnEntrySavedListener {
        void onEntrySaved(String idLocal, long date, boolean checkedIn);
    }

    // endregion

    // region Declarations

    JournalPlace entry;
    private TextView saveButton;
    private DateFormat dateFormat, timeFormat;
    private TextView dateView, timeView;
    private BaseEditText noteEdit;
    private String entryIdLocal;
    /**
     * Fallback time for a new entry. getLong yields 0 when the key is absent, and any value of 0
     * or less makes the loader use the current time instead.
     */
    private long startDate;

    // endregion

    // region Private Methods

    private void showDate(long date) {
        // Dates of 0 or less leave both views unchanged, including their visibility.
        if (date > 0) {
            dateView.setText(dateFormat.format(date));
            timeView.setText(timeFormat.format(date));
            dateView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    // endregion

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            entryIdLocal = args.getString("journal_entry_id_local");
            startDate = args.getLong("startDate");
        }
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_edit_note_only_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backBtn).setOnClickListener(this);
        saveButton = (TextView) view.findViewById(R.id.saveBtn);
        saveButton.setText(R.string.Add);
        saveButton.setOnClickListener(this);
        dateView = (TextView) view.findViewById(R.id.dateTV);
        timeView = (TextView) view.findViewById(R.id.timeTV);
        noteEdit = (BaseEditText) view.findViewById(R.id.noteET);
        AppHelper.focusEditText(noteEdit);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader used here, and onDestroy destroys the same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        // Views and the entry are cleared here, which is why onLoadFinished checks saveButton for
        // null before it touches the views.
        dateFormat = null;
        timeFormat = null;
        saveButton = null;
        entry = null;
        dateView = null;
        timeView = null;
        noteEdit = null;
    }

    // endregion

    // region Loader

    @Override
    public Loader<JournalPlace> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<JournalPlace>(getActivity()) {
            @Override
            public JournalPlace loadInBackground() {
                try {
                    // Looks the entry up by id. With no match, a new JournalPlace is built from
                    // the constant 2 and the main journal's idLocal, and it is stamped with
                    // startDate or, when that is not positive, the current time.
                    JournalPlace entry = JournalEntryQueries.getEntryById(entryIdLocal, TripDao.getInstance(JournalNoteEditFragment.this.getContext()));
                    if (entry == null) {
                        entry = new JournalPlace(2, TripJournal.loadMainJournal(true,
                                TripDao.getInstance(JournalNoteEditFragment.this.getContext())).idLocal);
                        if (startDate > 0) {
                            entry.setLocalTimestamp(startDate);
                        } else {
                            entry.setLocalTimestamp(new Date().getTime());
                        }
                    }
                    return entry;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    // Any failure is logged and an empty JournalPlace is returned, so
                    // onLoadFinished still receives an entry and the buttons become usable.
                    return new JournalPlace();
                }
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // AsyncTaskLoader does not load by itself when started, so forceLoad runs
                // loadInBackground each time loading starts, with no cached result.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        JournalPlace entry = (JournalPlace) data;
        // Results that arrive after the dialog has gone inactive or its views were cleared are not
        // stored.
        if (!isInactive() && saveButton != null) {
            this.entry = entry;
            // A local entry keeps the Add label set in onViewCreated; any other entry, or a null
            // one, is labelled Save.
            if (entry != null && entry.isLocal()) {
                saveButton.setText(R.string.Add);
            } else {
                saveButton.setText(R.string.Save);
            }
            if (entry != null && entry.description != null) {
                noteEdit.setText(entry.description);
            }
            // Without a positive timestamp the current time is only displayed; entry keeps its own
            // timestamp until a picker changes it.
            if (entry != null && entry.getTimestamp() > 0) {
                showDate(entry.getTimestamp());
            } else {
                showDate(new Date().getTime());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // ignored
    }

    // endregion

    // region Listener

    @Override
    public void onClick(View view) {
        // Until the loader has delivered the entry, only back works.
        if (entry == null && view.getId() != R.id.backBtn) {
            return;
        }
        switch (view.getId()) {
            case R.id.backBtn:
                dismiss();
                break;
            case R.id.saveBtn:
                // The note text is copied into entry before the check, and a blank note closes the
                // dialog without saving.
                entry.description = noteEdit.getText().toString();
                if (CommonUtils.isBlank(entry.description)) {
                    dismiss();
                    return;
                }
                new SaveNewEntryTask(this).execute();
                break;
            case R.id.dateTV:
                // Passes -1 to the date picker when entry has no positive timestamp.
                AppNavigator.showDatePicker(getChildFragmentManager(), false, entry.getTimestamp() > 0 ? entry.getTimestamp() : -1);
                break;
            case R.id.timeTV:
                // The picker starts at the entry's hour and minute, or at the current time when
                // the entry has none.
                Calendar cal = Calendar.getInstance();
                if (entry.getTimestamp() > 0) {
                    cal.setTimeInMillis(entry.getTimestamp());
                }
                TimePickerFragment.showTimePicker(getChildFragmentManager(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                break;
        }
    }

    @Override
    public final boolean onTimeChosen(int hour, int minute) {
        // Returns true on every path, including when the result is ignored because entry is not
        // loaded or the dialog is inactive.
        if (entry == null || isInactive()) {
            return true;
        }

        // Keeps the day, seconds and milliseconds of the existing timestamp, or of now when there
        // is none, and replaces only the hour and minute. For example, an entry at 09:15 with
        // 18:40 chosen becomes 18:40 on the same day.
        Calendar calendar = Calendar.getInstance();
        if (entry.getTimestamp() > 0) {
            calendar.setTimeInMillis(entry.getTimestamp());
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        updateDate(calendar.getTimeInMillis());
        return true;
    }

    @Override
    public final void onDateSelected(long date, boolean atTimeOnly) {
        // When entry already has a time, the picked day keeps the entry's hour and minute, so
        // picking a new day for an entry at 09:15 gives 09:15 on that day. Otherwise the picked
        // value is stored as delivered.
        if (entry.getTimestamp() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(entry.getTimestamp());

            int setHour = calendar.get(Calendar.HOUR_OF_DAY);
            int setMinute = calendar.get(Calendar.MINUTE);

            calendar.setTimeInMillis(date);
            calendar.set(Calendar.HOUR_OF_DAY, setHour);
            calendar.set(Calendar.MINUTE, setMinute);
            date = calendar.getTimeInMillis();
        }
        updateDate(date);
    }

    /**
     * Both pickers end here: the timestamp is stored through setLocalTimestamp and the new value
     * is shown.
     */
    private void updateDate(long date) {
        entry.setLocalTimestamp(date);
        showDate(date);
    }

    // endregion
}
