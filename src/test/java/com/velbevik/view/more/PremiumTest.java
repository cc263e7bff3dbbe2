/*
 * Copies everything the driver prints into a buffer through Tee, still echoing it to System.out,
 * so the test can assert on the harness's log lines. The flow is: start to the home screen, switch
 * to online mode with toOnlineMode, then check the upgrade banner and its dialog. A restore with
 * nothing owned must offer the purchase again. Then InAppBillingService gets an owned product, and
 * a second restore and restart must unlock the guide. addOwnedProduct has to run before that
 * second restore, or the restore finds nothing.
 */
package com.velbevik.view.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.action.AppPaths;
import com.velbevik.view.guide.GuideActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sponsor screen of the start, the upgrade banner of a guide not bought (shown in
 * online mode), restoring purchases from the billing stand-in: none, then one that the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PremiumTest {

    @Test
    public void lockedWithoutAPurchaseAndUnlockedByARestoredOne() throws Exception {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Auto-flush is on, so every line reaches the buffer at once and seen can be read in the
        // middle of the run.
        PrintStream out = new PrintStream(new Tee(seen, System.out), true);
        AppDriver driver = new AppDriver(out);
        driver.launch();
        Activity home = AppSession.startToHome(driver, out);
        assertTrue(home instanceof GuideActivity);
        assertTrue("the sponsor screen opened and was closed",
                seen.toString().contains("start:    com.velbevik.view.GuideAdsActivity")
                        && seen.toString().contains("closes the sponsor screen"));

        // the guide in online mode (without its offline map): the home screen offers the upgrade
        toOnlineMode(driver);
        assertNotNull("the upgrade banner of a guide not bought", driver.find("upgradeBtn"));
        assertTrue(driver.click("upgradeBtn"));
        assertTrue("the store can't be reached on this device", dialogText(driver).contains("Google Play services"));
        driver.back();

        // restore: the billing stand-in owns nothing, so the app offers the purchase again
        assertTrue(driver.click("More"));
        assertTrue(driver.click("Restore purchased"));
        assertTrue(dialogText(driver).contains("Google Play services"));
        driver.back();

        // a purchase that the test's own call makes: restore finds it and the guide opens unlocked
        assertTrue(driver.click("Guide"));
        InAppBillingService.addOwnedProduct("buenos_aires_buenos_aires");
        assertTrue(driver.click("More"));
        assertTrue(driver.click("Restore purchased"));
        // Records the buffer's length before the second start, so the regex below searches only
        // that start's output.
        int restart = seen.toString().length();
        home = AppSession.startToHome(driver, out);
        assertTrue(home instanceof GuideActivity);
        // this start's sponsor screen shows its picture, which the first start unpacked from the guide
        assertTrue(new File(AppPaths.getInstance(driver.app()).getPicturesDir(), "sponsor_en.png").exists());
        // The pattern matches a logged size whose height starts with a nonzero digit. For example
        // "#pictureAttractionDescription [320x180" matches, while "[320x0" does not.
        assertTrue("the sponsor's picture showed", java.util.regex.Pattern.compile("#pictureAttractionDescription \\[\\d+x[1-9]")
                .matcher(seen.toString().substring(restart)).find());
        toOnlineMode(driver);
        // Once bought, the home screen in online mode must offer no upgrade.
        assertNull("no upgrade banner once bought", driver.find("upgradeBtn"));
        driver.close();
    }

    /** Removes the guide's offline map from the device and opens the home screen again. */
    private static void toOnlineMode(AppDriver driver) {
        File map = new File(AppPaths.getInstance(driver.app()).getMapPath("buenos_aires_buenos_aires"));
        // Passes only if there is no map or the delete succeeded; a failed delete fails the test.
        assertTrue(!map.exists() || map.delete());
        assertTrue(driver.click("More"));
        // Going to More and back to Guide reopens the home screen, which looks at the map file
        // again.
        assertTrue(driver.click("Guide"));
    }

    private static String dialogText(AppDriver driver) {
        // Reads the standard message view of the topmost dialog. A dialog without
        // android.R.id.message gives null, and getText then throws.
        TextView message = driver.topDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Writes to two streams: the test reads what the harness printed. */
    private static final class Tee extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            // Each byte goes first to a and then to b. Nothing is buffered here, so the order of
            // output is kept in both streams.
            a.write(c);
            b.write(c);
        }
    }
}
