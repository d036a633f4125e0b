package com.calretro.pacs.modules.gwt.debug.client;

import com.google.gwt.user.client.Window;

import java.util.HashMap;
import java.util.Map;

public class Debug
{
	/**
	 * Read once at class load from the page URL's query string; null when the parameter is absent.
	 */
	private static final String DEBUG_CONSOLE_FUNCTION = Window.Location.getParameter("jsfunction");

	private static boolean consoleLogEnabled = false;

	public static Map<String, Class> debuggables = new HashMap<String, Class>();

	/**
	 * Log levels.
	 */
	public static enum LogLevel
	{
		LOG, ERROR;
	}

	public static void console(final String message)
	{
		console(message, true, LogLevel.LOG, false);
	}

	public static void consoleDeeper(final String message)
	{
		console(message, true, LogLevel.LOG, true);
	}

	public static void console(final String message, final boolean classDebugEnabled)
	{
		console(message, classDebugEnabled, LogLevel.LOG, false);
	}

	public static void error(final String message)
	{
		console(message, true, LogLevel.ERROR, false);
	}

	public static void error(final String message, final boolean classDebugEnabled)
	{
		console(message, classDebugEnabled, LogLevel.ERROR, false);
	}

	/**
	 * Used to log a message to the javascript console
	 * 
	 * @param message
	 * @param classDebugEnabled
	 *            whether the class from which this method is called on wants
	 *            to log to the console
	 */
	public static void console(final String message, final boolean classDebugEnabled, final LogLevel logLevel, final boolean deeperCallTrace)
	{
		// Nothing is written unless console logging was switched on through setConsoleLogEnabled;
		// the per-class flag is checked only after that.
		if (consoleLogEnabled)
		{
			if (!classDebugEnabled)
			{
				return;
			}
			// The deeper variants append the JavaScript stack from a fresh Error so the caller
			// chain shows in the console.
			if (deeperCallTrace)
			{
				if (LogLevel.ERROR.equals(logLevel))
				{
					jsErrorLogDeeper(message);
				}
				else
				{
					jsConsoleLogDeeper(message);
				}
			}
			else
			{
				if (LogLevel.ERROR.equals(logLevel))
				{
					jsErrorLog(message);
				}
				else
				{
					jsConsoleLog(message);
				}
			}

		}
	}

	/**
	 * Used to log a message to the javascript console
	 * 
	 * @param message
	 */
	public static native void jsConsoleLog(String message)
	/*-{
		if (console.log) {
			$wnd.console.log(message);
		} else if (console.debug) {
			$wnd.console.debug(message);
		} else if (console.info) {
			$wnd.console.info(message);
		} else if (console.warn) {
			$wnd.console.warn(message);
		} else if (console.error) {
			$wnd.console.error(message);
		}
	}-*/;

	private static native void jsConsoleLogDeeper(String message)
	/*-{
		if (console.log) {
			$wnd.console.log(message + '  --> ' + new Error().stack);
		} else {
			$wnd.console.debug(message + '  --> ' + new Error().stack);
		}
	}-*/;

	private static native void jsErrorLog(String message)
	/*-{
		if (console.error) {
			$wnd.console.error(message);
		} else if (console.warn) {
			$wnd.console.warn(message);
		} else if (console.debug) {
			$wnd.console.debug(message);
		} else if (console.info) {
			$wnd.console.info(message);
		} else if (console.log) {
			$wnd.console.log(message);
		}
	}-*/;

	/**
	 * Without error or warn this delegates to jsConsoleLogDeeper, so the stack still appears at
	 * log level.
	 */
	private static native void jsErrorLogDeeper(String message)
	/*-{
		if (console.error) {
			$wnd.console.error(message + '  --> ' + new Error().stack);
		} else if (console.warn) {
			$wnd.console.warn(message + '  --> ' + new Error().stack);
		} else {
			@com.calretro.pacs.modules.gwt.debug.client.Debug::jsConsoleLogDeeper(Ljava/lang/String;)(message);
		}
	}-*/;

	public static boolean isConsoleLogEnabled()
	{
		return consoleLogEnabled;
	}

	public static void setConsoleLogEnabled(boolean consoleLogEnabled)
	{
		Debug.consoleLogEnabled = consoleLogEnabled;
	}

	/**
	 * The input is split but the result is not yet stored, so calling this has no effect on
	 * logging.
	 */
	public static void setDebugClasses(String debugClasses)
	{
		// TODO: do some regex stuff, and put those classes into set
		// e.g. com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent
		try
		{
			String debugClasses1[] = debugClasses.split(",");

			// TODO: put these into a Set<Class>

		}
		catch (Throwable th)
		{
			// TODO: handle
		}
	}

}
