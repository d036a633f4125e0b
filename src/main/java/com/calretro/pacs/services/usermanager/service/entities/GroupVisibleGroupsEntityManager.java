/*
 * Stores which groups a given group may see, as rows that pair a group id with a visible group id
 * in a table named by the environment. A lazy init loads the table and column names, queries bind
 * their values as parameters, and failures are printed and reported as null, false or nothing. A
 * row holds nothing beyond its two ids, so persist only inserts pairs that are missing. Removal
 * works on a single pair or on all pairs of a group.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;

import mellevex.layout.datasource.DBLDSRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupVisibleGroupsEntityManager extends DVCLEntityManagerBase<GroupVisibleGroupsEntityEnum, GroupVisibleGroupsEntity> implements GroupVisibleGroupsEntityManagerIf
{
	/**
	 * Becomes true once init has read the names, so they are not read again.
	 */
	private boolean inited = false;
	private String GROUPVISIBLEGROUPSTBL;
	
	// Column names resolved through the table broker
	private String fieldGroupId;
	private String fieldVisibleGroupId;
	
	/**
	 * Lazily created shared instance; getInstance exposes it only through the interface type.
	 */
	private static GroupVisibleGroupsEntityManager manager = null;
	
	public static synchronized GroupVisibleGroupsEntityManagerIf getInstance() 
	{
		if (manager == null) {
			manager = new GroupVisibleGroupsEntityManager();
		}
		return manager;
	}
	
	protected GroupVisibleGroupsEntityManager()
	{
		super(GroupVisibleGroupsEntityEnum.class);
	}
	
	/**
	 * Reads the table name from the GROUPVISIBLEGROUPSTBL environment key and the GRID and GRVG
	 * column names from the broker.
	 */
	private void init()
	{
		if (inited) return;		
        GROUPVISIBLEGROUPSTBL = IMEnv.getEnv("GROUPVISIBLEGROUPSTBL");

        TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
        fieldGroupId = tb.getDbName("GRID"); 
        fieldVisibleGroupId = tb.getDbName("GRVG"); 
        
        inited = true;		
	}
	
	//------------------------------------------------------------------------------------
	public GroupVisibleGroupsEntity fillInEntity(ResultSet rs) throws SQLException
	{
		// Unlike the rights filler, this never returns null, so list methods add every row.
		init();

		// This is individual entity filler only here
		
		GroupVisibleGroupsEntity entity = new GroupVisibleGroupsEntity();
		
		entity.setGroupId(rs.getString(fieldGroupId));
		entity.setVisibleGroupId(rs.getString(fieldVisibleGroupId));
		
		return entity;
	}


	/**
	 * Returns every pair, an empty list for an empty table, or null when the query fails.
	 */
	@Override
	public List<GroupVisibleGroupsEntity> getAll()
	{
		init();
		
		List<GroupVisibleGroupsEntity> entities = new ArrayList<GroupVisibleGroupsEntity>();
		try 
		{
			Connection con = IMEnv.getDB();

			String q = "SELECT " + fieldGroupId + ", " + fieldVisibleGroupId + " FROM " + GROUPVISIBLEGROUPSTBL;
			
			try (PreparedStatement select = con.prepareStatement(q);) {
				
				ResultSet rs = select.executeQuery();

				while(rs.next()) {				
					entities.add(fillInEntity(rs));
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
			return null;
		}		
		
		return entities;
	}

	
	/**
	 * Null means no matching pair or a failed query; with duplicate rows only the first is mapped.
	 */
	@Override
	public GroupVisibleGroupsEntity getGroupVisibleGroupsEntity(String groupId, String visibleGroupId)
	{
		init();

		GroupVisibleGroupsEntity entity = null;
		
		try {
			
			Connection con = IMEnv.getDB();

			String q = "SELECT " + fieldGroupId + ", " + fieldVisibleGroupId + " FROM " + GROUPVISIBLEGROUPSTBL + 
				" WHERE " + fieldGroupId + "=? AND " + fieldVisibleGroupId + "=?";

			try (PreparedStatement select = con.prepareStatement(q);) {
				
				select.setString(1, groupId);
				select.setString(2, visibleGroupId);
				
				ResultSet rs = select.executeQuery();
				
				if (rs.next()) entity = fillInEntity(rs);
			}

		} catch (Exception ex){
			ex.printStackTrace();
			return null;
		}		
		
		return entity;
	}


	/**
	 * Lists the groups the given group can see, or null on failure.
	 */
	@Override
	public List<GroupVisibleGroupsEntity> findByGroupId(String groupId)
	{
		init();
		
		List<GroupVisibleGroupsEntity> entities = new ArrayList<GroupVisibleGroupsEntity>();
		try {

			Connection con = IMEnv.getDB();

			String q = "SELECT " + fieldGroupId + ", " + fieldVisibleGroupId + " FROM " + GROUPVISIBLEGROUPSTBL + 
				" WHERE " + fieldGroupId + "=?";

			try (PreparedStatement select = con.prepareStatement(q);) {
				
				select.setString(1, groupId);
				
				ResultSet rs = select.executeQuery();
				
				while (rs.next()) entities.add(fillInEntity(rs));
			}
				
		} catch (Exception ex){
			ex.printStackTrace();
			return null;
		}		
		
		return entities;
	}


	/**
	 * False both when the pair is absent and when the query fails.
	 */
	@Override
	public boolean exists(String groupId, String visibleGroupId)
	{
		init();

		try {
			
			Connection con = IMEnv.getDB();

			String q = "SELECT 1 FROM " + GROUPVISIBLEGROUPSTBL + 
					" WHERE " + fieldGroupId + "=? AND " + fieldVisibleGroupId + "=?";

			try (PreparedStatement select = con.prepareStatement(q);) {

				select.setString(1, groupId);
				select.setString(2, visibleGroupId);
				
				ResultSet rs = select.executeQuery();
				
				return rs.next();
			}
				
		} catch (Exception ex){
			ex.printStackTrace();
			return false;
		}		
	}

	
	/**
	 * A failed exists check leads to an insert attempt, whose own errors are printed, not thrown.
	 */
	@Override
	public void persist(GroupVisibleGroupsEntity entity)
	{
		init();

		if (exists(entity.getGroupId(), entity.getVisibleGroupId())) {
			return; 	// Nothing to update here, there are only 2 IDs, both of which are part of the entity
		}
		else {
			// Call DB to insert entity
			try {
				Connection con = IMEnv.getDB();
				
				String q = "INSERT INTO " + GROUPVISIBLEGROUPSTBL + " (" + fieldGroupId + ", " + fieldVisibleGroupId + ") VALUES (?, ?)";
				
				try (PreparedStatement insert = con.prepareStatement(q);) {				

					insert.setString(1, entity.getGroupId());
					insert.setString(2, entity.getVisibleGroupId());

					insert.execute();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}			
	}


	/**
	 * A null entity is ignored; otherwise only its pair is deleted.
	 */
	@Override
	public void remove(GroupVisibleGroupsEntity entity)
	{
		if (entity == null) return;
		remove(entity.getGroupId(), entity.getVisibleGroupId());
	}
	
	
	@Override
	public void remove(String groupId)
	{
		// Removes all groups visible by this group in repository
		remove(groupId, null);
	}

	
	@Override
	public void remove(String groupId, String visibleGroupId)
	{
		init();

		// A null group id returns before any SQL is built.
		if (groupId == null) return;
		
		// A null or empty visible id removes that condition, so remove("G1", null) deletes every
		// pair of group G1.
		boolean bUseVisibleGroupId = ((visibleGroupId != null) && (!visibleGroupId.isEmpty()));
		// Call DB to delete entity

		String q = "DELETE FROM " + GROUPVISIBLEGROUPSTBL + " WHERE " + fieldGroupId + "=?" +
						(bUseVisibleGroupId ? " AND " + fieldVisibleGroupId + "=?" : "");
		
		try {
			Connection con = IMEnv.getDB();

			try (PreparedStatement delete = con.prepareStatement(q);) {
				
				delete.setString(1, groupId);
				if (bUseVisibleGroupId) delete.setString(2, visibleGroupId);
				
				delete.execute();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


    /**
     * Base-class factory hook that builds the entity from a DBLDSRecord.
     */
    @Override
    protected GroupVisibleGroupsEntity createNewEntity(DBLDSRecord record) {
        return new GroupVisibleGroupsEntity(record);
    }
}
