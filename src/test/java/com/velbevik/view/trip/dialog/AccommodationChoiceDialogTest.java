/*
 * Shows AccommodationChoiceDialog in a bare PickerHostActivity, waits for its three items to load,
 * then picks the second. It checks the single string the host recorded from onItemSelected.
 */
package com.velbevik.view.trip.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The genius asks where the accommodation comes from; the pick reaches the host as selection
 * 1040 with the code of the source (guide, private place, favorites).
 */
@RunWith(RobolectricTestRunner.class)
public class AccommodationChoiceDialogTest {

    @Test
    public void pickedSourceReachesTheHostAsSelection1040() throws Exception {
        PickerHostActivity host = Robolectric.buildActivity(PickerHostActivity.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        new AccommodationChoiceDialog().show(fm, AccommodationChoiceDialog.class.toString());
        fm.executePendingTransactions();
        AccommodationChoiceDialog dialog = (AccommodationChoiceDialog) fm.findFragmentByTag(AccommodationChoiceDialog.class.toString());

        // the items load on a background thread
        ListView list = null;
        // Up to 100 rounds of idling the main looper and sleeping 20 ms, about two seconds in all,
        // give the background load time to post its result. The list is looked up again each round
        // because the dialog's view may not exist yet.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) dialog.getDialog().findViewById(ar.gob.buenosaires.baturismo.R.id.listView);
            Thread.sleep(20);
        }
        assertNotNull(list.getAdapter());
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());

        // performItemClick accepts a null view; position 1 is the second of the three items.
        list.performItemClick(null, 1, adapter.getItemId(1));
        assertEquals(Arrays.asList("1040 12111112"), host.picks);
    }
}
