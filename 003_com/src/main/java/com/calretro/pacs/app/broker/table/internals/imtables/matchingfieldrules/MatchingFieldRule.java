/*
 * Loads, caches, parses and saves the rules that decide, from a record's external matching fields,
 * whether patient matching is skipped or aborted, plus a numeric safety limit kept in the same
 * config. Rule text comes from the RuleBundle property merged from the custom and built-in files.
 * getMatchingFieldRules rechecks the backing file at most once per 60 seconds and reparses only
 * when its modification time differs from TIMESTAMP. Each rule line is SkipRule or AbortRule
 * followed by space-separated colid=values parts, and toString writes the same format back so
 * setRulesConfig can persist rules. RULES, TIMESTAMP and LASTCHECK are shared static state,
 * written mainly in the synchronized loader and setter.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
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
 * Regeln, die festlegen, bei welchen externen Feldern nicht sinnvoll der Patienten-Matchingprozess
 * durchgefuehrt werden soll.
 *
 * @see #appliesTo(Map)
 */
public abstract class MatchingFieldRule {

    /**
     * Line prefixes that parseRule uses to choose the rule subclass and that toString writes back
     * at the start of each line.
     */
    protected static final String SKIPRULEHEADER = "SkipRule";
    protected static final String ABORTRULEHEADER = "AbortRule";

    /** Pfad zur Regel-Konfig. */
    private static final String BUILTIN_CONFIG = IMEnvBase.getEnv("CASES_HOME") + "/cfg/matchingFieldRules.cfg";
    /**
     * Only the custom file is ever written; the existence check in checkAndLoadRules looks at it
     * first and falls back to the built-in file under CASES_HOME.
     */
    private static final String CUSTOM_CONFIG = IMEnvBase.getEnv("CONF") + "/matchingFieldRules.cfg";
    /**
     * Property keys: one holds the rule lines, the other the integer safety limit.
     */
    private static final String RULEBUNDLE = "RuleBundle";
    private static final String LOCALSAFETYLIMIT = "LocalSafetyLimit";

    /** Zeitstempel der zugrundeliegenden Config-Datei. */
    private static long TIMESTAMP = 0;

    /** Zeitpunkt der letzten Ueberpruefung auf Aenderungen. */
    private static long LASTCHECK = 0;

    /** Geladene Regeln. */
    private static List<MatchingFieldRule> RULES = null;

    /**
     * Returns the raw rule text, one rule per line, as merged by IMEnv from the custom and
     * built-in files.
     */
    public static String getRulesConfig() {
        return IMEnv.getMergedConfigProperty(CUSTOM_CONFIG, BUILTIN_CONFIG, RULEBUNDLE);
    }
    
    /**
     * Falls back to 500 when the property is missing or not an integer, because parseInt throws on
     * null or bad text; the failure goes to Helper.defaultCatch and is not rethrown.
     */
    public static int getLocalPriorSafetyLimit() {
        int res = 500;
        try {
            res = Integer.parseInt(IMEnv.getMergedConfigProperty(CUSTOM_CONFIG, BUILTIN_CONFIG, LOCALSAFETYLIMIT));
        } catch (Throwable th) {
            Helper.defaultCatch(th);
        }
        return res;
    }

    /**
     * Zero is accepted. The negative-value exception is raised inside the try but is not a
     * NumberFormatException, so it propagates unchanged. The string is stored as given once it
     * parses.
     */
    public static void setLocalPriorSafetyLimit(String limitStr) throws Exception {
        try {
            int limit = Integer.parseInt(limitStr);
            if (limit < 0)
                throw new Exception(LocalizedMessage.getSimpleMessage("MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_NEGATIVE"));
            IMProperties.setValueInFile(CUSTOM_CONFIG, LOCALSAFETYLIMIT, limitStr);
        } catch (NumberFormatException nfe) {
            throw new Exception(LocalizedMessage.getSimpleMessage("MELVILOR_MERGE_PATIENT_MATCHING_HARD_LIMIT_ERROR_FORMAT"));
        }
    }

