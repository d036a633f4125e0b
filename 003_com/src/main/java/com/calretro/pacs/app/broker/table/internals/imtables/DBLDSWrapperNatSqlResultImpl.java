/*
 * Wraps a layout data source in an SQL result whose rows are read in one of three table modes
 * fixed at construction. In mode 0 each new SQL row moves the data source to that row's main ID,
 * and values come from the data source. In mode 1 each row fills the current record from that ID,
 * and values come from the record. In mode 2 values are read straight from the SQL row, but mode 2
 * is kept only when the full select needs no table besides the main table. Calculated fields
 * evaluated on demand are cached per row, and nextRow clears that cache.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.layout.datasource.DBLayoutDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBLDSWrapperNatSqlResultImpl extends DBLDSWrapperSqlResultImpl implements DBLDSWrapperNatSqlResult 
{
	/**
	 * The resolved mode, used by select building, row advance and value lookup.
	 */
	private final int m_iTableMode;
	
	public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user, int tableMode)
	{
		// Delegating constructor that hides internal and deleted records by default.
		this(tableDesc, dataSource, user, tableMode, true, true);
	}
	
	public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user, int tableMode, boolean hideInternalRecords, boolean hideDeletedRecords)
	{
		super(tableDesc, dataSource, user, hideInternalRecords, hideDeletedRecords);
		m_iTableMode = getTableMode(tableDesc, tableMode);	
	}
	
	protected int getTableMode(TableDescriptor tableDesc, int tableMode)
	{
		if(tableMode == 2)
		{
			// mode 2 is kept only if the full select needs no table besides the main table
			if(!isQPMainTableOnly(super.createFullSelectClause(false)))
			{
				// Fallback when mode 2 is refused: 0 when the descriptor has no fields, else 1.
				tableMode = tableDesc.getFields() == null ? 0 : 1;
			}
		}
		return tableMode;
	}
	
	protected boolean isQPMainTableOnly(QueryPart qp)
	{
		String mainTable = m_dataSource.getMainTable();
		// Removes the main table from the given QueryPart's table sets, so the caller's object is
		// changed; the query is main-only when both sets end up empty.
		qp.m_neededInnerTables.remove(mainTable);
		qp.m_neededLeftTables.remove(mainTable);
		return qp.m_neededInnerTables.isEmpty() && qp.m_neededLeftTables.isEmpty();
	}
	
	public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user) throws IMGeneralException
	{
		// Picks mode 0 when the descriptor has no fields and mode 1 otherwise, so mode 2 is never
		// chosen here.
		this(tableDesc, dataSource, user, tableDesc.getFields() == null ? 0 : 1);
	}
	
	public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user, boolean hideDeletedRecords) throws IMException
	{
		this(tableDesc, dataSource, user, tableDesc.getFields() == null ? 0 : 1, true, hideDeletedRecords);
	}
	
	@Override
	protected QueryPart createSelectClause(Set<String> unionOrderFields)
	{
		// Mode 2 reads every field from the SQL row, so it needs the full select; the other modes
		// use the parent's select.
		if(m_iTableMode != 2)
			return super.createSelectClause(unionOrderFields);
		else
			return super.createFullSelectClause(false);
	}
	
	@Override
	protected String createFromClause(List<JoinTableSet> tables) 
	{
		return createNaturalFromClause(tables, m_dataSource, getIgnoredIndexes());
	}
	
	private final Map<String, String[]> calcValCache = new HashMap<String, String[]>();
	
	
	@Override
	public String[] getFieldValues(Session session, String field)
	{
		if(getTableParams().isCalcOnDemand() && IMBaseFieldManagerImpl.staticIsCalculated(field))
		{
			// Evaluated once per row for each calculated field; later calls return the same
			// single-element array until nextRow clears the cache.
			if(!calcValCache.containsKey(field))
			{
				calcValCache.put(field, new String[] { getCalcFieldValue(session, field) });
			}
			return calcValCache.get(field);
		}
		switch(m_iTableMode)
		{
		case 0:
			return m_dataSource.getAllValues(session, field);
		case 1:
			return m_actRecord.get(field);
		case 2:
			{
				// A null value yields an empty array rather than an array holding null.
				String val = super.getSuperFieldValue(session, field, null);
				if(val == null)
				{
					return new String[0];
				}
				return new String[] { val };
			}
		// Reached only when a caller passes a mode other than 0 to 2, since getTableMode remaps
		// only mode 2.
		default: throw new RuntimeException("invalid tablemode: " + m_iTableMode);
		}
	}
	
	@Override
	protected boolean nextRow(Session session)
	{
		if(super.nextRow(session))
		{
			// Cleared on each successful advance so that calculated values from the previous row
			// are not reused.
			calcValCache.clear();
			if(m_iTableMode == 0)
			{
				m_dataSource.setRowID(session, super.getSuperFieldValue(session, m_mainIDFieldIDs, null));
			}
			else if(m_iTableMode == 1)
			{
				fillRecord(super.getSuperFieldValue(session, m_mainIDFieldIDs, null), false);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public String getFieldValue(Session session, String strField, String strDefault)
	{
		if(m_iTableMode == 0)
		{
			try
			{
				// Multiple values are joined with a backslash, so {"a","b"} becomes a\b; any
				// Throwable raised while fetching returns strDefault.
				return String.join("\\", getFieldValues(session, strField));
			}
			catch (Throwable _e)
			{
				return strDefault;
			}
		}
		return super.getFieldValue(session, strField, strDefault);
	}

	protected int getTableMode()
	{
		return m_iTableMode;
	}
}
