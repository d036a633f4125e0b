/*
 * Keeps named locks as rows of the lock table, each with an id, a resource, an actor, a type, a
 * timestamp and a reentry counter. Acquiring a lock inserts a row with counter 1 (lockFirstTime,
 * tryLock) or raises the counter on a matching id and resource (lockReentry). Releasing lowers the
 * counter and deletes the row once it would reach zero (releaseLock, decrementLock). The database
 * computes lock age as seconds since the timestamp, and both the readers and the age-based purges
 * rely on it.
 */
package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/***
 * Database access implementation class for entity LOCK
 */ 
public class LockDB extends BaseDB<LockDB.LockQuery>
{
	/*********
	 * Prepared Statements for Lock table operations  
	 */
	protected static enum LockQuery implements PSQuery {
		//0 select
		LOCK_INFO_BY_ID(		()->"select LCKID,LCKRESOURCE,LCKACTOR,LCKTYPE, TIMESTAMPDIFF(SECOND, LCKTIME, NOW()) AS LCKAGE ,LCKCOUNTER from "
										+ TableEnum.EPLOCKTBL.getTableSQLName()+
										" where LCKID=?") ,
		
		//1
		LOCK_INFO_BY_RESOURCE(	()->"select LCKID,LCKRESOURCE,LCKACTOR,LCKTYPE, TIMESTAMPDIFF(SECOND, LCKTIME, NOW()) AS LCKAGE ,LCKCOUNTER from "
				+ TableEnum.EPLOCKTBL.getTableSQLName()+
				" where LCKRESOURCE=?") ,

		//2 insert
		SET_LOCK(				()->"replace into " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" (LCKID,LCKRESOURCE,LCKACTOR,LCKTYPE,LCKTIME,LCKCOUNTER) values (?,?,?,?,NOW(),?)" ),
		//3
		NEW_LOCK(				()->"insert into " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" (LCKID,LCKRESOURCE,LCKACTOR,LCKTYPE,LCKTIME,LCKCOUNTER) values (?,?,?,?,NOW(),1)" ),
		//4
		INC_LOCK(				()->"update " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" set LCKTIME=NOW(), LCKCOUNTER=LCKCOUNTER+1 where LCKID=? AND LCKRESOURCE=?"),
		//5
		DEC_LOCK(				()->"update " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" set LCKCOUNTER=LCKCOUNTER-1 where LCKID=?"),
		//6
		REM_LOCK(				()->"delete from " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" where  LCKID=? and LCKCOUNTER<2"),
		//7
		CLEANUP_LOCK(				()->"delete from " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" where LCKID=? and LCKCOUNTER<1"),
		//8
		PURGE_LOCK(				()->"delete from " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" where LCKRESOURCE=?"),
		//9
		DISCARD_LOCK(			()->"delete from " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" where  LCKID=? and LCKRESOURCE=?"),
		//10
		PURGE_OLD_LOCK(			()->"delete from " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" where LCKRESOURCE=? and TIMESTAMPDIFF(SECOND, LCKTIME, NOW())>? "),
		//11
		PURGE_OLD_LOCKS(		()->"delete from " + TableEnum.EPLOCKTBL.getTableSQLName()+
										" where TIMESTAMPDIFF(SECOND, LCKTIME, NOW())>? "),
		//12
		LOCK_INFO_BY_ID_LIKE_AND_AGE(	()->"select LCKID,LCKRESOURCE,LCKACTOR,LCKTYPE, TIMESTAMPDIFF(SECOND, LCKTIME, NOW()) AS LCKAGE ,LCKCOUNTER from "
												+ TableEnum.EPLOCKTBL.getTableSQLName()+
												" where LCKID like ? and TIMESTAMPDIFF(SECOND, LCKTIME, NOW())>?") ;
		
		/**
		 * Builds the SQL lazily, so the table name from TableEnum is read on each getQuery call
		 * rather than when the enum is initialised.
		 */
		Supplier <String> supplier;
		LockQuery(Supplier <String> supplier){this.supplier=supplier;}
		public String getQuery(){return supplier.get();}
    }
	
