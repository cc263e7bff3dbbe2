/*
 * A MessageDialog variant that a touch outside it does not cancel. Two show helpers fill the
 * arguments that MessageDialog and BaseDialog read. showModal takes a caller-chosen tag, string
 * data and the red negative button flag. show uses the class tag and carries a Parcelable that
 * listeners get back as objectData.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;

public final class ModalDialog extends MessageDialog {

    /** As MessageDialog's showMessage with a tag, shown as a modal dialog. */
    public static void showModal(final FragmentManager fm, final String negative, final String positive,
                                 final String text, final int requestCode, final boolean redNegativeButton, final String custData, final String name) {
        // Removes any dialog already under the caller's tag. Different tags can keep several modal
        // dialogs open at once, while a reused tag replaces its predecessor.
        BaseDialog.dismissTag(fm, name);
        final ModalDialog dialog = new ModalDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_NEGATIVE, negative);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        bundle.putString(BaseDialog.KY_DATA, custData);
        bundle.putString(BaseDialog.KY_TEXT, text);
        bundle.putBoolean(BaseDialog.KY_RED_NEGATIVE_BTN, redNegativeButton);
        dialog.setArguments(bundle);
        dialog.show(fm, name);
    }

    /** As MessageDialog's showMessage with Parcelable data (handed back as objectData), shown as a modal dialog. */
    public static void show(final FragmentManager fm, final String negative, final String positive,
                            final String text, final int requestCode, final Parcelable objectData) {
        // With the fixed class tag, a new show replaces any dialog opened by an earlier show.
        BaseDialog.dismissTag(fm, ModalDialog.class.toString());
        final ModalDialog dialog = new ModalDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_NEGATIVE, negative);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        bundle.putParcelable(BaseDialog.KY_CUST_DATA, objectData);
        bundle.putString(BaseDialog.KY_TEXT, text);
        dialog.setArguments(bundle);
        dialog.show(fm, ModalDialog.class.toString());
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog no longer closes it; the rest of the setup comes from the
        // superclass.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
