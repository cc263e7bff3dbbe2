/*
 * Loads the main journal settings in the background and binds them to the settings dialog's views.
 * onPostExecute fills the name field, then shows the share link, privacy radios and auto-sync
 * switch only for a journal whose idShare is above zero, and hides them otherwise. The listeners
 * it attaches (name watcher, privacy radios, auto-sync switch) call back into its static helpers.
 * Those helpers reach the dialog through the shared fragment field.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.SwitchButton;

final class JournalSettingsLoadTask extends AsyncTask<Void, Void, TripJournal> {
    JournalSettingsLoadTask(JournalSettingsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final TripJournal doInBackground(Void... params) {
        return this.loadJournal();
    }

    @Override
    protected final void onPostExecute(final TripJournal journal) {
        super.onPostExecute(journal);

        // Stops if the dialog's UI is no longer available, since every view below is looked up
        // from getView.
        if (this.fragment.isUiUnavailable()) {
            return;
        }

        final View view = this.fragment.getView();

        EditTextMtrip etTripName = (EditTextMtrip) view.findViewById(R.id.yourTripNameET);

        // The name is set before the watcher is added, so filling the field does not write it
        // back; a null journal leaves the field untouched but still gets a watcher.
        if (journal != null) {
            etTripName.setText(journal.name);
        }

        etTripName.addTextWatcher(new JournalNameWatcher(this, journal));

        // A journal counts as shared only when idShare is above zero; with idShare 0 or a null
        // journal, the link row is hidden.
        if (journal != null && journal.idShare > 0) {
            TextView tvJournalLink = (TextView) view.findViewById(R.id.journalLinkTV);
            tvJournalLink.setText(
                    TravelGuideUtils.getJournalUrl(
                            journal.idShare, TripDao.getInstance(this.fragment.getContext())
                    )
            );
        } else {
            view.findViewById(R.id.linkJournalLL).setVisibility(View.GONE);
        }

        final RadioGroup rgPrivacy = (RadioGroup) view.findViewById(R.id.tripJournalPrivacyRG);

        if (journal != null && journal.idShare > 0) {
            view.findViewById(R.id.autoSyncJournalLL).setVisibility(View.VISIBLE);
            view.findViewById(R.id.autoSyncJournalSeparator).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tripJournalPrivacyRG).setVisibility(View.VISIBLE);
            view.findViewById(R.id.instructVisitesJTTV).setVisibility(View.VISIBLE);
            // Posting runs showPrivacy on a later pass of the UI thread, after this method
            // returns, so the radio is checked before its save listener is attached.
            rgPrivacy.post(new PrivacyRadioRunnable(this, journal, rgPrivacy));

            SwitchButton autoSyncSwitch = (SwitchButton) view.findViewById(R.id.autoSyncJournalSB);
            // The switch is set from the stored preference before its listener is attached, so
            // this initial value is not saved back.
            autoSyncSwitch.setChecked(AppPreferences.isAutoSyncEnabled(this.fragment.getContext()));
            autoSyncSwitch.setOnCheckedChangeListener(new AutoSyncCheckedListener(this));

        } else {
            view.findViewById(R.id.autoSyncJournalLL).setVisibility(View.GONE);
            view.findViewById(R.id.tripJournalPrivacyRG).setVisibility(View.GONE);
            view.findViewById(R.id.instructVisitesJTTV).setVisibility(View.GONE);
            view.findViewById(R.id.autoSyncJournalSeparator).setVisibility(View.GONE);
        }
    }

    private TripJournal loadJournal() {
        try {
            TripJournal journal = TripJournal.getMainJournalSettings(
                    TripDao.getInstance(this.fragment.getContext())
            );
            // Falls back to loadMainJournal(true, ...) when getMainJournalSettings returns null;
            // an exception from either call is logged, and the null return is treated by
            // onPostExecute as no journal.
            return journal == null ? TripJournal.loadMainJournal(true, TripDao.getInstance(this.fragment.getContext())) : journal;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    static void showPrivacy(JournalSettingsLoadTask task, TripJournal journal, RadioGroup group) {
        // Privacy 2 shows as private, anything else as public; set before the listener is attached
        if (journal.privacy == 2) {
            group.check(R.id.privateJournalRB);
        } else {
            group.check(R.id.publicJournalRB);
        }
        group.setOnCheckedChangeListener(new PrivacyCheckedListener(task));
    }

    /**
     * Stores the auto-sync switch state in the app preferences; onPostExecute reads it back to set
     * the switch the next time the dialog loads.
     */
    static void saveAutoSync(JournalSettingsLoadTask task, boolean isChecked) {
        AppPreferences.setAutoSyncEnabled(task.fragment.getContext(), isChecked);
    }

    static void savePrivacyChoice(JournalSettingsLoadTask task, int checkedId) {
        // Private maps to status 2 and public to 0, matching showPrivacy's test for 2; any other
        // id, such as -1 when the group is cleared, saves nothing.
        if (checkedId == R.id.privateJournalRB) {
            JournalSettingsDialogFragment.savePrivacy(task.fragment, 2);
        } else if (checkedId == R.id.publicJournalRB) {
            JournalSettingsDialogFragment.savePrivacy(task.fragment, 0);
        }
    }

    /**
     * Dialog whose context and views this task and the listeners it creates work with.
     */
    final JournalSettingsDialogFragment fragment;
}
