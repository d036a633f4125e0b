package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.DBLayoutDataSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * SQL result built over a DBLayoutDataSource. The query is assembled from required fields,
 * where-clause parts and join tables.
 */
public interface DBLDSWrapperSqlResult  extends SQLResult {

    /** Sets whether the main ID field is skipped. */
    public void setSkipMainIDField( boolean skipMainIDField);

    /** for test purpose only! */
    public void ignoreGlobalRestriction();

    /** Sets the required fieldNams for this result. */
    public void setRequiredFields(String[] fieldNames);

    /** Adds a Querypart to the result, i.E. <tt>consultant in (...)</tt> */
    public void addToWhereClause(QueryPart queryPart);

    /**
     * Attention, the caller is responsible for the generateResult() stuff
     */
    public IncrementalContext getIncrementalContext(Session session);

    /**
     * Returns the calculated query part for the given field.
     */
    public QueryPart getCalcQueryPart(String field);

    /**
     * Attention, the caller is responsible for the generateResult() stuff
     */
    public QueryPart getIncrementalClause();

    /**
 	 * Returns the content of the cell related to the offset of the iterator.
 	 * Note : this implementation uses function getFieldValues() which works only for multi rows fields.
 	 * Use getfldsVal otherwise
 	 *
 	 * @param field The field identifier.
 	 * @return the content of the cell related to the offset of the iterator.
 	 */
	@Override
 	public String getFieldValue(Session session,String field, String patientID);

	/**
	 * Returns the values of the field, delegating to the SQLResult contract.
	 */
	@Override
   String[] getFieldValues(Session session, String field);

	/**
	 * Returns the ID fields of this result.
	 */
	@Override
	public String[] getIDFields();

	/**
	 * Looks up rows for the given patient IDs. Each inner list holds the values of one row.
	 */
	public List<List<String>> findRowByID(List<String> patIDs);

	/**
	 * Builds the SELECT column list. When addLastCommaInAnyCase is true, a trailing comma is kept
	 * so that further columns can be appended.
	 */
	public QueryPart createFullSelectClause(boolean addLastCommaInAnyCase);

	/**
	 * Same as the overload above, but maps the columns through the given DICOM field-name
	 * properties.
	 */
	public QueryPart createFullSelectClause(boolean addLastCommaInAnyCase, Properties dicomFieldName);

	/**
	 * Returns the layout type of the underlying data source.
	 */
	public String getLayoutType();

	/**
	 * Returns the data source this result wraps.
	 */
	public DBLayoutDataSource getDBLDS();

	/**
	 * Returns the tables joined into the select.
	 */
	public List<DBLDSWrapperSqlResultImpl.JoinTableSet> getSelectTables();

	/**
	 * Returns the filters that were not applied for this session. It can throw SQLException
	 * because it may hit the database.
	 */
	public Set<String> getIgnoredFilters(Session session) throws SQLException;
}
