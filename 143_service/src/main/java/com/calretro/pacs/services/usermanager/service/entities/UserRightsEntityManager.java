/*
 * Stores and reads per-user access rights as rows of user id, right key and access type, in a
 * table named by the USERRIGHTSTBL environment value with column names looked up through the table
 * broker. One shared instance comes from getInstance, and its methods call init before building
 * SQL so the cached names are resolved once. Queries join those names into the SQL text, bind the
 * caller's values as parameters, and turn each row into a UserRightsEntity through fillInEntity.
 * persist calls exists to choose between UPDATE and INSERT. Errors are printed, and the method
 * then returns null, false, true or nothing, depending on which one failed.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is protected, so callers obtain the shared instance through getInstance.
 */
public class UserRightsEntityManager implements UserRightsEntityManagerIf {
	
	/**
	 * Set only after the table name and all three column names are resolved, so a lookup that
	 * throws leaves it false and the next call retries.
	 */
	private boolean inited = false;
	
	private String USERRIGHTSTBL;
	/**
	 * Column names come from the table broker for the codes USID, RGHT and ACCT, and stay null
	 * until init runs.
	 */
	private String fieldUserId;
	private String fieldRightKey;
	private String fieldAccessType;

	/**
	 * Created lazily; getInstance is synchronized so two threads cannot each create one.
	 */
	private static UserRightsEntityManager manager;
	
	public static synchronized UserRightsEntityManager getInstance() {
		if (manager == null) {
			manager = new UserRightsEntityManager();
		}		
		return manager;
	}

	/**
	 * Does no lookups, so an instance can be built before the environment or the broker is ready.
	 */
	protected UserRightsEntityManager() {
	}	
	
	private void init() {
		if (inited) return; 		
		
		// Read from IMEnv on each init attempt until the lookups succeed.
		USERRIGHTSTBL = IMEnv.getEnv ("USERRIGHTSTBL"); 

    	TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldUserId = tb.getDbName("USID");
		fieldRightKey = tb.getDbName("RGHT");
		fieldAccessType = tb.getDbName("ACCT");
		
		// Assigned last so that a half-finished init is never treated as complete.
		inited = true;
	}	
	
	@Override
	public String getTable() {
		init();	
		return USERRIGHTSTBL;
	}	
	
	/**
	 * Reads columns by their resolved names, so any SELECT passed in must list all three; the
	 * stored access string becomes an IMTypeAR.Value through stringToValue.
	 */
	private UserRightsEntity fillInEntity (ResultSet rs) throws SQLException {
		init();
    	
    	UserRightsEntity entity = new UserRightsEntity();    		
    	entity.setUserId(rs.getString(fieldUserId));        	
    	entity.setRightKey(rs.getString(fieldRightKey));        	
    	entity.setAccessType(IMTypeAR.stringToValue(rs.getString(fieldAccessType)));
    	
		return entity;
	}
	
