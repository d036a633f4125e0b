/*
 * Presents one already-fetched row as a complete result whose field values are read from a
 * multi-valued property set, so counting always gives 1, generation always succeeds and stepping
 * to another row throws. The constructor takes the field manager, table params, required fields
 * and record source from the parent result, so lookups behave as they do there. The static sort
 * helpers reorder arrays of such rows in place by sort keys that carry an "a_" or "d_" prefix.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.IMMultiValProperties;

public class SingleRowResultImpl extends ResultImpl implements SingleRowResult
{
    IMMultiValProperties m_rowProps;
    
    private final String[] m_idFields;

    /**
     * Constructs a single row result.
     * @param parentRes The parent result.
     * @param rowProps The row properties.
     * @param rowNum The row number.
     * @param idFields The id fields.
     */
    public SingleRowResultImpl(Result parentRes, IMMultiValProperties rowProps, long rowNum, String[] idFields)
    {
        // The parent's field manager, table params and required fields have to reach the
        // superclass constructor, so only the row-specific fields are set after it.
        super(parentRes.getFieldManager(), parentRes.getTableParams(), parentRes.getRequiredFields());
        m_idFields = idFields;
        m_rowProps = rowProps;
        setRecordSource(parentRes.getRecordSource());
        m_rowNum = rowNum;
    }

    public int countAll(Session session)
    {
        return 1;
    }

    public boolean generateResult(Session session)
    {
        return true;
    }

    public String getFieldValue(Session session, String field, String defaultValue)
    {
        return m_rowProps.getProperty(field, defaultValue);
    }

    public String[] getFieldValues(Session session, String field)
    {
        return m_rowProps.getPropertyArray(field);
    }

    protected boolean nextRow(Session session)
    {
        // A single row has no next row, so any iteration that reaches this fails with an exception
        // instead of returning false.
        throw new RuntimeException("The method \"nextRow\" must not be called for a SingleRowResult.");
    }

    /**
     * checks to see if the order is correct in sort.
     * @param session
     * @param results
     * @param sortField
     * @param i
     * @param j
     * @param ascending
     */
    private static void check(Session session, SingleRowResult[] results, String sortField, int i, int j, boolean ascending){
        String val1 = results[i].getFieldValue(session, sortField, "");
        String val2 = results[j].getFieldValue(session, sortField, "");
        // Values are compared as strings, so "10" orders before "9", and a missing field compares
        // as "".
        if (val1.equals(val2)) return;
        // A swap happens when the pair is out of order for the direction: ascending with val1 "b"
        // and val2 "a" gives compareTo > 0, which equals true, so the two rows trade places.
        if ((val1.compareTo(val2) > 0) == ascending){
            SingleRowResult tmp = results[i];
            results[i] = results[j];
            results[j] = tmp;
        }
    }

    /**
     * sorts SingleRowResults
     * @param session
     * @param results
     * @param sortField
     */
    public static void sort(Session session, SingleRowResult[] results, String sortField){
        // Any prefix other than "a_" sorts descending, and the first two characters are always
        // dropped, so "d_name" sorts descending on "name"; a key shorter than two characters makes
        // substring throw.
        boolean ascending = sortField.startsWith("a_");
        sortField = sortField.substring(2);
        // For each position i, j walks from the end down to i+1 and swaps whenever results[j]
        // belongs before results[i], so after the inner loop results[i] holds the first row of the
        // remaining range; the work grows with the square of the array length.
        for (int i=0 ; i<results.length ; i++)
        {
            for (int j=results.length-1 ; j>i ; j--)
            {
                check(session, results, sortField, i, j, ascending);
            }
        }
    }
    
    /**
     * sorts SingleRowResults
     * @param session
     * @param results
     * @param sortFields
     */
    public static void sort(Session session, SingleRowResult[] results, String[] sortFields){
    	// A null key array leaves the rows untouched.
    	if (sortFields == null){
    		return;
    	}
    	// Keys are applied from last to first, each as a full re-sort of the array, so the first
    	// key is the one sorted last.
    	for (int i=sortFields.length-1 ; i>-1; i--)
    	{
    		sort(session, results, sortFields[i]);
        }
    }

    /**
     * @see com.calretro.pacs.common.interfaces.result.SingleRowResult#getIDFields()
     */
    public String[] getIDFields()
    {

        return m_idFields;
    }

    @Override
    public String toString()
    {
        return super.toString()+"("+Helper.toString(m_rowProps)+")";
    }

	/**
	 * The table params are read and written through the inherited field directly.
	 */
	@Override
	public TableParams getTableParams() 
	{
		return m_tableParams;
	}
	
	@Override
	public void setTableParams(TableParams tableParams)
	{
		m_tableParams = tableParams;
	}
}
