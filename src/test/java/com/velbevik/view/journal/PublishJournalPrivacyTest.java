/*
 * Opens the journal, saves one note so there is something to publish, and signs in. For each radio
 * button it then pulls to refresh to open the publish dialog, picks that choice, closes the
 * dialog, opens it again, and checks that the same button is still checked.
 */
package com.velbevik.view.journal;

import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.velbevik.AppDriver;
import com.velbevik.AppNavigator;
import com.velbevik.AppSession;
import com.velbevik.VoyageFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The privacy chosen in the publish dialog is the one it shows when it opens again. Its own
 * class, as the app's preferences singleton keeps the sign-in for the next test of a class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishJournalPrivacyTest {

    @Test
    public void theChosenPrivacyIsShownWhenThePublishDialogOpensAgain() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppNavigator.openJournal(AppSession.startToHome(driver, System.out), false);
        driver.waitFor(GuideTripJournalActivity.class, 10000);
        driver.click("•••");
        driver.click("Write a note");
        driver.type("noteET", "Dinner at the market");
        driver.click("saveBtn");
        VoyageFixture.signIn(driver.app());
        // Private is tried first, then public, so a dialog that always shows one fixed default
        // fails on one of the two rounds.
        for (String choice : new String[]{"privateJournalRB", "publicJournalRB"}) {
            driver.pull("swiperefresh");
            driver.click(choice);
            // Back closes the dialog without publishing; only the choice should carry over.
            driver.back();
            driver.pull("swiperefresh");
            assertTrue(choice, ((RadioButton) driver.find(choice)).isChecked());
            driver.back();
        }
        driver.close();
    }
}
