/*
 * Holds one prior-study matching rule: a limit on how many priors to link, plus two sets of
 * PriorFilter keyed by column id. isUsableFor checks the conditions against the current study
 * alone, and isMatching checks each criterion by comparing the study's value with a candidate
 * prior row's value. Both tables are keyed by column id, so adding a second filter or condition
 * for the same column replaces the first.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

class PriorConfigEntry
{
    int m_limit; // number of prior studies to link

    // contains (colid, filter) pairs
    Hashtable<String, PriorFilter> m_filters;

    // contains condition(s) to apply the current rule
    Hashtable<String, PriorFilter> m_condition;

    public PriorConfigEntry(int limit)
    {
        m_limit = limit;
        m_filters = new Hashtable<String, PriorFilter>();
        m_condition = new Hashtable<String, PriorFilter>();
    }

    public int getLimit()
    {
        return m_limit;
    }

    public void addFilter(String colid, String vr, String pattern)
    {
        PriorFilter filter = new PriorFilter(colid, vr, pattern);
        m_filters.put(colid, filter);
    }

    public void addCondition(String colid, String vr, String pattern)
    {
        PriorFilter filter = new PriorFilter(colid, vr, pattern);
        m_condition.put(colid, filter);
    }

    /**
     * Returns false at the first criterion that fails, and true when all pass or when no criteria
     * were added. When debug is not null, it collects a trace of every value compared.
     */
    public boolean isMatching(Session session, Properties studyPrp, final Result currentRow, StringBuilder debug)
    {
        // Check if the current match matches all the criteria fields
        for (Enumeration<String> e = m_filters.keys(); e.hasMoreElements();)
        {
            String colid = e.nextElement();
            PriorFilter filter = m_filters.get(colid);
            if (debug != null)
                debug.append("   Match on " + colid + " Study value: [" + studyPrp.getProperty(colid)+ "]  Prior value: ["+ currentRow.getValue(session,colid) +"]\n");
            // The study's value fills the $$ marker in the filter pattern, and the prior row's
            // value is tested against the result.
            if (!filter.isMatching(session, studyPrp.getProperty(colid), currentRow.getValue(session,colid), debug))
                return false;
        }
        return true;
    }

    public boolean isUsableFor(Session session, Properties studyPrp, StringBuilder debug)
    {
        // Check that the conditions are properly set
        for (Enumeration<String> e = m_condition.keys(); e.hasMoreElements();)
        {
            String colid = e.nextElement();
            PriorFilter filter = m_condition.get(colid);
            if (debug != null)
                debug.append("   Check condition: " + colid + " Study value: [" + studyPrp.getProperty(colid) + "]\n");
            // Conditions pass an empty string as the study value, so any $$ in a condition pattern
            // becomes empty, and the study's own value is the one tested.
            if (!filter.isMatching(session, "", studyPrp.getProperty(colid), debug))
                return false;
        }
        return true;
    }

    String getDescription()
    {
        String desc = "Minimum matching priors to be retrieved: ";
        // A limit of -1 is printed as all.
        if(m_limit == -1)
            desc += "all";
        else
            desc += m_limit;

        desc += "\nCondition(s):\n";

        // Hashtable enumeration has no fixed order, so conditions and criteria are not listed in
        // the order they were added.
        for (Enumeration<String> e = m_condition.keys(); e.hasMoreElements();)
        {
            String colid = e.nextElement();
            PriorFilter filter = m_condition.get(colid);
            desc += " Colid: " + colid + "\n   " + filter.getDescription() + "\n";
        }
        desc += "Criteria:\n";
        for (Enumeration<String> e = m_filters.keys(); e.hasMoreElements();)
        {
            String colid = e.nextElement();
            PriorFilter filter = m_filters.get(colid);
            desc += " Colid: " + colid + "\n   " + filter.getDescription() + "\n";
        }
        return desc;
    }
}
