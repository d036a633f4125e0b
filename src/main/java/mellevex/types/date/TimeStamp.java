package mellevex.types.date;

import com.calretro.pacs.services.usermanager.client.Session;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility helper that provides support for dealing with date/time values.
 * Class parses and stores timestamp values and converts them to specified timezone.
 */
public class TimeStamp
{
    //                     (yyyy-mm-dd | yyyymmdd) (hh:mm:ss.f) (tz)
    static Pattern REGEX_PATTERN = Pattern.compile("(\\p{Digit}{4})[-/]?(\\p{Digit}{2})[-/]?(\\p{Digit}{2})" +
                                                   "[_ ]?((\\p{Digit}{2})([:]?(\\p{Digit}{2})?([:]?(\\p{Digit}{2})?(\\.\\p{Digit}{1,})?)?)?)?([+-]\\p{Digit}{4})?");

    /**
     * Each part stays null until it is set; a null year marks an unparsed timestamp and a null
     * hour marks a date with no time.
     */
    String m_year;
    String m_month;
    String m_day;
    String m_hour;
    String m_minute;
    String m_second;
    String m_fragment;
    String m_offset;

    /**
     * Constructor. Creates the current timestamp.
     *
     * @param useSessionTZ Flag to use timezone of session.
     * @param session      Session object.
     */
    public TimeStamp(boolean useSessionTZ, Session session)
    {
        Calendar cal = null;

        // The session zone is used only when requested and present; otherwise the JVM default zone
        // is used.
        if ((useSessionTZ) && (session != null) && (session.getTimeZone() != null))
        {
            cal = Calendar.getInstance(TimeZone.getTimeZone(session.getTimeZone()));
        }

        if (cal == null)
        {
            cal = Calendar.getInstance();
        }

        m_year = String.format("%1$tY", cal);
        m_month = String.format("%1$tm", cal);
        m_day = String.format("%1$td", cal);
        m_hour = String.format("%1$tH", cal);
        m_minute = String.format("%1$tM", cal);
        m_second = String.format("%1$tS", cal);
        m_fragment = "";
        // The %tz conversion gives the zone offset as +hhmm, the same shape the parser accepts,
        // e.g. "+0200".
        m_offset = String.format("%1$tz", cal);
    }

    /**
     * Constructor. Creates a timestamp from a Calendar object.
     *
     * @param calendar        The source Calendar.
     * @param ignoreEmptyTime If time is zero then ignore it
     */
    public TimeStamp(Calendar calendar, boolean ignoreEmptyTime)
    {
        m_year = String.format("%1$tY", calendar);
        m_month = String.format("%1$tm", calendar);
        m_day = String.format("%1$td", calendar);

        // Exact midnight, down to the millisecond, is treated as "no time", so hour, minute,
        // second, fragment and offset stay null and getTM() returns null.
        if (ignoreEmptyTime && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 &&
            calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0)
        {
            return;
        }

        m_hour = String.format("%1$tH", calendar);
        m_minute = String.format("%1$tM", calendar);
        m_second = String.format("%1$tS", calendar);
        m_fragment = "";
        m_offset = String.format("%1$tz", calendar);
    }

    /**
     * Constructor. Creates a timestamp from a timestamp string.
     *
     * @param timestamp The timestamp string to parse.
     */
    public TimeStamp(String timestamp)
    {
        m_year = null;
        m_month = null;
        m_day = null;
        m_hour = null;
        m_minute = null;
        m_second = null;
        m_fragment = null;
        m_offset = null;
        // A string that is null or does not match leaves every part null, so isValid() returns
        // false rather than an exception being thrown.
        parse(timestamp);
    }

    /**
     * Method for parsing the timestamp.
     *
     * @param timestamp The timestamp string to parse.
     */
    private void parse(String timestamp)
    {
        if (timestamp == null)
        {
            return;
        }

        Matcher m = REGEX_PATTERN.matcher(timestamp);

        // matches() requires the whole string to fit, so trailing text such as a zone name makes
        // the timestamp invalid.
        if (!m.matches())
        {
            return; // timestamp not found
        }

        MatchResult mr = m.toMatchResult();

        m_year = mr.group(1);
        m_month = mr.group(2);
        m_day = mr.group(3);

        // Group 4 wraps the whole time part; when it is absent, minute, second and fragment are
        // not read at all.
        if (mr.group(4) == null)
        {
            // no time
            return;
        }

        m_hour = mr.group(5);
        // A time given as hours only, e.g. "20240115 14", becomes 14:00:00 with an empty fragment.
        m_minute = mr.group(7) == null ? "00" : mr.group(7);
        m_second = mr.group(9) == null ? "00" : mr.group(9);
        m_fragment = mr.group(10) == null ? "" : mr.group(10);
        // The offset stays null when absent; getOffset() and getCanonic() then derive it from the
        // default zone.
        m_offset = mr.group(11);
    }

