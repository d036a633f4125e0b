/*
 * Writes timestamped log lines to standard output, indenting each message by its depth to show
 * nesting. log writes a whole line at once. start, add and end build a single line in pieces and
 * must be called in that order, because only end writes the newline. If log is called between
 * start and end, its text is appended to the open line.
 */
package com.calretro.pacs.toolbox;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * CataLog... low level logging system
 *
 * Supports nested messages and sub messages
 *
 */


public class CataLog {

	/**
	 * Gives the month abbreviation, the day, then the time to the millisecond; the month name
	 * follows the default locale.
	 */
	public static final String dateFormatString = "MMM dd HH:mm:ss.SSS";

	public static final DateTimeFormatter dateTimeformatter = DateTimeFormatter.ofPattern(dateFormatString);


	/**
	 * Builds the timestamp, the action name and the message, padded by depth, but adds no line
	 * terminator, so callers decide whether to end the line.
	 */
	private static String startLogEntry(CataLogActionEnum action, String message, int messageDepth) {
		LocalDateTime localDateTime = LocalDateTime.now();
		String dateTimeString = localDateTime.format(dateTimeformatter);
		String paddedMessage = message;
		if ( messageDepth > 0) {
			int messageLength = messageDepth + message.length();
			// The message is right-justified in a width of depth plus its length, which adds
			// exactly depth spaces in front; for example, depth 2 and "abc" give width 5 and "
			// abc". A depth of zero or less skips padding.
			paddedMessage = String.format("%1$" + messageLength + "s", message);
		}
		return dateTimeString+" "+action.toString() + " " + paddedMessage;
	}


	public static void log(CataLogActionEnum action, String message, int messageDepth) {
		System.out.println(startLogEntry(action, message, messageDepth));
	}


	public static void start(CataLogActionEnum action, String message, int messageDepth) {
		// Leaves the line open so later add and end calls continue it.
		System.out.print(startLogEntry(action, message, messageDepth));
	}


	public static void add(String message) {
		System.out.print(message);
	}


	public static void end(String message) {
		System.out.println(message);
	}


	public static void main(String[] args) throws Exception {
		log(CataLogActionEnum.Startup, "Main message", 0);
		log(CataLogActionEnum.Startup, "This is a submessage", 2);
		log(CataLogActionEnum.Startup, "This is a submessage of a submessage", 4);
		start(CataLogActionEnum.Startup, "This... ", 2);
		add("is... ");
		end("a complex message.");
		log(CataLogActionEnum.Startup, "Finished", 0);
	}

}