	/**
	 * Returns an empty list when the table has no rows but null on any exception, so callers must
	 * check for both.
	 */
	public List<UserRightsEntity> getAll() {
		init();		
		
		List<UserRightsEntity> entities = new ArrayList<UserRightsEntity>();
		
		try {
			Connection con = IMEnv.getDB();		
			String q = "SELECT " + fieldUserId + ", " 
					+ fieldRightKey + ", "
					+ fieldAccessType
					+ " FROM " + USERRIGHTSTBL;			
	
			try ( PreparedStatement select = con.prepareStatement(q)
			) {
				ResultSet rs = select.executeQuery();
		        while(rs.next()) {
		        	entities.add(fillInEntity (rs));
		        }
			}			
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
				
		return entities;
	}	
	
	/**
	 * Returns null both when no row matches and when the query fails, so the two cases look the
	 * same to the caller.
	 */
	public UserRightsEntity getUserRightsEntity(String userId, String rightKey) {
		init();	
		
		UserRightsEntity entity = null;
		
		try {
			Connection con = IMEnv.getDB();		
			String q = "SELECT " + fieldUserId + ", " 
					+ fieldRightKey + ", "
					+ fieldAccessType
					+ " FROM " + USERRIGHTSTBL			
					+ " WHERE " 
					+ fieldUserId + "=? AND "
					+ fieldRightKey + "=?";				
	
			try ( PreparedStatement select = con.prepareStatement(q)
			) {
				select.setString(1, userId);
				select.setString(2, rightKey);
				
				ResultSet rs = select.executeQuery();
		        // Only the first matching row is used, even if more than one row has this user and
		        // right key.
		        if(rs.next()) {
		        	entity = fillInEntity (rs); 
		        }
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		return entity;	
	}

	@Override
	public List<UserRightsEntity> findByUserId(String userId) {
		init();		
		
		List<UserRightsEntity> entities = new ArrayList<UserRightsEntity>();
		
		try {
			Connection con = IMEnv.getDB();		
			String q = "SELECT " + fieldUserId + ", " 
					+ fieldRightKey + ", "
					+ fieldAccessType
					+ " FROM " + USERRIGHTSTBL			
					+ " WHERE " 
					+ fieldUserId + "=?";				
	
			try ( PreparedStatement select = con.prepareStatement(q)
			) {
				select.setString(1, userId);
				
				ResultSet rs = select.executeQuery();
		        while(rs.next()) {
		        	entities.add(fillInEntity (rs));
		        }
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		return entities;
	}
	
	/**
	 * true as soon as one row matches; a failed query also gives false, which makes persist try an
	 * INSERT.
	 */
	public boolean exists(String userid, String rightKey) {		
		init();		
		
		try	{
			Connection con = IMEnv.getDB();			
			
			String q = "SELECT 1 "
					+ "FROM " + USERRIGHTSTBL 
					+ " WHERE "
					+ fieldUserId + "=? AND "
					+ fieldRightKey + "=?";

			try ( PreparedStatement select = con.prepareStatement(q)			
			){
				select.setString(1, userid);
				select.setString(2, rightKey);
				
				ResultSet rs = select.executeQuery();
				return rs.next();					
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}	
	
	@Override
	public void persist(UserRightsEntity entity) {		
		init();
		
		if (exists(entity.getUserId(), entity.getRightKey())) {
			try {
				Connection con = IMEnv.getDB();		
				String q = "UPDATE " + USERRIGHTSTBL
						+ " SET " + fieldAccessType + "=?"
						+ " WHERE "  
						+ fieldUserId + "=? AND "
						+ fieldRightKey + "=?";				

				try ( PreparedStatement update = con.prepareStatement(q)
				) {
					// valueToString reverses the stringToValue conversion done in fillInEntity, so
					// the stored text round-trips.
					update.setString(1, IMTypeAR.valueToString(entity.getAccessType()));
					update.setString(2, entity.getUserId());
					update.setString(3, entity.getRightKey());				
					update.execute();
				}				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				Connection con = IMEnv.getDB();			
				String q = "INSERT INTO " + USERRIGHTSTBL 
						+ " (" 
						+ fieldUserId + ", "
						+ fieldRightKey + ", "
						+ fieldAccessType + ")"
						+ " VALUES (?, ?, ?)";				

				try ( PreparedStatement insert = con.prepareStatement(q)
				) {
					insert.setString(1, entity.getUserId());
					insert.setString(2, entity.getRightKey());				
					insert.setString(3, IMTypeAR.valueToString(entity.getAccessType()));
					insert.execute();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void remove(UserRightsEntity entity) {
		if (entity == null) {
			return;
		}
		
		remove(entity.getUserId(), entity.getRightKey());
	}

	@Override
	public void remove(String userId) {
		// A null right key drops the right-key condition, so all rows for the user are deleted.
		remove(userId, null);
	}	
	
	@Override
	public void remove(String userId, String rightKey) {
		if (userId == null) {
			return;
		}
		
		init();		
		
		// This one flag sets both the SQL shape and the number of bound parameters, so the two
		// must be changed together.
		boolean bUseRightKey = (rightKey != null && !rightKey.isEmpty()); 				
		String q = "DELETE FROM " + USERRIGHTSTBL 
				+ " WHERE "  
				+ fieldUserId + "=?"
				+(bUseRightKey ? " AND " + fieldRightKey + "=?" : "");

		try {
			Connection con = IMEnv.getDB();			

			try ( PreparedStatement delete = con.prepareStatement(q) 
			) {
				delete.setString(1, userId);
				// Binding index 2 when the SQL has only one placeholder would throw, so it is
				// bound only when the right-key clause is present.
				if (bUseRightKey) {
					delete.setString(2, rightKey);
				}
				delete.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * returns Value of access for user ID and rights key
	 */
	@Override
	public IMTypeAR.Value getAccess(String userid, String rightKey) {
		init();		
		
		try {
			Connection con = IMEnv.getDB();			
			
			String q = "SELECT access FROM " + USERRIGHTSTBL 
					+ " WHERE "
					+ fieldUserId + "=? AND "
					+ fieldRightKey + "=?";
			
			try ( PreparedStatement select = con.prepareStatement(q)				
			){
				select.setString(1, userid);
				select.setString(2, rightKey);
				
				ResultSet rs = select.executeQuery();
				// Gives the first row's access value; with no row, or after an error, the method
				// falls through to null.
				if (rs.next()) {					
					return IMTypeAR.stringToValue(rs.getString(fieldAccessType));					
				}
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

	@Override
	public String getFieldUserId() {
		init();
		return fieldUserId;
	}

	@Override
	public String getFieldRightKey() {
		init();
		return fieldRightKey;
	}

	@Override
	public String getFieldAccessType() {
		init();
		return fieldAccessType;
	}

	@Override
	public boolean isEmpty() {
		init();
		
		try {
			Connection con = IMEnv.getDB();			
			
			String q = "SELECT count(*) cnt "
					+ "FROM " + USERRIGHTSTBL;
			
			try ( PreparedStatement select = con.prepareStatement(q)				
			){
				ResultSet rs = select.executeQuery();
				if (rs.next()) {
					return rs.getInt("cnt")==0;
				}
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
		return true;
	}	
	
	@Override
	public void fill78Upgrade() {
		init();
		
		try {
			Connection con = IMEnv.getDB();		
		
			for (PacsRight right : PacsRight.values()) {
				String q = "replace into "+USERRIGHTSTBL
						+" ("+fieldUserId+", "+fieldRightKey+", "+fieldAccessType+")"
						+" select userid,'"+right.getId()+"' ,'a' from Access"
						+" where rights like binary '%"+right.letterString()+"%'";

				try ( PreparedStatement update = con.prepareStatement(q)
				) {				
					update.executeUpdate();
				}				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
