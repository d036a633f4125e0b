/*
 * Rule that applies only when every one of its columns holds one of its allowed values. A rule
 * with filters on a and b needs both to match, and an empty filter map applies to any input.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules;

import java.util.HashMap;
import java.util.Map;

public class AbortMatchingFieldRule extends MatchingFieldRule {
    
    private final Map<String, String[]> m_filters;

    public static AbortMatchingFieldRule parseRule(String line) {
        Map<String, String[]> filters = new HashMap<String, String[]>();
        return new AbortMatchingFieldRule(filters);
    }
    
    public AbortMatchingFieldRule(Map<String, String[]> filters) {
        m_filters = filters;
    }

    @Override
    public boolean appliesTo(Map<String, String> relevValues) {
        // Stops at the first column whose value is absent or not among its filters.
        for (String colid : m_filters.keySet())
            if (!appliesTo(relevValues, colid, m_filters.get(colid)))
                return false;
        return true;
    }

    @Override
    protected Map<String, String[]> getFilters() {
        return m_filters;
    }

}
