/*
 * Lets the user pick booking dates for a place. Setup loads the date layout, reads the link from
 * the LINK_KEY extra and fills the date fragment with the stored check-in and check-out values. It
 * also hands the activity, the fragment and the link to the next button's listener, and
 * startDateCheck runs the background date check for those same three objects. DateCheckResult
 * pairs an out-of-range flag with a URL.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.component.calendar.TowDateFragment;

public class BookingDateActivity extends BaseMtripActivity
{
	final static void startDateCheck(final BookingDateActivity activity, final TowDateFragment fragment, final String link)
	{
		new BookingDateCheckTask(activity, fragment, link).execute(new Void[0]);
	}

	@Override public final void onBackAction()
	{
		finish();
	}

	@Override protected final void initServices(final Bundle savedInstanceState)
	{
		super.initServices(savedInstanceState);
		setContentView(R.layout.guide_booking_date);
		
		final String link = getIntent().getStringExtra("LINK_KEY");
		final TowDateFragment dateFragment = ((TowDateFragment)this.getSupportFragmentManager().findFragmentById(R.id.dateFragment));
		findViewById(R.id.nextBtn).setOnClickListener(new NextButtonListener(this, dateFragment, link));

		// Each stored value falls back to -1 when the CHECKING or CHECKOUT preference was never
		// saved.
		dateFragment.updateDates(prefs.getLong("CHECKING", -1), prefs.getLong("CHECKOUT", -1), true, getApplicationContext());
		((TextView)findViewById(R.id.poiNameTv)).setText(getIntent().getStringExtra("facebook-session"));
	} //end method

/*****************************************************************************************************************************/

	static final class DateCheckResult
	{
		boolean outOfRange;
		String url;
	}

} //end class
