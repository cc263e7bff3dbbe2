/*
 * Checks two gauge views. ClosedTomorrowSpeedView picks its indicator colour from the value's
 * band, and setSpeed returns the view, so the calls chain. ScaledSpeedView labels a tick with its
 * value divided by twenty.
 */
package com.velbevik.view.fragment.travel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import ar.gob.buenosaires.baturismo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The delay gauge's needle colour follows the delay index bands. */
@RunWith(RobolectricTestRunner.class)
public class ClosedTomorrowSpeedViewTest {

    @Test
    public void colourBandsAreOpenThenClosedTomorrowThenClosedToday() {
        Context context = RuntimeEnvironment.getApplication();
        // Values below 40 get the fixed colour; 40 itself is already in the closed-tomorrow band,
        // and 70 in the closed-today band, so each lower bound is inclusive.
        assertEquals(Color.parseColor("#33AA64"), new ClosedTomorrowSpeedView(context).setSpeed(39.9f).getIndicatorColor());
        assertEquals(ContextCompat.getColor(context, R.color.closedTomorrowColor),
                new ClosedTomorrowSpeedView(context).setSpeed(40f).getIndicatorColor());
        assertEquals(ContextCompat.getColor(context, R.color.closedTodayColor),
                new ClosedTomorrowSpeedView(context).setSpeed(70f).getIndicatorColor());
    }

    @Test
    public void riskGaugeLabelsAreScaledDownByTwenty() {
        ScaledSpeedView view = new ScaledSpeedView(RuntimeEnvironment.getApplication());
        // 100 / 20 = 5 becomes "5", and 59 / 20 = 2.95 becomes "2", so the fraction is dropped
        // rather than rounded.
        assertEquals("5", view.getTickLabel(100f));
        assertEquals("2", view.getTickLabel(59f));
    }
}
