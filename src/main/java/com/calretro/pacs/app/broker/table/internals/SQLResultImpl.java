/*
 * Implements table results over a JDBC ResultSet. generateResult builds a select statement and a
 * matching count statement from the table parameters, runs the select into a scrollable result
 * set, then runs the count. The query text is assembled from select, where, order and limit
 * pieces, which read m_tableParams and map field ids to column names through the field manager
 * cast to SQLFilter. Both statements use a timeout read from self.rec; depending on caller flags,
 * a timeout raises a RuntimeException or sends a notification event. Rows are read by moving m_rs
 * in nextRow and reading columns by database name in getFieldValue, and close releases the result
 * set.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.SQLFilter;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ShowNotifyEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;
import com.mysql.cj.jdbc.exceptions.MySQLTimeoutException;

import mellevex.exception.IMException;
import mellevex.expression.IMExpression;
import mellevex.expression.IMExpressionContextLayout;
import mellevex.expression.IMExpressionEvaluator;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * SQL based implementation for the Result interface
 * ResultSet is used.
 */

public class SQLResultImpl extends ResultImpl implements SQLResult
{
	/**
	 * Set by runQuery and null before that and after close; while it is null, nextRow returns
	 * false and getFieldValue returns null.
	 */
	protected ResultSet     m_rs;
	protected String        m_sqlTable;
	protected String        m_selectQuery;
	protected String        m_countQuery;
	/**
	 * Row count from the count query: -1 means not counted yet, and 0 is also stored after a
	 * timeout.
	 */
	protected int           m_numOfResult = -1;
	protected SQLFilter     m_sqlFilter;
    /**
     * Optional id field list returned by getIDFields instead of the base behaviour.
     */
    protected String[]      m_idFields = null;

    public SQLResultImpl(TableDescriptor tableDescriptor)
	{
		super(tableDescriptor);
		// Throws ClassCastException when the field manager does not also implement SQLFilter.
		m_sqlFilter   = (SQLFilter) m_fieldManager;
		m_selectQuery = null;
        m_countQuery = null;
		m_rs = null;
		m_sqlTable = m_fieldManager.getTableName();
	}

    public SQLResultImpl(TableDescriptor tableDescriptor, String[] idFields)
    {
        this(tableDescriptor);
        m_idFields = idFields;
    }

	public SQLResultImpl(FieldManager fieldManager, TableParams tableParams, String[] requiredFields)
	{
		super(fieldManager,tableParams,requiredFields);
		m_sqlFilter   = (SQLFilter) m_fieldManager;
		m_selectQuery = null;
        m_countQuery = null;
		m_rs = null;
		m_sqlTable = m_fieldManager.getTableName();
	}

	protected String createSelectFields()
	{
		String parFields[] = getFields(m_tableParams.getFields());
		String selectFields = "";
		try
		{
			for (int i = 0; i < parFields.length; i++)
	        {
                // Fields without a database name are skipped. For example, fields {A,B} mapped to
                // "t.a" and "" build ",t.a", which the leading-comma strip turns into "t.a".
                String dbname = m_sqlFilter.getDbName(parFields[i]);
	            if (dbname != null && !"".equals(dbname))
	            {
	                selectFields += "," + dbname;
	            }
	        }
			if ( !"".equals(selectFields) )
	        {
				selectFields = selectFields.substring(1);
	        }
		}
		catch ( Throwable e ) 
		{
			/* swallow */
		}
		return selectFields;
	}

	protected String createWhereClause(Session session)
	{
		Properties parFilters = m_tableParams.getFilters();

		// Create the where clause
		String whereClause = "";
		String filterAnds = "";
		// Create the filter database field entries
		filterAnds = m_sqlFilter.createFilterClause(session,parFilters, m_sqlTable);
		if (!"".equals(filterAnds))
		{
			// Drops the first four characters of the filter text and prefixes WHERE; an empty
			// filter gives no WHERE clause at all.
			whereClause = " WHERE" + filterAnds.substring(4);
		}
		return whereClause;
	}

