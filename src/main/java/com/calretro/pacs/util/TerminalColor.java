/*
 * ANSI escape sequences for terminal text style, foreground colors and background colors. toString
 * returns the escape code, so a constant can be concatenated straight into output, as in ColorRed
 * + "x" + FontReset. Each constant's code is fixed when the enum loads, and nothing changes it
 * afterwards.
 */
package com.calretro.pacs.util;

public enum TerminalColor {
    /**
     * HIDDEN carries no code, so getColorCode returns null and string concatenation inserts the
     * text null; callers need to handle it before printing.
     */
    HIDDEN(null),

    FontReset("\u001b[0m"),
    FontBold("\33[1m"),
    BoldReset("\u001b[21m"),

    ColorNormal("\u001b[39m"),
    ColorBlack("\u001b[30m"),
    ColorRed("\u001b[31m"),
    ColorGreen("\u001b[32m"),
    ColorYellow("\u001b[33m"),
    ColorBlue("\u001b[34m"),
    ColorMagenta("\u001b[35m"),
    ColorCyan("\u001b[36m"),
    ColorLightGray("\u001b[37m"),
    ColorDarkGray("\u001b[90m"),
    ColorLightRed("\u001b[91m"),
    ColorLightGreen("\u001b[92m"),
    ColorLightYellow("\u001b[93m"),
    ColorLightBlue("\u001b[94m"),
    ColorLightMagenta("\u001b[95m"),
    ColorLightCyan("\u001b[96m"),
    ColorWhite("\u001b[97m"),

    BgNormal("\u001b[49m"),
    BgBlack("\u001b[40m"),
    BgRed("\u001b[41m"),
    BgGreen("\u001b[42m"),
    BgYellow("\u001b[43m"),
    BgBlue("\u001b[44m"),
    BgMagenta("\u001b[45m"),
    BgCyan("\u001b[46m"),
    BgLightGray("\u001b[47m"),
    BgDarkGray("\u001b[100m"),
    BgLightRed("\u001b[101m"),
    BgLightGreen("\u001b[102m"),
    BgLightYellow("\u001b[103m"),
    BgLightBlue("\u001b[104m"),
    BgLightMagenta("\u001b[105m"),
    BgLightCyan("\u001b[106m"),
    BgWhite("\u001b[107m")
    ;


    String m_colorCode;

    TerminalColor(String colorCode) {
        m_colorCode = colorCode;
    }

    public String getColorCode() { return m_colorCode; }

    /**
     * Returns the raw escape code rather than the constant's name, so name() is the way to get the
     * identifier.
     */
    @Override
    public String toString() {
        return getColorCode();
    }
}
