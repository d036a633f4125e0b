package mellevex.tools.cmdline;

import java.lang.management.ManagementFactory;
import java.util.Scanner;

/**
 * Static functions to help with printing colored text in a terminal.
 * Also has some functions to set and check verbosity level.
 *  Debug level output helps quite a lot when debugging code
 *
 */
public class CmdHelper
{
	public static enum ModeEraseLines
	{
		CURSOR_TO_END       (0),
		CURSOR_TO_BEGINNING (1),
		ENTIRE_SCREEN       (2),
		ENTIRE_SCREEN_EVEN_SCROLLBACK (3);
		
		private int mode;
		ModeEraseLines(int mode) {
			this.mode = mode;
		}
		public int getMode() {
			return mode;
		}
	}
	
	public static enum ModeEraseInLine
	{
		CURSOR_TO_END       (0),
		CURSOR_TO_BEGINNING (1),
		ENTIRE_LINE       (2);
		
		private int mode;
		ModeEraseInLine(int mode) {
			this.mode = mode;
		}
		public int getMode() {
			return mode;
		}
	}
		
	/**
	 * Colours are on by default only when an interactive console is attached, so redirected output
	 * gets no escape codes.
	 */
	static boolean hasColors = (System.console() != null);
	static boolean isVerbose = false;
	static boolean isDebug = false;
	static String verboseColor, debugColor, errorColor, warningColor, infoColor, resetColor;
	
	/**
	 * This runs after the field initialisers above, so hasColors is already set when the defaults
	 * are chosen.
	 */
	static 
	{
		// Set default colors, all of those might change if user call setUseColors(boolean)
		setDefaultColors();
	}
	
	private static void setDefaultColors() 
	{
		if( hasColors ){
			verboseColor = TerminalColor.ColorDarkGray.getANSICode();
			debugColor   = TerminalColor.ColorDarkGray.getANSICode();
			errorColor   = TerminalColor.ColorRed.getANSICode();
			warningColor = TerminalColor.ColorYellow.getANSICode();
			infoColor    = TerminalColor.ColorCyan.getANSICode();
			resetColor   = TerminalColor.FontReset.getANSICode();
		} else {
			verboseColor = "";
			debugColor   = "";
			errorColor   = "";
			warningColor = "";
			infoColor    = "";
			resetColor   = "";
		}		
	}

	/** Set colors output on or off */
	public static void setUseColors(boolean newValue)
	{
		hasColors = newValue;
		setDefaultColors();
	}
	
	/** Switch verbose reporting on */
	public static void setVerbose(boolean newValue) 
	{ 
		isVerbose = newValue; 
	}
	
	/** Switch debug reporting on */
	public static void setDebug(boolean newValue)
	{
		isDebug = newValue;
		// Debug implies verbose. Turning debug off leaves verbose as it was.
		if( isDebug ) { isVerbose = true; }
	}
	public static boolean useColors() { return hasColors; }

	/** @return current process PID number 
	 *  TODO: it seems to be a little bit tricky, 
	 *  because it is not a real java function.
	 *  Do I need to use it at all?
	 */
	public static String getPid()
	{
		// The runtime name is usually "pid@host". If there is no '@', the whole name is returned.
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int pos = name.indexOf("@");
		if( pos == -1 ) return name;
		return name.substring(0, pos);
	}
	
	/** Prints formatted output to the stdout, if -verbose was set */
	public static void verbose(String format, Object ... arguments)
	{
		if( isVerbose ){
			System.out.print(verboseColor);
			System.out.print("I: ");
			System.out.format(format, arguments);
			System.out.println(resetColor);
		}
	}
	
	/** Prints formatted output to the stdout, if -debug was set */
	public static void debug(String format, Object ... arguments)
	{
		if( isDebug ){
			System.out.print(debugColor);
			System.out.print("D: ");
			System.out.format(format, arguments);
			System.out.println(resetColor);
		}
	}
	
	/** Prints formatted output to the stdout in red color */
	public static void error(String format, Object ... arguments)
	{
		System.out.print(errorColor);
		System.out.print("E: ");
		System.out.format(format, arguments);
		System.out.println(resetColor);
	}
	
	/** Prints formatted output to the stdout in yellow color */
	public static void warning(String format, Object ... arguments)
	{
		System.out.print(warningColor);
		System.out.print("W: ");
		System.out.format(format, arguments);
		System.out.println(resetColor);
	}

