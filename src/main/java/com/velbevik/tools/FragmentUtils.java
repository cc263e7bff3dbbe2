/*
 * Passes dismissal by tag on to BaseDialog and holds no fragment state of its own.
 */
package com.velbevik.tools;

import android.support.v4.app.FragmentManager;

import com.velbevik.view.fragment.dialog.BaseDialog;

/**
 * Fragment helpers.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** Removes the fragment shown under the tag, if any. */
    public static void dismissTag(FragmentManager manager, String tag) {
        // All tag handling, including the case where no fragment is shown, is left to
        // BaseDialog.dismissTag.
        BaseDialog.dismissTag(manager, tag);
    }

    // Leftover hooks: there is nothing to refresh or prepare.
    public static void refresh() {
    }

    public static void prepareFragments() {
    }
}
