/*
 * Serves as a stateless facade that hands out the table, list, field-manager and result
 * implementations from the internals packages behind their interface types. Most methods either
 * build a new implementation object from the caller's arguments or forward to a static method or
 * static field of one implementation class. The broker has no fields of its own, so any state
 * shared between calls lives in the static members it forwards to, such as the default field
 * manager and the table and field collections. A few methods do more work: getUserListResult and
 * getCorrectionsResult pick an implementation from their arguments, getMergeStudiesTable fills a
 * descriptor before turning it into a table, and getFieldManagersList assembles a fixed list of
 * managers.
 */
package com.calretro.pacs.app.broker.table;

import com.calretro.pacs.app.broker.table.internals.ActionCell;
import com.calretro.pacs.app.broker.table.internals.ColumnImpl;
import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.app.broker.table.internals.SimpleHeader;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.TitleTopCell;
import com.calretro.pacs.app.broker.table.internals.action.DcActionManager;
import com.calretro.pacs.app.broker.table.internals.action.DcDelete;
import com.calretro.pacs.app.broker.table.internals.action.DcForwardImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcNotify;
import com.calretro.pacs.app.broker.table.internals.action.DcPrintRep;
import com.calretro.pacs.app.broker.table.internals.action.StudyListImpl;
import com.calretro.pacs.app.broker.table.internals.action.UserListImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.CollectedLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ConfigFileResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperNatSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperStrictSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBUserListResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.FieldValuesResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMMergeResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMSQLFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.MergeAction;
import com.calretro.pacs.app.broker.table.internals.imtables.NukedStudiesFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.OrderFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.OrderResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.QCMergeResult;
import com.calretro.pacs.app.broker.table.internals.imtables.QCSchedulerResult;
import com.calretro.pacs.app.broker.table.internals.imtables.RelevantResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.RelevantTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.UserFilterListFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.UserFolderFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.UserFolderResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.UserListFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.UserWorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistPropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.GenericUserListImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.action.Action;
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
import com.calretro.pacs.common.interfaces.table.Column;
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
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.common.interfaces.table.UserFilterListFieldManager;
import com.calretro.pacs.common.interfaces.table.UserListFieldManager;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;
import mellevex.util.HoverTable;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Has no instance state, so one instance can serve any number of callers. Each factory call
 * returns a new object, except where a static member is returned. Thread safety therefore depends
 * only on the delegated classes.
 */
public class TableBroker implements TableBrokerFacade {

	/**
	 * Wraps the given descriptor in a new TableImpl. The descriptor is passed by reference, so
	 * changes made to it after this call are seen by the table. getMergeStudiesTable relies on
	 * this and fills the descriptor before calling here.
	 */
	@Override
	public Table getTable(TableDescriptor tdesc) {
		return new TableImpl(tdesc);
	}

	@Override
	public TableParams getTableParams() {
		return new TableParamsImpl();
	}

	/**
	 * The initializeParams flag is handed unchanged to TableParamsImpl, which decides whether the
	 * parameters are filled from the list descriptor. The no-argument overload above builds
	 * parameters with no descriptor at all.
	 */
	@Override
	public TableParams getTableParams(ListDescriptor listDescriptor, boolean initializeParams) {
		return new TableParamsImpl(listDescriptor, initializeParams);
	}

	/**
	 * This and the next four methods only forward to static helpers of TableParamsImpl. Their
	 * results come from whatever page registry and defaults that class keeps for the given full
	 * page name, not from any broker state.
	 */
	@Override
	public boolean isPageRegistered(String indexPage) {
		return TableParamsImpl.isPageRegistered(indexPage);
	}

	@Override
	public String[] getDefaultFields(String pageFullName, Session session) {
		return TableParamsImpl.getDefaultFields(pageFullName, session);
	}

	@Override
	public String[] getDefaultSorts(String pageFullName) {
		return TableParamsImpl.getDefaultSorts(pageFullName);
	}

	@Override
	public Properties getDefaultFilters(String pageFullName, Session session) {
		return TableParamsImpl.getDefaultFilters(pageFullName, session);
	}

	/**
	 * Forwards the field array unchanged to TableParamsImpl.decomposeFields and returns the array
	 * that method produces.
	 */
	@Override
	public String[] decomposeFields(String[] fields) {
		return TableParamsImpl.decomposeFields(fields);
	}

	@Override
	public RelevantTableParams getRelevantTableParams(ListDescriptor listDescriptor) {
		return new RelevantTableParamsImpl(listDescriptor);
	}

	/**
	 * Builds worklist parameters from a user name alone; the overloads below add a session and
	 * list name and may throw SQLException from the constructor.
	 */
	@Override
	public WorklistTableParams getWorklistTableParams(String user) {
		return new WorklistTableParamsImpl(user);
	}

