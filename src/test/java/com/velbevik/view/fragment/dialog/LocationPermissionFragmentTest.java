/*
 * Attaches LocationPermissionFragment subclasses to DialogHostActivity and sends them local
 * location broadcasts. It checks that only dialogs whose canRegisterReceiver is true, on a resumed
 * host, receive onLocationResult. It also denies and grants permissions through the application
 * shadow, checking the codes the permission checks return and the request they make.
 */
package com.velbevik.view.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Location broadcasts reach the dialogs that listen, and the permission checks' result codes. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionFragmentTest {

    /**
     * Records each result as 'resultCode requestCode provider', and lets each test decide through
     * listens whether the dialog registers for broadcasts.
     */
    public static class ListeningDialog extends LocationPermissionFragment {
        boolean listens = true;
        final List<String> results = new ArrayList<>();

        @Override
        public void onLocationResult(int resultCode, int requestCode, Location location) {
            results.add(resultCode + " " + requestCode + " " + (location == null ? null : location.getProvider()));
        }

        @Override
        public boolean canRegisterReceiver() {
            return listens;
        }
    }

    private ActivityController<DialogHostActivity> controller;
    private DialogHostActivity host;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(DialogHostActivity.class).setup();
        host = controller.get();
    }

    private ListeningDialog add(boolean listens) {
        final ListeningDialog dialog = new ListeningDialog();
        dialog.listens = listens;
        // commitNow attaches the dialog at once; the tag differs by listens so both test dialogs
        // can be added side by side.
        host.getSupportFragmentManager().beginTransaction().add(dialog, "d" + listens).commitNow();
        return dialog;
    }

    private void broadcast() {
        final Intent intent = new Intent("ba4.ar.gob.buenosaires.baturismo");
        // The extras become result code 5, request code 3992 and a gps location, giving the
        // recorded line '5 3992 gps'.
        intent.putExtra("fbMode", 5);
        intent.putExtra("LOCATION_SERVICE_REQUEST_CODE", 3992);
        intent.putExtra("BRODCAST_INFO_INTENT", new Location("gps"));
        LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
        // LocalBroadcastManager delivers on the main looper, so idling it is what runs the
        // receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationBroadcastReachesOnlyListeningResumedDialogs() {
        final ListeningDialog listening = add(true);
        final ListeningDialog deaf = add(false);
        broadcast();
        assertEquals(Arrays.asList("5 3992 gps"), listening.results);
        assertTrue(deaf.results.isEmpty());

        // Pausing the host must stop delivery, so the listening dialog keeps its single result.
        controller.pause();
        broadcast();
        assertEquals("no result while paused", 1, listening.results.size());
    }

    @Test
    public void permissionChecksAnswerWithTheirCodes() {
        final ListeningDialog dialog = add(false);
        final ShadowActivity activity = shadowOf(host);

        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
        assertEquals("contacts not asked for", 1148, dialog.checkPermissionState(false));
        assertNull(activity.getLastRequestedPermission());

        assertEquals("location asked for", 1140, dialog.checkLocationPermission(51));
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(activity.getLastRequestedPermission().requestedPermissions));
        // The activity packs the fragment's index into the high bits of the request code, so only
        // the low 16 bits hold the 51 passed in.
        assertEquals(51, activity.getLastRequestedPermission().requestCode & 0xffff);

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the same check returns a different code, 1147.
        assertEquals(1147, dialog.checkLocationPermission(51));
    }
}
