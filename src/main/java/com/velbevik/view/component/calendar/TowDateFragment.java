/*
 * Header fragment showing an arrival date and a departure date, each as day number, month-year and
 * weekday. After inflation it binds the views, applies the clickable state and tells a parent
 * implementing OnViewReadyListener that it is ready. The click listeners read the protected millis
 * and limit fields directly to open the picker. A picked date comes in through onDateSelected,
 * which refreshes the display via updateDates and passes the choice to the parent fragment or else
 * the activity. Subclasses change the layout through getLayoutId.
 */
package com.velbevik.view.component.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.ActionFragment;

import java.util.Calendar;
import java.util.Date;

public class TowDateFragment extends MtripBaseFragment implements ActionFragment.ActionListener {

	////////////////////////////////////////////////////////////////////////////
	//  STATIC
	////////////////////////////////////////////////////////////////////////////
    public static interface OnViewReadyListener {
        public void onViewReady ();
    }
	
	////////////////////////////////////////////////////////////////////////////
	//  FIELDS
	////////////////////////////////////////////////////////////////////////////
    private TextView departureDayNumber;
    private TextView arrivalDayNumber;
    private TextView departureMonth;
    private TextView arrivalMonth;
    private TextView departureDayName;
    private TextView arrivalDayName;
    private View arrivalLayout;
    private View departureLayout;
    
    /**
     * Selected dates in epoch millis, with -1 meaning none set yet. updateDates treats any value
     * below 1 as missing.
     */
    protected long arrivalMillis = -1L;
    protected long departureMillis = -1L;
    
    /**
     * Bounds handed to the date picker. They stay -1 until setLimits or a subclass assigns them.
     */
    protected long minDate = -1L;
    protected long maxDate = -1L;

    private boolean clickable = true;
    
	////////////////////////////////////////////////////////////////////////////
	//  METHODS
	////////////////////////////////////////////////////////////////////////////    
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate( getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        arrivalDayNumber = (TextView) view.findViewById(R.id.dayNumberArrivalTV);
        departureDayNumber = (TextView) view.findViewById(R.id.dayNumberDepartureTV);
        departureMonth = (TextView) view.findViewById(R.id.mounthDepartureTV);
        arrivalMonth = (TextView) view.findViewById(R.id.mounthArrivalTV);
        departureDayName = (TextView) view.findViewById(R.id.dayNameDepartureTV);
        arrivalDayName = (TextView) view.findViewById(R.id.dayNameArrivalTV);	
    	arrivalLayout = view.findViewById(R.id.dateTripArrivalLL);
    	departureLayout = view.findViewById(R.id.dateTripDepartureLL);
		updateClickable(clickable);
		// Runs last, after every view is bound, so the parent may call updateDates from
		// onViewReady.
		if ( getParentFragment() instanceof OnViewReadyListener ) ((OnViewReadyListener)getParentFragment()).onViewReady ();
	}

    /**
     * Clickable boxes get the green rounded background and open the pickers. Otherwise their
     * listeners are removed and the other background is used. The flag is stored for later calls.
     */
    private void updateClickable (final boolean clickable) {
	    if ( clickable ) {
		    arrivalLayout.setBackgroundResource(R.drawable._dialog_button_green_rounded_bkg);
		    departureLayout.setBackgroundResource(R.drawable._dialog_button_green_rounded_bkg);
		    arrivalLayout.setOnClickListener(new ArrivalClickListener (this));
		    departureLayout.setOnClickListener(new DepartureClickListener (this));
	    } else {
		    arrivalLayout.setOnClickListener(null);
		    departureLayout.setOnClickListener(null);
		    arrivalLayout.setBackgroundResource(R.drawable._bkg_button_dialog_green_rounded);
		    departureLayout.setBackgroundResource(R.drawable._bkg_button_dialog_green_rounded);
	    }
	    this.clickable = clickable;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        departureDayNumber = null;
        arrivalDayNumber = null;
        departureMonth = null;
        arrivalMonth = null;
        departureDayName = null;
        arrivalDayName = null;
    	arrivalLayout = null;
    	departureLayout = null;
	}
	
	public final long getDepartureMillis() {
		return departureMillis;
	}
	
	public final long getArrivalMillis () {
		return  arrivalMillis;
	}
	
	@Override
	public final void onDateSelected(final long date, final boolean isArrival) {
		// Only the picked side changes, and the other keeps its stored value. If that stored value
		// is still -1, updateDates replaces both dates with the default pair.
		if ( isArrival ) {
			updateDates(date, departureMillis, true, getContext());
		} else {
			updateDates(arrivalMillis, date, true, getContext());
		}
		
		if ( getParentFragment() instanceof ActionFragment.ActionListener ) {
			((ActionFragment.ActionListener) getParentFragment()).onDateSelected(date, isArrival);
		} else if (getActivity() instanceof ActionFragment.ActionListener) {
			((ActionFragment.ActionListener) getActivity()).onDateSelected(date, isArrival);
		}
	}

	/**
	 * Must run between onViewCreated and onDestroy, since it writes into the text views. Calls
	 * from onDateSelected reach a subclass override first.
	 */
	public void updateDates(long arrival,
							long departure,
							boolean refresh,
							final Context context) {

		final Calendar cal = Calendar.getInstance();
		if (arrival >= 1 && departure >= 1) {
			arrivalMillis = arrival;
			departureMillis = departure;
		} else {
			// Default pair when either date is missing. With today the 10th, arrival becomes the
			// 11th at start of day and departure the 13th.
			CommonUtils.truncateCalendarToDay(cal);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			arrivalMillis = cal.getTimeInMillis();

			cal.add(Calendar.DAY_OF_MONTH, 2);
			departureMillis = cal.getTimeInMillis();
		}

		cal.setTimeInMillis(arrivalMillis);
		Date date = cal.getTime();

		arrivalDayNumber.setText(AppUtils.formatDate("dd", date, context));
		arrivalMonth.setText(AppUtils.formatDate(getString(R.string.MMM_y), date, context));
		arrivalDayName.setText(AppUtils.formatDate(getString(R.string.EEEE), date, context));

		cal.setTimeInMillis(departureMillis);
		date = cal.getTime();

		departureDayNumber.setText(AppUtils.formatDate("dd", date, context));
		departureMonth.setText(AppUtils.formatDate(getString(R.string.MMM_y), date, context));
		departureDayName.setText(AppUtils.formatDate(getString(R.string.EEEE), date, context));


		departureDayNumber.invalidate();
		departureMonth.invalidate();
		departureDayName.invalidate();

		arrivalDayNumber.invalidate();
		arrivalMonth.invalidate();
		arrivalDayName.invalidate();

		// onDateSelected passes refresh true, so from there the stored clickable state is
		// re-applied only when it is false.
		if (clickable != refresh) {
			updateClickable(clickable);
		}
	}

    // Enables or disables both date layouts once the views exist
    public final void setDatesEnabled(final boolean enabled) {
        // Does nothing before the views exist or after onDestroy.
        if ( arrivalLayout != null && departureLayout != null ) {
            arrivalLayout.setEnabled(enabled);
            departureLayout.setEnabled(enabled);
        }
    }
	
	public final void setLimits (final long minDate, final long maxDate) {
		this.minDate = minDate;
		this.maxDate = maxDate;
	}

	protected int getLayoutId() { return R.layout.tow_date_fragment; }
}
