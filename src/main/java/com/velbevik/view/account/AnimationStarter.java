/*
 * Holds the login activity and, when run, asks it to show its main layout. It does no timing of
 * its own, so when the layout appears depends on where the runnable is posted.
 */
package com.velbevik.view.account;

/**
 * Posted after the login slide animation: shows the activity's main layout.
 */
final class AnimationStarter implements Runnable {
    private final BaseLoginActivity activity;

    AnimationStarter(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showMainLayout();
    }
}
