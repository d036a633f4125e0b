/*
 * Turns the timestamp at the start of a log line into a LocalDateTime by trying three layouts in a
 * fixed order. The apache and jetty layouts are parsed here with formatters built once; the medsrv
 * layout is handed to the inherited toLocalDateTime. A line that matches none yields null, not an
 * exception.
 */
package com.calretro.pacs.logparser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Locale;

public class CataLogTimeValidator extends LogTimeValidator {
	protected static final String LOGID = "CataLogTimeValidator";

	/* MMM is the 3 letter English abbreviation of a month (starts with capital letter) */
	public static final String apacheDateTimePattern = "dd-MMM-yyyy HH:mm:ss.SSS";
	public static final String jettyDateTimePattern = "yyyy-MM-dd HH:mm:ss.SSS";
	/* MMM is the 3 letter English abbreviation of a month (starts with capital letter) */
	public static final String medsrvCataDateTimePattern = "MMM dd HH:mm:ss.SSS";
	
	/**
	 * Locale.US makes MMM read English month abbreviations whatever the JVM default locale is.
	 */
	protected static final DateTimeFormatter apacheFormatter = new DateTimeFormatterBuilder().parseLenient().appendPattern(apacheDateTimePattern).toFormatter(Locale.US);
	protected static final DateTimeFormatter jettyFormatter = new DateTimeFormatterBuilder().parseLenient().appendPattern(jettyDateTimePattern).toFormatter(Locale.US);

	/**
	 * Each pattern letter stands for exactly one character, so the pattern length equals the
	 * timestamp length. Cutting the line to that length drops the message after the timestamp: the
	 * 24-character apache pattern keeps only the first 24 characters. A shorter line is parsed
	 * whole and usually fails.
	 */
	private LocalDateTime toLocalDateTime(String inputString, String pattern, DateTimeFormatter formatter) throws DateTimeParseException {
		String dateTimeString = inputString;

		if (dateTimeString.length() > pattern.length()) {
			dateTimeString = dateTimeString.substring(0, pattern.length());
		}
		return LocalDateTime.parse(dateTimeString, formatter);
	}
	
	
	/**
	 * A failure falls through to the next layout. A line that starts with a four-digit year fails
	 * the apache parse, then succeeds with the jetty formatter. A line that fails all three
	 * layouts returns null.
	 */
	@Override
	public LocalDateTime logToLDT(String inputString) {
		StringBuilder error = new StringBuilder();
		try {
			return toLocalDateTime (inputString, apacheDateTimePattern, apacheFormatter);
		} catch (DateTimeParseException apacheException) {
			error.append("Failed to parse date string '" + inputString + "' with pattern '" + apacheDateTimePattern + "'.\n");

			try {
				return toLocalDateTime (inputString, jettyDateTimePattern, jettyFormatter);
			} catch (DateTimeParseException jettyException) {
				error.append("Failed to parse date string '" + inputString + "' with pattern '" + jettyDateTimePattern + "'.\n");
			}
			
			try {
				return super.toLocalDateTime (inputString, medsrvCataDateTimePattern);
			} catch (DateTimeParseException medsrvException) {
				error.append("Failed to parse date string '" + inputString + "' with pattern '" + medsrvCataDateTimePattern + "'.\n");
				return null;
			}
		}
	}
}
