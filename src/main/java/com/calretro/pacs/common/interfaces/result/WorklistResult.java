package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A WorklistResult interface extends the DBLDSWrapperNatSqlResult.
 * It is mainly features to control the query creation.
 */
public interface WorklistResult extends DBLDSWrapperNatSqlResult {

    /**
     * Set the worklist for the whole system, no access check
     */
    void setGlobal(boolean isGlobal);

    /**
     * Fallback for using a dbldswrapper for a nonWorklist without copying the required fields
     */
      void ignoreRequiredFields();
    
      /**
     * Counts all entries.
    */
    public int countAll(Session session);

    /**
     * Returns the incremental context of the current row.
     */
    public IncrementalContext getIncrementalContext(Session session);

	/**
	 * Generate the internal result set. Can be extended with some handling (see below)
	 * @return Roughly returns true if {@link #getResultSet()} was called.
	 */
	@Override
    boolean generateResult(Session session);

	/**
	 * CTGUI requires that there is an return if the SQL statement could really be applied or if it is could not be applied because any errors
	 * @return false, if statement could not generated, because it was ill formed.
	 */
	public boolean checkAndGenerateResult(Session session);

	/**
	 * Resets the result.
	 */
	public boolean reset_();

	/**
	 * Efficiently tries to find a Result with the patient cKey Value
	 * @param value the pat id
	 * @return the rowID
	 */
	public String[] findRowByID(String value);

	/**
	 * Returns the content of the cell related to the offset of the iterator.
	 * Note : this implementation uses function getFieldValues() which works only for multi rows fields.
	 * Use getfldsVal otherwise
	 *
	 * @param field The field identifier.
	 * @return the content of the cell related to the offset of the iterator.
	 */
	@Override
	public String getFieldValue(Session session, String field, String rowID);



	/**
	 * Returns the content of the cell related to the offset of the iterator.
	 * Two preFetchedFields objects (getPreFetchedFieldsPerSwitcher() and getPreFetchedFieldsPerCase()) types are evaluated.<br>
	 * Failover to getFieldValue(streamIdentifier,recKey.toString())
	 * @param field The field identifier.
	 * @return the content of the cell related to the offset of the iterator.
	 */
	public String getPrefetchFieldValue(String field, String rowID);


	/**
	 * Prefetched fields are only available in returnFieldValuesAndCache.
	 * @param input
	 * @return
	 */
	public String getPrefetchFieldValue(String input);

	/**
	 * Looks in the access field for a group string. The result of multivalue.split("[;,]"); is used as a reference delivered by callee
	 * @param theGroup used as reference, the group to compare
	 * @return true, if found.
	 */
	public boolean isInAccessList(String theGroup);

	/**
	 * If ".Critical" exists and has "XD", the entry is used to jump in the result vieve to a study. Is used to
	 * prevent a searched list to, jump to a row which is NOT in DB LAYOUT because of granted user rights in restriction view.
	 * @return true, if openable
	 */
	public boolean isOpenable();

	/**
	 * True when the current row is a folder.
	 */
	public boolean isFolder();


	/**
	 * Returns the extra sort columns
	 * @return The extra sort columns
	 */
	@Override
    public String[] getExtraSorts();

	/**
	 * Returns the neigbour row if available
	 * @param current
	 * @return The key which can direct to the next entry
	 * @throws java.sql.SQLException - could be thrown bai the internal query
	 */
	@Override
    public String[] getNeighbourRowsByValues(Properties current) throws SQLException;

	/**
	 * Same as the one-argument form, but uses the given ORDER BY part in place of the default
	 * ordering.
	 */
	public String[] getNeighbourRowsByValues(Properties current, QueryPart orderby) throws SQLException;


    /**
     * Returns the current expand mode.
     */
    public ExpandMode getExpMode();

	/**
	 * Sets the expand mode used by expandRow and isExpanded.
	 */
	public  void setExpMode( ExpandMode expMode);
	/* Returns whether the result is expanded */
	public boolean isExpanded();
	/* Returns the available expand modes */
	public ExpandMode[] getExpandModes();

	/* Expands the current row */
	public  SingleRowResult[] expandRow(boolean orient_ass_cls, ListDescriptor desc);

	/**
	 * Returns the ID fields that form the row key.
	 */
	@Override
	public String[] getIDFields();

    /**
     * Maximum number of rows delivered.
     */
    public int getLimit();

    /**
     * True when no rows were cut off by the limit.
     */
    public boolean isComplete();

	/**
	 * Tells whether the limit was applied after fetching.
	 */
	public boolean isPostLimit() ;

	/**
	 * Returns the number of rows added by expansion.
	 */
	public int getExpandedRowCount();

	/**
	 * Adds a condition to the query. It must be called before generateResult to take effect.
	 */
	@Override
	public void addToWhereClause( QueryPart queryPart);

    /**
     * Restricts the loaded fields. ignoreRequiredFields bypasses this.
     */
    @Override
    public void setRequiredFields( String[] fieldNames);
}
