/*
 * Checks the arrival and departure days picked in the date fragment and, when their order is
 * valid, opens the booking link with both dates in a web dialog. buildResult runs in
 * doInBackground and returns a DateCheckResult that holds either outOfRange or url. onPostExecute
 * then runs on the main thread and chooses between a toast, the network error handling and the
 * dialog. The task keeps the activity and the fragment for its whole run.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.component.calendar.TowDateFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class BookingDateCheckTask extends AsyncTask
{
	final BookingDateActivity activity;
	final TowDateFragment fragment;
	final String link;
	
	BookingDateCheckTask(BookingDateActivity activity, TowDateFragment fragment, String link)
	{
		this.activity = activity;
		this.fragment = fragment;
		this.link = link;
	}
	/**
	 * The params are never read; all input comes from the fields set in the constructor.
	 */
	@Override protected final Object doInBackground(final Object[] params)
	{
		return buildResult();
	}
	@Override protected final void onPostExecute(final Object result)
	{
		// A null result means building the check threw and was logged, so nothing is shown.
		final BookingDateActivity.DateCheckResult r = (BookingDateActivity.DateCheckResult)result;
		super.onPostExecute(r);
		// The user may have left the screen while the task ran; showing a toast or dialog then is
		// skipped.
		if (activity.isFinishing()) { return; }
		if (r == null) { return; }
		if (r.outOfRange)
		{
			TravelGuideUtils.showNoticeToastResource(activity, R.string.Your_departure_date_must_be_after_your_arrival_date);
		}
		else if (activity.checkNetworkOrShowError(R.string.No_network_is_detected))
		{
			// The dialog opens only when checkNetworkOrShowError returns true.
			AppNavigator.showWebDialogForTrip(-1, activity, r.url, "", -1, false);
		}
	} //end method
	
	private BookingDateActivity.DateCheckResult buildResult()
	{
		try
		{
			final BookingDateActivity.DateCheckResult result = new BookingDateActivity.DateCheckResult();
			// No locale is given, so the device's default locale formats the dates.
			// DateFormat.format(Object) reads the Long as epoch milliseconds.
			final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
			final long dateOne = fragment.getArrivalMillis();
			final long dateTwo = fragment.getDepartureMillis();

			// Both calendars are moved to the same time of day so that only the calendar day
			// decides the order.
			final Calendar cal = Calendar.getInstance();
			// E.g. an arrival at 23:00 and a departure at 08:00 on 6 March both become 6 March
			// 01:01:01, so they count as the same day and pass.
			cal.setTimeInMillis(dateOne);
			cal.set(Calendar.HOUR_OF_DAY, 1);
			cal.set(Calendar.MINUTE, 1);
			cal.set(Calendar.SECOND, 1);
			cal.set(Calendar.MILLISECOND, 0);

			final Calendar departureCal = Calendar.getInstance();
			departureCal.setTimeInMillis(dateTwo);

			departureCal.set(Calendar.HOUR_OF_DAY, 1);
			departureCal.set(Calendar.MINUTE, 1);
			departureCal.set(Calendar.SECOND, 1);
			departureCal.set(Calendar.MILLISECOND, 0);
			// Equal days are allowed: arrival and departure on the same day pass the check.
			if (cal.after(departureCal))
			{
				result.outOfRange = true;
				return result;
			}
			// Dates are appended as yyyy-MM-dd in the device time zone, e.g. checkin=2024-03-05;
			// link is expected to already hold a query string, since the first parameter starts
			// with "&".
			result.url = link + "&checkin=" + isoFormat.format(Long.valueOf(dateOne)) + "&checkout=" + isoFormat.format(Long.valueOf(dateTwo));
			return result;
		}
		catch (final Exception ex)
		{
			// Any exception, including one from the fragment getters, is logged here and then
			// becomes a null result.
			AppUtils.logThrowable(ex, false);
			return null;
		}
		
	}//end method
}
