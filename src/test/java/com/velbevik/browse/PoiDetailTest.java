package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.OperationHour;
import com.velbevik.model.Poi;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A POI's page from its list: details, call and web, and an error report kept for sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PoiDetailTest {

    @Test
    public void poiPageShowsItsDetailsCallsAndKeepsAnErrorReport() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        // on the Obelisco
        driver.setLocation(-34.6037, -58.3816);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Museums"));
        assertTrue(Screen.tap(driver, "Museo de Bellas Artes"));

        // the page of the place tapped: its name, rating, hours, price, description and contact
        assertTrue(Screen.shows(driver, "poiMainNameTV", "Museo de Bellas Artes"));
        // 4.7: four stars and a part one, five slots (the empty glyph lies under the part one)
        assertTrue(Screen.shows(driver, "poiRatingTV", "6666P"));
        assertNotNull(Screen.await(driver, "Tue - Sun from 10:00 to 19:00"));
        assertNotNull(Screen.await(driver, "Adult: Free"));
        assertNotNull(Screen.await(driver, "The country's most visited art museum, with European and Argentine works."));

        // closed each winter, 1 Nov to 31 Mar (a yearly period over new year, its end before its start):
        // with the hours that its page loads, the museum is open on a Tuesday in June of a later year
        TripDao dao = TripDao.getInstance(driver.app());
        dao.execSql("INSERT INTO ZOPERATIONHOURS (ZIDMTRIP, ZPOI, ZRANGETYPE, ZSTATE, ZSTARTDATE, ZENDDATE, ZSTARTTIMEHOUR,"
                + " ZSTARTTIMEMIN, ZENDTIMEHOUR, ZENDTIMEMIN, ZMONDAY, ZTUESDAY, ZWEDNESDAY, ZTHURSDAY, ZFRIDAY, ZSATURDAY, ZSUNDAY)"
                + " VALUES (90101, 101, 'for_period', 'closed', " + new GregorianCalendar(2025, Calendar.NOVEMBER, 1).getTimeInMillis()
                + ", " + new GregorianCalendar(2025, Calendar.MARCH, 31).getTimeInMillis() + ", 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1)");
        Poi museum = new Poi(101, 101);
        museum.getHtmlDescription(dao);
        assertTrue(museum.isOpenOn(new GregorianCalendar(2027, Calendar.JUNE, 15).getTime(), dao));
        dao.execSql("DELETE FROM ZOPERATIONHOURS WHERE ZIDMTRIP = 90101");

        // closed on one day, Tuesday 15 June, over its Tuesday to Sunday hours: that morning it is
        // closed for the page (its day and its trip periods) and for the lists' open-now check
        dao.execSql("INSERT INTO ZOPERATIONHOURS (ZIDMTRIP, ZPOI, ZRANGETYPE, ZSTATE, ZONDATE, ZSTARTTIMEHOUR, ZSTARTTIMEMIN,"
                + " ZENDTIMEHOUR, ZENDTIMEMIN, ZMONDAY, ZTUESDAY, ZWEDNESDAY, ZTHURSDAY, ZFRIDAY, ZSATURDAY, ZSUNDAY)"
                + " VALUES (90102, 101, 'on_date', 'closed', " + new GregorianCalendar(2027, Calendar.JUNE, 15).getTimeInMillis()
                + ", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
        Date closedMorning = new GregorianCalendar(2027, Calendar.JUNE, 15, 11, 0).getTime();
        museum = new Poi(101, 101);
        museum.getHtmlDescription(dao);
        assertFalse(museum.isOpenOn(closedMorning, dao));
        assertFalse(museum.isOpenAt(closedMorning, dao, OpeningPeriod.MORNING));
        assertFalse(OperationHour.isOpenAt(closedMorning, dao, 101, pageFragment(driver)));
        dao.execSql("DELETE FROM ZOPERATIONHOURS WHERE ZIDMTRIP = 90102");

        assertTrue(Screen.tap(driver, "Call"));
        Intent dial = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+54 11 5288-9900", dial.getDataString());

        // an error report: the place is said to be closed
        assertTrue(Screen.tap(driver, "Report an error"));
        assertTrue(Screen.tap(driver, "Closed"));
        Cursor c = TripDao.getInstance(driver.app()).rawQuery(
                "SELECT ZTYPE, ZINFO FROM ZSUGGESTPOICORRECTION WHERE ZIDMTRIP = 101", null);
        assertTrue(c.moveToFirst());
        assertEquals("closed", c.getString(0));
        assertEquals("poi closed", c.getString(1));
        c.close();

        // Casa Rosada has no e-mail address: its page offers no e-mail button
        driver.back();
        assertTrue(Screen.tap(driver, "Casa Rosada"));
        assertTrue(Screen.shows(driver, "poiMainNameTV", "Casa Rosada"));
        assertNotNull(Screen.await(driver, "Call"));
        assertNull(driver.find("Email"));

        // added to the trip from its page, in the evening of day 1
        driver.back();
        driver.back();
        assertTrue(Screen.tap(driver, "Restaurants"));
        assertTrue(Screen.tap(driver, "El Preferido de Palermo"));
        assertTrue(Screen.shows(driver, "poiMainNameTV", "El Preferido de Palermo"));
        assertTrue(Screen.tap(driver, "ITINERARY"));
        assertTrue(Screen.tap(driver, "EVENING"));
        assertTrue(Screen.tap(driver, "Add to the trip"));
        c = TripDao.getInstance(driver.app()).rawQuery("SELECT V.ZDAYNUMBER, P.ZNAME FROM ZVISIT V JOIN ZPERIODTYPE P ON P.ZIDMTRIP = V.ZPERIODTYPE"
                + " WHERE V.ZPOI = 203 AND V.ZTRIP = (SELECT Z_PK FROM ZTRIP WHERE ZISMAIN = 1)", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals("Evening", c.getString(1));
        c.close();
        // added again for the same evening: the app says so, and no error mail is started
        int outside = driver.outside.size();
        assertTrue(Screen.tap(driver, "ITINERARY"));
        assertTrue(Screen.tap(driver, "EVENING"));
        assertTrue(Screen.tap(driver, "Add to the trip"));
        assertEquals(outside, driver.outside.size());
        assertEquals("This point of interest is already in the trip for this day and this period", ShadowToast.getTextOfLatestToast());

        // once Around me has the position, a place's page tells how far it is
        driver.back();
        driver.back();
        assertTrue(Screen.tap(driver, "nearByBtn"));
        assertTrue(Screen.tap(driver, "Casa Rosada"));
        assertTrue(Screen.shows(driver, "poiMainNameTV", "Casa Rosada"));
        assertTrue(Screen.shows(driver, "poiAddressTextTV", "0.71 mi"));
        driver.close();
    }

    /** The page's own fragment, which the open-now check asks whether its screen is still there. */
    private static MtripBaseFragment pageFragment(AppDriver driver) {
        for (Fragment f : ((FragmentActivity) driver.front()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MtripBaseFragment && f.getActivity() != null) {
                return (MtripBaseFragment) f;
            }
        }
        throw new AssertionError("no page fragment");
    }
}