	/**
	 * Passes null as the fifth constructor argument and the list UUID as the sixth. The overload
	 * below passes the same null but omits the UUID, so the two differ only in whether a list UUID
	 * reaches WorklistTableParamsImpl.
	 */
	@Override
	public WorklistTableParams getWorklistTableParams(Session session, String user, String list, String listUUID, boolean isPrefetch)
			throws SQLException {
		return new WorklistTableParamsImpl(session, user, list, isPrefetch, null, listUUID);
	}

	@Override
	public WorklistTableParams getWorklistTableParams(Session session, String user, String list, boolean isPrefetch)
			throws SQLException {
		return new WorklistTableParamsImpl(session, user, list, isPrefetch, null);
	}

	@Override
	public WorklistTableParams getWorklistTableParams(ListDescriptor listDescriptor, Session session) {
		return new WorklistTableParamsImpl(listDescriptor, session);
	}

	/**
	 * The three overloads map directly to WorklistPropertiesImpl constructors with no properties,
	 * extra properties only, or both base and extra properties.
	 */
	@Override
	public WorklistProperties getWorklistProperties() {
		return new WorklistPropertiesImpl();
	}

	@Override
	public WorklistProperties getWorklistProperties(Properties extra) {
		return new WorklistPropertiesImpl(extra);
	}

	@Override
	public WorklistProperties getWorklistProperties(Properties properties, Properties extra) {
		return new WorklistPropertiesImpl(properties, extra);
	}

	/**
	 * The four overloads create a new IMBaseFieldManagerImpl each time, optionally limited to
	 * table names and optionally reading from a given field table and type table. Callers that
	 * only need the shared default should use getDefaultFieldManager instead.
	 */
	@Override
	public IMBaseFieldManager getIMBaseFieldManager() {
		return new IMBaseFieldManagerImpl();
	}

	@Override
	public IMBaseFieldManager getIMBaseFieldManager(String[] tableNames) {
		return new IMBaseFieldManagerImpl(tableNames);
	}

	@Override
	public IMBaseFieldManager getIMBaseFieldManager(String fieldTable, String typeTable) {
		return new IMBaseFieldManagerImpl(fieldTable, typeTable);
	}

	@Override
	public IMBaseFieldManager getIMBaseFieldManager(String fieldTable, String typeTable, String[] tableNames) {
		return new IMBaseFieldManagerImpl(fieldTable, typeTable, tableNames);
	}

	/**
	 * Returns the static DEFAULTFIELDMANAGER, so every caller gets the same instance rather than a
	 * new one. Any state set on it is visible to all other users of the default manager.
	 */
	@Override
	public IMBaseFieldManager getDefaultFieldManager() {
		return IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
	}

	/**
	 * From here to getVR, each method forwards one field or table name to a static lookup of
	 * IMBaseFieldManagerImpl. The broker adds no caching, validation or null handling, so behavior
	 * on unknown names is whatever those static methods do.
	 */
	@Override
	public Set<String> getColidSet(String table) {
		return IMBaseFieldManagerImpl.getColidSet(table);
	}

	@Override
	public String getDicomTag(String field) {
		return IMBaseFieldManagerImpl.staticGetDicomTag(field);
	}

	/**
	 * The list overload maps many field names at once through staticGetDbName. getDbName(String)
	 * further down uses the single-field form of the same static method.
	 */
	@Override
	public List<String> getDbName(List<String> fields) {
		return IMBaseFieldManagerImpl.staticGetDbName(fields);
	}

	@Override
	public String getUiName(String field) {
		return IMBaseFieldManagerImpl.staticGetUiName(field);
	}

	@Override
	public boolean isCalculated(String field) {
		return IMBaseFieldManagerImpl.staticIsCalculated(field);
	}

	@Override
	public String getSqlExpression(String field) {
		return IMBaseFieldManagerImpl.staticGetSqlExpression(field);
	}

	@Override
	public List<String> getIDField(String table) {
		return IMBaseFieldManagerImpl.staticGetIDField(table);
	}

	@Override
	public String[] sortFieldsByUiName(Collection<String> fields) {
		return IMBaseFieldManagerImpl.sortFieldsByUiName(fields);
	}

	@Override
	public Set<String> getTableNames(String field) {
		return IMBaseFieldManagerImpl.staticGetTableNames(field);
	}

	@Override
	public Set<String> getTableNames(Set<String> fields) {
		return IMBaseFieldManagerImpl.staticGetTableNames(fields);
	}

	@Override
	public String getDbType(String field) {
		return IMBaseFieldManagerImpl.staticGetDbType(field);
	}

	@Override
	public String getVR(String field) {
		return IMBaseFieldManagerImpl.staticGetVR(field);
	}

	/**
	 * This and the next four getters return the static collection fields of IMBaseFieldManagerImpl
	 * themselves. The broker makes no copy, so a caller that changes the returned collection
	 * changes it for every other user of that field, unless the field already holds an
	 * unmodifiable view.
	 */
	@Override
	public List<String> getAllTables() {
		return IMBaseFieldManagerImpl.ALLTABLES;
	}