    /**
     * Get the year as string.
     *
     * @return string representing the year portion of the timestamp.
     */
    String getYear()
    {
        return m_year;
    }

    /**
     * Get the month as string.
     *
     * @return string representing the month portion of the timestamp.
     */
    String getMonth()
    {
        return m_month;
    }

    /**
     * Get the day as string.
     *
     * @return string representing the day portion of the timestamp.
     */
    String getDay()
    {
        return m_day;
    }

    /**
     * Get the hour as string.
     *
     * @return string representing the hour portion of the timestamp.
     */
    String getHour()
    {
        return m_hour;
    }

    /**
     * Get the minute as string.
     *
     * @return string representing the minute portion of the timestamp.
     */
    String getMinute()
    {
        return m_minute;
    }

    /**
     * Get the second as string.
     *
     * @return string representing the second portion of the timestamp.
     */
    String getSecond()
    {
        return m_second;
    }

    /**
     * Get the date value (DICOM format: YYYYMMDD).
     *
     * @return date portion of the timestamp at DICOM format.
     */
    public String getDA()
    {
        if (m_year == null)
        {
            return null;
        }

        // The parts are concatenated as stored, e.g. "2024", "01", "15" give "20240115".
        return m_year + m_month + m_day;
    }

    /**
     * Get the time value (DICOM format: hhmmss)
     *
     * @return time portion of the timestamp at DICOM format.
     */
    public String getTM()
    {
        if (m_hour == null)
        {
            return null;
        }

        return m_hour + m_minute + m_second;
    }

    /**
     * Get the date-time value (DICOM format: YYYYMMDD_hhmmss)
     *
     * @return date_time portion of the timestamp at DICOM format.
     */
    public String getDA_TM()
    {
        String date = getDA();
        String time = getTM();

        // A date without time is returned as the date alone with no "_" separator; an invalid
        // timestamp gives null.
        if ((date == null) || (time == null))
        {
            return date;
        }

        return date + "_" + time;
    }

    /**
     * Gets the offset in "+hhmm" format
     *
     * @return time offset in "+hhmm" format
     */
    String getOffset()
    {
        // When no offset was parsed, calcOffset() computes one and also stores it in m_offset.
        if (m_offset != null)
        {
            return (m_offset);
        }

        return (calcOffset());
    } // getOffset

    /**
     * Checks that timestamp have valid year, month and day.
     *
     * @return true if the timestamp is valid, otherwise false.
     */
    public boolean isValid()
    {
        return m_year != null;
    }

    /**
     * Check if the timestamp have a time portion set.
     *
     * @return true if the time portion is not empty.
     */
    public boolean hasTime()
    {
        return m_hour != null;
    }

    /**
     * Clear empty time portion.
     */
    void clearEmptyTime()
    {
        // Exact midnight to the second counts as empty; any fragment is kept but is no longer
        // output because getCanonic() returns the date alone.
        if ("000000".equals(getTM()))
        {
            m_hour = null;
            m_minute = null;
            m_second = null;
        }
    }

    /**
     * Get current timestamp as calendar object.
     *
     * @return Calendar object representing the current timestamp.
     */
    public Calendar getCalendar()
    {
        if (!isValid())
        {
            return null;
        }

        int nYears = Integer.parseInt(m_year);
        int nMonths = Integer.parseInt(m_month);
        int nDays = Integer.parseInt(m_day);

        if (!hasTime())
        {
            // Only year, month and day are set, so the hour, minute, second and millisecond of the
            // current moment remain.
            Calendar cal = Calendar.getInstance();

            // Calendar months are zero-based, so January, stored as "01", becomes 0.
            cal.set(nYears, nMonths - 1, nDays);

            return cal;
        }

        int nHours = Integer.parseInt(m_hour);
        int nMinutes = Integer.parseInt(m_minute);
        int nSeconds = Integer.parseInt(m_second);

        // A parsed offset becomes a fixed zone ID such as "GMT+0200"; without one the wall time is
        // read in the default zone.
        TimeZone timeZone = (m_offset == null) ? TimeZone.getDefault() :
                            TimeZone.getTimeZone("GMT" + m_offset);

        Calendar cal = Calendar.getInstance(timeZone);

        // Milliseconds are not set and keep the current instant's value; the fragment is not
        // applied.
        cal.set(nYears, nMonths - 1, nDays, nHours, nMinutes, nSeconds);

        return cal;
    }

