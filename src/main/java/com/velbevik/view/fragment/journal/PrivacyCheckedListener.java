/*
 * Forwards a privacy radio selection to savePrivacyChoice, which starts a background privacy save;
 * it is attached only after the initial radio has been checked.
 */
package com.velbevik.view.fragment.journal;

import android.widget.RadioGroup;

final class PrivacyCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final JournalSettingsLoadTask loadTask;

    public PrivacyCheckedListener(JournalSettingsLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        JournalSettingsLoadTask.savePrivacyChoice(this.loadTask, checkedId);
    }
}