	@Override
	public Set<String> getDeletableTables() {
		return IMBaseFieldManagerImpl.DELETABLETABLES;
	}

	@Override
	public Set<String> getInternalFields() {
		return IMBaseFieldManagerImpl.INTERNALFIELDS;
	}

	@Override
	public Set<String> getAutoIncFields() {
		return IMBaseFieldManagerImpl.AUTOINCFIELDS;
	}

	@Override
	public Set<FieldPointer> getAutoGenFields() {
		return IMBaseFieldManagerImpl.AUTOGENIDFIELDS;
	}

	/**
	 * Returns the shared IDFIELDS map from table name to its identifier fields. getIDField(String)
	 * above looks up a single table through staticGetIDField instead of through this map.
	 */
	@Override
	public Map<String, List<String>> getIDFields() {
		return IMBaseFieldManagerImpl.IDFIELDS;
	}

	/**
	 * Registering a calculated field needs a session, and so does re-registering. Unregistering
	 * only needs the column id. All three change the calculated-field registration held statically
	 * in IMBaseFieldManagerImpl, which later lookups such as isCalculated and getAllCalcFields
	 * read.
	 */
	@Override
	public void registerCalcField(Session session, String colid) {
		IMBaseFieldManagerImpl.registerCalcField(session, colid);
	}

	@Override
	public void unRegisterCalcField(String colid) {
		IMBaseFieldManagerImpl.unRegisterCalcField(colid);
	}

	@Override
	public void reRegisterCalcField(Session session, String colid) {
		IMBaseFieldManagerImpl.reRegisterCalcField(session, colid);
	}

	/**
	 * getTablePrefixDefault and getTablePrefix are kept as separate static lookups in
	 * IMBaseFieldManagerImpl. The broker does not combine or fall back between them.
	 */
	@Override
	public String getTablePrefixDefault(String tableName) {
		return IMBaseFieldManagerImpl.getTablePrefixDefault(tableName);
	}

	@Override
	public String getTablePrefix(String tableName) {
		return IMBaseFieldManagerImpl.getTablePrefix(tableName);
	}

	@Override
	public String getTableUiName(String tableName) {
		return IMBaseFieldManagerImpl.getTableUiName(tableName);
	}

	/**
	 * The only table-name lookup here that declares SQLException, because the static
	 * getDefaultLocalUiName it forwards to may throw it.
	 */
	@Override
	public String getDefaultLocalUiName(String field) throws SQLException {
		return IMBaseFieldManagerImpl.getDefaultLocalUiName(field);
	}

	@Override
	public Set<String> getAllCalcFields() {
		return IMBaseFieldManagerImpl.getAllCalcFields();
	}

	@Override
	public Set<String> getAllCalcFields(String table) {
		return IMBaseFieldManagerImpl.getAllCalcFields(table);
	}

	@Override
	public String[] sortTablesByUiName(String[] tables) {
		return IMBaseFieldManagerImpl.sortTablesByUiName(tables);
	}

	@Override
	public Set<String> getColidsForDBName(String dbname) {
		return IMBaseFieldManagerImpl.getColidsForDBName(dbname);
	}

	/**
	 * Both methods take the page index and a tables parameter. getLayoutType only reports the
	 * layout type, while createFieldManager also uses the session to build a field manager for
	 * that page and those tables.
	 */
	@Override
	public String getLayoutType(String parIndexPage, String parTables) {
		return IMBaseFieldManagerImpl.getLayoutType(parIndexPage, parTables);
	}

	@Override
	public IMBaseFieldManager createFieldManager(Session session, String parIndexPage, String parTables) {
		return IMBaseFieldManagerImpl.createFieldManager(session, parIndexPage, parTables);
	}

	/**
	 * The join helpers below each take a pair of table names and forward them in the given order.
	 * Callers should not assume that swapping the left and right tables gives the same answer for
	 * isForkingConnection.
	 */
	@Override
	public List<String[]> getCommonFields(String table1, String table2) {
		return IMBaseFieldManagerImpl.getCommonFields(table1, table2);
	}

	@Override
	public Set<String> getJoinFields(String table1, String table2) {
		return IMBaseFieldManagerImpl.getJoinFields(table1, table2);
	}

	@Override
	public boolean isForkingConnection(String leftTable, String rightTable) {
		return IMBaseFieldManagerImpl.isForkingConnection(leftTable, rightTable);
	}

	@Override
	public boolean isConnected(String leftTable, String rightTable) {
		return IMBaseFieldManagerImpl.isConnected(leftTable, rightTable);
	}

	@Override
	public String getDbName(String field) {
		return IMBaseFieldManagerImpl.staticGetDbName(field);
	}

	@Override
	public String getModFlag(String field) {
		return IMBaseFieldManagerImpl.staticGetModFlag(field);
	}

