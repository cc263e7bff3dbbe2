/*
 * Drives the whole app the way a person would, taking its input from system properties. launch
 * sets an optional position and camera picture on one AppDriver, launches, hands the start to
 * startToHome, then runs each step of the steps property and prints the screen after it.
 * startToHome is a polling loop with a one-minute deadline: it answers whatever dialog is on top
 * until a GuideActivity is in front, and the other tests also use it after their own launch.
 * openPlaceFromAlert starts from a driver that is already at the home screen.
 */
package com.velbevik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.poi.BrowseResultPoiGeofenceActivity;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a unit test (the name does not match Surefire's patterns): "starts the app" under Robolectric,
 * as a person would on a device without Google Play services. It starts the launcher, answers the
 * dialogs on the way into the guide, waits for the home screen, then runs the steps of -Dsteps
 * ("|"-separated: a view's text or resource name to click, "id=text" to type, "back"), printing
 * the screen and writing a screenshot after each. -Dlocation=lat,lon gives the device a position;
 * -Dpicture=file is the picture that the camera takes or the gallery gives.
 * Run it through {@link RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppSession {

    @Test
    public void launch() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        String location = System.getProperty("location", "");
        if (!location.isEmpty()) {
            // The value is "lat,lon" and each half is trimmed, so "-34.6, -58.4" parses the same
            // as "-34.6,-58.4".
            String[] ll = location.split(",");
            driver.setLocation(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
        }
        String picture = System.getProperty("picture", "");
        if (!picture.isEmpty()) {
            driver.picture = new java.io.File(picture);
        }
        System.out.println("package:  " + driver.app().getPackageName());
        driver.launch();
        // The screen is shown before and after the start, so the printout records the launcher and
        // then the home screen.
        driver.show("launcher");
        Activity home = startToHome(driver, System.out);
        driver.show("home");
        assertNotNull("the start did not reach the home screen", home);
        String steps = System.getProperty("steps", "");
        // split takes a regular expression, so the bar is escaped. An empty property gives one
        // empty string, and empty pieces such as the middle of "a||b" are skipped, so only
        // non-blank steps run.
        for (String step : steps.split("\\|")) {
            if (!step.trim().isEmpty()) {
                driver.step(step.trim());
                driver.show(step.trim());
            }
        }
        driver.close();
    }

    /**
     * Works the start through to the home screen: Play services' own dialog is pressed away with
     * back, the app's dialogs are answered with "Continue" or their positive button, and a sponsor
     * screen is closed. Returns the home screen, or null when it is not reached within a minute.
     */
    public static Activity startToHome(AppDriver driver, PrintStream out) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // The last dialog acted on. A dialog still showing after its answer is not answered again,
        // and the round goes on to the screen checks instead.
        Dialog answered = null;
        while (System.currentTimeMillis() < end) {
            // Each round settles for 2000 ms first, so the deadline allows roughly thirty rounds.
            driver.settle(2000);
            Activity front = driver.front();
            // The home screen counts as reached here only when no dialog is over it.
            if (front instanceof GuideActivity && driver.topDialog() == null) {
                return front;
            }
            Dialog dialog = driver.topDialog();
            if (dialog != null && dialog != answered) {
                answered = dialog;
                driver.show("dialog");
                View message = dialog.findViewById(android.R.id.message);
                // A dialog with no text message view gets empty text, so it takes the answering
                // branch rather than the back press.
                String text = message instanceof TextView ? ((TextView) message).getText().toString() : "";
                if (text.contains("Google Play services")) {
                    out.println("presses: back");
                    dialog.onBackPressed();
                } else {
                    // If "Continue" is not a Button, or is not found at all, the dialog's positive
                    // button is used instead. If there is neither, the dialog is pressed away with
                    // back.
                    View go = driver.find("Continue");
                    if (!(go instanceof Button)) {
                        go = dialog.findViewById(android.R.id.button1);
                    }
                    if (go == null) {
                        out.println("presses: back");
                        dialog.onBackPressed();
                    } else {
                        out.println("clicks:  \"" + ((TextView) go).getText() + "\"");
                        go.performClick();
                    }
                }
                // After any answer the round ends, so the next round settles before the front
                // screen is looked at again.
                continue;
            }
            if (front instanceof GuideAdsActivity) {
                driver.show("sponsor");
                out.println("closes the sponsor screen");
                driver.click("closePub");
            }
            // This is reached when the dialog still on top was already answered; the home screen
            // is returned even so.
            if (front instanceof GuideActivity) {
                return front;
            }
        }
        // The deadline has passed, and launch asserts on this null.
        return null;
    }

    /**
     * From the home screen, a place's screen as a person reaches it: the nearby-place alerts
     * turned on, the device enters the place's geofence and the person opens its alert.
     */
    public static Activity openPlaceFromAlert(AppDriver driver, String place) {
        driver.step("Nearby alerts");
        driver.step("saveBtn");
        driver.step("geofence:" + place);
        // A missing alert fails here, before the ten-second wait for the place's screen.
        assertTrue(driver.openNotification(place));
        Activity screen = driver.waitFor(BrowseResultPoiGeofenceActivity.class, 10000);
        assertNotNull(screen);
        return screen;
    }
}