	protected String createOrderClause()
	{
		String parSort[] = m_tableParams.getSort();
		String orderClause = "";
		try
		{
			// Only sort fields stored in m_sqlTable contribute; a null sort array throws here and
			// is swallowed, giving no ORDER BY.
			for (int i = 0; i < parSort.length; i++)
			{
	            String colid = parSort[i].substring(2);
	            if (m_fieldManager.isInTable(colid, m_sqlTable))
	            {
	                String dbname = m_sqlFilter.getDbName(colid);
	                String direction = parSort[i].startsWith("d_") ? " DESC" : "";
					/* Special version for ORDER BY, as a field id can refer to two fields.*/
					/* In this part there is no filter on date range, as the user did not */
					/* set values, only names of fields. */
					int p = 0;
					int q = -1;
					// A database name may list several comma-separated columns, and each one gets
					// the direction. For example, "d_DT" mapped to "s.d,s.t" adds ",s.d DESC,s.t
					// DESC", which ends up as " ORDER BY s.d DESC,s.t DESC".
					while ( -1 != (q = dbname.indexOf(',', p) ))
					{
					    orderClause += "," + dbname.substring(p, q) + direction;
					    p = q+1;
					}
					orderClause += "," + dbname.substring(p) + direction;
	            }
			}
		}
		catch ( Throwable e )
		{
			/* swallow */
		}
		if (!"".equals(orderClause))
		{
			orderClause = " ORDER BY " + orderClause.substring(1);
		}
		Helper.DEBUG("SaveAndNext Order Clause: " + orderClause);
		return orderClause;
	}

	protected String createLimitClause()
	{
	    int parPage = m_tableParams.getPage();
	    int parPageSize = m_tableParams.getPageSize();
		// Create the limit clause for paging
		String limitClause = "";
		if ( parPage > 0 && parPageSize > 0)
		{
			// Pages are 1-based: page 3 with size 20 gives offset 40 and " LIMIT 40,20". A page or
			// size of zero or less gives no limit.
			int nOffset = parPageSize * (parPage - 1);
			limitClause = " LIMIT " + nOffset + "," + parPageSize;
		}
		return limitClause;
	}


	public void createQuery(Session session) throws SQLException
	{
		String selectFields = createSelectFields();
		String whereClause = createWhereClause(session);
        String orderClause = createOrderClause();
        String limitClause = createLimitClause();
        m_selectQuery = "select " + selectFields + " from " + m_sqlTable + whereClause + orderClause + limitClause;
        // The count statement shares the WHERE clause but has no ORDER BY or LIMIT, so it counts
        // all matching rows across every page.
        m_countQuery  = "select count(*) as NUMOFREC from " + m_sqlTable + whereClause;
        Helper.DEBUG("SQLResult::createQuery","QUERY:"+m_selectQuery);
	}


	protected static final String RESULTLOGCFGFILE = IMEnvBase.getEnv("CONF") + "/resultLog.cfg";
	/* The default is 2 sec. If it is set to 0 in the file it will be off. */
	private static long getTurnaroundLogThreshold()
	{
		// Default in milliseconds; a missing or non-numeric timeThreshold keeps it, because the
		// parse failure is swallowed.
		long  result = 2000; 
		try
		{
				result = Long.valueOf(IMEnv.getConfigProperty(RESULTLOGCFGFILE,"timeThreshold"));
		}
		catch ( Throwable e)
		{
			/* Swallow. */
		}
		return result;
	}
    