	@Override
	public boolean isChar(String field) {
		return IMBaseFieldManagerImpl.staticIsChar(field);
	}

	@Override
	public boolean isDbQuoted(String field) {
		return IMBaseFieldManagerImpl.staticIsDbQuoted(field);
	}

	@Override
	public boolean isQuickSearch(String field) {
		return IMBaseFieldManagerImpl.staticIsQuickSearch(field);
	}

	@Override
	public Set<String> getDependingColids(String field) {
		return IMBaseFieldManagerImpl.staticGetDependingColids(field);
	}

	@Override
	public String getExpression(String field) {
		return IMBaseFieldManagerImpl.staticGetExpression(field);
	}

	/**
	 * Returns the option limit held for a column id by IMBaseFieldManagerImpl as a plain int.
	 */
	@Override
	public int getOptLimit(String colid) {
		return IMBaseFieldManagerImpl.getOptLimit(colid);
	}

	@Override
	public ListDescriptor getListDescriptor() {
		return new ListDescriptorImpl();
	}

	/**
	 * The list type is an int here, while getUserListResult takes a ListType enum.
	 * getListType4Table converts a table name into the int form used by this overload.
	 */
	@Override
	public ListDescriptor getListDescriptor(int listType, String listUser, String listName) {
		return new ListDescriptorImpl(listType, listUser, listName);
	}

	@Override
	public UserList getUserList() {
		return new UserListImpl();
	}

	@Override
	public int getListType4Table(String table) {
		return GenericUserListImpl.getListType4Table(table);
	}

	/**
	 * Counts the elements of the list named by the descriptor through GenericUserListImpl.
	 * IMGeneralException from that count is passed on to the caller rather than caught.
	 */
	@Override
	public int countUserListElements(Session session, ListDescriptor lDesc) throws IMGeneralException {
		return GenericUserListImpl.countListElements(session, lDesc);
	}

	@Override
	public String getUserListPrimaryPage(int listType) {
		return GenericUserListImpl.getPrimaryPage(listType);
	}

	@Override
	public boolean isUserListCompound(int listType, String user, String list) throws SQLException {
		return GenericUserListImpl.isCompound(listType, user, list);
	}

	/**
	 * The six IMFieldManager overloads mirror IMFieldManagerImpl constructors: field table, type
	 * table, one table or several tables, and optional extra fields. Each call returns a fresh
	 * manager.
	 */
	@Override
	public IMFieldManager getIMFieldManager() {
		return new IMFieldManagerImpl();
	}

	@Override
	public IMFieldManager getIMFieldManager(String fieldTable, String typeTable) {
		return new IMFieldManagerImpl(fieldTable, typeTable);
	}

	@Override
	public IMFieldManager getIMFieldManager(String fieldTable, String typeTable, String[] tableNames) {
		return new IMFieldManagerImpl(fieldTable, typeTable, tableNames);
	}

	@Override
	public IMFieldManager getIMFieldManager(String fieldTable, String typeTable, String tableName) {
		return new IMFieldManagerImpl(fieldTable, typeTable, tableName);
	}

	@Override
	public IMFieldManager getIMFieldManager(String fieldTable, String typeTable, String[] tableNames, String[] extraFields) {
		return new IMFieldManagerImpl(fieldTable, typeTable, tableNames, extraFields);
	}

	@Override
	public IMFieldManager getIMFieldManager(String fieldTable, String typeTable, String tableName, String[] extraFields) {
		return new IMFieldManagerImpl(fieldTable, typeTable, tableName, extraFields);
	}

	/**
	 * Same pattern as the IMFieldManager overloads, but builds IMSQLFieldManagerImpl for either
	 * one table name or an array of them.
	 */
	@Override
	public IMSQLFieldManager getIMSQLFieldManager(String fieldTable, String typeTable, String[] tableNames) {
		return new IMSQLFieldManagerImpl(fieldTable, typeTable, tableNames);
	}

	@Override
	public IMSQLFieldManager getIMSQLFieldManager(String fieldTable, String typeTable, String tableName) {
		return new IMSQLFieldManagerImpl(fieldTable, typeTable, tableName);
	}

	@Override
	public ArchivesFieldManager getArchivesFieldManager(ArchivesFieldManager.MODE mode, ArchivesFieldManager.ISSUER issuer) {
		return new ArchivesFieldManagerImpl(mode, issuer);
	}

	@Override
	public UserFilterListFieldManager getUserFilterListFieldManager(int listType) {
		return new UserFilterListFieldManagerImpl(listType);
	}

	@Override
	public UserFolderFieldManager getUserFolderFieldManager() {
		return new UserFolderFieldManagerImpl();
	}

	/**
	 * The manager is built around the given user list. getFieldManagersList builds one the same
	 * way after setting the list type and rights.
	 */
	@Override
	public UserListFieldManager getUserListFieldManager(UserList userList) {
		return new UserListFieldManagerImpl(userList);
	}

