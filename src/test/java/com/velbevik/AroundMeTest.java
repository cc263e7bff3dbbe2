/*
 * Drives the app's nearby button in three tests: one far from the city and then at a central
 * point, one that closes the list, and one that recreates the activity with the list open. Each
 * test builds its own AppDriver, sets the location before pressing the button, and closes the
 * driver at the end. around polls the front activity for the list dialog. rows walks the dialog's
 * view tree, keeping one page of title and distance pairs per RecyclerView. metres turns the shown
 * distances into one unit so that rows in miles, kilometres or metres can be compared.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.nearby.AroundDialogFragment;
import com.velbevik.view.fragment.nearby.AroundMeFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "Around me" button of the home screen, with the device's position, lists the guide's
 * places of each subject nearest first. Far from the guide's city, the app says so instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AroundMeTest {

    /**
     * Looked up with driver.find after the button is pressed far from the city, so any change to
     * the app's wording makes the first test fail.
     */
    private static final String NOT_ARRIVED = "It appears that you have not arrived at your destination yet. This feature will be enabled once you reach your destination.";

    /**
     * Gives up and returns null after 20 tries, with settle(500) between them.
     */
    private static DialogFragment around(AppDriver driver) {
        for (int i = 0; i < 20; i++) {
            DialogFragment d = (DialogFragment) ((FragmentActivity) driver.front()).getSupportFragmentManager()
                    .findFragmentByTag(AroundDialogFragment.class.getName());
            // A dialog that exists but has no view yet, or no poiTitleTV row yet, counts as not
            // ready, so the list must show at least one row before the dialog is returned.
            if (d != null && d.getView() != null && driver.find("poiTitleTV") != null) {
                return d;
            }
            driver.settle(500);
        }
        return null;
    }

    /** The rows of each list page under v: each page's titles and distances in the order shown. */
    private static void rows(View v, List<List<String[]>> pages) {
        // Each RecyclerView found adds one page, even an empty one, and its own descendants are
        // not searched further. Only the children that are laid out are read, so rows scrolled out
        // of view are not included.
        if (v instanceof android.support.v7.widget.RecyclerView) {
            List<String[]> page = new ArrayList<>();
            ViewGroup list = (ViewGroup) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.poiTitleTV);
                TextView distance = list.getChildAt(i).findViewById(R.id.poiDistanceTV);
                // Children that lack either text view, such as headers, are skipped.
                if (title != null && distance != null) {
                    page.add(new String[] {title.getText().toString(), distance.getText().toString()});
                }
            }
            pages.add(page);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rows(((ViewGroup) v).getChildAt(i), pages);
            }
        }
    }

    /** "0.71 mi" in metres. */
    private static double metres(String distance) {
        // For "0.71 mi" the parts are "0.71" and "mi", giving 0.71 × 1609.344 = 1142.63424. "1.2
        // km" gives 1200, and any other unit returns the number as it stands. A string with no
        // space throws on parts[1].
        String[] parts = distance.trim().split(" ");
        double value = Double.parseDouble(parts[0]);
        return parts[1].equals("mi") ? value * 1609.344 : parts[1].equals("km") ? value * 1000 : value;
    }

    @Test
    public void aroundMeListsThePlacesNearestFirstAndFarFromTheCityTheAppSaysSo() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        // in Montevideo, across the river
        driver.setLocation(-34.9011, -56.1645);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));
        // The location set before launch is the one the nearby button sees.
        driver.click("nearByBtn");
        driver.settle(2000);
        assertNotNull(driver.find(NOT_ARRIVED));
        // Dismisses the message so the button can be pressed again from the home screen.
        driver.click("OK");

        // on the Obelisco
        driver.setLocation(-34.6037, -58.3816);
        // The location changes without a relaunch, so this press must use the new position.
        driver.click("nearByBtn");
        DialogFragment dialog = around(driver);
        assertNotNull("the around-me list", dialog);
        List<List<String[]>> pages = new ArrayList<>();
        rows(dialog.getView(), pages);
        boolean museums = false;
        for (List<String[]> page : pages) {
            // Starting at 1 compares each row with the one before it within a page, and <= lets
            // equal distances pass. Order across pages is not checked, and pages with zero or one
            // row pass trivially.
            for (int i = 1; i < page.size(); i++) {
                assertTrue(page.get(i - 1)[0] + " before " + page.get(i)[0], metres(page.get(i - 1)[1]) <= metres(page.get(i)[1]));
            }
            // Only a page's first row is checked, so the flag is set only when some page starts
            // with this place.
            if (!page.isEmpty() && page.get(0)[0].equals("Casa Rosada")) {
                museums = true;
                assertEquals("0.71 mi", page.get(0)[1]);
            }
        }
        assertTrue("the museums, Casa Rosada first", museums);
        assertFalse(pages.isEmpty());
        driver.close();
    }

    @Test
    public void closingTheAroundMeListLeavesNoWaitingDialogOnTheHomeScreen() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.setLocation(-34.6037, -58.3816);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));
        driver.click("nearByBtn");
        assertNotNull("the around-me list", around(driver));
        // Back closes the list dialog before the home screen is checked.
        driver.back();
        driver.settle(500);
        // Here the tag is WaitingDialog.class.toString(), which is "class " followed by the name,
        // unlike the getName tag used for the list dialog. The lookup only works if the app tags
        // the waiting dialog the same way.
        assertNull("a waiting dialog over the home screen",
                ((FragmentActivity) driver.front()).getSupportFragmentManager().findFragmentByTag(WaitingDialog.class.toString()));
        driver.close();
    }

    @Test
    public void turningTheScreenKeepsOneAroundMeList() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.setLocation(-34.6037, -58.3816);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));
        driver.click("nearByBtn");
        assertNotNull("the around-me list", around(driver));
        // the device turns: the activity and its open dialog are built again from the saved state
        List<ActivityController<?>> stack = ReflectionHelpers.getField(driver, "stack");
        // Robolectric's recreate destroys the activity and builds it again from its saved instance
        // state, as a rotation does.
        stack.get(stack.size() - 1).recreate();
        DialogFragment dialog = around(driver);
        assertNotNull("the around-me list after turning", dialog);
        int lists = 0;
        // Counts AroundMeFragment children of the restored dialog. Exactly one means restoring did
        // not add a second list next to the restored one.
        for (Object f : dialog.getChildFragmentManager().getFragments()) {
            lists += f instanceof AroundMeFragment ? 1 : 0;
        }
        assertEquals(1, lists);
        driver.close();
    }
}