    /**
     * Check correctness of timestamp. The method compare current timestamp and the Calendar timestamp.
     *
     * @param errorInfoTo StringBuilder for error details
     * @return true if timestamp is correct, otherwise false.
     */
    public boolean isCorrect(StringBuilder errorInfoTo)
    {
        // Lenient Calendar normalizes out-of-range fields, e.g. 2023-02-30 rolls to 2023-03-02; a
        // field that differs after set() reveals that the input was not a real date.
        Calendar cal = Calendar.getInstance();
        // This method assumes the timestamp is valid; m_year being null makes parseInt throw.
        int nYears = Integer.parseInt(m_year);
        int nMonths = Integer.parseInt(m_month);
        int nDays = Integer.parseInt(m_day);
        String formatStr;

        if (!hasTime())
        {
            cal.set(nYears, nMonths - 1, nDays);

            if ((nYears == cal.get(Calendar.YEAR)) && (nMonths == cal.get(Calendar.MONTH) + 1) && (nDays == cal.get(Calendar.DAY_OF_MONTH)))
            {
                return true;
            }

            if (errorInfoTo != null)
            {
                formatStr = "%1$tY-%1$tm-%1$td";
                errorInfoTo.append(String.format("'%04d-%02d-%02d'", nYears, nMonths, nDays));
                errorInfoTo.append(" vs '").append(String.format(formatStr, cal)).append("'");
            }

            return false;
        }

        int nHours = Integer.parseInt(m_hour);
        int nMinutes = Integer.parseInt(m_minute);
        int nSeconds = Integer.parseInt(m_second);

        cal.set(nYears, nMonths - 1, nDays, nHours, nMinutes, nSeconds);

        if ((nYears == cal.get(Calendar.YEAR)) && (nMonths == cal.get(Calendar.MONTH) + 1) && (nDays == cal.get(Calendar.DAY_OF_MONTH)) && (nHours == cal.get(Calendar.HOUR_OF_DAY)) &&
            (nMinutes == cal.get(Calendar.MINUTE)) && (nSeconds == cal.get(Calendar.SECOND)))
        {
            return true;
        }

        if (errorInfoTo != null)
        {
            formatStr = "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS";
            // The time fields use space padding (%2d), not zero padding, e.g. " 9: 5: 0".
            errorInfoTo.append(String.format("'%04d-%02d-%02d %2d:%2d:%2d'", nYears, nMonths, nDays, nHours, nMinutes,
                                             nSeconds));
            errorInfoTo.append(" vs '").append(String.format(formatStr, cal)).append("'");
        }

        return false;
    }

