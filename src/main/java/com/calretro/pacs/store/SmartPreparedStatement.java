/*
 * Wraps a JDBC prepared statement for one SQL text, so that a failed or rebuilt statement can be
 * run again with the same arguments. Argument values are recorded in a per-placeholder array by
 * the set methods and pushed into the statement only when an execution starts. The statement
 * itself is prepared lazily by prepPS against the current thread's EPDBConnector connection.
 * Execution loops retry after transaction rollbacks (random short sleep) and after connection loss
 * (reset connection, close, re-prepare, rebind), either up to 20 attempts or without limit.
 * Arguments are invalidated after every execution, and most methods refuse calls from a thread
 * other than the creating one.
 */
package com.calretro.pacs.store;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import mellevex.jsputil.JsonObject;
import mellevex.types.date.IMTypeDt;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTransactionRollbackException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

//This class wraps a prepared statement, keeps its arguments and retries execution on database connection problems.
//Is best to use in TRY() resources statement, it automatically closes this object at the end.
public class SmartPreparedStatement implements AutoCloseable {

	/**
	 * Captured in the constructor; checkThread compares every guarded call against it by
	 * reference.
	 */
	private final Thread m_thread; 
	
	/**
	 * Selects which connection prepPS takes from the thread-local EPDBConnector (GENERIC uses
	 * getDB, LOCAL uses getLDB) and which one resetConnection resets after connection errors.
	 */
	public static enum DbType {
		GENERIC,
		LOCAL
	}
		
	// an SPS may only be used by the thread that created it
	private void checkThread() {
		if (m_thread!=Thread.currentThread()) {
			// The exception is thrown and caught on the spot so Helper.defaultCatch receives it
			// with a filled stack trace before it is rethrown to the caller unchanged.
			try {
				throw new RuntimeException("Tried to use a SPS created by another thread (" + m_thread.getName() + ")");
			} catch (RuntimeException rte) {
				Helper.defaultCatch(rte);
				throw rte;
			}
			
		}
    }

	//---------------------------------------------------------
//  start of SPSret container class /////////////////////////////////////////////

	public class SPSret { 
        
		/**
		 * Only one field carries the outcome: rs for a query with rownum 0, or rownum as the
		 * affected row count with rs null.
		 */
		ResultSet rs;
		int rownum;

		public ResultSet getRs() {
			return rs;
		}

		public void setRs(ResultSet rs) {
			this.rs = rs;
		}

		public int getRownum() {
			return rownum;
		}

		public void setRownum(int rownum) {
			this.rownum = rownum;
		}

		public SPSret(ResultSet rs, int rownum) {
			this.rs = rs;
			this.rownum = rownum;
		}
	}
	
//  end of SPSret class /////////////////////////////////////////////////////////

    //----------------------------------------------------------
	// argument handler class

	private class PSArg implements JsonObject{
		String strVal = "";
		int nullType = 0;
		int intVal = 0;
		long longVal = 0;
		Date dateVal = null;
		Object objVal = null;
		boolean boolVal = false;
		/**
		 * Tag saying which value field is current: -1 unset, 0 SQL NULL, 1 string, 2 int, 3 long,
		 * 4 date, 5 object, 6 boolean; the other fields keep stale values and are ignored.
		 */
		int type = -1;
		
		public void setNull(int sqlType) {
			type = 0;
			nullType = sqlType;
		}

		public void set(String val){
			type = 1;
			strVal = val;
		}

		public void set(int val){
			type = 2;
			intVal = val;
		}

		public void set(long val){
			type = 3;
			longVal = val;
		}

		public void set(Date val){
			type = 4;
			dateVal = val;
		}

		public void setObj(Object val){
			type = 5;
			objVal = val;
		}

		public void set(boolean val){
			type = 6;
			boolVal = val;
		}

