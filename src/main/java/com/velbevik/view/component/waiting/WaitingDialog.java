package com.velbevik.view.component.waiting;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Blocking dialog box used to prevent interaction with the UI while some operation is in progress.
 */
public class WaitingDialog extends BaseDialogFragment {
    /**
     * Shows a new waiting dialog, removing any previous one first.
     * @param fragmentManager instance of {@link FragmentManager}
     * @param mode dialog layout mode
     * */
    public static void show(final FragmentManager fragmentManager, int mode){
        // Removing any earlier instance first keeps at most one waiting dialog under the shared
        // tag.
        dismiss(fragmentManager);
        WaitingDialog fragment = new WaitingDialog();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        final Bundle args = new Bundle();
        args.putInt("param1", mode);
        fragment.setArguments(args);
        // The class name string is the tag that dismiss() looks up, so both must use the same
        // value.
        fragment.show(fragmentManager, WaitingDialog.class.toString());
    }

    /** Shows the waiting dialog with its text layout (mode 0). */
    public static void show(final FragmentManager fragmentManager) {
        show(fragmentManager, 0);
    }

    /**
     * use this method to remove this fragment
     * @param fragmentManager instance of {@link FragmentManager}
     * */
    public static void dismiss(final FragmentManager fragmentManager) {
        // Failures from the fragment manager, such as committing after state has been saved, are
        // swallowed so dismissing never throws to the caller.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prev = fragmentManager.findFragmentByTag(WaitingDialog.class.toString());
            if (prev != null) {
                ft.remove(prev);
            }
            // The commit runs even when no previous dialog exists, producing an empty transaction.
            ft.commit();
        } catch (Exception ignore) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mode 95 selects the plain waiting layout; any other value, including the default 0 when
        // no arguments are set, selects the layout with text.
        return inflater.inflate(mode == 95 ? R.layout.popup_waiting : R.layout.popup_waiting_with_text, container);
    }

    private int mode;
}
