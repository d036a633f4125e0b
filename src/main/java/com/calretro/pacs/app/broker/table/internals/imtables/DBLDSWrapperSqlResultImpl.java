/*
 * Builds the SQL select and count queries for a table described by a DBLayoutDataSource, and reads
 * single records and neighbour rows back from the results. createQuery drives the work: order,
 * select and where parts each report the tables they need, and addTable files those tables into a
 * list of JoinTableSets, one per level of the parent hierarchy, which createFromClause turns into
 * joins. createWhereClauseQP combines the filters, incremental paging, global restriction,
 * deleted-row hiding and compound lists. When these need different inner-join table sets, it
 * throws UnionQueryException and createQuery emits a UNION of branches instead. Access-list
 * filters are read through a static cache shared by all instances.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.types.OrderQueryPart;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.exception.IMException;
import mellevex.expression.IMExpressionContextResult;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.quicksearch.IMTypeqs;
import mellevex.util.Cache;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class does the mapping between a DBLayoutDataSource and a SQL result table.<br>
 * <i>Internal use Only!<br></i>
 */
public abstract class DBLDSWrapperSqlResultImpl extends SQLResultImpl implements DBLDSWrapperSqlResult {
	/**
	 * Only assigned in the constructors here; set to true by every constructor except the
	 * five-argument one.
	 */
	protected final boolean m_hideInternalRecords;
	protected final boolean m_hideDeletedRecords;
	protected DBLayoutDataSource m_dataSource;
	/**
	 * Database column names of the main table's ID fields, parallel by index to m_mainIDFieldIDs;
	 * findRowByID reads result columns by these names.
	 */
	protected List<String> m_mainIDFieldDBs;
	protected List<String> m_mainIDFieldIDs;
	/**
	 * Colid to the distinct values of the record loaded by fillRecord; replaced field by field on
	 * each call.
	 */
	protected Map<String, String[]> m_actRecord;
	/**
	 * Extra condition appended by createWhereClauseQP, but only when the table params are
	 * WorklistTableParams or the where clause ends up as a union.
	 */
	protected QueryPart m_addToWhereClause;
	protected User m_user;
	/**
	 * When true, the ID fields are left out of the full select clause and createQuery forces
	 * "distinct".
	 */
	private boolean m_bSkipMainIDField;
	/**
	 * One table in a join level. Equality and hash use only the table name, while ordering uses
	 * the join ordinal followed by the name, so two entries can be unequal under compareTo yet
	 * equal under equals.
	 */
	public static class JoinTable implements Comparable<JoinTable> {
		public final String m_table;
		public final boolean m_inner;
		private final int m_joinOrdinal;

		@Override
		public int hashCode() {
			return m_table.hashCode();
		}

		@Override
		public boolean equals(Object other) {
			try {
				// Anything that is not a JoinTable, null included, fails the cast or dereference
				// and is reported unequal.
				return ((JoinTable)other).m_table.equals(m_table);
			} catch (Throwable th) {
				return false;
			}
		}

		/**
		 * Like equals, but the join kind must also match.
		 */
		public boolean equalsStrict(Object other) {
			return equals(other) && ((JoinTable)other).m_inner == m_inner;
		}

		public JoinTable(String table) {
			this(table, false);
		}

		public JoinTable(String table, boolean inner) {
			this(table, inner, 0);
		}

		public JoinTable(String table, boolean inner, int joinOrdinal) {
			m_table = table;
			m_inner = inner;
			m_joinOrdinal = joinOrdinal;
		}

		/**
		 * Ordinal and name are concatenated into one string, for example ordinal 3 and table "T"
		 * give "3T", and keys are compared as strings, character by character.
		 */
		private String getCompareKey() {
			return m_joinOrdinal + m_table;
		}

		@Override
		public int compareTo(JoinTable o) {
			return getCompareKey().compareTo(o.getCompareKey());
		}
	}

	/**
	 * The tables of one join level, kept in a TreeMap so iteration follows the JoinTable compare
	 * key.
	 */
	public static class JoinTableSet {
		private SortedMap<JoinTable, JoinTable> m_content = new TreeMap<JoinTable, JoinTable>();

		/**
		 * Linear search by table name, independent of the map's ordering.
		 */
		private JoinTable getTable(String table) {
			for (JoinTable jt : m_content.values())
				if(jt.m_table.equals(table))
					return jt;
			return null;
		}

		public boolean add(JoinTable jt) {
			JoinTable jt0 = getTable(jt.m_table);
			// A table already present is not added again unless the new entry is an inner join and
			// the stored one is a left join. So inner wins over left, never the reverse. When the
			// compare keys match, put replaces the stored value, and values() then returns the
			// inner entry.
			if ((jt0 != null) && (!jt.m_inner || jt0.m_inner)) {
				return false;
			} else {
				m_content.put(jt, jt);
				return true;
			}
		}

		/**
		 * Lookup goes through compareTo, so a match needs the same ordinal and table name.
		 */
		public boolean contains(JoinTable joinTable) {
			return m_content.containsKey(joinTable);
		}

		public Iterator<JoinTable> iterator() {
			return m_content.values().iterator();
		}

		public int size() {
			return m_content.size();
		}
	}

	/**
	 * Ordered field/value pairs describing the last row shown, so the next query can continue
	 * after it. m_order keeps the sort order of the fields, and m_values holds the values.
	 */
	public static class IncrementalContextImpl implements IncrementalContext {
		private static final long serialVersionUID = 1L;
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (String part : m_order) {
				// Each pair is written as "&field=value" with both sides URL-encoded; the leading
				// "&" is dropped below. For example, pairs statFirst/true and a_NAME/X give
				// "statFirst=true&a_NAME=X", given encoding leaves these characters unchanged.
				sb.append("&" + Helper.URLEncodeUTF8(part) + "=" + Helper.URLEncodeUTF8(m_values.getProperty(part)));
			}
			if (sb.length() == 0)
				return "";
			else
				return sb.substring(1);
		}
		public IncrementalContextImpl() {
		}

		/**
		 * Reverses toString: splits on "&", then each part at its first "=". Every part must
		 * contain "=", otherwise substring(0, -1) throws; an empty string is one such part.
		 */
		public IncrementalContextImpl(String enc) {
			String[] parts = enc.split("&");
			for (String part : parts) {
				int p = part.indexOf('=');
				add(Helper.URLDecodeUTF8(part.substring(0, p)), Helper.URLDecodeUTF8(part.substring(p + 1)));
			}
		}
	public final Properties m_values = new Properties();
	/**
	 * add does not check for repeats, so a field added twice appears twice here while m_values
	 * keeps only the last value.
	 */
	public final List<String> m_order = new Vector<String>();
		@Override
		public void add(String field, String value) {
			m_values.setProperty(field, value);
			m_order.add(field);
		}

		@Override
		public void addFirst(String field, String value) {
			m_values.setProperty(field, value);
			m_order.add(0, field);
		}