    /**
     * Converts current timestamp timezone to specified timezone.
     *
     * @param timeZone Target timezone
     */
    public void convertTo(String timeZone)
    {
        if (!hasTime())
        {
            return;
        }

        if (timeZone == null)
        {
            if (m_offset == null)
            {
                return;
            }
        }
        else
        {
            // When the target matches the stored offset written as "GMT+hhmm", there is nothing to
            // convert; other IDs for the same zone still convert.
            if (timeZone.equals("GMT" + m_offset))
            {
                return;
            }
        }

        int nYears = Integer.parseInt(m_year);
        int nMonths = Integer.parseInt(m_month);
        int nDays = Integer.parseInt(m_day);
        int nHours = Integer.parseInt(m_hour);
        int nMinutes = Integer.parseInt(m_minute);
        int nSeconds = Integer.parseInt(m_second);

        TimeZone fromTZ =
            (m_offset == null) ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT" + m_offset);
        Calendar fromCal = Calendar.getInstance(fromTZ);

        TimeZone toTZ = (timeZone == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        Calendar toCal = Calendar.getInstance(toTZ);

        fromCal.set(nYears, nMonths - 1, nDays, nHours, nMinutes, nSeconds);
        // The instant is carried over and the wall-clock fields are read back in the target zone.
        toCal.setTimeInMillis(fromCal.getTimeInMillis());

        m_year = String.format("%1$tY", toCal);
        m_month = String.format("%1$tm", toCal);
        m_day = String.format("%1$td", toCal);
        m_hour = String.format("%1$tH", toCal);
        m_minute = String.format("%1$tM", toCal);
        m_second = String.format("%1$tS", toCal);
        // The fragment is not changed by conversion; the offset is replaced with the target zone's
        // offset at that instant.
        m_offset = String.format("%1$tz", toCal);
    }

    /**
     * Calculates the offset in "+hhmm" format.
     *
     * @return time offset in "+hhmm" format
     */
    String calcOffset()
    {
        if (!hasTime())
        {
            return (""); // nothing to do
        }

        int nYears = Integer.parseInt(m_year);
        int nMonths = Integer.parseInt(m_month);
        int nDays = Integer.parseInt(m_day);
        int nHours = Integer.parseInt(m_hour);
        int nMinutes = Integer.parseInt(m_minute);
        int nSeconds = Integer.parseInt(m_second);

        Calendar cal = Calendar.getInstance();
        // The offset is taken for this date, so daylight saving time applies, e.g. +0100 in winter
        // and +0200 in summer for the same zone.
        cal.set(nYears, nMonths - 1, nDays, nHours, nMinutes, nSeconds);

        m_offset = String.format("%1$tz", cal);

        return (m_offset);
    } // calcOffset

    /**
     * Converts current timestamp timezone from specified timezone.
     *
     * @param timeZone Source timezone
     */
    public void convertFrom(String timeZone)
    {
        if (!hasTime())
        {
            return;
        }

        if (timeZone == null)
        {
            return;
        }

        TimeZone fromTZ = TimeZone.getTimeZone(timeZone);
        TimeZone toTZ = TimeZone.getDefault();

        // Zones with identical rules need no conversion even when their IDs differ.
        if (toTZ.hasSameRules(fromTZ))
        {
            return;
        }

        int nYears = Integer.parseInt(m_year);
        int nMonths = Integer.parseInt(m_month);
        int nDays = Integer.parseInt(m_day);
        int nHours = Integer.parseInt(m_hour);
        int nMinutes = Integer.parseInt(m_minute);
        int nSeconds = Integer.parseInt(m_second);

        Calendar fromCal = Calendar.getInstance(fromTZ);
        Calendar toCal = Calendar.getInstance(toTZ);

        fromCal.set(nYears, nMonths - 1, nDays, nHours, nMinutes, nSeconds);
        toCal.setTimeInMillis(fromCal.getTimeInMillis());

        m_year = String.format("%1$tY", toCal);
        m_month = String.format("%1$tm", toCal);
        m_day = String.format("%1$td", toCal);
        m_hour = String.format("%1$tH", toCal);
        m_minute = String.format("%1$tM", toCal);
        m_second = String.format("%1$tS", toCal);
        m_offset = String.format("%1$tz", toCal);
    }

    /**
     * Converts current timestamp to its canonical form: yyyy-mm-dd or yyyy-mm-dd hh:mm:ss
     *
     * @param convToLocal Convert to local time
     * @return Canonic string value
     */
    public String getCanonic(boolean convToLocal)
    {
        return getCanonic(convToLocal, false);
    }

    /**
     * Converts current timestamp to its canonical form: yyyy-mm-dd or yyyy-mm-dd hh:mm:ss
     *
     * @param convToLocal     Convert to local time
     * @param ignoreFragments Not used
     * @return Canonic string value
     */
    public String getCanonic(boolean convToLocal, boolean ignoreFragments)
    {
        return getCanonic(convToLocal, ignoreFragments, false);
    }

    /**
     * Gets the canonic fragment of the timestamp.
     * Parsed string could be like .8767867; it is rounded to at most 6 digits
     * and trailing zeroes are dropped (#.######).
     *
     * @return The canonic fragment.
     */
    String getCanonicFragment()
    {
        if (m_fragment == null || (!m_fragment.startsWith(".")))
        {
            return "";
        }

        try
        {
            // Parsing ".8767867" gives 0.8767867; formatting "#.######" rounds it to "0.876787"
            // and substring(1) drops the leading 0.
            Double d = Double.parseDouble(m_fragment);

            if (d == 0)
            {
                return "";
            }

            String canon = new DecimalFormat("#.######").format(d);

            // A value that rounds below 0.0000005 formats as "0" and is output as ".000000"; a
            // value that rounds up to "1" would give an empty string.
            return "0".equals(canon) ? ".000000" : canon.substring(1);
        }
        catch (Throwable th)
        {
        }

        return "";
    }

    /**
     * Converts current timestamp to its canonical form: yyyy-mm-dd or yyyy-mm-dd hh:mm:ss
     * followed by the fragment and, optionally, the offset.
     *
     * @param convToLocal     Convert to local time
     * @param ignoreFragments Not used
     * @param includeOffset   Append the offset
     * @return Canonic string value including timezone
     */
    public String getCanonic(boolean convToLocal, boolean ignoreFragments, boolean includeOffset)
    {
        if (!isValid())
        {
            return "";
        }

        if (!hasTime())
        {
            return m_year + "-" + m_month + "-" + m_day;
        }

        // This converts the object in place, so after the call the stored fields and offset are in
        // local time.
        if (convToLocal && (m_offset != null))
        {
            convertTo(null);
        }

        String strOffset = "";

        if (includeOffset)
        {
            // Without includeOffset, the output carries no offset even when one was parsed.
            strOffset = (m_offset == null) ? calcOffset() : m_offset;
        }

        return m_year + "-" + m_month + "-" + m_day + " " + m_hour + ":" + m_minute + ":" + m_second +
               getCanonicFragment() + strOffset;
    }
}
