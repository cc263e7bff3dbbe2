/*
 * Full-screen dialog that hosts an AccommodationSearchFragment form and a validate button, and
 * relays the form's TripFormCallback events upward. onViewCreated adds or reattaches the child
 * form. onValidate hands a SaveAccommodationWaitingTask to the WaitingButton before asking the
 * child to refresh. Each TripFormCallback method forwards to the parent fragment if it implements
 * the interface, else to the activity, else nowhere; onFormSubmitted then also dismisses the
 * dialog.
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

public class AddAccommodationDialog extends BaseDialog implements TripFormCallback, FlightSearchContract {


    public interface ResultListener {
        void release();
    }


    private boolean editMode;
    private TextView validateButton;
    private WaitingButton waitingButton;
	private AccommodationSearchFragment accoFragment;

    /**
     * dismissTag runs first, with the same class-name tag that show uses. ID_POI_KEY is -1, which
     * onCreate reads as add mode because -1 > 0 is false.
     */
    public static void showAddDialog(final FragmentManager manager) {
        dismissTag(manager, AddAccommodationDialog.class.toString());
        final AddAccommodationDialog fl = new AddAccommodationDialog();
        fl.setStyle(BaseDialog.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        final Bundle args = new Bundle();
        args.putInt("ID_POI_KEY", -1);
        args.putBoolean("takeFirstCurrentDayNumber", false);

        fl.setArguments(args);
        final String tag = AddAccommodationDialog.class.toString();
        fl.show(manager, tag);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        final int poiId = args.getInt("ID_POI_KEY");
        // Only a positive id means edit mode: 12 gives the Save label, while -1 or 0 give Add.
        this.editMode = poiId > 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Add accomodation");
    }

    @Override
    public void onDestroy() {
        // waitingButton is null when no view was created, hence the guard before clearing its
        // state.
        super.onDestroy();
        this.validateButton = null;
        if( this.waitingButton != null ) {
            this.waitingButton.clearState();
        }
        this.accoFragment = null;
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Resize mode shrinks the window when the soft keyboard opens, so the form is not covered.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return inflater.inflate(R.layout.add_items_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a configuration change the child manager restores the form under its tag. A new
        // form is added only when none is found, which avoids two forms in one container.
        this.accoFragment = (AccommodationSearchFragment) getChildFragmentManager().findFragmentByTag(AccommodationSearchFragment.class.toString());
        if (this.accoFragment == null) {
            final FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            this.accoFragment = new AccommodationSearchFragment();
            // The child gets this dialog's Bundle, including ID_POI_KEY and
            // takeFirstCurrentDayNumber.
            this.accoFragment.setArguments(getArguments());
            tran.add(R.id.fragment_container_search_acco, this.accoFragment,
                    AccommodationSearchFragment.class.toString());
            tran.commit();
        }
        view.findViewById(R.id.backBtn).setOnClickListener(new AccommodationDismissClickListener(this));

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
        // Ignores calls made before onViewCreated or after onDestroy.
        if (this.validateButton == null) {
            return;
        }
        this.validateButton.setEnabled(enabled);
    }

    @Override
    public final void onValidate() {
        // The label is reset on each validate. waitingButton is used unchecked, so this must run
        // after onViewCreated.
        if (this.editMode) {
            this.validateButton.setText(R.string.Save);
        } else {
            this.validateButton.setText(R.string.Add);
        }

        if (this.accoFragment == null) {
            return;
        }

        // Prepare task
        final SaveAccommodationWaitingTask task = new SaveAccommodationWaitingTask(this.accoFragment);

        // Start
        this.waitingButton.setWaitingTask(task);
        // The task goes to the button before the child is asked to refresh.
        this.accoFragment.onRefreshRequested();
    }

    @Override
    public final void onCancel() {
        dismiss();
    }

    @Override
    public final void onFormCleared() {
        // If neither the parent fragment nor the activity implements TripFormCallback, the event
        // is dropped.
        if (getParentFragment() instanceof TripFormCallback) {
            ((TripFormCallback) getParentFragment()).onFormCleared();
        } else if (getActivity() instanceof TripFormCallback) {
            ((TripFormCallback) getActivity()).onFormCleared();
        }
    }

    @Override
    public final void onStepSelected(final int position) {
        if (getParentFragment() instanceof TripFormCallback) {
            ((TripFormCallback) getParentFragment()).onStepSelected(position);
        } else if (getActivity() instanceof TripFormCallback) {
            ((TripFormCallback) getActivity()).onStepSelected(position);
        }
    }

    @Override
    public final void onFormSubmitted() {
        if (getParentFragment() instanceof TripFormCallback) {
            ((TripFormCallback) getParentFragment()).onFormSubmitted();
        } else if (getActivity() instanceof TripFormCallback) {
            ((TripFormCallback) getActivity()).onFormSubmitted();
        }
        // Dismissal comes after the forward, so the receiver is told first.
        dismiss();
    }


}
