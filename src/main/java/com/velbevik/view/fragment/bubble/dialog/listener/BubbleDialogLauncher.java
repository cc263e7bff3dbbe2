/*
 * Static entry point that opens ChatThreadDialog on a given thread and voyage, with no other-user
 * id and no title.
 */
package com.velbevik.view.fragment.bubble.dialog.listener;

import android.support.v4.app.FragmentManager;

import com.velbevik.view.fragment.bubble.listener.ChatThreadDialog;

/**
 * Opens the chat thread that a push notification points to.
 */
public final class BubbleDialogLauncher {
    /**
     * Private constructor: the class has only static members.
     */
    private BubbleDialogLauncher() {
    }

    public static void launchAdvertisement(FragmentManager fm, String threadID, String voyageID) {
        ChatThreadDialog.show(fm, threadID, voyageID, null, null);
    }
}
