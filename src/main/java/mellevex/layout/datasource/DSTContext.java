/*
 * Pairs a DataSourceTable with the records currently chosen in its base tables, one RecordPointer
 * per base that the container data source can give ID values for in the session. Bases with no ID
 * values are left out. Equality and hash use both the table and this set, so two contexts match
 * only for the same table with the same base records, in any order.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class DSTContext
{
    private final DataSourceTable m_dst;
    private final Set<RecordPointer> m_context;
    public DSTContext(Session session, DataSourceTable dst, ContainerDataSource cds)
    {
        m_dst = dst;
        m_context = new HashSet<RecordPointer>();
        for (Iterator<DataSourceTable> bases = dst.m_bases.iterator(); bases.hasNext(); )
        {
            SourcePointer base = bases.next().m_ID;
            List<String> idFieldVal = cds.getIDFieldVal(session, base);
            if (idFieldVal != null) m_context.add(new RecordPointer(base, idFieldVal));
        }
    }
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof DSTContext)) return false;
        DSTContext other = (DSTContext) obj;
        return m_dst.equals(other.m_dst) && other.m_context.equals(m_context);
    }
    @Override
    public int hashCode()
    {
        return m_dst.hashCode() + m_context.hashCode();
    }
    @Override
    public String toString()
    {
        return "DSTContext(" + m_dst + ", " + Helper.toString(m_context) + ")";
    }
}
