/*
 * Builds, runs and pages through the SQL for a study worklist, on top of the native-SQL result
 * over the default "pacsStudy" layout data source. It adds a folder filter, an optional ordering
 * that puts changed rows first, a row cap, a prefetch column set and, for updating descriptors, a
 * restriction to the study IDs in the params' update list. Every constructor funnels into one of
 * two primary constructors, which call the parent and then initWorklistResult to copy settings
 * from the WorklistTableParams. generateResult builds and runs the select and count queries;
 * nextRow then stops at m_rowLimit. getNeighbourRowsByValues builds order filters with
 * getOrderFilterPart to find the rows before and after a given row, and expandRow loads relevant
 * or prior studies for the current row through PriorToolbox.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ExpandableResult;
import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.app.broker.table.internals.SingleRowResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult.TableMode;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.types.OrderQueryPart;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.PriorToolbox;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.IMKey;
import mellevex.util.IMMultiValProperties;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class WorklistResultImpl extends DBLDSWrapperNatSqlResultImpl implements ExpandableResult, Limited, WorklistResult {
	/**
	 * Columns always selected in prefetch mode, by createSelectClause and by expandRow, together
	 * with the descriptor's own fields.
	 */
	private static final String[] PREFETCH_COLIDS = { "SYUI", "SSUI", "PANM", "MODY", "NIMG" };
	int m_firstRow;
	int m_countRows;
	/**
	 * Row cursor for the cap: it restarts at m_firstRow after the query runs and on reset_, and
	 * nextRow increments it and compares it with m_rowLimit.
	 */
	int m_rowCounter;
	/**
	 * Row cap; -1 means no cap. countAll treats any negative value as no cap, nextRow ignores
	 * values below 1, and isComplete only tests for -1.
	 */
	int m_rowLimit = -1;
	boolean m_prefetch;
	boolean m_changedFirst;
	boolean m_listWholeTable;

	/**
	 * Columns selected in update mode when prefetch is off, merged with the refreshing fields;
	 * ignoreRequiredFields replaces them with an empty array.
	 */
	static final String[] wlrRequiredFields =
	{
		"ACCN", "PAID", "PANM", "DATE", "SYUI", "SSUI", "STAT",
		"PRST", "NIMG", "NIST", "CHGD", "NSRC", "STDE", "PSYU"
	};

	/**
	 * When false, the where clause adds a FOLDER filter from the params, and getIgnoredIndexes may
	 * also ignore the folder indexes.
	 */
	private boolean isGlobal = false;
	/**
	 * Kept for the methods that take no session argument: isInAccessList, isOpenable, expandRow,
	 * getNeighbourRowsByValues and isComplete.
	 */
	protected Session session;
	
	@Override
	public void setGlobal(boolean value) {
		isGlobal = value;
	}
	
	@Override
	public void ignoreRequiredFields(){
		// After this, the update-mode select holds only the refreshing fields and the union order
		// fields.
		m_requiredFields = new String[0];
	}

	/**
	 * Must run after the parent constructor because it reads m_tableParams; the cast throws
	 * ClassCastException when the descriptor's params are not WorklistTableParams.
	 */
	private void initWorklistResult(boolean listWholeTable){
		m_requiredFields = wlrRequiredFields;
		m_expMode = m_tableParams.getExpMode();
		WorklistTableParams wtp = (WorklistTableParams)m_tableParams;
		m_prefetch = wtp.isPrefetch();
		m_changedFirst = wtp.isChangedFirst();
    m_rowLimit = wtp.getRowLimit();
		m_listWholeTable = listWholeTable;
		// Used by expandRow as the default RSRC value for expanded rows.
		m_recordSource = "LOCAL";
	}

    /**
     * listWholeTable defaults to the descriptor's updating flag, and deleted rows are hidden.
     */
    public WorklistResultImpl(Session session, TableDescriptor tableDescriptor) {
        this(session, tableDescriptor, tableDescriptor.isUpdating(), true);
    }
    /**
     * Updating descriptors get SQL_11_MODE and all others SQL_1N_MODE; the same rule appears in
     * the TableDescriptor-first overload below.
     */
    public WorklistResultImpl(Session session, TableDescriptor tableDescriptor, boolean listWholeTable, boolean hideDeleted) {
        this(session, tableDescriptor, tableDescriptor.isUpdating() ? TableMode.SQL_11_MODE : TableMode.SQL_1N_MODE, listWholeTable, hideDeleted);
    }
	public WorklistResultImpl(Session session, TableDescriptor tableDescriptor, TableMode tableMode, boolean listWholeTable, boolean hideDeleted){
		// createDataSource is static so it can run inside the super argument list, before the
		// instance exists.
		super(tableDescriptor, createDataSource(session), session.getUser(), tableMode, true, hideDeleted);
		initWorklistResult(listWholeTable);
        this.session = session;
	}
    private static DBLayoutDataSource createDataSource(Session session) {
        return EntryLayoutFactory.getDefaultDBLDS("pacsStudy", session);
    }

    public WorklistResultImpl(TableDescriptor tableDescriptor, Session session, TableMode tableMode) {
        this(tableDescriptor, session, tableMode, tableDescriptor.isUpdating(), true);
    }
    public WorklistResultImpl(TableDescriptor tableDescriptor, Session session) {
        this(tableDescriptor, session, tableDescriptor.isUpdating(), true);
    }

    private static TableDescriptor createDefaultTableDescriptor(WorklistTableParams wtp) {
        // Wraps bare params in a descriptor bound to a fixed page path, so the params-only
        // constructors can reuse the descriptor-based ones.
        TableDescriptorImpl res = new TableDescriptorImpl("/cases/index.jsp");
        res.setTableParams(wtp);
        return res;
    }
    public WorklistResultImpl(WorklistTableParams tPars, Session session) {
        this(createDefaultTableDescriptor(tPars), session);
    }
    public WorklistResultImpl(WorklistTableParams tPars, Session session, boolean listWholeTable, boolean hideDeleted) {
        this(createDefaultTableDescriptor(tPars), session, listWholeTable, hideDeleted);
    }
    public WorklistResultImpl(WorklistTableParams tPars, Session session, TableMode tableMode, boolean listWholeTable, boolean hideDeleted) {
        this(createDefaultTableDescriptor(tPars), session, tableMode, listWholeTable, hideDeleted);
    }
    public WorklistResultImpl(TableDescriptor tableDescriptor, Session session, boolean listWholeTable, boolean hideDeleted) {
        this(tableDescriptor, session, tableDescriptor.isUpdating() ? TableMode.SQL_11_MODE : TableMode.SQL_1N_MODE, listWholeTable, hideDeleted);
    }
	public WorklistResultImpl(TableDescriptor tableDescriptor, Session session, TableMode tableMode, boolean listWholeTable, boolean hideDeleted){
		super(tableDescriptor, createDataSource(session), session.getUser(), tableMode, true, hideDeleted);
        this.session = session;
		initWorklistResult(listWholeTable);
	}


    @Override
    public int countAll(Session session) {
        // With a cap of 100 and 250 matching rows this returns 100; with a cap of -1 it returns
        // the parent's count of 250.
        if(m_rowLimit<0) return super.countAll(session);
        return Math.min(m_rowLimit, super.countAll(session));
    }

	/**
	 * Three cases: prefetch selects the prefetch columns plus the descriptor fields; without
	 * prefetch, a non-updating descriptor uses the parent's clause; an updating one selects the
	 * required plus refreshing fields. The set removes duplicates, and HashSet iteration gives no
	 * fixed column order.
	 */
	@Override
    protected QueryPart createSelectClause(Set<String> unionOrderFields){
		Set<String> fields = new HashSet<String>();
		if(m_prefetch){
			fields.addAll(Arrays.asList(PREFETCH_COLIDS));
			String[] extraFields = m_descriptor.getFields();
			if(extraFields!=null) fields.addAll(Arrays.asList(extraFields));

		} else {
			if(!m_descriptor.isUpdating()){
				//IMTable is in INITIAL mode ...
				return super.createSelectClause(unionOrderFields);
			}else{
				//IMTable is in UPDATE mode but prefetch is false ...
				fields.addAll(Arrays.asList(m_requiredFields));
				fields.addAll(m_refreshingFields);
			}
		}
		// Union order fields must be selected too so the union's ORDER BY can refer to them.
		if(unionOrderFields!=null) fields.addAll(unionOrderFields);
		QueryPart resTmp = new QueryPart("");
		for(String colid: fields){
			resTmp.append(getFieldSelectClausePart(colid));
		}
		// Drops the first character of the joined parts, so each part from
		// getFieldSelectClausePart is expected to begin with its separator.
		return new QueryPart(resTmp.m_queryPart.substring(1),resTmp.m_neededLeftTables);
	}

	@Override
	protected TableMode getTableMode(TableDescriptor tableDesc, TableMode tableMode){
		// Only SQL_11_MODE is reconsidered; every other mode passes through unchanged.
		if(tableMode!=TableMode.SQL_11_MODE) return tableMode;
		WorklistTableParams wtp = (WorklistTableParams)m_tableParams;
		if(wtp.isPrefetch()) return TableMode.SQL_11_MODE;
		//IMTable is in UPDATE mode but prefetch is false ...
		if(!m_descriptor.isUpdating()) return super.getTableMode(tableDesc, tableMode);
		//incremental refresh
		if(tableMode==TableMode.SQL_11_MODE){
			// Incremental refresh stays in SQL_11_MODE only when the refresh columns come from the
			// main table. Otherwise it falls back to SQL_1N_MODE, or to RECORD_MODE when the
			// descriptor lists no fields.
			if(!isQPMainTableOnly(createIDsSelectClause(m_refreshingFields))){
				tableMode = (tableDesc.getFields()==null?TableMode.RECORD_MODE:TableMode.SQL_1N_MODE);
      }
    }
		return tableMode;
	}

	@Override
	protected String createGroupByClause(){
		// Prefetch mode collapses joined rows to one row per STYIUID value.
		if(m_prefetch) return " group by STYIUID";
		return "";
	}

	@Override
	protected QueryPart createWhereClauseQP(Session session, Set<String> innerTables) throws UnionQueryException, SQLException{
		StringBuilder wUpdateClause = null;
		// In update mode only the studies in the update list are queried; for example, IDs a and b
		// give " AND STYIUID IN ('a', 'b')" with each ID SQL-encoded.
		if(m_descriptor!=null&&m_descriptor.isUpdating()) {
			wUpdateClause = new StringBuilder(" AND STYIUID IN (");
			boolean isEmpty = true;
			if(!((WorklistTableParams)m_tableParams).getUpdateList().isEmpty()) {
				for(String id: (((WorklistTableParams)m_tableParams).getUpdateList())) {
					wUpdateClause.append((isEmpty?"":", ")+"'"+Helper.sqlEncode(String.valueOf(id))+"'");
					isEmpty = false;
				}
			}
			// An empty update list returns a clause that matches nothing, and returns it before
			// the folder filter and the parent's clause are built.
			if(isEmpty) return new QueryPart(" AND 1=2");
			wUpdateClause.append(")");
		}
		QueryPart res = new QueryPart(wUpdateClause==null?"":wUpdateClause.toString());
		if(!isGlobal)	res.m_queryPart.append(" AND FOLDER='"+Helper.sqlEncode(String.valueOf(((WorklistTableParams)m_tableParams).getFolderName(false)))+"'");
		// The extra where clause is hidden from the parent while it builds its clause and is
		// appended after it, so it comes last in both the plain and the union case.
		QueryPart savedAddToWhereClause = m_addToWhereClause;
		m_addToWhereClause = null;
		QueryPart wc = null;
		try {
			wc = super.createWhereClauseQP(session, innerTables);
			m_addToWhereClause = savedAddToWhereClause;
			res.append(wc);
			if(m_addToWhereClause!=null) res.append(m_addToWhereClause);
			return res;
		} catch(UnionQueryException e){
			m_addToWhereClause = savedAddToWhereClause;
			if(m_addToWhereClause!=null) res.append(m_addToWhereClause);
			// On a union query the worklist clauses are appended to every branch before the
			// exception is passed on.
			e.append2All(res);
			throw e;
		}
	}

	//TODO: move this fx in better place
	private synchronized static Set<String> getFieldIndexes(String field){
		Set<String> res = new HashSet<String>();
		try(SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps("show indexes from Dcstudy where column_name=? AND Seq_in_index=1")) {
			sps.setStringArg(1,field);
			try(ResultSet rs = sps.executeQuery()){
				while(rs.next()){
					res.add(rs.getString("Key_name"));
				}
			}
		} catch (SQLException e){ Helper.defaultCatch(e); }
		return res;
	}

	/**
	 * Filled on first use under the class lock and then reused, even when the lookup returned an
	 * empty set.
	 */
	private static Set<String> FLDRNDXS = null;
	private synchronized static Set<String> getFolderIndexes(){
		if(FLDRNDXS==null)
			FLDRNDXS = getFieldIndexes("FOLDER");
		return FLDRNDXS;
	}

	private static Set<String> DLTDNDXS = null;
	private synchronized static Set<String> getDeletedIndexes(){
		if(DLTDNDXS==null)
			DLTDNDXS = getFieldIndexes("Dcstudy_D");
		return DLTDNDXS;
	}

	@Override
	protected Map<String,Set<String>> getIgnoredIndexes(){
		// Starts from the parent's map, or an empty one, and makes sure the study table has an
		// entry before adding to it.
		Map<String,Set<String>> res = super.getIgnoredIndexes();
		if(res==null) res = new HashMap<String,Set<String>>();
		if(!res.containsKey(EntryLayoutFactory.studyTable))
			res.put(EntryLayoutFactory.studyTable, new HashSet<String>());
		// The deleted-column indexes are always ignored; the folder indexes are ignored only when
		// not global and the folder name is empty.
		res.get(EntryLayoutFactory.studyTable).addAll(getDeletedIndexes());
		if(!isGlobal && ((WorklistTableParams)m_tableParams).getFolderName(false).isEmpty()) {
			res.get(EntryLayoutFactory.studyTable).addAll(getFolderIndexes());
		}
		return res;
	}

	@Override
	protected OrderQueryPart createOrderPart(String[] parSort, boolean reversed){
		// With changed-first ordering enabled, a boolean key (CHGD is 'true' and STAT > 0) is put
		// in front of the parent's order, so with DESC those rows sort first; reversed drops DESC
		// and they sort last.
		OrderQueryPart oqp = super.createOrderPart(parSort, reversed);
		if(m_changedFirst && m_tableParams.isExtraOrderingEnabled()){
			String chname = m_sqlFilter.getDbName("CHGD");
			String stname = m_sqlFilter.getDbName("STAT");
			String orderClause = ",(NOT isnull("+chname+") AND "+chname+"='true' AND "+stname+">0)"+(reversed?"":" DESC");
			OrderQueryPart oqpTmp = new OrderQueryPart(orderClause,"CHGS","STAT");
			oqpTmp.append(oqp);
			oqp = oqpTmp;
		}
		return oqp;
	}

	@Override
	protected String getIncrementalClauseFrom(int index, IncrementalContextImpl ic){
		// Handles the "changedFirst" key that getIncrementalContext puts first; every other key
		// goes to the parent. rest is the clause for the later keys, built recursively.
		String field = ic.m_order.get(index);
		if("changedFirst".equals(field)){
			String value = ic.m_values.getProperty(field);
			boolean isLast = index == ic.m_order.size() - 1;
			String rest = "";
			if(!isLast) rest = getIncrementalClauseFrom(index + 1, ic);
			Set<String> fields2BQualified = getFields2BQualified();
			boolean isChanged = "true".equals(value);
			String chgdDbname = m_sqlFilter.getDbName("CHGD");
			String chgdTable = m_dataSource.getTableFor("CHGD");
			// Column names are prefixed with their table when the query needs qualified names.
			if(fields2BQualified.contains("CHGD")) chgdDbname=chgdTable+"."+chgdDbname;
			String stname = m_sqlFilter.getDbName("STAT");
			String stTable = m_dataSource.getTableFor("STAT");
			if(fields2BQualified.contains("STAT")) stname=stTable+"."+stname;
			String nonChangedPart = chgdDbname+"!='true' OR "+stname+"<=0";
			// On the last key, a changed reference row adds no restriction and an unchanged one
			// keeps only unchanged rows.
			if(rest.length()==0)
				return isChanged?"":" AND ("+nonChangedPart+")";
			// substring(5) strips the leading " AND " of rest; for a changed reference and rest "
			// AND X>1" the result is " AND (CHGD!='true' OR STAT<=0 OR X>1)".
			if(isChanged)
				return" AND ("+nonChangedPart+" OR "+rest.substring(5)+")";
			else
				return" AND ("+nonChangedPart+") "+rest;
		}
		return super.getIncrementalClauseFrom(index,ic);
	}

	@Override
	public IncrementalContextImpl getIncrementalContext(Session session){
		// Adds the changed-first value of the current row at the front, matching the key
		// createOrderPart puts first in the ORDER BY.
		IncrementalContextImpl result = super.getIncrementalContext(session);
		if(m_changedFirst && m_tableParams.isExtraOrderingEnabled()){
			// The row counts as changed only when CHGD is "true" and STAT parses to a value above
			// 0; CHGD "true" with STAT "0" gives "false". A STAT that fails to parse is logged and
			// leaves the value true.
			boolean isChanged = "true".equals(getValue(session, "CHGD"));
			if(isChanged){
				try{
					int stVal = Integer.parseInt(getValue(session, "STAT"));
					if(stVal<=0) isChanged = false;
				} catch(Throwable th){ Helper.ERRORLOG(Helper.toString(th)); }
			}
			result.addFirst("changedFirst",""+isChanged);
		}
		return result;
	}

	@Override
	protected Set<String> getIncrementalFields(){
		Set<String> res = super.getIncrementalFields();
		// CHGD and STAT are added so that getIncrementalContext can read them from the current
		// row.
		if(m_changedFirst && m_tableParams.isExtraOrderingEnabled()){
			res.add("CHGD");
			res.add("STAT");
		}
		return res;
	}

	@Override
	protected String getSqlform(String tabPref, String colid){
		// LOAD is computed: the LOADED column when WSID equals the params' workstation ID,
		// otherwise 0.
		if("LOAD".equals(colid)){
			String wstID = ((WorklistTableParams)m_tableParams).getWorkstationID();
			return"IF(WSID='"+Helper.sqlEncode(String.valueOf(wstID))+"',"+tabPref+"LOADED,0)";
		}
		// Every other column ID maps to its database name behind the given table prefix.
		return tabPref+IMBaseFieldManagerImpl.staticGetDbName(colid);
	}

	@Override
	protected String createLimitClause(){
		int parPage = m_tableParams.getPage();
		int parPageSize = m_tableParams.getPageSize();
		// No LIMIT when paging is off (page or page size not positive), when the whole table is
		// listed, or in update mode, where the update list restricts the rows instead.
		if( parPage <= 0 || parPageSize <= 0 || m_listWholeTable || m_descriptor.isUpdating() ) return "";
		return super.createLimitClause();
	}

	private static long getSizeLogThreshold(){
		// Defaults to 2000; any exception while reading or parsing the config value keeps the
		// default. A value of 0 or less turns off the size log in generateResult.
		long result = 2000L;
		try{
			result = Long.valueOf(IMEnv.getConfigProperty(RESULTLOGCFGFILE,"sizeThreshold"));
    }catch(Throwable e){}
		return result;
  }

	@Override
	public boolean generateResult(Session session){
    // Order matters: build the queries, run the select, set the row cursor, run the count, then
    // log. Any failure returns false before m_hasResult is set.
    try{
      createQuery(session);
    }
    catch(SQLException e){
      Helper.ERRORLOG("WorklistResult.generateResult", "the following exception occured while generating the queries: " + Helper.throwable2String(e));
      return false;
    }
	// Cleared before the queries run; the threshold check below reads the count left by
	// runCountQuery.
	m_numOfResult = -1;
    if(m_selectQuery==null) return false;

	try{
		runQuery(false, false, session);
		m_rowCounter = m_firstRow;
    }
	catch(SQLException sqlEx){
      Helper.ERRORLOG("WorklistResult.generateResult", "the query " + m_selectQuery + " threw " + Helper.throwable2String(sqlEx));
      return false;
    }
	catch(IMException e) {
		return false;
	}
	if(!runCountQuery(session,false,false)) return false;
	long threshold = getSizeLogThreshold();
	// With the default threshold, a result of 2001 rows is logged to syslog together with the
	// user, the calling page, the list name and the query.
	if(threshold>0 && m_numOfResult>threshold){
		WorklistTableParams wtp = (WorklistTableParams)m_tableParams;
		String user = wtp.getMUser();
		boolean isCompound = wtp.getCompoundListsAsParams().length()>0;
		String listName = wtp.getListName(false);
		String message = "The user \""+user+"\" requested a WorklistResult with "+m_numOfResult+
				" records at page: "+Helper.getCallerJsp()+
				(listName.length()>0?(", ListName="+listName):"")+
				(isCompound?(", "+Helper.replace(Helper.URLDecodeUTF8(wtp.getCompoundListsAsParams().substring(2)),"\n","+")):"")+
				", Query was: "+m_selectQuery;
		Syslog log = new Syslog("WorklistResult.java", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		log.syslog(6,message);
  }
	m_hasResult = true;
    return true;
  }

	@Override
	protected boolean nextRow(Session session){
		// The counter is increased only when the parent found a row and a cap of at least 1 is
		// set; with cap 3 and m_firstRow 0 the counter goes to 1, 2 and 3 (true), then 4 (false).
		return super.nextRow(session) && (m_rowLimit<1 || ++m_rowCounter<=m_rowLimit);
	}

	@Override
	public boolean reset_(){
		boolean bReturn = super.reset_();
		// The row cursor is restored only when the parent reset succeeded.
		if(bReturn) m_rowCounter = m_firstRow;
		return bReturn;
	}

  /*
   * returns a string array with the uuids of the prev and next row
   */
  @Override
  public String[] findRowByID(String id)
  {
    // Rewinds and scans the whole result set, keeping the last STYIUID seen before id and the
    // first one after it. It returns null when there is no result set or id is absent, and finally
    // loads the record for id through fillRecord.
    if(m_rs == null)
      return null;
    reset();
    String[] returnVal = new String[2];
    returnVal[0] = null;
    returnVal[1] = null;
    try
    {
      String s;
      boolean wasStudy=false;
      while(m_rs.next())
      {
        s = m_rs.getString("STYIUID");
        if(id.equals(s)) {
          wasStudy = true;
          continue;
        }
        if(wasStudy) {
          returnVal[1] = s;
          break;
        } else {
          returnVal[0] = s;
        }
      }
      // After an SQL error the scan stops, and the values found so far are returned.
      if(!wasStudy) return null;
    }
    catch(SQLException sqlEx)
    {
      Helper.defaultCatch(sqlEx);
    }
    fillRecord(Arrays.asList(new String[]{id}), false);
    return returnVal;
  }

  @Override
  public String getFieldValue(Session session, String strField, String strDefault){
    // Multi-valued fields are joined with a backslash, so ["A","B"] gives "A\B"; a null array
    // gives the default and an empty one gives "".
    String[] vals = getFieldValues(session, strField);
    if(vals==null) return strDefault;
    StringBuilder val = new StringBuilder();
    for(int i=0;i<vals.length;i++)
      val.append("\\"+vals[i]);
    if(val.length()>0) return val.substring(1);
    return"";
  }

	@Override
	public String getPrefetchFieldValue(String strDbName, String strDefault){
    // Reads the raw column of the current row by database name; a null value, no result set or an
    // SQL error gives the default.
    if(m_rs == null) return strDefault;
		String val = null;
    try{
			val = m_rs.getString(strDbName);
    } catch(SQLException sqlEx) { Helper.defaultCatch(sqlEx); }
    return val == null ? strDefault : val;
  }

	@Override
	public String getPrefetchFieldValue(String strDbName){
		return getPrefetchFieldValue(strDbName,null);
	}

  @Override
  public boolean isInAccessList(String study)
  {
    // Checks whether the session user's global restriction lets this study through, with a query
    // of the form SELECT STYIUID ... WHERE STYIUID=? plus the restriction clause.
    if(study == null) return false;
    List<JoinTableSet> tables = new ArrayList<JoinTableSet>();
    addTable(tables, EntryLayoutFactory.studyTable, true);
    StringBuilder query = new StringBuilder();
    int studyParCount = 0;
    try{
      QueryPart qp = createGlobRestrClause(session, 0, m_user.getUserId(), getStraightJoinTables(tables));
      addTables(tables, qp);
      query.append("SELECT STYIUID from ").append(createFromClause(tables)).append(" WHERE STYIUID=?").append(qp.m_queryPart);
      studyParCount = 1;
    } catch (UnionQueryException uqe){
      // A union restriction gives one SELECT per where clause, joined by UNION; each branch after
      // the first starts from a fresh table list holding only the study table, and each adds one
      // placeholder.
      boolean isFirst = true;
      for(QueryPart uqp : uqe.m_whereClauseList){
        if(isFirst) isFirst = false;
        else{ query.append(" UNION "); tables = new ArrayList<JoinTableSet>(); addTable(tables, EntryLayoutFactory.studyTable, true); }
        addTables(tables, uqp);
        query.append("SELECT STYIUID from ").append(createFromClause(tables)).append(" WHERE STYIUID=?").append(uqp.m_queryPart);
        studyParCount++;
      }
    } catch(SQLException e){ Helper.defaultCatch(e); return false; }
    try{
      try(SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query.toString())){
        // studyParCount matches the number of placeholders, and all of them are bound to the same
        // study ID.
        for(int i = 1;i<=studyParCount;i++) sps.setStringArg(i, study);
        try(ResultSet rs = sps.executeQuery()){
          if(rs.next()) return true;
        }
      }
    } catch(SQLException sqlEx) {
        Helper.ERRORLOG("query " + query + " caused " + Helper.throwable2String(sqlEx));
    }
    return false;
  }

  public static boolean isInAccessList(Session session, String study){
	return WorklistResultImpl.isInAccessList(session, study,null);
  }

  public static boolean isInAccessList(Session session, String study, String studyKey)
  {
    // A valid study key for this session grants access without running a query.
    if(studyKey!=null && IMKey.checkStudyKey(study, session.getSessionId(), studyKey)) return true;
    TableDescriptorImpl tdesc = new TableDescriptorImpl();
    // The checking result is built from default worklist params for the session's user.
    tdesc.setTableParams(new WorklistTableParamsImpl(session.getUser().getUserId()));
    return new WorklistResultImpl(session, tdesc).isInAccessList(study);
  }

  @Override
  public boolean isOpenable(){
    // A missing STAT defaults to "--", so rows with no status, like rows whose status is "-1", are
    // not openable, while "2" is.
    String status = getValue(session,"STAT","--");
    return !status.startsWith("-");
  }

  @Override
  public boolean isFolder()
  {
    if(m_tableParams instanceof WorklistTableParams)
      return ((WorklistTableParams)m_tableParams).isFolder();
    return false;
  }

  @Override
  public String[] getExtraSorts()
  {
    // Extra sort keys in the "a_FIELD" form: the first character sets the direction and
    // getOrderFilterPart reads the field name from index 2.
    return new String[]{"a_DATE", "a_SYUI"};
  }

  /**
   * @param level starting level
   * @param isNext true -> Next, false -> Prev
   * level of initial call is supposed to be -2 and start with the changed-first field
   */
  private QueryPart getOrderFilterPart(String[] sorts, Properties refValues, int level, boolean isNext)
  {
    // Levels -2 and -1 stand for the changed-first and priority-first boolean keys and are skipped
    // by level++ when disabled; levels from 0 index into sorts. The result selects the rows that
    // come after (isNext) or before the reference values in the sort order.
    String dbField=null;
    String refValue=null;
    if(level == -2){
      if(m_changedFirst && m_tableParams.isExtraOrderingEnabled()){
        String chname = m_sqlFilter.getDbName("CHGD");
        String stname = m_sqlFilter.getDbName("STAT");
        dbField = "(NOT isnull("+chname+") AND "+chname+"='true' AND "+stname+">0)";
        refValue = refValues.getProperty("changedFirst");
      } else level++;
    }

    if(level == -1){
      if(m_priorityFirst && m_tableParams.isExtraOrderingEnabled()){
        String[] statFirstParameters = getStatFirstParameters();
        String prColid = statFirstParameters[0];
        String stColid = statFirstParameters[1];
        String highBoundary = statFirstParameters[2];
        String prVal = statFirstParameters[3];
        String prname = m_sqlFilter.getDbName(prColid);
        String stname = m_sqlFilter.getDbName(stColid);
        dbField = "(" + prname + "=" + prVal + " AND " + stname + "<" + highBoundary + ")";
        refValue = refValues.getProperty("statFirst");
      } else level++;
    }

    QueryPart res = new QueryPart("");
    if(level < 0){
      // For a boolean key, the row must either be on the far side of the key or equal on it and
      // pass the deeper levels. With isNext and ref true this gives " AND ((NOT key) OR
      // key<sub>)"; with isNext and ref false, changed rows come before, so only " AND (NOT
      // key)<sub>" remains.
      QueryPart subRes = getOrderFilterPart(sorts, refValues, level + 1, isNext);
      res.addTablesAndErrorsFrom(subRes);
      boolean refBool = "true".equals(refValue);
      if(refBool != isNext) res.m_queryPart.append(" AND " + (refBool ? "" : "(NOT ") + dbField + (refBool ? "" : ")") + subRes.m_queryPart);
      else res.m_queryPart.append(" AND (" + (refBool ? "(NOT " : "") + dbField + (refBool ? ")" : "") +
	  " OR " + (refBool ? "" : "(NOT ") + dbField + (refBool ? "" : ")") + subRes.m_queryPart + ")");
    } else{
      boolean ascending = false;
      String sort = sorts[level];
      // "a_DATE" gives ascending on DATE; for the previous row the direction is flipped below.
      ascending = sort.startsWith("a");
      String field = sort.substring(2);
      refValue = refValues.getProperty(field);
      boolean isNull = refValue == null;
      // A missing reference value is compared as SQL NULL, which these clauses treat as the lowest
      // value.
      if(isNull) refValue = "NULL";
      else{
        refValue = "'" + Helper.sqlEncode(refValue) + "'";
      }
      res.m_neededLeftTables.add(m_dataSource.getTableFor(field));
      if(!isNext) ascending = !ascending;
      dbField = ((IMBaseFieldManager)m_fieldManager).getDbName(field);
      int p = dbField.indexOf(",");
      // A database name with a comma is a two-column key: the first column is compared first, then
      // the second. A reference value such as 'A_B' splits at '_' into 'A' and 'B'; without '_'
      // the second value is '' or NULL.
      if(p != -1){
        String firstPart = dbField.substring(0, p);
        String secondPart = dbField.substring(p + 1);
        String firstVal = refValue;
        String secondVal = isNull ? "NULL" : "''";
        p = refValue.indexOf('_');
        if(p != -1){
          firstVal = refValue.substring(0, p) + "'";
          secondVal = "'" + refValue.substring(p + 1);
        }
        res.m_queryPart.append(" AND (" + firstPart + (ascending ? ">" : "<") + firstVal +
	    " OR " + firstPart + "=" + firstVal);
        if(level < sorts.length - 1){
          QueryPart subRes = getOrderFilterPart(sorts, refValues, level + 1, isNext);
          res.addTablesAndErrorsFrom(subRes);
          res.m_queryPart.append(" AND (" + secondPart + (ascending ? ">" : "<") + secondVal + " OR " + secondPart + "=" +
	      secondVal + subRes.m_queryPart + ")");
        } else
          res.m_queryPart.append(" AND " + secondPart + (ascending ? ">=" : "<=") + secondVal);
        res.m_queryPart.append(")");
      } else{
        // Calculated fields are compared through their calculation expression, whose tables and
        // errors are carried over.
        if(IMBaseFieldManagerImpl.staticIsCalculated(field)){
          QueryPart calcQP = getCalcQueryPart(field);
          res.addTablesAndErrorsFrom(calcQP);
          dbField = calcQP.m_queryPart.toString();
        }

        if(level < sorts.length - 1){
          QueryPart subRes = getOrderFilterPart(sorts, refValues, level + 1, isNext);
          res.addTablesAndErrorsFrom(subRes);
          if(!isNull){
            if(ascending){
              res.m_queryPart.append(" AND (" + dbField + ">" + refValue +
                  " OR " + dbField + "=" + refValue + subRes.m_queryPart + ")");
            } else{
              res.m_queryPart.append(" AND (" + dbField + "<" + refValue + " OR isnull(" + dbField + ") OR " +
                  dbField + "=" + refValue + subRes.m_queryPart + ")");
            }
          } else{
            if(ascending){

              res.m_queryPart.append(" AND (NOT isnull(" + dbField + ") OR isnull(" + dbField + ")" +
                  subRes.m_queryPart + ")");
            } else
              res.m_queryPart.append(" AND isnull(" + dbField + ")" + subRes.m_queryPart);
          }
        } else{
          // On the last level the comparison is inclusive (>= or <=), so the reference row itself
          // still matches; getNeighbourRowsByValues removes it by its SYUI.
          if(!isNull){
            if(ascending)
              res.m_queryPart.append(" AND " + dbField + ">=" + refValue);
            else
              res.m_queryPart.append(" AND (" + dbField + "<=" + refValue + " OR isnull(" + dbField + "))");
          } else if(!ascending)
            res.m_queryPart.append(" AND isnull(" + dbField + ")");
        }
      }
    }

    return res;
  }

  @Override
  public String[] getNeighbourRowsByValues(Properties values) throws SQLException
  {
	  return getNeighbourRowsByValues(values,(QueryPart)null);
  }

  @Override
  public String[] getNeighbourRowsByValues(Properties values, QueryPart validStudyFilter) throws SQLException
  {
    String[] returnVal = new String[2];
    returnVal[0] = null;
    returnVal[1] = null;
    String[] sorts = getSortWithExtras(m_tableParams.getSort());
    String query;

    // The next-row filter excludes the reference row by SYUI, adds the optional study filter, and
    // runs with page 1 and page size 1, so the first row returned is the neighbour.
    QueryPart nextWhereClause = getOrderFilterPart(sorts, values, -2, true);
    String idField = "SYUI";
    String dbField = ((IMBaseFieldManager)m_fieldManager).getDbName(idField);
    String refValue = values.getProperty(idField);
    String encodedRefValue = Helper.sqlEncode(String.valueOf(refValue));
    nextWhereClause.m_queryPart.append(" AND " + dbField + "!='" + encodedRefValue + "'");
    if(validStudyFilter!=null) {
    	nextWhereClause.append(validStudyFilter);
    }
    addToWhereClause( nextWhereClause );
    int origPageNum = m_tableParams.getPage();
    m_tableParams.setPageDirectly(1);
    int origPageSize = m_tableParams.getPageSize();
    m_tableParams.setPageSize( 1 );
    createQuery(session);
    query = m_selectQuery;
    Helper.DEBUG("WorklistResult.getNeighbourRowsByValues", "next query=" + query);
    try(SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query);
        ResultSet rs = sps.executeQuery()){
      if(rs.next())
        returnVal[1] = rs.getString(dbField);
    }

    // The previous row uses the reversed filter; it is read from the last row of the query through
    // a scrollable statement.
    QueryPart prevWhereClause = getOrderFilterPart(sorts, values, -2, false);
    prevWhereClause.m_queryPart.append(" AND " + dbField + "!='" + encodedRefValue + "'");
    if(validStudyFilter!=null) {
  	  prevWhereClause.append(validStudyFilter);
    }
    addToWhereClause( prevWhereClause );

    createQuery(session,true);
    query = m_selectQuery;
    Helper.DEBUG("WorklistResult.getNeighbourRowsByValues", "prev query=" + query);
    try(SmartPreparedStatement sps = BasicDbConnector.getNonCachedScrollableSps(query);
        ResultSet rs = sps.executeQuery()){
      if(rs.last())
        returnVal[0] = rs.getString(dbField);
    }
    // The caller's page and page size are restored; they are changed only for these two queries.
    m_tableParams.setPageDirectly(origPageNum);
    m_tableParams.setPageSize(origPageSize);
    return returnVal;
  }

  /*
   * Implementation of the Expandable interface.
   */

  @Override
  public Result.ExpandMode getExpMode(){
    return m_expMode;
  }
  @Override
  public void setExpMode(Result.ExpandMode expMode){
    m_expMode = expMode;
  }
  @Override
  public boolean isExpanded(){
    // Updating descriptors are never reported as expanded, whatever the mode.
    if(m_descriptor!=null && m_descriptor.isUpdating()) return false;
    return m_expMode != Result.ExpandMode.EXP_NONE;
  }
  @Override
  public Result.ExpandMode[] getExpandModes(){
    return new Result.ExpandMode[]{ Result.ExpandMode.EXP_RELEV, Result.ExpandMode.EXP_PRIOR };
  }
  /**
   * -1 until expandRow completes; after that it holds the row count of the latest expansion.
   */
  private int m_expRowsCount = -1;
  @Override
  public SingleRowResult[] expandRow( boolean isUpdating, ListDescriptor listDescriptor ){
    String study = getFieldValue(session, "SYUI", "");
    // Without a study ID, diagnostics (descriptor, query, raw query output, row number, mode,
    // current record and every column of the current row) are written to a temp file under TMP,
    // and then the call fails.
    if(study == null || study.length() == 0){
      try(PrintWriter pw = new PrintWriter(new FileWriter(File.createTempFile("expandRowDump.", ".dmp", new File(IMEnv.getEnv("TMP")))))){
        pw.println("listDescriptor: \n" + listDescriptor);
        pw.println();

        pw.println("select query:\n" + m_selectQuery);
        pw.println("\nquery raw result: \n" + Helper.runCommandEx(new String[]{IMEnv.getEnv("TOOLS_HOME") + "/sql.sh", m_selectQuery}));
        pw.println();

        pw.println("rowNum: " + m_rowNum);
        pw.println("getFieldValue( session, \"SYUI\", \"\" ) = " + study);
        pw.println("m_iTableMode: " + getTableMode());
        pw.println( "m_actRecord:\n" + Helper.toString( m_actRecord ) );
        pw.println();

        pw.println("result row dump: " );
        try{
          ResultSetMetaData rsmd = m_rs.getMetaData();
          // The column index is increased inside getColumnName, so JDBC's 1-based columns 1
          // through n are read, and getObject sees the same index.
          for(int i = 0; i < rsmd.getColumnCount(); ){
            pw.println("m_rs.getString( \"" + rsmd.getColumnName( ++i ) + "\" ) = " + m_rs.getObject( i ) );
          }
        } catch( SQLException se ){
          pw.println( Helper.toString( se ) );
        }

      } catch( IOException e ){
        Helper.defaultCatch( e );
      }
      throw new RuntimeException( "Failed to identify primary row." );
    }

    String[] allFields = getFields(m_tableParams.getFields());
    if(m_expMode == Result.ExpandMode.EXP_PRIOR || m_expMode == Result.ExpandMode.EXP_RELEV){

      // In prefetch mode the expanded rows carry the prefetch columns plus the descriptor fields
      // instead of the params' fields.
      if(m_prefetch){
        Set<String> fields = new HashSet<String>(Arrays.asList(PREFETCH_COLIDS));
        String[] extraFields = m_descriptor.getFields();
        if(extraFields!=null) fields.addAll(Arrays.asList(extraFields));
        allFields = fields.toArray(String[]::new);
      }

      // 8 = relevant, 4 = prior; the updating variant is the next mode
      int mode = m_expMode == Result.ExpandMode.EXP_RELEV ? 8 : 4;
      if(isUpdating) mode++;

      TableParams relevParams = PriorToolbox.createRelevantTableParams(listDescriptor);
      RelevantResult relevResult =
          PriorToolbox.getPriorResult(session, listDescriptor, study, relevParams, mode, allFields, m_prefetch);
      List<SingleRowResult> results = new ArrayList<SingleRowResult>();
      // Each relevant row is copied into properties for every field, with RSRC defaulting to
      // m_recordSource, and is wrapped with the current row number and this result's refreshing
      // fields.
      while(relevResult.next(session)){
        IMMultiValProperties rowProps = new IMMultiValProperties();
        for(int j = 0; j < allFields.length; j++)
          rowProps.setPropertyArray(allFields[j], relevResult.getFieldValues(session, allFields[j]));
        rowProps.setPropertyArray("RSRC", new String[]{relevResult.getFieldValue(session, "RSRC", m_recordSource)});
        SingleRowResult srr = new SingleRowResultImpl( relevResult, rowProps, m_rowNum, getIDFields() );
        srr.setRefreshingFields(m_refreshingFields.toArray(new String[0]));
        results.add(srr);
      }
      m_expRowsCount = results.size();
      return results.toArray(new SingleRowResult[0]);
    } else
      throw new RuntimeException("Unhandled expansion type: " + m_expMode);
  }

  @Override
  public String[] getIDFields(){
    // SYUI is the only identifier column, and it is also passed to each expanded row.
    return new String[]{ "SYUI" };
  }

  @Override
  public int getLimit(){return m_rowLimit;}

  @Override
  public boolean isComplete(){return m_rowLimit == -1 || m_rowLimit >= super.countAll(session);}
  @Override
  public boolean isPostLimit(){return true;}

  @Override
  public int getExpandedRowCount(){
    // Returns -1 until expandRow has completed once.
    return m_expRowsCount;
  }
}
