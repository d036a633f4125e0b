package com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules;

import com.calretro.pacs.util.ServerCfg;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract base class for a MatchingFieldRule. Provides the common loading,
 * parsing and saving of the rule configuration.
 */
public abstract class MatchingFieldRule {
    /** The (header) keyword constant for skip rules */
    protected static final String SKIPRULEHEADER = "SkipRule";
    /** The (header) keyword constant for abort rules */
    protected static final String ABORTRULEHEADER = "AbortRule";

    private static final String BUILTIN_CONFIG = ServerCfg.MATCHINGFIELDRULES.builtinPathString();
    private static final String CUSTOM_CONFIG = ServerCfg.MATCHINGFIELDRULES.pathString();

    private static final String RULEBUNDLE = "RuleBundle";

    private static final String LOCALSAFETYLIMIT = "LocalSafetyLimit";

    private static long TIMESTAMP = 0;
    private static long LASTCHECK = 0;

    /** @return the contents of the current MatchingFieldRules file */
    public static String getRulesConfig() {
        return IMEnv.getMergedConfigProperty(CUSTOM_CONFIG, BUILTIN_CONFIG, RULEBUNDLE);
    }

    /**
     * @return the current local prior safety limit, or a default of 500 if prop
     *         can't be found
     */
    public static int getLocalPriorSafetyLimit() {
        // Any failure, whether a missing property or a non-numeric value, is logged and falls back
        // to 500.
        int res = 500;
        try {
            res = Integer.parseInt(IMEnv.getMergedConfigProperty(CUSTOM_CONFIG, BUILTIN_CONFIG,
                LOCALSAFETYLIMIT));
        } catch (Throwable th) {
            Helper.defaultCatch(th);
        }

        return res;
    }

    /**
     * Set the local prior safety limit for patient prior matching. Value must be
     * numerical and not negative!
     *
     * @param limitStr
     *                 string-formatted int to use
     * @throws Exception
     *                   if the value is not a number or is negative
     */
    public static void setLocalPriorSafetyLimit(String limitStr) throws Exception {
        try {
            int limit = Integer.parseInt(limitStr);

            if (limit < 0) {
                throw new Exception(LocalizedMessage.getSimpleMessage(
                    "MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_NEGATIVE"));
            }
            // The original string is stored, not the parsed number, so leading zeros and a + sign
            // are kept in the file.
            IMProperties.setValueInFile(CUSTOM_CONFIG, LOCALSAFETYLIMIT, limitStr);
        } catch (NumberFormatException nfe) {
            throw new Exception(LocalizedMessage.getSimpleMessage(
                "MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_FORMAT"));
        }
    }

    private static List<MatchingFieldRule> RULES;

    /** @return all registered rules in an unmodifiable view. */
    public static List<MatchingFieldRule> getMatchingFieldRules() {
        checkAndLoadRules();

        // RULES stays null until the first successful load, for example when no config file
        // exists. An empty list stands in for it then.
        if (RULES == null) {
            RULES = new Vector<>();
        }

        return Collections.unmodifiableList(RULES);
    }

    /**
     * Parses the rule configuration and uses it as the new rule config if it's
     * valid.
     *
     * @param cfg
     *              The rules to parse
     * @throws Exception
     *                           if any rule line can't be parsed.
     */
    public static void setRulesConfig(String cfg) throws Exception {
        // Parsing is strict here: one bad line rejects the whole config and leaves both RULES and
        // the file as they were.
        setMatchingFieldRules(parseRules(cfg, true, null));
    }

    /**
     * Sets the current used MatchingFieldRules. Only use if you know what you're
     * doing! Otherwise use {@link #setRulesConfig(String)}!
     *
     * @param rules
     *              the new ruleset
     */
    private static synchronized void setMatchingFieldRules(List<MatchingFieldRule> rules) {
        // RULES is replaced before the file is written, so the new rules are in effect even if
        // writing the file fails.
        RULES = rules;
        List<String> ruleStrList = new Vector<>();
        for (MatchingFieldRule rule : rules) {
            String ruleStr = rule.toString();
            ruleStrList.add(ruleStr);
        }

        IMProperties.setValuesInFile(CUSTOM_CONFIG, RULEBUNDLE, ruleStrList.toArray(String[]::new));

        // TIMESTAMP is taken from the file just written, so the next checkAndLoadRules call sees
        // no change and does not re-parse what is already in RULES.
        TIMESTAMP = new File(CUSTOM_CONFIG).lastModified();
        LASTCHECK = System.currentTimeMillis();
    }

