/*
 * Checks that a scanned code opens a place only when it names one of the guide's places. scan
 * clicks the QR tile and then calls the home fragment's onActivityResult itself, with request code
 * 844 and a Barcode extra, as the scanner's answer would arrive. placeShown looks for the
 * PoiDialogFragment by its class-name tag and returns null when no place opened.
 */
package com.velbevik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The QR tile of the home screen opens the scanner; a scanned place key opens that place,
 * and a key of no place in the guide opens nothing. The scanner reads nothing here (the camera's
 * work), so the test hands the home screen the code that the scanner would answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QrScanTest {

    /** The tile opens the scanner; its answer, the code read, goes to the home screen's fragment that asked. */
    private static void scan(AppDriver driver, String code) {
        driver.click("Scan a QR code");
        Activity home = driver.front();
        assertTrue("front: " + home, home instanceof GuideActivity);
        Fragment asked = ((GuideActivity) home).getSupportFragmentManager().findFragmentById(R.id.guideFragment);
        // The request code and the extra key are the ones the fragment reads; the 3 s settle
        // afterwards gives the place lookup and its dialog time to appear.
        asked.onActivityResult(844, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", new Barcode(code)));
        driver.settle(3000);
    }

    private static Fragment placeShown(AppDriver driver) {
        // This looks on the current front activity, so that activity must still be a
        // GuideActivity; the tag searched for is the fragment's class name.
        return ((GuideActivity) driver.front()).getSupportFragmentManager().findFragmentByTag(PoiDialogFragment.class.getName());
    }

    @Test
    public void aScannedPlaceKeyOpensThePlaceAndAnUnknownKeyNothing() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));
        // the first start's content update re-imports the places: let it end first
        driver.settle(60000);
        // a key of no place of the guide
        scan(driver, "mtrip://poi/99999");
        assertNull(placeShown(driver));

        // the key of Casa Rosada
        scan(driver, "mtrip://poi/104");
        assertNotNull("the place opens over the home screen", placeShown(driver));
        // its page fills in once its loader ends
        android.view.View name = driver.find("Casa Rosada");
        // Polls up to 20 times, a second apart, and stops once the name shows, so a slow loader
        // gets about 20 seconds.
        for (int i = 0; name == null && i < 20; i++) {
            driver.settle(1000);
            name = driver.find("Casa Rosada");
        }
        assertNotNull(name);
        driver.close();
    }
}
