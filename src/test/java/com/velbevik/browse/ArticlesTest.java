package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.view.GuideTreeArticleListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 10: the practical-info articles, their sub-articles and texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ArticlesTest {

    @Test
    public void articlesOpenTheirSubArticlesAndTexts() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        assertTrue(driver.click("Practical info"));
        assertNotNull(driver.find("Money"));
        assertTrue(driver.click("Getting around"));
        assertTrue(driver.click("Subway"));
        assertEquals("Subway", ((android.widget.TextView) driver.find("titleTV")).getText().toString());
        driver.back();
        driver.back();
        driver.back();

        // the bottom bar's info tab: the same articles as a list, and the tree of one
        assertTrue(driver.click("shareRL"));
        assertTrue(driver.click("Getting around"));
        assertNotNull(driver.waitFor(GuideTreeArticleListActivity.class, 10000));
        assertNotNull(driver.find("Buses"));
        driver.back();
        // Money's sub-article without any text is left out: its one other sub-article opens at once
        assertTrue(driver.click("Money"));
        assertEquals("Tipping", ((android.widget.TextView) driver.find("titleTV")).getText().toString());
        driver.close();
    }
}