    /**
     * Checks if matching field rules file has been updated since the last time this
     * was called and reloads it if it has. Just returns immediately if last check
     * was less than 60s ago, to prevent constant file accesses.
     */
    private static synchronized void checkAndLoadRules() {

        // The cache window is 60 seconds: a file change is noticed at most a minute late, and only
        // when the rules are next read, since the check runs from getMatchingFieldRules.
        if (LASTCHECK > System.currentTimeMillis() - 60 * 1000) {
            return;
        }

        File confFile = new File(CUSTOM_CONFIG);
        if (!confFile.exists()) {
            confFile = new File(BUILTIN_CONFIG);
        }

        if (!confFile.exists()) {
            // no config file found. server installation probably isn't complete
            Helper.ERRORLOG("Config file " + BUILTIN_CONFIG + " missing.");
            return;
        }

        long confLastMod = confFile.lastModified();

        // An unchanged timestamp renews the check window without parsing, so an untouched file is
        // re-read only after the next minute passes.
        if (confLastMod == TIMESTAMP) {
            // no check needed: no new modifications since last check
            LASTCHECK = System.currentTimeMillis();
            return;
        }

        String rules = getRulesConfig();
        try {
            List<MatchingFieldRule> newRules = parseRules(rules, false,
                "Bad line ignored in config file " + confFile.getAbsolutePath());
            // In lenient mode bad lines are dropped, so RULES may hold fewer rules than the file
            // has lines. TIMESTAMP only moves forward once a parse has finished.
            RULES = newRules;
            TIMESTAMP = confLastMod;
        } catch (Exception e1) {
            Helper.defaultCatch(e1);
        }
    }

    /**
     * Parses rules. If rules entirely parsed okay, return the new rules.
     *
     * @param rules
     *                     The rules to parse.
     * @param throwErrors
     *                     Determines behavior on parse error. If true, entire parse
     *                     operation fails. If false, errored rule lines are
     *                     skipped.
     * @param ignoredMsg
     *                     Error message to print when a rule line is skipped due
     *                     to parse error.
     * @return A new List of rules.
     * @throws MFRParseException
     *                           only thrown if {@code throwErrors} is set to true
     */
    private static List<MatchingFieldRule> parseRules(String rules, boolean throwErrors,
        String ignoredMsg) throws MFRParseException {

        List<MatchingFieldRule> newRules = new Vector<>();
        String[] lineArray = rules.split("\n");
        for (int i = 0; i < lineArray.length; ++i) {
            String line = lineArray[i].trim();

            // skip over empty or commented lines
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            try {
                // The line number shown in errors counts from 1 and includes blank and comment
                // lines, so it matches the line in the file.
                newRules.add(parseRule("" + (i + 1), line));
            } catch (MFRParseException e) {
                // unless strict parsing is requested, a broken line is only
                // logged and skipped
                if (throwErrors) {
                    throw e;
                } else {
                    Helper.ERRORLOG(ignoredMsg);
                    Helper.defaultCatch(e);
                }
            }
        }

        return newRules;
    }

