/*
 * Declares a single broker contract for table and field metadata, field managers, list and table
 * descriptors, result objects, configuration files, printers and page parameters. A shared Caller
 * instance is created from TableBrokerCaller once, when the interface is initialized. Many result
 * getters take a FieldManager, TableDescriptor, TableParams or Session as arguments, and other
 * getters here return those same types. Most groups of methods are overloads that add arguments
 * step by step, and only some overloads declare checked exceptions, so a caller's error handling
 * depends on which overload it uses.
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

public interface TableBrokerFacade
{
   /**
    * An interface field, so it is implicitly public, static and final and is shared by every user
    * of the interface; the field and its type share the name Caller, and Java tells them apart by
    * context.
    */
   final Caller<TableBrokerFacade> Caller = new TableBrokerCaller();
   public Table getTable(TableDescriptor tableDescriptor);
   public TableParams getTableParams();
   /**
    * Of the two getTableParams forms, only this one takes a ListDescriptor and the withDefaults
    * flag.
    */
   public TableParams getTableParams(ListDescriptor lsdesc, boolean withDefaults);
   public boolean isPageRegistered(String pageName);
   public String[] getDefaultFields(String listType, Session session);
   public String[] getDefaultSorts(String listType);
   public Properties getDefaultFilters(String listType,Session session);
   public String[] decomposeFields(String[] fields);
   public RelevantTableParams getRelevantTableParams(ListDescriptor _listDescriptor);
   public WorklistTableParams getWorklistTableParams(String tableName);
   /**
    * Only this overload and the next declare SQLException; the other getWorklistTableParams
    * overloads need no checked handling.
    */
   public WorklistTableParams getWorklistTableParams(Session session, String table, String user, String tab, boolean withDefaults) throws SQLException;
   public WorklistTableParams getWorklistTableParams(Session session, String user, String listName, boolean withDefaults) throws SQLException;
   public WorklistTableParams getWorklistTableParams(ListDescriptor listDescriptor, Session session);
   public WorklistProperties getWorklistProperties();
   public WorklistProperties getWorklistProperties(Properties props);
   /**
    * The three forms take no properties, one Properties object, or a Properties object plus a
    * second set named allDefaultProps.
    */
   public WorklistProperties getWorklistProperties(Properties props, Properties allDefaultProps);
   public IMBaseFieldManager getIMBaseFieldManager();
   /**
    * IMBaseFieldManager can be requested with no arguments, with a field array, with a table name
    * and alias, or with a table name, alias and colids.
    */
   public IMBaseFieldManager getIMBaseFieldManager(String[] fields);
   public IMBaseFieldManager getIMBaseFieldManager(String tableName, String tableAlias);
   public IMBaseFieldManager getIMBaseFieldManager(String tableName, String tableAlias, String[] colids);
   public IMBaseFieldManager getDefaultFieldManager();
   /**
    * All tables come back as an ordered List; the deletable, internal and auto-increment lookups
    * return Sets, so they hold no duplicates.
    */
   public List<String> getAllTables();
   public Set<String> getDeletableTables();
   public Set<String> getInternalFields();
   public Set<String> getAutoIncFields();
   public Set<FieldPointer> getAutoGenFields();
   /**
    * The ID fields of every table, keyed by String, with a list of names as each value; getIDField
    * below returns a single list for one user table.
    */
   public Map<String, List<String>> getIDFields();
   /**
    * Registering and re-registering take a Session, while unregistering needs only the colid.
    */
   public void registerCalcField(Session session, String colid);
   public void unRegisterCalcField(String colid);
   public void reRegisterCalcField(Session session, String colid);
   public String getTablePrefixDefault(String tableUiName);
   public String getTablePrefix(String tableUiName);
   public String getTableUiName(String tableUiName);
   /**
    * The only name lookup in this group that declares SQLException.
    */
   public String getDefaultLocalUiName(String name) throws SQLException;
   public Set<String> getAllCalcFields();
   public Set<String> getAllCalcFields(String tableName);
   public String[] sortTablesByUiName(String[] tableNames);
   public Set<String> getColidsForDBName(String tabcol);
   public String getLayoutType(String tableName, String ext);
   public IMBaseFieldManager createFieldManager(Session session, String tableName, String table);
   public Set<String> getColidSet(String layoutTableName);
   public List<String[]> getCommonFields(String tablea, String tableb);
   public Set<String> getJoinFields(String tabname, String fortname);
   public boolean isForkingConnection(String tabname, String fortname);
   public boolean isConnected(String tableA, String tableB);
   public String getDbName(String uiName);
   public String getDicomTag(String dbName);
   public String getModFlag(String uiName);
   /**
    * List form of getDbName, converting several colids in one call and returning a List<String>.
    */
   public List<String> getDbName(List<String> colids);
   public String getUiName(String dbName);
   public boolean isChar(String colid);
   public boolean isDbQuoted(String colid);
   public boolean isCalculated(String colid);
   public boolean isQuickSearch(String colid);
   public Set<String> getDependingColids(String colid);
   public String getSqlExpression(String colid);
   public String getExpression(String colid);
   public List<String> getIDField(String usertable);
   public String[] sortFieldsByUiName(Collection<String> dbnames);
   public int getOptLimit(String tab);
   public Set<String> getTableNames(String colids);
   /**
    * getTableNames takes colids either as one String or as a Set.
    */
   public Set<String> getTableNames(Set<String> colids);
   public String getDbType(String colid);
   public String getVR(String colid);
   public ListDescriptor getListDescriptor();
   public ListDescriptor getListDescriptor(int tabid, String layoutTableName, String user);
   public UserList getUserList();
   public int getListType4Table(String layoutTableName);
   /**
    * Declares IMGeneralException; the list to count comes from the ListDescriptor parameter.
    */
   public int countUserListElements(Session session, ListDescriptor StudyListUid) throws IMGeneralException;
   public String getUserListPrimaryPage(int listType);
   /**
    * Declares SQLException, unlike the other user-list lookups around it.
    */
   public boolean isUserListCompound(int listType, String colid, String layoutTableName) throws SQLException;
   public IMFieldManager getIMFieldManager();
   public IMFieldManager getIMFieldManager(String tableName, String tableAlias);
   public IMFieldManager getIMFieldManager(String tableName, String tableAlias, String[] colids);
   /**
    * IMFieldManager overloads take colids either as an array or as one String, and the two longest
    * also take a colidSorts array.
    */
   public IMFieldManager getIMFieldManager(String tableName, String tableAlias, String colids);
   public IMFieldManager getIMFieldManager(String tableName, String tableAlias, String[] colids, String[] colidSorts);
   public IMFieldManager getIMFieldManager(String tableName, String tableAlias, String colids, String[] colidSorts);
   /**
    * Takes a tableQualifier where the IMFieldManager overloads take an alias; colids come as an
    * array or a single colid.
    */
   public IMSQLFieldManager getIMSQLFieldManager(String tableName, String tableQualifier, String[] colids);
   public IMSQLFieldManager getIMSQLFieldManager(String tableName, String tableQualifier, String colid);
   /**
    * Both arguments are nested types of ArchivesFieldManager, so callers refer to them as
    * ArchivesFieldManager.MODE and ArchivesFieldManager.ISSUER.
    */
   public ArchivesFieldManager getArchivesFieldManager(ArchivesFieldManager.MODE mode, ArchivesFieldManager.ISSUER tabledef);
   public UserFilterListFieldManager getUserFilterListFieldManager(int tabId);
   public UserFolderFieldManager getUserFolderFieldManager();
   public UserListFieldManager getUserListFieldManager(UserList list);
   public OrderFieldManager getOrderFieldManager();
   public OrderResult getOrderResult(FieldManager fm, TableDescriptor tableDescriptor, String[] items, String[] its);
   /**
    * This form takes its as a single String rather than an array, and adds additionalSelects.
    */
   public OrderResult getOrderResult(FieldManager fm, TableDescriptor tableDescriptor, String[] items, String its, String[] additionalSelects);
   public UserListResult getUserListResult(TableDescriptor tableDescriptor, ListType lst, Session session);
   public UserFolderResult getUserFolderResult(TableDescriptor tableDescriptor, Session session);
   public IMMergeResult getIMMergeResult(Result[] res, FieldManager fmgr, TableParams tp, String[] tps);
   /**
    * Only this getArchivesResult overload declares IMException; the other one takes a field
    * manager, params, items and a withRights flag instead of a descriptor.
    */
   public ArchivesResult getArchivesResult(Session session, TableDescriptor tableDescriptor, String onlyTableName)  throws IMException;
   public ArchivesResult getArchivesResult(Session session, ArchivesFieldManager archiveFieldManager, TableParams params, String[] items, boolean withRights);
   public IncrementalContext getIncrementalContext(String itsrc);
   /**
    * These three methods take join lists of DBLDSWrapperSqlResultImpl.JoinTableSet, which is a
    * class from the internals package, not one of the interface types.
    */
   public void addTable(DBLayoutDataSource iinstance, List<DBLDSWrapperSqlResultImpl.JoinTableSet> joinList, String table, boolean ilog);
   public String createNaturalFromClause(List<DBLDSWrapperSqlResultImpl.JoinTableSet> neededtables, DBLayoutDataSource set);
   public String createStrictFromClause(List<DBLDSWrapperSqlResultImpl.JoinTableSet> neededtables, DBLayoutDataSource set);
   /**
    * Both conversion methods declare IMException.
    */
   public String tailorDTString(String input) throws IMException;
   public String unTailorDTString(String tailoredInput) throws IMException;
   public Properties parseIMLogsLine(Session session, String in);
   /**
    * The TableMode argument is a nested type of DBLDSWrapperNatSqlResult; of the three overloads,
    * only the one without it declares IMGeneralException.
    */
   public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDescriptor, DBLayoutDataSource item, DBLDSWrapperNatSqlResult.TableMode row);
   public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDescriptor, DBLayoutDataSource item, DBLDSWrapperNatSqlResult.TableMode row, boolean noRights, boolean cancelled);
   public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDescriptor, DBLayoutDataSource item) throws IMGeneralException;
   /**
    * Unlike the natural-join overloads, these take User as the last argument, not the first; both
    * declare IMException.
    */
   public DBLDSWrapperStrictSqlResult getDBLDSWrapperStrictSqlResult(TableDescriptor tableDescriptor, DBLayoutDataSource item, User user) throws IMException;
   public DBLDSWrapperStrictSqlResult getDBLDSWrapperStrictSqlResult(TableDescriptor tableDescriptor, DBLayoutDataSource item, User user, boolean noRights, boolean cancelled) throws IMException;
   public TableProperties getTableProperties();
   public ConfigFileResult getConfigFileResult(String filename, String tableName);
   public ConfigFileResult getConfigFileResult(String filename, String tableName, String tableAlias);
   public ConfigFileResult getConfigFileResult(String filename, String tableName, String tableAlias, boolean isp, boolean override);
   /**
    * Each ConfigFileResult overload adds arguments in order: alias, then the isp and override
    * flags, then homedir and curpath; the last two forms take TableParams instead.
    */
   public ConfigFileResult getConfigFileResult(String filename, String tableName, String tableAlias, boolean isp, boolean override, String homedir, String curpath);
   public ConfigFileResult getConfigFileResult(String filename, TableParams params);
   public ConfigFileResult getConfigFileResult(String filename, String submitpahe, TableParams params);
   public TableDescriptor getTableDescriptor();
   public TableDescriptor getTableDescriptor(String qtable);
   public TableDescriptor getTableDescriptor(boolean allowOneToMany, boolean shared, boolean ignoreActions, boolean allowManyToMany);
   /**
    * The four booleans come in the order allowOneToMany, shared, ignoreActions, allowManyToMany,
    * the same as in the overload above; their positions are easy to swap by mistake.
    */
   public TableDescriptor getTableDescriptor(String qtable, boolean allowOneToMany, boolean shared, boolean ignoreActions, boolean allowManyToMany);
   public List<String> getPrintersPrioritized();
   public String[] getPrinterOps(String printerName);
   /**
    * Seven arguments, including an int named addMainObjectRelevance and an array of object names.
    */
   public RelevantResult getRelevantResult(FieldManager fieldManager, TableParams params, int addMainObjectRelevance, String[] objectName, Session session, String searchValue, boolean add);
   public String[] getRelevantFields();
   public Properties createRelevantValues(Session session, Result result);
   public Properties createRelevantFilter(Session session, String field, Result result);
   public boolean hasRelevantArchive();
   public boolean hasRelevantInternalArchive();
   public boolean hasRelevantQRArchive();
   public SQLResult getSQLResult(TableDescriptor tableDescriptor);
   public SQLResult getSQLResult(TableDescriptor tableDescriptor, String[] qnames);
   /**
    * SQLResult can be built from a table descriptor, with optional qnames, or from a field
    * manager, params and fields.
    */
   public SQLResult getSQLResult(FieldManager fieldManager, TableParams params, String[] fields);
   /**
    * Declares IMException and takes two boolean flags after the item array.
    */
   public DBLogsResult getDBLogsResult(TableDescriptor tableDescriptor, Session session, String[] items, boolean withDefaultFilters, boolean  ctx) throws IMException;
   public int getCollectedLogsResultRowLimit();
   /**
    * distinct is passed as a String, not a boolean.
    */
   public FieldValuesResult getFieldValuesResult(TableParams tableParams, String colids, String distinct, boolean cur);
   public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor);
   public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor, DBLDSWrapperNatSqlResult.TableMode mode);
   public WorklistResult getWorklistResult(Session session, WorklistTableParams params);
   public WorklistResult getWorklistResult(Session session, WorklistTableParams params, boolean withDefaultFilters, boolean update);
   /**
    * In the next overload withDefaultFilters is the last argument, after a TableMode and rl; here
    * it comes directly after the descriptor.
    */
   public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor, boolean withDefaultFilters, boolean add);
   public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor, DBLDSWrapperNatSqlResult.TableMode _env, boolean rl, boolean withDefaultFilters);
   public StudyList getStudyList(boolean preprocess);
   public void prepareStudyListForProcess(StudyList studyList, StudyList target);
   public DcForward getDcForward();
   /**
    * Returns an int and declares IOException and InterruptedException, so callers must deal with a
    * possible thread interruption as well as I/O failure.
    */
   public int dcNotifySendMail(String home, String filter, String c, String from, String fname, String reply, String subject) throws IOException, InterruptedException;
   public DcAction getActionForColID(String colid);
   public String getMiscWhereClause(String legacyField);
   public List<IMBaseFieldManager> getFieldManagersList(EffectiveRight rights);
   public Result getCorrectionsResult(Session session, TableDescriptor tableDescriptor, String filter, boolean reset);
   public boolean isPurgeSelectorFieldManager(IMBaseFieldManager selector);
   /**
    * Dates are passed as a Hashtable of Vectors; Hashtable rejects null keys and null values.
    */
   public Table getMergeStudiesTable(TableDescriptor tableDescriptor, String startDate, Hashtable<String, Vector<String>> dates, boolean forDropdown, HoverTable chooser);
   /**
    * Output goes to the PrintWriter the caller supplies, which is why IOException is declared.
    */
   public void printCommonScript(PrintWriter out) throws IOException;
   /**
    * Takes a JspSession, while the two methods after it take a Session.
    */
   public String getBackParams(JspSession session);
   public String getBackParamsForForms(Session session);
   public String getLoginBackParams(Session session);
}
