/*
 * Runs a full-screen dialog where the user renames the main trip journal, picks its privacy,
 * toggles auto-sync and publishes it. Once the activity exists, a background task loads the main
 * journal settings through TripDao. When that returns, the name field and privacy radio group are
 * filled and get listeners that write each change straight back. Publishing runs
 * TripJournal.updateName off the main thread. On success with a network connection, it notifies a
 * PublishListener parent fragment or activity and dismisses. The journal and nameEditText fields
 * are shared by these tasks and cleared in onDestroy.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.dialog.BaseDialog;

/**
 * Allow the user to publish his Journal and edit its name.
 */
public class PublishJournalDialogFragment extends BaseDialog {
    /**
     * Set only when the load task returns a journal. Until then it is null, and every updateName
     * call passes -1 as the share id.
     */
    TripJournal journal;//our journal
    EditTextMtrip nameEditText;

    public static void showDialog(FragmentManager fm) {
        // Dismisses any instance already shown under the same tag, so at most one of these dialogs
        // is open.
        dismissTag(fm, PublishJournalDialogFragment.class.toString());
        PublishJournalDialogFragment dialog = new PublishJournalDialogFragment();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        dialog.setArguments(new Bundle());
        dialog.show(fm, PublishJournalDialogFragment.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the DialogFragment machinery attaches the
        // returned view itself.
        return inflater.inflate(R.layout.guide_publish_journal_activity, container, false);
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
        nameEditText = (EditTextMtrip) view.findViewById(R.id.yourTripNameET);
        view.findViewById(R.id.publishJournalBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update goes through TripDao, so it runs on a background thread.
                // onPostExecute then decides on the main thread whether to notify and close.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return publishJournal();
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        // The dialog may have been detached while the task ran, and the
                        // getActivity calls below would then fail.
                        if (isActivityUnavailable()) {
                            return;
                        }
                        // A null result (exception in publishJournal) counts like false and leaves
                        // the dialog open. So does a failed network check, which shows the given
                        // error. A parent fragment listener takes priority over the activity.
                        if (success != null && success && ((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
                            // send publish event to parent
                            if (getParentFragment() instanceof PublishListener) {
                                ((PublishListener) getParentFragment()).onJournalPublished();
                            } else if (getActivity() instanceof PublishListener) {
                                (((PublishListener) getActivity())).onJournalPublished();
                            }
                            dismiss();
                            getContext();
                            new EventParamsBuilder().putString("item_category", "journal");
                            TrackingHelper.trackEvent("Journal", "Publish", "", false, false, getContext());
                        }
                    }

                    private Boolean publishJournal() {
                        try {
                            // Saves whatever text is in the field at click time, which may differ
                            // from the text saved by the watcher.
                            return TripJournal.updateName(nameEditText.getText().toString(), journal != null ? journal.idShare : -1, TripDao.getInstance(getContext()));
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                        // Null marks a failure caused by an exception, as distinct from updateName
                        // returning false.
                        return null;
                    }
                }.execute();
            }
        });
        SwitchButton autoSyncSwitch = (SwitchButton) view.findViewById(R.id.autoSyncJournalSB);
        // The initial state is set before the listener is attached, so showing the stored value
        // does not write it back.
        autoSyncSwitch.setChecked(AppPreferences.isAutoSyncEnabled(getContext()));
        autoSyncSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setAutoSyncEnabled(getContext(), isChecked);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field makes a load task that finishes after destruction stop at its
        // nameEditText null check.
        nameEditText = null;
        journal = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new AsyncTask<Void, Void, TripJournal>() {
            @Override
            protected TripJournal doInBackground(Void... params) {
                return loadJournal();
            }

            @Override
            protected void onPostExecute(TripJournal tripJournal) {
                super.onPostExecute(tripJournal);
                // A null journal means loading threw or found nothing. In that case the form keeps
                // its layout defaults and no listeners are attached.
                if (tripJournal == null || isActivityUnavailable() || nameEditText == null) {
                    return;
                }
                journal = tripJournal;
                // load our journal name in edit text
                nameEditText.setText(tripJournal.name);
                // The watcher is added after setText, so filling in the loaded name does not
                // trigger a save.
                nameEditText.addTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // save journal name when we modify it
                        TripJournal.updateName(s.toString(), journal != null ? journal.idShare : -1, TripDao.getInstance(getContext()));
                    }
                });
                final RadioGroup group = (RadioGroup) getView().findViewById(R.id.tripJournalPrivacyRG);
                // The posted check runs after the listener below has been attached. It can
                // therefore fire that listener and write the mapped value back, for example a
                // stored 1 becomes 2.
                group.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored 0 maps to public and 1 or 2 to private. Any other value shows
                        // as public.
                        switch (journal.privacy) {
                            case 0:
                                group.check(R.id.publicJournalRB);
                                break;
                            case 1:
                            case 2:
                                group.check(R.id.privateJournalRB);
                                break;
                            default:
                                group.check(R.id.publicJournalRB);
                        }
                    }
                });

                //Listen to radio button selection change
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Privacy is written as 2 for private and 0 for public, both of which
                        // are read back correctly above. Unknown ids write nothing.
                        int privacy = -1;
                        switch (checkedId) {
                            case R.id.privateJournalRB:
                                privacy = 2;
                                break;
                            case R.id.publicJournalRB:
                                privacy = 0;
                                break;
                        }
                        if (privacy != -1) {
                            // Unlike updateName, setPrivacy takes no share id, only the DAO.
                            TripJournal.setPrivacy(privacy, TripDao.getInstance(getContext()));
                        }
                    }
                });
            }

            private TripJournal loadJournal() {
                try {
                    TripDao dao = TripDao.getInstance(getContext());
                    // Any exception, including one from getting the DAO, is logged and turned into
                    // a null result.
                    return TripJournal.getMainJournalSettings(dao);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Implemented by the hosting fragment or activity so that it learns a publish succeeded before
     * the dialog closes.
     */
    public interface PublishListener {
        void onJournalPublished();
    }
}
