/*
 * Declares the operations other modules use to reach the table broker: table and list descriptors,
 * table and worklist params, per-column metadata looked up by column id, field manager and result
 * factories, SQL from-clause builders, config-file results, printers, relevant and worklist
 * results, and back-parameter strings. Callers obtain an implementation through the Caller
 * constant. As TableBrokerCaller shows, its getLocal and createRmiFacade both return the one
 * TableBroker that caller built, so all access through this constant reaches the same in-process
 * instance. Apart from that constant, the interface holds no state.
 */
package com.calretro.pacs.app.broker.table;

import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.interfaces.action.DcForward;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.common.interfaces.result.ArchivesResult;
import com.calretro.pacs.common.interfaces.result.ConfigFileResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperStrictSqlResult;
import com.calretro.pacs.common.interfaces.result.DBLogsResult;
import com.calretro.pacs.common.interfaces.result.FieldValuesResult;
import com.calretro.pacs.common.interfaces.result.IMMergeResult;
import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.common.interfaces.result.OrderResult;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.result.UserFolderFieldManager;
import com.calretro.pacs.common.interfaces.result.UserFolderResult;
import com.calretro.pacs.common.interfaces.result.UserListResult;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.IMSQLFieldManager;
import com.calretro.pacs.common.interfaces.table.OrderFieldManager;
import com.calretro.pacs.common.interfaces.table.RelevantTableParams;
import com.calretro.pacs.common.interfaces.table.Table;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.UserFilterListFieldManager;
import com.calretro.pacs.common.interfaces.table.UserListFieldManager;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.HoverTable;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public interface TableBrokerFacade {
	
	/**
	 * Interface fields are implicitly static and final, so this TableBrokerCaller is created once,
	 * when the interface is initialized. The field shares its name with the imported Caller type.
	 * Java reads TableBrokerFacade.Caller as this field in an expression and Caller<...> as the
	 * type in a declaration, so both uses compile side by side.
	 */
	public static final Caller<TableBrokerFacade> Caller = new TableBrokerCaller();
	
	public Table getTable(TableDescriptor tableDesc);
	public TableParams getTableParams();
	public TableParams getTableParams(ListDescriptor listDesc, boolean forPatientList);
	
	public boolean isPageRegistered(String page);
	/**
	 * Of the three page-keyed default lookups, only the field and filter forms receive the
	 * session; the sort lookup gets the page name alone.
	 */
	public String[] getDefaultFields(String page, Session imsession);
	public String[] getDefaultSorts(String page);
	public Properties getDefaultFilters(String page, Session imsession);
	public String[] decomposeFields(String[] fields);
	
	public RelevantTableParams getRelevantTableParams(ListDescriptor listDesc);
	
	public WorklistTableParams getWorklistTableParams(String aetitle);
	/**
	 * This and the next overload declare the checked java.sql.SQLException, unlike the aetitle and
	 * list-descriptor forms. Callers must catch or declare it. The two differ only by the extra
	 * user argument.
	 */
	public WorklistTableParams getWorklistTableParams(Session imsession, String modality, String user, String userGroup, boolean recently_scheduled) throws java.sql.SQLException;
	public WorklistTableParams getWorklistTableParams(Session imsession, String modality, String userGroup, boolean recently_scheduled) throws java.sql.SQLException;
	public WorklistTableParams getWorklistTableParams(ListDescriptor listDesc, Session imsession);
	public WorklistProperties getWorklistProperties();
	public WorklistProperties getWorklistProperties(Properties uiParams);
	/**
	 * The three property overloads take zero, one or two Properties objects; the two-argument form
	 * adds a second set alongside the UI parameters.
	 */
	public WorklistProperties getWorklistProperties(Properties uiParams, Properties dTimeUiParams);
	
	//Field Manager creations
	public IMBaseFieldManager getIMBaseFieldManager();
	public IMBaseFieldManager getIMBaseFieldManager(String[] colids);
	public IMBaseFieldManager getIMBaseFieldManager(String tableName, String modCode);
	/**
	 * The four base field manager overloads combine an optional table name plus mod code with an
	 * optional column-id array. The no-argument form and getDefaultFieldManager both return
	 * IMBaseFieldManager.
	 */
	public IMBaseFieldManager getIMBaseFieldManager(String tableName, String modCode, String[] colids);
	/**
	 * Get the default field manager.
	 */
	public IMBaseFieldManager getDefaultFieldManager();
	
	
	public List<String> getAllTables();
	public Set<String> getDeletableTables();
	public Set<String> getInternalFields();
	public Set<String> getAutoIncFields();
	public Set<FieldPointer> getAutoGenFields();
	/**
	 * Returns ID field lists for all tables keyed by table name; getIDField below returns the list
	 * for one table.
	 */
	public Map<String, List<String>> getIDFields();
	
	/**
	 * Registering and re-registering a calculated field take a session, but unregistering needs
	 * only the column id.
	 */
	public void registerCalcField(Session imsession, String colid);
	public void unRegisterCalcField(String colid);
	public void reRegisterCalcField(Session imsession, String colid);
	
	public String getTablePrefixDefault(String tableName);
	public String getTablePrefix(String tableName);
	public String getTableUiName(String tableName);
	/**
	 * Unlike the other table-name lookups around it, this one declares SQLException.
	 */
	public String getDefaultLocalUiName(String tableName) throws SQLException;
	public Set<String> getAllCalcFields();
	public Set<String> getAllCalcFields(String tableName);
	
	public String[] sortTablesByUiName(String[] tableNames);
	public Set<String> getColidsForDBName(String tableName);
	public String getLayoutType(String tableName, String colid);
	public IMBaseFieldManager createFieldManager(Session imsession, String tableName, String lang);
	public Set<String> getColidSet(String tableName);
	/**
	 * Common fields come back as a list of string arrays, whereas getJoinFields returns a flat set
	 * of names for the same two tables.
	 */
	public List<String[]> getCommonFields(String table1, String table2);
	public Set<String> getJoinFields(String table1, String table2);
	public boolean isForkingConnection(String tab1, String tab2);
	public boolean isConnected(String tab1, String tab2);
	
		
	public String getDbName(String colid);
	public String getDicomTag(String colid);
	public String getModFlag(String colid);
	/**
	 * Overloads getDbName(String). A call with a bare null argument matches both String and
	 * List<String> and fails to compile unless the null is cast.
	 */
	public List<String> getDbName(List<String> colids);
	public String getUiName(String colid);
	public boolean isChar(String colid);
	public boolean isDbQuoted(String colid);
	public boolean isCalculated(String colid);
	public boolean isQuickSearch(String colid);
	public Set<String> getDependingColids(String colid);
	public String getSqlExpression(String colid);
	public String getExpression(String colid);
	public List<String> getIDField(String tableName);
	public String[] sortFieldsByUiName(Collection<String> field_set);
	public int getOptLimit(String tableName);
	public Set<String> getTableNames(String colID);
	/**
	 * As with getDbName, a bare null argument is ambiguous between the String and Set<String>
	 * forms and needs a cast.
	 */
	public Set<String> getTableNames(Set<String> colIDs);
	public String getDbType(String colid);
	public String getVR(String colid);
	
	//List Descriptors
	public ListDescriptor getListDescriptor();
	public ListDescriptor getListDescriptor(int listType, String primaryKey, String sd);
	public UserList getUserList();
	public int getListType4Table(String table);
	/**
	 * Counting declares IMGeneralException, while isUserListCompound below declares SQLException;
	 * callers handle each separately.
	 */
	public int countUserListElements(Session imsession, ListDescriptor listDesc) throws IMGeneralException;
	public String getUserListPrimaryPage(int listType);
	public boolean isUserListCompound(int listType, String table, String sd) throws SQLException;
	
	public IMFieldManager getIMFieldManager();
	public IMFieldManager getIMFieldManager(String tableName, String lang);
	public IMFieldManager getIMFieldManager(String tableName, String lang, String[] colids);
	/**
	 * This overload and the String[] colids form above share their first two parameter types.
	 * getIMFieldManager(t, l, null) therefore does not compile without a cast on the third
	 * argument.
	 */
	public IMFieldManager getIMFieldManager(String tableName, String lang, String postConditions);
	public IMFieldManager getIMFieldManager(String tableName, String lang, String[] postConditions, String[] types);
	public IMFieldManager getIMFieldManager(String tableName, String lang, String filter, String[] sorts);
	public IMSQLFieldManager getIMSQLFieldManager(String sql, String page, String[] pageSub);
	public IMSQLFieldManager getIMSQLFieldManager(String tab, String filter, String page);	
	/**
	 * The mode and issuer arguments are enums nested in ArchivesFieldManager, so callers depend on
	 * that type's constants.
	 */
	public ArchivesFieldManager getArchivesFieldManager(ArchivesFieldManager.MODE mode, ArchivesFieldManager.ISSUER issuer);
	
	public UserFilterListFieldManager getUserFilterListFieldManager(int listType);	
	public UserFolderFieldManager getUserFolderFieldManager();
	public UserListFieldManager getUserListFieldManager(UserList userList);
	public OrderFieldManager getOrderFieldManager();
	
	
	public OrderResult getOrderResult(FieldManager fm,TableDescriptor tableDesc, String[] ignoreColis, String[] additionalFields);
	/**
	 * Differs from the overload above only by the colIDOrder string inserted before
	 * additionalFields.
	 */
	public OrderResult getOrderResult(FieldManager fm,TableDescriptor tableDesc, String[] ignoreColis, String colIDOrder, String[] additionalFields);
	public UserListResult getUserListResult(TableDescriptor tableDesc, ListType type, Session imsession);
	public UserFolderResult getUserFolderResult(TableDescriptor tableDesc, Session imsession);
	public IMMergeResult getIMMergeResult(Result[] srcs, FieldManager dest, TableParams params, String[] cols);
	public ArchivesResult getArchivesResult(Session imsession, TableDescriptor tableDesc, String typ) throws IMException;
	/**
	 * Only the descriptor-based archives overload above declares IMException. This field-manager
	 * form declares none, and it adds the deleteImmediately flag.
	 */
	public ArchivesResult getArchivesResult(Session imsession, ArchivesFieldManager archivesFM, TableParams params, String[] fields, boolean deleteImmediately);
	public IncrementalContext getIncrementalContext(String aetitle);

	/**
	 * These three methods expose the JoinTableSet type nested in an internals implementation
	 * class, so callers of this interface compile against that class too.
	 */
	public void addTable(DBLayoutDataSource dbLVDS, List<DBLDSWrapperSqlResultImpl.JoinTableSet> vJoins, String tableName, boolean continueWithSubselect);
	public String createNaturalFromClause(List<DBLDSWrapperSqlResultImpl.JoinTableSet> vJoins, DBLayoutDataSource dbLVDS);
	public String createStrictFromClause(List<DBLDSWrapperSqlResultImpl.JoinTableSet> vJoins, DBLayoutDataSource dbLVDS);
	/**
	 * tailorDTString and unTailorDTString both declare IMException; callers must handle it on
	 * both.
	 */
	public String tailorDTString(String dt) throws IMException;
	public String unTailorDTString(String dt) throws IMException;

	
	public Properties parseIMLogsLine(Session imsession, String line);
	public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDesc, 
			DBLayoutDataSource dbLVDS, int page);
	public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDesc,
			DBLayoutDataSource dbLVDS, int page, boolean getCompleteNaturalSQL, boolean isSimpleQuery);
	/**
	 * Of the three natural-SQL overloads, only this one without a page argument declares
	 * IMGeneralException.
	 */
	public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDesc, 
			DBLayoutDataSource dbLVDS) throws IMGeneralException;
	/**
	 * The strict-SQL forms take the user after the data source, while the natural-SQL forms take
	 * it first. Both strict overloads declare IMException.
	 */
	public DBLDSWrapperStrictSqlResult getDBLDSWrapperStrictSqlResult(TableDescriptor tableDesc, 
			DBLayoutDataSource dbLVDS, User user) throws IMException;
	public DBLDSWrapperStrictSqlResult getDBLDSWrapperStrictSqlResult(TableDescriptor tableDesc,
			DBLayoutDataSource dbLVDS, User user, boolean info, boolean fillParams) throws IMException;
	public TableProperties getTableProperties();
	public ConfigFileResult getConfigFileResult(String fileName, String fileNameApp);
	public ConfigFileResult getConfigFileResult(String fileName, String fileNameApp, String path);
	public ConfigFileResult getConfigFileResult(String fileName, String fileNameApp, String path, boolean isDBFile, boolean isFormXml);
	public ConfigFileResult getConfigFileResult(String fileName, String path, String fileXml, boolean isDBFile, boolean isFormXml, String type, String license);
	/**
	 * The two-argument form (String, TableParams) and the (String, String) form above clash on a
	 * bare null second argument. The three-argument forms clash likewise on their third argument.
	 */
	public ConfigFileResult getConfigFileResult(String primaryTable, TableParams params);
	public ConfigFileResult getConfigFileResult(String dtString, String type, TableParams params);
	public TableDescriptor getTableDescriptor();
	public TableDescriptor getTableDescriptor(String listType);
	public TableDescriptor getTableDescriptor(boolean useTailorDT, boolean useDBLogs, boolean useDBFile, boolean isTest);
	/**
	 * The four booleans keep the same order in both flag-taking overloads. The listType string is
	 * the only difference between the two pairs.
	 */
	public TableDescriptor getTableDescriptor(String listType, boolean useTailorDT, boolean useDBLogs, boolean useDBFile, boolean isTest);

	
	
	//Printers section
	public List<String> getPrintersPrioritized();
	public String[] getPrinterOps(String printer);

    //RelevantResult
	public RelevantResult getRelevantResult(FieldManager fm, TableParams params, int mode, String[] cols, Session session, String tag, boolean careUrgent);
    public String[] getRelevantFields();
    public Properties createRelevantValues(Session imsession, Result result);
    public Properties createRelevantFilter(Session imsession, String tableName, Result result);
    public boolean hasRelevantArchive();
    public boolean hasRelevantInternalArchive();
    public boolean hasRelevantQRArchive();
    
    //SQLResult
    public SQLResult getSQLResult(final TableDescriptor tableDesc); 
    public SQLResult getSQLResult(final TableDescriptor tableDesc, final String[] tabsForSearch);
    public SQLResult getSQLResult(final FieldManager fm, final TableParams firstParams, final String[] tabsForSearch);
        
	//Logs Result
    public DBLogsResult getDBLogsResult(final TableDescriptor tableDesc, final Session dbSession, final String[] backs, final boolean use_def, final boolean care_ds) throws IMException;
    public int getCollectedLogsResultRowLimit();
    
    
    
    //FieldValues Result
    public FieldValuesResult getFieldValuesResult(final TableParams firstParams, final String primTab, final String getForColID, final boolean refreshValues);
    
    //Worklist Result
    public WorklistResult getWorklistResult(final Session session, final TableDescriptor tableDesc);
    public WorklistResult getWorklistResult(Session session, TableDescriptor tableDesc, int listType);
	public WorklistResult getWorklistResult(Session session, WorklistTableParams params);
    public WorklistResult getWorklistResult(Session session, WorklistTableParams params, boolean markArchived, boolean markLocked);
    public WorklistResult getWorklistResult(Session session, TableDescriptor tableDesc, boolean markArchived, boolean markLocked);
    public WorklistResult getWorklistResult(Session session, TableDescriptor tableDesc, int listType, boolean markArchived, boolean markLocked);
    //StudyList
    public StudyList getStudyList(boolean queryLogs);    
    public void prepareStudyListForProcess(StudyList sl, StudyList orig);
    
    
    public DcForward getDcForward();
    /**
     * Returns an int and declares both IOException and InterruptedException. Callers must handle
     * both checked exceptions.
     */
    public int dcNotifySendMail(String to, String cc, String bcc, String subject, String message, String format, String group) throws IOException, InterruptedException;
    
    
    //DcAction
    public DcAction getActionForColID(String colID);
    public String getMiscWhereClause(String tableName);
    
    public List<IMBaseFieldManager> getFieldManagersList(EffectiveRight effectiveRights);
	public Result getCorrectionsResult(final Session fullSession, final TableDescriptor tableDescFirst, final String sessions_table, final boolean withSchedules);

	public boolean isPurgeSelectorFieldManager(IMBaseFieldManager fm);
	
	public Table getMergeStudiesTable(final TableDescriptor tableDesc, final String type, final Hashtable<String, Vector<String>> constants, final boolean showOnlySelect, HoverTable hoverTable);
	
	/**
	 * Writes into a caller-supplied PrintWriter and may throw IOException. The caller keeps
	 * ownership of the writer.
	 */
	public void printCommonScript(final PrintWriter pout) throws IOException;

	/**
	 * The three back-parameter getters differ by source: a JspSession here, and a Session for the
	 * forms and login variants.
	 */
	public String getBackParams(JspSession jspSess);	
	public String getBackParamsForForms(Session imsession);
	public String getLoginBackParams(Session imSession);
}
