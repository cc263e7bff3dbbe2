/*
 * Builds a journal with a note and a picture. While signed out, pulling to refresh must bring a
 * dialog and no publish button. After signing in, the journal is published under a name and read
 * back through JournalApi.getJournals. The returned id then must appear in the settings link and
 * in the mail share text, and the PDF share is read from its file to check its header.
 * driver.outside collects the intents that leave the app, so the last one is the most recent
 * share.
 */
package com.velbevik.view.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppNavigator;
import com.velbevik.AppSession;
import com.velbevik.VoyageFixture;
import com.velbevik.api.JournalApi;
import com.velbevik.tools.AppUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A signed-in traveller publishes the journal (pull to refresh): JournalSync posts it to
 * the travellers' API, which keeps it; its link, e-mail share and PDF follow. Pulling while signed
 * out asks for a sign-in instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PublishJournalTest {

    @Test
    public void thePublishedJournalIsKeptLinkedMailedAndPrintedButNotWhileSignedOut() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.usePicture(Color.rgb(30, 160, 90));
        driver.launch();
        Activity home = AppSession.startToHome(driver, System.out);
        AppNavigator.openJournal(home, false);
        driver.waitFor(GuideTripJournalActivity.class, 10000);
        driver.click("•••");
        driver.click("Write a note");
        driver.type("noteET", "Dinner at the market");
        driver.click("saveBtn");
        // Import is chosen twice because the first tap is taken by the storage request and only
        // the second brings a picture.
        driver.click("•••");
        driver.click("Import a picture");
        driver.click("•••");
        driver.click("Import a picture");

        driver.pull("swiperefresh");
        // While signed out, the pull opens a dialog instead of the publish form.
        assertNull(driver.find("publishJournalBtn"));
        assertNotNull(driver.topDialog());
        driver.back();

        // signed in as AccountApi's login leaves the traveller (the login itself needs a hidden key)
        VoyageFixture.signIn(driver.app());
        driver.pull("swiperefresh");
        driver.type("textFieldET", "Buenos Aires notes");
        driver.click("publishJournalBtn");

        // The answer body is parsed as JSON with a "journals" array. Exactly one entry shows that
        // the publish kept one journal, with the typed name and the note's text.
        JSONArray kept = new JSONObject(JournalApi.getJournals(driver.app()).body).getJSONArray("journals");
        assertEquals(1, kept.length());
        assertEquals("Buenos Aires notes", kept.getJSONObject(0).getString("name"));
        assertTrue(kept.toString(), kept.toString().contains("Dinner at the market"));
        // This id ties together the settings link and the mail text checked below.
        int id = kept.getJSONObject(0).getInt("id");

        driver.click("Settings");
        assertEquals("guide-app.example/users/ana-traveller/journal/" + id, ((TextView) driver.find("journalLinkTV")).getText().toString());
        driver.back();
        // the next entry brings the published journal's share button
        driver.click("•••");
        driver.click("Write a note");
        driver.type("noteET", "Tango in San Telmo");
        driver.click("saveBtn");
        driver.click("shareJournalBtn");
        driver.click("shareByMailBtn");
        // The share leaves as a chooser, and the mail intent itself is in its EXTRA_INTENT.
        Intent mail = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My Trip Journal", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("/journal/" + id));

        driver.click("shareJournalBtn");
        driver.click("sharePdfBtn");
        // The PDF share is checked as sent, without unwrapping it from a chooser.
        Intent pdf = driver.outside.get(driver.outside.size() - 1);
        assertEquals("application/pdf", pdf.getType());
        File file = new File(AppUtils.getFilePathFromUri((Uri) pdf.getParcelableExtra(Intent.EXTRA_STREAM), driver.app()));
        // ISO-8859-1 maps each byte to exactly one char, so binary content decodes without error
        // and "%PDF" compares the file's first four bytes.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        driver.close();
    }
}