	/** Prints "info" in cyan color */
	public static void info(String format, Object ... arguments)
	{
		System.out.print(infoColor);
		System.out.format(format, arguments);
		System.out.println(resetColor);
	}

	/** Prints string, using requested color. Adds newline symbol at the end */
	public static void printlnColor(TerminalColor color, String format, Object ... arguments)
	{
		System.out.print(color.getANSICode());
		System.out.format(format, arguments);
		System.out.println(resetColor);
	}
	
	public static void printlnColor(TerminalColor color, String string) 
	{
		// An empty argument array is passed, but the string is still used as a format, so a
		// literal '%' in it must be written '%%'.
		printlnColor(color, string, new Object[0]);
	}
	
	/** Prints formatted string using requested color */	
	public static void printColor(TerminalColor color, String format, Object ... arguments) 
	{
		System.out.print(color.getANSICode());
		System.out.format(format, arguments);
		System.out.print(resetColor);
	}
	
	public static void printColor(TerminalColor color, String string) 
	{
		// The string is also used as a format here, so a literal '%' must be written '%%'.
		printColor(color, string, new Object[0]);
	}

    /** Set text font color */
	public static void setColor(TerminalColor color) {
		System.out.print(color.getANSICode());
	}
	
	/** Restore default color */ 
	public static void resetColor() {
		System.out.print(TerminalColor.FontReset.getANSICode());
	}
	
	/** Move cursor to the left */
	public static void MoveCursorLeft(int column) {
		// These codes contain %d. When colours are off they are empty, so nothing is printed and
		// the numbers are ignored.
		System.out.format(TerminalColor.MoveCurLeft.getANSICode(), column);
	}
	/** Move cursor to the right */
	public static void MoveCursorRight(int column) {
		System.out.format(TerminalColor.MoveCurRight.getANSICode(), column);
	}	
	/** Move cursor to a column on the same line */
	public static void cursorToColumn(int column) {
		System.out.format(TerminalColor.MoveCol.getANSICode(), column);
	}
	/** Move cursor to x-th column and y-th line */
	public static void cursorToColumn(int row, int column) {
		System.out.format(TerminalColor.MoveRowCol.getANSICode(), row, column);
	}	
	/** Erase lines starting with the current line */
	public static void eraseLines(ModeEraseLines mode) {
		System.out.format(TerminalColor.EraseLines.getANSICode(), mode.getMode());
	}	
	/** Erase part of the current line */
	public static void eraseInLine(ModeEraseInLine mode) {
		System.out.format(TerminalColor.EraseInLine.getANSICode(), mode.getMode());
	}	
	/** @return Color code for issuing errors */
	public static String getErrorColor() {
		return errorColor;
	}
	/** @return Color code for issuing info */
	public static String getInfoColor() {
		return infoColor;
	}
	/** @return Color code for issuing warnings */
	public static String getWarningColor() {
		return warningColor;
	}
	/** @return Reset color code */
	public static String getResetColor() { 
		return resetColor;
	}
	/** @return Color code for specified color */
	public static String getColor(TerminalColor color) {
		// The check happens at each call, so it follows setUseColors().
		// TerminalColor.getANSICode() already applies the same check.
		return hasColors ? color.getANSICode() : "";
	}
	/** @return Returns if debug output is enabled  */
	public static boolean isDebug() {
		return isDebug;
	}
	/** @return Return true if -verbose is on */
	public static boolean isVerbose() {
		return isVerbose;
	}
	
	/** Prints prefix before every line of text */
	public static void printPrefixed(String prefix, String str)
	{
		// A null string prints nothing. Each '\n'-separated line gets the prefix and a space.
		if( str == null ) return;
	    try( Scanner scanner = new Scanner(str) ){
	       scanner.useDelimiter("\\n");
	       while( scanner.hasNext() ) {
	    	   String line = scanner.next();
	    	   // A line starting with '\r' holds overwritten progress output, so only its last
	    	   // '\r'-separated segment is printed.
	    	   if(line.startsWith("\r")){
	    		   try( Scanner inner = new Scanner(line.substring(1)) ){
	    	    	   inner.useDelimiter("\\r");
	    	    	   String last = "";
	    	    	   while( inner.hasNext() ){
	    	    		   last = inner.next();
	    	    	   }
		    		   System.out.println(prefix + " " + last);
	    	       }
	    	   } else {
	    		   System.out.println(prefix + " " + line);
	    	   }
	       }
	    }
	}

}
