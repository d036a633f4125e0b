/*
 * Generic base for managers that read, count, update and delete the rows of one database table,
 * wrapping each row as an entity of type R whose columns are described by the enum T. The
 * constructor resolves the table name, and a layout name prefixed with "single_table_", from the
 * environment entry named by the first enum constant. Query methods build SQL text with one "?"
 * per filter value, take a cached prepared statement, bind values in the order the placeholders
 * were written, and map each row through fillInEntity into the subclass's createNewEntity.
 * Single-entity reads, deletes by id and persisting go through the record layer and entity commit,
 * while bulk deletes and updates run DELETE or UPDATE statements directly.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class DVCLEntityManagerBase<T extends Enum<T> & DVCLEntityEnum, R extends DVCLEntity<T>> {

	/**
	 * Table name used in every SQL statement this class builds.
	 */
	protected final String m_tableName;

	/**
	 * Layout name used to create empty records and to load records by row id.
	 */
	protected final String m_layoutType;

	/**
	 * The layout name is the environment value for the given key, prefixed with "single_table_".
	 */
	static String getSingleTableLayout(String tableEnv) {

		return "single_table_" + IMEnv.getEnv(tableEnv);
	}

	protected static List<String> toList(String... vals) {
		return Arrays.asList(vals);
	}

	/**
	 * Reads table name and layout type from the table env of the enum's first constant
	 * 
	 * @param clazz
	 */
	public DVCLEntityManagerBase(Class<T> clazz) {

		// The enum must have at least one constant, because the table env name is read from index
		// 0 of its constants.
		m_tableName = IMEnv.getEnv(clazz.getEnumConstants()[0].getTableEnvName());
		m_layoutType = getSingleTableLayout(clazz.getEnumConstants()[0].getTableEnvName());
	}

	/**
	 * On a SQLException the stack trace is printed and an empty list is returned, so a failure
	 * looks the same as an empty table.
	 */
	public List<R> getEntitiesNoThrow() {
		
		try {
			return getEntities();
		} catch (SQLException e) {
			e.printStackTrace();
			
			return new ArrayList<R>();
		}
	}
	
	/**
	 * get all available entities
	 */
	public List<R> getEntities() throws SQLException {

		List<R> entities = new ArrayList<R>();

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM " + m_tableName);

		// Try-with-resources closes the result set and then the statement, even when fillInEntity
		// throws.
		try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString());
				ResultSet rs = select.executeQuery();) {

			while (rs.next()) {
				entities.add(fillInEntity(rs));
			}
		}
		return entities;
	}

	public DBLDSRecord createNewRecord() {

		// Creates a fresh entry for this layout and hands back its root record, which is not yet
		// tied to any database row.
		return (DBLDSRecord) DBLDSEntry.createNewEntry(m_layoutType).getRootRecord();
	}


	/**
	 * Subclasses wrap the given record in their concrete entity type; every read path ends here.
	 */
	protected abstract R createNewEntity(DBLDSRecord rec);

	public R createNewEntity() {

		return createNewEntity(createNewRecord());
	}



	public  int getEntitiesCount() throws SQLException{
		// With null filters, getPSByFilters produces plain "SELECT count(*) FROM table" with no
		// WHERE clause.
		return getEntitiesCountByFilters(null);
	}

	/**
	 * A call with exactly one value resolves to this overload rather than the varargs one below,
	 * because Java picks fixed-arity methods before varargs.
	 */
	public int getEntitiesCountByField(T field, Object value) throws SQLException {
		Map<T, DVCLEntityFilter> filters = new HashMap<T, DVCLEntityFilter>();
		
		DVCLEntityFilter filter = new DVCLEntityFilter(value);
		filters.put(field, filter);
		
		return getEntitiesCountByFilters(filters);
	}
	
	public int getEntitiesCountByFilters(Map<T, DVCLEntityFilter> filters) throws SQLException {
		
		try (SmartPreparedStatement select = getPSByFilters("count(*)", null, null, filters, null, null,
				null); ResultSet rs = select.executeQuery();) {

			// Returns the first column of the first row, or -1 when the result set has no row.
			if (rs.next())
				return rs.getInt(1);
		}
		
		return -1;
	}
	
	/**
	 * get max of fieldMax where filterField is one of filterValue
	 * 
	 * @param fieldMax
	 * @param filterField
	 * @return
	 * @throws SQLException
	 */
	public Integer getFieldMax(T fieldMax, T filterField, Object... filterValue) throws SQLException {

		// The resolved array, not the raw arguments, decides how many placeholders are written and
		// bound.
		filterValue = SpsTools.resolveListParams(filterValue);

		StringBuilder query = new StringBuilder();
		query.append("SELECT max( " + fieldMax.getDbName() + " ) as max FROM " + m_tableName + " WHERE "
				+ filterField.getDbName() + " in (");
		// Writes one "?" per value, so three values give "in (?,?,?)".
		query.append("?");
		for (int i = 1; i < filterValue.length; i++)
			query.append(",?");
		query.append(")");

		try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString());) {

			for (int i = 0; i < filterValue.length; i++)
				select.setObjArg(i + 1, filterValue[i]);

			try (ResultSet rs = select.executeQuery();) {
				if (rs.next()) {

					// Read as a string so that a SQL NULL maximum, for example when no row
					// matches, can be returned as null.
					String maxStr = rs.getString("max");
					if (maxStr == null)
						return null;
					try {
						int max = Integer.parseInt(maxStr);
						return max;

					} catch (NumberFormatException ex) {

						// A value that does not parse as an int is reported and the method falls
						// through to return null.
						Helper.defaultCatch(ex);
					}
				}
			}

		}
		return null;
	}

	/**
	 * get all available entities equal to value
	 * 
	 * @param filterField
	 * @param filterValue
	 */

	public List<R> getEntitiesByField(T filterField, Object... filterValue) throws SQLException {

		// Defaults to no ordering; the asc flag only matters once an order field is given.
		return getEntitiesByField(null, true, filterField, filterValue);
	}

	public List<R> getEntitiesByField(T orderField, T filterField, Object... filterValue) throws SQLException {

		return getEntitiesByField(orderField, true, filterField, filterValue);
	}

	public List<R> getEntitiesByField(T orderField, Boolean asc, T filterField, Object... filterValue)
			throws SQLException {

		filterValue = SpsTools.resolveListParams(filterValue);

		// With no filter values the field is not restricted, so every entity in the table is
		// returned.
		if (filterValue == null || filterValue.length == 0)
			return getEntities();

		List<R> entities = new ArrayList<R>();

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM " + m_tableName + " WHERE " + filterField.getDbName() + " in (");
		query.append("?");
		for (int i = 1; i < filterValue.length; i++)
			query.append(",?");
		query.append(")");

		if (orderField != null)
		{
			query.append(" order by " + orderField.getDbName());
			// A null asc counts as ascending; only an explicit false appends " desc".
			if (asc != null && !asc)
				query.append(" desc");
		}

		try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString());) {

			for (int i = 0; i < filterValue.length; i++)
				select.setObjArg(i + 1, filterValue[i]);

			try (ResultSet rs = select.executeQuery();) {
				while (rs.next()) {
					entities.add(fillInEntity(rs));
				}
			}
		}
		return entities;
	}

	public List<R> getEntitiesByFields(T f1, Object val1, T f2, Object val2) throws SQLException {

		Map<T, DVCLEntityFilter> map = new HashMap<T, DVCLEntityFilter>();
		// If f1 and f2 are the same field, the second put replaces the first, so only val2 is
		// applied.
		map.put(f1, new DVCLEntityFilter(val1));
		map.put(f2, new DVCLEntityFilter(val2));

		return getEntitiesByFilters(null, null, map, null, null);
	}

	public List<R> getEntitiesByFilters(Map<T, DVCLEntityFilter> filters) throws SQLException {
		
		return getEntitiesByFilters(null, null, filters, null, null);
	}
	
	public List<R> getEntitiesByFilters(T orderField, Boolean asc, Map<T, DVCLEntityFilter> filters)
			throws SQLException {
		return getEntitiesByFilters(orderField, asc, filters, null);
	}

	public List<R> getEntitiesByFilters(T orderField, Boolean asc, Map<T, DVCLEntityFilter> filters, Integer limit)
			throws SQLException {

		return getEntitiesByFilters(orderField, asc, filters, null, null, limit);
	}

	public List<R> getEntitiesByFilters(Map<T, DVCLEntityFilter> filters, List<String> joinTables,
			Map<String, DVCLEntityFilter> joinFilters) throws SQLException {

		return getEntitiesByFilters(null, null, filters, joinTables, joinFilters);
	}

	public List<R> getEntitiesByFilters(T orderField, Boolean asc, Map<T, DVCLEntityFilter> filters,
			List<String> joinTables, Map<String, DVCLEntityFilter> joinFilters) throws SQLException {

		return getEntitiesByFilters(orderField, asc, filters, joinTables, joinFilters, null);
	}

	public List<R> getEntitiesByFilters(T orderField, Boolean asc, Map<T, DVCLEntityFilter> filters,
			List<String> joinTables, Map<String, DVCLEntityFilter> joinFilters, Integer limit) throws SQLException {

		List<R> entities = new ArrayList<R>();

		// if there are no filters at all, select all records from table
		if ((filters == null || filters.size() == 0) && (joinFilters == null || joinFilters.size() == 0)) {

			return getEntities();
		}

		// Selecting only this table's columns keeps joined columns out of the rows that
		// fillInEntity maps.
		try (SmartPreparedStatement select = getPSByFilters(m_tableName + ".*", orderField, asc, filters, joinTables,
				joinFilters, limit); ResultSet rs = select.executeQuery();) {
			while (rs.next()) {
				entities.add(fillInEntity(rs));
			}

		}
		return entities;
	}

	// joins each of the given tables with a natural left join
	private String fromClause(List<String> joinTables) {
		StringBuilder res = new StringBuilder(m_tableName);
		if (joinTables != null) {
			for (String joinTable : joinTables) {
				// A natural join matches on every column name the two tables share; the left join
				// keeps rows of the main table that have no match.
				res.append(" natural left join ").append(joinTable);
			}
		}
		return res.toString();
	}

	private SmartPreparedStatement getPSByFilters(String selectClause, T orderField, Boolean asc,
			Map<T, DVCLEntityFilter> filters, List<String> joinTables, Map<String, DVCLEntityFilter> joinFilters,
			Integer limit) throws SQLException {

		// The keys are copied once into a list so that the order used to write placeholders is
		// exactly the order used to bind values further down.
		Vector<T> filterKeys = new Vector<T>();

		if (filters != null)
			filterKeys.addAll(filters.keySet());

		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append(selectClause).append(" FROM ").append(fromClause(joinTables));

		if (filterKeys.size() > 0) {
			Iterator<T> filterIter = filterKeys.iterator();
			T filterField = filterIter.next();
			// Each condition is the filter's function name, the column, the function end and the
			// relation sign followed by "?", concatenated with no spaces; with empty function
			// parts and a relation sign of "=", the result would be "col=?".
			query.append(" WHERE ").append(filters.get(filterField).getFunctionName())
					.append(filterField.getDbName()).append(filters.get(filterField).getFunctionEnd())
					.append(filters.get(filterField).getRelSign()).append("?");

			filterIter.forEachRemaining(ff -> {
				query.append(" AND ").append(filters.get(ff).getFunctionName()).append(ff.getDbName())
						.append(filters.get(ff).getFunctionEnd()).append(filters.get(ff).getRelSign()).append("?");
			});
		}

		Vector<String> joinKeys = new Vector<String>();

		if (joinFilters != null)
			joinKeys.addAll(joinFilters.keySet());

		if (joinKeys.size() > 0) {
			Iterator<String> joinIterator = joinKeys.iterator();
			// Join filter keys are written as raw column expressions without function wrapping;
			// the first one opens the WHERE only when there are no table filters. Otherwise the
			// iterator has not advanced and every join key is prefixed with AND.
			if (filterKeys.size() == 0) {
				String firstKey = joinIterator.next();
				query.append(" WHERE ").append(firstKey).append(joinFilters.get(firstKey).getRelSign()).append("?");
			}

			joinIterator.forEachRemaining(ff -> {
				query.append(" AND ").append(ff).append(joinFilters.get(ff).getRelSign()).append("?");
			});
		}

		if (orderField != null) {
			query.append(" order by " + orderField.getDbName());
			if (asc != null && !asc)
				query.append(" desc");
		}

		if (limit != null)
			query.append(" limit " + limit);

		Helper.DEBUG("getPSByFilters query:" + query);

		SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString());
		// The index is declared outside the loop so join values continue numbering after the table
		// filters: with two table filters and one join filter, the join value is bound at position
		// 3.
		int i;
		for (i = 0; i < filterKeys.size(); i++) {
			select.setObjArg(i + 1, filters.get(filterKeys.get(i)).getValue());
		}

		for (String ff : joinKeys) {
			select.setObjArg(i + 1, joinFilters.get(ff).getValue());
			i++;
		}

		// The statement is returned open, so the caller must close it; both callers in this class
		// do so with try-with-resources.
		return select;
	}

	/**
	 * Returns the distinct values of one column as strings; unlike getPSByFilters, the conditions
	 * use only the column and relation sign, with no function name or end around the column.
	 */
	public List<String> getValuesByFilters(T field, T orderField, Boolean asc, Map<T, DVCLEntityFilter> filters)
			throws SQLException {

		List<String> res = new ArrayList<String>();

		StringBuilder query = new StringBuilder("SELECT distinct " + field.getDbName() + " FROM " + m_tableName);

		Vector<T> filterKeys = new Vector<T>();

		if (filters != null && filters.size() > 0) {

			filterKeys.addAll(filters.keySet());
			Iterator<T> filterFields = filterKeys.iterator();
			T filterField = filterFields.next();

			query.append(" WHERE ").append(filterField.getDbName()).append(filters.get(filterField).getRelSign())
					.append("?");

			filterFields.forEachRemaining(ff -> {
				query.append(" AND ").append(ff.getDbName()).append(filters.get(ff).getRelSign()).append("?");
			});
		}

		if (orderField != null) {
			query.append(" order by ").append(orderField.getDbName());
			if (asc != null && !asc)
				query.append(" desc");
		}

		try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString());) {

			for (int i = 0; i < filterKeys.size(); i++) {
				select.setObjArg(i + 1, filters.get(filterKeys.get(i)).getValue());
			}
			try (ResultSet rs = select.executeQuery();) {
				while (rs.next()) {
					// Each value is read by the column's database name, which matches because the
					// select list holds only that column.
					res.add(rs.getString(field.getDbName()));
				}
			}
		}
		return res;
	}

	protected boolean exists(List<String> rowid) {

		// Checks through the layout's default data source whether a record with this row id
		// exists.
		return (EntryLayoutFactory.getDefaultDBLDS(m_layoutType).existsRecord(rowid));
	}

	protected R getEntity(List<String> rowid) throws SQLException {

		DBLDSEntry entry = DBLDSEntry.createEntryFromDB(m_layoutType, rowid);

		DBLDSRecord rec = (DBLDSRecord) entry.getRootRecord();
		// A record flagged as deleted is treated as absent and yields null instead of an entity.
		if (rec.isDeleted())
			return null;

		return createNewEntity(rec);
	}

	/**
	 * Returns null both for a record flagged as deleted and after a SQLException, which is
	 * reported through Helper.defaultCatch.
	 */
	protected R getEntityNoThrow(List<String> rowid) {

		try {
			return getEntity(rowid);
		} catch (SQLException e) {

			Helper.defaultCatch(e);
		}
		return null;
	}

	public R fillInEntity(ResultSet rs) throws SQLException {

		// A fresh empty record is filled from the current row only; the caller must already have
		// positioned the result set with next().
		DBLDSEntry entry = DBLDSEntry.createNewEntry(m_layoutType);
		DBLDSRecord rec = (DBLDSRecord) entry.getRootRecord();
		rec.initFromDB(rs);
		return createNewEntity(rec);
	}

	/**
	 * get the count of available entities equal to value
	 * 
	 * @param filterField
	 * @param filterValue
	 */
	public int getEntitiesCountByField(T filterField, Object... filterValue) throws SQLException {

		filterValue = SpsTools.resolveListParams(filterValue);

		if (filterValue == null || filterValue.length == 0)
			return getEntitiesCount();

		StringBuilder query = new StringBuilder();
		query.append("SELECT count(*) as sum FROM " + m_tableName + " WHERE " + filterField.getDbName() + " in (");
		query.append("?");
		for (int i = 1; i < filterValue.length; i++)
			query.append(",?");
		query.append(")");

		try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString());) {

			for (int i = 0; i < filterValue.length; i++)
				select.setObjArg(i + 1, filterValue[i]);

			try (ResultSet rs = select.executeQuery();) {
				rs.next();
				// Reads the count through the "sum" alias given in the select list.
				return rs.getInt("sum");
			}
		}
	}

	protected void deleteById(List<String> rowid) throws SQLException {

		// This is a soft delete: the record is flagged and committed, and nothing happens when
		// getEntity yields null, for example for a record already flagged as deleted.
		DVCLEntity<T> entity = getEntity(rowid);
		if (entity != null) {
			entity.setDeleted();
			entity.commit();
		}
	}

	/**
	 * Batch size handed to SpsTools.runBatchedUpdate for the list of values to delete.
	 */
	private static final int DELETEBATCH = 256;

	/**
	 * delete all available entities equal to value for specified field
	 * 
	 * @param filterField
	 * @param filterValue
	 */
	public void deleteEntitiesByField(T filterField, Object... filterValue) throws SQLException {
		// A null first filter adds no extra condition, so only the "in" list on filterField
		// restricts the delete.
		deleteEntitiesByFields(null, null, filterField, filterValue);
	}

	public void deleteEntitiesByFields(T filter1, Object value1, T filterField, Object... filterValue)
			throws SQLException {
		filterValue = SpsTools.resolveListParams(filterValue);

		// An empty value list deletes nothing instead of the whole table.
		if (filterValue.length == 0)
			return;
		// This part ends with " in " and the value list after it is left to runBatchedUpdate.
		String queryPart1 = "DELETE FROM " + m_tableName + " WHERE " + filterField.getDbName() + " in ";

		// A null value1 becomes " IS NULL" with no placeholder, so no static parameter is passed;
		// otherwise "=?" is added and value1 is bound as the only static parameter.
		String queryPart2 = (filter1 == null ? ""
				: " AND " + filter1.getDbName() + (value1 == null ? " IS NULL" : "=?"));

		List<Object> staticParams = (value1 == null ? null : Arrays.asList(value1));

		SpsTools.runBatchedUpdate(queryPart1, queryPart2, Arrays.asList(filterValue), DELETEBATCH, staticParams);
	}

	/**
	 * delete all available entities equal to value for specified entity
	 * 
	 * @param filters
	 * @return number of entities got deleted
	 */
	public int deleteEntitiesByFilters(Map<T, DVCLEntityFilter> filters) throws SQLException {

		// With null or empty filters no WHERE is added, so every row in the table is deleted;
		// unlike remove, rows are physically deleted, and the update count is returned.
		StringBuilder deleteSql = new StringBuilder("DELETE FROM " + m_tableName);
		Vector<T> filterKeys = new Vector<T>();

		if (filters != null && filters.size() > 0) {
			filterKeys.addAll(filters.keySet());
			Iterator<T> filterFields = filterKeys.iterator();
			T filterField = filterFields.next();
			deleteSql.append(" WHERE ").append(filterField.getDbName()).append(filters.get(filterField).getRelSign())
					.append("?");
			filterFields.forEachRemaining(ff -> {
				deleteSql.append(" AND ").append(ff.getDbName()).append(filters.get(ff).getRelSign()).append("?");
			});
		}

		try (SmartPreparedStatement delete = EPDBConnector.getCachedSps(deleteSql.toString());) {

			for (int i = 0; i < filterKeys.size(); i++) {
				delete.setObjArg(i + 1, filters.get(filterKeys.get(i)).getValue());
			}

			return delete.executeUpdate();
		}
	}

	protected Integer getInteger(ResultSet rs, String fieldName) throws SQLException {

		// Checked through getObject because JDBC getInt returns 0 for a SQL NULL, which would make
		// NULL and 0 look the same.
		if (rs.getObject(fieldName) == null)
			return null;

		return rs.getInt(fieldName);
	}

	protected void setInteger(PreparedStatement ps, int colNum, Integer value) throws SQLException {

		// A null value is bound as a SQL NULL of type NUMERIC.
		if (value == null)
			ps.setNull(colNum, java.sql.Types.NUMERIC);
		else
			ps.setInt(colNum, value);
	}

	/**
	 * commit an entity to the DB
	 * 
	 * @param entity
	 * @throws SQLException
	 */
	public void persist(R entity) throws SQLException {

		// Writing is delegated entirely to the entity's own commit.
		entity.commit();
	}

	public void persistNoThrow(R entity) {

		try {
			persist(entity);
		} catch (SQLException e) {

			Helper.defaultCatch(e);
		}
	}

	/**
	 * delete an entity (i.e. set deleted flag)
	 * 
	 * @param entity
	 */
	public void remove(R entity) {

		// The entity is only flagged as deleted and then committed; a commit failure is reported
		// through Helper.defaultCatch and not passed to the caller.
		entity.setDeleted();
		try {
			entity.commit();
		} catch (SQLException e) {

			Helper.defaultCatch(e);
		}
	}

	/**
	 * delete all entities in the table
	 * 
	 */

	public void clear() throws SQLException {

		StringBuilder query = new StringBuilder();
		// Unlike remove, this physically deletes every row rather than flagging entities.
		query.append("DELETE FROM " + m_tableName);

		try (SmartPreparedStatement delete = EPDBConnector.getCachedSps(query.toString());) {
			delete.executeUpdate();
		}
	}

	/**
	 * @return the table name
	 */
	public String getTable() {

		return m_tableName;
	}

	/**
	 * set all occurances of oldValue to newValue in specified field
	 * 
	 * @param field
	 * @param oldValue
	 * @param newValue
	 * @return the number of records which got updated (can be 0..N)
	 */
	public int updateFieldValues(T field, Object oldValue, Object newValue) throws SQLException {

		StringBuilder query = new StringBuilder();
		// Builds "UPDATE table set col = ? WHERE col = ?", so newValue is bound at position 1 and
		// oldValue at position 2. A null oldValue gives "col = NULL", which matches no rows in
		// SQL.
		query.append("UPDATE ").append(m_tableName).append(" set ").append(field.getDbName()).append(" = ?")
				.append(" WHERE ").append(field.getDbName()).append(" = ?");

		try (SmartPreparedStatement update = EPDBConnector.getCachedSps(query.toString());) {

			update.setObjArg(1, newValue);
			update.setObjArg(2, oldValue);

			return update.executeUpdate();
		}
	}

	/**
	 * are there no entities in the DB?
	 */
	public boolean isEmpty() {

		// Any exception counts as empty, while a -1 count from a missing row counts as not empty.
		try {
			return getEntitiesCount() == 0;
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return true;
	}
}
