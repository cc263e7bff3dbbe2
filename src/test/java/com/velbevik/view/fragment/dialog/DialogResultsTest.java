/*
 * Shows each shared dialog on DialogHostActivity, answers it the way a user or the dialog's own
 * handler would, and compares the strings the host recorded. shown() is called after a dialog's
 * show so the transaction and the dialog's creation have run. Tests that call a dialog's static
 * handler instead only execute the pending transactions.
 */
package com.velbevik.view.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the shared dialogs report to their host when the user answers them. */
@RunWith(RobolectricTestRunner.class)
public class DialogResultsTest {

    private DialogHostActivity host;
    private FragmentManager fm;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
        fm = host.getSupportFragmentManager();
    }

    /**
     * Executes the pending show and idles the main looper so the AlertDialog exists and its
     * buttons can be clicked.
     */
    private AlertDialog shown(String tag) {
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((android.support.v4.app.DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void messageButtonsReportTheirCodeAndDataThenTheDismissal() {
        MessageDialog.showMessage(fm, "No", "Yes", "Sure?", 42, false, "item-7");
        // The app's convention: the positive-side button carries the dialog's main action as onNegative.
        shown(MessageDialog.class.toString()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dismissal report comes after the answer, once the looper has run the dismiss.
        assertEquals(Arrays.asList("negative 42 item-7", "dismissed 42"), host.reports);

        host.reports.clear();
        // With the sixth argument true the roles swap, and the negative-side button now reports
        // onPositive.
        MessageDialog.showMessage(fm, "No", "Yes", "Sure?", 43, true, "item-8");
        shown(MessageDialog.class.toString()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("positive 43 item-8", "dismissed 43"), host.reports);
    }

    @Test
    public void itineraryNameGoesToTheHostAsData() {
        ItineraryNameDialog.newInstance("Name it").show(fm, "name");
        fm.executePendingTransactions();
        ItineraryNameDialog.saveName((ItineraryNameDialog) fm.findFragmentByTag("name"), "Rome in May");
        // The first report is onNegative with request code 570139, carrying the typed name as its
        // data string.
        assertEquals("negative 570139 Rome in May", host.reports.get(0));
    }

    @Test
    public void dateRangeReportsPoiAndChosenDays() {
        DateRangeDialog.showDateDialog(fm, 77);
        fm.executePendingTransactions();
        final DateRangeDialog dialog = (DateRangeDialog) fm.findFragmentByTag(DateRangeDialog.class.toString());
        // With the pickers untouched both days are 1, so the report is the poi id 77 with days 1
        // to 1.
        DateRangeDialog.handleDialogClick(dialog);
        assertEquals("dates 77 1 1", host.reports.get(0));
    }

    @Test
    public void pickedDateKeepsTheTimeOfDayAndTheFirstDayFlag() {
        final Calendar initial = Calendar.getInstance();
        initial.set(2024, Calendar.MARCH, 10, 14, 30, 0);
        final ActionFragment picker = new ActionFragment();
        final Bundle args = new Bundle();
        args.putBoolean("KY_IS_FIRST_DAY", true);
        // onDateSet replaces only the date part, so the initial 14:30:00 and its milliseconds must
        // survive; expected is therefore a clone with just year, month and day changed.
        args.putLong("KY_d", initial.getTimeInMillis());
        args.putLong("minDate", -1L);
        args.putLong("maxDate", -1L);
        picker.setArguments(args);
        picker.show(fm, "date");
        fm.executePendingTransactions();

        picker.onDateSet(null, 2024, Calendar.APRIL, 2);
        final Calendar expected = (Calendar) initial.clone();
        expected.set(2024, Calendar.APRIL, 2);
        assertEquals("date " + expected.getTimeInMillis() + " true", host.reports.get(0));
    }

    @Test
    public void aFlightGoesToTheCalendarAtItsAirportsLocalTimes() {
        TransportShareDialog.showShareDialog(fm, "{\"transport_type\": \"Plane\", \"departure\": \"2017-03-05T14:30:00\", \"arrival\": \"2017-03-05T23:00:00\", "
                + "\"transport_departure_airport\": {\"time_zone_region_name\": \"Europe/Madrid\"}, "
                + "\"transport_arrival_airport\": {\"time_zone_region_name\": \"America/Argentina/Buenos_Aires\"}}");
        // Position 2 is the list's third entry, which starts an activity carrying CalendarContract
        // event extras that the shadow captures.
        shown(TransportShareDialog.class.toString()).getListView().performItemClick(null, 2, 2);
        final Intent event = shadowOf(host).getNextStartedActivity();
        // 13:30 and, the next day, 02:00 UTC
        assertEquals(1488720600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1488765600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
