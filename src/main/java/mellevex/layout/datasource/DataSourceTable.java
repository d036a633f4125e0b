/*
 * Holds a node of a graph of data sources, with mutable sets of the nodes it is based on and of
 * the nodes that depend on it. Equality and hash use only the SourcePointer ID, which must not be
 * null. As a result, a node can be found in hashed sets by its ID alone, whatever edges it holds.
 */
package mellevex.layout.datasource;

import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple graph node linking its bases and dependants.
 */
class DataSourceTable
{
    public final SourcePointer m_ID;
    public Set<DataSourceTable> m_bases = new HashSet<DataSourceTable>();
    public Set<DataSourceTable> m_dependants = new HashSet<DataSourceTable>();
    
    public DataSourceTable(SourcePointer ID)
    {
        if (ID == null) throw new RuntimeException("Invalid DataSourceTable instantiation: ID is null.");
        m_ID = ID;
    }
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof DataSourceTable)) return false;
        return m_ID.equals(((DataSourceTable) obj).m_ID);
    }
    @Override
    public int hashCode()
    {
        return m_ID.hashCode();
    }
    @Override
    public String toString()
    {
        return "DataSourceTable(" + m_ID + ")";
    }
}
