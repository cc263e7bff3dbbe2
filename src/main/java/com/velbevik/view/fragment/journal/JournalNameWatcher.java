/*
 * Saves the journal name while the user types in the settings dialog's name field. Only
 * afterTextChanged acts: each edit writes the whole current text through TripJournal.updateName.
 */
package com.velbevik.view.fragment.journal;

import android.text.Editable;
import android.text.TextWatcher;

import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;

final class JournalNameWatcher implements TextWatcher {
    JournalNameWatcher(JournalSettingsLoadTask loadTask, TripJournal journal) {
        this.loadTask = loadTask;
        this.journal = journal;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no action
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // no action
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each edit causes one updateName call on the UI thread; when no journal was loaded, -1 is
        // passed in place of idShare.
        String name = s.toString();
        TripJournal.updateName(name, this.journal != null ? this.journal.idShare : -1,
                TripDao.getInstance(this.loadTask.fragment.getContext()));
    }

    final TripJournal journal;

    final JournalSettingsLoadTask loadTask;
}
