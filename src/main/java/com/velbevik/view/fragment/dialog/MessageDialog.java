/*
 * Builds a generic alert from a Bundle of arguments. The static showMessage overloads fill the
 * bundle with button labels, text, an optional title, a request code and an optional payload, then
 * show a new instance after removing the one under the same tag. onCreateDialog turns the bundle
 * into an AlertDialog through buildDialog and attaches listener objects to the labelled buttons.
 * Those buttons exist only once the dialog is on screen, so a show listener then calls
 * styleButtons to make them transparent and colour their text. No state lives outside the
 * arguments, so a recreated fragment rebuilds the same alert.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

/**
 * Generic message dialog. Button labels, text, title and request code come from the arguments, and
 * button taps are reported to the host through DialogListener.
 */
public class MessageDialog extends BaseDialog {

    /**
     * Each showMessage removes an existing dialog with the same tag before showing, so repeated
     * calls replace the dialog instead of stacking copies.
     */
    public static void showMessage(final FragmentManager fm, final String negative, final String positive,
                                   final String text, final int requestCode, final Parcelable objectData) {
        // The class name serves as the tag for most overloads, so any of them replaces a dialog
        // opened by another overload.
        BaseDialog.dismissTag(fm, MessageDialog.class.toString());
        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_NEGATIVE, negative);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        // This overload sends a Parcelable as custom data; it is delivered as the objectData
        // argument of the callbacks.
        bundle.putParcelable(BaseDialog.KY_CUST_DATA, objectData);
        bundle.putString(BaseDialog.KY_TEXT, text);
        dialog.setArguments(bundle);
        // The dialog is shown under the same tag that dismissTag cleared, so the next call finds
        // it and replaces it.
        dialog.show(fm, MessageDialog.class.toString());
    }

    /**
     * Two-button variant with a String payload under KY_DATA. Unlike the Parcelable overload, it
     * does not use KY_CUST_DATA.
     */
    public static void showMessage(final FragmentManager fm, final String negative, final String positive,
                                   final String text, final int requestCode, final boolean redNegativeButton, final String custData) {
        BaseDialog.dismissTag(fm, MessageDialog.class.toString());
        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_NEGATIVE, negative);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        bundle.putString(BaseDialog.KY_DATA, custData);
        bundle.putString(BaseDialog.KY_TEXT, text);
        // When true, styleButtons gives the negative button the destructive colour instead of
        // green.
        bundle.putBoolean(BaseDialog.KY_RED_NEGATIVE_BTN, redNegativeButton);
        dialog.setArguments(bundle);
        dialog.show(fm, MessageDialog.class.toString());
    }

    /**
     * Same arguments as the previous overload plus a tag. Only the tag used for dismiss and show
     * differs.
     */
    public static void showMessage(final FragmentManager fm, final String negative, final String positive,
                                   final String text, final int requestCode, final boolean redNegativeButton, final String custData, final String name) {
        // Uses a caller-given tag, so several message dialogs can coexist as long as their tags
        // differ.
        BaseDialog.dismissTag(fm, name);
        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_NEGATIVE, negative);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        bundle.putString(BaseDialog.KY_DATA, custData);
        bundle.putString(BaseDialog.KY_TEXT, text);
        bundle.putBoolean(BaseDialog.KY_RED_NEGATIVE_BTN, redNegativeButton);
        dialog.setArguments(bundle);
        // The name passed here must match the one given to dismissTag on the next call, or the old
        // dialog is not found and both stay open.
        dialog.show(fm, name);
    }


    /**
     * Confirmation variant: the caller supplies labels, text and a String payload, while the
     * request code and the dismiss flag are fixed.
     */
    public static void showMessage(final FragmentManager fm, final String negative, final String positive,
                                   final String text, final String data) {
        BaseDialog.dismissTag(fm, MessageDialog.class.toString());
        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        // The request code is fixed to a string resource id, so the host identifies this
        // delete-visit confirmation by that id.
        bundle.putInt(BaseDialog.KY_RQ_CODE, R.string.Do_you_want_to_delete_this_visit_from_your_trip__);
        bundle.putString(BaseDialog.KY_BTN_NEGATIVE, negative);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        // Only this overload sets KY_DISMISS. Neither buildDialog nor styleButtons reads it.
        bundle.putBoolean(BaseDialog.KY_DISMISS, true);
        bundle.putString(BaseDialog.KY_DATA, data);
        bundle.putString(BaseDialog.KY_TEXT, text);
        dialog.setArguments(bundle);
        dialog.show(fm, MessageDialog.class.toString());
    }

    /**
     * Two buttons with a title and a request code but no payload.
     */
    public static void showMessage(final FragmentManager fm, final String negative, final String positive,
                                   final String title, final String text, final int requestCode) {
        BaseDialog.dismissTag(fm, MessageDialog.class.toString());
        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_NEGATIVE, negative);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        // KY_DATA is stored explicitly as null, so the callbacks receive null data.
        bundle.putString(BaseDialog.KY_DATA, null);
        bundle.putString(BaseDialog.KY_TEXT, text);
        bundle.putString(BaseDialog.KY_TITLE, title);
        dialog.setArguments(bundle);
        dialog.show(fm, MessageDialog.class.toString());
    }


    /**
     * Single-button variant. No negative label is stored, so no negative button is built.
     */
    public static void showMessage(final FragmentManager fm, final String positive,
                                   final String text, final int requestCode, final String custData, final String name) {
        // Takes the caller's tag, like the eight-argument overload, so it only replaces a dialog
        // shown under that same name.
        BaseDialog.dismissTag(fm, name);
        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        bundle.putString(BaseDialog.KY_DATA, custData);
        bundle.putString(BaseDialog.KY_TEXT, text);
        dialog.setArguments(bundle);
        dialog.show(fm, name);
    }

    /**
     * Minimal variant with one button, text and a request code. KY_DATA and KY_TITLE are absent,
     * so reading them gives null and buildDialog sets no title.
     */
    public static void showMessage(final FragmentManager fm, final String positive,
                                   final String text, final int requestCode) {
        BaseDialog.dismissTag(fm, MessageDialog.class.toString());

        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        bundle.putString(BaseDialog.KY_TEXT, text);
        dialog.setArguments(bundle);
        dialog.show(fm, MessageDialog.class.toString());
    }

    /**
     * One button with a title. The text may be null, because buildDialog sets the message either
     * way.
     */
    public static void showMessage(final FragmentManager fm, final String positive,
                                   final String text, final String title) {
        BaseDialog.dismissTag(fm, MessageDialog.class.toString());
        final MessageDialog dialog = new MessageDialog();
        final Bundle bundle = new Bundle();
        // Request code 1 is fixed for this title-only variant.
        bundle.putInt(BaseDialog.KY_RQ_CODE, 1);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, positive);
        bundle.putString(BaseDialog.KY_TITLE, title);
        bundle.putString(BaseDialog.KY_TEXT, text);
        dialog.setArguments(bundle);
        dialog.show(fm, MessageDialog.class.toString());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


        // Returning null leaves all content to the dialog created in onCreateDialog.
        return null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Called each time the fragment needs its dialog, including after recreation. It rebuilds
        // everything from the arguments.
        return MessageDialog.this.buildDialog();
    }

    /**
     * Builds the alert. A button is added only when its label is not blank, and the title only
     * when it is not blank. The message is always set, even when it is null.
     */
    protected AlertDialog buildDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.MtripAlertDialogStyle);

        final String title = this.getArguments().getString(KY_TITLE);

        // An overload that stores no negative label leaves this null, and buildDialog then adds no
        // negative button.
        String negativeString = getArguments().getString(KY_BTN_NEGATIVE);
        final String positiveString = getArguments().getString(KY_BTN_POSITIVE);

        // positive button
        if (!CommonUtils.isBlank(positiveString)) {
            // The listener keeps a reference to this fragment so it can report the tap back to the
            // host.
            builder.setPositiveButton(positiveString, new MessageDialogPositiveListener(this));
        }

        // negative button
        if (!CommonUtils.isBlank(negativeString)) {
            builder.setNegativeButton(negativeString, new MessageDialogNegativeListener(this));
        }
        // set title
        if (!CommonUtils.isBlank(title)) {
            builder.setTitle(title);
        }

        // appendix
        builder.setMessage(this.getArguments().getString(KY_TEXT));

        // Create the AlertDialog object and return it
        final AlertDialog alertDialog = builder.create();

        // Buttons can be styled only after showing, so the styling is deferred to the show
        // listener.
        alertDialog.setOnShowListener(new MessageDialogShowListener(this, alertDialog));

        return alertDialog;
    }

    /**
     * - Ghostify the buttons - Setup the colors
     *
     * @param alertDialog the shown dialog
     */
    public final void styleButtons(final AlertDialog alertDialog) {

        // positive button
        final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Assumes all three buttons exist after show; every button gets a transparent background
        // whether or not it has a label.
        positiveButton.setBackgroundColor(Color.TRANSPARENT);

        // neutral button
        final Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralButton.setBackgroundColor(Color.TRANSPARENT);

        // negative button
        final Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(Color.TRANSPARENT);

        final Context context = this.getContext();
        // Text colours need a context, so they are skipped when the fragment is detached.
        if (context != null) {
            // Green is the default text colour for every button, and the negative button may
            // override it below.
            final ColorStateList greenColor = AppUtils.getColorStateList(context, R.drawable._txt_icon_green_color);

            // The negative button uses the destructive colour only when the arguments request it;
            // otherwise all buttons are green.
            if (getArguments() != null && this.getArguments().getBoolean(KY_RED_NEGATIVE_BTN)) {
                final ColorStateList grayDestruveColor = AppUtils.getColorStateList(context, R.drawable._txt_icon_destructive_color);
                negativeButton.setTextColor(grayDestruveColor);
            } else {
                negativeButton.setTextColor(greenColor);
            }
            neutralButton.setTextColor(greenColor);
            positiveButton.setTextColor(greenColor);
        }
    }
}
