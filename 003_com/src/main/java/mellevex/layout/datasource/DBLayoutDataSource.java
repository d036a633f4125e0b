/*
 * Loads records of a main table and of the tables joined to it from the database, and serves them
 * as a layout data source with a current-row pointer. The root instance loads rows by ID values
 * through setRowID or setRowIDs. Joined child instances, added through tryToAdd and
 * addJoinTableDirectly, load lazily by join field values taken from the parent in validate. Moving
 * a row pointer invalidates the children so they reload for the new parent row. State shared per
 * layout (SQL table forms, colid sets, field pointer cache) lives on the root, and children
 * delegate to it. applyFormData writes edited values back as an insert or an update per record.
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
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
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

public class DBLayoutDataSource extends EntryLayoutDataSource {

	/**
	 * validate compares m_validated with the requested mode, so rows loaded for one parent row
	 * (single) do not satisfy a request for all parent rows (multi), and the reverse holds too.
	 */
	private final static int NOT_VALIDATED = 0;
	private final static int SINGLE_VALIDATED = 1;
	private final static int MULTI_VALIDATED = 2;

	/**
	 * Only the root's map is read or written; getProperty falls back to the table name itself when
	 * no form was set.
	 */
	private final Properties m_SqlTableForms = new Properties();
	public String getTableSqlform(String table) {
		if(getRoot() != this) return ((DBLayoutDataSource)getRoot()).getTableSqlform(table);
		return m_SqlTableForms.getProperty(table,table);
	}
	public void setTableSqlform(String table, String sqlForm) {
		if(getRoot() != this) ((DBLayoutDataSource)getRoot()).setTableSqlform(table,sqlForm);
		else m_SqlTableForms.setProperty(table, sqlForm);
	}

	/**
	 * Unlike the SQL forms, this set is kept per instance and is not delegated to the root.
	 */
	private final Set<String> m_ignorableTables = new HashSet<String>();
	public void addIgnoredTable(String table) {
		m_ignorableTables.add(table);
	}

	/**
	 * True when the broker lists at least one ignored table among the tables holding colid; the
	 * intersection is done on a copy so m_ignorableTables is left unchanged.
	 */
	public boolean isIgnorable(String colid) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		Set<String> tables = new HashSet<String>();
		tables.addAll(m_ignorableTables);
		tables.retainAll(tb.getTableNames(colid));
		return tables.size()>0;
	}

	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, String table, String IDField, String rowID) {
		this(session, parent, table, IDField, rowID, null);
	}
	
	@Override
	public DBLDSEntry getEntry() { return (DBLDSEntry) super.getEntry(); }
	
	/**
	 * Wraps the single ID field and value into one-element lists; a null value stays null, so
	 * nothing is loaded.
	 */
	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, String table, String IDField, String rowID, String layoutType) {
		this(session, parent, table, IDField == null ? null : Arrays.asList(new String[] {IDField}), 
				rowID == null ? null : Arrays.asList(new String[] {rowID}), layoutType);
	}
	
	/**
	 * When rowID is given, the one record is loaded at once in single mode, which also puts the
	 * row pointer on row 0; otherwise m_rows stays empty until setRowID, setRowIDs or validate
	 * fills it.
	 */
	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, String table, List<String> IDField, List<String> rowID, String layoutType) {
		super(parent, table, IDField, layoutType);
		m_rows = new ArrayList<Properties>();
		m_irowPointer = 0;
		if(rowID != null) {
			List<String> rowIDs = new Vector<String>();
			rowIDs.addAll(rowID);
			// loadData takes a list of ID tuples; here it holds exactly one tuple.
			List<List<String>> par = new Vector();
			par.add(rowIDs);
			loadDataById(session, par, false);
		}
	}
	
	/**
	 * Passes nulls to the superclass and neither creates the row list nor loads anything.
	 */
	protected DBLayoutDataSource() {
		super(null, null, null, null);
	}
	
	public DBLayoutDataSource(Session session, String tableName, String layoutType) {
		this(session, null, tableName, (List<String>)null, null, layoutType);
	}

	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, List<String> tableNames, String field, String rowID) {
		this(session, parent, tableNames, field, rowID, null);
	}

	/**
	 * A table may be reachable only through another table in the list, so passes repeat until one
	 * adds nothing. Example: for [A, C, B] where C connects only to B and B to A, tables holds [B,
	 * C]. Pass one fails on C and joins B, and pass two joins C. Tables still left unjoined raise
	 * a RuntimeException.
	 */
	public DBLayoutDataSource(Session session, DBLayoutDataSource parent, List<String> tableNames, String field, String rowID, String layoutType) {
		this(session, parent, tableNames.get(0), field, rowID, layoutType);
		List<String> tables = new ArrayList<String>();
		for(int i=tableNames.size()-1; i>0; --i) tables.add(tableNames.get(i));

		boolean changed = true;
		while(changed && !tables.isEmpty()) {
			changed = false;
			for(int i=tables.size()-1; i>=0; --i) {
				if(tryToAdd(session, tables.get(i), true)) {
					tables.remove(i);
					changed = true;
				}
			}
		}
		if(tables.size()>0)
			throw new RuntimeException("Failed to join table(s) " + Helper.toString(tables));
	}
	
	/**
	 * Returns true at once if the table is already part of the layout. Otherwise it searches
	 * breadth-first from m_table through the joined tables for the first table the broker reports
	 * as connected. The join is made only when addActually is set, so false makes this a pure
	 * check.
	 */
	public boolean tryToAdd(Session session, String tableName, boolean addActually) {
		if(getAllTables().contains(tableName)) return true;

		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		String parentTable = null;
		LinkedList<String> tableQueue = new LinkedList<String>();
		tableQueue.add(m_table);
		while(parentTable == null && tableQueue.size()>0) {
			String parentCandidate = tableQueue.poll();
			if(tb.isConnected(parentCandidate, tableName)) {
				if(addActually) addJoinTable(session, parentCandidate, tableName);
				return true;
			}
			tableQueue.addAll(getJoinedTableNames(parentCandidate));
		}
		return false;
	}
	
	// filters/sorts are only used if no ListDescriptor is provided.
	// distinctFields is only considered if it is non-empty.
	
	public void setRowIDs(Session session, User user, ListDescriptor ld, Properties filters, List<String> sorts, boolean useGlobalestriction, List<String> distinctFields) throws IMException {
		// Distinction applies only for a non-empty list; null counts as no distinction.
		boolean useDistinction = distinctFields != null && distinctFields.size()>0;
		// Holds the value tuples of the distinct fields already seen, so only the first row of
		// each combination is kept.
		Set<List<String>> addedValues = new HashSet();
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		TableParams tparams = null;
		// Filters and sorts are applied only here; sorts must then be non-null because it is
		// turned into an array.
		if(ld==null) {
			tparams = tb.getTableParams();
			tparams.setFilters(filters);
			tparams.setSort(sorts.toArray(new String[]{}));
		}		
		
		// The ID fields come first and the distinct fields follow, so both can be read from each
		// result row.
		List<String> fields = new Vector<String>();
		for(FieldPointer idField : m_idField) fields.add(idField.m_sfieldID);
		if(useDistinction) {
			fields.addAll(distinctFields);
		}
		tparams.setFields(fields.toArray(new String[]{}));
		tparams.setPageSize(0);
		TableDescriptor tDesc = tb.getTableDescriptor();
		tDesc.setTableParams(tparams);
		DBLDSWrapperSqlResult result = null;
		
		// The strict or natural query form is picked by the descriptor of the root's layout type,
		// not of this instance.
		if(LayoutDescriptor.getLD4LayoutType(getRoot().getLayoutType()).m_bStrict)
			result = tb.getDBLDSWrapperStrictSqlResult(tDesc,this, user);
		else
			result = tb.getDBLDSWrapperNatSqlResult(user,tDesc,this);
		
		if(!useGlobalestriction)
			result.ignoreGlobalRestriction();
		
		List<List<String>> rowIDs = new ArrayList();
		while(result.next(session)) {
			// Example: with one distinct field whose values are a, a, b in three rows, only the
			// IDs of the first and third rows are collected.
			if(useDistinction) {
				List<String> values = new Vector<String>();
				for(String field : distinctFields) values.add(result.getValue(session,field));
				if(addedValues.contains(values)) continue;
				addedValues.add(values);
			}
			
			List<String> rowID = new Vector<String>();
			for(FieldPointer idField : m_idField) rowID.add(result.getValue(session,idField.m_sfieldID));
			rowIDs.add(rowID);
		}
		// Multi mode keeps the current row pointer unless no IDs were found, in which case
		// loadData resets it to 0.
		loadDataById(session, rowIDs, true);
	}

	private void loadDataByJoin(Session session, List<List<String>> values, boolean isMulti) {
		loadData(session, values, m_joinField, isMulti);
	}

	private void loadDataById(Session session, List<List<String>> rowIDs, boolean isMulti) {
		loadData(session, rowIDs, m_idField, isMulti);
	}

	/**
	 * Builds "col=value AND col=value" for the tuple at pos, quoting each value only when the
	 * broker marks its field as quoted. Example: fields f1 (quoted) and f2 (unquoted) with tuple
	 * ["x","3"] give dbname(f1)='x' AND dbname(f2)=3. An empty field list yields TRUE. A bad index
	 * or a value count that differs from the field count throws.
	 */
	private static String recFilter(List<FieldPointer> fields, List<List<String>> rowIDs, int pos) {
		StringBuffer result = new StringBuffer();
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		if(pos < 0 || pos >= rowIDs.size()) throw new RuntimeException("Bad Record index: " + pos + " rowIDs contain " + rowIDs.size() + " records.");
		List<String> ids = rowIDs.get(pos);
		if(ids.size() != fields.size())
			throw new RuntimeException("There are " + fields.size() + " ID/join fields but " + ids.size() + " values.");

		if(ids.size() == 0) return "TRUE";

		String separator = tb.isDbQuoted(fields.get(0).m_sfieldID) ? "'" : "";
		result.append(tb.getDbName(fields.get(0).m_sfieldID) + "=" + separator + Helper.sqlEncode(ids.get(0)) + separator);

		for(int i=1; i<ids.size(); ++i) {
			separator = tb.isDbQuoted(fields.get(i).m_sfieldID) ? "'" : "";
			result.append(" AND " + tb.getDbName(fields.get(i).m_sfieldID) + "=" + separator + Helper.sqlEncode(ids.get(i)) + separator);
		}
		return result.toString();
	}

	public static String whereClauseSingle(List<FieldPointer> fields, List<String> rowID) {
		List<List<String>> par = new Vector();
		par.add(rowID);
		return whereClause(fields, par);
	}

	/**
	 * Null fields give an empty clause, which selects the whole table. An empty tuple list gives "
	 * where FALSE", which selects nothing. Otherwise each tuple is bracketed and the tuples are
	 * ORed, as in " where (a=1) OR (a=2)".
	 */
	public static String whereClause(List<FieldPointer> fields, List<List<String>> rowIDs) {
		StringBuffer result = new StringBuffer();
		if(fields == null) return "";
		if(rowIDs.size() < 1) return " where FALSE";

		result.append(" where (" + recFilter(fields,rowIDs,0) + ")");

		for(int i=1; i<rowIDs.size(); ++i) {
			result.append(" OR (" + recFilter(fields,rowIDs,i) + ")");
		}
		return result.toString();
	}

	/**
	 * Uses the ID fields of the data source that holds the given table, not of this instance.
	 */
	public String whereClauseByID(String table, List<List<String>> rowIDs) {
		return whereClause(((DBLayoutDataSource)getJoinDataSource(table)).m_idField, rowIDs);
	}

	/**
	 * Each row maps DB column names to string values, and columns that are SQL NULL are absent.
	 * m_irowPointer may point past the end, in which case getValue0 returns null.
	 */
	private List<Properties> m_rows;
	private int m_irowPointer;
	private final String m_naturalOrdering = "";

	/**
	 * Rows are always cleared first. An empty tuple list marks the state validated and resets the
	 * pointer without any query. Note that duplicates are detected by m_idField values even when
	 * the rows are selected by join fields.
	 */
	private void loadData(Session session, List<List<String>> rowIDs, List<FieldPointer> fields, boolean isMulti) {
		m_rows.clear();
		if(rowIDs.size() == 0) {
			m_validated = isMulti ? MULTI_VALIDATED : SINGLE_VALIDATED;
			setRepeatPointer(session, 0);
			return;
		}

		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		String query = "select * from " + m_table + whereClause(fields,rowIDs);
		try {
			Set<List<String>> addedIDs = new HashSet();
			ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query.toString());
			while(rs.next()) {
				Properties row = new Properties();
				int colCount = rs.getMetaData().getColumnCount();
				for(int i=1; i<=colCount; ++i) {
					// Skipping NULL columns lets getProperty fall back to the caller's default
					// value.
					if(rs.getString(i) != null)
						row.setProperty(rs.getMetaData().getColumnName(i), rs.getString(i));
				}
				List<String> id = new Vector<String>();
				for(FieldPointer field : m_idField) {
					id.add(IMType.getValueFromRS(rs,tb.getDbName(field.m_sfieldID)));
				}
				// skip rows whose ID was already added
				if(addedIDs.contains(id)) continue;
				addedIDs.add(id);
				m_rows.add(row);
			}
			rs.close();
		} catch (SQLException e) {
			Helper.ERRORLOG("DBLayoutDataSource.loadData","query " + query + " caused Exception: " + Helper.throwable2String(e));
		}
		// The state is marked validated even after an SQLException, so a failed load is not
		// retried until the instance is invalidated again.
		m_validated = isMulti ? MULTI_VALIDATED : SINGLE_VALIDATED;

		// Setting m_validated before this call matters: setRepeatPointer calls validate, which
		// then returns at once instead of reloading. It also invalidates the children for the new
		// row 0.
		if(!isMulti) setRepeatPointer(session,0);
	}

	/**
	 * Loads the record by ID, then overlays data on row 0, creating an empty row if none was
	 * found; nothing is written to the database. A colid mapped to several columns gets its value
	 * split on '_' and paired in order, so "a,b" with "1_2" sets a=1 and b=2. Surplus tokens on
	 * either side are dropped.
	 */
	public void setRow(Session session, List<String> rowID, Properties data) {
		setRowID(session, rowID);
		if(m_rows.size() == 0) m_rows.add(new Properties());
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		Properties row = m_rows.get(0);
		Enumeration<?> colids = data.keys();
		while(colids.hasMoreElements()) {
			String colid = (String)colids.nextElement();
			String value = data.getProperty(colid);
			String dbname = tb.getDbName(colid);
			int p = dbname.indexOf(',');
			if(p == -1) row.setProperty(dbname, value);
			else {
				StringTokenizer dbnames = new StringTokenizer(dbname,",");
				IMStringTokenizer values = new IMStringTokenizer(value,'_');
				while(dbnames.hasMoreTokens() && values.hasMoreTokens()) 
					row.setProperty(dbnames.nextToken(), values.nextToken());
			}
		}
	}

	public void setRowID(Session session, List<String> rowID, boolean isMulti) {
		// Children get their rows from validate through join values, so setting IDs is allowed
		// only on the root.
		if(getRoot() != this) throw new RuntimeException("this method must not be called for embedded instances");
		Helper.DEBUG("DBLayoutDataSource.setRowID","rowID=" + rowID);
		List<List<String>> par = new Vector();
		par.add(rowID);
		loadDataById(session, par, isMulti);
	}
	
	public void setRowID(Session session, List<String> rowID) {
		setRowID(session, rowID, false);
	}

	private int m_validated = NOT_VALIDATED;
	
	/**
	 * Only children can become stale: the root's rows come solely from explicit ID loads.
	 */
	protected void invalidate(Session session) {
		if(getRoot() == this) throw new RuntimeException("DBLayoutDataSource of main table should not be in invalidated state.");
		m_validated = NOT_VALIDATED;
		invalidateChildren(session);
	}

	/**
	 * For each own joined table, an entry-backed instance just resets the child's pointer to 0;
	 * otherwise the child and, recursively, its own children are marked stale.
	 */
	private void invalidateChildren(Session session) {
		Iterator<String> joinTables = ownJoinTables.keySet().iterator();
		while (joinTables.hasNext()) {
			String joinTable = joinTables.next();
			DBLayoutDataSource joinDataSource = (DBLayoutDataSource) ownJoinTables.get(joinTable);
			if(getEntry() != null) joinDataSource.setRepeatPointer(session,0);
			else joinDataSource.invalidate(session);
		}
	}

	/**
	 * Skips the root, entry-backed instances, and instances already validated in the requested
	 * mode. Single mode builds one tuple from the parent's current row. Multi mode collects every
	 * value of each join field across the parent's rows and zips them by position. Example: parent
	 * rows with (k1,k2) = (1,a) and (2,b) give tuples [1,a] and [2,b].
	 */
	protected void validate(Session session, boolean isMulti) {
		if(getRoot() == this || getEntry() != null || m_validated == (isMulti ? MULTI_VALIDATED : SINGLE_VALIDATED)) return;
		List<List<String>> rowIDs = new Vector();

		if(isMulti) {
			// getAllValues0 first validates the parent in multi mode, so the parent's rows cover
			// all of its own parent's rows.
			for(String jf0 : ((DBLayoutDataSource)m_parent).getAllValues0(session,m_joinField.get(0))) {
				List<String> id = new Vector<String>();
				id.add(jf0);
				rowIDs.add(id);
			}
			for(int i=1; i<m_joinField.size(); ++i) {
				int j=0; 
				for(String jf : ((DBLayoutDataSource)m_parent).getAllValues0(session,m_joinField.get(i))) 
					rowIDs.get(j++).add(jf);
			}
		} else {
			List<String> id = new Vector<String>();
			rowIDs.add(id);
			for(FieldPointer joinField : m_joinField) 
				id.add(m_parent.getValue0(session, joinField, null));
		}

		loadDataByJoin(session, rowIDs,isMulti);
	}

	@Override
	protected void addJoinTableDirectly(Session session, String addedTable, String idField) {
		// Children take the parent's layout type and get no row ID, so they stay empty until
		// validate loads them.
		super.addJoinTable(new DBLayoutDataSource(session, this, addedTable, idField, null, getLayoutType()));
	}
	
	@Override
	protected void addJoinTableDirectly(Session session, String addedTable, List<String> idField) {
		// Same as the single-field variant, but for a composite ID field list.
		super.addJoinTable(new DBLayoutDataSource(session, this, addedTable, idField, null, getLayoutType()));
	}
	//--- EntryLayoutDataSource ----------------------------------------------

	@Override
	protected int getRepeatCount(Session session) {
		// Entry-backed instances defer to the superclass; otherwise the rows for the parent's
		// current row are loaded before they are counted.
		if(getEntry() != null) return super.getRepeatCount(session);
		validate(session, false);
		return m_rows.size();
	}

	@Override
	protected int getRepeatPointer() {
		if(getEntry() != null) return super.getRepeatPointer();
		return m_irowPointer;
	}

	@Override
	protected void setRepeatPointer(Session session, int pointer) {
		// The pointer is not range-checked. Children are invalidated so their join rows follow the
		// new current row.
		if(getEntry() != null) super.setRepeatPointer(session,pointer);
		else {
			validate(session,false);
			m_irowPointer = pointer;
			invalidateChildren(session);
		}
	}

	//--- DataSource ---------------------------------------------------------

	@Override
	protected String getValue0(Session session, FieldPointer field, String defValue) {
		// Reads of a single field always validate first, in single mode.
		return getValue0(session,field,defValue,true);
	}
	
	/**
	 * shouldValidate is false only from getAllValues0. That method has already loaded multi-mode
	 * rows, and a single-mode validate would replace them. For a colid spanning several columns,
	 * the parts are joined with '_'. A missing part leaves an empty segment, so a=1 with b absent
	 * gives "1_". defValue is returned only when every part is missing.
	 */
	protected String getValue0(Session session, FieldPointer field, String defValue, boolean shouldValidate) {
		if(getEntry() != null) return super.getValue0(session, field, defValue);
		if(shouldValidate) validate(session,false);
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		// An empty row list or a pointer past the end yields null rather than defValue.
		if(m_irowPointer >= m_rows.size()) return null;
		String dbName = tb.getDbName(field.m_sfieldID);
		if(dbName.indexOf(',') < 0) {
			return m_rows.get(m_irowPointer).getProperty(dbName,defValue);
		}
		StringTokenizer dbNames = new StringTokenizer(dbName,",");
		StringBuffer result = new StringBuffer();
		boolean valid = false;
		while(dbNames.hasMoreTokens()) {
			result.append("_");
			String valPart = m_rows.get(m_irowPointer).getProperty(dbNames.nextToken());
			if(valPart != null) {
				result.append(valPart);
				valid = true;
			}
		}
		if(!valid) return defValue;
		return result.substring(1);
	}

	/**
	 * Walks m_irowPointer over every row directly, not through setRepeatPointer, so the children
	 * are not invalidated, and the old pointer is restored afterwards. Null values are dropped, so
	 * the array can be shorter than the row count.
	 */
	protected String[] getAllValues0(Session session, FieldPointer field) {
		validate(session,true);
		List<String> result = new ArrayList();
		int oldPointer = m_irowPointer;
		for(m_irowPointer = 0; m_irowPointer<m_rows.size(); ++m_irowPointer) {
			String val = getValue0(session, field, null, false);
			if(val != null) result.add(val);
		}
		m_irowPointer = oldPointer;
		return (String[])result.toArray(new String[]{});
	}

	public String[] getAllValues(Session session, FieldPointer field) {
		// Dispatches to the data source that owns the field's table, so the values come from that
		// table's rows.
		return ((DBLayoutDataSource)getJoinDataSource(field.m_source.m_stable)).getAllValues0(session, field);
	}

	public String[] getAllValues(Session session, String field) {
		// Returns null when the colid cannot be tied to any table of this layout.
		FieldPointer fp = getFpForColid(field);
		return fp == null ? null : getAllValues(session, fp);
	}

	/**
	 * Maps colid to its resolved FieldPointer; only the root's cache is used.
	 */
	private final Map<String,FieldPointer> m_FieldPointerCache = new HashMap();

	/**
	 * The candidate tables are those holding the colid that are also in this layout. With one
	 * candidate, that table wins. With none, the miss is logged and null is returned without
	 * caching, so a later join can still resolve it. With several, a breadth-first search from the
	 * root table caches the nearest one.
	 */
	private FieldPointer getFpForColid(String colid) {
		if(getRoot() != this) return ((DBLayoutDataSource)getRoot()).getFpForColid(colid);
		if(!m_FieldPointerCache.containsKey(colid)) {
			TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
			Set<String> colidTables = tb.getTableNames(colid);
			colidTables.retainAll(getAllTables());
			if(colidTables.size()==1) m_FieldPointerCache.put(colid, new FieldPointer((String) colidTables.iterator().next(), colid));
			else {
				if(colidTables.size() == 0) {
					Helper.DEBUG("Table could not be identified for colid " + colid + ". Valid tables are " + Helper.toString(getAllTables()));
					return m_FieldPointerCache.get(colid);
				}
				LinkedList<String> tableQueue = new LinkedList();
				tableQueue.add(m_table);
				while(!tableQueue.isEmpty()) {
					String table = tableQueue.removeFirst();
					if(colidTables.contains(table)) {
						m_FieldPointerCache.put(colid,new FieldPointer(table,colid));
						return m_FieldPointerCache.get(colid);
					} else {
						tableQueue.addAll(getJoinedTableNames(table));
					}
				}
			}
		}
		return m_FieldPointerCache.get(colid);
	}
	
	/**
	 * Unlike getFpForColid, this returns every candidate table in breadth-first order from the
	 * root table and caches nothing.
	 */
	public List<String> getTableListForColid(String colid) {
		if(getRoot() != this) return ((DBLayoutDataSource)getRoot()).getTableListForColid(colid);
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		Set<String> colidTables = tb.getTableNames(colid);
		colidTables.retainAll(getAllTables());
		LinkedList<String> result = new LinkedList();
		if(colidTables.size() == 0) {
			return result;
		} else if(colidTables.size() == 1) result.add((String) colidTables.iterator().next());
		else {
			LinkedList<String> tableQueue = new LinkedList();
			tableQueue.add(m_table);
			while(!tableQueue.isEmpty()) {
				String table = tableQueue.removeFirst();
				if(colidTables.contains(table)) {
					result.add(table);
				}
				tableQueue.addAll(getJoinedTableNames(table));
			}
		}
		return result;
	}
	
	@Override
	public boolean isEditable(Session session, FieldPointer field) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		if(tb.isCalculated(field.m_sfieldID) || tb.getAutoGenFields().contains(field) || tb.getAutoIncFields().contains(field.m_sfieldID))
			return false;
		// check NonEditableConditions
		if(isNonEditable(session, field)) return false;

		// check the source table
		return isEditable(session, field.m_source);
	}

	@Override
	public boolean isEditable(Session session, SourcePointer source) {
		// A NullPointerException while resolving the table is logged and the source is treated as
		// editable.
		try {return getJoinDataSource(source.m_stable).isEditable0(); } catch (NullPointerException npe) {Helper.DEBUG("DBLayoutDataSource.isEditable","invalid table name/path: " + source.m_stable); return true;}
	}

	/**
	 * Every ID value is quoted, whatever the column type, and rowID needs at least as many values
	 * as there are ID fields. An SQL error is logged and reported as not existing, which makes
	 * applyFormData try an insert.
	 */
	public boolean existsRecord(String table, List<String> rowID) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		List<FieldPointer> idField = getJoinDataSource(table).getIDField();
		StringBuffer existsQuery = new StringBuffer("select * from " + table + " where " + tb.getDbName(idField.get(0).m_sfieldID) + "='" + Helper.sqlEncode(rowID.get(0)) + "'");
		for(int i=1; i<idField.size(); ++i)
			existsQuery.append(" AND " + tb.getDbName(idField.get(i).m_sfieldID) + "='" + Helper.sqlEncode(rowID.get(i)) + "'");
		try {
			Helper.DEBUG("DBLayoutDataSource.existsRecord","existsQuery=" + existsQuery);
			return IMEnv.getDB().createStatement().executeQuery(existsQuery.toString()).next();
		} catch (SQLException e) {
			Helper.ERRORLOG("DBLayoutDataSource.existsRecord","existsQuery=" + existsQuery);
			Helper.ERRORLOG("DBLayoutDataSource.existsRecord",Helper.throwable2String(e));
			return false;
		}
	}

	/**
	 * Returns true whenever the statement runs, even if no row matched; SQL errors are logged and
	 * return false.
	 */
	public boolean deleteRecord(String table, List<String> rowID) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		List<FieldPointer> idField = getJoinDataSource(table).getIDField();
		StringBuffer deleteSql = new StringBuffer("delete from " + table + " where " + tb.getDbName(idField.get(0).m_sfieldID) + "='" + Helper.sqlEncode(rowID.get(0)) + "'");
		for(int i=1; i<idField.size(); ++i)
			deleteSql.append(" AND " + tb.getDbName(idField.get(i).m_sfieldID) + "='" + Helper.sqlEncode(rowID.get(i)) + "'");
		try {
			IMEnv.getDB().createStatement().executeUpdate(deleteSql.toString());
			return true;
		} catch (SQLException e) {
			Helper.ERRORLOG("DBLayoutDataSource.deleteRecord","deleteSql=" + deleteSql);
			Helper.ERRORLOG("DBLayoutDataSource.deleteRecord",Helper.throwable2String(e));
			return false;
		}
	}

	/*
	 * form data is: modified fields
	 * - String[]: table, recordID, colid
	 * -> String[]: oldValue, newValue
	 */
	public boolean applyFormData(Map<String[], String[]> formData) {
		// table -> record ID -> colid -> new value
		Map<String,Map<String,Properties>> tableMaps = new HashMap();

		// The first pass keeps only changed values and groups them by table and record key; the
		// second pass writes each record.
		Iterator<String[]> recDescriptors = formData.keySet().iterator();
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		while(recDescriptors.hasNext()) {
			String[] recDescr = (String[]) recDescriptors.next(); // String[3]
			String[] values = (String[])formData.get(recDescr);
			// Identical non-empty old and new strings need no write; an empty old value is always
			// passed on.
			if(values[0] == values[1] && !"".equals(values[0])) continue;
			IMType type = IMType.getTypeForColid(recDescr[2]);
			String newValue = type.canonize(values[1]);
			// Values are compared after the colid's type canonizes them, so format-only
			// differences are not written. An empty old value is always written, even when the new
			// one is empty too.
			if(type.canonize(values[0]).equals(newValue) && !"".equals(values[0])) continue;
			if(!tableMaps.containsKey(recDescr[0])) tableMaps.put(recDescr[0], new HashMap());
			Map<String,Properties> tableMap = (Map<String,Properties>) tableMaps.get(recDescr[0]);
			if(!tableMap.containsKey(recDescr[1])) tableMap.put(recDescr[1], new Properties());
			((Properties) tableMap.get(recDescr[1])).setProperty(recDescr[2],newValue);
		}
		Iterator<String> tables = tableMaps.keySet().iterator();
		while(tables.hasNext()) {
			String table = (String) tables.next();
			// A record key for a table with several ID fields is a combined string decoded into
			// its parts; with one ID field it is used as is.
			List<FieldPointer> idField = getJoinDataSource(table).getIDField();
			Map<String,Properties> tableMap = tableMaps.get(table);
			Iterator<String> rowIDs = tableMap.keySet().iterator();

			while(rowIDs.hasNext()) {
				String idsCombined = (String) rowIDs.next();
				List<String> ids = new Vector();
				if(idField.size() > 1) ids.addAll(FieldInstancePointer.decode(idsCombined));
				else ids.add(idsCombined);

				// The choice between insert and update depends only on whether a row with these
				// IDs exists now.
				boolean isNew = !existsRecord(table,ids);

				Properties recProps = tableMap.get(idsCombined);
				String sqlUpdate="";
				if(isNew) {
					StringBuffer cols = new StringBuffer(recProps.size()*10);
					StringBuffer vals = new StringBuffer(recProps.size()*15);
					Enumeration<?> colids = recProps.keys();
					while(colids.hasMoreElements()) {
						String field = (String)colids.nextElement();
						boolean isChar = tb.isDbQuoted(field);
						String separator = isChar ? "'" : "";
						String dbName = tb.getDbName(field);
						String value = recProps.getProperty(field);
						// An empty value for an unquoted column is left out of the statement.
						if(!isChar && value.length()==0) continue;
						// Composite columns split the value on '_' as in setRow; the insert stops
						// at whichever list runs out first.
						if(dbName.indexOf(",")<0) {
							cols.append("," + dbName);
							vals.append("," + separator + Helper.sqlEncode(value) + separator);
						} else {
							IMStringTokenizer dbNames = new IMStringTokenizer(dbName,',');
							IMStringTokenizer valParts = new IMStringTokenizer(value,'_');
							while(dbNames.hasMoreTokens() && valParts.hasMoreTokens()) {
								cols.append("," + dbNames.nextToken());
								vals.append("," + separator + Helper.sqlEncode(valParts.nextToken()) + separator);
							}
						}
					}
					// substring(1) drops the leading comma of both the column and value lists.
					sqlUpdate = "insert into " + table + " (" + cols.substring(1) + ") values (" + vals.substring(1) + ")";
					Helper.DEBUG("ApplyFormdata","update:"+sqlUpdate);
				} else {
					StringBuffer sqlUpd = new StringBuffer();
					Enumeration<?> colids = recProps.keys();
					while(colids.hasMoreElements()) {
						String field = (String)colids.nextElement();
						boolean isChar = tb.isDbQuoted(field);
						String separator = isChar ? "'" : "";
						String dbName = tb.getDbName(field);
						String value = recProps.getProperty(field);
						if(!isChar && value.length()==0) continue;
						Helper.DEBUG("ApplyFormdata","dbName:"+dbName);
						if(dbName.indexOf(",")<0) {
							sqlUpd.append(", " + tb.getDbName(field) + "=" + separator + Helper.sqlEncode(value) + separator);
						} else {
							IMStringTokenizer dbNames = new IMStringTokenizer(dbName,',');
							IMStringTokenizer valParts = new IMStringTokenizer(value,'_');
							// Unlike the insert, every column of a composite field is assigned,
							// and missing parts are written as empty strings.
							while(dbNames.hasMoreTokens()) {
								String valPart = valParts.hasMoreTokens() ? valParts.nextToken() : "";
								String appendStr = ", " + dbNames.nextToken() + "=" + separator + Helper.sqlEncode(valPart) + separator;
								sqlUpd.append(appendStr);
								Helper.DEBUG("ApplyFormdata", "Appended:" + appendStr);
							}
						}
					}
					List<List<String>> allIDs = new Vector();
					allIDs.add(ids);
					// The record is matched by whereClause, which quotes each ID value by its
					// field type.
					sqlUpdate = "update " + table + " set" + sqlUpd.substring(1) + whereClause(idField,allIDs);
					Helper.DEBUG("ApplyFormdata","update:"+sqlUpdate);
				}
				try {
					IMEnv.getDB().createStatement().executeUpdate(sqlUpdate);
				} catch (SQLException e) {
					Helper.ERRORLOG("DBLayoutDataSource.applyFormData","SQLUpdate="+sqlUpdate);
					Helper.ERRORLOG("DBLayoutDataSource.applyFormData",Helper.throwable2String(e));
					// The first failing statement returns false; statements already run for
					// earlier records are not undone by this method.
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Per-table colid set overrides, held only by the root and consulted before the broker's
	 * default set.
	 */
	private final Map<String,Set<String>> m_colidSetMap = new HashMap();
	
	public void setColidSet(String table, Set<String> colidSet) {
		if(getRoot() == this) m_colidSetMap.put(table, colidSet);
		else ((DBLayoutDataSource)getRoot()).setColidSet(table, colidSet);
	}

	@Override
	public Set<String> getColidSet(String table) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		// Children answer from the root; the root prefers its own override and falls back to the
		// broker.
		if(getRoot() != this) return getRoot().getColidSet(table);
		if(m_colidSetMap.containsKey(table)) return m_colidSetMap.get(table);
		return tb.getColidSet(table);
	}
	
	/**
	 * Selects the ID columns of every row of the root table, for example "select id1,id2 from t".
	 * It builds one DBLDSEntry per row, initialized from those IDs. The statement and result set
	 * are closed when the try block ends, and an SQL error propagates to the caller.
	 */
	public List<DBLDSEntry> getAllEntries(Session session) throws Exception {
		if(getRoot() != this) return ((DBLayoutDataSource)getRoot()).getAllEntries(session);
		
		List<DBLDSEntry> res = new Vector<DBLDSEntry>();
		StringBuilder query = new StringBuilder("select ");
		for(FieldPointer idf : m_idField) query.append(IMBaseFieldManagerImpl.staticGetDbName(idf.m_sfieldID)).append(",");
		// Removes the comma that follows the last ID column.
		query.deleteCharAt(query.length()-1);
		query.append(" from ").append(m_table);

		try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query.toString());
				ResultSet rs = sps.executeQuery()) {
			while(rs.next()) {
				List<String> id = new Vector<String>();
				for(FieldPointer idf : m_idField) id.add(IMType.getValueFromRS(rs,IMBaseFieldManagerImpl.staticGetDbName(idf.m_sfieldID)));
				DBLDSEntry e = new DBLDSEntry(this);
				e.initFromExisting(session, id);
				res.add(e);
			}
		}
		return res;
	}
}
