/*
 * Accumulates a piece of SQL text with the tables it needs joined, split into inner-joined and
 * left-joined sets, and any error messages found while building it. The constructors funnel into
 * the four-argument one, filling in empty sets and a fresh Vector for errors. Pieces are combined
 * with append, which concatenates the text and merges tables and errors; a table needed both ways
 * is kept only in the inner set.
 */
package com.calretro.pacs.common.types;

import mellevex.util.Helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class QueryPart
{
    public StringBuilder m_queryPart = new StringBuilder();
    public final HashSet<String> m_neededLeftTables;
    public final HashSet<String> m_neededInnerTables;
    public final List<String> m_errorMessages;

    public QueryPart(String queryPart)
    {
        this(queryPart, new HashSet<String>());
    }

    public QueryPart(String queryPart, String leftTable)
    {
        this(queryPart, leftTable, false);
    }

    public QueryPart(String queryPart, String table, boolean isInner)
    {
        this(queryPart, new HashSet<String>(Arrays.asList(table)), isInner);
    }

    public QueryPart(String queryPart, String table, boolean isInner, List<String> errors)
    {
        this(queryPart, new HashSet<String>(Arrays.asList(table)), isInner, errors);
    }

    /**
     * Puts neededTables in the inner set when isInner is true and in the left set otherwise; e.g.
     * ("x", {T}, true) gives inner {T} and left {}.
     */
    public QueryPart(String queryPart, HashSet<String> neededTables, boolean isInner)
    {
        this(queryPart, isInner ? new HashSet<String>() : neededTables, isInner ? neededTables : new HashSet<String>());
    }

    public QueryPart(String queryPart, HashSet<String> neededTables, boolean isInner, List<String> errors)
    {
        this(queryPart, isInner ? new HashSet<String>() : neededTables, isInner ? neededTables : new HashSet<String>(), errors);
    }

    public QueryPart(String queryPart, HashSet<String> neededLeftTables)
    {
        this(queryPart, neededLeftTables, new HashSet<String>());
    }

    public QueryPart(String queryPart, HashSet<String> neededLeftTables, HashSet<String> neededInnerTables)
    {
        this(queryPart, neededLeftTables, neededInnerTables, new Vector<String>());
    }

    public QueryPart(String queryPart, List<String> errors)
    {
        this(queryPart, new HashSet<String>(), new HashSet<String>(), errors);
    }

    /**
     * The given sets and list are stored themselves, not copied, so the caller's left-table set
     * loses any entry also in the inner set, and later merges write into the caller's objects.
     */
    public QueryPart(String queryPart, HashSet<String> neededLeftTables, HashSet<String> neededInnerTables, List<String> errors)
    {
        m_queryPart.append(queryPart);
        m_neededLeftTables = neededLeftTables;
        m_neededInnerTables = neededInnerTables;
        m_neededLeftTables.removeAll(m_neededInnerTables);
        m_errorMessages = errors;
    }

    public void append(QueryPart qp)
    {
        m_queryPart.append(qp.m_queryPart);
        this.addTablesAndErrorsFrom(qp);
    }

    /**
     * Inner tables are merged before the left set is pruned, so a table that one side needs inner
     * and the other needs left ends up only in the inner set; errors are appended in order,
     * duplicates included.
     */
    public void addTablesAndErrorsFrom(QueryPart qp)
    {
        m_neededInnerTables.addAll(qp.m_neededInnerTables);
        m_neededLeftTables.addAll(qp.m_neededLeftTables);
        m_neededLeftTables.removeAll(m_neededInnerTables);
        m_errorMessages.addAll(qp.m_errorMessages);
    }

    @Override
    public String toString()
    {
        return m_queryPart.toString();
    }

    /**
     * Compares only the inner tables, each widened by givenTables, and ignores left tables; e.g.
     * inner {A} against inner {} with givenTables {A} makes both sets {A}, so the result is true.
     */
    public boolean needsSameTables(QueryPart other, Set<String> givenTables)
    {
        Set<String> thisSet = new HashSet<String>();
        thisSet.addAll(m_neededInnerTables);
        thisSet.addAll(givenTables);
        Set<String> thatSet = new HashSet<String>();
        thatSet.addAll(other.m_neededInnerTables);
        thatSet.addAll(givenTables);
        return thisSet.equals(thatSet);
    }
    
    public String toStringFull()
    {
        return m_queryPart + "/" + Helper.toString(m_neededInnerTables)+ "+" + Helper.toString(m_neededLeftTables);
    }
}
