/*
 * Shows the journal main layout, whose fragment reports to this activity as its
 * JournalMainListener. The back action opens the exploration map instead of returning to the
 * previous screen.
 */
package com.velbevik.view.journal;

import android.app.Activity;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.journal.JournalMainFragment;

public class GuideTripJournalMainActivity extends BaseMtripActivity implements JournalMainFragment.JournalMainListener {

    @Override
    public final void onBackAction() {
        AppNavigator.openExplorationMap((Activity) this);
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_trip_journal_main_activity_alternative);
    }
}
