/*
 * Builds TimeStamp values from several text forms and reads them back as DICOM DA, TM, DA_TM or a
 * canonic SQL-style string. It covers the accepted input forms and the text that is rejected. It
 * also checks dates and times that do not exist, and conversion of a zoned value to another zone.
 */
package mellevex.types.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** DICOM date/time values as the archive stores and compares them (DA, TM, DA_TM, canonic SQL form). */
public class TimeStampTest
{
    @Test
    public void dicomAndSqlFormsGiveTheSameValue()
    {
        assertEquals("20240115", new TimeStamp("20240115").getDA_TM());
        assertFalse(new TimeStamp("20240115").hasTime());
        // The dashed SQL form, the compact form with no separator and DA_TM with an underscore all
        // give 20240115_143005.
        assertEquals("20240115_143005", new TimeStamp("2024-01-15 14:30:05").getDA_TM());
        assertEquals("20240115_143005", new TimeStamp("20240115143005").getDA_TM());
        assertEquals("missing minutes and seconds are zero", "143000", new TimeStamp("20240115_1430").getTM());
        TimeStamp full = new TimeStamp("20240115143005.8767867+0200");
        assertEquals("20240115", full.getDA());
        // The seven fraction digits 8767867 are rounded to six, 876787, and the +0200 offset is
        // kept.
        assertEquals("2024-01-15 14:30:05.876787+0200", full.getCanonic(false, false, true));
        assertEquals("2024-01-15", new TimeStamp("2024/01/15").getCanonic(false));
    }

    @Test
    public void otherTextIsNoTimestamp()
    {
        TimeStamp ts = new TimeStamp("15.01.2024");
        assertFalse(ts.isValid());
        assertNull(ts.getDA_TM());
        assertEquals("", ts.getCanonic(false));
        // A trailing zone name is not accepted, and neither is null.
        assertFalse(new TimeStamp("20240115 UTC").isValid());
        assertFalse(new TimeStamp((String) null).isValid());
    }

    @Test
    public void impossibleDatesAndTimesAreNotCorrect()
    {
        assertTrue(new TimeStamp("20240229").isCorrect(null));
        StringBuilder why = new StringBuilder();
        assertFalse(new TimeStamp("20230229").isCorrect(why));
        // 2023 has no 29 February, so the date rolls over to 1 March, and the message shows both.
        assertEquals("'2023-02-29' vs '2023-03-01'", why.toString());
        // Hour 24 and minute 60 are out of range.
        assertFalse(new TimeStamp("20240115_246000").isCorrect(null));
    }

    @Test
    public void convertToMovesTheWallTimeIntoTheTargetZone()
    {
        TimeStamp ts = new TimeStamp("20240101_013000+0200");
        ts.convertTo("UTC");
        // 01:30 at +0200 is 23:30 UTC on the previous day, across the year end.
        assertEquals("20231231_233000", ts.getDA_TM());
        assertEquals("+0000", ts.getOffset());
        TimeStamp same = new TimeStamp("20240101_013000+0200");
        same.convertTo("GMT+0200");
        assertEquals("20240101_013000", same.getDA_TM());
        TimeStamp dateOnly = new TimeStamp("20240101");
        dateOnly.convertTo("UTC");
        // Without a time, convertTo leaves the date as it was.
        assertEquals("20240101", dateOnly.getDA_TM());
    }
}
