/*
 * Full-screen dialog that hosts a TransportFormFragment and a validate button. showAddDialog
 * passes the poi id, networkPingId and ky value to the dialog, and from there to the child form.
 * onCreate derives edit mode from the id, and onViewCreated adds or reattaches the form.
 * onValidate gives a SaveTransportWaitingTask to the WaitingButton before calling the form's
 * onDataChanged.
 */
package com.velbevik.view.fragment.accommodation;

import android.os.Bundle;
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
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.flight.FlightSearchContract;

public class AddCarDialog extends BaseDialog implements FlightSearchContract {

    private boolean editMode;
    private TextView validateButton;
    private WaitingButton waitingButton;
	private TransportFormFragment carFragment;

    /**
     * dismissTag runs first, with the same tag that show uses. poiId picks the mode in onCreate: 5
     * opens edit mode with the Save label, while 0 or -1 open add mode with Add.
     */
    public static void showAddDialog(final FragmentManager manager, final int poiId, final String networkPingId, final String ky) {
        dismissTag(manager, AddCarDialog.class.toString());
        final AddCarDialog fl = new AddCarDialog();
        fl.setStyle(BaseDialog.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        final Bundle args = new Bundle();
        args.putInt("ID_POI_KEY", poiId);
        args.putString("NETWORK_3G_PING_SPEED_ID", networkPingId);
        args.putString("KY_DATA", ky);

        fl.setArguments(args);
        final String tag = AddCarDialog.class.toString();
        fl.show(manager, tag);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        final int poiId = args.getInt("ID_POI_KEY");
        this.editMode = poiId > 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Add car");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the waiting button's state and drops the view and child references. waitingButton
        // is null if no view was created, hence the guard.
        this.validateButton = null;
        if( this.waitingButton != null ) {
            this.waitingButton.clearState();
        }
        this.carFragment = null;
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Resize mode keeps the form visible above the soft keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return inflater.inflate(R.layout.add_items_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A form restored by tag after a configuration change is reused. A new one is added only
        // when none exists, so forms are not duplicated in the container.
        this.carFragment = (TransportFormFragment) getChildFragmentManager().findFragmentByTag(TransportFormFragment.class.toString());
        if (this.carFragment == null) {
            final FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            this.carFragment = new TransportFormFragment();
            // The child receives all three showAddDialog arguments.
            this.carFragment.setArguments(getArguments());
            tran.add(R.id.fragment_container_search_acco, this.carFragment,
                    TransportFormFragment.class.toString());
            tran.commit();
        }
        view.findViewById(R.id.backBtn).setOnClickListener(new CarDismissClickListener(this));

        this.validateButton = (TextView) view.findViewById(R.id.validateBtn);
        if (this.editMode) {
            this.validateButton.setText(R.string.Save);
        } else {
            this.validateButton.setText(R.string.Add);
        }
        // Stays disabled until setValidateEnabled(true) is called.
        this.validateButton.setEnabled(false);
        this.waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);
    }


    @Override
    public final void setValidateEnabled(final boolean enabled) {
        // Does nothing while the view does not exist.
        if (this.validateButton == null) {
            return;
        }
        this.validateButton.setEnabled(enabled);
    }

    @Override
    public final void onValidate() {
        // The label is reset on each validate.
        if (this.editMode) {
            this.validateButton.setText(R.string.Save);
        } else {
            this.validateButton.setText(R.string.Add);
        }

        // Without a form nothing is saved. Past this check waitingButton is used unchecked, so
        // onValidate must run after onViewCreated.
        if (this.carFragment == null) {
            return;
        }

        // Prepare task
        final SaveTransportWaitingTask task = new SaveTransportWaitingTask(this.carFragment);

        // Start
        this.waitingButton.setWaitingTask(task);
        // The task is attached to the button before the form is told its data changed.
        this.carFragment.onDataChanged();
    }

    @Override
    public final void onCancel() {
        dismiss();
    }



}
