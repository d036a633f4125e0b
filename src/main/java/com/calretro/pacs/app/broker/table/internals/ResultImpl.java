/*
 * Provides the shared cursor logic for table results: subclasses supply generateResult, nextRow
 * and getFieldValue, and the final next, reset and findRow methods wrap them. The first call to
 * next or findRow builds the result lazily and records success in m_hasResult; after that, next
 * moves the subclass cursor and counts rows in m_rowNum. Sort specifications are strings whose
 * first two characters give the direction and whose remainder is the field id; getSortWithExtras,
 * compare, getSortingValues and getValues all strip that prefix. Requested field lists are widened
 * with the required fields, and debug text collects in a buffer until getDebug drains it.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public abstract class ResultImpl implements Result {

	/**
	 * Callers get a read-only view, so entries added to m_errors later still show through it.
	 */
	public List<String> getErrors() {
		return Collections.unmodifiableList(m_errors);
	}
	
	/**
	 * Set to true only once generateResult has succeeded; until then each next or findRow call
	 * tries generation again.
	 */
	protected boolean           m_hasResult;
	protected TableDescriptor   m_descriptor;
	protected FieldManager      m_fieldManager;
	protected TableParams       m_tableParams;
	/**
	 * Field ids that getFields merges into every requested field list; may be null, meaning no
	 * extras.
	 */
	protected String[]          m_requiredFields;
	protected ExpandMode        m_expMode = Result.ExpandMode.EXP_NONE;
	protected String 			m_recordSource;
	/**
	 * Index of the current row: -1 before the first successful next, so the first row read is 0.
	 */
	protected long              m_rowNum = -1;
	protected StringBuffer 		m_debug;
    /**
     * Filled by setRefreshingFields and queried by isRefreshing.
     */
    protected Set<String> m_refreshingFields = new HashSet<String>();
	protected List<String>		m_errors = new Vector<String>();
	
	public ResultImpl(TableDescriptor tableDescriptor)
	{
		m_hasResult = false;
		m_descriptor  = tableDescriptor;
		m_fieldManager = tableDescriptor.getFieldManager();		
		m_tableParams  = tableDescriptor.getTableParams();
		// With this constructor the required fields are the descriptor's extra fields.
		m_requiredFields = tableDescriptor.getExtraFields();
		m_recordSource = null;
		m_debug = new StringBuffer(1024);
	}
	/**
	 * This constructor leaves m_descriptor null, so getDescriptor returns null for results built
	 * this way.
	 */
	public ResultImpl(FieldManager fieldManager, TableParams tableParams, String[] requiredFields)
	{
		m_hasResult = false;
		m_fieldManager = fieldManager;		
		m_tableParams  = tableParams;
		m_requiredFields = requiredFields;
		m_recordSource = null;
		m_debug = new StringBuffer(1024);
	}


	@Override
	public void setRecordSource(String recordSource) 
	{
		m_recordSource = recordSource;
	}
	@Override
	public String getRecordSource() 
	{
		return m_recordSource;
	}

	@Override
	public TableDescriptor getDescriptor()
	{
		return m_descriptor;
	}
	
	public boolean checkAndGenerateResult(Session session)
	{
		// A failed generation is not cached, so a later call retries it.
		if ( !m_hasResult ) m_hasResult = generateResult(session);		
		return m_hasResult;
	}
	@Override
	public final boolean next(Session session)
	{
		if (!checkAndGenerateResult(session)) return false;
        if (nextRow(session))
        {
            // The counter moves only after nextRow reports a row, so after the first row m_rowNum
            // is 0 and after the third it is 2.
            m_rowNum++;
            return true;
        }
        else
        {
            return false;
        }
	}


    @Override
    public long getRowNum()
    {
        return m_rowNum;
    }

	@Override
	public final boolean reset()
	{
		// The row counter goes back to -1 only when the subclass actually rewound; the base reset_
		// returns false, so reset fails unless a subclass overrides it.
		if (reset_())
		{
            m_rowNum = -1;
			return true;
		}
		else
		{
			return false;
		}
	}

    protected boolean reset_()
    {
        return false;
    }


    @Override
	public void close()
	{
		/* base class does not need. */
	}

	@Override
	public final String[] findRow(Session session, String rowid)
	{
		// Same lazy generation as checkAndGenerateResult; null means the result could not be built
		// at all.
		if ( !m_hasResult ) m_hasResult = generateResult(session);		
		if ( !m_hasResult ) return null;
		return findRowByID(session, rowid);
	}


	protected String[] findRowByID(Session session,String rowid)
	{
		return null;
	}
    protected List<List<String>> findRowByID(Session session, List<String> rowid)
    {
        if (rowid != null && rowid.size()==1 )
        {
	        List<List<String>> result = new Vector<List<String>>();
	        String res[] = findRowByID(session,rowid.get(0));
	        if ( res == null ) return null;
	        for ( int i = 0 ; i < 2 ; i++ )
	        {
	        	if ( res[i] != null )
	        	{
	        		List<String> nbr = new Vector<String>();
	        		nbr.add(res[i]);
	        		result.add(nbr);
	        	}
	        	else
	        	{
	        		result.add(null);
	        	}
	        }
        }
        return null;
    }
    
	@Override
	public final String[] getValues(Session session, String strField)
	{
		return getFieldValues(session, strField);
	}
	@Override
	public final String getValue(Session session, String strField)
	{
		return getFieldValue(session, strField, null);
	}
	@Override
	public final String getValue(Session session, String strField, String strDefault)
	{
		return getFieldValue(session, strField, strDefault);		
	}
	
	
	
	//====================================
	// virtual methods
	//====================================
	@Override
	public abstract int     countAll(Session session);
	@Override
	public abstract boolean generateResult(Session session);
	protected abstract boolean nextRow(Session session);
	@Override
	public abstract String  getFieldValue(Session session, String strField, String strDefault);
	/** This function can return a list of values if needed. */
	@Override
	public abstract String[] getFieldValues(Session session, String strField);
	/** This function will return the list of field ids that
	 * contain the IDs of a row in a required sequence.
	 * This list will be used by getRowID() */ 	
	@Override
	public String[] getIDFields()
	{		
		// Subclasses that need row ids must override this; the base version always throws.
		throw new RuntimeException("Please override the getIDFields() method in "+getClass()+" to enable this operation.");
	}
	@Override
	public String getRowID(Session session)
	{
		// Joins each id field's value with "/" in the listed order, and unset values become
		// "MISSING". For example, id fields {"PID","SID"} with values 7 and unset give
		// "7/MISSING". The list needs at least one entry, because index 0 is read unconditionally.
		String[] idFields = getIDFields();
		String result = getFieldValue(session,idFields[0],"MISSING");
		for ( int i = 1 ; i < idFields.length ; i++ )
		{
			result += "/"+getFieldValue(session,idFields[i],"MISSING");
		}
		return result;
	}

	@Override
	public FieldManager getFieldManager()
	{
		return m_fieldManager;
	}

	/* Returns a proper list of the fields needed. */
	protected String[] getFields(String[] fields)
	{
		// Without required fields the caller's array is returned as is, even when it is null.
		if ( null == m_requiredFields ) return fields;
		// Caller fields keep their order and any repeats; each required field is appended only if
		// absent, so {"A","B"} with required {"B","C"} gives {"A","B","C"}.
		Vector<String> v = new Vector<String>();
		/* Copy the given fields. */
		if ( fields != null )
			for ( int i = 0 ; i < fields.length ; i++ ) v.add(fields[i]);
		/* add the extra fields */
		for ( int i = 0 ; i < m_requiredFields.length ; i++ )
			if ( !v.contains(m_requiredFields[i]) ) v.add(m_requiredFields[i]); 
		return v.toArray(new String[0]);		
	}



	@Override
	public String[] getSortWithExtras(String sort[])
	{
		String[] extra = getExtraSorts();
		if ( extra == null ) return sort;
		String nSort[] = null;
		try
		{
			// needExtras[j] stays true unless a user sort names the same field, compared without
			// the two-character direction prefix, so the user's direction wins. Example: sort
			// {"a_DATE"} with extras {"d_DATE","a_ID"} gives {"a_DATE","a_ID"}.
			boolean[] needExtras = new boolean[extra.length];
			int j;
			for ( j = 0 ; j < extra.length ; j++ ) needExtras[j] = true;
			if ( sort != null )
			{
				for ( int i = 0 ; i < sort.length ; i++ )
				{
					for (j = 0 ; j < extra.length ; j++ )
					{
						if ( extra[j].substring(2).equals(sort[i].substring(2)) )
							needExtras[j] = false;
					}
				}
			}
			int nExtras = 0;
			for ( j = 0 ; j < extra.length ; j++ ) if ( needExtras[j] ) nExtras++;
			// When every extra is already present, the original array is returned unchanged, even
			// when it is null.
			if ( 0 == nExtras ) return sort;
			int sortLen = (sort==null)?0:sort.length;
			nSort = new String[ sortLen+nExtras];
			j = 0;
			if ( sort != null )
			{
				for ( int i = 0 ; i <sort.length ; i++ ) nSort[j++] = sort[i];
			}
			for ( int i = 0 ; i < extra.length ; i++ )
				if ( needExtras[i] ) nSort[j++] = extra[i];
		}
		catch ( Throwable th )
		{
			// Any failure, such as an entry shorter than two characters, falls back to the
			// unmodified sort.
			nSort = sort;
		}
		return nSort;
	}

	@Override
	public int compare(Session session, Properties sample)
	{
        if ( !(m_fieldManager instanceof IMFieldManager))
        {
            throw new RuntimeException("The compare method requires az IMFieldManager.");
        }
		// The sample holds a reference row's sorting values, as built by getSortingValues. Fields
		// are compared in sort order and the first difference decides.
		String sorts[] = getSortWithExtras(m_tableParams.getSort());
		if ( sorts == null ) return 0;
		for ( int i = 0 ; i < sorts.length ; i++ )
		{
			boolean ascending = sorts[i].startsWith("a");
			String fieldID = sorts[i].substring(2);

			String refValue = sample.getProperty(fieldID);
			if ( refValue == null )
			{
				// Every sort field, extras included, must be present in the sample.
				throw new RuntimeException("Invalid call for compare.");
			}
			String curValue = getFieldValue(session, fieldID, "");
			int cmp = refValue.compareTo(curValue);

			if ( cmp != 0 )
			{
				// Example: ascending NAME with sample "B" and current "C" gives "B".compareTo("C")
				// = -1, times -1 = 1. A positive result therefore means the current row sorts
				// after the sample; a descending field flips the sign.
				return  (ascending?-1:1)*cmp;
			}
		}
		return 0;
	}

	@Override
	public String[] getNeighbourRowsByValues(Properties values) throws Throwable
	{
		return null;
	}

	@Override
	public String[] getExtraSorts()
	{
		/* No extra keys are needed by default. */
		return null;
	}
	@Override
	public Properties getSortingValues(Session session)
	{
		// Uses the same sort with extras as compare, so the returned properties can serve as the
		// sample for compare.
		String[] sorts = getSortWithExtras(m_tableParams.getSort());
		return getValues(session,sorts);
	}
	
	
	@Override
	public Properties getValues(Session session, String[] fields)
	{
		Properties result = new Properties();
		if ( fields == null ) return result;
		for ( int i = 0 ; i < fields.length ; i++)
		{
			/* Skip preceding 'a_' or 'd_' */
			String fieldID = fields[i].substring(2);		
			// Unset values are stored as "", which matches the default compare uses when it reads
			// the current row.
			String value = getFieldValue(session, fieldID, "");
			result.setProperty(fieldID, value);
		}
		return result;		
	}

	protected void DEBUG(String msg)
	{
		m_debug.append(msg+"\n");
	}
	
	@Override
	public String getDebug()
	{
		// Reading clears the buffer, so each call returns only the messages logged since the
		// previous call.
		String debugMsg = m_debug.toString();
		m_debug.setLength(0);
		return debugMsg;
	}

    @Override
    public void setRefreshingFields(String[] fids) {
        // Replaces the whole set; fids must not be null, because Arrays.asList throws on a null
        // array.
        m_refreshingFields.clear();
        m_refreshingFields.addAll(Arrays.asList(fids));
    }

    @Override
    public boolean isRefreshing(String fid) {
        return m_refreshingFields.contains(fid);
    }

    @Override
	public TableParams getTableParams() {
		return m_tableParams;
	}

	@Override
	public void setTableParams(TableParams m_tableParams) {
		this.m_tableParams = m_tableParams;
	}

	@Override
	public String[] getRequiredFields() {
		// Returns an empty array instead of null, so callers can iterate without a check.
		return m_requiredFields != null?m_requiredFields:new String[]{};
	}
	
	@Override
	public Properties aggregate(Session session, String[] colids, 	String[] formulas, String layoutType) throws IMException
	{
		throw new IMException("aggregate function is not implemented in non-SQL results!");
	}

}
