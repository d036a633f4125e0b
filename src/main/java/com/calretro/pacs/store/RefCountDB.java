/*
 * Reads and maintains the reference count table, whose rows pair an id and type with a referrer
 * and a counter. It checks for a live reference, sums counters over an id prefix, recomputes a
 * study's directory count from file references and the object table, and deletes rows by exact id
 * or LIKE pattern. The query methods wrap SQLException in IMException, while the update methods
 * pass it to the caller.
 */
package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.entities.worklist.ObjectEntityEnum;
import com.calretro.pacs.entities.worklist.RefCountEntityEnum;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Supplier;

public class RefCountDB extends BaseDB<RefCountDB.RefCountQuery>{

	protected static enum RefCountQuery implements PSQuery {
		
		//0 select
		EXISTS_REF(()->"SELECT " + RefCountEntityEnum.ID.getDbName() +
									" from "+TableEnum.REFCOUNTTBL.getTableSQLName() +
					                " where "+RefCountEntityEnum.ID.getDbName()+"=? AND "+RefCountEntityEnum.TYPE.getDbName()+"=?  AND "+RefCountEntityEnum.REFERRER.getDbName()+"=? AND "
					                         +RefCountEntityEnum.COUNTER.getDbName()+">0"),
		//1 count
		COUNT_REF(()->"select SUM("+RefCountEntityEnum.COUNTER.getDbName()+") as TOTALCOUNTS from "+TableEnum.REFCOUNTTBL.getTableSQLName() +
		" where "+RefCountEntityEnum.ID.getDbName()+" like ? and "+RefCountEntityEnum.TYPE.getDbName()+"=?"),
		// 2 insert
		// The study directory reference count is the number of distinct file names taken from the
		// OBJECTFILE references of the study (the part after the first slash) together with the
		// file names found in the object table for the study.
		ADJUST_FILE_REF(()->"insert into " +TableEnum.REFCOUNTTBL.getTableSQLName() + 
				            "("+RefCountEntityEnum.ID.getDbName()+","+RefCountEntityEnum.TYPE.getDbName()+","+RefCountEntityEnum.REFERRER.getDbName()+
				            ","+RefCountEntityEnum.COUNTER.getDbName()+
							") VALUES (?,'STUDYDIR','file',"+
							"(select count(*) from ("+
							"select SUBSTR( "+RefCountEntityEnum.ID.getDbName()+", LOCATE('/',"+RefCountEntityEnum.ID.getDbName()+") + 1 ) as "+ObjectEntityEnum.FNAME.getDbName()+
							" from "+TableEnum.REFCOUNTTBL.getTableSQLName()+
							" where "+RefCountEntityEnum.ID.getDbName()+" like ? and "+RefCountEntityEnum.TYPE.getDbName()+"='OBJECTFILE'"+
							" union distinct select "+ObjectEntityEnum.FNAME.getDbName()+" from "+TableEnum.OBJECTTBL.getTableSQLName()+
							" where "+ObjectEntityEnum.STYIUID.getDbName()+"=? )"+
							" as R)"+
							") ON DUPLICATE KEY UPDATE "+RefCountEntityEnum.COUNTER.getDbName()+"=VALUES("+RefCountEntityEnum.COUNTER.getDbName()+")"),
		//3 erase		
		ERASE_REF(()->"delete from " +TableEnum.REFCOUNTTBL.getTableSQLName()+
		               " where "+RefCountEntityEnum.TYPE.getDbName()+"=? AND " +RefCountEntityEnum.ID.getDbName()+"=?"),

		//4 erase pattern
		ERASE_PATTERN_REF(()->"delete from " +TableEnum.REFCOUNTTBL.getTableSQLName()+
							  " where "+RefCountEntityEnum.TYPE.getDbName()+"=? AND " +RefCountEntityEnum.ID.getDbName()+" LIKE ? ESCAPE ?");
		
		/**
		 * Builds the SQL on each getQuery call from the current TableEnum and entity column names.
		 */
		Supplier <String> supplier;
		RefCountQuery(Supplier <String> supplier){this.supplier=supplier;}
		public String getQuery(){return supplier.get();}
	}
	
	public RefCountDB(RegistrationDBConnector rdbc ) {
		super(rdbc, RefCountQuery.class,RefCountQuery.values());
		this.db_type = "refcount";
	}
	
	/**
	 * Binds id, type and referrer in the query's order, which differs from the parameter order.
	 * Only rows with a counter above zero count, so a row left at 0 reads as absent.
	 */
	public boolean exists(String type, String id, String referrer) throws IMException  {
    	try (SmartPreparedStatement sps = getPS(RefCountQuery.EXISTS_REF);  ) {
			sps.setStringArg(1, id);
			sps.setStringArg(2, type);
			sps.setStringArg(3, referrer);
			try(ResultSet rs = sps.executeQuery();) {
				if(rs.next()) {
					return true;
				}
				return false;
			}
		} catch (SQLException e) {
	       throw new IMException("EXCEPTION (countAll): "+Helper.throwable2String(e));
	    }
	}
	
	/**
	 * A trailing % is added for LIKE, so the prefix "S1/" sums every id starting with it; any % or
	 * _ inside the prefix also act as wildcards. SUM over no rows is NULL, which getInt reads as
	 * 0.
	 */
	public int countAll(String type, String id_prefix) throws IMException   {
		id_prefix += "%";
        int ret = 0;
    	try (com.calretro.pacs.store.SmartPreparedStatement sps = getPS(RefCountQuery.COUNT_REF);  ) {
			sps.setStringArg(1, id_prefix);
			sps.setStringArg(2, type);
			try(ResultSet rs=sps.executeQuery();) {
				if(rs.next()) {
					ret = rs.getInt("TOTALCOUNTS");
					return ret;
				}
			}
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (countAll): "+Helper.throwable2String(e));
        }
    	return ret;
    }

	/**
	 * Writes the study's STUDYDIR row with referrer "file". For example, OBJECTFILE ids "S1/a.dcm"
	 * and "S1/b.dcm" plus object-table names "b.dcm" and "c.dcm" give the distinct set a, b, c and
	 * a counter of 3, which overwrites any existing counter.
	 */
	public int adjustFileRef(String study ) throws SQLException
    {	
		try( SmartPreparedStatement sps = getPS(RefCountQuery.ADJUST_FILE_REF);){
			sps.setStringArg( 1,  study );
			// Limits the OBJECTFILE subquery to ids under the study's prefix.
			sps.setStringArg( 2,  study+"/%" );
			sps.setStringArg( 3,  study );
			return sps.executeUpdate();
		}
    }
	
	/**
	 * Deletes rows of the given type whose id matches exactly and returns how many were removed.
	 */
	public int eraseRefCount(String type, String id) throws SQLException
	{	
		try( SmartPreparedStatement sps = getPS(RefCountQuery.ERASE_REF);){
			sps.setStringArg( 1,  type );
			sps.setStringArg( 2,  id );
			return sps.executeUpdate();
		}
	}
	
	/**
	 * The escape character goes to the ESCAPE clause: with '!', the pattern "S1/a!_%" matches ids
	 * starting with a literal "S1/a_" rather than treating _ as a wildcard.
	 */
	public int eraseRefCount(String type, String idpattern, char escape) throws SQLException
	{	
		try( SmartPreparedStatement sps = getPS(RefCountQuery.ERASE_PATTERN_REF);){
			sps.setStringArg( 1,  type );
			sps.setStringArg( 2,  idpattern );
			sps.setStringArg( 3,  String.valueOf(escape) );
		    int n= sps.executeUpdate();
		    return n;
		}
	}
	
}
