/*
 * Queries the distinct values of one field from a given table, sorted by that field's database
 * columns, with empty values filtered out. In case-insensitive mode the field's filter must be a
 * prefix ending in *, which becomes an UPPER like match.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.common.interfaces.result.FieldValuesResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

public class FieldValuesResultImpl extends SQLResultImpl implements FieldValuesResult
{
	protected String m_sfield;
	protected boolean m_bcaseInsensitive;

	@Override
	protected String createSelectFields()
	{
		return "distinct " + super.createSelectFields();
	}

	@Override
	protected String createOrderClause()
	{
		String orderClause = "";
		try
		{
			// Composite names split on commas into separate columns, e.g. A,B gives ORDER BY A,B;
			// any error leaves the query unordered.
			String dbname = m_sqlFilter.getDbName(m_sfield);
			int p = 0;
			for(int q=-1;-1!=(q = dbname.indexOf(',',p)); p = q+1)
				orderClause = orderClause + "," + dbname.substring(p,q);
			orderClause = orderClause + "," + dbname.substring(p);
		}
		catch(Throwable e){}
		if(!"".equals(orderClause))
			orderClause = " ORDER BY " + orderClause.substring(1);
		return orderClause;
	}

	@Override
	protected String createWhereClause(Session session)
	{
		String whereClause = "";
		if(m_bcaseInsensitive)
		{
			String prefix = getTableParams().getFilters().getProperty(m_sfield);
			// E.g. filter ab* gives where UPPER(col) like UPPER('ab%'); a filter without a
			// trailing * or a composite field makes this mode throw.
			if(prefix == null || !prefix.endsWith("*"))
				throw new RuntimeException
					("invalid call of case insensitive fieldValueResult (filters=" +
					Helper.toString(getTableParams().getFilters()) + ")");
			prefix = prefix.substring(0,prefix.length()-1);
			String dbname = IMBaseFieldManagerImpl.staticGetDbName(m_sfield);
			if(dbname.indexOf(',') != -1)
				throw new RuntimeException
					("invalid call of case insensitive fieldValueResult (composite field: "
					+ m_sfield + ")");
			whereClause = " where UPPER(" + dbname + ") like UPPER('" +
				Helper.sqlEncode(prefix) + "%')";
		}
		else whereClause = super.createWhereClause(session);
		
		// An exclusion of empty values of the field is added in both modes.
		String andClause = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getFilterAndClause(session, "!\"\"", m_sfield);
		Helper.DEBUG("FieldValuesResult" , andClause);
		
		if( whereClause.length() >0){
			return whereClause + andClause;
		}

		// With no other conditions, the first four characters of the AND clause, its leading
		// joiner, are dropped so it can follow where.
		return " where" + andClause.substring(4);
	}

	public FieldValuesResultImpl(TableParams tableParams, String table, String field, boolean caseInsensitive)
	{
		super(
			IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER,
			tableParams, new String[] { field });
		m_sfield = field;
		m_sqlTable = table;
		m_bcaseInsensitive = caseInsensitive;
	}
}