	@Override
	public OrderFieldManager getOrderFieldManager() {
		return new OrderFieldManagerImpl();
	}

	/**
	 * The two OrderResult overloads differ only in the extra pstyiuid string, which is inserted
	 * before the cFields argument in the constructor call.
	 */
	@Override
	public OrderResult getOrderResult(FieldManager fieldManager, TableDescriptor tableDescriptor, String[] requiredFields,
			String[] cFields) {
		return new OrderResultImpl(fieldManager, tableDescriptor, requiredFields, cFields);
	}

	@Override
	public OrderResult getOrderResult(FieldManager fieldManager, TableDescriptor tableDescriptor, String[] requiredFields,
			String pstyiuid, String[] cFields) {
		return new OrderResultImpl(fieldManager, tableDescriptor, requiredFields, pstyiuid, cFields);
	}

	/**
	 * Picks the implementation from the list type: ListType.WORKLIST gives a
	 * UserWorklistResultImpl, and any other value, null included, gives a DBUserListResultImpl. An
	 * IMGeneralException from either constructor is handed to Helper.defaultCatch and the method
	 * returns null, so callers must check for null. Other exceptions are not caught.
	 */
	@Override
	public UserListResult getUserListResult(TableDescriptor tableDescriptor, ListType listType, Session sess) {
		UserListResult result;
		try {
			result = listType == ListType.WORKLIST ? new UserWorklistResultImpl(tableDescriptor, listType, sess)
					: new DBUserListResultImpl(tableDescriptor, listType, sess);
		} catch (IMGeneralException e) {
			result = null;
			Helper.defaultCatch(e);
		}
		return result;
	}

	@Override
	public UserFolderResult getUserFolderResult(TableDescriptor tableDescriptor, Session session) {
		return new UserFolderResultImpl(tableDescriptor, session);
	}

	@Override
	public IMMergeResult getIMMergeResult(Result[] results, FieldManager fieldManager, TableParams tableParams,
			String[] requiredFields) {
		return new IMMergeResultImpl(results, fieldManager, tableParams, requiredFields);
	}

	/**
	 * The peer overload may throw IMException from its constructor. The second overload takes a
	 * ready field manager and table parameters, and its cleanupOnClose flag is passed straight
	 * through.
	 */
	@Override
	public ArchivesResult getArchivesResult(Session session, TableDescriptor tableDescriptor, String peer) throws IMException {
		return new ArchivesResultImpl(session, tableDescriptor, peer);
	}

	@Override
	public ArchivesResult getArchivesResult(Session session, ArchivesFieldManager fieldManager, TableParams tableParams,
			String[] requiredFields, boolean cleanupOnClose) {
		return new ArchivesResultImpl(session, fieldManager, tableParams, requiredFields, cleanupOnClose);
	}

	/**
	 * Returns the IncrementalContextImpl nested in DBLDSWrapperSqlResultImpl, built from the
	 * context string.
	 */
	@Override
	public IncrementalContext getIncrementalContext(String context) {
		return new DBLDSWrapperSqlResultImpl.IncrementalContextImpl(context);
	}

	/**
	 * Adds a table to the caller's join list through the static helper. The list is passed by
	 * reference, so later calls to createNaturalFromClause or createStrictFromClause see the
	 * tables added here.
	 */
	@Override
	public void addTable(DBLayoutDataSource dblds, List<DBLDSWrapperSqlResultImpl.JoinTableSet> tables, String table, boolean isInnerJoin) {
		DBLDSWrapperSqlResultImpl.addTable(dblds, tables, table, isInnerJoin);
	}

	/**
	 * Both FROM-clause builders pass null as the third argument of the static helper, so callers
	 * of the facade cannot supply it.
	 */
	@Override
	public String createNaturalFromClause(List<DBLDSWrapperSqlResultImpl.JoinTableSet> tables, DBLayoutDataSource dblds) {
		return DBLDSWrapperSqlResultImpl.createNaturalFromClause(tables, dblds, null);
	}

	@Override
	public String createStrictFromClause(List<DBLDSWrapperSqlResultImpl.JoinTableSet> tables, DBLayoutDataSource dblds) {
		return DBLDSWrapperSqlResultImpl.createStrictFromClause(tables, dblds, null);
	}

	/**
	 * tailorDTString and unTailorDTString forward a date-time string to IMLogsResultImpl and let
	 * its IMException reach the caller.
	 */
	@Override
	public String tailorDTString(String dtString) throws IMException {
		return IMLogsResultImpl.tailorDTString(dtString);
	}

	@Override
	public String unTailorDTString(String dtString) throws IMException {
		return IMLogsResultImpl.unTailorDTString(dtString);
	}

	@Override
	public Properties parseIMLogsLine(Session session, String line) {
		return IMLogsResultImpl.parseLine(session, line);
	}

