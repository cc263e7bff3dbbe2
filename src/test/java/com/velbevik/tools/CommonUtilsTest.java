/*
 * Tests CommonUtils' stored-time conversions, its day-boundary helpers and its two decrypt
 * helpers. Each test runs under a default time zone fixed at GMT+02:00, set before it and restored
 * after it. Stored times are the real instant shifted by that offset, and day bounds are computed
 * in the default zone. Both decrypt helpers are expected to throw UnsupportedOperationException.
 */
package com.velbevik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velbevik.download.ReadyCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored times, day bounds, archive extraction and the hidden-key helpers. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the default zone that was in effect before the test, so later tests in the same JVM
     * get it back.
     */
    private TimeZone savedZone;

    @Before
    public void setZone() {
        savedZone = TimeZone.getDefault();
        // A fixed-offset zone has no daylight saving, so the shift is always exactly two hours and
        // the expected values are plain arithmetic.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void storedTimesAreWallClockTimesKeptAsUtc() {
        long real = 1_600_000_000_000L;
        long stored = CommonUtils.toLocalTime(real);
        // With a +2h zone the stored value is the instant plus 7,200,000 ms: convertTimeZone with
        // true removes that shift, and with false adds it again.
        assertEquals(real + 2 * 3600_000L, stored);
        assertEquals(real, CommonUtils.convertTimeZone(stored, true));
        assertEquals(stored, CommonUtils.convertTimeZone(real, false));
    }

    @Test
    public void dayBoundsAreLocalMidnightAndLastMillisecond() {
        Calendar c = Calendar.getInstance();
        // This is 3:30 pm on 5 March in the +2h zone. Start must come back as 00:00 of the same
        // day, and end as 86,399,999 ms later, one millisecond before the next midnight. That
        // holds because the fixed zone never has 23- or 25-hour days.
        c.set(2024, Calendar.MARCH, 5, 15, 30, 0);
        long start = CommonUtils.startOfDay(c.getTimeInMillis());
        long end = CommonUtils.endOfDayMillis(c.getTimeInMillis());
        c.setTimeInMillis(start);
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(start + 86_400_000L - 1, end);
        // A midnight passed to ceilToDay must come back within that same day's bounds, both ends
        // counted.
        assertTrue(CommonUtils.isBetweenInclusive(new java.util.Date(start), CommonUtils.ceilToDay(new java.util.Date(start)), new java.util.Date(end)));
    }

    @Test
    public void hiddenKeysAreNotDecoded() {
        // fail() is reached only if the call returns normally instead of throwing the expected
        // exception.
        try {
            CommonUtils.decryptDesCbc("k", "e", "s");
            fail("decoded a hidden key");
        } catch (UnsupportedOperationException expected) {
            // the caller's failure path runs
        }
        try {
            CommonUtils.decryptAesHex("k", "00");
            fail("decoded a hidden key");
        } catch (UnsupportedOperationException expected) {
            // the caller's failure path runs
        }
    }
}
