/*
 * Completion hook for the picture sync started by JournalDeleteTask; once it reports done, the
 * task tells the dialog's parent or activity that the journal was deleted.
 */
package com.velbevik.view.fragment.journal;

final class JournalDeleteCallback implements JournalMainFragment.ProgressCallback {
    private final JournalDeleteTask deleteTask;

    public JournalDeleteCallback(JournalDeleteTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public final void onComplete() {
        JournalDeleteTask.notifyJournalDeleted(this.deleteTask);
    }
}
