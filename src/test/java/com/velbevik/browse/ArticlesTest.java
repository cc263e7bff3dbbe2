/*
 * Tests the practical-info articles in three ways. One walks through the home screen's article
 * list and the bottom bar's info tab with the driver. One runs the info screen's article loading
 * only after that screen has been destroyed. One queries the description table directly through
 * the DAO. Every Screen call is asserted, so a missing view fails at the step it belongs to.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Description;
import com.velbevik.view.GuideTreeArticleListActivity;
import com.velbevik.view.settings.GeneralInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The practical-info articles, their sub-articles and texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ArticlesTest {

    @Test
    public void articlesOpenTheirSubArticlesAndTexts() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Practical info"));
        assertNotNull(Screen.await(driver, "Money"));
        assertTrue(Screen.tap(driver, "Getting around"));
        assertTrue(Screen.tap(driver, "Subway"));
        assertTrue(Screen.shows(driver, "titleTV", "Subway"));
        // The three backs undo the three taps, so the next part starts again from the home screen.
        driver.back();
        driver.back();
        driver.back();

        // the bottom bar's info tab: the same articles as a list, and the tree of one
        assertTrue(Screen.tap(driver, "shareRL"));
        assertTrue(Screen.tap(driver, "Getting around"));
        // The tree screen must open within the 10000 limit before its sub-articles are looked for.
        assertNotNull(driver.waitFor(GuideTreeArticleListActivity.class, 10000));
        assertNotNull(Screen.await(driver, "Buses"));
        driver.back();
        // Money's sub-article without any text is left out: its one other sub-article opens at once
        assertTrue(Screen.tap(driver, "Money"));
        assertTrue(Screen.shows(driver, "titleTV", "Tipping"));
        driver.close();
    }

    @Test
    public void articlesThatArriveAfterARotationLeaveTheDestroyedScreenAlone() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // A PausedExecutorService holds the AsyncTask work it is given until runAll. Setting it as
        // the AsyncTask executor keeps the info screen's loads from running while the screen is
        // alive.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        // the device turns while the info tab's articles load: that screen is destroyed, not finished
        Robolectric.buildActivity(GeneralInfoActivity.class, new Intent(driver.app(), GeneralInfoActivity.class)
                .putExtra("title_key", "Practical info")).setup().pause().stop().destroy();
        // The queued loads run only now, after the screen is gone, and idling the main looper
        // delivers their results to it. The test has no assertion: it passes as long as nothing
        // throws.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        driver.close();
    }

    @Test
    public void anArticleWithTextOnlyInAnotherLanguageShowsThatText() {
        TripDao dao = TripDao.getInstance(RuntimeEnvironment.getApplication());
        // Article 2999's only description row is in 'fr', so the lookup below has no text in any
        // other language.
        dao.execSql("INSERT INTO ZDESCRIPTION (ZIDMTRIP, ZARTICLE, ZLANGUAGE, ZTEXTHTML) VALUES (2999, 2999, 'fr', '<p>Pourboire</p>')");
        // Reading textHtml straight off the result requires findForArticle to return that French
        // row rather than nothing.
        assertEquals("<p>Pourboire</p>", Description.findForArticle(2999, dao).textHtml);
    }
}
