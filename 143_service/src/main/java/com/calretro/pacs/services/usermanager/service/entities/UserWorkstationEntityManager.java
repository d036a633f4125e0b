/*
 * Persists workstation sign-ons through the CompositeKeyEntityManager base, which supplies
 * tableName, and hands out one shared instance from getInstance. Rows are read back by
 * fillInEntity using the column names from UserWorkstationEntityEnum. updateEntity changes only
 * the sign-on time of an existing user and ip pair, insertEntity writes a new row through
 * SQLBuilder, and remove deletes every row of a user. Each operation logs its SQL or values
 * through Helper.DEBUG and prints errors without passing them on.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.SQLBuilder;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class UserWorkstationEntityManager 
	extends CompositeKeyEntityManager <UserWorkstationEntityEnum, UserWorkstationEntity> 
	implements UserWorkstationEntityManagerIf {
	
	private static UserWorkstationEntityManager manager;	

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls share one object.
	 */
	public static synchronized UserWorkstationEntityManager getInstance() {
		if (manager == null) {
			manager = new UserWorkstationEntityManager();
		}

		return manager;
	}
	
	protected UserWorkstationEntityManager() {
		// Passes the enum class to the base class, which drives the field mapping.
		super(UserWorkstationEntityEnum.class);
	}
	
	/**
	 * A null sign-on time column makes getTime throw a NullPointerException, so stored rows must
	 * have a timestamp.
	 */
	@Override
	protected UserWorkstationEntity fillInEntity(ResultSet rs)
			throws SQLException {
		String userId = rs.getString(UserWorkstationEntityEnum.userId.getFieldName());
		String ip = rs.getString(UserWorkstationEntityEnum.ip.getFieldName());
		Date so = new Date(rs.getTimestamp(UserWorkstationEntityEnum.signonTime.getFieldName()).getTime());
		return new UserWorkstationEntity(userId, ip, so); 
	}	
	
	@Override
	public void updateEntity(UserWorkstationEntity entity) {		
    	try {
    		Connection con = IMEnv.getDB();	 		          	
        	   	
        	String q = "UPDATE " + tableName + " SET " 
        			+ UserWorkstationEntityEnum.signonTime.getFieldName() + "=? "
        			+ " WHERE "
        			+ UserWorkstationEntityEnum.userId.getFieldName() + "=? AND "
        			+ UserWorkstationEntityEnum.ip.getFieldName() + "=?";

        	Helper.DEBUG ("update UserWorkstation: "+q+" (" +entity.getSignonTime()+"," +entity.getUserId()+","+entity.getIp()+")");

    		try ( PreparedStatement update = con.prepareStatement(q)
    			) {
        		// A null sign-on time throws here, inside the try, so it is printed rather than
        		// propagated.
        		Timestamp ts = new Timestamp(entity.getSignonTime().getTime());	        		
	        	update.setTimestamp(1, ts);
	        	update.setString(2, entity.getUserId());
	        	update.setString(3, entity.getIp());
	        	
	        	update.execute();
    		}
    	}  	
        catch (Exception ex) {
            ex.printStackTrace();
        }	
	}
	
	@Override
	public void insertEntity(UserWorkstationEntity entity) {		
		
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		
		sqlBuilder.addParam(UserWorkstationEntityEnum.userId.getFieldName(), entity.getUserId());
		sqlBuilder.addParam(UserWorkstationEntityEnum.ip.getFieldName(), entity.getIp());
		// This conversion runs outside the try, so a null sign-on time reaches the caller as a
		// NullPointerException, while SQL failures are only printed.
		Timestamp ts = new Timestamp(entity.getSignonTime().getTime());		
		sqlBuilder.addParam(UserWorkstationEntityEnum.signonTime.getFieldName(), ts);

		Helper.DEBUG("insert UserWorkstation ("
				+entity.getUserId()+","
				+entity.getIp()+","
				+entity.getSignonTime()				
				+")");			
		
		try {
			sqlBuilder.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void remove(String userId) {		
	    try {
			Connection con = IMEnv.getDB();

			String q = "DELETE FROM " + tableName 
					+ " WHERE " + UserWorkstationEntityEnum.userId.getFieldName() + "=?";
			
			Helper.DEBUG ("delete from UserWorkstation where userid="+userId);
			
			try ( PreparedStatement ps = con.prepareStatement(q)				
			){							
				ps.setString(1, userId);
	    		ps.execute();		
			}
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
}
