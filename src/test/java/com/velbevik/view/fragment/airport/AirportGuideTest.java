/*
 * Seeds the app's database with the Ezeiza guide from a bundled SQL script, then walks a voyage
 * from its flight row to the arrival airport's guide, then into one of its subjects, and back to
 * the flight's amenities, asserting on visible texts. installAirportGuide is shared with
 * AirportGuideOldFixTest. Both tests stand the traveller at the same coordinates with fine
 * location granted before the app starts. They settle after each tap so the dialog it opens is
 * shown before the next lookup.
 */
package com.velbevik.view.fragment.airport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.dao.TripDao;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The voyage's flight to EZE offers the Ezeiza airport guide once it is installed (none for
 * MAD, whose guide is not); it opens AirportGuideDialog with the airport's places by subject, and
 * the flight's on-board amenities open AmenitiesDialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AirportGuideTest {

    /** Puts the Ezeiza airport guide in place, as its guide download leaves it (voyages/eze_airport.sql). */
    static void installAirportGuide(AppDriver d) throws Exception {
        String sql;
        try (InputStream in = AirportGuideTest.class.getResourceAsStream("/voyages/eze_airport.sql");
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            sql = s.next();
        }
        TripDao db = TripDao.getInstance(d.app());
        // Comment lines starting with -- are blanked first, then the script is cut at each
        // semicolon that ends a line; the emptiness check drops the blank pieces this leaves, such
        // as the one after the last statement.
        for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSql(statement);
            }
        }
        db.setTransactionSuccessful();
        db.beginTransaction();
    }

    @Test
    public void theArrivalAirportsGuideListsItsPlacesAndTheFlightsAmenities() throws Exception {
        AppDriver d = new AppDriver(System.out);
        // the traveller stands at Ezeiza and allowed the app to use the location before
        d.setLocation(-34.8150, -58.5348);
        shadowOf(d.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VoyageFixture.startWithVoyage(d, "voyage");
        installAirportGuide(d);
        VoyageFixture.openVoyage(d);
        // the voyage sync's airport guide updates end first
        d.settle(30000);
        d.click("AR 1140");
        d.settle(5000);
        // MAD's guide is not installed: no guide row for the departure
        assertNull(d.find("dep_airport_guide_ll"));
        d.click("arr_airport_guide_ll");
        d.settle(5000);
        // The top dialog's text is the failure message, so a miss shows what was open instead.
        assertNotNull(String.valueOf(d.topDialog()), d.find("Café del Aeropuerto"));
        d.click("✚");
        d.settle(3000);
        assertNotNull(d.find("Cambio de moneda"));
        d.back();
        d.click("see_detail_amenities_tv");
        d.settle(3000);
        assertNotNull(d.find("Wi-Fi on board"));
        assertNotNull(d.find("Fresh meals"));
        d.close();
    }
}