    /**
     * Runs the throttled reload first. If nothing has ever loaded, for example because no config
     * file exists, an empty list is installed so callers never get null; the returned view is
     * read-only.
     */
    public static List<MatchingFieldRule> getMatchingFieldRules() {
        checkAndLoadRules();
        if (RULES == null)
            RULES = new Vector<>();
        return Collections.unmodifiableList(RULES);
    }

    /**
     * Parses with throwErrors true, so the first bad line raises an MFRParseException before
     * anything is cached or written.
     */
    public static void setRulesConfig(String cfg) throws Exception {
        setMatchingFieldRules(parseRules(cfg, true, null));
    }

    /**
     * Serializes each rule through toString into the custom file. TIMESTAMP and LASTCHECK are then
     * set from the freshly written file and the current time, so the next check does not reparse
     * what was just saved.
     */
    private static synchronized void setMatchingFieldRules(List<MatchingFieldRule> rules) {
        RULES = rules;
        List<String> ruleStrList = new Vector<>();
        for (MatchingFieldRule rule : rules) {
            String ruleStr = rule.toString();
            ruleStrList.add(ruleStr);
        }
        IMProperties.setValuesInFile(CUSTOM_CONFIG, RULEBUNDLE, ruleStrList.toArray(new String[]{}));
        TIMESTAMP = new File(CUSTOM_CONFIG).lastModified();
        LASTCHECK = System.currentTimeMillis();
    }

    /**
     * Returns at once when the last recorded check is under 60 seconds old: with LASTCHECK at
     * 100000 ms, every call before 160000 ms does no file access.
     */
    private static synchronized void checkAndLoadRules() {
        // alle 60 Sekunden neu lesen
        if (LASTCHECK > System.currentTimeMillis() - 60000)
            return;

        File confFile = new File(CUSTOM_CONFIG);
        if (!confFile.exists())
            confFile = new File(BUILTIN_CONFIG);
        if (!confFile.exists()) {
            Helper.ERRORLOG("Config file " + BUILTIN_CONFIG + " missing.");
            return;
        }

        // An unchanged modification time only refreshes LASTCHECK; any difference triggers a full
        // reparse.
        long confLastMod = confFile.lastModified();
        if (confLastMod == TIMESTAMP) {
            LASTCHECK = System.currentTimeMillis();
            return;
        }

        // Parses tolerantly: bad lines are logged with the file path and dropped, and the
        // remaining rules replace the cache.
        String rules = getRulesConfig();
        try {
            List<MatchingFieldRule> newRules = parseRules(rules, false,
                "Bad line ignored in config file " + confFile.getAbsolutePath());
            RULES = newRules;
            TIMESTAMP = confLastMod;
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
    }

    /**
     * Blank lines and lines starting with # are skipped. Display numbers are 1-based positions in
     * the split text and count the skipped lines, so the third line is reported as "3" even after
     * a comment line. With throwErrors false, a bad line is logged and omitted.
     */
    private static List<MatchingFieldRule> parseRules(String rules, boolean throwErrors, String logError) throws MFRParseException {
        List<MatchingFieldRule> newRules = new Vector<>();
        String[] lineArray = rules.split("\n");
        for (int i = 0; i < lineArray.length; i++) {
            String line = lineArray[i].trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            try {
                newRules.add(parseRule("" + (i + 1), line));
            } catch (MFRParseException e) {
                if (throwErrors)
                    throw e;
                Helper.ERRORLOG(logError);
                Helper.defaultCatch(e);
            }
        }
        return newRules;
    }

    /**
     * Erzeugt eine Regel aus einer String-Repraesentation.
     */
    private static MatchingFieldRule parseRule(String dispLineNum, String line) throws MFRParseException {
        // The text after the header, including its leading space, goes to parseFilters. Any other
        // start is an error that names the first word, so "Foo a=x" reports Foo.
        if (line.startsWith(SKIPRULEHEADER))
            return new SkipMatchingFieldRule(dispLineNum, parseFilters(dispLineNum, line.substring(SKIPRULEHEADER.length())));
        else if (line.startsWith(ABORTRULEHEADER))
            return new AbortMatchingFieldRule(parseFilters(dispLineNum, line.substring(ABORTRULEHEADER.length())));
        final int p = line.indexOf(" ");
        final String rule = p > 0 ? line.substring(0, p) : line;
        throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_RULE",
                new String[] {rule, dispLineNum});
    }