	/**
	 * Hands the enum class and all its constants to BaseDB so statements can be looked up by
	 * constant; db_type labels this store as "lock".
	 */
	public LockDB(RegistrationDBConnector rdbc ) {
		super(rdbc, LockQuery.class,LockQuery.values());
		this.db_type="lock";
	}
	/**
	 * Snapshot of one lock row; age is in seconds as computed by the database at query time, so it
	 * does not advance after the read.
	 */
	public class LockInfo{
		public String id="";
		public String resource="";
		public String actor="";
		public int type=0;
		public int age=0;
		public int counter=0;
	}
	
	
	/**
	 * Returns the row for an exact id, or null when there is none; the id field is copied from the
	 * argument, not read from the row.
	 */
	public LockInfo getLockInfoForID(String id) throws IMException {
		
		LockInfo li=null;
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.LOCK_INFO_BY_ID);
		     ){
			sps.setStringArg( 1, id );
			try (ResultSet rs=sps.executeQuery();){
				if ( rs.next() ) {
					li=new LockInfo();
					li.id=id;
					li.resource=rs.getString("LCKRESOURCE");
					li.actor=rs.getString("LCKACTOR");
					li.type=rs.getInt("LCKTYPE");
					li.age=rs.getInt("LCKAGE");
					li.counter=rs.getInt("LCKCOUNTER");
					return li;
				}else {
					return null;
				}
			}
       }catch ( SQLException e) {
		 throw new IMException("EXCEPTION (getLockInfo): "+Helper.throwable2String(e));
	   }
    }
	
	//select LCKID,LCKRESOURCE,LCKACTOR,LCKTYPE,LCKAGE,LCKCOUNTER
	public  List<LockInfo> getLockInfoForIDLike(String id,int timesec) throws IMException   
    {	
        // The id is a LIKE pattern used as given, so the caller supplies any wildcards. Only locks
        // older than timesec seconds, strictly, are returned: with 60, a lock aged 60 is skipped
        // and one aged 61 is kept. The list is empty, not null, when nothing matches.
        List<LockInfo> res=new ArrayList<>();
        LockInfo li=null;
        Helper.DEBUG("BUU2 getLockInfoForIDLike runs, id:"+id+" ,timesec:"+timesec);
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.LOCK_INFO_BY_ID_LIKE_AND_AGE);
		     ){
			sps.setStringArg( 1, id );
			sps.setIntArg( 2, timesec );
			try (ResultSet rs=sps.executeQuery();){
				while ( rs.next() ) {
					li=new LockInfo();
					li.id=rs.getString("LCKID");
					Helper.DEBUG("getLockInfoForIDLike found, id:"+li.id);
					li.resource=rs.getString("LCKRESOURCE");
					li.actor=rs.getString("LCKACTOR");
					li.type=rs.getInt("LCKTYPE");
					li.age=rs.getInt("LCKAGE");
					li.counter=rs.getInt("LCKCOUNTER");
				    res.add(li);
				}
				return res;
			}
       }catch ( SQLException e) {
		 throw new IMException("EXCEPTION (getLockInfoForIDLike): "+Helper.throwable2String(e));
	   }
	}
    
	/**
	 * Keyed on resource instead of id; if several rows share the resource, only the first returned
	 * row is used.
	 */
	public LockInfo getLockInfoForResource(String resource) throws IMException {
		
		LockInfo li=null;
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.LOCK_INFO_BY_RESOURCE);
		     ){
			sps.setStringArg( 1, resource );
			try (ResultSet rs=sps.executeQuery();){
				if ( rs.next() ) {
					li=new LockInfo();
					li.id=rs.getString("LCKID");
					li.resource=rs.getString("LCKRESOURCE");
					li.actor=rs.getString("LCKACTOR");
					li.type=rs.getInt("LCKTYPE");
					li.age=rs.getInt("LCKAGE");
					li.counter=rs.getInt("LCKCOUNTER");
					return li;
				}else {
					return null;
				}
			}
       }catch ( SQLException e) {
		 throw new IMException("EXCEPTION (getLockInfo): "+Helper.throwable2String(e));
	   }
    }
    
	/**
	 * REPLACE INTO rewrites any row with a conflicting key with the given counter and a fresh
	 * timestamp instead of failing.
	 */
	public void createLockEntry(String id, String resource, String actor, 
			                     int type, int counter) throws IMException   
    {	
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.SET_LOCK);
		     ){
			sps.setStringArg( 1, id );
			sps.setStringArg( 2, resource );
			sps.setStringArg( 3, actor );
			sps.setIntArg( 4, type );
			sps.setIntArg( 5, counter );
			sps.executeUpdate();
	    }catch ( SQLException sqlEx) {
			throw new IMException("EXCEPTION (createLockEntry): "+Helper.throwable2String(sqlEx));
		 }
    }
    
    /**
     * Inserts a lock with counter 1 and reports whether this caller got it. A duplicate-key
     * failure (MySQL error 1062) means the lock already exists and yields false; other SQL errors
     * are thrown.
     */
    public boolean lockFirstTime(String id, String resource, String actor, 
                                     int type) throws IMException   
    {	
    	boolean wasInserted=false;
	    try ( 
	    	     SmartPreparedStatement sps = getPS(LockQuery.NEW_LOCK);
	    	     ){
	        sps.setStringArg( 1, id );
		    sps.setStringArg( 2, resource );
		    sps.setStringArg( 3, actor );
		    sps.setIntArg( 4, type );
		    wasInserted=(0!=sps.executeUpdate());
	    } catch ( SQLException sqlEx) {
			int nSqlErrorCode= sqlEx.getErrorCode();      
			if (nSqlErrorCode==1062) {
			  wasInserted=false;
			} else throw new IMException("EXCEPTION (lockFirstTime): "+Helper.throwable2String(sqlEx));
		 }
		return wasInserted;
    }
	
	/**
	 * Raises the counter and refreshes the timestamp only where both id and resource match, so a
	 * row with the same id on another resource is left alone and the result is false.
	 */
	public boolean lockReentry(String id, String resource) throws IMException   
    {	
		try( 
			SmartPreparedStatement sps = getPS(LockQuery.INC_LOCK);
			){
			 sps.setStringArg( 1, id );
			 sps.setStringArg( 2, resource );
		     return ( 0!=sps.executeUpdate());
		}catch ( SQLException sqlEx) {
		     throw new IMException("EXCEPTION (lockReentry): "+Helper.throwable2String(sqlEx));
	    }	
	}
	
    /**
     * Same insert as lockFirstTime, but on a duplicate key it falls back to lockReentry. A repeat
     * acquisition of the same id and resource succeeds by raising the counter, for example from 1
     * to 2.
     */
    public boolean tryLock(String id, String resource, String actor, 
            int type) throws IMException   
    {	
		boolean wasInserted=false;
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.NEW_LOCK);
		     ){
			 sps.setStringArg( 1, id );
			 sps.setStringArg( 2, resource );
			 sps.setStringArg( 3, actor );
			 sps.setIntArg( 4, type );
			 wasInserted=(0!=sps.executeUpdate());
		}catch ( SQLException sqlEx) {
			int nSqlErrorCode= sqlEx.getErrorCode();      
			if (nSqlErrorCode==1062) {
			 wasInserted=lockReentry(id,resource);
			} else throw new IMException("EXCEPTION (lockFirstTime): "+Helper.throwable2String(sqlEx));
	    }	
    	return wasInserted;
    }
    
    /**
     * Lowers the counter, then deletes the row if it fell below 1. Counter 2 leaves a row with 1
     * and wasLast[0] false; counter 1 drops to 0, the row is deleted and wasLast[0] is true.
     * Returns whether a row with the id existed; a null or empty wasLast is not written.
     */
    public boolean decrementLock(String id,boolean [] wasLast) throws IMException   
    {	
    	boolean wasDecremented=false;
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.DEC_LOCK);
		     ){
			 sps.setStringArg( 1, id );
		     wasDecremented=(0!=sps.executeUpdate());
		}catch ( SQLException sqlEx) {
		     throw new IMException("EXCEPTION (lockReentry): "+Helper.throwable2String(sqlEx));
	    }	
    	boolean cleaned=false;
    	if(wasDecremented ) {
    		try( 
    		     SmartPreparedStatement sps = getPS(LockQuery.CLEANUP_LOCK);
    		     ){
    			 sps.setStringArg( 1, id );
    		     cleaned=(1==sps.executeUpdate());
    		}catch ( SQLException sqlEx) {
    		     throw new IMException("EXCEPTION (lockReentry): "+Helper.throwable2String(sqlEx));
    	    }
    	}
    	if(wasLast!=null && wasLast.length>0) {
    		wasLast[0]=cleaned;
    	}
    	return wasDecremented;
    }
	
    /**
     * Deletes the row outright when its counter is below 2, otherwise decrements it. Counter 1 is
     * deleted; counter 3 goes to 2; with no row, both steps match nothing and false is returned.
     */
    public boolean releaseLock( String id) throws IMException   
    {	
    	boolean wasRemoved=true;
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.REM_LOCK);
		     ){
		     sps.setStringArg( 1, id );
		     wasRemoved=(0!=sps.executeUpdate());
		}catch ( SQLException sqlEx) {
		     throw new IMException("EXCEPTION (releaseLock): "+Helper.throwable2String(sqlEx));
	    }
    	if(!wasRemoved) {
    		wasRemoved=decrementLock(id,null);
    	}
    	return wasRemoved;
    }
  
	/**
	 * Removes every lock on the resource regardless of id, counter or age.
	 */
	public void purgeLock(String resource) throws IMException
	{
		
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.PURGE_LOCK);
		     ){
			sps.setStringArg( 1, resource );
			sps.executeUpdate();
	    }catch ( SQLException sqlEx) {
		     throw new IMException("EXCEPTION (purgeLock): "+Helper.throwable2String(sqlEx));
	    }	
	}
	/**
	 * Removes the id and resource pair whatever its counter, unlike releaseLock.
	 */
	public void purgeLock(String id,String resource) throws IMException
	{
		
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.DISCARD_LOCK);
		     ){
			sps.setStringArg( 1, id );
			sps.setStringArg( 2, resource );
			sps.executeUpdate();
	    }catch ( SQLException sqlEx) {
		     throw new IMException("EXCEPTION (purgeLock): "+Helper.throwable2String(sqlEx));
	    }	
	}
	
	/**
	 * Returns true if at least one lock on the resource older than the given seconds, strictly,
	 * was deleted.
	 */
	public boolean purgeOldLock(String resource, int seconds) throws IMException
	{
		
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.PURGE_OLD_LOCK);
		     ){
			sps.setStringArg( 1, resource );
			sps.setIntArg( 2, seconds );
			return (0!=sps.executeUpdate());
	    }catch ( SQLException sqlEx) {
		     throw new IMException("EXCEPTION (purgeLock): "+Helper.throwable2String(sqlEx));
	    }	
	}
	
	/**
	 * Applies the same age test across all resources and returns the number of rows deleted.
	 */
	public int purgeLocksOlderThan(int seconds) throws IMException
	{
    	try( 
		     SmartPreparedStatement sps = getPS(LockQuery.PURGE_OLD_LOCKS);
		     ){
			sps.setIntArg( 1, seconds );
			return sps.executeUpdate();
	    }catch ( SQLException sqlEx) {
		     throw new IMException("EXCEPTION (lockReentry): "+Helper.throwable2String(sqlEx));
	    }	
	}
	
}
