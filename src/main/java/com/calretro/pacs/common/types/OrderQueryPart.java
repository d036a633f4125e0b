/*
 * Query fragment for an ordering clause that also records the column ids it depends on. It
 * inherits the text, table sets and error list from QueryPart, and append merges its column ids
 * along with the base data, so a combined ordering knows every column its pieces use.
 */
package com.calretro.pacs.common.types;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderQueryPart extends QueryPart
{
    private Set<String> m_dependingColids = new HashSet<String>();

    public OrderQueryPart()
    {
        super("");
    }

    public OrderQueryPart(String queryPart, String ... dependingColids)
    {
        super(queryPart);
        m_dependingColids.addAll(Arrays.asList(dependingColids));
    }

    public OrderQueryPart(String queryPart, HashSet<String> neededLeftTables, String ... dependingColids)
    {
        super(queryPart, neededLeftTables);
        m_dependingColids.addAll(Arrays.asList(dependingColids));
    }

    public OrderQueryPart(String queryPart, HashSet<String> neededLeftTables, List<String> errors, String ... dependingColids)
    {
        super(queryPart, neededLeftTables, new HashSet<String>(), errors);
        m_dependingColids.addAll(Arrays.asList(dependingColids));
    }
    
    /**
     * This overloads the base append rather than overriding it, so a piece held as a plain
     * QueryPart reference goes to the base method and its column ids are not merged.
     */
    public void append(OrderQueryPart qp)
    {
        super.append(qp);
        m_dependingColids.addAll(qp.m_dependingColids);
    }
    
    public Set<String> getDependingColids()
    {
        return m_dependingColids;
    }
}
