/*
 * Full-screen dialog that hosts an ExpenseFragment form and wires up its back and validate
 * controls. showDialog puts the place JSON string under "KY_DATA", and onViewCreated hands the
 * same arguments to the child form. onComplete gives the waiting button a SaveExpenseWaitingTask
 * for the form. onExpenseDone passes completion on to a host parent fragment or activity and then
 * closes the dialog. The camera or gallery is opened from this dialog, and activity results are
 * forwarded to the form.
 */
package com.velbevik.view.fragment.expense;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.model.PlaceInfo;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;

public class ExpenseEditDialog extends BaseDialog
        implements PhotoSourceDialog.PhotoSourceListener, ExpenseFragment.Host, ExpenseFormReadyListener {


    private ExpenseFragment formFragment;
    public PlaceInfo placeInfo;
    private WaitingButton waitingButton;
    private TextView validateButton;

    public static void showDialog(FragmentManager fm, String placeInfoJsonData) {
        BaseDialog.dismissTag(fm, ExpenseEditDialog.class.toString());
        ExpenseEditDialog dialog = new ExpenseEditDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle bundle = new Bundle();
        bundle.putString("KY_DATA", placeInfoJsonData);
        dialog.setArguments(bundle);
        dialog.show(fm, ExpenseEditDialog.class.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.placeInfo = null;
        this.validateButton = null;
        if (this.waitingButton != null) {
            this.waitingButton.clearState();
        }
        this.formFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.formFragment != null) {
            this.formFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window shrinks so the keyboard does not cover the form.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.expense_edit_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager may already hold the form, so it is looked
        // up by tag first. Adding it unconditionally would stack a second form.
        this.formFragment = (ExpenseFragment) getChildFragmentManager().findFragmentByTag(ExpenseFragment.class.toString());
        if (this.formFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            this.formFragment = new ExpenseFragment();
            // The child gets this dialog's own arguments, including the "KY_DATA" string.
            this.formFragment.setArguments(getArguments());
            transaction.add(R.id.fragment_container_edit, this.formFragment, ExpenseFragment.class.toString());
            transaction.commit();
        }
        view.findViewById(R.id.backBtn).setOnClickListener(new ExpenseDismissListener(this));
        this.validateButton = (TextView) view.findViewById(R.id.validateBtn);
        this.validateButton.setEnabled(true);
        this.waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);
    }

    @Override
    public final void onComplete() {
        if (this.formFragment != null) {
            // waitingButton is assigned in onViewCreated, so this relies on the view already
            // existing. Only the form reference is checked.
            this.waitingButton.setWaitingTask(new SaveExpenseWaitingTask(this.formFragment));
        }
    }

    @Override
    public final void onExpenseDone() {
        // The parent fragment is preferred over the activity. If neither is a Host, the dialog
        // still dismisses.
        if (getParentFragment() instanceof ExpenseFragment.Host) {
            ((ExpenseFragment.Host) getParentFragment()).onExpenseDone();
        } else if (getActivity() instanceof ExpenseFragment.Host) {
            ((ExpenseFragment.Host) getActivity()).onExpenseDone();
        }
        dismiss();
    }

    @Override
    public final void onPhotoSourceSelected(int selectedSource) {
        // 0 opens the camera and 1 opens the gallery. Any other value does nothing.
        if (selectedSource == 0) {
            AppNavigator.openCameraFromFragment(this);
        } else if (selectedSource == 1) {
            AppNavigator.openGalleryFromFragment(this);
        }
    }
}