    /**
     * Parse an individual rule from a given string.
     *
     * @param dispLineNum
     *                    display number of rule's line. used for nicer errors
     * @param line
     *                    line to parse.
     * @return A new MatchingFieldRule generated from the line.
     * @throws MFRParseException
     *                           if rule line can't parse
     */
    private static MatchingFieldRule parseRule(String dispLineNum, String line)
        throws MFRParseException {
        if (line.startsWith(SKIPRULEHEADER)) {
            // Once the header is cut off, the rest must be space-separated COL=values parts.
            // parseFilters rejects a rule that has none.
            line = line.substring(SKIPRULEHEADER.length());
            return new SkipMatchingFieldRule(dispLineNum, parseFilters(dispLineNum, line));
        }

        if (line.startsWith(ABORTRULEHEADER)) {
            line = line.substring(ABORTRULEHEADER.length());
            return new AbortMatchingFieldRule(parseFilters(dispLineNum, line));
        }

        int p = line.indexOf(" ");
        // Only the first word is reported as the unknown rule name. For a line without spaces the
        // whole line is used.
        String rule = p > 0 ? line.substring(0, p) : line;
        throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_RULE",
            new String[] { rule, dispLineNum });
    }

    /**
     * Check whether the value of a column in a given set of values matches one of
     * the filters.
     *
     * @param values
     *               generic set of values
     * @return true if rule applies. false if not
     * @see SkipMatchingFieldRule
     */
    protected boolean appliesTo(Map<String, String> values, String colid, String[] filters) {
        // A missing column never matches, even when a filter is null. A column that is present
        // with a null value does match a null filter.
        if (!values.containsKey(colid)) {
            return false;
        }

        String val = values.get(colid);
        for (String filter : filters) {
            if (Helper.equals(val, filter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether this rule should be applied to a given set of values.
     *
     * @param values
     *               Data that's being matched upon.
     * @return {@code true} if the rule applies. {@code false} if it does not.
     */
    public abstract boolean appliesTo(Map<String, String> values);

    /**
     * @return the list of filters registered to this MatchingFieldRule object. Keys
     *         are column IDs and values are the values to filter for.
     */
    protected abstract Map<String, String[]> getFilters();

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();

        // Rules without one of the two known headers are written with no header, and such a line
        // would fail to parse when read back.
        if (this instanceof AbortMatchingFieldRule) {
            res.append(ABORTRULEHEADER);
        } else if (this instanceof SkipMatchingFieldRule) {
            res.append(SKIPRULEHEADER);
        }

        Map<String, String[]> filters = getFilters();
        // The order of the filters follows the map's iteration, so the order of columns in a saved
        // line need not match the order in which it was written.
        for (String colid : filters.keySet()) {
            res.append(" " + colid + "=" + joinFilters(filters.get(colid)));
        }

        return res.toString();
    }

    /**
     * Joins an array of given filters together with the correct formatting.
     *
     * @param filters
     *                the filters to join
     * @return a String, formatted correctly.
     * @see #splitFilters(String, String)
     */
    private static String joinFilters(String[] filters) {
        // URL encode everything
        String[] enc = new String[filters.length];
        for (int i = 0; i < filters.length; ++i) {
            // A null filter is written as unquoted null so that splitFilters reads it back as null
            // and not as the text "null".
            if (filters[i] == null) {
                enc[i] = "null";
            } else {
                enc[i] = "\"" + Helper.URLEncodeUTF8(filters[i]) + "\"";
            }
        }

        return String.join(";", enc);
    }

    /**
     * Parses a rule's filter portion. Formatted like
     * {@code COL1="VALUE1";"VALUE2" COL2=null} etc.
     *
     * @param filters
     *                the filters to parse
     * @return a Map object representing the parsed filters
     */
    private static Map<String, String[]> parseFilters(String dispLineNum, String filters)
        throws MFRParseException {
        Map<String, String[]> res = new HashMap<>();

        // Parts are split on spaces, so a space inside a quoted value would break the part. Values
        // therefore have to stay URL encoded, as joinFilters writes them.
        StringTokenizer st = new StringTokenizer(filters, " ");
        while (st.hasMoreTokens()) {
            String filtersPart = st.nextToken();
            int p = filtersPart.indexOf('=');
            if (p < 0) {
                throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOEQUALS",
                    new String[] { dispLineNum });
            }

            String colid = filtersPart.substring(0, p);
            // If the same column appears twice on a line, the later part replaces the earlier one.
            res.put(colid, splitFilters(dispLineNum, filtersPart.substring(p + 1)));
        }

        if (res.isEmpty()) {
            throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOFILTERS",
                new String[] { dispLineNum });
        }
        return res;
    }

    /**
     * @param dispLineNum
     *                    display number of rule's line. used for nicer errors
     * @param filters
     *                    the portion of a rule line after the "=" sign. formatted
     *                    like: {@code [null;]"VALUE1";"VALUE2"[;null]}
     * @return An array of strings built from the filters. null values are
     *         represented by {@code null}.
     * @throws MFRParseException
     *                           if parse fails
     */
    private static String[] splitFilters(String dispLineNum, String filters)
        throws MFRParseException {
        ArrayList<String> res = new ArrayList<>();
        while (filters.length() > 0) {
            // The bare word null stands for a null value, while the text "null" is written quoted.
            // For example, null;"A" gives {null, "A"}.
            if (filters.startsWith("null")) {
                res.add(null);
                filters = filters.substring(4);
            } else if (filters.startsWith("\"")) {
                filters = filters.substring(1);
                int p = filters.indexOf('"');
                if (p < 0) {
                    throw new MFRParseException(
                        "MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_UNCLOSED",
                        new String[] { dispLineNum });
                }

                // filters are URL encoded even in rule definitions
                res.add(Helper.URLDecodeUTF8(filters.substring(0, p)));
                filters = filters.substring(p + 1);
            } else {
                throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_START",
                    new String[] { dispLineNum });
            }

            // Separators are optional: "A""B" parses the same as "A";"B". A trailing ; is also
            // accepted.
            if (filters.startsWith(";")) {
                filters = filters.substring(1);
            }
        }
        return res.toArray(String[]::new);
    }
}
