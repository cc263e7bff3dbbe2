/*
 * Opens the "voyage" fixture, overwrites the agency's stored contacts with two e-mail entries
 * straight in the database, then hands a contact menu item to MapLauncher.handleMenuItem as if it
 * were tapped and checks that both addresses are listed.
 */
package com.velbevik.view.travel;

import static org.junit.Assert.assertNotNull;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.dao.TripDao;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.datepicker.MapLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The voyage menu's contact item lists each of the agency's e-mail addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VoyageContactMenuTest {

    @Test
    public void theContactMenuShowsEveryEmailOfTheAgency() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        // Waiting here lets the opened screen's pending work finish before the table is changed.
        d.settle(10000);
        // the agency gives two desks to write to
        TripDao db = TripDao.getInstance(d.app());
        db.execSql("UPDATE ZGROUPINFO SET ZGROUPCONTACTS = '{\"email\":["
                + "{\"contact_method\":\"desk@rioplata.example\",\"contact_label\":\"Desk\"},"
                + "{\"contact_method\":\"night@rioplata.example\",\"contact_label\":\"Night desk\"}]}'");
        // The update is marked successful on the DAO's open transaction and a new one is begun,
        // before the menu reads the contacts.
        db.setTransactionSuccessful();
        db.beginTransaction();
        VoyageMenuItem contact = new VoyageMenuItem();
        contact.url = "mtrip://contact";
        MapLauncher.handleMenuItem((BaseMtripActivity) d.front(), contact);
        d.settle(3000);
        assertNotNull(d.find("desk@rioplata.example"));
        assertNotNull(d.find("night@rioplata.example"));
        d.close();
    }
}
