/*
 * Loads database rows into a cached list of Properties keyed by column db name, with one instance
 * per table, and links them into a tree whose root is the main table. The root loads by id through
 * setRowID or setRowIDs. Joined children load lazily in validate, taking their join-field values
 * from the parent's current row or from all of the parent's rows. Moving a row pointer invalidates
 * the children, so they reload on the next read. SQL text is built once per table or field list
 * and kept in static synchronized maps. When an entry is attached, repeat and value calls go to
 * the superclass instead of the row cache.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 *  {@link LayoutDataSource} read from db.
 *
 */
public class DBLayoutDataSource extends EntryLayoutDataSource {

	/**
	 *  Maps table names to the form used in SQL.
	 *  The mapping is kept by the root data source.
	 */
	public String getTableSqlform(String table) {
		// A child delegates to the root, so the whole tree shares one mapping; a table with no
		// mapping returns its own name unchanged.
		if(getRoot() != this) return ((DBLayoutDataSource)getRoot()).getTableSqlform(table);
		return m_SqlTableForms.getProperty(table, table);
	}
	public void setTableSqlform(String table, String sqlForm) {
		// Setting the form on a child stores it on the root, matching the lookup above.
		if(getRoot() != this) ((DBLayoutDataSource)getRoot()).setTableSqlform(table, sqlForm);
		else m_SqlTableForms.setProperty(table, sqlForm);
	}
	/**
	 * Through these two methods only the root's instance is ever read or written.
	 */
	private final Properties m_SqlTableForms = new Properties();

	/**
	 *  Tables whose columns are to be ignored.
	 */
	private final Set<String> m_ignorableTables = new HashSet<String>();
	/**
	 * Unlike the SQL forms, ignored tables are kept per instance and are not delegated to the
	 * root.
	 */
	public void addIgnoredTable(String table) {
		m_ignorableTables.add(table);
	}
	// Check to see if a colid is in a table that the application
	// ignores.
	public boolean isIgnorable(String colid) {
		// Works on a copy so that retainAll does not shrink the ignored set. For example, ignored
		// {A} and a colid belonging to {A, B} intersect to {A}, so the result is true.
		Set<String> tables = new HashSet<String>();
		tables.addAll(m_ignorableTables);
		tables.retainAll(IMBaseFieldManagerImpl.staticGetTableNames(colid));
		return tables.size() > 0;
	}

    public DBLayoutDataSource(Session session, DBLayoutDataSource parent, String table, String IDField, String rowID) {
        this(session, parent, table, IDField, rowID, null);
    }
    
	/** The cached rows of this table. */
	private List<Properties> m_rows;

	/** Index of the current row. */
	private int m_irowPointer;

