/*
 * Full-screen settings dialog for the main trip journal. onViewCreated wires the back and delete
 * buttons, and once the activity exists a JournalSettingsLoadTask fills in the name, link, privacy
 * and auto-sync controls. Static helpers let the package's listeners and tasks start a privacy
 * save, sync and dismiss, or open the delete confirmation, whose OK answer launches a
 * JournalDeleteTask.
 */
package com.velbevik.view.fragment.journal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.tools.AppState;
import com.velbevik.view.fragment.dialog.BaseDialog;

@SuppressLint("StaticFieldLeak")
public class JournalSettingsDialogFragment extends BaseDialog
        implements BaseDialog.DialogListener, JournalMainFragment.SettingsListener {

    public interface OnJournalDeletedListener {
        void onJournalDeleted();
    }

    public static void showSettings(FragmentManager fm) {
        // Any dialog under this class's tag is dismissed before a new one is shown; the empty
        // bundle keeps getArguments non-null.
        dismissTag(fm, JournalSettingsDialogFragment.class.toString());

        JournalSettingsDialogFragment dialog = new JournalSettingsDialogFragment();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        dialog.setArguments(new Bundle());
        dialog.show(fm, JournalSettingsDialogFragment.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_settings_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackClickListener(this));

        View delBtn = view.findViewById(R.id.deleteBtn);
        delBtn.setOnClickListener(new DeleteClickListener(this));

        View btn = view.findViewById(R.id.journalsListBtn);
        getContext();
        AppState.isFeatureEnabled();
        // The journals list button is hidden every time the view is created.
        btn.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onViewCreated, so the task's onPostExecute can find the
        // inflated views through getView.
        new JournalSettingsLoadTask(this).execute();
    }

    @Override
    public final void onPositive(int dialogMsgId, String inputText, Object data) {
    }

    @Override
    public final void onNegative(int dialogMsgId, String inputText, Object data) {
        // The delete confirmation puts OK in the negative slot (see showDeleteConfirmation), so confirming
        // arrives here rather than in onPositive.
        if (dialogMsgId == R.string.Are_you_sure_you_want_to_delete_this_journal) {
            new JournalDeleteTask(this).execute();
        }
    }

    /**
     * Starts a background write of the given privacy status; the load task's radio listener calls
     * this.
     */
    static void savePrivacy(JournalSettingsDialogFragment fragment, int privacy) {
        new JournalPrivacyTask(fragment, privacy).execute();
    }

    static void syncAndDismiss(JournalSettingsDialogFragment fragment) {
        // Leaving through the back button always starts a sync before the dialog closes.
        AutoSyncLauncher.startAutoSync(fragment.getContext());
        fragment.dismiss();
    }

    static void showDeleteConfirmation(JournalSettingsDialogFragment fragment) {
        // Shown in the child fragment manager with Cancel in the first slot and OK in the second;
        // the message's string id doubles as dialogMsgId so onNegative can recognise the answer.
        AppNavigator.showDialogWithTitle(
                fragment.getChildFragmentManager(),
                fragment.getString(R.string.Cancel),
                fragment.getString(R.string.OK),
                fragment.getString(R.string.Are_you_sure_you_want_to_delete_this_journal),
                R.string.Are_you_sure_you_want_to_delete_this_journal,
                null
        );
    }

    @Override
    public final void onDismissed(int dialogMsgId) {
    }
}
