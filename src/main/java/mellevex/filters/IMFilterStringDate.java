/*
 * Parses a date filter string of the form "(date)(day-of-week)(part-of-day)[zone]", or a bare date
 * part, into form state and calendar ranges. The constructor first turns search-style input into a
 * condition through IMFilterString, then fills the date, day-of-week and part-of-day fields, and
 * always ends in generateConvertedParts. That step builds two ranges from the date text:
 * m_dateFilterABS with no zone and m_dateFilterTZC in the filter zone. It also shifts the
 * part-of-day window into the system zone. The getters then give these ranges on request as
 * compact or MySQL date strings or epoch millis, and toString rebuilds the filter text.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.util.Helper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class IMFilterStringDate {
    /**
     * The fields ending in C hold "CHECKED" or "" and drive isGrowingRange; val/unit hold the
     * number and unit of a relative bound; m_valAfter and m_valBefore hold a yyyyMMdd date.
     * parseDate resets and fills all of them.
     */
    String m_isOlderC, m_valOlder, m_unitOlder, m_isNewerC, m_valNewer, m_unitNewer, m_isFurtherC, m_isCloserC, m_isAfterC, m_valAfter, m_isBeforeC, m_valBefore;

    //various part-strings for reuse
    String m_dateFilterStr = "";  //the filter string
    /**
     * Index 0 is the lower bound and index 1 the upper bound; a null entry means that side is
     * open.
     */
    private Calendar m_dateFilterABS[]; //from & to, not depending on timezone
    /**
     * Same layout as m_dateFilterABS, but relative and absolute parts are read as wall-clock times
     * in the filter zone from getFilterTimeZone.
     */
    private Calendar m_dateFilterTZC[]; //from & to, converted to current timezone
    public String m_dowFilterStr = "";  //day of week filterstring: 0..6
    private String m_podFilterStr = "";  //part of day filterstring: 13:00-14:00
    public String m_podFilterStrTZC = "";  //part of day filterstring converted for current timezone

    private String m_timezoneMode;

    //filter stuff
    public static final int NON_GROWING = 0;
    public static final int GROWING_UP = 1;
    public static final int GROWING_DOWN = 2;

    public int isGrowingRange() {
        // Up only when an absolute lower bound is set without an upper one; down when an older or
        // closer relative bound is set with neither a further nor a newer one. For example,
        // parsing "3 days-" sets only m_isOlderC, giving GROWING_DOWN.
        return (m_isAfterC.length() > 0 && m_isBeforeC.length() == 0) ? GROWING_UP : (((m_isOlderC.length() > 0 || m_isCloserC.length() > 0) && m_isFurtherC.length() == 0 && m_isNewerC.length() == 0) ? GROWING_DOWN : NON_GROWING);
    }

    //each calculated on request
    public String getAbsoluteTZConvertedDateFilterString() { //+/- delimiters to be removed by cs-engine
        String[] parts = getAbsoluteTZConvertedDateFilterString(false);
        // Both bounds open yields "", otherwise "from-to" with an empty side for an open bound,
        // for example "20040518_000000-".
        return (parts[0].length() <= 0 && parts[1].length() <= 0) ? "" : parts[0] + '-' + parts[1];
    }

    //each calculated on request
    public Long[] getAbsoluteTZConvertedDateLongRange() {
        return new Long[]{m_dateFilterTZC[0] == null ? null : m_dateFilterTZC[0].getTimeInMillis(), m_dateFilterTZC[1] == null ? null : m_dateFilterTZC[1].getTimeInMillis()};
    }

    //each calculated on request
    public String[] getAbsoluteTZConvertedDateFilterString(boolean isMySQL) { //+/- delimiters to be removed by cs-engine
        // Each bound is formatted on its own, so an open side is "" and the array always has two
        // entries.
        return new String[]{m_dateFilterTZC[0] == null ? "" : calendar2Str(m_dateFilterTZC[0], isMySQL), m_dateFilterTZC[1] == null ? "" : calendar2Str(m_dateFilterTZC[1], isMySQL)};
    }

    //each calculated on request
    public String getAbsoluteDateFilterString() { //+/- delimiters to be removed by cs-engine
        if (m_dateFilterABS[0] == null && m_dateFilterABS[1] == null) {
            return "";
        }
        // Uses the zone-free bounds and the compact format, never the MySQL one.
        return (m_dateFilterABS[0] == null ? "" : calendar2Str(m_dateFilterABS[0], false)) + '-' + (m_dateFilterABS[1] == null ? "" : calendar2Str(m_dateFilterABS[1], false));
    }

    //each calculated on request
    public Long[] getAbsoluteDateLongRange() {
        return new Long[]{m_dateFilterABS[0] == null ? null : m_dateFilterABS[0].getTimeInMillis(), m_dateFilterABS[1] == null ? null : m_dateFilterABS[1].getTimeInMillis()};
    }

    public Calendar[] getAbsoluteDateCalendars() {
        // Hands out the field array itself, so changes made by a caller show up in every later
        // getter.
        return m_dateFilterABS;
    }

    /**
     * replaces: "<low>+<high>" with: "+<high>-+<low>"
     * the old format supported future filter after the lower unit
     * separation character '+', which is replaced by new format, having upper unit
     * on the left side, followed by separation character '-'
     */
    public static String convertLegacyFutureFilter(String initVal) {
        // Only strings with a '+' and no '-' are rewritten. "4 weeks+2 months" splits at index 7
        // into "+4 weeks" and "+2 months", giving "+2 months-+4 weeks". An empty left side becomes
        // "+0 minutes", so "+3 days" gives "+3 days-+0 minutes".
        if (initVal.indexOf('+') != -1 && initVal.indexOf('-') == -1) {
            int _Pos = initVal.indexOf('+');
            String l = initVal.substring(0, _Pos);
            l = l.length() > 0 ? ("+" + l) : "+0 minutes";
            String r = initVal.substring(_Pos + 1);
            r = r.length() > 0 ? ("+" + r) : r;
            initVal = r + '-' + l;
        }
        return initVal;
    }

    /**
     * Milliseconds are left as they are; only hour, minute and second move to 00:00:00 or
     * 23:59:59.
     */
    private static void setDayBoundary(Calendar cal, boolean isUpper) {
        if (isUpper) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }
    }

    /**
     * Turns one side of a date filter into a Calendar starting from the current time. An absolute
     * side is yyyyMMdd or yyyyMMdd_HHmmss. A relative side is "<n> <unit>", which moves into the
     * past unless n starts with '+'. isUpper picks the end rather than the start of a day or
     * period. Null or empty input yields null.
     */
    private static final Calendar convertDateFilterPartToCalendar(Session session, String rel, boolean isUpper, String sourceTimeZone) {
        //+8 weeks-+4 months; +1 years-+2 weeks; 6 months-4 weeks
        //20040518_120000-20040519_120000
        //+0 minutes-+7 days
        //20040518-20040519

        if (rel == null || rel.length() == 0) {
            return null;
        }

        Calendar cal = new GregorianCalendar();

        //check for timezone calculation
        TimeZone origTZ = null;
        // With a source zone, the fields below are set as wall-clock values in that zone; the
        // finally block switches back to the original zone afterwards.
        if (sourceTimeZone != null) {
            origTZ = cal.getTimeZone();
            cal.setTimeZone(TimeZone.getTimeZone(sourceTimeZone));
        }
        try {
            int p = rel.indexOf(' ');
            if (p < 0) { // absolute date
                cal.set(Calendar.YEAR, Integer.parseInt(rel.substring(0, 4)));
                cal.set(Calendar.MONTH, Integer.parseInt(rel.substring(4, 6)) - 1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(rel.substring(6, 8)));
                // A time is read only when '_' sits right after the eight date digits; otherwise
                // "20040519" with isUpper gives 2004-05-19 23:59:59.
                if (rel.indexOf('_') == 8) {
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(rel.substring(9, 11)));
                    cal.set(Calendar.MINUTE, Integer.parseInt(rel.substring(11, 13)));
                    cal.set(Calendar.SECOND, Integer.parseInt(rel.substring(13, 15)));
                } else {
                    setDayBoundary(cal, isUpper);
                }
                return cal;
            }
            String relUnit = rel.substring(p + 1);
            String relVal = rel.substring(0, p);
            // The default sign is -1, so "4 weeks" means four weeks ago and "+4 weeks" four weeks
            // ahead.
            int relMod = -1;
            if (relVal.startsWith("+")) {
                relMod = 1;
                relVal = relVal.substring(1);
            }
            int relValInt = Integer.parseInt(relVal);
            String first = ServerConfigReader.loadTagString(session, "serverConfig/guiformat/firstdayofweek");
            // The configured value is shifted by one to match Calendar's numbering, where SUNDAY
            // is 1, so a configured 0 means Sunday.
            cal.setFirstDayOfWeek(Integer.parseInt(first) + 1);

            // Every unit except minutes and hours starts from a day boundary, including months,
            // years and the period units below, so the range covers whole days.
            if (!(relUnit.equals("minutes") || relUnit.equals("hours"))) { //beautify for days/weeks, if possible
                setDayBoundary(cal, isUpper);
            }
            if (relUnit.equals("minutes") || relUnit.equals("hours") || relUnit.equals("days") || relUnit.equals("weeks")) {
                // Step in milliseconds: minutes 60,000, hours 3,600,000, days 86,400,000, weeks
                // 604,800,000. For example, a lower "2 days" is today 00:00:00 minus 172,800,000
                // ms.
                long quantum = 60000L;
                if (!relUnit.equals("minutes")) {
                    quantum *= 60L;
                    if (!relUnit.equals("hours")) {
                        quantum *= 24L;
                        if (!relUnit.equals("days")) {
                            quantum *= 7L;
                        }
                    }
                }
                cal.setTimeInMillis(cal.getTimeInMillis() + relValInt * relMod * quantum);
                return cal;
            }
            if (relUnit.equals("months") || relUnit.equals("years")) {
                // Calendar.add keeps month lengths, so one month back from 31 March lands on the
                // last day of February.
                cal.add(relUnit.equals("months") ? Calendar.MONTH : Calendar.YEAR, relValInt * relMod);
                return cal;
            }
            // "CW" moves to the first day of the current week and then by 7-day steps; "CM", "CQ"
            // and "CY" move to the first day of the month, quarter or year and then step by 1, 3
            // or 12 months.
            if (relUnit.equals("CW")) {
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                cal.add(Calendar.DAY_OF_MONTH, relValInt * relMod * 7);
            }
            if (relUnit.equals("CM")) {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, relValInt * relMod);
            }
            if (relUnit.equals("CQ")) {
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // The quarter start is the month index minus its remainder by three. In May (index
                // 4) that is one month back to 1 April; "1 CQ" adds a further -3 months, landing
                // on 1 January.
                cal.add(Calendar.MONTH, -1 * (cal.get(Calendar.MONTH) % 3) + relValInt * relMod * 3);
            }
            if (relUnit.equals("CY")) {
                cal.set(Calendar.DAY_OF_YEAR, 1);
                cal.add(Calendar.YEAR, relValInt * relMod);
            }
            // An upper period bound steps back one day to the end of the previous period, because
            // the time is already 23:59:59; in May, "+1 CM" goes to 1 June and then to 31 May
            // 23:59:59. Unknown units also reach this line with only the day-boundary change.
            if (isUpper) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            return cal;
        } finally {
            // Restoring the zone keeps the instant, so later field reads and formatting use the
            // original zone.
            if (origTZ != null) {
                cal.getTimeInMillis(); // fixes the instant from the fields while the source zone is set
                cal.setTimeZone(origTZ);
            }
        }
    }

    /**
     * MySQL output is "yyyy-MM-dd HH:mm:ss". Otherwise the time part "_HHmmss" is left out only
     * when the whole filter string holds just digits and '-', so a relative filter always keeps
     * the time.
     */
    private final String calendar2Str(Calendar cal, boolean isMySQL) {
        String formatStr = null;
        if (isMySQL) {
            formatStr = "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS";
        } else {
            boolean isAbsoluteDateonly = Helper.containsOnly(m_dateFilterStr, "0..9-");
            formatStr = isAbsoluteDateonly ? "%1$tY%1$tm%1$td" : "%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS";
        }
        return String.format(formatStr, cal);
    }

    public static final String SERVER = "$$server$$";
    public static final String ACTUAL = "$$actual$$";

    /**
     * SERVER mode gives null, and so does any zone equal to the JVM default zone ID; a null result
     * means no conversion is done. Any other mode text is used as the zone ID.
     */
    public String getFilterTimeZone() {
        String filterTimeZone = null;
        if (!SERVER.equals(m_timezoneMode)) {
            if (ACTUAL.equals(m_timezoneMode)) {
                Session is = null;
                if (is != null) {
                    filterTimeZone = is.getTimeZone(); //null wins over whatever may have been stored
                }
            } else {
                filterTimeZone = m_timezoneMode;
            }
            //no need to do anything else
            if (filterTimeZone != null && filterTimeZone.equals(TimeZone.getDefault().getID())) {
                filterTimeZone = null;
            }
        }
        return filterTimeZone;
    }

    /**
     * Fills the form fields from the date part. Open absolute bounds default to today's date from
     * Helper.longToDate, and m_valOlder and m_valNewer default to a literal pair of double quotes.
     */
    private void parseDate(String initVal) {
        m_dateFilterStr = initVal;
        // DATE
        m_isBeforeC = "";
        m_isAfterC = "";
        m_isCloserC = "";
        m_isFurtherC = "";
        m_isNewerC = "";
        m_isOlderC = "";
        m_unitNewer = "";
        m_unitOlder = "";
        m_valOlder = "\"\"";
        m_valNewer = "\"\"";
        m_valAfter = m_valBefore = Helper.longToDate(System.currentTimeMillis());
        if (initVal != null && !"".equals(initVal)) {
            // Example: in "20040518_120000-20040519_120000", '-' is at 15, so after = "20040518";
            // before is cut at '_' to "20040519", and both are checked. With "-20040519", bPos is
            // 0 and after stays today.
            if (Helper.containsOnly(initVal, "0..9-_")) {
                int bPos = initVal.indexOf('-');
                if (bPos > 0) {
                    m_valAfter = initVal.substring(0, 8);
                    m_isAfterC = "CHECKED";
                } else {
                    m_valAfter = Helper.longToDate(System.currentTimeMillis());
                }
                if (!initVal.endsWith("-")) {
                    m_valBefore = initVal.substring(bPos + 1);
                    int p = m_valBefore.indexOf('_');
                    if (p > -1) {
                        m_valBefore = m_valBefore.substring(0, p);
                    }
                    m_isBeforeC = "CHECKED";
                } else {
                    m_valBefore = Helper.longToDate(System.currentTimeMillis());
                }
            } else {
                // Example: "+8 weeks-+4 months" gives older value "8" in weeks with m_isCloserC
                // checked, then newer value "4" in months with m_isFurtherC checked, since each
                // starts with '+'.
                initVal = convertLegacyFutureFilter(initVal);

                int _Pos = initVal.indexOf('-');
                if (_Pos != 0) {
                    int spPos = initVal.indexOf(' ');

                    m_valOlder = initVal.substring(0, spPos);
                    m_unitOlder = initVal.substring(spPos + 1, _Pos > -1 ? _Pos : initVal.length());

                    if (m_valOlder.startsWith("+")) {
                        m_valOlder = m_valOlder.substring(1);
                        m_isCloserC = "CHECKED";
                    } else {
                        m_isOlderC = "CHECKED";
                    }
                }
                // A trailing '-' means there is no right side, so m_valNewer and m_unitNewer keep
                // their defaults.
                if (_Pos != initVal.length() - 1) {
                    int spPos = initVal.lastIndexOf(' ');

                    m_valNewer = initVal.substring(_Pos + 1, spPos);
                    m_unitNewer = initVal.substring(spPos + 1);

                    if (m_valNewer.startsWith("+")) {
                        m_valNewer = m_valNewer.substring(1);
                        m_isFurtherC = "CHECKED";
                    } else {
                        m_isNewerC = "CHECKED";
                    }
                }
            }
        }
    }

    //each inited on parseDayOfWeek
    boolean isDayOfWeekNegated, isDayOfWeekActive;
    boolean dowStates[];

    /**
     * Every digit 0..6 found anywhere in the string marks that weekday. A leading "!" negates the
     * set and also forces isDayOfWeekActive to false. Empty input becomes "()", which marks no
     * day.
     */
    private void parseDayOfWeek(String initVal) {
        m_dowFilterStr = initVal;
        // DAY OF WEEK [0..6]
        if (initVal.equals("")) {
            initVal = "()";
        }

        isDayOfWeekNegated = initVal.startsWith("!");
        isDayOfWeekActive = false;
        // set whether to mark weekdays as selected or not
        dowStates = new boolean[7];
        for (int i = 0; i < 7; i++) {
            dowStates[i] = initVal.indexOf("" + i) > -1;
            isDayOfWeekActive |= dowStates[i];
        }
        if (isDayOfWeekNegated) {
            isDayOfWeekActive = false;
        }
    }

    /**
     * "13:00" gives "13"; text without a colon gives "".
     */
    private String parseHH(String initVal) {
        int halfPos = initVal.indexOf(":");
        if (halfPos == -1) {
            return "";
        }
        return initVal.substring(0, halfPos);
    }

    /**
     * "13:00" gives "00"; text without a colon gives "".
     */
    private String parseMM(String initVal) {
        int halfPos = initVal.indexOf(":");
        if (halfPos == -1) {
            return "";
        }
        return initVal.substring(halfPos + 1);
    }

    // PART OF DAY, each inited on parsePartOfDay
    boolean isPartOfDayNegated, isPartOfDayActive;
    String podStartHH, podStartMM, podEndHH, podEndMM;

    /**
     * "13:00-14:00" fills start 13/00 and end 14/00 and sets it active. A leading "!" marks it
     * negated but leaves it inactive. Text without '-' leaves all parts empty.
     */
    private void parsePartOfDay(String initVal) {
        m_podFilterStr = initVal;
        // PART OF DAY
        podEndMM = podEndHH = podStartMM = podStartHH = "";
        isPartOfDayNegated = false;
        isPartOfDayActive = false;
        if (initVal.startsWith("!")) {
            isPartOfDayNegated = true;
            initVal = initVal.substring(1);
        }
        int halfPos = initVal.indexOf("-");
        if (halfPos == -1) {
            return;
        }
        if (!isPartOfDayNegated) {
            isPartOfDayActive = true;
        }
        String startVal = initVal.substring(0, halfPos);
        String endVal = initVal.substring(halfPos + 1);
        podStartHH = parseHH(startVal);
        podStartMM = parseMM(startVal);
        podEndHH = parseHH(endVal);
        podEndMM = parseMM(endVal);
    }

    /**
     * Builds both ranges from m_dateFilterStr and converts the part-of-day window. Each bound is
     * computed twice: once in the filter zone and once with no zone.
     */
    private void generateConvertedParts(Session session, boolean doTzConversion) {
        String filterTimeZone = doTzConversion ? getFilterTimeZone() : null;

        if (m_dateFilterStr == null || m_dateFilterStr.length() == 0) {
            m_dateFilterTZC = new Calendar[]{null, null};
            m_dateFilterABS = new Calendar[]{null, null};
        } else {
            int p = m_dateFilterStr.indexOf('-');
            boolean absolute = Helper.containsOnly(m_dateFilterStr, "0..9-_");
            // Absolute text reads left as the lower bound and right as the upper bound. Relative
            // text reads left (older or closer) as the upper bound and right as the lower bound
            // and swaps them. "4 weeks-6 months" gives index 0 = six months ago at 00:00:00 and
            // index 1 = four weeks ago at 23:59:59. Without '-', both sides use the whole text, so
            // "20040518" spans that single day.
            Calendar rightPart = m_dateFilterStr.endsWith("-") ? null : convertDateFilterPartToCalendar(session, m_dateFilterStr.substring(p + 1), absolute, filterTimeZone);
            Calendar leftPart = p == 0 ? null : convertDateFilterPartToCalendar(session, p == -1 ? m_dateFilterStr : m_dateFilterStr.substring(0, p), !absolute, filterTimeZone);
            m_dateFilterTZC = absolute ? new Calendar[]{leftPart, rightPart} : new Calendar[]{rightPart, leftPart};
            rightPart = m_dateFilterStr.endsWith("-") ? null : convertDateFilterPartToCalendar(session, m_dateFilterStr.substring(p + 1), absolute, null);
            leftPart = p == 0 ? null : convertDateFilterPartToCalendar(session, p == -1 ? m_dateFilterStr : m_dateFilterStr.substring(0, p), !absolute, null);
            m_dateFilterABS = absolute ? new Calendar[]{leftPart, rightPart} : new Calendar[]{rightPart, leftPart};
        }

        // Without a zone to convert to, or with no active window, including a negated one, the
        // stored part-of-day text is used unchanged.
        if (filterTimeZone == null || !isPartOfDayActive) {
            m_podFilterStrTZC = m_podFilterStr;
            return;
        }

        // These parses need "HH:MM" on both sides; parsePartOfDay has already split them.
        int fromHour = Integer.parseInt(podStartHH), fromMin = Integer.parseInt(podStartMM);
        int toHour = Integer.parseInt(podEndHH), toMin = Integer.parseInt(podEndMM);

        Calendar calUser = Calendar.getInstance(TimeZone.getTimeZone(filterTimeZone));
        Calendar calSys = Calendar.getInstance();

        int dateCross = 0; //if we're crossing the midnight line between calUser and calSys

        // Both bounds are placed on day 2 in the user zone and read back in the system zone, so a
        // shift of one day either way stays in the same month and only DAY_OF_MONTH needs
        // comparing.
        calUser.set(Calendar.DAY_OF_MONTH, 2);
        calUser.set(Calendar.HOUR_OF_DAY, fromHour);
        calUser.set(Calendar.MINUTE, fromMin);
        calSys.setTimeInMillis(calUser.getTimeInMillis());
        if (calSys.get(Calendar.DAY_OF_MONTH) != 2) {
            dateCross++;
        }
        String from = "" + String.format("%1$tH:%1$tM", calSys);

        calUser.set(Calendar.DAY_OF_MONTH, 2);
        calUser.set(Calendar.HOUR_OF_DAY, toHour);
        calUser.set(Calendar.MINUTE, toMin);
        calSys.setTimeInMillis(calUser.getTimeInMillis());
        if (calSys.get(Calendar.DAY_OF_MONTH) != 2) {
            dateCross++;
        }
        String to = "" + String.format("%1$tH:%1$tM", calSys);

        // Example: in a UTC+2 user zone on a UTC system, 01:00-03:00 becomes 23:00 on the day
        // before and 01:00. Only one bound crosses, giving "!01:00-23:00", which excludes
        // 01:00-23:00 and so keeps 23:00-01:00. When both bounds cross, the plain window stays
        // valid.
        if (dateCross == 1) {
            //only one bound crossed midnight; invert NOT logic and swap bounds
            isPartOfDayNegated = !isPartOfDayNegated;
            String tmp = to;
            to = from;
            from = tmp;
        }

        m_podFilterStrTZC = (isPartOfDayNegated ? "!" : "") + from + '-' + to;
    }

    /**
     * The zone mode defaults to ACTUAL or SERVER and may be overridden by a "[zone]" suffix. If
     * the search-style conversion throws EPException, the error goes to Helper.defaultCatch and
     * the original text is kept. The finally block runs generateConvertedParts on every path,
     * including early returns and a parse exception, which still propagates afterwards.
     */
    public IMFilterStringDate(Session session, String initVal, boolean doTzConversion) {
        m_timezoneMode = doTzConversion ? ACTUAL : SERVER;

        if (IMFilterString.isFilterSearchStyle(initVal)) {
            try {
                IMFilterString fs = new IMFilterString();
                fs.parseFilterString(initVal);
                String newVal = fs.getCondition(false);
                initVal = newVal;
            } catch (EPException e) {
                Helper.defaultCatch(e);
            }
        }

        try {

            if (initVal == null || "".equals(initVal)) {
                parseDate("");
                parseDayOfWeek("");
                parsePartOfDay("");
                return;
            }

            // single-filter has another format
            char first = initVal.charAt(0);
            // A bare filter such as "20040518-20040519" holds only the date part.
            if (first != '(') {
                // single filter has no day-of-week and no part of day restriction
                parseDate(initVal);
                parseDayOfWeek("");
                parsePartOfDay("");
                return;
            }

            // DATE
            String dateVal = convertLegacyFutureFilter(initVal.substring(1, initVal.indexOf(")")));
            initVal = initVal.substring(initVal.indexOf(")") + 1);

            parseDate(dateVal);

            // DAY OF WEEK [0..6]
            String dowVal = initVal.substring(1, initVal.indexOf(")"));
            initVal = initVal.substring(initVal.indexOf(")") + 1);

            parseDayOfWeek(dowVal);

            // PART OF DAY
            String podVal = initVal.substring(1, initVal.indexOf(")"));
            initVal = initVal.substring(initVal.indexOf(")") + 1);

            parsePartOfDay(podVal);

            if (initVal.startsWith("[") && initVal.indexOf("]") > -1) {
                m_timezoneMode = initVal.substring(1, initVal.indexOf("]"));
                initVal = initVal.substring(initVal.indexOf("]") + 1);
            }

        } finally {
            generateConvertedParts(session, doTzConversion);
        }
    }

    @Override
    public String toString() {
        return toString(0);
    }

    public static final int PLAIN = 0;
    public static final int ABSOLUTE = 1;

    /**
     * PLAIN gives back the stored parts and adds "[mode]" unless the mode is ACTUAL, so SERVER is
     * written as "[$$server$$]". ABSOLUTE swaps the date part for the zone-free absolute dates and
     * adds the zone only when getFilterTimeZone is non-null. Any other mode throws.
     */
    public String toString(
            int mode) //0 => plain, 1 => absolute
            {
        switch (mode) {
            case PLAIN:
                return "(" + m_dateFilterStr + ")" +
                        "(" + m_dowFilterStr + ")" +
                        "(" + m_podFilterStr + ")" +
                        (ACTUAL.equals(m_timezoneMode) ? "" : "[" + m_timezoneMode + "]");
            case ABSOLUTE:
                String filterTZ = getFilterTimeZone();
                return "(" + getAbsoluteDateFilterString() + ")" +
                        "(" + m_dowFilterStr + ")" +
                        "(" + m_podFilterStr + ")" +
                        (filterTZ == null ? "" : "[" + filterTZ + "]");
            default:
                throw new RuntimeException("called with invalid mode: " + mode);
        }
    }

}
