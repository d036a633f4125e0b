/*
 * Maps named text styles, foreground and background colors, and cursor and erase controls to ANSI
 * escape sequences. The cursor and erase entries hold %d placeholders, and CmdHelper passes them
 * to System.out.format with the column, row or mode numbers.
 */
package mellevex.tools.cmdline;

/**
 * Terminal color codes (ANSI escape sequences).
 *
 */
public enum TerminalColor
{
	/* Misc */
	FontReset("\033[0m"),
	FontBold("\033[1m"),
	BoldReset("\033[21m"),

	/* Font colors */
	ColorNormal("\033[39m"),
	ColorBlack("\033[30m"),
	ColorRed("\033[31m"),
	ColorGreen("\033[32m"),
	ColorYellow("\033[33m"),
	ColorBlue("\033[34m"),
	ColorMagenta("\033[35m"),
	ColorCyan("\033[36m"),
	ColorLightGray("\033[37m"),
	
	ColorDarkGray("\033[90m"),
	ColorLightRed("\033[91m"),
	ColorLightGreen("\033[92m"),
	ColorLightYellow("\033[93m"), 
	ColorLightBlue("\033[94m"),
	ColorLightMagenta("\033[95m"),
	ColorLightCyan("\033[96m"),
	ColorWhite("\033[97m"),
	
	/* Background colors */
	BgNormal("\033[49m"),
	BgBlack("\033[40m"),
	BgRed("\033[41m"),
	BgGreen("\033[42m"),
	BgYellow("\033[43m"),
	BgBlue("\033[44m"),
	BgMagenta("\033[45m"),
	BgCyan("\033[46m"),
	BgLightGray("\033[47m"),

	BgDarkGray("\033[100m"),
	BgLightRed("\033[101m"),
	BgLightGreen("\033[102m"),
	BgLightYellow("\033[103m"), 
	BgLightBlue("\033[104m"),
	BgLightMagenta("\033[105m"),
	BgLightCyan("\033[106m"),
	BgWhite("\033[107m"),
	
	/* Cursor motion */
	MoveCurRight("\033[%dC"),
	MoveCurLeft("\033[%dD"),
	MoveCol("\033[%dG"),
	MoveRowCol("\033[%d;%dH"),
	
	EraseLines("\033[%dJ"),
	EraseInLine("\033[%dK");

	
	String m_colorCode;
	
	TerminalColor(String colorCode)
	{
		m_colorCode = colorCode;
	}
	
	public String getANSICode()
	{
		// Checked on every call, so CmdHelper.setUseColors turns all codes, cursor moves included,
		// into empty strings. A caller that stored a code earlier keeps the old value.
		return CmdHelper.hasColors ? m_colorCode : "";
	}

}
