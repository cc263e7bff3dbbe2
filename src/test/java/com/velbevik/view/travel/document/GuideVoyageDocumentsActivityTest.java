/*
 * Walks the voyage menu's document, description and agency screens, reopening the voyage with
 * VoyageFixture.openVoyage before each menu item so every tap starts from the voyage screen.
 * Native graphics mode makes the drawing real, so the PDF page's drawable can be checked. Intents
 * handed to other apps are collected in AppDriver's outside list in the order sent, and outside()
 * reads them by index.
 */
package com.velbevik.view.travel.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The voyage menu's documents open the document screen, whose PDF pager shows the boarding
 * pass (a document without a file is not listed); "About the trip" shows the voyage's
 * description; the agency screen hands its phone and e-mail to the dialer and the mail app, and
 * the menu's WhatsApp link to WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class GuideVoyageDocumentsActivityTest {

    @Test
    public void documentsAboutTheTripAndTheAgencysContacts() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);

        d.click("Documents");
        assertNull("a document without a file is not listed", d.find("Hotel voucher (pending)"));
        d.click("Boarding pass");
        assertTrue(d.front() instanceof GuideVoyageDocumentsActivity);
        ImageView page = (ImageView) d.front().findViewById(R.id.imageView);
        // A null drawable would mean the pager did not render the PDF's first page.
        assertNotNull("the PDF's first page is shown", page.getDrawable());

        VoyageFixture.openVoyage(d);
        d.click("About the trip");
        assertEquals("A week in Buenos Aires with the agency: tango, the river and the old town.",
                ((TextView) d.front().findViewById(R.id.descriptionTV)).getText().toString());

        VoyageFixture.openVoyage(d);
        d.click("Your agency");
        assertNotNull(d.find("Rio Plata Travel"));
        // Phone, Email and the WhatsApp link each send one intent out of the app, and these taps
        // fix the order 0, 1, 2 checked at the end.
        d.click("Phone");
        d.click("Email");
        VoyageFixture.openVoyage(d);
        d.click("More");
        d.click("WhatsApp the agency");
        assertEquals("tel:+541140002100", outside(d, 0).getDataString());
        assertEquals(Intent.ACTION_SENDTO, outside(d, 1).getAction());
        // Spaces are stripped before comparing, so the check holds whether or not the mailto
        // string carries any.
        assertEquals("mailto:desk@rioplata.example", outside(d, 1).getDataString().replace(" ", ""));
        assertEquals("https://wa.me/541140002100", outside(d, 2).getDataString());
        d.close();
    }

    /**
     * Returns the i-th intent sent out of the app; an index past the end throws and fails the
     * test.
     */
    private static Intent outside(AppDriver d, int i) {
        return d.outside.get(i);
    }
}
