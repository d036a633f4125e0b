/*
 * SQL result that caps its query with a LIMIT clause and is tagged with a source name.
 * generateResult skips the query when the table filters hold an RSRC pattern that the source does
 * not match. getFieldValue answers RSRC from the source itself and gives the default for REAE.
 * isComplete compares the row count with the limit.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public class LimitedSQLResult extends SQLResultImpl
    implements Limited
{ 
    /**
     * Maximum row count; zero or a negative value means no limit.
     */
    int m_limit;

    String m_source;

    public LimitedSQLResult (final TableDescriptor td, int limit, String source)
    {
        super (td);
        m_limit = limit;
        m_source = source;
    }
    
    public LimitedSQLResult (final FieldManager fm, final TableParams tp, final String[] fields, 
                             final int limit, String source)
    {
        super (fm, tp, fields);
        m_limit = limit;
        m_source = source;
    }
    
    /**
     * A limit of 100 gives " LIMIT 100"; a limit of 0 gives an empty string, so the query runs
     * uncapped.
     */
    protected String createLimitClause ()
    {
         return (m_limit > 0) ? (" LIMIT " + m_limit) : "";
    }
    
    /**
     * With no filters or no RSRC filter, the source is always queried. Otherwise the match goes
     * through m_fieldManager, which must be an IMFieldManager for the cast to succeed.
     */
    protected boolean isQueried(Session session)
    {
        Properties filters = getTableParams().getFilters();
        if (filters == null)
        {
            return true;
        }
        String sourcePattern = filters.getProperty("RSRC");
        if (sourcePattern == null)
        {
            return true;
        }
        return ((IMFieldManager)m_fieldManager).isMatching(session, "RSRC", sourcePattern, m_source, false);
    }

    /**
     * A LimitedSQL result is complete if there is no limit or the number of items returned by the query does not exceed the limit
     */
    public boolean isComplete ()
    {
        // With a limit of 100, 100 rows are complete and 101 are not; a limit below 1 is always
        // complete.
        return ((m_limit < 1) || (m_numOfResult <= m_limit));
    }
    
    public int getLimit ()
    {
        return m_limit;
    }

    /**
     * A source that is filtered out reports success without running a query.
     */
    public boolean generateResult (Session session)
    {
        if (!isQueried(session))
        {
        	return true; 
        }
        return super.generateResult(session);
    }

    /**
     * RSRC comes from the tagged source, falling back to the default when that is null. REAE
     * always yields the default. Every other field is delegated to the superclass.
     */
    public String getFieldValue (final Session session, final String strField, final String strDefault)
    {
        if ("RSRC".equals (strField))
        {
            return (m_source == null) ? strDefault : m_source;
        }
        else if ("REAE".equals(strField))
        {
            return strDefault;
        }
        return super.getFieldValue (session, strField, strDefault);
    }
    
    public boolean isPostLimit ()
    {
        return false;
    }
}
