/*
 * Reads and writes group-to-right grants. Each grant is a row of group id, right key and access
 * type, in a table whose name comes from the environment and whose column names come from the
 * table broker. A lazy init step fills those names, and every query method calls it before it
 * builds SQL. Rows for the Support right are dropped as they are read, so no lookup or list
 * returns them. Errors are printed and turned into null, false or a silent return rather than
 * thrown, and persist picks update or insert by first calling exists.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupRightsEntityManager extends DVCLEntityManagerBase<GroupRightsEntityEnum, GroupRightsEntity> implements GroupRightsEntityManagerIf
{

	/**
	 * Set by init once the table and column names are loaded, so later init calls return at once.
	 */
	private boolean inited = false;
	private String GROUPRIGHTSTBL;	// Dynamically read from ENV
	
	// Column names resolved through the table broker
	private String fieldGroupId;
	private String fieldRightKey;
	private String fieldAccessType;
	
	/**
	 * The single shared instance, created on the first getInstance call; the synchronized method
	 * keeps two threads from each building one.
	 */
	private static GroupRightsEntityManager manager = null;
	
	public static synchronized GroupRightsEntityManager getInstance() 
	{
		if (manager == null) {
			manager = new GroupRightsEntityManager();
		}
		return manager;
	}
	
	protected GroupRightsEntityManager()
	{
		super(GroupRightsEntityEnum.class);
		
	}
	
	/**
	 * Loads the table name from the GROUPRIGHTSTBL environment key and asks the broker for the
	 * column names of GRID, RGHT and ACCT; it skips all of this once inited is set.
	 */
	private void init()
	{
		if (inited) return;		
        GROUPRIGHTSTBL = IMEnv.getEnv("GROUPRIGHTSTBL");
                
        TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
        fieldGroupId = tb.getDbName("GRID"); 
        fieldRightKey = tb.getDbName("RGHT"); 
        fieldAccessType = tb.getDbName("ACCT"); 
        
        inited = true;		
	}
	
	@Override
	public String getTable() {
    	init();
    	return GROUPRIGHTSTBL;
    }

	
	// -----------------------------------------------------------------------------
	public GroupRightsEntity fillInEntity(ResultSet rs) throws SQLException
	{
		// Maps the current row to an entity by the column names init loaded, so the query must
		// select all three columns.
		init();

		// This is individual entity filler only here
		
		GroupRightsEntity entity = new GroupRightsEntity();
		
		entity.setGroupId(rs.getString(fieldGroupId));
		String key = rs.getString(fieldRightKey);
		// A Support row yields null; list methods skip it and getGroupRightsEntity returns it as
		// if no row matched.
		if (key.equals(PacsRight.Support.getId())) return null;
		
		entity.setRightKey(key);
		// The stored access text becomes an IMTypeAR value; persist writes it back with
		// valueToString.
		entity.setAccessType(IMTypeAR.stringToValue(rs.getString(fieldAccessType)));
		
		return entity;
	}
	
	/**
	 * Returns every grant except Support ones, an empty list for an empty table, and null if the
	 * query fails, so callers must tell null from empty.
	 */
	@Override
	public List<GroupRightsEntity> getAll()
	{
		init();
		
		List<GroupRightsEntity> entities = new ArrayList<GroupRightsEntity>();
		try {
			Connection con = IMEnv.getDB();

			String q = "SELECT " + fieldGroupId + ", " + fieldRightKey + ", " + fieldAccessType + 
				" FROM " + GROUPRIGHTSTBL;

			try (PreparedStatement select = con.prepareStatement(q);) {

				ResultSet rs = select.executeQuery();
				
				while (rs.next()) {
					
					GroupRightsEntity gre = fillInEntity(rs);
					if (gre != null) entities.add(gre);
					
				}

			}
				
		} catch (Exception ex){
			ex.printStackTrace();
			return null;
		}		
		
		return entities;
	}


	/**
	 * Looks up one grant by both keys; null means no row, a Support row or a failed query.
	 */
	@Override
	public GroupRightsEntity getGroupRightsEntity(String groupId, String rightKey)
	{
		init();

		GroupRightsEntity entity = null;
		
		try {
			
			Connection con = IMEnv.getDB();

			String q = "SELECT " + fieldGroupId + ", " + fieldRightKey + ", " + fieldAccessType + 
				" FROM " + GROUPRIGHTSTBL +
				" WHERE " + fieldGroupId + "=? AND " + fieldRightKey + "=?";

			try (PreparedStatement select = con.prepareStatement(q);) {

				select.setString(1, groupId);
				select.setString(2, rightKey);
				
				ResultSet rs = select.executeQuery();
				
				// Only the first row is read, so a repeated pair maps just once.
				if (rs.next()) entity = fillInEntity(rs);
				
			}
				
		} catch (Exception ex){
			ex.printStackTrace();
			return null;
		}		
		
		return entity;
	}
	

	/**
	 * Lists one group's grants without Support, with the same null-on-failure rule as getAll.
	 */
	@Override
	public List<GroupRightsEntity> findByGroupId(String groupId)
	{
		init();
		
		List<GroupRightsEntity> entities = new ArrayList<GroupRightsEntity>();
		try {

			Connection con = IMEnv.getDB();

			String q = "SELECT " + fieldGroupId + ", " + fieldRightKey + ", " + fieldAccessType + 
				" FROM " + GROUPRIGHTSTBL +
				" WHERE " + fieldGroupId + "=?";

			try (PreparedStatement select = con.prepareStatement(q);) {

				select.setString(1, groupId);
				
				ResultSet rs = select.executeQuery();
				
				while (rs.next()) {
				
					GroupRightsEntity gre = fillInEntity(rs);
					if (gre != null) entities.add(gre);
					
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}		
		
		return entities;
	}
	
	
	/**
	 * Lists the holders of one right key; asking for the Support id gives an empty list because
	 * fillInEntity drops those rows.
	 */
	@Override
	public List<GroupRightsEntity> findByRightId(String rightId)
	{
		init();
		
		List<GroupRightsEntity> entities = new ArrayList<GroupRightsEntity>();
		try 
		{
			Connection con = IMEnv.getDB();

			String q = "SELECT " + fieldGroupId + ", " + fieldRightKey + ", " +
									fieldAccessType + 
						" FROM " + GROUPRIGHTSTBL +
						" WHERE " + fieldRightKey + "=?";
			
			try (PreparedStatement select = con.prepareStatement(q);)
			{

				select.setString(1, rightId);
				
				ResultSet rs = select.executeQuery();
				
				while(rs.next()) 
				{
					GroupRightsEntity gre = fillInEntity(rs);
					if (gre != null) entities.add(gre);
				}
			}
				
		} catch (Exception ex){
			ex.printStackTrace();
			return null;
		}		
		
		return entities;
	}


	/**
	 * Checks for the pair without filtering Support, so it can be true where getGroupRightsEntity
	 * gives null; a failed query gives false.
	 */
	@Override
	public boolean exists(String groupId, String rightKey)
	{
		init();
		
		try {
			Connection con = IMEnv.getDB();

			String q = "SELECT 1 FROM " + GROUPRIGHTSTBL +
					   " WHERE " + fieldGroupId + "=? AND " + fieldRightKey + "=?";
			
			try (PreparedStatement select = con.prepareStatement(q);) {

				select.setString(1, groupId);
				select.setString(2, rightKey);
				
				ResultSet rs = select.executeQuery();
				
				return rs.next();
				
			}
		
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * An existing group/right pair gets its access type updated and any other pair is inserted;
	 * since exists answers false on a failed query, such a failure leads to an insert attempt.
	 * Failures are printed, not thrown.
	 */
	@Override
	public void persist(GroupRightsEntity entity)
	{
		init();

		if (exists(entity.getGroupId(), entity.getRightKey())) {

			// Call DB to update entity
			try {
				Connection con = IMEnv.getDB();

				String q = "UPDATE " + GROUPRIGHTSTBL + " SET " + fieldAccessType + "=?" +
						" WHERE " + fieldGroupId + "=? AND " + fieldRightKey + "=?";
				
				try (PreparedStatement update = con.prepareStatement(q);) {

					// Parameter order follows the SET placeholder first, then the two WHERE
					// placeholders.
					update.setString(1, IMTypeAR.valueToString(entity.getAccessType()));
					update.setString(2, entity.getGroupId());
					update.setString(3, entity.getRightKey());
					
					update.execute();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		else {

			// Call DB to insert entity
			try {
				Connection con = IMEnv.getDB();

				String q = "INSERT INTO " + GROUPRIGHTSTBL + " (" +
						fieldGroupId + ", " + fieldRightKey + ", " + 
						fieldAccessType + ") VALUES (?, ?, ?)";
				
				try (PreparedStatement insert = con.prepareStatement(q);) {
					
					insert.setString(1, entity.getGroupId());
					insert.setString(2, entity.getRightKey());
					insert.setString(3, IMTypeAR.valueToString(entity.getAccessType()));
					
					insert.execute();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}


	/**
	 * Deletes only the entity's own pair; a null entity does nothing.
	 */
	@Override
	public void remove(GroupRightsEntity entity)
	{
		if (entity == null) return;		
		remove(entity.getGroupId(), entity.getRightKey());
	}


	@Override
	public void remove(String groupId, String rightKey)
	{
		init();
		
		// A null group id returns before any SQL is built.
		if (groupId == null) return;
		
		// A null or empty right key drops the right-key condition, so remove("G1", "") deletes
		// every row of group G1.
		boolean bUseRightKey = ((rightKey != null) && (!rightKey.isEmpty()));
		// Call DB to delete entity
		
		String q = "DELETE FROM " + GROUPRIGHTSTBL + " WHERE " + fieldGroupId + "=?" +
						(bUseRightKey ? " AND " + fieldRightKey + "=?" : "");
		
		try {

			Connection con = IMEnv.getDB();

			try (PreparedStatement delete = con.prepareStatement(q);) {
				
				delete.setString(1, groupId);
				// The second parameter is bound only when the query has a second placeholder.
				if (bUseRightKey) delete.setString(2, rightKey);
				
				delete.execute();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Deletes every grant of the group by passing a null right key.
	 */
	@Override
	public void remove(String groupId)
	{		
		remove(groupId, null);
	}


	/**
	 * The column-name getters call init, so they return broker names even before any query has
	 * run.
	 */
	@Override
	public String getFieldGroupId() {
		init();
		return fieldGroupId;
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

	
	/**
	 * Counts the rows and reports true for zero, and also when the query fails or gives no row, so
	 * an error reads as empty.
	 */
	@Override
	public boolean isEmpty()
	{		
		init();
		
		try {

			Connection con = IMEnv.getDB();

			String q = "SELECT count(*) cnt FROM " + GROUPRIGHTSTBL;

			try (PreparedStatement select = con.prepareStatement(q);) {
				
				ResultSet rs = select.executeQuery();
				
				if (rs.next()) {
					return (rs.getInt("cnt") == 0);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return true;
	}

	
	/**
	 * Runs one statement per PacsRight value on one connection; because the catch is outside the
	 * loop, a failure is printed once and the remaining rights are skipped.
	 */
	@Override
	public void fill78Upgrade()
	{
		init();
		
		try {

			Connection con = IMEnv.getDB();
			
			// Grants each right with access 'a' to every group whose legacy rights string contains its letter
			for (PacsRight right : PacsRight.values()) {
			
				// LIKE BINARY makes the letter match case-sensitive, so upper- and lower-case
				// letters match different rights; REPLACE INTO overwrites, rather than fails on, a
				// row that clashes on a unique key.
				String q = "replace into " + GROUPRIGHTSTBL + " (" + fieldGroupId + ", " + fieldRightKey + ", " + fieldAccessType + ") " +  
				"select id,'" + right.getId() + "' ,'a' from Groups " + 
				"where groupsrights like binary '%" + right.letterString() + "%'";
	
				try (PreparedStatement update = con.prepareStatement(q);) {
					
					update.executeUpdate();
				}
			
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}


    /**
     * Base-class factory hook that builds an entity from a DBLDSRecord rather than a ResultSet.
     */
    @Override
    protected GroupRightsEntity createNewEntity(DBLDSRecord record) {
        return new GroupRightsEntity(record);
    }

    /**
     * Hands the rename to the inherited updateFieldValues for the rightkey column; an SQLException
     * goes to Helper.defaultCatch and is not rethrown.
     */
    @Override
    public void updateRightKeyChange(String from, String to) {
        try {
            // GROUPRIGHTSTBL
            this.updateFieldValues(GroupRightsEntityEnum.rightkey, from, to);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
    }
}