	/**
	 * The facade takes the user first, but the constructor expects descriptor, data source, user
	 * and table mode. The three overloads below add or drop the table mode and the hide flags.
	 * Only the overload without a table mode declares IMGeneralException.
	 */
	@Override
	public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDesc,
			DBLayoutDataSource dataSource, DBLDSWrapperNatSqlResult.TableMode tableMode) {
		return new DBLDSWrapperNatSqlResultImpl(tableDesc, dataSource, user, tableMode);
	}

	@Override
	public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDesc,
			DBLayoutDataSource dataSource, DBLDSWrapperNatSqlResult.TableMode tableMode, boolean hideInternalRecords, boolean hideDeletedRecords) {
		return new DBLDSWrapperNatSqlResultImpl(tableDesc, dataSource, user, tableMode, hideInternalRecords, hideDeletedRecords);
	}

	@Override
	public DBLDSWrapperNatSqlResult getDBLDSWrapperNatSqlResult(User user, TableDescriptor tableDesc,
			DBLayoutDataSource dataSource) throws IMGeneralException {
		return new DBLDSWrapperNatSqlResultImpl(tableDesc, dataSource, user);
	}
	
	/**
	 * Unlike the natural wrapper, the strict wrapper already takes its arguments in constructor
	 * order. Both overloads may throw IMException, and the second passes the two hide flags
	 * through.
	 */
	@Override
	public DBLDSWrapperStrictSqlResult getDBLDSWrapperStrictSqlResult(TableDescriptor tableDesc,
			DBLayoutDataSource dataSource, User user) throws IMException {
		return new DBLDSWrapperStrictSqlResultImpl(tableDesc,
				dataSource, user);
	}

	@Override
	public DBLDSWrapperStrictSqlResult getDBLDSWrapperStrictSqlResult(TableDescriptor tableDesc,
			DBLayoutDataSource dataSource, User user, boolean hideInternalRecords, boolean hideDeletedRecords) throws IMException {
		return new DBLDSWrapperStrictSqlResultImpl(tableDesc,
				dataSource, user, hideInternalRecords, hideDeletedRecords);
	}

	@Override
	public TableProperties getTableProperties() {
		return new TablePropertiesImpl();
	}

	/**
	 * The six overloads map to ConfigFileResultImpl constructors. They take a column id with a
	 * prefix, an explicit file name with default and user paths, sort and case flags, or table
	 * parameters that the implementation reads instead of separate flags.
	 */
	@Override
	public ConfigFileResult getConfigFileResult(String colid, String prefix) {
		return new ConfigFileResultImpl(colid, prefix);
	}

	@Override
	public ConfigFileResult getConfigFileResult(String fileName, String defaultPath, String userPath) {
		return new ConfigFileResultImpl(fileName, defaultPath, userPath);
	}

	@Override
	public ConfigFileResult getConfigFileResult(String colid, String fileName, String prefix, boolean dontSort,
			boolean caseInsensitive) {
		return new ConfigFileResultImpl(colid, fileName, prefix, dontSort, caseInsensitive);
	}

	@Override
	public ConfigFileResult getConfigFileResult(String colid, String fileName, String prefix, boolean dontSort,
			boolean caseInsensitive, String defaultPath, String userPath) {
		return new ConfigFileResultImpl(colid, fileName, prefix, dontSort, caseInsensitive, defaultPath, userPath);
	}

	@Override
	public ConfigFileResult getConfigFileResult(String colid, TableParams tableParams) {
		return new ConfigFileResultImpl(colid, tableParams);
	}

	@Override
	public ConfigFileResult getConfigFileResult(String colid, String fileName, TableParams tableParams) {
		return new ConfigFileResultImpl(colid, fileName, tableParams);
	}

	@Override
	public TableDescriptor getTableDescriptor() {
		return new TableDescriptorImpl();
	}

	@Override
	public TableDescriptor getTableDescriptor(String index) {
		return new TableDescriptorImpl(index);
	}

	/**
	 * The four flags are passed in the same order as the constructor expects: sortable,
	 * filterable, paging, refresh. The longer overload only adds the index page before them.
	 */
	@Override
	public TableDescriptor getTableDescriptor(boolean sortable, boolean filterable, boolean pageing, boolean refresh) {
		return new TableDescriptorImpl(sortable, filterable, pageing, refresh);
	}

	@Override
	public TableDescriptor getTableDescriptor(String indexPage, boolean sortable, boolean filterable, boolean pageing, boolean refresh) {
		return new TableDescriptorImpl(indexPage, sortable, filterable, pageing, refresh);
	}

	/**
	 * Both printer queries are static helpers of DcPrintRep. The operations for a printer are
	 * looked up by the same printer name string that the prioritized list holds.
	 */
	@Override
	public List<String> getPrintersPrioritized() {
		return DcPrintRep.getPrintersPrioritized();
	}

	@Override
	public String[] getPrinterOps(String printer) {
		return DcPrintRep.getPrinterOps(printer);
	}

	/**
	 * The session parameter is named is here but reaches RelevantResultImpl as its fifth argument,
	 * after the required fields and before the study and prefetch flag.
	 */
	@Override
	public RelevantResult getRelevantResult(FieldManager fieldManager, TableParams tableParams, int mode,
			String[] requiredFields, Session is, String study, boolean isPrefetch) {
		return new RelevantResultImpl(fieldManager, tableParams, mode, requiredFields, is, study, isPrefetch);
	}

	@Override
	public String[] getRelevantFields() {
		return RelevantResultImpl.getRelevFields();
	}

	/**
	 * Both builders read from a Result that the caller supplies. The filter variant also takes the
	 * base study. Both return Properties built by static helpers of RelevantResultImpl.
	 */
	@Override
	public Properties createRelevantValues(Session session, Result result) {
		return RelevantResultImpl.createRelevValues(session, result);
	}

	@Override
	public Properties createRelevantFilter(Session session, String baseStudy, Result result) {
		return RelevantResultImpl.createRelevFilter(session, baseStudy, result);
	}

	/**
	 * The three archive checks forward to static RelevantResultImpl methods. The broker keeps no
	 * record of which archives are configured.
	 */
	@Override
	public boolean hasRelevantArchive() {
		return RelevantResultImpl.hasArchive();
	}

	@Override
	public boolean hasRelevantInternalArchive() {
		return RelevantResultImpl.hasInternalArchive();
	}

	@Override
	public boolean hasRelevantQRArchive() {
		return RelevantResultImpl.hasQRArchive();
	}

	@Override
	public SQLResult getSQLResult(TableDescriptor tableDescriptor) {
		return new SQLResultImpl(tableDescriptor);
	}

	/**
	 * The idFields array is handed to SQLResultImpl together with the descriptor. The third
	 * overload builds from a field manager and table parameters instead of a descriptor.
	 */
	@Override
	public SQLResult getSQLResult(TableDescriptor tableDescriptor, String[] idFields) {
		return new SQLResultImpl(tableDescriptor, idFields);
	}

	@Override
	public SQLResult getSQLResult(FieldManager fieldManager, TableParams tableParams, String[] requiredFields) {
		return new SQLResultImpl(fieldManager, tableParams, requiredFields);
	}

	@Override
	public DBLogsResult getDBLogsResult(TableDescriptor tableDescriptor, Session session, String[] reqFields, boolean forceTimestamp,
			boolean isBilling) throws IMException {
		return new DBLogsResultImpl(tableDescriptor, session, reqFields, forceTimestamp, isBilling);
	}

	/**
	 * Exposes the static ROWLIMIT of CollectedLogsResultImpl as an int; the broker neither builds
	 * a collected-logs result nor applies the limit itself.
	 */
	@Override
	public int getCollectedLogsResultRowLimit() {
		return CollectedLogsResultImpl.ROWLIMIT;
	}

	@Override
	public FieldValuesResult getFieldValuesResult(TableParams tableParams, String table, String field, boolean caseInsensitive) {
		return new FieldValuesResultImpl(tableParams, table, field, caseInsensitive);
	}

	/**
	 * Each WorklistResult overload puts the session after the descriptor or parameters when
	 * calling the constructor, which is the reverse of the facade's own order. The listWholeTable
	 * and hideDeleted flags are passed in that order.
	 */
	@Override
	public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor) {
		return new WorklistResultImpl(tableDescriptor, session);
	}

	@Override
	public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor, DBLDSWrapperNatSqlResult.TableMode tableMode) {
		return new WorklistResultImpl(tableDescriptor, session, tableMode);
	}

	@Override
	public WorklistResult getWorklistResult(Session session, WorklistTableParams tPars) {
		return new WorklistResultImpl(tPars, session);
	}

	@Override
	public WorklistResult getWorklistResult(Session session, WorklistTableParams tPars, boolean listWholeTable, boolean hideDeleted) {
		return new WorklistResultImpl(tPars, session, listWholeTable, hideDeleted);
	}

	@Override
	public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor, boolean listWholeTable, boolean hideDeleted) {
		return new WorklistResultImpl(tableDescriptor, session, listWholeTable, hideDeleted);
	}

	@Override
	public WorklistResult getWorklistResult(Session session, TableDescriptor tableDescriptor, DBLDSWrapperNatSqlResult.TableMode tableMode, boolean listWholeTable,
			boolean hideDeleted) {
		return new WorklistResultImpl(tableDescriptor, session, tableMode, listWholeTable, hideDeleted);
	}

	@Override
	public StudyList getStudyList(boolean useList) {
		return new StudyListImpl(useList);
	}

	/**
	 * Hands both lists to the static StudyListImpl.prepareForProcess, which works on them in
	 * place. Nothing is returned.
	 */
	@Override
	public void prepareStudyListForProcess(StudyList processedList, StudyList newList) {
		StudyListImpl.prepareForProcess(processedList, newList);
	}

	@Override
	public DcForward getDcForward() {
		return new DcForwardImpl();
	}

	/**
	 * Returns the int result of DcNotify.sendMail unchanged. IOException and InterruptedException
	 * from sending are passed to the caller.
	 */
	@Override
	public int dcNotifySendMail(String httpServer, String address, String fromName, String subject, String messageTxt, String messageHTML,
			String user) throws IOException, InterruptedException {
		return DcNotify.sendMail(httpServer, address, fromName, subject, messageTxt, messageHTML, user);
	}

	@Override
	public DcAction getActionForColID(String colID) {
		return DcActionManager.getActionForColID(colID);
	}

	/**
	 * Forwards the parameter to createHideDeletedWhereClause, so the clause returned is the one
	 * that static helper builds from param.
	 */
	@Override
	public String getMiscWhereClause(String param) {
		return DBLDSWrapperSqlResultImpl.createHideDeletedWhereClause(param);
	}

	/**
	 * Changes the caller's descriptor before building the table. One WorklistPropertiesImpl
	 * becomes the descriptor's properties and is also passed to both the merge action and the
	 * title cell, so all three work on the same properties object. A single action column on field
	 * SYUI is added under the key _FIRST, and a one-element array replaces the descriptor's top
	 * cells. The result is then wrapped by getTable.
	 */
	@Override
	public Table getMergeStudiesTable(TableDescriptor desc, String primary, Hashtable<String, Vector<String>> studyProblem, boolean isInput,
			HoverTable hover) {
		WorklistProperties tprop = new WorklistPropertiesImpl();
		desc.setTableProperties(tprop);
		Action act[] = new Action[1];
		act[0] = new MergeAction(tprop, primary, studyProblem, isInput, hover);
		Column col = new ColumnImpl(new SimpleHeader(LocalizedMessage.getSimpleMessage("MERGESTUDIES_PRIMARY_STUDY")), new ActionCell("SYUI", act), "SYUI");
		desc.addExtraColumn("_FIRST", col);
		TopCell topCell[] = new TopCell[1];
		topCell[0] = new TitleTopCell(tprop, LocalizedMessage.getSimpleMessage("CASES_MERGE_MERGE_STUDIES"));
		desc.setTopCells(topCell);
		return getTable(desc);
	}

	/**
	 * Builds new managers on every call, in a fixed order of five: user list, user folder, order,
	 * base IM and nuked studies. The user list behind the first one gets list type 0 and the given
	 * rights before its manager is created. The returned ArrayList belongs to the caller and can
	 * be changed.
	 */
	@Override
	public List<IMBaseFieldManager> getFieldManagersList(EffectiveRight userRights) {

		UserList userList = getUserList();
		userList.setListType(0);
		userList.setListUserRights(userRights);

		List<IMBaseFieldManager> fieldManagers = new ArrayList<>();
		fieldManagers.add(new UserListFieldManagerImpl(userList));
		fieldManagers.add(new UserFolderFieldManagerImpl());
		fieldManagers.add(new OrderFieldManagerImpl());
		fieldManagers.add(new IMBaseFieldManagerImpl());
		fieldManagers.add(new NukedStudiesFieldManagerImpl());

		return fieldManagers;
	}

	/**
	 * Only the exact, case-sensitive string studies selects QCSchedulerResult, and then isMore is
	 * not used. Calling equals on the literal means a null mode gives QCMergeResult instead of
	 * throwing.
	 */
	@Override
	public Result getCorrectionsResult(Session session, TableDescriptor tdesc, String parMode, boolean isMore) {
		return "studies".equals(parMode) ? new QCSchedulerResult(session, tdesc) : new QCMergeResult(session, tdesc, isMore);
	}

	/**
	 * The check is by type: true only when the manager is a DcDelete.PurgeSelectorFieldManager or
	 * a subclass of it. A null manager gives false.
	 */
	@Override
	public boolean isPurgeSelectorFieldManager(IMBaseFieldManager fm) {
		return fm instanceof DcDelete.PurgeSelectorFieldManager;
	}

	/**
	 * Writes the shared table script through TableImpl to the given writer. IOException from
	 * writing reaches the caller.
	 */
	@Override
	public void printCommonScript(PrintWriter out) throws IOException {
		TableImpl.printCommonScript(out);
	}

	/**
	 * The three back-parameter helpers forward to TableParamsImpl. The first reads a JspSession,
	 * while the form and login variants take the user-manager Session.
	 */
	@Override
	public String getBackParams(JspSession js) {
		return TableParamsImpl.getBackParams(js);
	}

	@Override
	public String getBackParamsForForms(Session is) {
		return TableParamsImpl.getBackParamsForForms(is);
	}

	@Override
	public String getLoginBackParams(Session is) {
		return TableParamsImpl.getLoginBackParams(is);
	}

}
