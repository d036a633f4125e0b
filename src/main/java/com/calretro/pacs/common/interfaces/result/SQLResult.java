package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * This interface is just a delegation of the {@link Result}. It is defined for better type checking reasons
 * when talking about result nesting.
 * The interface extends the standard {@link Result} with some wellknown methods which are necessary to handle the nested result builds when table join of a filter is needed.
 *
 */
public interface SQLResult  extends Result {


	/** Creates the select query of this result. */
	public void createQuery(Session session) throws SQLException;

	/**
	 * Generates the internal result.
	 * @return true, if the result was generated.
	 */
	public boolean generateResult(Session session);

	/**
	 * Calls close for a filter result, then set the internal ResultSet variable to null. After that, the generateResult() has to be called, before using the result.
	 */
	public void close();

	/**
	 * Resets the result.
	 * @return true, if successful
	 */
	public boolean reset_();

	/**
	 * Returns the value of a field for the given ID field value.
	 */
	public String getFldVal(Session session,String IDFieldClientKey, String value);

	/**
	 * Works only with one ID field.
	 * @param fldNames the field names.
	 * @param primValue value of the primary keyfield
	 * @return List containing all the values
	 */
	public List<String> getFldsVal(Session session, List<String> fldNames, String primValue);


	/**
	 * Returns the content of the cell related to the offset of the iterator.
	 * Note : this implementation uses function getFieldValues() which works only for multi rows fields.
	 * Use getfldsVal otherwise
	 *
	 * @param field The field identifier.
	 * @return the content of the cell related to the offset of the iterator.
	 */
	public  String getFieldValue(Session session,String field,String rowID);

	/**
	 * Returns the content of the cell related to the current offset of the internal iterator.
	 * @param field The field name.
	 * @return the content of the cell related to the current offset of the internal iterator.
	 */
	public  String[] getFieldValues(Session session,String field);



    /**
     * Counts all entries.
     * @return The amount of rows.
     */
    public int countAll(Session session);


	/**
	 * Returns diagnostic text about the query.
	 */
	public String getDebug();

	/**
	 * Returns the ID fields. getFldsVal supports only one of them.
	 */
	@Override
	public String[] getIDFields();


	/**
	 * Performs an aggregated query, by using the groupby clause
	 *
	 * @param groupByFieldNames - The fields to group by
	 * @param aggregateFieldNames - The fields to aggregate
	 * @param rowKeyField - The row key field
	 * @return
	 * @throws IMException
	 */
	public  Properties aggregate(Session session, final String[] groupByFieldNames, final String[] aggregateFieldNames, final String rowKeyField) throws IMException;
}
