/*
 * Shows a full-screen dialog that hosts a TripJournalFragment for one journal date. showDialog
 * puts the date into the arguments, and onViewCreated hands that same bundle to the child
 * fragment, so the child reads the date under KEY_DATE_J.
 */
package com.velbevik.view.fragment.journal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class JournalEditDialog extends BaseDialog {

    public static JournalEditDialog showDialog(FragmentManager manager, long journalDate) {
        // Calls dismissTag with the same tag that show uses below, before a new instance is shown.
        dismissTag(manager, JournalEditDialog.class.toString());
        JournalEditDialog instance = new JournalEditDialog();
        instance.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putLong("KEY_DATE_J", journalDate);
        instance.setArguments(args);
        instance.show(manager, JournalEditDialog.class.toString());
        return instance;
    }

    // region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a configuration change the child manager restores the fragment under this tag, so
        // it is reused rather than created twice; only a new one is given the arguments.
        TripJournalFragment instance = (TripJournalFragment) getChildFragmentManager().findFragmentByTag(TripJournalFragment.class.toString());
        if (instance == null) {
            instance = new TripJournalFragment();
            instance.setArguments(getArguments());
        }
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_journal_container, instance, TripJournalFragment.class.toString());
        trans.commit();
    }

    // endregion
}