	@Override
	public DBLDSEntry getEntry() {
		return (DBLDSEntry)super.getEntry();
	}

	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, String table, String IDField, String rowID, String layoutType) {
		// Wraps the single field and value into one-element lists; a null rowID stays null, so no
		// row is loaded.
		this(session, parent, table,
			IDField == null ? null : Arrays.asList(new String[]{IDField}),
			rowID == null ? null : Arrays.asList(new String[]{rowID}),
			layoutType);
	}

	/**
	 * Cache key for LOAD_QUERIES; two keys are equal when the table, the field list and
	 * hideDeleted all match.
	 */
	private static class LoadQueryKey {
		private final String m_table;
		private final List<String> m_fields;
		private final boolean m_hideDeleted;

		LoadQueryKey(final String table, final List<String> fields, final boolean hideDeleted) {
			m_table = table;
			m_fields = fields;
			m_hideDeleted = hideDeleted;
		}

		@Override
		public int hashCode() {
			// Uses only the fields compared in equals, so it stays consistent with it. hideDeleted
			// flips the sign of the field-list part.
			return (m_table == null ? 0 : m_table.hashCode()) * 31 + (m_fields == null ? 0 : m_fields.hashCode()) * (m_hideDeleted ? -1 : 1);
		}

		@Override
		public boolean equals(final Object o) {
			if(o != null && o instanceof LoadQueryKey p) {
				return Helper.equals(m_table, p.m_table) &&
				       Helper.equals(m_fields, p.m_fields) &&
				       m_hideDeleted == p.m_hideDeleted;
			} else {
				return false;
			}
		}
	}

	/**
	 * Shared by all instances and guarded by the synchronized getters below.
	 */
	private static final Map<LoadQueryKey, String> LOAD_QUERIES = new HashMap<LoadQueryKey, String>();
	static synchronized String getRecordLoadSql(String table, List<String> fields) {
		return getRecordLoadSql(table, fields, false);
	}
	/**
	 * Builds the SQL once per key. For table T and fields [a, b] the result is "select * from T
	 * where A=? AND B=?", using db names; hideDeleted appends " AND T_D != 'yes'". The field list
	 * must not be empty.
	 */
	static synchronized String getRecordLoadSql(final String table, final List<String> fields, final boolean hideDeleted) {
		final LoadQueryKey p = new LoadQueryKey(table, fields, hideDeleted);
		if(!LOAD_QUERIES.containsKey(p))
			LOAD_QUERIES.put(p, "select * from " + table +recWhereClausePSInt(fields) + (hideDeleted ? (" AND " + table + "_D != 'yes'") : ""));
		return LOAD_QUERIES.get(p);
	}

	/**
	 * Keeps the order of the pointers, so the parameter positions in the built SQL match the order
	 * of the values.
	 */
	static List<String> fpList2StringList(final List<FieldPointer> fpList) {
		final Vector<String> res = new Vector<String>(fpList.size());
		for(final FieldPointer fp : fpList)
			res.add(fp.m_sfieldID);
		return res;
	}

	/**
	 *  Loads the rows whose given fields match the given values,
	 *  skipping rows whose id was already loaded.
	 */
	private void loadData(List<List<String>> values, List<FieldPointer> fields, boolean isMulti) {
		// Clearing first means an empty or failing load leaves zero rows rather than stale ones.
		m_rows.clear();
		// Even with no ids the state is marked validated, so validate does not retry the load.
		if (values.size() == 0) {
			m_validated = isMulti ? MULTI_VALIDATED : SINGLE_VALIDATED;
			setRepeatPointer(0);
			return;
		}
		// Prevents duplicate rows when different lookup values find the same record.
		Set<List<String>> addedIDs = new HashSet<List<String>>();
		final String sql = getRecordLoadSql(m_table, fpList2StringList(fields));

		// One cached statement is reused for every value list, with its parameters overwritten
		// each time. Each value list must have as many entries as there are fields.
		try (final SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql)) {
			for (final List<String> rowId : values) {
				for(int i = 0; i < rowId.size(); i++)
					sps.setStringArg(i+1, rowId.get(i));
				try (final ResultSet rs = sps.executeQuery()) {
					// Only the first matching row per value list is kept, even in multi mode.
					if (rs.next()) {
						Properties row = new Properties();
						int colCount = rs.getMetaData().getColumnCount();
						for(int i = 1; i <= colCount; i++)
							if(rs.getString(i) != null)
								row.setProperty(rs.getMetaData().getColumnName(i), rs.getString(i));

						// The duplicate check uses the id fields, not the lookup fields; this
						// matters when loading by join field, where several lookups can hit one
						// record.
						List<String> id = new Vector<String>();
						for (final FieldPointer field : m_idField)
							id.add(IMType.getValueFromRS(rs, IMBaseFieldManagerImpl.staticGetDbName(field.m_sfieldID)));
						// check for redundant rows
						if (!addedIDs.contains(id)) {
							addedIDs.add(id);
							m_rows.add(row);
						}
					}
				} catch(SQLException e) {
				    // A failing lookup is logged and skipped, and the remaining value lists are
				    // still loaded.
				    Helper.ERRORLOG("DBLayoutDataSource.loadData", "query " + sql + " with parameters " + Helper.toString(rowId) + " caused Exception: " + Helper.throwable2String(e));
				}
			}
		} catch(SQLException e) {
			Helper.ERRORLOG("DBLayoutDataSource.loadData", "Closing SmartPreparedStatement for query " + sql + " caused Exception: " + Helper.throwable2String(e));
		}
		// The state is set even after errors, so the load is not retried. In multi mode the row
		// pointer is left where it was.
		m_validated = isMulti ? MULTI_VALIDATED : SINGLE_VALIDATED;
		if (!isMulti)
			setRepeatPointer(0);
	}

	/**
	 *  Set the current record to this data.
	 */
	public void setRow(List<String> rowID, Properties data) {
		// Loads the record first, which is allowed only on the root, then lays the given values
		// over the first row. An empty row is created if no record was found.
		setRowID(rowID);
		if (m_rows.size() == 0)
			m_rows.add(new Properties());
		Properties row = m_rows.get(0);

		Enumeration<?> colids = data.keys();
		while (colids.hasMoreElements()) {
			String colid = (String) colids.nextElement();
			String value = data.getProperty(colid);

			// check is combined field
			String dbname = IMBaseFieldManagerImpl.staticGetDbName(colid);
			// A combined field has comma-separated db names, and its value is split at underscores
			// and assigned pair by pair. For example, "A,B" with "x_y" sets A=x and B=y; surplus
			// tokens on either side are dropped.
			int p = dbname.indexOf(',');
			if (p == -1) {
				row.setProperty(dbname, value);
			} else {
				StringTokenizer dbnames = new StringTokenizer(dbname, ",");
				// value parts are always split at underscore
				IMStringTokenizer values = new IMStringTokenizer(value, '_');
				while (dbnames.hasMoreTokens() && values.hasMoreTokens())
					row.setProperty(dbnames.nextToken(), values.nextToken());
			}
		}
	}

	/**
	 *  Cause the loading of the data specified by rowID.
	 *  If isMulti is set, multiple rows may match and then we have
	 *  a repeatable field set.
	 */
	public void setRowID(List<String> rowID, boolean isMulti) {
		// Children are never loaded by id; they get their rows through validate from the parent's
		// join values.
		if (getRoot() != this)
			throw new RuntimeException("this method must not be called for embedded instances");
		Helper.DEBUG("DBLayoutDataSource.setRowID", "rowID=" + rowID);
		List<List<String>> par = new Vector<List<String>>();
		par.add(rowID);
		loadDataById(par, isMulti);
	}

	public void setRowID(List<String> rowID) {
		setRowID(rowID, false);
	}

	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, String table, List<String> IDField, List<String> rowID, String layoutType)
	{
		// When rowID is given, the row is loaded immediately; with rowID null the instance starts
		// with no rows.
		super(session, parent, table, IDField, layoutType);
		m_rows = new ArrayList<Properties>();
		m_irowPointer = 0;
		if (rowID != null) {
			List<String> rowIDs = new Vector<String>();
			rowIDs.addAll(rowID);
			List<List<String>> par = new Vector<List<String>>();
			par.add(rowIDs);
			loadDataById(par, false);
		}
	}

	/**
	 * Passes only nulls to the superclass, and neither creates the row list nor loads anything.
	 */
	protected DBLayoutDataSource() {
		super(null, null, null, null, null);
	}

	/**
	 * Creates a root with no id fields and no row loaded.
	 */
	public DBLayoutDataSource(Session session, String tableName, String layoutType) {
		this(session, (DBLayoutDataSource) null, tableName, (List<String>) null, null, layoutType);
	}

	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, List<String> tableNames, String field, String rowID) {
		this(session, parent, tableNames, field, rowID, null);
	}

	/**
	 *  The constructor of a data source that automatically joins tables.
	 *  The first table is the main table; the others are joined to it
	 *  or to tables already joined.
	 */
	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, List<String> tableNames, String field, String rowID, String layoutType) {
		// The main table is created and its row loaded first; the other tables are joined
		// afterwards and load lazily.
		this(session, parent, tableNames.get(0), field, rowID, layoutType);
		List<String> tables = new ArrayList<String>();
		// The tables are stored in reverse and walked backwards, so they are tried in their
		// original order. Removing entries from the end keeps the lower indices valid.
		for (int i = tableNames.size() - 1; i > 0; i--)
			tables.add(tableNames.get(i));
		boolean changed = true;
		// Repeats passes until one adds nothing. For [M, B, A] where B connects only to A, B fails
		// in the first pass after A succeeds, then succeeds in the second.
		while (changed && !tables.isEmpty()) {
			changed = false;
			for (int i = tables.size() - 1; i >= 0; i--) {
				if (tryToAdd(tables.get(i), true)) {
					tables.remove(i);
					changed = true;
				}
			}
		}
		// Any table that could not connect to the main table or to a joined table fails the whole
		// construction.
		if (tables.size() > 0)
			throw new RuntimeException("Failed to join table(s) " + Helper.toString(tables));
	}

	/**
	 * Breadth-first search from the main table for the first joined table connected to tableName.
	 * It returns true at once if the table is already present, and with addActually false it only
	 * tests.
	 */
	public boolean tryToAdd(String tableName, boolean addActually) {
		if (getAllTables().contains(tableName))
			return true;
		String parentTable = null;
		LinkedList<String> tableQueue = new LinkedList<String>();
		tableQueue.add(m_table);
		while (parentTable == null && tableQueue.size() > 0) {
			String parentCandidate = tableQueue.poll();
			if (IMBaseFieldManagerImpl.isConnected(parentCandidate, tableName)) {
				if (addActually)
					addJoinTable(parentCandidate, tableName);
				return true;
			}
			// Children are queued after their parent is checked, so tables nearer the main table
			// are preferred as join parents.
			tableQueue.addAll(getJoinedTableNames(parentCandidate));
		}
		return false;
	}

	/**
	 * Load all those rows whose ids fulfill the list.
	 */
	public void setRowIDs(
		final User user,
		ListDescriptor ld,
		Properties filters,
		List<String> sorts,
		boolean useGlobalestriction, List<String> distinctFields)
		throws IMException {

		// In distinct mode only the first result row per combination of distinct-field values
		// contributes an id.
		final boolean useDistinction = distinctFields != null && distinctFields.size() > 0;
		final Set<List<String>> addedValues = new HashSet<List<String>>();

		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		TableParams tparams = null;
		// Filters and sorts are applied through fresh table params only when no list descriptor is
		// given; sorts must not be null here.
		if(ld == null) {
			tparams = tb.getTableParams();
			tparams.setFilters(filters);
			tparams.setSort(sorts.toArray(new String[0]));
		}
		List<String> fields = new Vector<String>();
        // The requested fields are the id fields first, then the distinct fields.
        for (FieldPointer idField : m_idField) fields.add(idField.m_sfieldID);
        if(useDistinction) fields.addAll(distinctFields);
        tparams.setFields(fields.toArray(new String[0]));

		tparams.setPageSize(0);
		TableDescriptor tDesc = tb.getTableDescriptor();
		tDesc.setTableParams(tparams);
		DBLDSWrapperSqlResult result = null;
		// The root's layout descriptor chooses between the strict and the natural SQL result.
		if (LayoutDescriptor
			.getLD4LayoutType(getRoot().getLayoutType())
			.m_bStrict) {
			result = tb.getDBLDSWrapperStrictSqlResult(tDesc, this, user);
		} else {
			result = tb.getDBLDSWrapperNatSqlResult(user, tDesc, this);
		}
		if(!useGlobalestriction)
			result.ignoreGlobalRestriction();
		List<List<String>> rowIDs = new ArrayList<List<String>>();
		// Collects the id of each result row; these are then loaded in multi mode, so the root
		// holds one row per distinct id.
		while (result.next(m_session)) {
			if(useDistinction) {
				List<String> values = new Vector<String>();
				for(String field : distinctFields)
					values.add(result.getValue(m_session, field));
				if(addedValues.contains(values))
					continue;
				else
					addedValues.add(values);
			}
			List<String> rowID = new Vector<String>();
            for (FieldPointer idField : m_idField) rowID.add(result.getValue(m_session, idField.m_sfieldID));
			rowIDs.add(rowID);
		}
		loadDataById(rowIDs, true);
	}

	private void loadDataByJoin(List<List<String>> values, boolean isMulti) {
	    loadData(values, m_joinField, isMulti);
	}
    private void loadDataById(List<List<String>> rowIDs, boolean isMulti) {
        loadData(rowIDs, m_idField, isMulti);
    }

	/**
	 * Inlines literal values. For example, fields [a, b] with ["1", "x"], where b is quoted, give
	 * "A=1 AND B='x'". Mismatched sizes throw, and empty lists give "TRUE".
	 */
	private static String recFilter(List<FieldPointer> fields, List<String> rowId) {
		StringBuffer result = new StringBuffer();
		if(rowId.size() != fields.size())
		    throw new RuntimeException("There are " + fields.size() + " ID/join fields but " + rowId.size() + " values.");
		if(rowId.size() == 0) return "TRUE";

		result.append(IMBaseFieldManagerImpl.staticGetDbName(fields.get(0).m_sfieldID) + "=" + sqlLiteral(fields.get(0).m_sfieldID, rowId.get(0)));
		for (int i = 1; i < rowId.size(); i++) {
	            result.append(" AND " + IMBaseFieldManagerImpl.staticGetDbName(fields.get(i).m_sfieldID) + "=" + sqlLiteral(fields.get(i).m_sfieldID, rowId.get(i)));
		}
        return result.toString();
	}

	/**
	 * Matches optionally signed integers or decimals with an optional exponent, such as "-12",
	 * "3.5" and "1e10", but not ".5" or "1.".
	 */
	private static final Pattern NUMERIC_LITERAL = Pattern.compile("[+-]?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");

	// Renders a value as an SQL literal for the given column id.
	private static String sqlLiteral(String colid, String value) {
		// For quoted columns, embedded single quotes are doubled. Unquoted values must be null,
		// which becomes SQL null, or numeric, so no unquoted text reaches the SQL.
		if (IMBaseFieldManagerImpl.staticIsDbQuoted(colid))
			return "'" + String.valueOf(value).replace("'", "''") + "'";
		if (value == null)
			return "null";
		if (!NUMERIC_LITERAL.matcher(value).matches())
			throw new RuntimeException("Invalid value for field " + colid + ": " + value);
		return value;
	}

	/*
	 * 		 Prepared Statement Section
	 */
	public static String recWhereClausePS(List<FieldPointer> fields) {
	    List<String> colids = new ArrayList<String>(fields.size());
        for(int i = 0; i < fields.size(); i++)
            colids.add(fields.get(i).m_sfieldID);
	    return recWhereClausePSInt(colids);
	}
	/**
	 * For example, ["a", "b"] gives " where A=? AND B=?" using db names; an empty list throws
	 * because the first element is read unconditionally.
	 */
	private static String recWhereClausePSInt(List<String> fields) {
        StringBuffer result = new StringBuffer();
        // Start clause
        result.append(" where " + IMBaseFieldManagerImpl.staticGetDbName(fields.get(0)) + "=?");
        // Add any others
        for(int i = 1; i < fields.size(); i++)
            result.append(" AND " + IMBaseFieldManagerImpl.staticGetDbName(fields.get(i)) + "=?");
        return result.toString();
	}
	/**
	 * Cached per table; the parameter order follows the table's id field list.
	 */
	private static Map<String, String> ID_WHERECLAUSES = new HashMap<String, String>();  // table=>idWhereClause
    static synchronized String getIdWhereClause(String table) {
        if(!ID_WHERECLAUSES.containsKey(table))
            ID_WHERECLAUSES.put(table, recWhereClausePSInt(IMBaseFieldManagerImpl.staticGetIDField(table)));
        return ID_WHERECLAUSES.get(table);
	}
	/**
	 * The query selects a constant, so only whether a row exists matters.
	 */
	private static Map<String, String> EXISTS_QUERIES = new HashMap<String, String>();  // table=>sqlRecordExists
	private static synchronized String getRecordExistsSql(String table) {
		if(!EXISTS_QUERIES.containsKey(table))
			EXISTS_QUERIES.put(table, "select 1 from " + table + getIdWhereClause(table));
		return EXISTS_QUERIES.get(table);
	}
    /**
     * Checks if a record with a given (single) field id exists in the
     * table of the id field pointer.
     */
	public static boolean recordExists(FieldPointer idField, String rowID) throws SQLException {
		// Binds the single rowID to the first parameter, so it suits tables whose id has one
		// column.
		if (idField.m_source == null
				|| idField.m_source.m_stable == null)
			throw new RuntimeException("No table in ID field pointer.");
		boolean result;
		try(final SmartPreparedStatement sps = EPDBConnector.getCachedSps(getRecordExistsSql(idField.m_source.m_stable))) {
			sps.setStringArg(1, rowID);
			try(ResultSet rs = sps.executeQuery()) {
				result = rs.next();
			}
		}
		return result;
	}
	private static Map<String, String> DELETE_UPDATES = new HashMap<String, String>();  // table=>sqlDeleted
	private static synchronized String getRecordDeleteSql(String table) {
		if(!DELETE_UPDATES.containsKey(table))
			DELETE_UPDATES.put(table, "delete from " + table + getIdWhereClause(table));
		return DELETE_UPDATES.get(table);
	}
    /**
     * Deletes the record with the given id from the table.
     */
	public static boolean staticDeleteRecord(String table, List<String> rowID) throws SQLException {
		// The id parts are bound in the same order as the table's id where clause.
		boolean result;
		try(final SmartPreparedStatement sps = EPDBConnector.getCachedSps(getRecordDeleteSql(table)))
		{
    		int i = 1;
            for (String rowIdPart : rowID)
            	sps.setStringArg(i++, rowIdPart);
            try(ResultSet rs = sps.executeQuery())
            {
            	result = rs.next();
            }
		}
		return result;
    }

	/**
	 * A failing query is logged and reported as false, so callers cannot tell a missing record
	 * from an error.
	 */
	public static boolean staticExistsRecord(String table, List<String> rowID) {
		final String sql = getRecordExistsSql(table);
		try {
			boolean result;
			try (final SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql)) {
				int i = 1;
				for (final String rowIdPart : rowID)
					sps.setStringArg(i++, rowIdPart);
				try (ResultSet rs = sps.executeQuery())
				{
					result = rs.next();
				}
			}
			return result;
		} catch(final SQLException e) {
			Helper.ERRORLOG("DBLayoutDataSource.existsRecord", "existsQuery=" + sql + ", parameters: " + Helper.toString(rowID));
			Helper.ERRORLOG("DBLayoutDataSource.existsRecord", Helper.throwable2String(e));
			return false;
		}
	}
    public boolean existsRecord(String rowID) {
    	return existsRecord(Arrays.asList(new String[]{rowID}));
    }
    public boolean existsRecord(List<String> rowID) {
    	// Always checks the main table's id, whichever instance is called.
    	return staticExistsRecord(getRoot().m_table, rowID);
    }
	/**
	 * A null field list gives an empty string, meaning no filter; otherwise the values are inlined
	 * as literals by recFilter.
	 */
	public static String whereClauseSingle(List<FieldPointer> fields, List<String> rowID) {
		StringBuffer result = new StringBuffer();
		// Start clause
		if (fields == null)
			return "";
		result.append(" where " + recFilter(fields, rowID));
		return result.toString();
	}

	public String whereClauseByID(String table, List<String> rowIDs) {
	    // Uses the id fields of the joined data source for that table.
	    return whereClauseSingle(((DBLayoutDataSource) getJoinDataSource(table)).m_idField, rowIDs);
	}

	/**
	 *  Check, if the given field is editable.
	 *  This does not check for table write permission!!
	 */
	@Override
	public boolean isEditable(Session session, FieldPointer field) {
		// check, if field is not defined by formula
		if (!IMBaseFieldManagerImpl.staticIsCalculated(field.m_sfieldID)
			&& (!IMBaseFieldManagerImpl.AUTOGENIDFIELDS.contains(field))
			&& (!IMBaseFieldManagerImpl.AUTOINCFIELDS.contains(field.m_sfieldID))
			&& !isNonEditable(session, field)) {
			// check, if underlying datasource is not defined to be non-editable
			return isEditable(field.m_source);
		} else {
			return false;
		}
	}

	@Override
	public boolean isEditable(SourcePointer source) {
		try {
			// Editability of a source is decided by the join data source for its table.
			return getJoinDataSource(source.m_stable).isEditable0();
		} catch(NullPointerException npe) {
			// A NullPointerException here, for example from a table path with no join data source,
			// is logged and treated as editable.
			Helper.DEBUG("DBLayoutDataSource.isEditable", "invalid table name/path: " + source.m_stable);
			return true;
		}
	}

	//------------------------------------------------------------
	// the following methods implement the "caching strategy" for
	// single and repeatable, incl. the nested repetitions
	//------------------------------------------------------------

	private static final int NOT_VALIDATED = 0;
	/**
	 * Cache states: SINGLE holds the rows for the parent's current row, and MULTI holds the rows
	 * for all of the parent's rows.
	 */
	private static final int SINGLE_VALIDATED = 1;
	private static final int MULTI_VALIDATED = 2;

	/** The cache is implemented by a "state" variable. */
	private int m_validated = NOT_VALIDATED;

	/**
	* Adds a join data source for the given table directly below this one.
	*/
	@Override
	protected void addJoinTableDirectly(String addedTable, String idField) {
		// The new child has no row ID; its rows are loaded on first read through validate.
		super.addJoinTable(
			new DBLayoutDataSource(
				m_session,
				this,
				addedTable,
				idField,
				null,
				getLayoutType()));
	}

	@Override
	protected void addJoinTableDirectly(String addedTable, List<String> idField)
	{
		super.addJoinTable(
			new DBLayoutDataSource(m_session,
				this,
				addedTable,
				idField,
				null,
				getLayoutType()));
	}

	@Override
	protected int getRepeatCount() {
		// With an entry attached, the count comes from the superclass; otherwise it is the number
		// of cached rows after a single-mode validate.
		if (getEntry() != null) {
			return super.getRepeatCount();
		}
		validate(false);
		return m_rows.size();
	}

	@Override
	protected int getRepeatPointer() {
		if (getEntry() != null) {
			return super.getRepeatPointer();
		} else {
			return m_irowPointer;
		}
	}

	@Override
	protected void setRepeatPointer(int pointer) {
		if (getEntry() != null) {
			super.setRepeatPointer(pointer);
		} else {
			// Validating before setting the pointer matters because a load resets the pointer to
			// 0, which would otherwise overwrite the requested value. Children depend on this row
			// and are invalidated after it.
			validate(false);
			m_irowPointer = pointer;
			invalidateChildren();
		}
	}

	/**
	 *  Get the value of the current repetition. Before eventually
	 *  reading from data source it is checked whether it must be re-read.<br>
	 */
	@Override
	protected String getValue0(FieldPointer field, String defValue) {
		return getValue0(field, defValue, true);
	}
	/**
	 * Like getValue0(field, defValue), but validation before reading
	 * is only done if shouldValidate is set.
	 */
	protected String getValue0(FieldPointer field, String defValue, boolean shouldValidate) {
		// With an entry attached, values come from the superclass and the cache is bypassed.
		if (getEntry() != null) {
			return super.getValue0(field, defValue);
		} else {
			if(shouldValidate)
				validate(false);
			// A pointer past the end returns null, not defValue.
			if (m_irowPointer >= m_rows.size())
				return null;

			/*
			 * Handle compound fields: separate db names by _ according to
			 * the order in the db name
			 */
			String dbName = IMBaseFieldManagerImpl.staticGetDbName(field.m_sfieldID);
			// For a simple field, a missing column gives defValue.
			if (dbName.indexOf(',') < 0)
				return m_rows.get(m_irowPointer).getProperty(dbName, defValue);

			// Compound values are joined with underscores in db-name order, with an empty segment
			// for each missing part. For example, "A,B" with A=x and B missing gives "x_"; if
			// every part is missing, defValue is returned.
			StringTokenizer dbNames = new StringTokenizer(dbName, ",");
			StringBuffer result = new StringBuffer();
			boolean valid = false;
			while (dbNames.hasMoreTokens()) {
				result.append("_");
				String valPart =
					m_rows.get(m_irowPointer).getProperty(dbNames.nextToken());
				if (valPart != null) {
					result.append(valPart);
					valid = true;
				}
			}
			if (!valid)
				return defValue;
			return result.substring(1);
		}
	}
	protected String[] getAllValues0(FieldPointer field) {
		// A multi-mode validate loads the rows for all parent rows. The loop moves the pointer
		// directly with validation off, then restores it. Null values are skipped, so the result
		// can be shorter than the row count.
		validate(true);
		List<String> result = new ArrayList<String>();
		int oldPointer = m_irowPointer;
		for(m_irowPointer = 0; m_irowPointer < m_rows.size(); m_irowPointer++) {
			String val = getValue0(field, null, false);
			if (val != null)
				result.add(val);
		}
		m_irowPointer = oldPointer;
		return result.toArray(new String[0]);
	}
	public String[] getAllValues(Session session, FieldPointer field) {
		// Routes to the join data source of the field's table.
		return ((DBLayoutDataSource)getJoinDataSource(field.m_source.m_stable)).getAllValues0(field);
	}

	/**
	 * Only the root's map is used, through getFpForColid.
	 */
	private final Map<String, FieldPointer> m_FieldPointerCache = new HashMap<String, FieldPointer>();
	public String[] getAllValues(Session session, String field) {
		FieldPointer fp = getFpForColid(field);
		return fp == null ? null : getAllValues(session, fp);
	}

	// Resolves the field pointer for a column id; the result is cached by the root data source.
	private FieldPointer getFpForColid(String colid) {
		if(getRoot() != this) return ((DBLayoutDataSource)getRoot()).getFpForColid(colid);
		// Only resolved column ids are cached; one that matches no table is looked up again on
		// every call.
		if(!m_FieldPointerCache.containsKey(colid)) {
			// Do we have this column? If so, set up a FieldPointer
			Set<String> colidTables = IMBaseFieldManagerImpl.staticGetTableNames(colid);
			colidTables.retainAll(getAllTables());
			if(colidTables.size() == 1) {
				m_FieldPointerCache.put(colid, new FieldPointer(colidTables.iterator().next(), colid));
			}
			else if(colidTables.size() == 0){
				Helper.DEBUG("Table could not be identified for colid " + colid + ". Valid tables are " + Helper.toString(getAllTables()));
			} else {
				// Several tables contain the column: take the first one found
				// breadth-first from the main table
				LinkedList<String> tableQueue = new LinkedList<String>();
				tableQueue.add(m_table);
				String table;
				// Breadth-first from the main table, so a column found in several tables resolves
				// to the one nearest the main table.
				while(!tableQueue.isEmpty()) {
					table = tableQueue.removeFirst();
					if(colidTables.contains(table)) {
						m_FieldPointerCache.put(colid, new FieldPointer(table, colid));
						break;
					}
					tableQueue.addAll(getJoinedTableNames(table));
				}
			}
		}
		return m_FieldPointerCache.get(colid);
	}

	/**
	 * Not cached and queried through the table broker; returns every matching joined table in
	 * breadth-first order, or an empty list if none match.
	 */
	public List<String> getTableListForColid(String colid) {
		if(getRoot() != this) return ((DBLayoutDataSource)getRoot()).getTableListForColid(colid);
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		Set<String> colidTables = tb.getTableNames(colid);
		colidTables.retainAll(getAllTables());
		LinkedList<String> result = new LinkedList<String>();
		if(colidTables.size() != 0) {
			if(colidTables.size() == 1) {
				result.add(colidTables.iterator().next());
			} else {
				// Several tables contain the column: list them in
				// breadth-first order from the main table
				LinkedList<String> tableQueue = new LinkedList<String>();
				tableQueue.add(m_table);
				String table;
				while(!tableQueue.isEmpty()) {
					table = tableQueue.removeFirst();
					if(colidTables.contains(table)) {
						result.add(table);
					}
					tableQueue.addAll(getJoinedTableNames(table));
				}
			}
		}
		return result;
	}
	/**
	 *  Invalidates this data source and all subsequent data sources.
	 */
	protected void invalidate() {
		// the root must never be invalidated
		if(getRoot() == this)
			throw new RuntimeException("DBLayoutDataSource of main table should not be in invalidated state.");
		// The next read reloads through validate; the reset also cascades to the descendants.
		m_validated = NOT_VALIDATED;
		invalidateChildren();
	}

	/**
	 * Resets the joined data sources to their first row if this data source
	 * is backed by an entry, otherwise invalidates them.
	 */
	private void invalidateChildren() {
		// Only direct children are visited; each child's invalidate or setRepeatPointer continues
		// further down.
		Iterator<String> joinTables = ownJoinTables.keySet().iterator();
		DBLayoutDataSource joinDataSource;
		String joinTable;
		while(joinTables.hasNext()) {
			joinTable = joinTables.next();
			joinDataSource = (DBLayoutDataSource) ownJoinTables.get(joinTable);
			// When an entry is attached, children are reset to their first row instead of being
			// invalidated.
			if(getEntry() != null) {
				joinDataSource.setRepeatPointer(0);
			} else {
				joinDataSource.invalidate();
			}
		}
	}

	/**
	 *  This will ensure that data for current record pointer is loaded.
	 */
	protected void validate(boolean isMulti) {
		// The root loads by id, never by join, and entry-backed sources bypass the cache, so
		// neither validates.
		if(getRoot() == this)
			return;

		if(getEntry() != null){
			return;
		}
		// Reloads whenever the state differs from the requested mode, so switching between single
		// and multi triggers a reload.
		if (m_validated != (isMulti ? MULTI_VALIDATED : SINGLE_VALIDATED)) {
			List<List<String>> rowIDs = new Vector<List<String>>();
			if (isMulti) {
				// Join values are gathered column by column from all parent rows. The first join
				// field starts one list per value, and later fields append by position; for
				// example, parent rows (1, a) and (2, b) give [[1, a], [2, b]]. The positions line
				// up only if every parent row has a non-null value for each join field.
				for (String jf0 : ((DBLayoutDataSource) m_parent).getAllValues0(
					m_joinField.get(0))) {
					List<String> id = new Vector<String>();
					id.add(jf0);
					rowIDs.add(id);
				}
				for (int i = 1; i < m_joinField.size(); i++) {
					int j = 0;
					for (String jf : ((DBLayoutDataSource) m_parent).getAllValues0(
						m_joinField.get(i))) {
						rowIDs.get(j++).add(jf);
					}
				}
			} else {
				// Builds a single lookup from the join values of the parent's current row.
				List<String> id = new Vector<String>();
				rowIDs.add(id);
				for (FieldPointer joinField : m_joinField) {
					id.add(m_parent.getValue0(joinField, null));
				}
			}
			loadDataByJoin(rowIDs, isMulti);
		}
	}

	/**
	 * Return a fresh entry from the data source listing all entries that
	 * are currently stored in the database.
	 */
	public List<DBLDSEntry> getAllEntries(Session session) throws Exception {
		if (getRoot() != this)
			return ((DBLayoutDataSource) getRoot()).getAllEntries(session);
		List<DBLDSEntry> res = new Vector<DBLDSEntry>();
		// For id fields a and b this builds "select A,B from T"; at least one id field is needed,
		// since the trailing character is removed unconditionally.
		final StringBuilder query = new StringBuilder("select ");
		for(FieldPointer idf : m_idField)
			query.append(IMBaseFieldManagerImpl.staticGetDbName(idf.m_sfieldID)).append(",");
		query.deleteCharAt(query.length() - 1);
		query.append(" from ").append(m_table);
		try(final SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString());
			ResultSet rs = sps.executeQuery()) {
			while(rs.next()) {
				List<String> id = new Vector<String>();
				for(FieldPointer idf : m_idField)
					id.add(IMType.getValueFromRS(rs, IMBaseFieldManagerImpl.staticGetDbName(idf.m_sfieldID)));
				// Each entry is initialized only from its id.
				final DBLDSEntry e = new DBLDSEntry(this);
				e.initFromExisting(id);
				res.add(e);
			}
		}
		return res;
	}
}
