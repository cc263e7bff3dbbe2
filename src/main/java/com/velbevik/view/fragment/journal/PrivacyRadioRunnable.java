/*
 * Posted onto the privacy RadioGroup so that showPrivacy runs later on the UI thread, checking the
 * radio that matches the journal's privacy value and only then attaching the save listener.
 */
package com.velbevik.view.fragment.journal;

import android.widget.RadioGroup;

import com.velbevik.model.TripJournal;

final class PrivacyRadioRunnable implements Runnable {
    private final JournalSettingsLoadTask loadTask;
    private final TripJournal journal;
    private final RadioGroup group;

    public PrivacyRadioRunnable(JournalSettingsLoadTask loadTask, TripJournal journal, RadioGroup group) {
        this.loadTask = loadTask;
        this.journal = journal;
        this.group = group;
    }

    @Override
    public final void run() {
        JournalSettingsLoadTask.showPrivacy(this.loadTask, this.journal, this.group);
    }
}
