/*
 * Rule that checks one column against a list of allowed values and applies when the record's value
 * for that column is among them.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules;

import java.util.HashMap;
import java.util.Map;

public class SkipMatchingFieldRule extends MatchingFieldRule {
    
    private final String m_colid;
    private final String[] m_filters;
    
    protected SkipMatchingFieldRule(String dispLineNum,
            Map<String, String[]> filters) throws MFRParseException {
        // A parsed line must name exactly one column: SkipRule a="x" b="y" fails with
        // SKIP_NOT_SINGLE, while an AbortRule accepts several.
        if (filters.size() != 1)
            throw new MFRParseException("MELVILOR_MERGE_PATIENT_MATCHING_RULES_ERROR_SKIP_NOT_SINGLE", 
                new String[] {dispLineNum});
        m_colid = (String)filters.keySet().iterator().next();
        m_filters = filters.get(m_colid);
    }
    
    public SkipMatchingFieldRule(String colid, String[] filters) {
        m_colid = colid;
        m_filters = filters;
    }
    
    public String getColid() {
        return m_colid;
    }

    public boolean appliesTo(Map<String, String> values) {
        return appliesTo(values, m_colid, m_filters);
    }

    /**
     * Wraps the single column in a new one-entry map on each call, so toString can use the same
     * multi-column format for this rule.
     */
    protected Map<String, String[]> getFilters() {
        Map<String, String[]> res = new HashMap<>();
        res.put(m_colid, m_filters);
        return res;
    }
}
