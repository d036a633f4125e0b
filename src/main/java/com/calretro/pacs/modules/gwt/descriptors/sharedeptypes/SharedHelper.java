/*
 * Static string helpers for the filter parts: literal substring replacement, finding a character
 * not escaped by a backslash, and encoding text as literal characters for the quoted regular
 * expressions built from filters.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes;

public class SharedHelper {

    private static final String regExpChars = "^$()*.^[]?";

    /**
     * Replaces literally, left to right, without overlap, so replace("aaa","aa","b") gives "ba". A
     * null source gives "", a null or empty pattern returns the source, and a null template
     * deletes each match.
     */
    public static String replace(String source, String pattern, String template) {
        if (source == null) {
            return "";
        }

        if (pattern == null || pattern.equals("")) {
            return source;
        }

        if (template == null) {
            template = "";
        }

        StringBuffer changedSource = new StringBuffer();

        int patternLen = pattern.length();
        int prevHitEnd = 0;
        int hit = source.indexOf(pattern);
        while (hit != -1) {
            changedSource.append(source.substring(prevHitEnd, hit)).append(template);
            prevHitEnd = hit + patternLen;
            hit = source.indexOf(pattern, prevHitEnd);
        }

        if (prevHitEnd < source.length()) {
            changedSource.append(source.substring(prevHitEnd));
        }

        return changedSource.toString();
    }

    /**
     * Each backslash flips protection, so c counts after an even run of backslashes and is skipped
     * after an odd one. In a\"b" index 4 is returned. Returns -1 when there is none.
     */
    public static int findNextUnProtected(String source, char c) {
        int p = (-1);
        boolean isProtected = false;
        do {
            p++;
            if (p >= source.length()) {
                return (-1);
            }
            if (source.charAt(p) == '\\') {
                isProtected = !isProtected;
                continue;
            }
            if ((source.charAt(p) == c) && !isProtected) {
                return p;
            }
            isProtected = false;
        } while (true);
    }

    public static String rlikeEncode(String value) {
        if (value == null) {
            return "";
        }

        StringBuffer regEncoded = new StringBuffer();

        // Characters from regExpChars become bracketed collating elements like "[[.$.]]", a single
        // quote becomes \' and a backslash becomes four backslashes.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (-1 != regExpChars.indexOf(c)) {
                regEncoded.append("[[.").append(c).append(".]]");
            } else if (c == '\'') {
                regEncoded.append("\\'");
            } else if (c == '\\') {
                regEncoded.append("\\\\\\\\");
            } else {
                regEncoded.append(c);
            }
        }

        return regEncoded.toString();
    }

}
