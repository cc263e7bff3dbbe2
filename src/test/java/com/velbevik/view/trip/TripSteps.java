/*
 * Shared helpers for the trip tests. home starts the app and waits at the home screen, and
 * clickInRow and listed scroll the front screen's recyclerViewList to reach rows. visits reads the
 * main trip straight from the trip database. clickInRow and collect both rely on findByName, which
 * matches views by their resource entry name.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.dao.TripDao;

import java.util.ArrayList;
import java.util.List;

/** What the trip tests share: the start to the home screen, a place's own button in a list, the main trip's visits. */
final class TripSteps {

    private TripSteps() {
    }

    /** Starts the app on the sample guide, with the device at the centre of Buenos Aires. */
    static AppDriver home() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        // The position is set before launch so that it is already there from the first start.
        driver.setLocation(-34.6037, -58.3816);
        driver.launch();
        assertTrue("home screen", AppSession.startToHome(driver, System.out) != null);
        // the first start's content update replaces the guide's places: the trip is planned after it
        driver.settle(60000);
        return driver;
    }

    /** Clicks the view with that resource name in the list row that shows the text, scrolling the list to it. */
    static void clickInRow(AppDriver driver, String text, String button) {
        View label = driver.find(text);
        // At most ten half-height scrolls, about five list heights, are tried before the label
        // must have appeared.
        for (int page = 0; label == null && page < 10; page++) {
            View list = driver.find("recyclerViewList");
            list.scrollBy(0, list.getHeight() / 2);
            driver.settle(1000);
            label = driver.find(text);
        }
        assertTrue("shown: " + text, label instanceof TextView);
        // Ancestors are searched outward from the label, so the button nearest the label in the
        // view tree is found before any in other rows further out.
        for (ViewParent p = label.getParent(); p instanceof View; p = p.getParent()) {
            View found = findByName((View) p, button);
            if (found != null) {
                found.performClick();
                driver.settle(10000);
                return;
            }
        }
        throw new AssertionError("no " + button + " beside " + text);
    }

    /** The names of the places that the front screen's list shows, scrolled through from top to end. */
    static List<String> listed(AppDriver driver) {
        List<String> names = new ArrayList<>();
        View list = driver.find("recyclerViewList");
        // Half-page scrolls show most rows twice, which is why collect skips names it already has.
        // The loop ends when the list can't scroll down, or after ten pages.
        for (int page = 0; page < 10; page++) {
            collect(list, names);
            if (!list.canScrollVertically(1)) {
                break;
            }
            list.scrollBy(0, list.getHeight() / 2);
            driver.settle(1000);
        }
        return names;
    }

    private static void collect(View v, List<String> names) {
        // A TextView matches only if findByName on it returns itself, that is, it is visible and
        // its id's name is poiTitleTV; names keep the order in which they first appear.
        if (v instanceof TextView && findByName(v, "poiTitleTV") == v) {
            String name = ((TextView) v).getText().toString();
            if (!names.contains(name)) {
                names.add(name);
            }
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), names);
            }
        }
    }

    private static View findByName(View v, String name) {
        // Views without an id (View.NO_ID is -1) and views that aren't VISIBLE never match, but
        // the search still goes into their children, depth first, and returns the first match.
        if (v.getId() > 0 && v.getVisibility() == View.VISIBLE) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(name)) {
                    return v;
                }
            } catch (RuntimeException e) {
                // an id without a resource name
            }
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByName(g.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main trip's visits as "day/period/poi" (the POIs' guide ids), in day, period and order. */
    static List<String> visits(AppDriver driver) {
        List<String> visits = new ArrayList<>();
        // The inner joins keep only visits of the trip with ZISMAIN=1 and only those whose POI row
        // exists; ORDER BY sorts by day, then period, then order within the period.
        Cursor c = TripDao.getInstance(driver.app()).rawQuery("SELECT ZVISIT.ZDAYNUMBER, ZVISIT.ZPERIODTYPE, ZPOI.ZIDMTRIP FROM ZVISIT"
                + " JOIN ZTRIP ON ZTRIP.Z_PK=ZVISIT.ZTRIP AND ZTRIP.ZISMAIN=1 JOIN ZPOI ON ZPOI.ZIDMTRIP=ZVISIT.ZPOI"
                + " ORDER BY ZVISIT.ZDAYNUMBER, ZVISIT.ZPERIODTYPE, ZVISIT.ZORDERINPERIOD", null);
        try {
            while (c.moveToNext()) {
                visits.add(c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2));
            }
        } finally {
            // Closing in finally releases the cursor even when a read throws.
            c.close();
        }
        return visits;
    }
}
