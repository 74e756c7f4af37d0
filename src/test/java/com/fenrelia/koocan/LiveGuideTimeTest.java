/*
 * Robolectric unit tests of the DateTimeUtils guide helpers. They cover splitting "start-end"
 * ranges, comparing an "HH:mm" time with now in GMT+08:00, converting GMT+08:00 times to another
 * offset, and naming the default zone by its offset. One test changes the JVM default zone. The
 * zone captured in a field and the @After method restore it for the tests that follow.
 */
package com.fenrelia.koocan;

import com.fenrelia.koocan.utils.DateTimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The guide's times: "HH:mm-HH:mm" ranges in China's time, what has ended, and the device's own time. */
@RunWith(RobolectricTestRunner.class)
public class LiveGuideTimeTest {

    /**
     * JUnit builds a new instance for each test method, so this holds the zone as it was before
     * that test changed it.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void aRangeSplitsAtItsFirstDash() {
        // The start comes before the first dash and the end after it, trimmed, so "23:30 - 23:49"
        // still gives "23:49". A string with no dash, or one that begins with a dash, gives "".
        assertEquals("23:30", DateTimeUtils.splitToStartTime("23:30-23:49"));
        assertEquals("23:49", DateTimeUtils.splitToEndTime("23:30 - 23:49"));
        assertEquals("", DateTimeUtils.splitToStartTime("23:30"));
        assertEquals("", DateTimeUtils.splitToEndTime("-23:49"));
    }

    @Test
    public void onlyTimesStillAheadTodayInChinaAreBeforeNow() {
        long now = System.currentTimeMillis();
        SimpleDateFormat china = new SimpleDateFormat("HH:mm");
        china.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Both times are formatted in GMT+08:00; at 10:00 there, later is "10:02" and earlier is
        // "09:59".
        String later = china.format(new Date(now + 2 * 60000));
        String earlier = china.format(new Date(now - 60000));
        // Near midnight, e.g. at 23:59, later is "00:01" and earlier is "23:58", so later sorts
        // first and both checks are skipped.
        if (later.compareTo(earlier) > 0) {
            // (not across China's midnight)
            assertTrue(DateTimeUtils.currentTimeBeforeTime(later));
            assertFalse(DateTimeUtils.currentTimeBeforeTime(earlier));
        }
        // "00:00" is never still ahead today, and text that doesn't parse as a time gives false.
        assertFalse(DateTimeUtils.currentTimeBeforeTime("00:00"));
        assertFalse(DateTimeUtils.currentTimeBeforeTime("soon"));
    }

    @Test
    public void guideTimesAreShownInTheDevicesZone() {
        // The source is taken as GMT+08:00: 20:30 there is 12:30 UTC, so +09:00 gives 21:30 and
        // -05:00 gives 07:30. 02:00 becomes 18:00 of the day before, and 16:30 becomes 08:30 UTC,
        // so +05:30 gives 14:00.
        assertEquals("21:30", DateTimeUtils.getTimeZoneTime("20:30", "GMT+09:00"));
        assertEquals("07:30", DateTimeUtils.getTimeZoneTime("20:30", "GMT-05:00"));
        assertEquals("18:00", DateTimeUtils.getTimeZoneTime("02:00", "GMT+00:00"));
        assertEquals("00:00", DateTimeUtils.getTimeZoneTime("20:00", "GMT+12:00"));
        assertEquals("14:00", DateTimeUtils.getTimeZoneTime("16:30", "GMT+05:30"));
    }

    @Test
    public void theDevicesZoneIsNamedByItsStandardOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("GMT+08:00", DateTimeUtils.getSystemZoneTime());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("GMT+05:30", DateTimeUtils.getSystemZoneTime());
        // New York is named by its standard -05:00, whether or not daylight saving is in force on
        // the test day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals("GMT-05:00", DateTimeUtils.getSystemZoneTime());
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("GMT+00:00", DateTimeUtils.getSystemZoneTime());
        // Feeding the UTC name back in turns China's 20:30 into 12:30.
        assertEquals("12:30", DateTimeUtils.getTimeZoneTime("20:30", DateTimeUtils.getSystemZoneTime()));
    }
}