    /** Creates the m_rs scrollablr ResultSet for the result - into m_rs */
    protected void runQuery(boolean httpIface, boolean actionJsp, Session session) 
    throws SQLException, IMException
    {
    	// A scrollable statement is needed because reset_ rewinds m_rs with beforeFirst.
    	SmartPreparedStatement sps = BasicDbConnector.getNonCachedScrollableSps(m_selectQuery);
    	/* Logging overhead only occurs if threshold > 0. */
    	long timestamp = System.currentTimeMillis();
    	int maxtime = 0;
    	// The limit is in seconds with a default of "15"; a non-numeric value leaves maxtime at 0,
    	// which sets no timeout.
    	String limit = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "SQLTimeLimit",SQLTIMELIMIT_DEF);
    	try
    	{
    	    maxtime = Integer.parseInt(limit);
    	}
    	catch(NumberFormatException e)
    	{
    	    Helper.ERRORLOG("Strange number in self.rec SQLTimeLimit:"+limit);
    	}
    	if (maxtime != 0)
    	{
    	    Helper.DEBUG("SQLTimeLimit found:"+maxtime);
    	    sps.setQueryTimeout(maxtime);
    	}
    	try
    	{
    		m_rs = sps.executeQuery();
    	}
    	catch(MySQLTimeoutException ti)
    	{	
    		String mess = "The query is too slow, didn't run! Maxtime is " + maxtime + " seconds, query is: "+m_selectQuery;
    		String niceMess = "The query is too slow, therefore, it did not run.";
    		Helper.ERRORLOG(mess);
            Helper.debugTrace();
            // maxtime is in seconds and is multiplied by 1000 so the log reports milliseconds,
            // like the turnaround.
            printDetailedLog(true, maxtime*1000);
    		m_rs = null;
    		sps.close();
    		m_numOfResult = 0;
    	    // HTTP or action callers get a RuntimeException carrying the short message; others get
    	    // a notification event for their session and then the timeout exception.
    	    if(httpIface || actionJsp) {throw new RuntimeException(niceMess);}
    	    else
    	    {
    	        LogToolbox.sendEvent(new ShowNotifyEvent(niceMess,(session==null?null:session.getSessionId()),null));
                Helper.DEBUG("event sent");
                throw ti;
            }
    	}
    	long turnaround = System.currentTimeMillis() - timestamp;
    	long threshold = getTurnaroundLogThreshold();
    	// The threshold is re-read on each query; a value of 0 turns slow-query logging off.
    	if (threshold > 0 && turnaround > threshold)
    	    printDetailedLog(false, turnaround);
    }

    
    protected void printDetailedLog(boolean toomuch, long time)
    {
        // Only worklist parameters carry the user and list name this message needs; other
        // parameter types log nothing.
        if(m_tableParams instanceof WorklistTableParams)
        {
            WorklistTableParams wtp = (WorklistTableParams)m_tableParams;
            String user = wtp.getListUser();
            String listName = wtp.getListName(false);
            String message = "SQLResult.runQuery: The user \""+user+"\" requested an SQLResult which"; 
            if(toomuch) {message += " tried to take too much time compared to the limit "+time;}
            else        {message += " took "+time;}
            String jsp = Helper.getCallerJsp();
            if(jsp!=null) {message += " ms to run at page: "+jsp;}
            else {message += " ms to run, stacktrace is: "+Helper.getTrace();}
            message += (listName.length()>0?", ListName="+listName:"")+", Query was: "+m_selectQuery;
            Helper.INFOLOG(message);
        }
    }
    
	private static final String SQLTIMELIMIT_DEF = "15";
	public boolean generateResult(Session session)
	{
        try
        {
        	createQuery(session);
			
          	// Clears any earlier count, so the count statement below runs again.
          	m_numOfResult = -1;
            if(null==m_selectQuery || null==m_countQuery)
            {
                return false;
            }
            
            // A timeout here is an SQLException subclass, so it reaches the handler below and
            // generation reports false.
            runQuery(false, false,session);    
		}
        catch (SQLException sqlEx)
        {
            Helper.defaultCatch(sqlEx);
            return false;
        }
        catch (IMException e) 
        {
        	return false; 
        }
        // Generation succeeds only if the count also succeeds.
        return runCountQuery(session,false,false); 
	}
    

    protected boolean runCountQuery(Session session, boolean httpIface, boolean actionJsp)
    {
        // Builds the statements on demand when countAll runs before any generation.
        if(null==m_countQuery)
        {
            try
            {
                createQuery(session);
            }
            catch (SQLException e)
            {
                Helper.ERRORLOG("SQLResult.runCountQuery", "the following exception occured during query generation: "+
                        Helper.throwable2String(e));
                return false;
            }
        }

        if (null==m_countQuery)
        {
            Helper.DEBUG("SQLResult.runCountQuery", "m_countQuery could not be generated");
            return false;
        }
        int maxtime = 0;
        String limit = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "SQLTimeLimit",SQLTIMELIMIT_DEF);
        try
        {
		    maxtime = Integer.parseInt(limit);
        }
        catch(NumberFormatException e)
        {
        	Helper.ERRORLOG("Strange number in self.rec SQLTimeLimit:"+limit);
        }
        // try-with-resources closes the count statement on every path.
        try (SmartPreparedStatement psCount = BasicDbConnector.getNonCachedSps(m_countQuery))
        {
        	try
        	{
	            if (maxtime != 0)
	            {
	            	Helper.DEBUG("SQLTimeLimit found:"+maxtime);
	            	psCount.setQueryTimeout(maxtime);
	            }
	            ResultSet rsCount = psCount.executeQuery();
	            if (rsCount.next())
	            {
	                m_numOfResult = rsCount.getInt("NUMOFREC");
	            }
        	}
        	catch(MySQLTimeoutException ti)
        	{	
        		String mess = "Count query is too slow, didn't run! Maxtime is " + maxtime + " seconds, query is: "+m_countQuery;
        		String niceMess = "The count query is too slow, therefore, it did not run.";
        		Helper.ERRORLOG(mess);
	            Helper.debugTrace();

        		// After a timeout the count becomes 0; without HTTP or action flags the method
        		// continues and returns true.
        		m_numOfResult = 0;
	            try {psCount.close();}
	            catch (SQLException e1)
	            {
	                Helper.ERRORLOG("SQLResult.runCountQuery", "query "+m_countQuery+
	                        " caused "+ Helper.throwable2String(e1));
	                return false;
	            }
        	    if(httpIface || actionJsp)
        	    {
        	        Helper.ERRORLOG(niceMess);
        	    	throw new RuntimeException(niceMess);
        	    }
        	    else
                {
                    LogToolbox.sendEvent(new ShowNotifyEvent(niceMess,(session==null?null:session.getSessionId()),null));
                    Helper.DEBUG("event sent(count)");
                }
        	}   
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("SQLResult.runCountQuery", "query "+m_countQuery+
                    " caused "+ Helper.throwable2String(sqlEx));
            return false;
        }
        return m_numOfResult > -1;
    }

	protected boolean nextRow(Session session)
	{
		// Without a result set there are no rows.
		if ( m_rs == null ) return false;
        boolean bReturn = false;
        try 
        {
            // A driver error ends iteration as if the rows had run out.
            bReturn = m_rs.next();
        }
        catch (SQLException e)
        {
            /* swallow exception and return false */
        }
        return bReturn;
	}

	public void close()
	{
		if ( m_rs != null )
		{
			try
			{
				m_rs.close();
				// m_rs is cleared only when closing succeeds.
				m_rs = null;
			}
			catch (SQLException e)
			{
				/* swallow */
			}
		}
	}
	
    public boolean reset_()
    {
        if ( m_rs == null ) return false;
        boolean bReturn = true;
        try
        {
            // Rewinds to before the first row, so the next nextRow reads row one again.
            m_rs.beforeFirst();
        }
        catch (SQLException sqlEx)
        {
            bReturn = false;
        }
        return bReturn;
    }

    public String getFldVal(Session session,String strField,String strDefault)
    {
    	return getFieldValue(session,strField, strDefault);
    }
    public List<String> getFldsVal(Session session,List<String> strField,String strDefault)
    {
        // One value per field, in the given order.
        List<String> res = new Vector<String>();
        for ( String field : strField )
        {
        	res.add(getFldVal(session, field, strDefault));
        }
        return res;
    }

	@Override
	public String getFieldValue(Session session,String strField,String strDefault)
	{
		// With no result set this returns null even when a default is given.
		if ( m_rs == null ) return null;
	    String val = strDefault;
        try
        {
            // Column names come from the static lookup of IMBaseFieldManagerImpl, not from
            // m_sqlFilter.
            String dbname = IMBaseFieldManagerImpl.staticGetDbName(strField);
            if (dbname == null || "".equals(dbname))
            {
        		val = strDefault;
            }
            else
            {
                val = IMType.getValueFromRS(m_rs, dbname);
            }
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("SQLResult.getFieldValue", Helper.toString(sqlEx));
        	return sqlEx.toString();
        }
        // SQL NULL values and fields without a column both yield strDefault.
        return val == null ? strDefault : val;
	}

	@Override
	public String[] getFieldValues(Session session,String strField)
	{
		String val = getFieldValue(session,strField, null);
		if (val == null) return null;
		// Wraps the single value; null when the field has no value and no default.
		String vals[] = new String[1];
		vals[0] = val;
		return vals;
	}

	@Override
	public int countAll(Session session)
	{
		// Counts lazily and returns -1 if counting fails.
		if ( m_numOfResult < 0 ) runCountQuery(session,false,false);
		return m_numOfResult;		
	}
	
	@Override
	public String getDebug()
	{
		// super.getDebug drains the shared buffer; the current query texts are appended after it.
		return super.getDebug()
		        +"\nSelect Query: "+m_selectQuery
                +"\nCount Query: "+m_countQuery+"\n";
	}

    @Override
    public String[] getIDFields()
    {
        // Without ids supplied to the constructor, this falls back to the base version, which
        // throws.
        if(m_idFields==null)
        {
            return super.getIDFields();
        }
        else
        {
            return m_idFields;
        }
    }

    @Override
	public Properties aggregate(Session session, String[] colids, String[] formulas, String layoutType) throws IMException
    {
    	// Every argument must be non-null and colids must pair one-to-one with formulas; otherwise
    	// an IMException is thrown.
    	if (colids != null && formulas != null && layoutType != null && colids.length == formulas.length)
    	{
        	Properties props = new Properties();

    		for (int i = 0; i < colids.length; i++)
    		{
    			String formula = formulas[i];
    			IMExpressionEvaluator eval = new IMExpressionEvaluator();
    			IMExpressionContextLayout context = new IMExpressionContextLayout(layoutType);
    			IMExpression resultExp = eval.getExpressionSQL(session, formula, context);
    			String query = resultExp.getSQL();
    			Helper.DEBUG("aggregatequery:" + query);
    		}
        	
    		return props;
    	}
    	else
    	{
    		throw new IMException("Could not aggregate because colids or formulas is null or lengths are not equal");
    	}
	}
}
