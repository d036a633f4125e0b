/*
 * Presents one current log source and a set of archive sources, chosen by the billing flag, as one
 * sorted and paged result. createQuery has each source build its own query, turns each into a
 * subquery that selects LOGID, a source code and the sort columns, joins them with UNION ALL and
 * adds one ORDER BY and limit, while the count query adds up the per-source counts. nextRow reads
 * the source code and LOGID of each row and has that source load the record, which getFieldValues
 * then reads. createQuery must run before rows are read, and a row must be read before field
 * values are asked for.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperStrictSqlResult;
import com.calretro.pacs.common.interfaces.result.DBLogsResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringDate;
import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class DBLogsResultImpl extends SQLResultImpl implements DBLogsResult {
	/**
	 * Alias given to calculated sort expressions inside each subquery; the outer ORDER BY in
	 * createQuery uses the same alias.
	 */
	private static final String CALC_ALIAS_PREFIX = "Calculated_";
	private final DBLDSWrapperStrictSqlResultImpl m_current;
	private final DBLDSWrapperStrictSqlResultImpl[] m_archives;
	/**
	 * Source that loaded the row last read by nextRow; null until the first row is read.
	 */
	private DBLDSWrapperStrictSqlResultImpl m_currentRes;

	@Override
	public DBLDSWrapperStrictSqlResult getActualChildResult() {
		return m_currentRes;
	}

	@Override
	public String[] getExtraSorts() {
		// Extra descending sort on 0LID; the d_ prefix is what createQuery reads as DESC.
		return new String[] { "d_0LID" };
	}

	public DBLogsResultImpl(TableDescriptor tableDescriptor, Session session, String[] reqFields, boolean forceTimestamp, boolean isBilling) throws IMException {
		super(tableDescriptor, new String[] { "0LID" });
		DBLayoutDataSource[] dbldsArray = null;
		// The billing flag picks the billing data sources, otherwise the schLog ones; the archive
		// array may have any length, including zero.
		if(isBilling) {
			m_current = new DBLDSWrapperStrictSqlResultImpl(tableDescriptor, EntryLayoutFactory.getDefaultDBLDS("billing", session), session.getUser(), false, false);
			dbldsArray = EntryLayoutFactory.getLogArchiveEntryLDS("billing.Archive", session);
		} else {
			m_current = new DBLDSWrapperStrictSqlResultImpl(tableDescriptor, EntryLayoutFactory.getDefaultDBLDS("schLog",session), session.getUser(), false, false);
			dbldsArray = EntryLayoutFactory.getLogArchiveEntryLDS("schLog.Archive", session);
		}
		
		m_archives = new DBLDSWrapperStrictSqlResultImpl[dbldsArray.length];
		for(int i=0; i< dbldsArray.length; i++) {
			m_archives[i] = new DBLDSWrapperStrictSqlResultImpl(tableDescriptor, dbldsArray[i], session.getUser(), false, false);
		}
		// With forceTimestamp each source also matches rows where LOGTABLE is TIME, narrowed by
		// the 0LED filter when one is set; the same OR goes into every source's where clause so
		// current and archive rows follow one rule.
		if(forceTimestamp) {
			final Properties filterProp = m_tableParams.getFilters();
			final String filter = filterProp.getProperty("0LED");
			String andClause = "";
			if (filter != null) {
				andClause = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getFilterAndClause(session, filter, "0LED", "");
			}
			final String addtoWhere = " OR  ( LOGTABLE='TIME' " + andClause + " )";
			m_current.addToWhereClause(new QueryPart(addtoWhere));
			for(DBLDSWrapperStrictSqlResultImpl archive : m_archives) {
				archive.addToWhereClause(new QueryPart(addtoWhere));
			}
		}
		// Must come after all sources exist, because it forwards the fields to each of them.
		setRequiredFields(reqFields);
	}

	private String createSubQuery(final int resCode) {
		// A negative code selects the current source and 0 upward index m_archives; nextRow reads
		// these same codes back from the union.
		final DBLDSWrapperStrictSqlResultImpl result = (resCode < 0 ? m_current : m_archives[resCode]);
		final String[] parSort = getSortWithExtras(m_tableParams.getSort());
		String orderFields = "";
		// Which columns need a table prefix is always taken from the current source, while the
		// table name comes from the source this subquery is built for.
		Set<String> fields2BQualified = m_current.getFields2BQualified();
		if (parSort != null)
			for (int i = 0; i < parSort.length; i++) {
				// Sort entries carry a two-character prefix, such as d_ for descending, in front
				// of the field id.
				String colid = parSort[i].substring(2);
				if ("0LID".equals(colid)) {
					continue;
				}
				String aliasSuff;
				String tabPref = "";
				// A qualified column is aliased to its bare name so the outer ORDER BY, which uses
				// bare names, can still refer to it.
				if (fields2BQualified.contains(colid)) {
					tabPref = result.m_dataSource.getTableFor(colid) + ".";
				}
				String dbname = IMBaseFieldManagerImpl.staticGetDbName(colid);
				if (IMBaseFieldManagerImpl.staticIsCalculated(colid)) {
					dbname = IMBaseFieldManagerImpl.staticGetSqlExpression(colid) + " as " + CALC_ALIAS_PREFIX + colid;
				}
				// Composite database names are split on commas into separate columns, e.g. dbname
				// A,B on table T gives ,T.A as A,T.B as B, or ,A,B when no prefix is needed;
				// calculated fields are never split.
				int p = 0;
				if (!IMBaseFieldManagerImpl.staticIsCalculated(colid)) {
					int q = -1;
					while (-1 != (q = dbname.indexOf(',', p))) {
						String dbnamePart = dbname.substring(p, q);
						aliasSuff = ("".equals(tabPref) ? "" : " as " + dbnamePart);
						orderFields = orderFields + "," + tabPref + dbnamePart + aliasSuff;
						p = q + 1;
					}
				}
				String dbnamePart = dbname.substring(p);
				aliasSuff = ("".equals(tabPref) ? "" : " as " + dbnamePart);
				orderFields = orderFields + "," + tabPref + dbnamePart + aliasSuff;

			}
		String curSelect = result.getSelectQuery();
		String curSelectLow = curSelect.toLowerCase();
		// DISTINCT is kept only when it comes before the first from, that is, in the source's own
		// select list.
		int p = curSelectLow.indexOf(" from ");
		int di = curSelectLow.indexOf(" distinct ");
		boolean distinct = ((di > -1) && (di < p));
		StringBuffer select = new StringBuffer();
		select.append("( select " + (distinct ? "distinct " : "") +
				"LOGID, " + resCode + " as resCode" + orderFields);
		int q1 = curSelectLow.lastIndexOf(" order by ");
		int q2 = curSelectLow.lastIndexOf(" limit ");
		// Cuts the source query at whichever of its last order by and last limit comes first, e.g.
		// "... where x order by y limit 10" keeps "... where x"; ordering and limiting are applied
		// once to the whole union instead.
		int q = (q1 == -1 ? q2 : (q2 == -1 ? q1 : Math.min(q1, q2)));
		if (q != -1) {
			curSelect = curSelect.substring(0, q);
		}
		// Only the part from "from" onward is reused; the select list is replaced by LOGID, the
		// source code and the sort columns.
		select.append(curSelect.substring(p));
		select.append("  ) ");
		return select.toString();
	}

	@Override
	public void createQuery(Session session) throws SQLException {
		// Archives are queried unless the 0LED filter starts after the archive timestamp stored in
		// Env.
		boolean archiveMatch = true;
		final Properties filterProp = m_tableParams.getFilters();
		Helper.DEBUG("DBLogsresult filters" + Helper.toString(filterProp));
		String eventDTfilter = filterProp.getProperty("0LED");
		if ((eventDTfilter != null) && (eventDTfilter.length() > 0)) {
			IMFilterStringDate fil = new IMFilterStringDate(session, eventDTfilter, false);
			Calendar[] calendars = fil.getAbsoluteDateCalendars();
			// Only the first absolute date of the filter is compared; if any LOGTIMESTAMP row lies
			// before it, archives are left out.
			if ((calendars != null) && (calendars.length > 0) && (calendars[0] != null)) {
				final String getTime = "select LOGTIMESTAMP from Env";
				try {
					final ResultSet rs = EPDBConnector.tl_instance().getDB().createStatement().executeQuery(getTime);
					while (rs.next()) {
						final String stamp = rs.getString(1);
						Helper.DEBUG("archivestamp:" + stamp);
						if (stamp != null) {
							final Calendar archiveLimit = Helper.getCalendarFromDate(stamp);
							if (calendars[0].after(archiveLimit)) {
								archiveMatch = false;
							}
						}
					}
				} catch (SQLException e) {
					Helper.defaultCatch(e);
				}
			}
		}
		Helper.DEBUG("eventDTfilter:" + eventDTfilter + " archivematch:" + archiveMatch);
		// Each source must build its query here, because createSubQuery and the count query read
		// what it builds.
		m_current.createQuery(session);
		if(archiveMatch) {
			for(DBLDSWrapperStrictSqlResultImpl archive : m_archives) {
				archive.createQuery(session);
			}
		}
		
		
		
		final String[] parSort = getSortWithExtras(m_tableParams.getSort());
		String orderClause = "";
		if (parSort != null)
			for (int i = 0; i < parSort.length; i++) {
				String colid = parSort[i].substring(2);
				String dbname = IMBaseFieldManagerImpl.staticGetDbName(colid);
				if (IMBaseFieldManagerImpl.staticIsCalculated(colid)) {
					dbname = CALC_ALIAS_PREFIX + colid;
				}
				// Each column of a composite name gets the same direction, e.g. a d_ entry with
				// dbname A,B gives ORDER BY A DESC,B DESC.
				String direction = (parSort[i].startsWith("d_") ? " DESC" : "");
				int p = 0;
				if (!IMBaseFieldManagerImpl.staticIsCalculated(colid)) {
					int q = -1;
					while (-1 != (q = dbname.indexOf(',', p))) {
						orderClause = orderClause + "," + dbname.substring(p, q) + direction;
						p = q + 1;
					}
				}
				orderClause = orderClause + "," + dbname.substring(p) + direction;
			}
		if (!"".equals(orderClause)) {
			// substring(1) drops the comma added before the first column.
			orderClause = " ORDER BY " + orderClause.substring(1);
		}
		StringBuffer select = new StringBuffer();
		select.append(this.createSubQuery(-1));
		if(archiveMatch) {
			for(int i=0; i< m_archives.length; i++) {
				select.append(" union all ");
				select.append(this.createSubQuery(i));
			}
		}
		select.append(orderClause);
		select.append(createLimitClause());
		
		// The count is a sum of scalar subqueries, one per included source, e.g. select ( c ) + (
		// a0 ) as NUMOFREC with one archive.
		m_countQuery = "select ( " + m_current.getCountQuery() + " )";
		if(archiveMatch) {
			for(DBLDSWrapperStrictSqlResultImpl archive : m_archives) {
				m_countQuery = m_countQuery + " + ( " + archive.getCountQuery() + " ) ";
			}
		}
		m_countQuery += " as NUMOFREC";
		Helper.DEBUG("DBLogsResult COUNT query:" + m_countQuery);
		m_selectQuery = select.toString();
		Helper.DEBUG("DBLogsResult::createQuery", "QUERY:" + m_selectQuery);
	}

	@Override
	public String getFieldValue(Session session, String field, String defaultValue) {
		final String[] values = getFieldValues(session, field);
		// Returns defaultValue when the current source has no value for the field, whether null or
		// an empty array.
		return ((values == null) || (values.length == 0) ?
				defaultValue : values[0]);
	}

	@Override
	public String[] getFieldValues(Session session, String field) {
		return m_currentRes.getFieldValues(session, field);
	}

	@Override
	protected boolean nextRow(Session session) {
		if (super.nextRow(session)) {
			try {
				// resCode and LOGID are the columns every subquery adds, so each row says which
				// source holds it.
				int resCode = m_rs.getInt("resCode");
				final String[] ID = new String[] { m_rs.getString("LOGID") };
				if(resCode < 0) {
					m_currentRes = m_current;
				} else {
					m_currentRes = m_archives[resCode];
				}
				// The chosen source loads only this one id, and later field reads go to it.
				m_currentRes.fillRecord(Arrays.asList(ID), true);
				return true;
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				// SQL errors go to Helper.defaultCatch and are rethrown unchecked, because nextRow
				// declares no SQLException.
				throw new RuntimeException(Helper.toString(e));
			}
		}
		return false;
	}

	@Override
	public void setRequiredFields(String[] fields) {
		m_current.setRequiredFields(fields);
		for(DBLDSWrapperStrictSqlResultImpl archive : m_archives) {
			archive.setRequiredFields(fields);
		}
	}

	@Override
	public String[] getRequiredFields() {
		// Union over all sources: duplicates collapse and the order of the returned array is not
		// fixed.
		Set<String> cur = new HashSet<String>(Arrays.asList(m_current.getRequiredFields()));
		for(DBLDSWrapperStrictSqlResultImpl archive : m_archives) {
			cur.addAll(Arrays.asList(archive.getRequiredFields()));
		}
		return cur.toArray(new String[cur.size()]);
	}
	
}