		@Override
		public Properties getSortingValues() {
			// Strips a two-character "a_" or "d_" direction prefix, so "d_NAME" becomes key
			// "NAME"; keys without a prefix, such as "statFirst", stay as they are.
			Properties res = new Properties();
			for (String fld : m_order)
				res.setProperty(fld.startsWith("a_") || fld.startsWith("d_") ? fld.substring(2) : fld, m_values.getProperty(fld));
			return res;
		}
	}

	/**
	 * Collects the names of every inner-joined table across all levels; createQuery passes these
	 * to the where clause builder as base tables for grouping compound clauses.
	 */
	protected static Set<String> getStraightJoinTables(List<JoinTableSet> tables) {
		Set<String> res = new HashSet<String>();
		for (JoinTableSet jts : tables) {
			Iterator<JoinTable> jti = jts.iterator();
			while (jti.hasNext()) {
				JoinTable jt = jti.next();
				if (jt.m_inner)
					res.add(jt.m_table);
			}
		}
		return res;
	}

	/**
	 * Construction flag to ignore global restriction
	 */
	private boolean m_bIgnoreGlobalRestriction = false;

	/**
	 * List of colids of filters that were ignored for the associated query.
	 */
	private Set<String> m_ignoredFilters = null;
	@Override
	public Set<String> getIgnoredFilters(Session session) throws SQLException {
		createQuery(session);
		return m_ignoredFilters;
	}

	/**
	 * Adds a filter colid to the list of ignored filters.
	 *
	 * @param filter Colid of ignored filter.
	 */
	private void addIgnoredFilter(String filter) {
		if (m_ignoredFilters == null)
			m_ignoredFilters = new HashSet<String>();

		m_ignoredFilters.add(filter);
	}

	/**
	 * Enables the stat-first ordering term; set only for WorklistTableParams, and used only when
	 * the params also enable extra ordering.
	 */
	protected boolean m_priorityFirst = false;
	/**
	 * Join levels of the last select query; rebuilt by each createQuery and returned by
	 * getSelectTables, null before the first call.
	 */
	private List<JoinTableSet> m_selectTables;

	/**
	 * Controls whether the main ID field is added to the selected fields.
	 *
	 * @note: Should be called before query execution.
	 * @param to If true, main ID field will not be added to get select fields.
	 */
	@Override
	public void setSkipMainIDField(boolean to) {
		m_bSkipMainIDField = to;
	}

	/**
	 * This function can be used to ignore the global restriction
	 *
	 * @note: Should be called before query execution.
	 */
	@Override
	public void ignoreGlobalRestriction() {
		m_bIgnoreGlobalRestriction = true;
	}

	/**
	 * Looked up from the Connector in the constructor; supplies db names, quoting and
	 * calculated-field information for incremental and select clauses.
	 */
	TableBrokerFacade tableBroker;

	public DBLDSWrapperSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user)
			throws IMException {
		this(tableDesc, dataSource, user, true, true);
	}
	/**
	 * Constructs an DBLDSWrapperSql product for the given DBLayoutDataSource <i>dataSource</i>.
	 *
	 * @param user a User the query is executed for
	 * @param dataSource a DBLayoutDataSource describing the table.
	 */
	public DBLDSWrapperSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user, boolean hideInternalRecords, boolean hideDeletedRecords) {
		// Falls back to the default field manager when the descriptor has none.
		super(tableDesc.getFieldManager() != null ? tableDesc.getFieldManager() : IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER, tableDesc.getTableParams(), null);
		this.tableBroker = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		m_user = user;
		m_hideInternalRecords = hideInternalRecords;
		m_hideDeletedRecords = hideDeletedRecords;
		m_descriptor = tableDesc;
		m_dataSource = dataSource;
		// Turns the main table's ID field pointers into colids and then into db names; both lists
		// stay parallel by index.
		m_mainIDFieldIDs = EntryLayoutFactory.getFieldIDs(m_dataSource.getIDField(dataSource.getMainTable()));
		m_mainIDFieldDBs = IMBaseFieldManagerImpl.staticGetDbName(m_mainIDFieldIDs);
		m_actRecord = new HashMap<String, String[]>();
		m_addToWhereClause = null;
		// Only worklist params carry the priority-first setting; other params leave it false.
		if (tableDesc.getTableParams() instanceof WorklistTableParams) {
			m_priorityFirst = ((WorklistTableParams)tableDesc.getTableParams()).isPriorityFirst();
		}
	}

	/**
	 * Constructs an DBLDSWrapperSql product for the given DBLayoutDataSource <i>dataSource</i>,
	 * hiding internal records.
	 *
	 * @param user a User the query is executed for
	 * @param dataSource a DBLayoutDataSource describing the table.
	 */
	public DBLDSWrapperSqlResultImpl(TableDescriptor tableDesc, DBLayoutDataSource dataSource, User user, boolean hideDeletedRecords) throws IMException {
		this(tableDesc, dataSource, user, true, hideDeletedRecords);
	}

	/**
	 * Set the fields you always want to be returned, but not necessarily displayed;
	 * some fields are needed in order to perform tasks, and thus should always
	 * be returned, even if the user ommits them from his definition of the table.
	 *
	 * @param fields the required field IDs.
	 */
	@Override
	public void setRequiredFields(String[] fields) {
		// With an incremental context, the sort colids are added so each row returns the values
		// getIncrementalContext needs. The set drops duplicates, but the caller's order is not
		// kept.
		if (m_descriptor.getTableParams().getIncrementalContext() != null) {
			Set<String> reqFields = new HashSet<String>();
			reqFields.addAll(Arrays.asList(fields));
			reqFields.addAll(getIncrementalFields());
			m_requiredFields = reqFields.toArray(new String[] {});
		} else {
			m_requiredFields = fields;
		}
	}

	protected static void addTables(DBLayoutDataSource dblds, List<JoinTableSet> tables, Set<String> tableSet, boolean isInnerJoin) {
		for (String table : tableSet) {
			addTable(dblds, tables, table, isInnerJoin);
		}
	}

	/**
	 * Inner tables are added before left tables. Since JoinTableSet.add lets inner override left
	 * but not the reverse, a table needed both ways stays an inner join either way; a null part
	 * adds nothing.
	 */
	protected void addTables(List<JoinTableSet> tables, QueryPart qp) {
		if (qp == null)
			return;
		addTables(tables, qp.m_neededInnerTables, true);
		addTables(tables, qp.m_neededLeftTables, false);
	}

	protected void addTables(List<JoinTableSet> tables, Set<String> tableSet, boolean isInnerJoin) {
		addTables(m_dataSource, tables, tableSet, isInnerJoin);
	}

	protected void addTable(List<JoinTableSet> tables, String table, boolean isInnerJoin) {
		addTable(m_dataSource, tables, table, isInnerJoin);
	}

	/**
	 * Adds the table together with its whole parent chain, each ancestor at its depth. For table C
	 * with parent B and grandparent A, the hierarchy is [A, B, C]; the list grows to three sets,
	 * with A going to level 0, B to 1 and C to 2. Ancestors take the join kind and join ordinal of
	 * the requested table.
	 */
	public static void addTable(DBLayoutDataSource dblds, List<JoinTableSet> tables, String table, boolean isInnerJoin) {
		List<JoinTable> tableHierarchy = new ArrayList<JoinTable>();
		tableHierarchy.add(new JoinTable(table, isInnerJoin, dblds.getJoinOrdinal(table)));
		String precTable = dblds.getParentOf(table);
		while (precTable != null) {
			tableHierarchy.add(0, new JoinTable(precTable, isInnerJoin, dblds.getJoinOrdinal(table)));
			precTable = dblds.getParentOf(precTable);
		}
		for (int i = tables.size(); i < tableHierarchy.size(); ++i)
			tables.add(new JoinTableSet());
		for (int i = 0; i < tableHierarchy.size(); i++)
			tables.get(i).add(tableHierarchy.get(i));
	}

	/**
	 * Finds the right table string of the IMObject. The fieldID will be qualified explicitly
	 * as a table name and a field name.
	 */
	protected String getSqlform(String tabPref, String colid) {
		// tabPref is either empty or "table.", so the result is "dbname" or "table.dbname".
		return tabPref + IMBaseFieldManagerImpl.staticGetDbName(colid);
	}

	/**
	 * Finds the right calculation expression string of the IMObject. The fieldID will be
	 * replaced by the expression as needed by the field.
	 */
	protected String getCalcSelClausePart(String colid) {
		// Produces ",(expression) as dbname" with a leading comma, ready to append after another
		// select item.
		return ",(" + IMBaseFieldManagerImpl.staticGetSqlExpression(colid) + ") as " + IMBaseFieldManagerImpl.staticGetDbName(colid);
	}

	/**
	 * Creates the select clause of the main ID fields, extended by the given
	 * fields which are needed for ordering union queries.
	 *
	 * @param unionOrderFields additional colids to select, may be null
	 * @return the select clause part
	 */
	protected QueryPart createIDsSelectClause(Set<String> unionOrderFields) {
		StringBuilder res = new StringBuilder(m_mainIDFieldDBs.get(0));
		for (int i=1;i<m_mainIDFieldDBs.size();i++)
			res.append("," + m_mainIDFieldDBs.get(i));
		QueryPart resQP = new QueryPart(res.toString(), new HashSet<String>());
		if (unionOrderFields != null) {
			for (String colid : unionOrderFields) {
				if (m_mainIDFieldIDs.contains(colid))
					continue;
				resQP.append(getFieldSelectClausePart(colid));
			}
		}
		return resQP;
	}

	/**
	 * Hook for subclasses; by default the select clause holds only the ID columns plus the given
	 * union order fields.
	 */
	protected QueryPart createSelectClause(Set<String> unionOrderFields) {
		return createIDsSelectClause(unionOrderFields);
	}

	/**
	 * A calculated colid yields its aliased expression and the tables of all its dependencies. A
	 * plain colid yields ",dbname" and its table. A colid with no table in this layout yields an
	 * empty part, so it is silently left out.
	 */
	protected QueryPart getFieldSelectClausePart(String colid) {
		HashSet<String> tables = new HashSet<String>();
		if (IMBaseFieldManagerImpl.staticIsCalculated(colid)) {
			for (Iterator<String> depColids = IMBaseFieldManagerImpl.staticGetDependingColids(colid).iterator(); depColids.hasNext();) {
				String table = m_dataSource.getTableFor(depColids.next());
				tables.add(table);
			}
			return new QueryPart(getCalcSelClausePart(colid), tables);
		} else {
			String table = m_dataSource.getTableFor(colid);
			if (table == null)
				return new QueryPart("");
			tables.add(table);
			return new QueryPart("," + IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName(colid), tables);
		}
	}

	/**
	 * <p>
	 * Creates a from clause of natural joins for the given tables.
	 * </p>
	 * @return String the produced from clause
	 */
	public static String createNaturalFromClause(List<JoinTableSet> tables, DBLayoutDataSource dblds, Map<String, Set<String>> ignoredIndexes) {
		// With no table list, every table of the data source is joined as a left join.
		if (tables == null) {
			tables = new Vector<JoinTableSet>();
			addTables(dblds, tables, dblds.getAllTables(), false);
		}
		if (tables.size() < 1)
			throw new RuntimeException("invalid parameter");
		// The first entry of level 0 is the base table; the other levels are appended as joins.
		String baseTable = tables.get(0).iterator().next().m_table;
		StringBuffer resultInner = new StringBuffer(dblds.getTableSqlform(baseTable));
		if ((ignoredIndexes != null) && ignoredIndexes.containsKey(baseTable))
			resultInner.append(" ignore index (" + String.join(",", ignoredIndexes.get(baseTable)) + ")");
		StringBuffer resultLeft = new StringBuffer();
		for (int i = 1; i < tables.size(); i++) {
			Iterator<JoinTable> tableIter = tables.get(i).iterator();
			while (tableIter.hasNext()) {
				JoinTable jt = tableIter.next();
				if (jt.m_inner)
					resultInner.append(" natural join " + dblds.getTableSqlform(jt.m_table));
				else
					resultLeft.append(" natural left join " + dblds.getTableSqlform(jt.m_table));
				if ((ignoredIndexes != null) && ignoredIndexes.containsKey(jt.m_table))
					(jt.m_inner ? resultInner : resultLeft).append(" ignore index (" + String.join(",", ignoredIndexes.get(jt.m_table)) + ")");
			}
		}
		// Left joins are collected separately and appended after all inner joins. For example,
		// base A, level 1 holding inner B and left C, and level 2 holding inner D gives "A natural
		// join B natural join D natural left join C", each table in its sql form.
		resultInner.append(resultLeft);
		return resultInner.toString();
	}

	/**
	 * <p>
	 * Creates a from clause of joins with explicit join conditions for the given tables.
	 * </p>
	 * @return String the produced from clause
	 */
	public static String createStrictFromClause(List<JoinTableSet> tables, DBLayoutDataSource dblds, Map<String, Set<String>> ignoredIndexes) {
		// Same level walk and inner-before-left layout as createNaturalFromClause, but each join
		// gets an explicit ON condition against the table's parent.
		if (tables == null) {
			tables = new Vector<JoinTableSet>();
			addTables(dblds, tables, dblds.getAllTables(), false);
		}
		if (tables.size() < 1)
			throw new RuntimeException("invalid parameter");
		String baseTable = tables.get(0).iterator().next().m_table;
		StringBuffer resultInner = new StringBuffer(dblds.getTableSqlform(baseTable));
		if ((ignoredIndexes != null) && ignoredIndexes.containsKey(baseTable))
			resultInner.append(" ignore index (" + String.join(",", ignoredIndexes.get(baseTable)) + ")");
		StringBuffer resultLeft = new StringBuffer();
		for (int i = 1; i < tables.size(); i++) {
			Iterator<JoinTable> tableIter = tables.get(i).iterator();
			while (tableIter.hasNext()) {
				JoinTable jt = tableIter.next(); String table = jt.m_table;
				if (jt.m_inner)
					resultInner.append(" join " + dblds.getTableSqlform(table) + " on (");
				else
					resultLeft.append(" left join " + dblds.getTableSqlform(table) + " on (");
				if ((ignoredIndexes != null) && ignoredIndexes.containsKey(jt.m_table))
					(jt.m_inner ? resultInner : resultLeft).append(" ignore index (" + String.join(",", ignoredIndexes.get(jt.m_table)) + ")");
				StringBuffer result = jt.m_inner ? resultInner : resultLeft;
				String parentTable = dblds.getParentOf(table);
				// Every common field of parent and child becomes one equality. For example, common
				// fields with db names ID and SUB give "on (P.ID=T.ID AND P.SUB=T.SUB)". With no
				// common field, the method throws.
				List<String[]> joinFields = IMBaseFieldManagerImpl.getCommonFields(parentTable, table);
				if (joinFields.size() == 0)
					throw new RuntimeException("There is no join field connecting tables " + parentTable + " and " + table);
				String dbName = IMBaseFieldManagerImpl.staticGetDbName(joinFields.get(0)[0]);
				result.append(parentTable + "." + dbName
											+ "=" + table + "." + dbName);
				for (int j = 1; j < joinFields.size(); ++j) {
					dbName = IMBaseFieldManagerImpl.staticGetDbName(joinFields.get(j)[0]);
					result.append(" AND " + parentTable + "." + dbName
												+ "=" + table + "." + dbName);
				}
				result.append(")");
			}
		}
		resultInner.append(resultLeft);
		return resultInner.toString();
	}

	/**
	 * Subclasses choose between createNaturalFromClause and createStrictFromClause, or their own
	 * form.
	 */
	protected abstract String createFromClause(List<JoinTableSet> tables);

	/**
	 * Map from table name to index names to pass as ignore-index hints; null means no hints.
	 */
	protected Map<String, Set<String>> getIgnoredIndexes() {
		return null;
	}

	@Override
	public void addToWhereClause(QueryPart add) {
		// Replaces any earlier value instead of adding to it.
		m_addToWhereClause = add;
	}

	/**
	 * Colids whose column must be written as "table.column" in filter, order and incremental
	 * clauses; lazily created and empty unless a subclass fills it.
	 */
	protected Set<String> m_fields2BQualified = null;
	protected Set<String> getFields2BQualified() {
		if (m_fields2BQualified == null)
			m_fields2BQualified = new HashSet<String>();
		return m_fields2BQualified;
	}

	protected QueryPart createFilterClause(Session session, Properties filterProp) {
		return createFilterClause(session, filterProp, false);
	}

	/**
	 * Turns each filter property (colid to filter text) into an " AND ..." condition and merges
	 * them. Calculated colids filter on their expression, and quick-search colids become an OR
	 * group. Plain colids filter on their column and record their table. isGlobalRestriction
	 * changes how unknown colids are handled.
	 */
	protected QueryPart createFilterClause(Session session, Properties filterProp, boolean isGlobalRestriction) {
		Set<String> fields2BQualified = getFields2BQualified();
		QueryPart res = new QueryPart("");
		List<String> errors = new Vector<String>();
		for (Enumeration<?> eFilter = filterProp.propertyNames(); eFilter.hasMoreElements(); ) {
			String colid = (String) eFilter.nextElement();
			String filter = filterProp.getProperty(colid);
			boolean isCalc = false;
			try {
				// A NullPointerException from the lookup is treated as "not calculated".
				isCalc = IMBaseFieldManagerImpl.staticIsCalculated(colid);
			} catch (NullPointerException e) {
				isCalc = false;
			}
			if (isCalc) {
				QueryPart calcQP = getCalcQueryPart(colid);
				res.append(new QueryPart(
						m_sqlFilter.getFilterAndClauseDB(session, filter, colid, calcQP.m_queryPart.toString()),
						calcQP.m_neededLeftTables, calcQP.m_neededInnerTables, (calcQP.m_errorMessages != null) ? calcQP.m_errorMessages : null));
				continue;
			}
			if (IMBaseFieldManagerImpl.staticIsQuickSearch(colid)) {
				// colid is a quicksearch key
				res.append(getQuickFilterQueryPart(session, colid, filter));
				continue;
			}
			String table = m_dataSource.getTableFor(colid);
			if (table == null) {
				// In a global restriction, an unknown colid turns the whole clause into " AND
				// false" with a warning, so no rows match instead of the restriction being
				// dropped.
				if (isGlobalRestriction) {
					errors.add(LocalizedMessage.getCompoundMessage("DVCL_WARNING_BAD_GR_FILTER", new Format[] { null }, new Object[] { colid }, false));
					return new QueryPart(" AND false", errors);
				} else {
					// In ordinary filters, an unknown colid only produces a warning (naming the UI
					// name when one exists), and the colid is recorded as ignored.
					String uiName = IMBaseFieldManagerImpl.staticGetUiName(colid);
					if (uiName == null)
						errors.add(LocalizedMessage.getCompoundMessage("DVCL_WARNING_NON_EXISTING_FILTER", new Format[] { null }, new Object[] { colid }, false));
					else
						errors.add(LocalizedMessage.getCompoundMessage("DVCL_WARNING_UNAVAILABLE_FILTER", new Format[] { null }, new Object[] { uiName + "/" + colid }, false));
					addIgnoredFilter(colid);
					continue;
				}
			}
			String tabPref = "";
			if (fields2BQualified.contains(colid))
				tabPref = table + ".";
			res.append(new QueryPart(
					m_sqlFilter.getFilterAndClauseDB(session, filter, colid, getSqlform(tabPref, colid)),
					table, !isNullAccepted(session, filter, colid), errors));
		}
		return res;
	}
	/**
	 * Tests if a filter accepts null values.
	 * The filter's SQL AND clause applied to NULL is evaluated by the database.
	 */
	protected boolean isNullAccepted(Session session, String filter, String colid) {
		// Renders the filter with the column replaced by the literal NULL, so the database itself
		// decides.
		String filterAndClause = m_sqlFilter.getFilterAndClauseDB(session, filter, colid, "NULL");
		if (filterAndClause==null || "".equals(filterAndClause.trim())) {
			Helper.ERRORLOG("SQL AND clause of filter \""+filter+"\" is empty");
			// An empty clause is logged and counted as accepting NULL.
			return true;
		}
		// Drops the leading " AND" so the condition can stand alone after "select".
		if (filterAndClause.startsWith(" AND"))
			filterAndClause = filterAndClause.substring(4);
		String query = "select " + filterAndClause;
		try (SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(query); ResultSet rs = sps.executeQuery()) {
			// For example, a clause " AND NULL='X'" runs as "select NULL='X'", which yields SQL
			// NULL, and JDBC getBoolean returns false for it. Any SQL error is logged and counted
			// as accepting NULL.
			rs.next();
			return rs.getBoolean(1);
		} catch (SQLException e) {
			Helper.ERRORLOG("Failed to evaluate filter \"" + filter + "\", query \"" + query + "\" caused "
					+ Helper.toString(e));
			return true;
		}
	}

	/**
	 * Returns {prColid, stColid, highBoundary, prVal} only when the main table is the study table;
	 * any other layout gets null, which turns the stat-first ordering off.
	 */
	protected String[] getStatFirstParameters() {
		String prColid = "";
		String stColid = "";
		String highBoundary = "";
		String mainTable =  m_dataSource.getMainTable();
		if (EntryLayoutFactory.studyTable.equals(mainTable)) {
			prColid = "PRST";
			stColid = "STAT";
			highBoundary = "100";
			return new String[] {prColid, stColid, highBoundary, "10"};
		}
		return null;
	}

	/**
	 * Builds the ordering term "(pr=prVal AND st<highBoundary)" with the first layout's values,
	 * "(PRST=10 AND STAT<100)". This is true for rows with that priority value and status below
	 * the boundary. DESC puts those rows first, and reverseOrder drops DESC to flip them.
	 */
	protected OrderQueryPart createStatFirstPart(boolean reverseOrder) {
		String[] statFirstParameters = getStatFirstParameters();
		if (statFirstParameters == null)
			return new OrderQueryPart();
		Set<String> fields2BQualified = getFields2BQualified();
		String prColid = statFirstParameters[0];
		String stColid = statFirstParameters[1];
		String highBoundary = statFirstParameters[2];
		String prVal = statFirstParameters[3];
		String prname = m_sqlFilter.getDbName(prColid);
		String prTable = m_dataSource.getTableFor(prColid);
		// Each column is qualified with its table only when listed in getFields2BQualified.
		if (fields2BQualified.contains(prColid))
			prname = prTable + "." + prname;
		String stname = m_sqlFilter.getDbName(stColid);
		String stTable = m_dataSource.getTableFor(stColid);
		if (fields2BQualified.contains(stColid))
			stname = stTable + "." + stname;
		// Both tables are reported as needed so the joins are present, and both colids are listed
		// for union order fields.
		return new OrderQueryPart(
				",(" + prname + "=" + prVal + " AND " + stname + "<" + highBoundary + ")"
						+ (reverseOrder ? "" : " DESC"),
				new HashSet<String>(Arrays.asList(new String[] { prTable, stTable })),
				prColid,
						stColid);
	}

	protected OrderQueryPart createOrderPart(String[] _parSort) {
		return createOrderPart(_parSort, false);
	}
	/**
	 * Each sort entry is a two-character direction prefix followed by the colid, for example
	 * "d_NAME". The result is a comma-led list; callers strip the first comma.
	 */
	protected OrderQueryPart createOrderPart(String[] _parSort, boolean reversed) {
		String[] parSort = getSortWithExtras(_parSort);
		Set<String> depColids = new HashSet<String>();
		HashSet<String> depTables = new HashSet<String>();
		Set<String> fields2BQualified = getFields2BQualified();
		List<String> errors = new Vector<String>();
		StringBuilder orderClause = new StringBuilder();
		for (int i = 0; i < parSort.length; i++) {
			String colid = parSort[i].substring(2);
			String tabPref = "";
			if (fields2BQualified.contains(colid))	tabPref = m_dataSource.getTableFor(colid) + ".";
			// DESC when exactly one of "d_" and reversed holds: "d_" unreversed or "a_" reversed
			// sorts descending.
			String direction = ((reversed != parSort[i].startsWith("d_")) ? " DESC" : "");
			if (IMBaseFieldManagerImpl.staticIsCalculated(colid)) {
				depColids.addAll(IMBaseFieldManagerImpl.staticGetDependingColids(colid));
				QueryPart calcQP = getCalcQueryPart(colid);
				// Only the expression's left-join tables are added as order dependencies.
				depTables.addAll(calcQP.m_neededLeftTables);
				orderClause.append("," + tabPref + calcQP.m_queryPart + direction);
			} else {
				depColids.add(colid);
				String table = m_dataSource.getTableFor(colid);
				// A colid with no table in this layout produces a warning and no order term, but
				// it stays in depColids.
				if (table == null) {
					String uiName = IMBaseFieldManagerImpl.staticGetUiName(colid);
					if (uiName == null)
						errors.add(LocalizedMessage.getCompoundMessage("DVCL_WARNING_NON_EXISTING_SORT", new Format[] { null }, new Object[] { colid }, false));
					else
						errors.add(LocalizedMessage.getCompoundMessage("DVCL_WARNING_UNAVAILABLE_SORT", new Format[] { null }, new Object[] { uiName + "/" + colid }, false));
				} else {
					depTables.add(table);
					Helper.DEBUG("table " + table + " was added by " + colid);
					String dbname = IMBaseFieldManagerImpl.staticGetDbName(colid);
					// A multi-column db name "X,Y" sorts by each column in turn with the same
					// direction, giving ",X DESC,Y DESC".
					if(dbname.indexOf(",") != -1){
						StringTokenizer st = new StringTokenizer(dbname, ",");
						while(st.hasMoreTokens()){
							orderClause.append("," + tabPref + st.nextToken() + direction);
						}
					}else {
						orderClause.append("," + getSqlform(tabPref, colid) + direction);
					}
				}
			}
		}
		return new OrderQueryPart(orderClause.toString(), depTables, errors, depColids.toArray(String[]::new));
	}

	/**
	 * Creates an Incremental Context Object out of the current state.
	 */
	@Override
  public IncrementalContextImpl getIncrementalContext(Session session) {
		if (m_descriptor.getTableParams().getIncrementalContext() == null)
			throw new RuntimeException("This result was not set incremental by calling tableparam's setIncremental method.");
		IncrementalContextImpl result = new IncrementalContextImpl();
		String[] parSort = m_tableParams.getSort();
		if (m_priorityFirst && m_tableParams.isExtraOrderingEnabled()) {
			String [] statFirstParameters = getStatFirstParameters();
			if (statFirstParameters != null) {
				String prColid = statFirstParameters[0];
				String stColid = statFirstParameters[1];
				String highBoundary = statFirstParameters[2];
				String prVal = statFirstParameters[3];
				// isStat is true only when the row has the priority value and its status parses
				// below the boundary. For example, priority "10" with status "120" gives false
				// since 120 >= 100. A parse failure is logged and leaves the priority match as the
				// result.
				boolean isStat = prVal.equals(getValue(session, prColid));
				if (isStat) {
					try {
						int hb = Integer.parseInt(highBoundary);
						int stVal = Integer.parseInt(getValue(session, stColid));
						if (stVal >= hb) // STAT value reaches the upper boundary of the stat-first ordering
							isStat = false;
					} catch (Throwable th) {
						Helper.ERRORLOG(Helper.toString(th));
					}
				}
				result.add("statFirst", "" + isStat);
			}
		}
		if (parSort != null) {
			parSort = getSortWithExtras(parSort);
			List<JoinTableSet> tables = new ArrayList<JoinTableSet>();
			addTable(tables, m_dataSource.getMainTable(), true);
			QueryPart qp = createOrderPart(parSort);
			addTables(tables, qp);
			StringBuilder orderClause = qp.m_queryPart;
			// Looks up the current row again by its main ID values, read through the base class
			// rather than this class's getFieldValues.
			String whereClause = DBLayoutDataSource.whereClauseSingle(m_dataSource.getIDField(m_dataSource.getMainTable()), getSuperFieldValue(session, m_mainIDFieldIDs, null));
			Set<String> fieldSet = new HashSet<String>();
			for (String orderPart : parSort)
				fieldSet.add(orderPart.substring(2));
			qp = createSelectClause(fieldSet, false, new Properties());
			addTables(tables, qp);
			// Reuses the same order clause and joins so the sort columns are computed as in the
			// main query; limit 1 keeps a single row.
			String query = "select " + qp.m_queryPart + " from " + createFromClause(tables) + whereClause + " order by " + orderClause.substring(1) + " limit 1";
			try (SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(query); ResultSet rs = sps.executeQuery()) {
				if (rs.next()) {
					for (String orderPart : parSort) {
						String colid = orderPart.substring(2);
						String value = IMType.getValueFromRS(rs, tableBroker.getDbName(colid));
						// Null values are left out of the context, so getIncrementalClauseFrom
						// later has no condition for that field.
						if (value != null)
							result.add(orderPart, value);
					}
				} else {
					// An empty result throws here, and the catch below wraps it, like any other
					// failure, into a RuntimeException naming the query.
					throw new RuntimeException("Querying incrementalcontext using query \"" + query
							+ "\" failed (empty result).");
				}

			} catch (Exception e) {
				throw new RuntimeException("Querying incrementalcontext using query \"" + query + "\" failed:"
						+ Helper.toString(e));
			}
		}
		return result;
	}

	/**
	 * Colids the incremental context needs from each row: the stat-first columns when that
	 * ordering is active, and every sort colid.
	 */
	protected Set<String> getIncrementalFields() {
		Set<String> res = new HashSet<String>();
		String[] parSort = m_tableParams.getSort();
		if (m_priorityFirst && m_tableParams.isExtraOrderingEnabled()) {
			String [] statFirstParameters = getStatFirstParameters();
			if (statFirstParameters != null) {
				res.add(statFirstParameters[0]);
				res.add(statFirstParameters[1]);
			}
		}
		if (parSort != null) {
			parSort = getSortWithExtras(parSort);
			for (String orderPart : parSort) {
				String colid = orderPart.substring(2);
				res.add(colid);
			}
		}
		return res;
	}


	/**
	 * Gets the SQL expression of a calculated field together with the tables it depends on.
	 */
	@Override
	public QueryPart getCalcQueryPart(String field) {
		// Null when the colid has no SQL expression, meaning it is not calculated.
		String calcExpr = IMBaseFieldManagerImpl.staticGetSqlExpression(field);
		if (calcExpr == null)
			return null;
		HashSet<String> depTables = new HashSet<String>();
		for (Iterator<String> depColids = IMBaseFieldManagerImpl.staticGetDependingColids(field).iterator(); depColids.hasNext();) {
	    // Each dependency colid adds its table; the set may hold null for a colid missing from
	    // this layout.
	    depTables.add(m_dataSource.getTableFor(depColids.next()));
	  }
		return new QueryPart(calcExpr, depTables);
	}

	protected QueryPart getQuickFilterQueryPart(Session session, String colid, String filter) {
		IMTypeqs type = (IMTypeqs)IMType.getTypeForColid(colid);
		QueryPart res = new QueryPart("");
		StringBuilder qfClause = new StringBuilder();
		// The quick-search type splits the filter into one filter per sub-field. Each is converted
		// alone, and the results are OR-joined.
		IMProperties orFilters = type.getFilterOrProps(session, filter);
		Properties singleProps = new Properties();
		for (String subField : orFilters.stringPropertyNames()) {
			singleProps.clear();
			singleProps.setProperty(subField, orFilters.getProperty(subField));
			QueryPart qp = createFilterClause(session, singleProps);
			if (qp.m_queryPart.length() > 0) {
				res.addTablesAndErrorsFrom(qp);
				// Each non-empty clause begins " AND", so substring(4) keeps " cond" and the
				// result reads " OR cond". Sub-filters producing nothing are skipped.
				qfClause.append(" OR" + qp.m_queryPart.substring(4));
			}
		}
		if (qfClause.length() > 0)
			res.m_queryPart.append(" AND (" + qfClause.substring(4) + ")");
		return res;
	}

	protected QueryPart createCompoundWhereClause(Session session, List<ListDescriptor> compoundLists, Set<String> baseTables) throws UnionQueryException, SQLException {
		return createCompoundWhereClause(session, compoundLists, false, baseTables, false);
	}

	/**
	 * Converts each compound list's filters into a clause and OR-joins them via OrJoinQPSorter.
	 * Lists whose clauses need different inner-join tables cannot share one query, so getQP throws
	 * UnionQueryException. useCache reads filters through the global restriction cache instead of
	 * the database.
	 */
	protected QueryPart createCompoundWhereClause(Session session, List<ListDescriptor> compoundLists, boolean isGlobalRestriction, Set<String> baseTables, boolean useCache) throws UnionQueryException, SQLException {
		if (compoundLists == null)
			return new QueryPart("");
		OrJoinQPSorter ojqps = new OrJoinQPSorter();
		for (int i = 0; i < compoundLists.size(); i++) {
			ListDescriptor listDesc = compoundLists.get(i);
			Properties filters = null;
			if (useCache)
				filters = getCachedAccessFilter(listDesc.isStateFolder() ? ListType.FOLDERS.getLegacyType() : ListType.WORKLIST.getLegacyType(), listDesc.getListName(), listDesc.getListOwner()).m_filterProps;
			else
				filters = ListDbToolbox.getFilterProperties(listDesc.isStateFolder() ? ListType.FOLDERS : ListType.WORKLIST, listDesc.getListOwner(), listDesc.getListName());
			if (filters != null) {
				ojqps.addQP(baseTables, createFilterClause(session, filters, isGlobalRestriction));
			} else {
				Helper.ERRORLOG("list has no filter : " + compoundLists.get(i));
			}
		}
		return ojqps.getQP();
	}

	/**
	 * Helper class used to sort querypart or-clauses into union queries.
	 */
	protected class OrJoinQPSorter {
		Map<Set<String>, List<QueryPart>> queryPartMap = new HashMap<Set<String>, List<QueryPart>>();

		protected void addQP(Set<String> baseTables, QueryPart qp1, QueryPart qp2) {
			// Stores the AND of both parts as one alternative; used to cross two union sets.
			addQP(baseTables, andJoinParts(qp1, qp2));
		}

		protected void addQP(Set<String> baseTables, QueryPart qp) {
			// The group key is the base tables plus the part's inner tables, so parts with equal
			// table sets share a group.
			Set<String> tables = new HashSet<String>();
			tables.addAll(baseTables);
			tables.addAll(qp.m_neededInnerTables);
			if (!queryPartMap.containsKey(tables))
				queryPartMap.put(tables, new Vector<QueryPart>());
			queryPartMap.get(tables).add(qp);
		}

		/**
		 * One group gives a single OR clause. Several groups give one OR clause per group, thrown
		 * as a UnionQueryException for the caller to build a UNION.
		 */
		protected QueryPart getQP() throws UnionQueryException {
			if (queryPartMap.size() == 0)
				return new QueryPart("");
			if (queryPartMap.size() == 1)
				return orJoinQPs(queryPartMap.values().iterator().next());
			List<QueryPart> parts = new Vector<QueryPart>();
			for (Set<String> key : queryPartMap.keySet())
				parts.add(orJoinQPs(queryPartMap.get(key)));
			throw new UnionQueryException(parts);
		}

		private QueryPart andJoinParts(QueryPart qp1, QueryPart qp2) {
			QueryPart res = new QueryPart("");
			res.append(qp1);
			res.append(qp2);
			return res;
		}

		/**
		 * Wraps each " AND ..." clause in parentheses and ORs them. For example, " AND a=1" and "
		 * AND b=2 AND c=3" give " AND ((a=1) OR (b=2 AND c=3))". Tables and errors are merged from
		 * every part.
		 */
		private QueryPart orJoinQPs(List<QueryPart> parts) {
			if (parts.size() == 0)
				return new QueryPart("");
			else if (parts.size() == 1)
				return parts.iterator().next();
			QueryPart res = new QueryPart("");
			String compoundClause = "";
			for (QueryPart qp : parts) {
				res.addTablesAndErrorsFrom(qp);
				// Interpretation of qp.queryPart as AND part
				String thisClause = qp.m_queryPart.toString().trim();
				if (thisClause.startsWith("AND")) {
					thisClause = thisClause.substring(3).trim();
					compoundClause = compoundClause + " OR (" + thisClause + ")";
				}
			}
			res.m_queryPart.append(" AND (" + compoundClause.substring(4) + ")");
			return res;
		}
	}

	protected QueryPart createGlobRestrClause(Session session,
			int listType, String user, Set<String> innerTables) throws UnionQueryException, SQLException {
		return createGlobRestrClause(session, listType, user, user, innerTables);
	}

	/**
	 * Cache key for access-list filters: list type, list name and owner, compared by value.
	 */
	private static class GrfcKey {
		public final int m_ilistType;
		public final String m_slistName;
		public final String m_slistOwner;
		@Override
		public int hashCode() {
			return Objects.hash(m_ilistType, m_slistName, m_slistOwner);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GrfcKey other = (GrfcKey) obj;
			return (m_ilistType == other.m_ilistType) && Objects.equals(m_slistName, other.m_slistName) && Objects.equals(m_slistOwner, other.m_slistOwner);
		}

		public GrfcKey(int listType, String listName, String listOwner) {
			m_ilistType = listType;
			m_slistName = listName;
			m_slistOwner = listOwner;
		}

		@Override
		public String toString() {
			return "GrfcKey( " + m_ilistType + ", " + m_slistName + ", " + m_slistOwner + ")";
		}
	}

	private static class GrfcValue {
		public final Properties m_filterProps;
		public final ListDescriptor m_listDesc;
		public GrfcValue(Properties filterProps, ListDescriptor listDesc) {
			m_filterProps = filterProps;
			m_listDesc = listDesc;
		}
	}

	/**
	 * Cache settings file under the configured CONF directory.
	 */
	private static final String GRFCPARAMS_CFG = IMEnv.getEnv("CONF") + "/grCacheParams.cfg";
	private static Cache<GrfcKey, GrfcValue> GRFC;
	static {
		Properties prp = IMEnv.getConfigProperties(GRFCPARAMS_CFG);
		int maxSize = Helper.getIntProperty(prp, "GlobalRestrictionCacheMaxSize", 10000, "Invalid value for GlobalRestrictionCacheMaxSize: ");
		int initSize = Helper.getIntProperty(prp, "GlobalRestrictionCacheInitSize", 100, "Invalid value for GlobalRestrictionCacheInitSize: ");
		int maxAge = Helper.getIntProperty(prp, "GlobalRestrictionCacheMaxAge", 5000, "Invalid value for GlobalRestrictionCacheMaxAge: ");
		Helper.INFOLOG("Initializing Global Restriction Filter Cache ( " + maxSize + ", " + initSize + ", " + maxAge + " )");
		GRFC = new Cache<GrfcKey, GrfcValue>(maxSize, initSize, maxAge);
	}

	/**
	 * Checks the cache without locking, then rechecks under the cache lock, so only one thread
	 * loads a missing key from the database. A list with no active UUID is cached with empty
	 * filters, so repeated lookups for absent lists also come from the cache.
	 */
	private static GrfcValue getCachedAccessFilter(int listType, String listName, String listOwner) throws ListType.NoListTypeForLegacyTypeException, SQLException {
		boolean wasQueried = false;
		GrfcKey cacheKey = new GrfcKey(listType, listName, listOwner);
		try {
			GrfcValue res = GRFC.get(cacheKey);
			if (res != null)
				return res;
			synchronized(GRFC) {
				res = GRFC.get(cacheKey);
				if (res != null)
					return res;
				String uuid = ListDbToolbox.getActiveUUIDRaw(ListType.getForLegacyType(listType), listOwner, listName);
				if (uuid != null) {
					res = new GrfcValue(ListDbToolbox.getFilterProperties(uuid, false), new ListDescriptorImpl(listType, listOwner, listName, uuid, false));
				} else {
					res = new GrfcValue(new Properties(), new ListDescriptorImpl(listType, listOwner, listName, null, false));
				}
				GRFC.put(cacheKey, res);
				wasQueried = true;
				return res;
			}
		} finally {
			// Logs whether this call read from the database or the cache.
			Helper.DEBUG("Called for " + cacheKey + ", served from " + (wasQueried ? "DB" : "Cache"));
		}
	}

	/**
	 * Builds the access condition for user. The user's ".access" list applies when it exists.
	 * Otherwise a non-group user falls back, by recursion, to the ".access" list of "#" plus their
	 * group. In both cases, the group's ".groupaccess" list is then added: its filters only for
	 * list type 0, its compound lists always. For example, user u1 in group g1 without a list
	 * recurses as "#g1" and gets "#g1"'s ".access" and ".groupaccess".
	 */
	protected QueryPart createGlobRestrClause(Session session, int listType, String user, String realUser, Set<String> innerTables) throws UnionQueryException, SQLException {
		Helper.DEBUG("listtype:"+listType);
		GrfcValue gv = getCachedAccessFilter(listType, ".access", user);
		ListDescriptor globRestrLD = gv.m_listDesc;
		Helper.DEBUG("listtype legacy:"+ListType.getForLegacyType(listType));
		QueryPart res = new QueryPart("");
		Properties filters = gv.m_filterProps;
		boolean accessExicts = false;
		try {
			accessExicts = globRestrLD.exists();
		} catch (EPException e) {
			// When existence cannot be checked, the list counts as existing if it has filters or
			// is compound.
			accessExicts = (filters != null) || globRestrLD.isStateCompound();
		}
		if (accessExicts) {
			if (filters != null)
				res.append(createFilterClause(session, filters, true));
			if (globRestrLD.isStateCompound())
				res.append(createCompoundWhereClause(session, globRestrLD.getCompLists(), true, innerTables, true));
		} else {
			//Use group global restriction list only if no user global restriction list exists
			if (user != null && !user.startsWith("#"))
				return createGlobRestrClause(session, listType, "#" + MelviLorToolbox.getUserGroup(user), user, innerTables);
		}
		//Add group global restriction list queryPart, if logged_in user is member of a group
		if (user != null) {
			String group = null;
			if (user.startsWith("#")) {
				group = user;
			} else {
				group = "#" + MelviLorToolbox.getUserGroup(user);
			}
			if (group != null) {
				GrfcValue groupGv = getCachedAccessFilter(listType, ".groupaccess", group);
				ListDescriptor groupGlobRestrLD = groupGv.m_listDesc;
				Properties groupFilters = null;
				if (listType == 0)
					groupFilters = groupGv.m_filterProps;
				if (groupFilters != null)
					res.append(createFilterClause(session, groupFilters, true));
				if (groupGlobRestrLD.isStateCompound())
					res.append(createCompoundWhereClause(session, groupGlobRestrLD.getCompLists(), true, innerTables, true));
			}
		}
		Helper.DEBUG("globalrestcaluse:"+res.m_queryPart);
		return res;
	}

	/**
	 * Builds the keyset paging condition from context field index onward, recursively from the
	 * last field back. Ascending fields use '>' and descending fields use '<'. A tie on a field
	 * passes to the next one, and the last field compares strictly so the context row is excluded.
	 * For example, a_NAME=X then a_IDNR=5 give " AND (NAME>'X' OR NAME='X' AND IDNR>5)", quotes
	 * only for quoted columns.
	 */
	protected String getIncrementalClauseFrom(int index, IncrementalContextImpl ic) {
		String field = ic.m_order.get(index);
		String value = ic.m_values.getProperty(field);
		boolean isLast = (index == ic.m_order.size() - 1);
		String rest = "";
		if (!isLast)
			rest = getIncrementalClauseFrom(index + 1, ic);
		Set<String> fields2BQualified = getFields2BQualified();
		if ("statFirst".equals(field)) {
			boolean isStat = "true".equals(value);
			String[] statFirstParameters = getStatFirstParameters();
			if (statFirstParameters == null) {
				String err = "Could not determine statFirst parameters for table " + m_dataSource.getMainTable();
				Helper.ERRORLOG(err);
				throw new RuntimeException(err);
			}
			String prColid = statFirstParameters[0];
			String stColid = statFirstParameters[1];
			String highBoundary = statFirstParameters[2];
			String prVal = statFirstParameters[3];
			String prname = m_sqlFilter.getDbName(prColid);
			String prTable = m_dataSource.getTableFor(prColid);
			if (fields2BQualified.contains(prColid))
				prname = prTable + "." + prname;
			String stname = m_sqlFilter.getDbName(stColid);
			String stTable = m_dataSource.getTableFor(stColid);
			if (fields2BQualified.contains(stColid))
				stname = stTable + "." + stname;
			// Condition for rows outside the stat-first group.
			String statLowPart = prname + "!=" + prVal + " OR " + stname + ">=" + highBoundary;
			if (rest.length() == 0)
				return isStat ? "" : " AND (" + statLowPart + ")";
			else
				if (isStat)
					return " AND (" + statLowPart + " OR " + rest.substring(5) + ")";
				else
					return " AND (" + statLowPart + ") " + rest;
		}
		boolean incremental = field.startsWith("a_");
		char relCh = incremental ? '>' : '<';
		// Sort entries must be exactly six characters: the "a_" or "d_" prefix plus a
		// four-character colid.
		if ((field.length() != 6) || !(incremental || field.startsWith("d_")))
			throw new RuntimeException("Invalid sort criteria detected: " + field);
		String colid = field.substring(2);
		String dbname = tableBroker.getDbName(colid);
		String table = m_dataSource.getTableFor(colid);
		if (dbname == null || dbname.length() == 0 || table == null || table.length() == 0)
			throw new RuntimeException("Invalid COLID in sort criteria detected: " + field);
		boolean isChar = tableBroker.isDbQuoted(colid);
		// An empty value for a quoted column adds no condition for that field, leaving only the
		// later ones.
		if (isChar && value.length() == 0) {
			return rest;
		} else {
			String sep = isChar ? "'" : "";
			int p = dbname.indexOf(',');
			int q = value.indexOf('_');
			// we have multiple fields, but corresponding sort value can handle all of them
			if ((p != -1) && ((q < 0) || (q == value.length()-1))) {
				dbname = dbname.substring(0, p); // take the first one
				p = -1;
			}
			if (p == -1) {
				if (fields2BQualified.contains(colid))
					dbname = table + "." + dbname;
				if (rest.length() > 0)
					return " AND (" + dbname + relCh + sep + Helper.sqlEncode(value) + sep
							+ " OR " + dbname + "=" + sep + Helper.sqlEncode(value) + sep
							+ rest + ")";
				else
					return " AND " + dbname + relCh + sep + Helper.sqlEncode(value) + sep;
			} else {
				String dbname1 = dbname.substring(0, p);
				String dbname2 = dbname.substring(p+1);
				if (fields2BQualified.contains(colid)) {
					dbname1 = table + "." + dbname1;
					dbname2 = table + "." + dbname2;
				}
				String value1 = value.substring(0, q);
				String value2 = value.substring(q+1);
				if (rest.length() > 0)
					rest = " AND (" + dbname2 + relCh + sep + Helper.sqlEncode(value2) + sep
							+ " OR " + dbname2 + "=" + sep + Helper.sqlEncode(value2) + sep
							+ rest + ")";
				else
					rest = " AND " + dbname2 + relCh + sep + Helper.sqlEncode(value2) + sep;
				return " AND (" + dbname1 + relCh + sep + Helper.sqlEncode(value1) + sep
						+ " OR " + dbname1 + "=" + sep + Helper.sqlEncode(value1) +sep
						+ rest + ")";
			}
		}
	}

	@Override
	public QueryPart getIncrementalClause() {
		IncrementalContextImpl ic = (IncrementalContextImpl) m_tableParams.getIncrementalContext();
		if ((ic != null) && (ic.m_order.size() > 0))
			return new QueryPart(getIncrementalClauseFrom(0, ic));
		else
			return new QueryPart("");
	}

	/**
	 * Raised if the user of this class is forced to execute more than one
	 * query for one table. The listed where-clauses should be or-joined for a
	 * resulting single query.
	 *
	 */
	class UnionQueryException extends Exception {
		private static final long serialVersionUID = 1L;

		public List<QueryPart> m_whereClauseList = null;
		public UnionQueryException(List<QueryPart> whereClauseList) {
			m_whereClauseList = whereClauseList;
		}

		public void append2All(QueryPart appendix) {
			for (QueryPart qp : m_whereClauseList)
				qp.append(appendix);
		}
	}

	/** Whether the global restriction applies even where the layout has no list type. */
	protected boolean doHandleGlobalRestriction() {
		return false;
	}

	/**
	 * Joins, in this order, the incremental clause, filters, extra filters, global restriction,
	 * deleted-row hiding, compound lists and m_addToWhereClause. A union from either the global
	 * restriction or the compound lists is carried to the end, where the shared part is appended
	 * to every branch before rethrowing.
	 */
	protected QueryPart createWhereClauseQP(Session session, Set<String> innerTables) throws UnionQueryException, SQLException {
		QueryPart res = getIncrementalClause();
		Properties filterProp = m_tableParams.getFilters();
		res.append(createFilterClause(session, filterProp));
		UnionQueryException uqe = null;
		Properties extraFilterProp = m_tableParams.getExtraFilters();
		if (extraFilterProp != null)
			res.append(createFilterClause(session, extraFilterProp));
	int listType = EntryLayoutFactory.getListType(m_dataSource.getLayoutType());
		if ((listType != -1 || doHandleGlobalRestriction()) && !m_bIgnoreGlobalRestriction) {
			try {
				res.append(createGlobRestrClause(session, listType, m_user.getUserId(), innerTables));
			} catch (UnionQueryException uqe1) {
				uqe = uqe1;
			}
		}
		if (m_hideDeletedRecords)
			res.append(createHideDeletedWhereClause());
		if (m_tableParams instanceof WorklistTableParams) {
			WorklistTableParams wtp = (WorklistTableParams)m_tableParams;
			try {
				res.append(createCompoundWhereClause(session, wtp.getCompoundLists(), innerTables));
				if (m_addToWhereClause != null)
					res.append(m_addToWhereClause);
			} catch (UnionQueryException uqe2) {
				// When both produced unions, every global-restriction branch is ANDed with every
				// compound branch and regrouped. For example, 2 and 3 branches give 6 parts; if
				// they all need the same tables, a single clause results and no union is needed.
				if (uqe != null) {
					OrJoinQPSorter ojqps = new OrJoinQPSorter();
					for (QueryPart qp1 : uqe.m_whereClauseList)
						for (QueryPart qp2 : uqe2.m_whereClauseList)
							ojqps.addQP(innerTables, qp1, qp2);
					try {
						res.append(ojqps.getQP());
						if (m_addToWhereClause != null)
							res.append(m_addToWhereClause);
						uqe = null;
					} catch (UnionQueryException uqe3) {
						uqe = uqe3;
					}
				} else {
					uqe = uqe2;
				}
			}
		}
		if (uqe != null) {
			if (m_addToWhereClause != null)
				res.append(m_addToWhereClause);
			uqe.append2All(res);
			throw uqe;
		} else {
			return res;
		}
	}

	/**
	 * <p>
	 * Creates two queries. One for counting all records of the given base table and one to query
	 * the fields fixed in the descriptor.
	 * </p>
	 * @param session the current session
	 */
	@Override
	public void createQuery(Session session) throws SQLException {
		createQuery(session, false);
	}
	/**
	 * Order parts come first so their tables are in m_selectTables, then the select part, then the
	 * where clause. The count query joins only the main table hierarchy and the where clause
	 * tables, since sort and select columns do not change the row count.
	 */
	public void createQuery(Session session, boolean reverseOrder) throws SQLException {
		// If the where clause cannot be expressed as a single query, a UNION of the
		// partial queries is built instead.
		List<JoinTableSet> countTables = new ArrayList<JoinTableSet>();
		m_selectTables = new ArrayList<JoinTableSet>();
		String mainTable = m_dataSource.getMainTable();
		addTable(countTables, mainTable, true);
		addTable(m_selectTables, mainTable, true);
		String[] parSort = m_tableParams.getSort();
		OrderQueryPart orderClause = new OrderQueryPart();
		if (m_priorityFirst && m_tableParams.isExtraOrderingEnabled()) {
			OrderQueryPart qp = createStatFirstPart(reverseOrder);
			orderClause.append(qp);
			Helper.DEBUG("priorityFirst added tables: " +Helper.toString(qp.m_neededInnerTables) + "+" + Helper.toString(qp.m_neededLeftTables));
			addTables(m_selectTables, qp);
			m_errors.addAll(qp.m_errorMessages);
		}
		if (parSort != null) {
			OrderQueryPart qp = createOrderPart(parSort, reverseOrder);
			orderClause.append(qp);
			Helper.DEBUG("sorting added tables: " + Helper.toString(qp.m_neededInnerTables) + "+" + Helper.toString(qp.m_neededLeftTables));
			addTables(m_selectTables, qp);
			m_errors.addAll(qp.m_errorMessages);
		}
		String limitClause = createLimitClause();
		QueryPart selectQP = createSelectClause(null);
		Helper.DEBUG("select clause added tables: " + Helper.toString(selectQP.m_neededInnerTables) + "+" + Helper.toString(selectQP.m_neededLeftTables));
		addTables(m_selectTables, selectQP);
		m_errors.addAll(selectQP.m_errorMessages);
		String orderClauseStr = (orderClause.m_queryPart.length() > 0) ? (" ORDER BY "+ orderClause.m_queryPart.substring(1)) : "";
		try {
			// The main table hierarchy's inner tables are the base key for grouping compound
			// clauses.
			QueryPart whereClauseQP = createWhereClauseQP(session, getStraightJoinTables(countTables));
			Helper.DEBUG("whereClause added tables: " + Helper.toString(whereClauseQP.m_neededInnerTables) + "+" + Helper.toString(whereClauseQP.m_neededLeftTables));
			addTables(m_selectTables, whereClauseQP);
			addTables(countTables, whereClauseQP);
			m_errors.addAll(whereClauseQP.m_errorMessages);
			// Distinct is used whenever anything beyond the single main table is joined, since
			// joins can repeat a main row, or when the ID columns are not selected.
			boolean doDistinct = (m_selectTables.size() != 1) || (m_selectTables.get(0).size() != 1) || m_bSkipMainIDField;
			String selectClause = (doDistinct ? "distinct " : "") + selectQP.m_queryPart;
			// Replaces the leading " AND" with " WHERE", keeping the space. For example, " AND a=1
			// AND b=2" becomes " WHERE a=1 AND b=2".
			String whereClause = (whereClauseQP.m_queryPart.length() > 0) ? (" WHERE" + whereClauseQP.m_queryPart.substring(4)) : "";
			Helper.DEBUG("whereClause: " + whereClause);
			Helper.DEBUG("orderClause: " + orderClauseStr);
			m_selectQuery = "select " + selectClause + " from " + createFromClause(m_selectTables)
												+ whereClause + createGroupByClause() + orderClauseStr + limitClause;
			m_countQuery = "select count(distinct " + createIDsSelectClause(null) + ") as NUMOFREC from " + createFromClause(countTables) + whereClause;
		} catch (UnionQueryException uqe) {
			StringBuilder selectQuery = new StringBuilder();
			QueryPart idsc = createIDsSelectClause(null);
			StringBuilder countQuery = new StringBuilder("select count(" + idsc + ") as NUMOFREC from (");
			boolean isFirst = true;
			String countPrefix = "select distinct " + idsc + " from ";
			// Union branches also select the order columns, since the ORDER BY after a UNION can
			// only refer to selected columns.
			selectQP = createSelectClause(orderClause.getDependingColids());
			String groupByClause = createGroupByClause();
			for (QueryPart qp : uqe.m_whereClauseList) {
				if (isFirst)
					isFirst = false;
				else {
					selectQuery.append(" UNION ");
					countQuery.append(" UNION ");
				}
				String whereClause = (qp.m_queryPart.length() > 0) ? (" WHERE" + qp.m_queryPart.substring(4)) : "";
				// Each branch works on copies of the table lists, so one branch's joins do not
				// leak into another.
				List<JoinTableSet> selTablesTmp = cloneJTSList(m_selectTables);
				addTables(selTablesTmp, qp);
				selectQuery.append("select ").append(selectQP.m_queryPart)
									.append(" from ").append(createFromClause(selTablesTmp))
									.append(whereClause).append(groupByClause);
				List<JoinTableSet> cntTablesTmp = cloneJTSList(countTables);
				addTables(cntTablesTmp, qp);
				// Each count branch selects distinct IDs. UNION merges duplicates across branches,
				// so the outer count sees each ID once.
				countQuery.append(countPrefix + createFromClause(cntTablesTmp) + whereClause);
			}
			// Afterwards, m_selectTables holds the tables of all branches for getSelectTables.
			for (QueryPart qp : uqe.m_whereClauseList)
				addTables(m_selectTables, qp);
			if (groupByClause.isBlank())
				selectQuery.append(" GROUP BY ").append(idsc.m_queryPart);
			selectQuery.append(orderClauseStr).append(limitClause);
			countQuery.append(") as U");
			m_selectQuery = selectQuery.toString();
			m_countQuery = countQuery.toString();
		}
		Helper.DEBUG("NatSQL:createQuery", "select query=" + m_selectQuery);
		Helper.DEBUG("NatSQL:createQuery", "count query=" + m_countQuery);
	}

	/**
	 * Copies each level's map so adding to the copy leaves the original unchanged; the JoinTable
	 * entries, all of whose fields are final, are shared.
	 */
	private List<JoinTableSet> cloneJTSList(List<JoinTableSet> jtsList) {
		List<JoinTableSet> res = new ArrayList<JoinTableSet>();
		for (JoinTableSet jts : jtsList) {
			JoinTableSet jts2 = new JoinTableSet();
			jts2.m_content.putAll(jts.m_content);
			res.add(jts2);
		}
		return res;
	}

	/**
	 * Creates a GROUP BY clause if needed; none by default.
	 *
	 * @return GROUP BY SQL sub clause part
	 */
	protected String createGroupByClause()
	{
		return "";
	}

	/**
	 * Gives " AND table_D != 'yes'" only for tables listed as deletable; any other table, or null,
	 * gives an empty string.
	 */
	public static String createHideDeletedWhereClause(String table) {
		if ((table != null) && IMBaseFieldManagerImpl.DELETABLETABLES.contains(table))
			return " AND " + table + "_D != 'yes'";
		else
			return "";
	}

	/**
	 * Walks from the main table up through its parents and adds the deleted-flag condition for
	 * each deletable one, reporting those tables as needed.
	 */
	protected QueryPart createHideDeletedWhereClause() {
		StringBuilder result = new StringBuilder();
		HashSet<String> tables = new HashSet<String>();
		for (String table = m_dataSource.getMainTable(); table != null; table = m_dataSource.getParentOf(table))
			if (IMBaseFieldManagerImpl.DELETABLETABLES.contains(table)) {
				result.append(" AND " + table + "_D != 'yes'");
				tables.add(table);
			}
		return new QueryPart(result.toString(), tables);
	}

	/**
	 * Reads through the base class and bypasses this class's getFieldValue, which goes through the
	 * subclass's getFieldValues.
	 */
	protected String getSuperFieldValue(Session session, String field, String defaultValue) {
		return super.getFieldValue(session, field, defaultValue);
	}

	protected List<String> getSuperFieldValue(Session session, List<String> fields, String defaultValue) {
		List<String> result = new Vector<String>();
		for (String field : fields)
			result.add(getSuperFieldValue(session, field, defaultValue));
		return result;
	}

	/**
	 * Evaluates the calculated colid against this result; failures are logged and give null.
	 */
	protected String getCalcFieldValue(Session session, String colid) {
		try {
			return new IMExpressionContextResult(this, getLayoutType()).getActualValue(session, colid);
		} catch (IMException ime) {
			Helper.ERRORLOG("Calculating field " + colid + " failed: " + ime.getMessage());
			return null;
		} catch (SQLException e) {
			Helper.ERRORLOG("Calculating field " + colid + " failed: " + Helper.toString(e));
			return null;
		}
	}

	protected String[] getCalcFieldValues(Session session, String colid) {
		try {
			return new IMExpressionContextResult(this, getLayoutType()).getActualValues(session, colid);
		} catch (IMException ime) {
			Helper.ERRORLOG("Calculating field " + colid + " failed: " + ime.getMessage());
			return null;
		} catch (SQLException e) {
			Helper.ERRORLOG("Calculating field " + colid + " failed: " + Helper.toString(e));
			return null;
		}
	}

	@Override
	public String getFieldValue(Session session, String field, String defaultValue) {
		// Returns the first value, or defaultValue when there are no values.
		String[] values = getFieldValues(session, field);
		if (values == null || values.length == 0)
			return defaultValue;
		else
			return values[0];
	}

	@Override
	public abstract String[] getFieldValues(Session session, String field);

	@Override
	protected boolean nextRow(Session session) {
		return super.nextRow(session);
	}

	@Override
	public String[] getIDFields() {
		// Builds a new array from the main table's ID field on every call.
		return EntryLayoutFactory.getFieldIDs(m_dataSource.getIDField(m_dataSource.getMainTable())).toArray(new String[] {});
	}

	/**
	* Finds the row with the given id and returns the first ID value of the
	* previous entry (index 0) and of the next entry (index 1).
	*/
	@Override
	protected String[] findRowByID(Session session,String id) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		// Only the first ID column of the previous and next rows is returned. A null result, or a
		// missing neighbour stored as null, makes get throw NullPointerException, which is turned
		// into null here.
		List<List<String>> res = findRowByID(ids);
		String retval[] = new String[2];
		try {
			retval[0] = res.get(0).get(0);
		} catch (NullPointerException ex) {
			retval[0] = null;
		}
		try {
			retval[1] = res.get(1).get(0);
		} catch (NullPointerException ex) {
			retval[1] = null;
		}
		return retval;
	}

	/**
	 * This finds the rows where all id fields have exactly the value of the
	 * respective entry in <code>id</code>. Additionally, the IDs of the previous
	 * entry and the next are returned.
	 * @param id
	 * @return id's of identifying fields of previous and next entry in lists of index 0 and 1
	 */
	@Override
	public List<List<String>> findRowByID(List<String> id) {
		Helper.DEBUG("SaveAndNext findRowByID (0), id:"+Helper.toString(id));
		// Null without a result set, or when id is not found; an SQL error logs and returns what
		// was gathered so far.
		if (m_rs == null)
			return null;
		reset();
		List<List<String>> returnVal = new Vector<List<String>>();
		returnVal.add(null);
		returnVal.add(null);
		Helper.DEBUG("SaveAndNext findRowByID (1)");
		try {
			boolean wasFound = false;
			while (m_rs.next()) {
				List<String> currentID = new Vector<String>();
				for (String dbName : m_mainIDFieldDBs)
					currentID.add(m_rs.getString(dbName));
				if (id.equals(currentID)) {
					wasFound = true;
					continue;
				} else if (wasFound) {
					returnVal.set(1, currentID);
					break;
				} else
					returnVal.set(0, currentID);
			}
			if (!wasFound)
				return null;
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("DBLDSWrapperSqlResult.findByRowID", "EXCEPTION: " + sqlEx.toString());
			return returnVal;
		}
		return returnVal;
	}

	/**
	 * This fills the m_actRecord Object with a specific row of the table which is
	 * defined by the RowID (ID entries of the different subtables).
	 * @param rowID wanted RowID
	 * @param useTablePrefixes set to false for single table queries, resulting query has no table prefixes then
	 */
	protected void fillRecord(List<String> rowID, boolean useTablePrefixes) {
		List<JoinTableSet> tables = new ArrayList<JoinTableSet>();
		addTable(tables, m_dataSource.getTableFor(m_mainIDFieldIDs.get(0)), false);
		String mainTable = m_dataSource.getMainTable();
		List<FieldPointer> mainIDFields = m_dataSource.getIDField(mainTable);
		String whereClause = DBLayoutDataSource.recWhereClausePS(mainIDFields);
		Properties replacements = new Properties();
		for (int i = 0; i < mainIDFields.size(); ++i) {
			String dbName = IMBaseFieldManagerImpl.staticGetDbName(mainIDFields.get(i).m_sfieldID);
			// Each ID field must map to a single column.
			if (dbName.indexOf(',') != -1)
				throw new RuntimeException("Complex id fields (" + dbName + ") are not implemented.");
			// Calculated expressions that reference "mainTable.dbname" get the quoted row ID
			// literal in its place.
			replacements.setProperty(mainTable + "." + dbName, "'" + Helper.sqlEncode(rowID.get(i)) + "'");
		}
		QueryPart qp = createFullSelectClause(useTablePrefixes, replacements);
		String fullSelectClause = qp.m_queryPart.toString();
		try {
			addTables(tables, qp);
		} catch (NullPointerException npe) {
			throw new RuntimeException(qp.toStringFull() + " caused " + Helper.toString(npe));
		}
		String fromClause = createFromClause(tables);
		Iterator<String> allTables = m_dataSource.getAllTables().iterator();
		while (allTables.hasNext()) {
			String table = allTables.next();
			if (!IMBaseFieldManagerImpl.DELETABLETABLES.contains(table))
				continue;
			String parentTable = m_dataSource.getParentOf(table);
			// For deletable child tables on a forking connection, the plain join is swapped for a
			// subquery that leaves out deleted rows.
			if (parentTable != null && IMBaseFieldManagerImpl.isForkingConnection(parentTable, table)) {
				String newTablePart = " join (select * from " + table + " where " + table + "_D != 'yes') as " + table + " ";
				fromClause = Helper.replace(fromClause, " join  " + table + " ", newTablePart);
			}
		}
		String query = "select " + fullSelectClause + " from " + fromClause + whereClause;
		Helper.DEBUG("SQL:fillRecord", "query=" + query);
		// This is the set of colids we query for this purpose because it should be displayed.
		Set<String> fields = new HashSet<String>();
		for (FieldPointer idField : mainIDFields)
			fields.add(idField.m_sfieldID);
		fields.addAll(Arrays.asList(m_descriptor.getFields()));
		if (m_requiredFields != null)
			fields.addAll(Arrays.asList(m_requiredFields));
		if (m_tableParams.getIncrementalContext() != null) {
			String[] sorts = m_tableParams.getSort();
			for (String sort : sorts)
				fields.add(sort.substring(sort.length() - 4, sort.length()));
		}

		Map<String, List<String>> tmpRec = new HashMap<String, List<String>>();
		for (Iterator<String> i = fields.iterator(); i.hasNext();)
			tmpRec.put(i.next(), new ArrayList<String>());

		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, rowID); ResultSet rs = sps.executeQuery();) {
			m_actRecord.clear();
			for (; rs.next();) {
				for (Iterator<String> i = fields.iterator(); i.hasNext();) {
					String colid = i.next();
					// Calculated fields evaluated on demand are not in the select clause, so they
					// are skipped and get empty arrays.
					if (m_tableParams.isCalcOnDemand() && IMBaseFieldManagerImpl.staticIsCalculated(colid)) {
						continue;
					}
					boolean useTablePrefix = useTablePrefixes && !IMBaseFieldManagerImpl.staticIsCalculated(colid);
					String val = null;
					String dbnames = IMBaseFieldManagerImpl.staticGetDbName(colid);
					String table = m_dataSource.getTableFor(colid);
					if (table == null) {
						continue;
					}
					if (dbnames != null) {
						StringTokenizer vDbCols = new StringTokenizer(dbnames, ",");
						String value = "";
						while (vDbCols.hasMoreTokens()) {
							String db = vDbCols.nextToken();
							// Multi-column db names are read column by column and joined with "_",
							// with null read as "". For example, X='a' and Y=null give "a_".
							String v = rs.getString((useTablePrefix ? table + "." : "") + db);
							if (v == null) {
								v = "";
							}
							value = value + "_" + v;
						}
						if (value.length() > 0)
							value = value.substring(1);
						val = value;
					}
					if (val != null && !tmpRec.get(colid).contains(val)) {
						tmpRec.get(colid).add(val);
					}
				}
			}
		} catch (Throwable th) {
			Helper.defaultCatch(th);
		}
		for (Iterator<String> i = fields.iterator(); i.hasNext();) {
			String colid = i.next();
			m_actRecord.put(colid, tmpRec.get(colid).toArray(new String[] {}));
		}
	}

	/**
	 * Creates a select clause with all fields described in the layout.
	 *
	 * @param useTablePrefixes set to false for single table queries, resulting query has no table prefixes then
	 * @return the select clause part
	 */
	@Override
	public QueryPart createFullSelectClause(boolean useTablePrefixes) {
		return createFullSelectClause(useTablePrefixes, new Properties());
	}
	/**
	 * Plain text replacement of every key, one key after another, so one replacement's output can
	 * be matched by a later key.
	 */
	private String doReplacements(String str, Properties replacements) {
		for (String src : replacements.stringPropertyNames())
			str = Helper.replace(str, src, replacements.getProperty(src));
		return str;
	}
	/**
	 * Creates a select clause with all fields described in the layout.
	 *
	 * @param useTablePrefixes set to false for single table queries, resulting query has no table prefixes then
	 * @param replacements replacements applied to the expressions of calculated fields
	 * @return the select clause part
	 */
	@Override
	public QueryPart createFullSelectClause(boolean useTablePrefixes, Properties replacements) {
		String[] fields = m_descriptor.getFields();
		Set<String> fieldSet = new HashSet<String>();
		if ((fields != null) && (fields.length > 0))
			fieldSet.addAll(Arrays.asList(fields));
		if (!m_bSkipMainIDField)
			fieldSet.addAll(m_mainIDFieldIDs);
		if (m_requiredFields != null)
			fieldSet.addAll(Arrays.asList(m_requiredFields));

		if (m_tableParams.getIncrementalContext() != null) {
			String[] sorts = m_tableParams.getSort();
			for (String sort : sorts)
				fieldSet.add(sort.substring(sort.length() - 4, sort.length()));
		}
		return createSelectClause(fieldSet, useTablePrefixes, replacements);
	}
	public QueryPart createSelectClause(Set<String> fieldSet, boolean useTablePrefixes, Properties replacements) {
		HashSet<String> tables = new HashSet<String>();
		StringBuilder selectClause = new StringBuilder("");
		for (Iterator<String> fieldIter = fieldSet.iterator(); fieldIter.hasNext();) {
			String colid = fieldIter.next();

			// Calculated fields always add their dependency tables, but add their expression only
			// when not calculated on demand, so the joins exist either way.
			if(tableBroker.isCalculated(colid)){
				for (Iterator<String> depColids = tableBroker.getDependingColids(colid).iterator(); depColids.hasNext();){
					String depColid = depColids.next();
					String table = m_dataSource.getTableFor(depColid);
					if (table != null)
						tables.add(table);
					else
						Helper.ERRORLOG("Could not identify table for colid "+depColid+" referenced by calculated field "+colid+". Current table layout is "+m_dataSource.toString());
				}
				// if it's only a logical calculated field, we return nothing.
				if(!m_tableParams.isCalcOnDemand())
					selectClause.append(doReplacements(getCalcSelClausePart(colid), replacements));
			} else {
				String table = m_dataSource.getTableFor(colid);
				// Colids without a table in this layout are left out; a colid with a table but no
				// db name throws.
				if (table == null)
					continue;
				tables.add(table);
				String dbName = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName(colid);
				if (dbName == null || dbName.length() == 0)
					throw new RuntimeException("colid " + colid + " requested but has no dbname");
				String dbNamePart = "," + dbName;
				if (useTablePrefixes)
					dbNamePart = Helper.replace(dbNamePart, ",", "," + table + ".");
				selectClause.append(dbNamePart);
			}
		}
		// Drops the leading comma of the first item.
		return new QueryPart(selectClause.substring(1), tables);
	}

	@Override
	public String getLayoutType() {
		return m_dataSource.getLayoutType();
	}

	@Override
	public DBLayoutDataSource getDBLDS(){
		return m_dataSource;
	}
	/**
	 * Null until createQuery has run.
	 */
	@Override
	public List<JoinTableSet> getSelectTables() {
		return m_selectTables;
	}
}
