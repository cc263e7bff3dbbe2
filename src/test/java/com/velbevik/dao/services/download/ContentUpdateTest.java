/*
 * Walks the app's screens through AppDriver by visible text and view names. It confirms the place
 * is missing from Museums, tries the update offline to get the refusal dialog, then turns the
 * network on, runs the update and polls the list until the place appears. The offline start comes
 * before launch, so the guide begins with only its bundled content.
 */
package com.velbevik.dao.services.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * More, Update content fetches the guide's update from the content server (the server
 * stand-in) through the sync and download services, and the place it brings shows in the guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContentUpdateTest {

    @Test
    public void anUpdateBringsItsNewPlaceIntoTheGuide() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        // the first start without a network: the guide is what the app bundles
        driver.setOnline(false);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        assertTrue(driver.click("Museums"));
        // find returns null when no view shows the text, which is how absence is asserted.
        assertNull("not in the bundled guide", driver.find("Museo Evita"));
        driver.back();

        assertTrue(driver.click("More"));
        assertTrue(driver.click("Update Content Sync"));
        // without a network the update is refused with the app's message
        assertTrue(driver.click("updateTB"));
        TextView message = driver.topDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("not connected to the Internet"));
        driver.back();
        driver.setOnline(true);

        assertTrue(driver.click("updateTB"));
        // Up to 60 seconds for the sync and download services. The infoDlTV progress view must be
        // gone once they finish.
        driver.settle(60000);
        assertNull("the update's progress goes when it ends", driver.find("infoDlTV"));
        driver.back();
        assertTrue(driver.click("Guide"));
        assertTrue(driver.click("Museums"));
        View evita = driver.find("Museo Evita");
        // The list can fill after the screen opens, so it is checked again once a second, up to 20
        // times, before failing.
        for (int i = 0; evita == null && i < 20; i++) {
            driver.settle(1000);
            evita = driver.find("Museo Evita");
        }
        assertNotNull("the place that the update brought", evita);
        driver.close();
    }
}
