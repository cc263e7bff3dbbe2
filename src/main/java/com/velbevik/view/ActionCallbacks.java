/*
 * Dialog fragment that asks for one line of text and reports the outcome to its host. show() first
 * calls dismissTag with the class-name tag it then shows under, and stores a fixed id under
 * "facebook-session". buildDialog wires the OK, Cancel, focus and show listeners. Those listeners
 * call notifyResult or notifyCancel, which find the host through host() and pass it the stored id.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.MessageDialog;

public class ActionCallbacks extends MessageDialog {

    public static interface ActionListener
    {
        public abstract void onConfirm();
    }

    public ActionCallbacks()
    {
    }

    public static void show(FragmentManager fragmentManager)
    {
        dismissTag(fragmentManager, ActionCallbacks.class.toString());
        ActionCallbacks actionCallbacks = new ActionCallbacks();
        Bundle args = new Bundle();
        // The host receives this value as the dialog id in both onNegative and onDismissed, read
        // back with getInt.
        args.putInt("facebook-session", 470139);
        actionCallbacks.setArguments(args);
        actionCallbacks.show(fragmentManager, ActionCallbacks.class.toString());
    }

    public void onDismiss(DialogInterface dialogInterface)
    {
        // toggleSoftInput flips the keyboard's current state rather than forcing it shown. If
        // getContext() is null after detachment, the exception is swallowed and super.onDismiss
        // still runs.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        catch (Exception ignored)
        {
        }
        super.onDismiss(dialogInterface);
    }

    /**
     * The host (parent fragment, else activity) gets the entered text through onNegative with
     * the dialog's id.
     */
    static void notifyResult(ActionCallbacks dialog, String text)
    {
        BaseDialog.DialogListener host = dialog.host();
        if (host != null)
        {
            host.onNegative(dialog.getArguments().getInt("facebook-session"), text, dialog);
        }
    }

    /**
     * Used by the Cancel button. It reports onDismissed with the same stored id that notifyResult
     * sends.
     */
    static void notifyCancel(ActionCallbacks dialog)
    {
        BaseDialog.DialogListener host = dialog.host();
        if (host != null)
        {
            host.onDismissed(dialog.getArguments().getInt("facebook-session"));
        }
    }

    /**
     * The parent fragment wins over the activity. With neither implementing DialogListener this
     * returns null, and both notify methods then do nothing.
     */
    private BaseDialog.DialogListener host()
    {
        if (getParentFragment() instanceof BaseDialog.DialogListener)
        {
            return (BaseDialog.DialogListener) getParentFragment();
        }
        return getActivity() instanceof BaseDialog.DialogListener ? (BaseDialog.DialogListener) getActivity() : null;
    }

    @Override
    protected final AlertDialog buildDialog()
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_itinerary_name, null);
        EditText editText = (EditText)view.findViewById(R.id.textET);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        builder.setPositiveButton(R.string.OK, new ItineraryOkListener(this, editText));
        builder.setNegativeButton(R.string.Cancel, new ItineraryCancelListener(this));
        builder.setView(view);
        builder.setTitle(R.string.Enter_your_coupon_code);
        AlertDialog dialog =  builder.setMessage(getArguments().getString("KY_TEXT")).create();
        // The focus listener needs the created dialog to reach its window, so it can only be
        // attached after create().
        editText.setOnFocusChangeListener(new ItineraryFocusListener(dialog));
        // Button styling and the enable rule wait for onShow, because an AlertDialog's buttons
        // exist only once it is shown.
        dialog.setOnShowListener(new ItineraryShowListener(this, dialog, editText));
        return dialog;
    }


	}
