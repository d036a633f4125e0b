package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.FieldValueProvider;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.LocalizedMessage;

import java.util.List;
import java.util.Properties;

/**
 * Base contract for row-iterating results. Call generateResult before next, and call reset before
 * iterating again.
 */
public interface Result  extends FieldValueProvider, AutoCloseable {

	/**
	 * Get all errors which may occured during object lifetime. An empty list means, no errors occured.
	 * @return List containing all occured errors, an empty list indicates no errors.
	 */
	public List<String> getErrors();

	/** Tells the Result what entry browser it can use to open the Stream. Can be NULL */
	public void setRecordSource(String rs);
	/**
	 * May return null when no record source was set.
	 */
	public String getRecordSource();

	/** Returns the table descriptor of this result. */
	public TableDescriptor getDescriptor();


	/**
	 * Points on the next element. @return true, if there was a next element. A typicall result pattern is:<br>
	 * <code>
	 * while (result.next())<br>
	 * {<br>
	 * ...<br>
	 * }
	 * </code>
	 * @return false, if there is no-next element
	 */
	public boolean next(Session session);

	/**
	 * Returns the current row. A value less than 1 indicates, that next() has to be called. This method can be used for paging, also for emulating
	 * a forward/backward functionality in QueryLauncher.
	 * @return Current row pointer, starting with 1. A value less than 1 indicates, that next() has to be called.
	 */
	public long getRowNum();

	/**
	 * Resets the result. After that, a new result is available (i.E. to count)
	 * @return true, if is successful,
	 */
	public boolean reset();

	/**
	 * Be careful, internal result sets may be implemented in different ways . E.G. a
	 * jdbc.ResultSet.close could be triggered here but other implementations may also
	 * do nothing.
	 */
	public void close();



	/**
	 * Returns the row image of a certain row.
	 * @param fieldName need to be set later on.
	 * @return
	 */
	public String[] findRow(Session session,String fieldName);

	/**
	 * This method provides the unified value contract for all broker entries. The behaviour is dependent on the flavour (atomic, list) of the fields.
	 */
	public String[] getValues(Session session,String rowID);

	/**
	 * Returns the value of the stream entry for the current row.
	 */
	public String getValue(Session session,String streamEntryIdentifier);

	/**
	 * Returns the value of the stream entry for the given row.
	 */
	public String getValue(Session session,String streamEntryIdentifier,String rowID);


	/**
	 * Counts all entries. The RE and implementations may decide themselves whether they really want to walk through the whole iterator cycle, or not.
	 * For example SQL implementations may want to use a query.
	 * @return The amount of rows.
	 */
	public int countAll(Session session);


    /**
     * Builds the underlying data. It must be called before next, countAll or the value getters are
     * used.
     */
    public boolean generateResult(Session session);

/** return "STUDU-UID" or "PAT_LOCAL_ID|PAT-EXT-ID|..." */
	public String[] getIDFields();

	/** returns the uid value or a pasted kombination of result ID's separated by pipe | */
	public String getRowID(Session session);


	/**
	 * A good result implementation serves its data in a certain contract.
	 */
	public FieldManager getFieldManager();


	/**
	 * Returns the given sort fields extended with the extra sort fields.
	 * @param fieldValueSortFieds the sort fields
	 * @return Array containing the sort fields with extras.
	 */
	public String[] getSortWithExtras(String[] fieldValueSortFieds);


    /**
     * Compares the current row with the given sort values. The result has the sign semantics of a
     * comparator.
     */
    public int compare(Session session,Properties values);


    /** Returns the neighbour row if available. First Arraz Pos are the recordKeys for new pos. Then the values for new pos */
    public String[] getNeighbourRowsByValues(Properties current)  throws Throwable;


	/**
	 * Get array of additional sort columns not listed in the current properties object. Sort ordering specified here are 'tighter' than the current sort entries. Default none
	 * @return
	 * Returns - The extra sort columns
	 */
	public String[] getExtraSorts();


	/**
	 * Returns a Properties object of the current element according to the given sort order.
	 * The size of the returned array has to correspond to the size of the getSort() result.
	 * @return A Properties object dependending of the current element.
	 */
	public Properties getSortingValues(Session session);

	/**
	 * returns all values in a Properties object
	 * @param fieldNames the fieldNames
	 * @return the Properties
	 */
	public Properties getValues(Session session, String[] fieldNames);

	/**
	 * Returns diagnostic text, for example the generated query.
	 */
	public String getDebug();

	/**
	 * Marks the fields that are refreshed and not served from cache.
	 */
	public void setRefreshingFields(String[] fieldNames);

	/**
	 * True if the field was passed to setRefreshingFields.
	 */
	public boolean isRefreshing(String fieldName);

	/**
	 * Returns the table parameters set with setTableParams.
	 */
	public TableParams getTableParams();

	/**
	 * Sets the table parameters used when the result is generated.
	 */
	public void setTableParams(TableParams tableParams);

    /**
     * Returns the fields this result loads.
     */
    public  String[] getRequiredFields();

	/**
	 *
	 * @param fields
	 * @param FNs
	 * @param rowKeySuffix
	 * @return the aggregated result table
	 * @throws IMException
	 */
	public Properties aggregate(Session session, final String[] fields, final String[] FNs, final String rowKeySuffix) throws IMException;

    /**
     * Given a field name and a row key
     * Returns the field value. The format of the returned value depends on the
     * Result implementation
     * @param fieldName the field Name
     * @param strRecKey the row key
     * @return The field Value or null if not available for the current row.
     */
    public String  getFieldValue(Session session ,String fieldName,String strRecKey);



	/**
	 * given a fieldname
	 * Returns all values in an array
	 * @param fieldName the field Name
	 * @return The field Value or null if not available for the current row.
	 */
	public String[] getFieldValues(Session session ,String fieldName);

	/**
	 * Row expansion modes. Each has a code and a localization key.
	 */
	public enum ExpandMode {
		EXP_NONE ("none","DCACTION_EXP_NONE"),
		EXP_RELEV ("relevant priors","DCACTION_EXP_RELEV"),
		EXP_PRIOR ("all priors"  ,"DCACTION_EXP_PRIOR");
		String m_code;
		String m_local;
		/**
		 * m_image is never assigned by the constructor, so it stays null.
		 */
		String m_image;
		ExpandMode(String code,String local){
			m_code=code;
			m_local=local;
		}
		public String getCode(){
			return m_code;
		}
		public String getLocalized(){
			return LocalizedMessage.getSimpleMessage(m_local);
		}
		/**
		 * Matches either the code or the localization key, such as "all priors" or
		 * "DCACTION_EXP_PRIOR". Any other input, including null, yields EXP_NONE.
		 */
		public static ExpandMode getExpandModeFor(String strValue){
			for (ExpandMode em: ExpandMode.values()){
				if (em.m_code.equals(strValue)){
					return em;
				}
				if (em.m_local.equals(strValue)){
					return em;
				}
			}
			return EXP_NONE;
		}

	}
}
