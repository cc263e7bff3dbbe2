/*
 * Relays each change of the auto-sync switch to JournalSettingsLoadTask.saveAutoSync, which stores
 * the new checked state in the app preferences using the settings dialog's context.
 */
package com.velbevik.view.fragment.journal;

import android.widget.CompoundButton;

import com.velbevik.view.component.SwitchButton;

final class AutoSyncCheckedListener implements SwitchButton.CheckedChangeListener {
    private final JournalSettingsLoadTask loadTask;

    public AutoSyncCheckedListener(JournalSettingsLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        JournalSettingsLoadTask.saveAutoSync(this.loadTask, isChecked);
    }
}
