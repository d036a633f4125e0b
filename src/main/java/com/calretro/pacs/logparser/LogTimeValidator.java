/*
 * Parses timestamp strings from log lines into LocalDateTime values and checks whether a log entry
 * falls inside an optional time window. Patterns that lack a year get the current year filled in,
 * and time-only strings get today's date. getInstance lazily creates and then reuses one
 * CataLogTimeValidator for CATALINA logs and one base instance for every other log type.
 */
package com.calretro.pacs.logparser;

import com.calretro.pacs.modules.gwt.descriptors.LogTypeEnum;

import mellevex.util.Helper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Locale;

public class LogTimeValidator {

    protected final static String LOGID = "LogTimeValidator";

    public static final String medsrvDateTimePattern = "MMM dd HH:mm:ss";
    public static final String defaultDateTimePattern = "yyyyMMdd_HHmmss";
    public static final String defaultTimePattern = "HHmmss";
    /**
     * Built once and reused by filterToLDT; its pattern carries a full date, so no year default is
     * needed.
     */
    private static final DateTimeFormatter defaultFormatter = new DateTimeFormatterBuilder().parseLenient()
            .appendPattern(LogTimeValidator.defaultDateTimePattern)
            .toFormatter(Locale.US);

    private static LogTimeValidator logTimeValidator;
    private static CataLogTimeValidator cataLogTimeValidator;

    /**
     * Returns null after logging an error when the string does not match, so callers must check
     * for null.
     */
    public static LocalDateTime filterToLDT(final String inputString) {
        try {
            return LocalDateTime.parse(inputString, defaultFormatter);
        } catch (DateTimeParseException ex) {
            Helper.ERRORLOG(LOGID, "Failed to parse date-time string '" + inputString
                    + "' with pattern '" + LogTimeValidator.defaultDateTimePattern + "'.");
        }
        return null;
    }

    /**
     * Any value other than CATALINA, including null, gets the base instance, because equals is
     * called on the constant.
     */
    public static LogTimeValidator getInstance(LogTypeEnum logType) {
        if (LogTypeEnum.CATALINA.equals(logType)) {
            if (cataLogTimeValidator == null) {
                cataLogTimeValidator = new CataLogTimeValidator();
            }
            return cataLogTimeValidator;
        }

        if (logTimeValidator == null) {
            logTimeValidator = new LogTimeValidator();
        }
        return logTimeValidator;
    }

    /**
     * A new formatter is built on each call so the year is read at call time; a log line without a
     * year always gets the current year, even if it was written in an earlier one.
     */
    private DateTimeFormatter getFormatter(final String pattern) {
        // The pattern may carry no year, so the current year is filled in by default
        final LocalDateTime now = LocalDateTime.now();
        return new DateTimeFormatterBuilder().parseLenient()
                .appendPattern(pattern)
                .parseDefaulting(ChronoField.YEAR, now.getYear())
                .toFormatter(Locale.US);
    }

    protected LocalDateTime toLocalDateTime(final String inputString, final String pattern) throws DateTimeParseException {
        // cut off anything beyond the pattern length (e.g. milliseconds)
        String dateTimeString = inputString;
        // Truncation is measured on the raw string before spaces are collapsed: "Jan  5 12:34:56"
        // is exactly 15 characters, so it is kept whole and then becomes "Jan 5 12:34:56".
        if (dateTimeString.length() > pattern.length()) {
            dateTimeString = dateTimeString.substring(0, pattern.length());
        }
        // eliminate 2+ space char from the string for proper parsing logic
        dateTimeString = dateTimeString.replaceAll(" +", " ");
        return LocalDateTime.parse(dateTimeString, getFormatter(pattern));
    }

    /**
     * Swallows the parse failure and returns null, unlike toLocalDateTime, which lets
     * DateTimeParseException propagate.
     */
    public LocalDateTime logToLDT(final String inputString) {
        try {
            return toLocalDateTime(inputString, LogTimeValidator.medsrvDateTimePattern);
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    /**
     * Both bounds are inclusive, so an entry equal to start or end passes; a null bound leaves
     * that side open, and a null entry is always rejected.
     */
    public boolean isInTime(final LocalDateTime start, final LocalDateTime end, final LocalDateTime entryTime) {
        if (entryTime == null) {
            return false;
        }
        if (start != null && start.isAfter(entryTime)) {
            return false;
        }
        if (end != null && end.isBefore(entryTime)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike filterToLDT, a mismatch throws DateTimeParseException instead of returning null.
     */
    public static LocalDateTime todayTime(final String timeString) {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter defaultTimeFormatter = new DateTimeFormatterBuilder().parseLenient()
                .appendPattern(LogTimeValidator.defaultTimePattern)
                .parseDefaulting(ChronoField.YEAR, now.getYear())
                .parseDefaulting(ChronoField.MONTH_OF_YEAR, now.getMonthValue())
                .parseDefaulting(ChronoField.DAY_OF_MONTH, now.getDayOfMonth())
                .toFormatter(Locale.US);
        return LocalDateTime.parse(timeString, defaultTimeFormatter);
    }

    /**
     * The result depends only on the caller's formatter; no date from today is filled in here.
     */
    public static LocalDateTime todayTime(final String dateTimeString, final DateTimeFormatter formatter) {
        return LocalDateTime.parse(dateTimeString, formatter);
    }

}
