/*
 * Hosts the travel form as a full-screen dialog. It nests a TravelCreateFragment in its layout and
 * passes that form the same isCreate argument, which also picks Add or Save as the validate
 * button's label. The form calls back through ValidationListener. onValidate attaches a
 * SaveTravelWaitingTask to the waiting button. onCancel, which the save and delete tasks call
 * after success, dismisses the dialog. The back button also closes it through
 * DismissClickListener.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.ValidationListener;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class AddTravelDialog extends BaseDialog implements ValidationListener {
    private TextView validateButton;
    private WaitingButton waitingValidationButton;
    /**
     * True when opened to create a new travel, false when editing the existing main travel; read
     * from the isCreate argument.
     */
    private boolean isCreated;
    private TravelCreateFragment travelFragment;

    public static void showDialog(final FragmentManager manager, final boolean isCreate) {
        // Passes the same tag that show uses below, so an earlier instance shown by this method
        // can be found and closed before the new one opens.
        dismissTag(manager, AddTravelDialog.class.toString());
        final AddTravelDialog dialog = new AddTravelDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreate);
        dialog.setArguments(bundle);
        dialog.show(manager, AddTravelDialog.class.toString());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // A missing bundle means edit mode, since false is the default.
        isCreated = bundle != null && bundle.getBoolean("isCreate");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Create travel");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.validateButton = null;
        // The null check covers a dialog destroyed before onViewCreated assigned the button.
        if (this.waitingValidationButton != null) {
            this.waitingValidationButton.clearState();
        }
        this.travelFragment = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Resize mode lets the layout shrink when the soft keyboard opens, so the form and its
        // buttons stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.add_items_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks up the form by tag first, because after recreation the child fragment manager
        // already holds the restored form, and adding another would stack two copies.
        travelFragment = (TravelCreateFragment) getChildFragmentManager().findFragmentByTag(TravelCreateFragment.class.toString());
        if (travelFragment == null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            //add the form fragment as a child of this dialog
            travelFragment = new TravelCreateFragment();
            // The form receives the same isCreate argument, so the dialog and the form agree on
            // create or edit mode.
            travelFragment.setArguments(getArguments());
            transaction.add(R.id.fragment_container_search_acco, travelFragment, TravelCreateFragment.class.toString());
            // The commit is asynchronous, so the form's lifecycle, including its onValidate
            // callback, runs after this method returns, when the buttons below are already
            // assigned.
            transaction.commit();
        }

        view.findViewById(R.id.backBtn).setOnClickListener(new DismissClickListener(this));

        //validation button
        this.validateButton = (TextView) view.findViewById(R.id.validateBtn);
        if (isCreated) {
            this.validateButton.setText(R.string.Add);
        } else {
            this.validateButton.setText(R.string.Save);
        }
        this.validateButton.setEnabled(true);

        this.waitingValidationButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);
    }

    /**
     * No-op: the validate button stays enabled whatever is passed, and the checks happen in the
     * save task's canStart.
     */
    @Override
    public final void setValidateEnabled(final boolean enable) {
        //ignore
    }

    /**
     * Called by the form from its onActivityCreated; it resets the label, then attaches the save
     * task to the waiting button.
     */
    @Override
    public final void onValidate() {
        if (isCreated) {
            this.validateButton.setText(R.string.Add);
        } else {
            this.validateButton.setText(R.string.Save);
        }
        // Without a form there are no fields to read, so no task is attached.
        if (travelFragment == null) {
            return;
        }
        this.waitingValidationButton.setWaitingTask(new SaveTravelWaitingTask(travelFragment));
    }

    /**
     * Called by the form after a successful save or delete, to close the dialog.
     */
    @Override
    public final void onCancel() {
        dismiss();
    }
}
