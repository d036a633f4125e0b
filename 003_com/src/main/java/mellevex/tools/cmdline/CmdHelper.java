package mellevex.tools.cmdline;

import java.lang.management.ManagementFactory;

/**
 * Helper class for command line interface. As of now, it supports standard stdout writers
 * (error, warning, verbose, debug, info) and colored output.
 * 
 * The class is static and everything is passed through static methods.
 */
public class CmdHelper {
	static boolean hasColors;
	static boolean isVerbose = false;
	static boolean isDebug = false;
	static String verboseColor;
	static String debugColor;
	static String errorColor;
	static String warningColor;
	static String infoColor;
	static String resetColor;
	
	static {
		// A console being present is treated as a sign that ANSI escape codes are supported. When
		// output is piped there is no console, so plain text is written.
		hasColors = System.console() != null; // Check ANSI compatibility
		setDefaultColors();
	}
	
	/**
	 * Must run again whenever hasColors changes. Otherwise the cached codes and the flag disagree.
	 */
	private static void setDefaultColors() {
		if (hasColors) {
			verboseColor = TerminalColor.ColorDarkGray.getColorCode();
			debugColor = TerminalColor.ColorDarkGray.getColorCode();
			errorColor = TerminalColor.ColorRed.getColorCode();
			warningColor = TerminalColor.ColorYellow.getColorCode();
			infoColor = TerminalColor.ColorCyan.getColorCode();
			resetColor = TerminalColor.FontReset.getColorCode();
		} else {
			// Empty strings let the print methods always print the color prefix and reset without
			// checking the flag.
			verboseColor = "";
			debugColor = "";
			errorColor = "";
			warningColor = "";
			infoColor = "";
			resetColor = "";
		}
	}
	
	/**
	 * Forces colors to be shown or hidden
	 * 
	 * @param newValue true if colors are enabled
	 */
	public static void setUseColors(boolean newValue) {
		hasColors = newValue;
		setDefaultColors();
	}
	
	/**
	 * Sets verbose mode to be enabled or disabled
	 * 
	 * @param newValue true if the verbose mode is enabled
	 */
	public static void setVerbose(boolean newValue) {
		isVerbose = newValue;
	}
	
	/**
	 * Sets debug mode to be enabled or disabled. Verbose is also enabled when debug is enabled
	 * 
	 * @param newValue true if the debug mode is enabled
	 */
	public static void setDebug(boolean newValue) {
		isDebug = newValue;
		// Turning debug off leaves verbose on.
		if (isDebug) isVerbose = true;
	}
	
	/**
	 * Returns true if colors are enabled
	 * 
	 * @return true if colors are enabled
	 */
	public static boolean useColors() {
		return hasColors;
	}
	
	/**
	 * Gets the Java pid of current process
	 * 
	 * @return current java pid
	 */
	public static String getPid() {
		// The runtime name is commonly formatted as "pid@host", for example "1234@node" gives
		// "1234". Without "@", the whole name is returned.
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int pos = name.indexOf("@");
		if (pos == -1) { // There was some problem, return the full string
			return name;
		} else {
			return name.substring(0, pos); // Only numeric part
		}
	}
	
	/**
	 * Prints verbose message with indentation and coloring if verbose is enabled.
	 * Works like printf so you can have variable arguments in format and placeholders for them
	 * 
	 * @param format  See printf
	 * @param arguments  See printf
	 */
	public static void verbose(String format, Object... arguments) {
		if (isVerbose) {
			System.out.print(verboseColor);
			System.out.print("I: ");
			System.out.format(format, arguments);
			System.out.println(resetColor);
		}
	}
	
	/**
	 * Prints debug message with indentation and coloring if debug is enabled.
	 * Works like printf so you can have variable arguments in format and placeholders for them
	 * 
	 * @param format  See printf
	 * @param arguments  See printf
	 */
	public static void debug(String format, Object... arguments) {
		if (isDebug) {
			System.out.print(debugColor);
			System.out.print("D: ");
			System.out.format(format, arguments);
			System.out.println(resetColor);
		}
	}
	
	/**
	 * Prints error message with indentation and coloring.
	 * Works like printf so you can have variable arguments in format and placeholders for them
	 * 
	 * @param format  See printf
	 * @param arguments  See printf
	 */
	public static void error(String format, Object... arguments) {
		// Errors and warnings also go to stdout, not stderr. They are printed whatever the verbose
		// or debug setting.
		System.out.print(errorColor);
		System.out.print("E: ");
		System.out.format(format, arguments);
		System.out.println(resetColor);
	}
	
	/**
	 * Prints warning message with indentation and coloring.
	 * Works like printf so you can have variable arguments in format and placeholders for them
	 * 
	 * @param format  See printf
	 * @param arguments  See printf
	 */
	public static void warning(String format, Object... arguments) {
		System.out.print(warningColor);
		System.out.print("W: ");
		System.out.format(format, arguments);
		System.out.println(resetColor);
	}
	
	/**
	 * Prints info message with coloring.
	 * Works like printf so you can have variable arguments in format and placeholders for them
	 * 
	 * @param format  See printf
	 * @param arguments  See printf
	 */
	public static void info(String format, Object... arguments) {
		System.out.print(infoColor);
		System.out.format(format, arguments);
		System.out.println(resetColor);
	}
	
	/**
	 * Gives a color code of the standard error color
	 * 
	 * @return Terminal color code
	 */
	public static String getErrorColor() {
		return errorColor;
	}
	
	/**
	 * Gives a color code of the standard info color
	 * 
	 * @return Terminal color code
	 */
	public static String getInfoColor() {
		return infoColor;
	}

	/**
	 * Gives a color code of the standard warning color
	 * 
	 * @return Terminal color code
	 */
	public static String getWarningColor() {
		return warningColor;
	}

	/**
	 * Returns the terminal color code of the specified color
	 * 
	 * @param color Color to get the terminal color code of
	 * @return Terminal color code
	 */
	public static String getColor(TerminalColor color) {
		// Unlike the cached fields, this checks hasColors on every call.
		return hasColors ? color.getColorCode() : "";
	}

	/**
	 * Returns true if the debug mode is enabled
	 * 
	 * @return true if the debug is enabled
	 */
	public static boolean isDebug() {
		return isDebug;
	}

	/**
	 * Returns true if the verbose mode is enabled
	 * 
	 * @return true if the verbose mode is enabled
	 */
	public static boolean isVerbose() {
		return isVerbose;
	}
}
