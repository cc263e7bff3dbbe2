/*
 * After reaching the guide, the test writes the "COUNTER" preference above the threshold, and the
 * next More click shows the rating prompt. Its "no" button must send a mailto SENDTO intent and
 * store DONT_ASK_AGAIN as true. The counter is written before that click, which is the step that
 * brings up the prompt.
 */
package com.velbevik.view.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.tools.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rating prompt of a frequent user, whose "no" asks for feedback by e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RatingPromptTest {

    @Test
    public void theRatingPromptAsksForFeedbackByEmail() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        assertTrue(driver.click("More"));
        assertTrue(driver.click("Guide"));
        // the person has opened the guide's main screens more than 80 times
        AppPreferences.getInstance(driver.app()).putInt("COUNTER", 81);

        assertTrue(driver.click("More"));
        assertNotNull("the rating prompt", driver.find("dontAskAgainBtn"));
        assertTrue(driver.click("dontAskAgainBtn"));
        // The feedback intent is read as sent, with no chooser to unwrap.
        Intent mail = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The stored flag is read with default false, so a missing key fails the check.
        assertTrue(AppPreferences.getInstance(driver.app()).getBoolean("DONT_ASK_AGAIN", false));
        driver.close();
    }

}
