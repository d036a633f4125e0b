/*
 * Variant of the SQL data-source wrapper that builds its FROM clause with strict joins and reloads
 * the current record from the main ID on every row advance. Field values are always served from
 * that record, and calculated fields are added to it on demand. The set of field names shared
 * between the data source's tables is computed once and then reused.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.DBLDSWrapperStrictSqlResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.util.Helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBLDSWrapperStrictSqlResultImpl extends DBLDSWrapperSqlResultImpl implements DBLDSWrapperStrictSqlResult
{
	public DBLDSWrapperStrictSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user)
			throws IMException
	{
		super(tableDesc, dataSource, user);
	}
	public DBLDSWrapperStrictSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user, boolean hideInternalRecords, boolean hideDeletedRecords)
			throws IMException
	{
		super(tableDesc, dataSource, user, hideInternalRecords, hideDeletedRecords);
	}
	
	@Override
	public Set<String> getFields2BQualified()
	{
		Helper.DEBUG(Helper.toString(m_fields2BQualified));
		// Computed lazily on the first call; later calls return the same set.
		if(m_fields2BQualified != null)
			return m_fields2BQualified;
		m_fields2BQualified = new HashSet<String>();
		String[] tables = m_dataSource.getAllTables().toArray(new String[0]);
		Helper.DEBUG(Helper.toString(tables));
		if(tables != null && tables.length > 1)
		{
			// Visits each unordered pair of tables once, so tables A, B, C give (A,B), (A,C),
			// (B,C); equal names are skipped so a repeated table is not compared with itself.
			for (int i = 0; i < tables.length - 1; i++)
			{
				for (int j = i + 1; j < tables.length; j++)
				{
					if(!tables[i].equals(tables[j]))
					{
						List<String[]> commons = IMBaseFieldManagerImpl.getCommonFields(tables[i], tables[j]);
						for (String[] pair : commons)
						{
							// Both names of every common pair are added.
							m_fields2BQualified.add(pair[0]);
							m_fields2BQualified.add(pair[1]);
						}
					}
				}
			}
		}
		Helper.DEBUG("m_fields2BQualified=" + Helper.toString(m_fields2BQualified));
		return m_fields2BQualified;
	}
	
	@Override
	protected String createFromClause(List<JoinTableSet> tables)
	{
		return createStrictFromClause(tables, m_dataSource, getIgnoredIndexes());
	}
	
	
	@Override
	public String[] getFieldValues(Session session, String field)
	{
		// With no braces, the next if is this if's body, so the return below runs for every field;
		// only calculated fields are computed and stored in the record when absent.
		if(getTableParams().isCalcOnDemand() && IMBaseFieldManagerImpl.staticIsCalculated(field))
		if(!m_actRecord.containsKey(field))
		{
			m_actRecord.put(field, getCalcFieldValues(session, field));
		}
		return m_actRecord.get(field);
	}
	
	@Override
	protected boolean nextRow(Session session)
	{
		if(super.nextRow(session))
		{
			fillRecord(super.getSuperFieldValue(session, m_mainIDFieldIDs, null), true);
			return true;
		}
		return false;
	}
	@Override
	public String getSelectQuery()
	{
		return m_selectQuery;
	}
	@Override
	public String getCountQuery()
	{
		return m_countQuery;
	}
}
