/*
 * Common dialog base that logs any exception from show or dismiss instead of throwing it. It gives
 * the dialog a cancelable, untitled window with a transparent background that closes on an outside
 * touch. onResume passes the concrete class's simple name to ScreenNames each time the dialog
 * resumes.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.ScreenNames;

/**
 * Base DialogFragment
 *
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            // The exception is logged and swallowed, so a failed show leaves the dialog unshown
            // without crashing the caller.
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        // requestFeature must run before the window's content is set, which is why it is called
        // here, at creation.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNames.toScreenName(getClass().getSimpleName());
        if (getActivity() != null) {
            getClass().getSimpleName();
        }
    }

}