		public void apply(PreparedStatement ps, int ordinal) throws SQLException {
			// An unset argument (type -1) falls to default and binds nothing, leaving that
			// parameter of the statement as it already was.
			switch (type) {
			case 0:
				ps.setNull(ordinal, nullType);
				break;
			case 1:
				ps.setString(ordinal, strVal);
				break;
			case 2:
				ps.setInt(ordinal, intVal);
				break;
			case 3:
				ps.setLong(ordinal, longVal);
				break;
			case 4:
				// A java.util.Date is bound as a Timestamp built from its epoch milliseconds, so
				// the time of day is kept.
				ps.setTimestamp(ordinal, new Timestamp(dateVal.getTime()));
				break;
			case 5:
				ps.setObject(ordinal, objVal);
				break;
			case 6:
				ps.setBoolean(ordinal, boolVal);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Only the tag is reset; the old values stay in the fields but are no longer bound or
		 * printed as values.
		 */
		public void invalidate(){
			type = -1;
		}

	    @Override
	    public String toJSON() {
	        switch (type) {
	        case 0: return JSHelper.toJSON(null);
	        case 1: return JSHelper.toJSON(strVal);
	        case 2: return JSHelper.toJSON(intVal);
	        case 3: return JSHelper.toJSON(longVal);
	        // Dates are rendered with IMTypeDt.toSqlStr rather than JSHelper, unlike every other
	        // type.
	        case 4: return IMTypeDt.toSqlStr(dateVal);
	        case 5: return JSHelper.toJSON(objVal);
	        case 6: return JSHelper.toJSON(boolVal);
	        default:
	            // Unset arguments print as "type: -1", which shows in toString which placeholders
	            // were never filled.
	            return "type: "+type;
	        }
	    }
	}

	//------------------------------------------------------------
	// class scope member & select state
	private PSArg[] m_args = null;
	/**
	 * Number of '?' characters in the clause; every '?' counts wherever it appears in the text.
	 */
	private int m_numArgs = 0;
	private boolean m_autoClose = true;
	/**
	 * Null until prepPS succeeds and again after closePS; prepPS only prepares when this is null.
	 */
	private PreparedStatement m_ps = null;
	private String m_clause = null;
	private final DbType m_dbType;
	private Integer m_autoGenKeys = null;
	private Integer m_resultSetType = null;
	private Integer m_resultSetConcurrency = null;
	/**
	 * Null means no timeout; setArguments turns it into 0 when applying.
	 */
	private Integer m_queryTimeout = null;
	
	//----------------------------------------------------------
	// constructors
	SmartPreparedStatement(String clause, boolean autoClose) {
		// Defaults to a plain statement with no generated keys or result set options on the
		// GENERIC connection.
		this(clause, autoClose, null, null, null, DbType.GENERIC);
	}
	
	SmartPreparedStatement(String clause, boolean autoClose, Integer autoGeneratedKeys, Integer resultSetType, Integer resultSetconcurrency, DbType dbType) {
		super();
		
		m_thread = Thread.currentThread();
		m_dbType = dbType;
		m_clause = clause;
		m_autoClose = autoClose;
		m_autoGenKeys = autoGeneratedKeys;
		m_resultSetType = resultSetType;
		m_resultSetConcurrency = resultSetconcurrency;
		
		// Example: "SELECT * FROM t WHERE a=? AND b IN (?,?)" gives 3.
		m_numArgs = (int) clause.chars().filter(ch -> ch == '?').count();
		// Sized n+1 so ordinal i maps straight to m_args[i]; slot 0 is never bound and toString
		// skips it.
		m_args = new PSArg[m_numArgs + 1];

		for (int i = 0; i <= m_numArgs; i++) {
			m_args[i] = new PSArg();
		}
		
	};

	//-----------------------------------------------------------
	// prepared statement API mimic
	
	public String getClause() {
		return m_clause;
	}
	
	//====================
	public void setObjArg(int colNum, Object value) {
		if (value==null) {
			// Type code 0 is java.sql.Types.NULL, so a null value is bound as an untyped SQL NULL.
			this.setNullArg(colNum, 0);
		} else if (value instanceof String strVal) {
			this.setStringArg(colNum, strVal);
		} else	if (value instanceof Integer intVal) {
			this.setIntArg(colNum, intVal);
		} else	if (value instanceof Long longVal) {
			this.setLongArg(colNum, longVal);
		} else	if (value instanceof Date dateVal) {
			this.setDateArg(colNum, dateVal);
		} else	if (value instanceof Boolean boolVal) {
			this.setBoolArg(colNum, boolVal);
		} else if (value instanceof Character charVal) {
        	// A Character is bound as a one-character string.
        	this.setStringArg(colNum, charVal+"");
        } else {
    		// Any other class is still bound through setObject, but each such call is logged as an
    		// error with a stack trace.
    		this.setObjectArg(colNum, value);
			Helper.ERRORLOG("unhandled arg class " + value.getClass().getCanonicalName());
			String trace = Helper.getTrace();
			Helper.ERRORLOG("Trace for unhandled arg:" +trace);	
        }
	}
	
	//=====================
	public void setNullArg(int ordinal, int nullType) throws IllegalArgumentException {
		checkThread();
		// Valid ordinals are 1..m_numArgs; with 3 placeholders, 0 or 4 throw before anything is
		// stored.
		if(ordinal<1 || ordinal>m_numArgs){
			throw new IllegalArgumentException("ordinal provided for prepared statement argumnet is out of range");
		}
		m_args[ordinal].setNull(nullType);
	}
	
	public void setStringArg(int ordinal,String value) throws IllegalArgumentException{
		checkThread();
		if(ordinal<1 || ordinal>m_numArgs){
			throw new IllegalArgumentException("ordinal provided for prepared statement argumnet is out of range");
		}
		m_args[ordinal].set(value);
		
	}
	
	public void setIntArg(int ordinal,int value) throws IllegalArgumentException {
		checkThread();
		if(ordinal<1 || ordinal>m_numArgs){
			throw new IllegalArgumentException("ordinal provided for prepared statement argumnet is out of range");
		}
		m_args[ordinal].set(value);
		
	}

	public void setLongArg(int ordinal,long value) throws IllegalArgumentException {
		checkThread();
		if(ordinal<1 || ordinal>m_numArgs){
			throw new IllegalArgumentException("ordinal provided for prepared statement argumnet is out of range");
		}
		m_args[ordinal].set(value);
	}

	public void setDateArg(int ordinal,Date value) throws IllegalArgumentException {
		checkThread();
		if(ordinal<1 || ordinal>m_numArgs){
			throw new IllegalArgumentException("ordinal provided for prepared statement argumnet is out of range");
		}
		m_args[ordinal].set(value);
	}
	
	private void setObjectArg(int ordinal,Object value) throws IllegalArgumentException {
		checkThread();
		if(ordinal<1 || ordinal>m_numArgs){
			throw new IllegalArgumentException("ordinal provided for prepared statement argumnet is out of range");
		}
		m_args[ordinal].setObj(value);
	}
	
	public void setBoolArg(int ordinal,boolean value) throws IllegalArgumentException {
		checkThread();
		if(ordinal<1 || ordinal>m_numArgs){
			throw new IllegalArgumentException("ordinal provided for prepared statement argumnet is out of range");
		}
		m_args[ordinal].set(value);
	}

	/**
	 * fill in agruments from collection in order
	 * 
	 * @param params
	 */
	public void fillStrArgs(Collection<String> params) {
		fillStrArgs(params, 1);
	}
	
	/**
	 * fill in agruments from collection in order
	 * 
	 * @param params
	 * @param startOrdinal
	 */
	public void fillStrArgs(Collection<String> params, int startOrdinal) {

		Iterator<String> iter = params.iterator();

		// Ordinals run on from startOrdinal; an element past the last placeholder throws
		// IllegalArgumentException after the earlier ones are already stored, while a shorter
		// collection leaves later ordinals untouched.
		for (int i = startOrdinal; iter.hasNext();) {
			this.setStringArg(i++, iter.next());
		}
	}

	/**
	 * fill in agruments from collection in order
	 * 
	 * @param params
	 */
	public void fillObjArgs(Collection<Object> params) {
		fillObjArgs(params, 1);
	}

	public void fillObjArgs(Collection<Object> params, int startOrdinal) {

		Iterator<Object> iter = params.iterator();

		for (int i = startOrdinal; iter.hasNext();) {
			this.setObjArg(i++, iter.next());
		}
	}

	//------------------------------------------------------------------------------
	// prepare statement
	public boolean prepPS() throws SQLException {

		// Must run before any execute method, since setArguments uses m_ps directly.
		switch (m_dbType) {
		case GENERIC:
			return prepPS(EPDBConnector.tl_instance().getDB());
		case LOCAL:
			return prepPS(EPDBConnector.tl_instance().getLDB());
		default: 
			return false;
		}
	}

	private boolean prepPS(Connection db) throws SQLException {
	
		checkThread();
		
		if (m_ps==null) {
			try {
				// The generated-keys flag takes precedence; result set type and concurrency are
				// used only when both are given.
				if (m_autoGenKeys!=null) {
					m_ps = db.prepareStatement(m_clause, m_autoGenKeys);
				} else if (m_resultSetType!=null && m_resultSetConcurrency!=null){
					m_ps = db.prepareStatement(m_clause, m_resultSetType, m_resultSetConcurrency);
				} else {
					m_ps = db.prepareStatement(m_clause);
				}

			} catch (SQLNonTransientConnectionException | com.mysql.cj.jdbc.exceptions.CommunicationsException e) {
				// After a connection error the thread's connection is reset and the prepare is
				// tried once more; a second failure propagates to the caller.
				Helper.INFOLOG("REG_DB_CONN connection problem, attempting to reconnect '" + m_clause + "'"); // problem, attempt to reconnect
				EPDBConnector.tl_instance().resetConnection(m_dbType);
				if (m_autoGenKeys!=null) {
					m_ps = db.prepareStatement(m_clause, m_autoGenKeys);
				} else if (m_resultSetType!=null && m_resultSetConcurrency!=null){
					m_ps = db.prepareStatement(m_clause, m_resultSetType, m_resultSetConcurrency);
				} else {
					m_ps = db.prepareStatement(m_clause);
				}

			}
			Helper.DEBUG("REG_DB_CONN PS CREATED '" + m_clause + "'");
			
		}
		// True once a statement exists, whether just prepared or kept from an earlier call.
		return (m_ps!=null);
	}
	
	public void closePS() {
		checkThread();
		
		if(m_ps!=null) {
			try{
				Helper.DEBUG("REG_DB_CONN PS CLOSED '" + m_clause + "'");
				// Close errors are ignored; m_ps is nulled in finally so the next prepPS always
				// prepares a new statement.
				m_ps.close();
			} catch (Throwable ignore) {
			} finally {
				m_ps=null;
			}
		}
	}
	
	/**
	 * Returns the object to a fresh state apart from the prepared statement, which stays open.
	 */
	public void reset() {
		clearArguments();
		m_queryTimeout = null;
	}

	private void clearArguments() {
		checkThread();
		
		for(int i = 0; i<=m_numArgs; ++i){
			m_args[i].invalidate();
		}
	}
	
	//
	// injects the values in args array into PS and sets the query timeout
	//
	private void setArguments() throws SQLException {

		try {
			// Binds ordinals 1..n in order; an unset ordinal binds nothing.
			for (int i = 1; i <= m_numArgs; ++i) {
				m_args[i].apply(m_ps, i);
			}
		} catch (SQLException se) {
			Helper.ERRORLOG("Failed (" + se.getMessage() + ") to set pareameters in " + this);
			throw se;
		}
		
		// Reapplied on every call because the statement may have been re-created since the last
		// one; 0 means no limit in JDBC.
		m_ps.setQueryTimeout(m_queryTimeout==null ? 0 : m_queryTimeout);
	}
	
	public ResultSet executeQuery() throws SQLException {		
		return executeQueryOrUpdate(true);
	}

	public ResultSet executeUpdateAndReturnGeneratedKeys() throws SQLException {
		if (m_autoGenKeys!=Statement.RETURN_GENERATED_KEYS) {
			throw new RuntimeException("Trying to call executeUpdateAndReturnGeneratedKeys() for an SPS having no Statement.RETURN_GENERATED_KEYS flag.");
		}
		return executeQueryOrUpdate(false);
	}
	
	// executes the query (or the update returning generated keys) with a limited number of retries
	@SneakyThrows
	private ResultSet executeQueryOrUpdate(boolean isQuery) throws SQLException {
		checkThread();
		
		ResultSet ret = null;
        // Every loop pass, including one that only re-creates the statement, uses up one of the 20
        // attempts.
        int retry = 20;
        Exception e = null;
    
        try {
            setArguments();
            while (retry > 0) {
                try {
                	// m_ps is null here only when an earlier reconnect closed the statement and
                	// could not prepare a new one; the pass then prepares and rebinds and the next
                	// pass executes.
                	if (m_ps != null) {
                        if (isQuery) {
							ret = m_ps.executeQuery();
						} else {
							m_ps.executeUpdate(); // currently supposing updates are always with generated keys
							// The updated row count is discarded; the caller gets only the
							// generated-keys result set.
							ret = m_ps.getGeneratedKeys();
						}
	                    return ret;
                	}
                    Helper.DEBUG("trying to re-create ps");

                    prepPS(); 
                    setArguments();    
                } catch (SQLTransactionRollbackException stre) {
                    Helper.INFOLOG("TransactionRollback sleep '" + m_clause + "'");
                    e = stre;
                    // A rollback such as a deadlock victim sleeps 10 to 100 ms and reruns with the
                    // same bound arguments.
                    randomSleep();
                } catch (SQLNonTransientConnectionException | com.mysql.cj.jdbc.exceptions.CommunicationsException stce) {
                    Helper.INFOLOG("REG_DB_CONN connection problem, attempting to reconnect '" + m_clause + "'"); // problem, attempt to reconnect
                    e = stce;
                    try {
                        // Order matters: the connection is reset first so prepPS uses the new one,
                        // the old statement is closed so prepPS does not reuse it, and arguments
                        // are rebound because the new statement has none.
                        EPDBConnector.tl_instance().resetConnection(m_dbType);
                        closePS();
                        prepPS(); 
                        setArguments();
                    } catch (SQLException s1) {
                        Helper.ERRORLOG("REG_DB_CONN could NOT reconnect, exception: " + Helper.throwable2String(s1));
                        // A failed reconnect becomes the exception to throw if attempts run out;
                        // the loop keeps trying.
                        e = s1;
                    }

                }
                retry--;
            }

            // e is null only when no pass threw, for example when every pass found m_ps null and
            // re-created it.
            if (e == null) {
                e = new SQLException("SmartPreparedStatement executeQuery out of retries");
            }
            // Lombok SneakyThrows lets this checked Exception leave the method although only
            // SQLException is declared.
            throw e;
        } finally {
            // Runs on success and failure alike, so arguments must be set again before every
            // execution.
            clearArguments();
        } 
    }

	@SneakyThrows
	public int executeUpdate() throws SQLException {
		checkThread();
		
		int ret = 0;
        int retry = 20;
        Exception e = null;

        try {
            setArguments();
            while (retry > 0) {
                try{
                    if (m_ps != null){
                        ret = m_ps.executeUpdate();
                        return ret;
                    }
                    Helper.DEBUG("trying to re-create ps");

                    prepPS(); 
                    setArguments(); 
                        
                } catch (SQLTransactionRollbackException stre) {
                    Helper.INFOLOG("TransactionRollback sleep '" + m_clause + "'");
                    e = stre;
                    randomSleep();

                } catch (SQLNonTransientConnectionException | com.mysql.cj.jdbc.exceptions.CommunicationsException stce) {
                    Helper.INFOLOG("REG_DB_CONN connection problem, attempting to reconnect '" + m_clause + "'"); // problem, attempt to reconnect
                    e = stce;
                    try {
                        EPDBConnector.tl_instance().resetConnection(m_dbType);
                        closePS();
                        prepPS(); 
                        setArguments(); 
                    } catch (SQLException s2) {
                        Helper.ERRORLOG("REG_DB_CONN could NOT reconnect, exception: " + Helper.throwable2String(s2));
                        e = s2;
                    }
                    

                }
                retry--;
            }
            if (e == null) {
                e = new SQLException("SmartPreparedStatement executeUpdate out of retries");
            }
            throw e;
        } finally {
            clearArguments();
        } 
    }

	// retries until success; errors caused by the statement itself are rethrown to the caller
	public SPSret executeQueryOrUpdateUnlimitedTry(boolean query) throws SQLException {
        // Counts passes only to throttle logging; the loop itself has no limit.
        int retry = 0;

        try {
            setArguments();
            while (true) {
                try {
                    if (m_ps != null) {
                        if (query) {
                            ResultSet rs = m_ps.executeQuery();
                            return new SPSret(rs, 0);
                        } else {
                            int rows = m_ps.executeUpdate();
                            return new SPSret(null, rows);
                        }
                    }
                    Helper.DEBUG("trying to re-create ps");

                    prepPS();
                    setArguments();

                } catch (SQLDataException | 
                         SQLFeatureNotSupportedException | 
                         SQLIntegrityConstraintViolationException | 
                         SQLInvalidAuthorizationSpecException | 
                         SQLSyntaxErrorException exception2) {
                    // throwing caller's exceptions
                    Helper.DEBUG("throwing CALLER SQL exception: " + Helper.throwable2String(exception2));
                    throw exception2;

                } catch (SQLTransactionRollbackException stre) {
                    Helper.INFOLOG("TransactionRollback sleep '" + m_clause + "'");

                    randomSleep();
                } catch (SQLNonTransientConnectionException | com.mysql.cj.jdbc.exceptions.CommunicationsException stce) {
                    try {
                        // Pauses 100 ms before reconnecting so an unreachable server is not hit in
                        // a tight loop.
                        Thread.sleep(100);
                        Helper.ERRORLOG("REG_DB_CONN connection problem, attempting to reconnect '" + m_clause + ", problem: " + Helper.throwable2String(stce));
                        EPDBConnector.tl_instance().resetConnection(m_dbType);
                        closePS();
                        prepPS();
						setArguments();

                    } catch (SQLException s) {
                        // Logs the first failure and then every 20th: retry 0, 20, 40 print as the
                        // 1st, 21st and 41st time.
                        if (retry%20 == 0) {
                            Helper.ERRORLOG("REG_DB_CONN could NOT reconnect, Thread sleeps + retries, " + (retry+1) + ". time for this exception: " + Helper.throwable2String(s));
                        }
                    } catch (InterruptedException ie) {
					}
                
                } catch (SQLException exception) {
                    try { 
                        // Any other SQLException waits 500 ms and reruns with the same arguments.
                        Thread.sleep(500); 
 
                    } catch (InterruptedException e1) {
                    }

                    if (retry%20 == 0) {
                        Helper.ERRORLOG("MYSQL problem, Thread sleeps + retries, " + (retry+1) + ". time for this exception: " + Helper.throwable2String(exception));
                    }
                }
                
                retry++;
            }

        } finally {
            clearArguments();
		}
    }

	@Override
	public void close() throws SQLException {
		checkThread();
		
		// With autoClose false the prepared statement stays open so the same object can be
		// executed again.
		if(m_autoClose) {
			closePS();
		}
	}

	/**
	 * Value is in seconds as JDBC expects; stored here and applied by setArguments at the next
	 * execution.
	 */
	public void setQueryTimeout(Integer maxtime) {
		m_queryTimeout=maxtime;
	}

    @Override
    public String toString() {
        // Shows the clause and the argument slots from ordinal 1, plus the identity hash to tell
        // instances apart.
        return "SmartPreparedStatement(" +m_clause+" / "+JSHelper.toJSON(Arrays.copyOfRange(m_args, 1, m_args.length))+")@"+Integer.toHexString(hashCode());
    }

    public void randomSleep() {
        // Math.random() is in [0,1), so the sleep is 10 to 100 ms; for example 0.5 gives 55 ms.
        long sleepMillis = Math.round(Math.random() * 90 + 10);
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException ie) {
        }
    }
}
