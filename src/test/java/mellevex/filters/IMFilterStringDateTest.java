/*
 * Builds IMFilterStringDate objects from filter strings and checks how they are parsed. Absolute
 * ranges become calendars, open ranges get a growth direction, and the compound form is split into
 * day-of-week, part-of-day and zone parts. The default time zone is set to UTC before each test
 * and restored after it. This keeps the calendars and zone conversions from depending on the
 * machine's zone.
 */
package mellevex.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Date filters of lists: absolute date ranges, day of week, part of day and the filter's time zone. */
public class IMFilterStringDateTest
{
    /**
     * The JVM's default zone from before the test, restored in restore.
     */
    private TimeZone saved;

    @Before
    public void utc()
    {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore()
    {
        TimeZone.setDefault(saved);
    }

    private static String hms(Calendar c)
    {
        // Formats a calendar as yyyymmdd_hhmmss so range bounds can be compared as text.
        return String.format("%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS", c);
    }

    @Test
    public void dateRangeCoversWholeDays()
    {
        IMFilterStringDate f = new IMFilterStringDate(null, "20040518-20040519", false);
        assertEquals("20040518-20040519", f.getAbsoluteDateFilterString());
        assertEquals("20040518_000000", hms(f.getAbsoluteDateCalendars()[0]));
        // A date-only end is widened to the last second of that day, 23:59:59.
        assertEquals("20040519_235959", hms(f.getAbsoluteDateCalendars()[1]));
        assertEquals(IMFilterStringDate.NON_GROWING, f.isGrowingRange());
        assertEquals("20040518_120000-20040519_130000",
            new IMFilterStringDate(null, "20040518_120000-20040519_130000", false).getAbsoluteDateFilterString());
    }

    @Test
    public void openRangesHaveOneBound()
    {
        IMFilterStringDate from = new IMFilterStringDate(null, "20040518-", false);
        assertEquals("20040518-", from.getAbsoluteDateFilterString());
        // A range with only a start gives GROWING_UP.
        assertEquals(IMFilterStringDate.GROWING_UP, from.isGrowingRange());
        assertEquals("-20040519", new IMFilterStringDate(null, "-20040519", false).getAbsoluteDateFilterString());
        assertEquals("", new IMFilterStringDate(null, "", false).getAbsoluteDateFilterString());
    }

    @Test
    public void compoundFilterKeepsDayOfWeekAndPartOfDay()
    {
        IMFilterStringDate f = new IMFilterStringDate(null, "(20040518-20040519)(!06)(08:00-17:00)", false);
        assertEquals("!06", f.m_dowFilterStr);
        assertEquals("08:00-17:00", f.m_podFilterStrTZC);
        // With no zone part in the input, toString appends [$$server$$].
        assertEquals("(20040518-20040519)(!06)(08:00-17:00)[$$server$$]", f.toString());
    }

    @Test
    public void filterZoneMovesTheRangeAndThePartOfDayToServerTime()
    {
        IMFilterStringDate f = new IMFilterStringDate(null, "(20040518-20040519)()(22:00-23:30)[GMT-01:00]", true);
        // At GMT-01:00 the dates shift one hour forward to UTC, so 18 May 00:00 becomes 01:00. The
        // window 22:00-23:30 becomes 23:00-00:30, which crosses midnight, so it is stored as the
        // complement !00:30-23:00.
        assertArrayEquals(new String[] { "2004-05-18 01:00:00", "2004-05-20 00:59:59" },
            f.getAbsoluteTZConvertedDateFilterString(true));
        assertEquals("a part of day that now spans midnight is the complement",
            "!00:30-23:00", f.m_podFilterStrTZC);
        IMFilterStringDate east = new IMFilterStringDate(null, "(20040518-)()(22:00-23:30)[GMT+01:00]", true);
        // At GMT+01:00 the same window moves one hour back, to 21:00-22:30, and stays within the
        // day.
        assertEquals("21:00-22:30", east.m_podFilterStrTZC);
    }
}
