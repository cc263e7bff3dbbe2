/*
 * Base for the app's dialog fragments: static helpers remove a dialog by tag and forward button
 * results, and dismissals are reported as well. Each result goes to one DialogListener: the parent
 * fragment if it implements one, otherwise the activity. It carries the request code, string data
 * and custom object stored in the fragment's arguments. Callers therefore have to set arguments,
 * normally with KY_RQ_CODE, before showing; without arguments nothing is reported.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velbevik.tools.AppUtils;

public class BaseDialog extends LocationPermissionFragment {

    // REM LOADING KEY
    public static final String KY_DLG_LOADING = "loading";

    // Argument keys
    public static final String KY_RQ_CODE = "facebook-session";
    /**
     * Keys into the arguments Bundle, filled by the show helpers and read back by the dialogs'
     * build and report code.
     */
    public static final String KY_BTN_NEGATIVE = "KEY_BTN_NEGATIVE";
    public static final String KY_BTN_POSITIVE = "KEY_BTN_POSITIVE";
    public static final String KY_DATA = "KY_DATA";
    public static final String KY_CUST_DATA = "KY_CUST_DATA";
    public static final String KY_TEXT = "KY_TEXT";
    public static final String KY_TITLE = "title_key";
    public static final String KY_RED_NEGATIVE_BTN = "KEY_HAS_RED_NEGATIVE_BTN";
    public static final String KY_DISMISS = "KEY_BTN_AUTO_DISMISS";

    public static void dismissLoading(final FragmentManager fm) {
        // Removes whichever dialog was shown under the loading tag, the tag
        // WaitingDialog.showWaiting uses.
        BaseDialog.dismissTag(fm, BaseDialog.KY_DLG_LOADING);
    }

    public static void dismissTag(final FragmentManager fm, final String tag) {
        // Commits even when no fragment has the tag. Any exception, such as committing after the
        // state is saved, is logged and swallowed, so callers need no guard.
        try {
            final FragmentTransaction ft = fm.beginTransaction();
            final Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                ft.remove(fragment);
            }
            // The commit is queued rather than run at once; a show that follows is queued after
            // it, so the removal is applied first.
            ft.commit();
        } catch (final Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    /**
     * REPORTNEGATIVE with the data stored in the arguments.
     *
     * @param fragment
     */
    public static void reportNegative(final Fragment fragment) {
        final Bundle arguments = fragment.getArguments();
        // A fragment without arguments reports nothing.
        if (arguments == null) {
            return;
        }
        // Reuses the KY_DATA string stored at show time.
        BaseDialog.reportNegativeWithData(fragment, arguments.getString(BaseDialog.KY_DATA));
    }

    /**
     * REPORTNEGATIVE with the given data.
     *
     * @param fragment
     */
    public static void reportNegativeWithData(final Fragment fragment, final String data) {
        // A null fragment or null arguments end the call silently.
        if (fragment == null) {
            return;
        }
        final Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            return;
        }
        // Only one receiver is notified, and the parent fragment wins over the activity. A missing
        // KY_RQ_CODE reads as 0 through Bundle.getInt.
        if (fragment.getParentFragment() instanceof BaseDialog.DialogListener) {
            ((BaseDialog.DialogListener) fragment.getParentFragment()).onNegative(arguments.getInt(BaseDialog.KY_RQ_CODE), data, arguments.get(BaseDialog.KY_CUST_DATA));
        } else if (fragment.getActivity() instanceof BaseDialog.DialogListener) {
            ((BaseDialog.DialogListener) fragment.getActivity()).onNegative(arguments.getInt(BaseDialog.KY_RQ_CODE), data, arguments.get(BaseDialog.KY_CUST_DATA));
        }
    }

    /**
     * REPORTPOSITIVE.
     *
     * @param fragment
     */
    public static void reportPositive(final Fragment fragment) {
        final Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            return;
        }
        // objectData is whatever was stored under KY_CUST_DATA, such as the Parcelable from
        // ModalDialog.show, or null.
        if (fragment.getParentFragment() instanceof BaseDialog.DialogListener) {
            ((BaseDialog.DialogListener) fragment.getParentFragment()).onPositive(arguments.getInt(BaseDialog.KY_RQ_CODE), arguments.getString(BaseDialog.KY_DATA), arguments.get(BaseDialog.KY_CUST_DATA));
        } else if (fragment.getActivity() instanceof BaseDialog.DialogListener) {
            ((BaseDialog.DialogListener) fragment.getActivity()).onPositive(arguments.getInt(BaseDialog.KY_RQ_CODE), arguments.getString(BaseDialog.KY_DATA), arguments.get(BaseDialog.KY_CUST_DATA));
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The listener hears onDismissed after the base dismissal handling, including dismissals
        // that follow a button report.
        super.onDismiss(dialog);
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        if (getParentFragment() instanceof BaseDialog.DialogListener) {
            ((BaseDialog.DialogListener) getParentFragment()).onDismissed(arguments.getInt(BaseDialog.KY_RQ_CODE));
        } else if (getActivity() instanceof BaseDialog.DialogListener) {
            ((BaseDialog.DialogListener) getActivity()).onDismissed(arguments.getInt(BaseDialog.KY_RQ_CODE));
        }
    }

    /**
     * Empty, so dialogs ignore location results delivered to this inherited hook.
     */
    @Override
    public void onLocationResult(final int requestCode, final int resultCode, final Location location) {
    }

    @Override
    public boolean canRegisterReceiver() {
        // Returns false for this class and for any subclass that does not override it.
        return false;
    }

    /**
     * - Receives the dialog's responses.
     */
    public interface DialogListener {
        /**
         * requestType is the KY_RQ_CODE argument, data is the KY_DATA string and objectData is the
         * KY_CUST_DATA value.
         */
        public void onPositive(int requestType, String data, Object objectData);

        public void onNegative(int requestType, String data, Object objectData);

        public void onDismissed(int requestType);
    }
}
