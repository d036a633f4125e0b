/*
 * Loads prior-retrieval rules from a config file and answers questions about them by rule id. load
 * first scans the raw text for MatchingCriteria<id>= lines so that rule ids keep their file order.
 * It then builds a PriorConfigEntry for each id from MatchingNum, MatchingCriteria and
 * MatchingCondition, reads GlobalNum, and gathers the columns the filters use. getFields returns
 * those columns, with SYUI always first; before load it returns only SYUI.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Configuration;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PriorRetrieveConfig implements Configuration 
{
    IMFieldManager m_fm;
    /**
     * Starts at -1; load sets it from GlobalNum, or to 0 when GlobalNum is absent and at least one
     * rule exists.
     */
    int m_globalLimit;
    Hashtable<String, PriorConfigEntry> m_entries; // entry id --> ConfigEntry
    List<String> m_entryIds; // list of entry ids in the order they appear in the config file
    String m_colids[]; // colum ids that should be collected for matching the
                       // priors.
    static String m_minColids[] = new String[1];

    static
    {
        m_minColids[0] = "SYUI";
    }

    public PriorRetrieveConfig()
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        m_fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"));
        m_globalLimit = -1;
        m_entries = new Hashtable<String, PriorConfigEntry>();
        m_entryIds = new ArrayList<String>();
        m_colids = null;
    }

    public IMFieldManager getFieldManager()
    {
        return m_fm;
    }

    public int getGlobalLimit()
    {
        return m_globalLimit;
    }

    public List<String> getConfigEntryNames()
    {
        return m_entryIds;
    }

    public int getEntryLimit(String entryID)
    {
        PriorConfigEntry entry = m_entries.get(entryID);
        // An unknown id reports -1, the same limit a rule gets when its MatchingNum is missing or
        // not a number.
        return entry == null?-1:entry.getLimit();
    }

    public boolean isEntryUsableFor(Session session, String entryID, Properties studyPrp)
    {
        PriorConfigEntry entry = m_entries.get(entryID);
        // The id must name a loaded rule, for example one from getConfigEntryNames; there is no
        // fallback for an unknown id here.
        return  entry.isUsableFor(session, studyPrp, null);
    }

    public String getEntryDescription(String entryID)
    {
        PriorConfigEntry entry = m_entries.get(entryID);
        return  entry.getDescription();
    }

    public boolean isPriorMatching(Session session, String entryID, Properties studyPrp, final Result currentRow, StringBuilder debug)
    {
        PriorConfigEntry entry = m_entries.get(entryID);
        if (entry == null)
            return false;
        boolean breturn = entry.isMatching(session, studyPrp, currentRow, debug);
        if (debug != null)
            debug.append("  Rule " + entryID + " criteria " + (breturn?"matches":"does not match") + "\n");
        return breturn;
    }

    public String[] getFields()
    {
        return m_colids != null?m_colids:m_minColids;
    }

    @Override
    public boolean load(File configFile)
    {
        IMProperties prp = new IMProperties();
        // prp supplies the values by key, while the raw text read next is used only to recover the
        // rule ids in file order.
        prp.recRead(configFile.getAbsolutePath());
        String content =Helper.readTextFile(configFile.getAbsolutePath());
        StringTokenizer st = new StringTokenizer(content, "\n");
        while (st.hasMoreTokens())
        {
            String line = st.nextToken();
            if (line.startsWith("MatchingCriteria"))
            {
                // 16 is the length of "MatchingCriteria". For example,
                // "MatchingCriteria2=qf_MODA=CT" leaves "2=qf_MODA=CT", which is cut at the first
                // = to give "2". A line where = comes straight after the prefix (p == 0) is
                // skipped.
                String id = line.substring(16);
                int p = id.indexOf("=");
                if (p > 0)
                {
                    id = id.substring(0, p);
                    m_entryIds.add(id);
                }
            }
        }

        HashSet<String> filterCols = new HashSet<String>();
        boolean hasGlobalLimit = false;
        for (int i = 0; i < m_entryIds.size(); i++)
        {
            String id = m_entryIds.get(i);
            String name = "MatchingCriteria" + id;
            int limit = -1;
            try
            {
                // A missing or non-numeric MatchingNum leaves the limit at -1.
                limit = Integer.parseInt(prp.getProperty("MatchingNum" + id));
            }
            catch (Throwable e) {}
            String filterString = prp.getProperty(name, "");
            PriorConfigEntry entry = new PriorConfigEntry(limit);
            st = new StringTokenizer(filterString, ",");
            while (st.hasMoreTokens())
            {
                try
                {
                    String filter = st.nextToken().trim();
                    // A token must be qf_ followed by a four-character column id and then =. For
                    // example, "qf_MODA=$$" gives colid MODA and pattern $$. Any other token
                    // throws into the empty catch, so a bad token drops only itself.
                    if (filter.startsWith("qf_") && filter.indexOf('=') == 7)
                    {
                        String colid = filter.substring(3, 7);
                        String pattern = filter.substring(8);
                        // The column's VR and its id together choose the IMType the filter uses.
                        String vr = m_fm.getVR(colid);
                        entry.addFilter(colid, vr, pattern);
                        filterCols.add(colid);
                    }
                    else
                    {
                        throw new Throwable();
                    }
                }
                catch (Throwable e)
                {}
            }
            // Now check the matching condition
            String condName = "MatchingCondition" + id;
            if (prp.containsKey(condName))
            {
                String condStr = prp.getProperty(condName);
                st = new StringTokenizer(condStr, ",");
                while (st.hasMoreTokens())
                {
                    String cond = st.nextToken().trim();
                    // Conditions use the same token format, but malformed ones are skipped without
                    // throwing.
                    if (cond.startsWith("qf_") && cond.indexOf('=') == 7)
                    {
                        String colid = cond.substring(3, 7);
                        String pattern = cond.substring(8);
                        String vr = m_fm.getVR(colid);
                        entry.addCondition(colid, vr, pattern);
                        // Condition columns are collected too, so getFields lists them as well.
                        filterCols.add(colid);
                    }
                }
            }

            m_entries.put(id, entry);
        }

        if (prp.containsKey("GlobalNum"))
        {
            try
            {
                // hasGlobalLimit is set before parsing, so a GlobalNum that is present but not a
                // number still counts as configured and leaves the limit at -1.
                hasGlobalLimit = true;
                m_globalLimit = Integer.parseInt(prp.getProperty("GlobalNum"));
            }
            catch (Throwable e)
            {}
        }
        // If the global limit is not configured, by default only matching
        // priors will be retrieved
        if (!hasGlobalLimit && !m_entries.isEmpty())
            m_globalLimit = 0;

        // Builds the field list with SYUI first, then each filter or condition column not already
        // in it, in HashSet iteration order.
        Vector<String> v = new Vector<String>();
        for (int i = 0; i < m_minColids.length; i++)
            v.add(m_minColids[i]);
        for(Iterator<String> i = filterCols.iterator(); i.hasNext(); )
        {
            String field = i.next();
            if (!v.contains(field))
                v.add(field);
        }
        m_colids = v.toArray(new String[0]);
        return true;
    }
}