    /**
     * containsKey separates an absent column, which never matches, from one mapped to null, whose
     * null value is still compared with each filter through Helper.equals. An empty filters array
     * never matches.
     */
    protected boolean appliesTo(Map<String, String> values, String colid, String[] filters) {
        if (!values.containsKey(colid))
            return false;
        String val = values.get(colid);
        for (int i = 0; i < filters.length; i++)
            if (Helper.equals(val, filters[i]))
                return true;
        return false;
    }

    /**
     * Bestimmt ob eine Regel auf die externen Matchingfelder aus <code>relevValues</code> zutrifft,
     * also der Matchingprozess uebersprungen werden soll.
     */
    public abstract boolean appliesTo(Map<String, String> relevValues);

    protected abstract Map<String, String[]> getFilters();

    /**
     * Produces the line format parseRule reads: a skip rule on column a with values x and null
     * gives SkipRule a="x";null. The order of parts follows the filter map's iteration order.
     */
    public String toString() {
        final StringBuilder res = new StringBuilder();
        if (this instanceof AbortMatchingFieldRule)
            res.append(ABORTRULEHEADER);
        else if (this instanceof SkipMatchingFieldRule)
            res.append(SKIPRULEHEADER);
        Map<String, String[]> filters = getFilters();
        for (String colid : filters.keySet())
            res.append(" " + colid + "=" + joinFilters(filters.get(colid)));
        return res.toString();
    }

    /**
     * Non-null values are URL-encoded and then quoted, and splitFilters decodes them. Null is
     * written as the bare word null so it parses back to null and not to the string "null".
     */
    private static String joinFilters(String[] filters) {
        String[] enc = new String[filters.length];
        for (int i = 0; i < filters.length; i++)
            if (filters[i] == null)
                enc[i] = "null";
            else
                enc[i] = "\"" + Helper.URLEncodeUTF8(filters[i]) + "\"";
        return String.join(";", enc);
    }

    /**
     * Splits on spaces. The colid is everything before the first '=', so "a=b=c" gives colid a
     * with value text b=c, which splitFilters then rejects. A repeated colid keeps its last
     * values. A line with no parts raises NOFILTERS.
     */
    private static Map<String, String[]> parseFilters(String dispLineNum, String filters) throws MFRParseException {
        Map<String, String[]> res = new HashMap<String, String[]>();
        StringTokenizer st = new StringTokenizer(filters, " ");
        while (st.hasMoreTokens()) {
            String filtersPart = st.nextToken();
            int p = filtersPart.indexOf('=');
            if (p < 0)
                throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOEQUALS", new String[] {dispLineNum});
            String colid = filtersPart.substring(0, p);
            res.put(colid, splitFilters(dispLineNum, filtersPart.substring(p + 1)));   
        }
        if (res.isEmpty()) {
            throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_NOFILTERS", new String[] {dispLineNum});
        }
        return res;
    }

    /**
     * Splittet die Filterwerte.
     * @param filters Quoted semicolon-separated values.
     */
    private static String[] splitFilters(String dispLineNum, String filters) throws MFRParseException {
        // Consumes the text from the left: a bare null adds a null entry, a quoted token adds its
        // URL-decoded content, and one semicolon after each entry is dropped, so "x";null yields
        // ["x", null]. Any other start, or a missing closing quote, raises an error. Empty text
        // yields an empty array.
        ArrayList<String> res = new ArrayList<>();
        while (filters.length() > 0) {
            if (filters.startsWith("null")) {
                res.add(null);
                filters = filters.substring(4);
            } else if (filters.startsWith("\"")) {
                filters = filters.substring(1);
                int p = filters.indexOf('"');
                if (p < 0)
                    throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_UNCLOSED", new String[] {dispLineNum});
                res.add(Helper.URLDecodeUTF8(filters.substring(0, p)));
                filters = filters.substring(p + 1);
            } else
                throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_INVALID_START", new String[] {dispLineNum});
            if (filters.startsWith(";"))
                filters = filters.substring(1);
        }
        return res.toArray(new String[] {});
    }
}
