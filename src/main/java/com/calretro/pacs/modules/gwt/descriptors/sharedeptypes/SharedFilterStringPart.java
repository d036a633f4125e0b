/*
 * Holds one part of a filter string: pattern text in which unescaped '*' and '?' are wildcards, a
 * negation flag, and a strictness that decides whether plain text is padded with wildcards.
 * parseFilterStringPart reads a part from raw text, taking leading "~" and "!" markers and a
 * quoted or ';'-ended value. generateFilterStringPart and getContent write a part back out. Before
 * matching, "$$name$$" macros are filled in from a UserPropsInterface, with one pattern for each
 * value combination. singleFilter2Regexp then turns each pattern into a quoted regular expression.
 * Strictness comes from the parent's global strictness when that is non-zero.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes;

import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.exception.EPException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SharedFilterStringPart {
    /**
     * Marks both ends of a macro name, as in "$$name$$"; the "+ 2" offsets below depend on its
     * length of two.
     */
    protected static final String MACRO_SIGN = "$$";

    /**
     * Set by a leading "!" during parsing and written back as a "!" prefix.
     */
    protected boolean m_isNegated = false;

    /**
     * Escapes stay in the stored text; null after parsing an empty part, "" after
     * setContent(null).
     */
    protected String m_content;

    /**
     * Supplies m_globalStrictness to getStrictness(false), so it must be non-null whenever that
     * call is reached.
     */
    protected final SharedFilterString m_parent;

    /**
     * Substitute user property macros. Macros are enclosed in "$$" signs.
     * In case of multi-valued substitute variables, every combination is
     * assembled as a separate result string. Returns a list of value
     * combinations.
     */
    public static String[] doSubstitution(String text, UserPropsInterface userProps) {
        return doSubstitution(text, false, userProps);
    }

    /**
     * Builds the cross product as new builders and leaves the input unchanged: builders "a","b"
     * with vals {"x","y"} give "ax","ay","bx","by", in that order.
     */
    protected static List<StringBuilder> multiply(List<StringBuilder> builders, String[] vals) {
        List<StringBuilder> res = new Vector<StringBuilder>();
        for (StringBuilder b : builders) {
            for (String val : vals) {
                res.add(new StringBuilder(b + val));
            }
        }
        return res;
    }

    /**
     * Adds the same constant text to every current combination in place.
     */
    protected static void append(List<StringBuilder> builders, String val) {
        for (StringBuilder b : builders) {
            b.append(val);
        }
    }

    public static String protectWildcardsAndQuotes(String pattern) {
        // Backslashes are escaped first so the backslashes added next for '?', '*' and '"' are not
        // doubled; "a*b" becomes a\*b.
        String res = SharedHelper.replace(pattern, "\\", "\\\\"); // Escape backslash
        res = SharedHelper.replace(res, "?", "\\?");
        res = SharedHelper.replace(res, "*", "\\*");
        res = SharedHelper.replace(res, "\"", "\\\""); // Escape double quotes
        return res;
    }

    /**
     * If stripOnly is true then the macros to be substituted are removed and
     * only the constant parts are returned.
     */
    protected static String[] doSubstitution(String text, boolean stripOnly, UserPropsInterface userProps) {
        // Example: "a$$X$$b" with X having values {"1","2"} gives {"a1b","a2b"}; with stripOnly it
        // gives {"ab"}.
        if (text == null) {
            return null;
        }
        // Starting with one empty builder makes text without macros yield exactly one result.
        List<StringBuilder> res = new Vector<StringBuilder>();
        res.add(new StringBuilder());

        int pos = 0;
        try {
            int p;
            while (-1 != (p = text.indexOf(MACRO_SIGN, pos))) {
                int q = text.indexOf(MACRO_SIGN, p + 2);
                // If no closing sign follows, the opening "$$" and the text before it are kept
                // literally, and scanning resumes after it.
                if (q == -1) {
                    append(res, text.substring(pos, p + 2));
                    pos = p + 2;
                    continue; // append as constant part
                }
                String fld = text.substring(p + 2, q);
                if ((null != userProps) && userProps.isUserProp(fld)) {
                    append(res, text.substring(pos, p));
                    String[] vals = userProps.getUserPropVals(fld);
                    // A null or empty value list inserts nothing, so the macro vanishes and the
                    // number of combinations stays the same.
                    if ((!stripOnly) && (vals != null) && (vals.length > 0)) {
                        if (vals.length > 1) {
                            // Each multi-valued property multiplies the result count, so
                            // properties with 3 and 2 values give 6 strings.
                            res = multiply(res, vals);
                        } else {
                            append(res, vals[0]);
                        }
                    }
                }
                pos = q + 2;
            }
        } catch (Throwable th) {
            // Runtime exceptions pass through unchanged, and any other throwable, errors included,
            // is wrapped, so callers only ever see unchecked exceptions.
            if (th instanceof RuntimeException) {
                throw (RuntimeException) th;
            }
            throw new RuntimeException(th);
        }
        // Adds the constant text after the last macro to every combination.
        if (pos < text.length()) {
            append(res, text.substring(pos));
        }
        String[] saRes = new String[res.size()];
        for (int i = 0; i < res.size(); i++) {
            saRes[i] = res.get(i).toString();
        }
        return saRes;
    }

    protected String[] getSubstitutedContent(UserPropsInterface userProps) {
        return doSubstitution(m_content, userProps);
    }

    public static boolean hasMacro(String text) {
        if (text == null) {
            return false;
        }
        // True only when a second "$$" starts at least two characters after the first; it does not
        // check whether the name is a user property.
        int macroStartIndex = text.indexOf(MACRO_SIGN);
        if (macroStartIndex == -1) {
            return false;
        }
        int macroEndIndex = text.indexOf(MACRO_SIGN, macroStartIndex + 2);
        if (macroEndIndex == -1) {
            return false;
        }
        return true;
    }

    public boolean hasMacro() {
        return hasMacro(m_content);
    }

    public SharedFilterStringPart(SharedFilterString parent) {
        m_parent = parent;
    }

    public boolean containsWildcard() {
        return containsWildcard(m_content);
    }

    public String getStrictPrefix() {
        return getStrictPrefixAndRest(m_content)[0];
    }

    /**
     * Splits the pattern into its unescaped literal prefix before the first
     * wildcard and the remaining part starting at that wildcard.
     */
    protected static String[] getStrictPrefixAndRest(String pattern) {
        // A backslash makes the next character literal and is itself dropped, and a lone trailing
        // backslash ends the scan. For example, "ab\*c*d" gives prefix "ab*c" and rest "*d".
        StringBuilder res = new StringBuilder();
        int l = pattern.length();
        int i;
        for (i = 0; i < l; i++) {
            char ch = pattern.charAt(i);
            if (ch == '\\') {
                if (++i == l) {
                    break;
                }
                res.append(pattern.charAt(i));
                continue;
            }
            if ((ch == '*') || (ch == '?')) {
                break;
            }
            res.append(ch);
        }
        return new String[] { res.toString(), pattern.substring(i) };
    }

    protected static boolean containsWildcard(String pattern) {
        // The rest is non-empty exactly when the scan stopped at an unescaped '*' or '?'.
        return getStrictPrefixAndRest(pattern)[1].length() > 0;
    }

    /**
     * Drops each escaping backslash and keeps the character it protects, so a\\b becomes a\b; a
     * final lone backslash is dropped.
     */
    protected static String unEscape(String pattern) {
        int l = pattern.length();
        StringBuilder result = new StringBuilder(l);
        for (int i = 0; i < l; i++) {
            char ch = pattern.charAt(i);
            if (ch == '\\') {
                if (++i == l) {
                    break;
                }
                ch = pattern.charAt(i);
            }
            result.append(ch);
        }
        return result.toString();
    }

    public void setContent(String content) {
        setContent(content, true);
    }

    /**
     * Strict content is stored as given. Non-strict content becomes "*" when empty and "*text*"
     * when it has no unescaped wildcard, so "ab" becomes "*ab*".
     */
    public void setContent(String content, boolean isStrictPart) {
        if (content == null) {
            content = "";
        }
        if (!isStrictPart) {
            if (content.length() == 0) {
                content = "*";
            } else if (!containsWildcard(content)) {
                content = "*" + content + "*";
            }
        }
        m_content = content;
    }

    public String getContent(boolean purely, boolean useAbsoluteStrictness) {
        // With purely, the raw content is returned without any "!" prefix. Content that has
        // wildcards is returned as is, with "!" if negated.
        if (purely || containsWildcard()) {
            return ((m_isNegated && (!purely)) ? "!" : "") + m_content;
        }
        // No wildcard is present here, so local strictness is 0 and padding comes only from the
        // parent's global strictness when useAbsoluteStrictness is set. For "abc", global 2 gives
        // "*abc*", and any other non-zero value gives "abc*".
        int strictness = getStrictness(!useAbsoluteStrictness);
        return (m_isNegated ? "!" : "") + ((strictness == 2) ? "*" : "") + m_content +
                ((strictness == 0) ? "" : "*");
    }

    public void setNegated(boolean isNegated) {
        m_isNegated = isNegated;
    }

    protected int getStrictness(boolean locally) {
        // Local strictness is 2 when the content has a wildcard and 0 otherwise; a non-zero parent
        // value overrides it.
        int local = containsWildcard() ? 2 : 0;
        if (locally) {
            return local;
        }
        return (m_parent.m_globalStrictness == 0) ? local : m_parent.m_globalStrictness;
    }

    public boolean isFalse() {
        // A negated "*" matches nothing. So does negated empty content whose strictness would pad
        // it into a wildcard.
        if ("*".equals(m_content) && m_isNegated) {
            return true;
        }

        if ((null == m_content || 0 == m_content.length())
                && (0 != getStrictness(false))
                && (m_isNegated)) {
            return true;
        }
        return false;
    }

    public boolean isRestrictive() {
        // Only an unnegated "*", or unnegated empty content under non-zero strictness, counts as
        // non-restrictive.
        if ("*".equals(m_content) && (!m_isNegated)) {
            return false;
        }

        if ((null != m_content && 0 != m_content.length())
                || (0 == getStrictness(false))
                || (m_isNegated)) {
            return true;
        }
        return false;
    }

    public boolean isNegated() {
        return m_isNegated;
    }

    public String parseUnquotedFilterStringPart(String rawString) {
        try {
            // Unquoted parsing always takes the ';'-delimited branch, which throws no EPException,
            // so this wrap only adapts the signature.
            return parseFilterStringPart(rawString, true);
        } catch (EPException e) {
            throw new RuntimeException(e);
        }
    }

    public String parseFilterStringPart(String rawString) throws EPException {
        return parseFilterStringPart(rawString, false);
    }

    private String parseFilterStringPart(String rawString, boolean isUnquoted) throws EPException {
        // Both fields are reset first, so an empty or null input leaves the content null. The
        // return value is the unparsed rest after this part and its ';', which lets a caller loop
        // over a list.
        m_isNegated = false;
        m_content = null;
        if ((rawString == null) || (rawString.length() == 0)) {
            return "";
        }
        boolean isStrict = true;
        // Two passes accept "~" and "!" in either order, as in "!~x" or "~!x".
        for (int i = 0; i < 2; i++) {
            if (rawString.startsWith("~")) {
                isStrict = false;
                rawString = rawString.substring(1);
            }
            if (rawString.startsWith("!")) {
                m_isNegated = true;
                rawString = rawString.substring(1);
            }
        }
        // For example, "\"a;b\";c" stores content a;b, with escapes kept, and returns "c".
        // Anything after the closing quote must be empty or start with ';'.
        if (!isUnquoted && rawString.startsWith("\"")) {
            rawString = rawString.substring(1);
            int p = SharedHelper.findNextUnProtected(rawString, '"');
            if (p < 0) {
                throw new EPException(
                        "error parsing quoted filter String (no closing quotation mark found): " +
                                rawString);
            }
            setContent(rawString.substring(0, p), isStrict);
            rawString = rawString.substring(p + 1);
            if (rawString.length() > 0 && !rawString.startsWith(";")) {
                throw new EPException(
                        "error parsing quoted filter String (no proper delimitation found): " +
                                rawString);
            }
            if (rawString.length() > 0) {
                rawString = rawString.substring(1);
            }
        } else {
            // For example, "~x;y" stores "*x*" and returns "y", while input without a ';' stores
            // everything and returns "".
            int p = SharedHelper.findNextUnProtected(rawString, ';');
            if (p < 0) {
                setContent(rawString, isStrict);
                return "";
            }
            // An empty part before ';' leaves the content null and only skips the delimiter.
            if (p == 0) {
                return rawString.substring(1);
            }
            setContent(rawString.substring(0, p), isStrict);
            return rawString.substring(p + 1);
        }
        return rawString;
    }

    /**
     * Characters that get a backslash when the content is written back inside quotes.
     */
    private static final Set<Character> TOBEPROTECTED = new HashSet<Character>();

    static {
        TOBEPROTECTED.add('"');
        TOBEPROTECTED.add('\'');
        TOBEPROTECTED.add('\n');
    }

    /**
     * Also escapes wildcards and ';', so an exact value matches only literally and cannot split a
     * list of parts.
     */
    private static final Set<Character> TOBEPROTECTED_EXACT = new HashSet<Character>();

    static {
        TOBEPROTECTED_EXACT.add('"');
        TOBEPROTECTED_EXACT.add('\'');
        TOBEPROTECTED_EXACT.add('\n');
        TOBEPROTECTED_EXACT.add('?');
        TOBEPROTECTED_EXACT.add('*');
        TOBEPROTECTED_EXACT.add(';');
    }

    /**
     * Escape pairs that are already there are copied unchanged, so they are not escaped twice; a
     * trailing lone backslash is dropped. a"b becomes a\"b.
     */
    private static final String protectUnprotected(String pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder res = new StringBuilder();
        int l = pattern.length();
        for (int i = 0; i < l; i++) {
            char c = pattern.charAt(i);
            if (c == '\\') {
                if (++i == l) {
                    break;
                }
                res.append(c);
                res.append(pattern.charAt(i));
                continue;
            }
            if (TOBEPROTECTED.contains(c)) {
                res.append('\\');
            }
            res.append(c);
        }
        return res.toString();
    }

    public final String unprotectProtected(String pattern) {
        if (pattern == null) {
            return pattern;
        }
        // Removes the Const.FILTER_ESCAPE prefix in front of each character in TOBEPROTECTED.
        for (Character c : TOBEPROTECTED) {
            pattern = pattern.replace(Const.FILTER_ESCAPE + c, "" + c);
        }
        return pattern;
    }

    public String generateFilterStringPart() {
        // The quoted form is read back by the quoted branch of parseFilterStringPart; the "~"
        // strictness marker is not written.
        return ((m_isNegated) ? "!" : "") + "\"" + protectUnprotected(m_content) + "\"";
    }

    protected static String getCommonPrefix(String[] patterns, String truncationSuffix) {
        // Returns the longest common prefix plus truncationSuffix, or the shared pattern itself
        // when all are equal. {"abc","abd"} with "*" gives "ab*", and {"ab","abc"} also gives
        // "ab*".
        if (patterns.length == 1) {
            return patterns[0];
        }
        String res = patterns[0];
        for (int i = 0; i < res.length(); i++) {
            char c = res.charAt(i);
            for (int j = 1; j < patterns.length; j++) {
                if ((patterns[j].length() == i) || (patterns[j].charAt(i) != c)) {
                    return res.substring(0, i) + truncationSuffix;
                }
            }
        }
        int l = res.length();
        for (int j = 1; j < patterns.length; j++) {
            if (patterns[j].length() != l) {
                return res + truncationSuffix;
            }
        }
        return res;
    }

    public String[] singleFilter2Regexp(int namePart, UserPropsInterface userProps) {
        // Gives one expression per macro combination, all using the same strictness.
        String[] patterns = getSubstitutedContent(userProps);
        int strictness = getStrictness(false);
        String[] res = new String[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            res[i] = singleFilter2Regexp(namePart, patterns[i], strictness);
        }
        return res;
    }

    private static String singleFilter2Regexp(int namePart, String pattern, int strictness) {
        // Matches a string of '^'-separated parts. It skips namePart leading parts, the pattern
        // must fill one whole part, and further parts may follow. Here "[^^]" is any character
        // except '^' and "[[.^.]]" is a literal '^'. For example, namePart 1 and "a?" with
        // strictness 0 give '^[^^]*[[.^.]]a[^^]([[.^.]].*)*$'.
        StringBuilder result = new StringBuilder("^");
        for (int i = 0; i < namePart; i++) {
            result.append("[^^]*[[.^.]]");
        }

        String np2 = "";

        boolean hasWildCard = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);

            if (c == '*') {
                np2 += "[^^]*";
                hasWildCard = true;
            } else if (c == '?') {
                np2 += "[^^]";
                hasWildCard = true;
            } else {
                // A backslash makes the next character literal; a backslash at the very end is
                // encoded as itself.
                if (c == '\\' && i < (pattern.length() - 1)) {
                    c = pattern.charAt(++i);
                }
                np2 += SharedHelper.rlikeEncode("" + c);
            }
        }

        // Strictness pads only patterns without an unescaped wildcard: 2 pads both ends, and any
        // other non-zero value pads only the end.
        if ((strictness != 0) && !hasWildCard) {
            result.append(((strictness == 2) ? "[^^]*" : "") + np2 + "[^^]*");
        } else {
            result.append(np2);
        }
        result.append("([[.^.]].*)*$");
        // Collapses adjacent "[^^]*" pairs into one, then wraps the result in single quotes.
        return "'" + SharedHelper.replace(result.toString(), "[^^]*[^^]*", "[^^]*") + "'";
    }

    /**
     * Works like protectUnprotected with the larger TOBEPROTECTED_EXACT set, so a*b becomes a\*b.
     */
    protected static final String protectExact(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder res = new StringBuilder();
        int l = value.length();
        for (int i = 0; i < l; i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                if (++i == l) {
                    break;
                }
                res.append(c);
                res.append(value.charAt(i));
                continue;
            }
            if (TOBEPROTECTED_EXACT.contains(c)) {
                res.append('\\');
            }
            res.append(c);
        }
        return res.toString();
    }

    public static String mkExactMatchingFilter(String str, boolean isNegated) {
        return (isNegated ? "!" : "") + "\"" + protectExact(str) + "\"";
    }

    public static String mkExactMatchingFilter(Collection<String> strings, boolean isNegated) {
        // Returns null for a null or empty collection.
        if ((strings == null) || strings.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder(64);
        for (String str : strings) {
            // Each value gets a leading ';', and the first one is then removed, or replaced by "!"
            // when negated. This gives "a";"b", or !"a";"b" with a single "!" before the first
            // value only.
            sb.append(";\"").append(protectExact(str)).append("\"");
        }
        if (isNegated) {
            sb.setCharAt(0, '!');
            return sb.toString();
        }
        return sb.substring(1);
    }
}
