/*
 * Stores pairs that say which other group a group can see. The table is named by the
 * GROUPVISIBLEGROUPSTBL environment entry, and its column names come from the table broker. A
 * lazily created singleton caches these names, and every public method runs init() before building
 * SQL. Rows carry nothing beyond the pair, so persist only inserts missing pairs, and remove
 * deletes either one pair or all pairs of a group. Database errors are printed and become a null
 * list, false or a silent no-op.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupVisibleGroupsEntityManager {

	/**
	 * Set only after all names have loaded, so a failing lookup leaves it false and the next call
	 * retries.
	 */
	private boolean inited = false;

	private String GROUPVISIBLEGROUPSTBL;

	/**
	 * Column names resolved by broker key and spliced into the SQL text, since identifiers cannot
	 * be bound as parameters.
	 */
	private String fieldGroupId;
	private String fieldVisibleGroupId;

	private static GroupVisibleGroupsEntityManager manager;

	/**
	 * Lazily creates the one shared manager; synchronized so that concurrent first calls do not
	 * build two instances.
	 */
	public static synchronized GroupVisibleGroupsEntityManager getInstance() {
		if (manager == null) {
			manager = new GroupVisibleGroupsEntityManager();
		}
		return manager;
	}

	protected GroupVisibleGroupsEntityManager() {
	}

	private void init() {
		if (inited) return;

		GROUPVISIBLEGROUPSTBL = IMEnv.getEnv("GROUPVISIBLEGROUPSTBL");

		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldGroupId = tb.getDbName("GRID");
		fieldVisibleGroupId = tb.getDbName("GRVG");

		inited = true;
	}

	/**
	 * Maps one row without any filtering, so every row read becomes an entity.
	 */
	private GroupVisibleGroupsEntity fillInEntity(ResultSet rs) throws SQLException {
		init();

		GroupVisibleGroupsEntity entity = new GroupVisibleGroupsEntity();
		entity.setGroupId(rs.getString(fieldGroupId));
		entity.setVisibleGroupId(rs.getString(fieldVisibleGroupId));
		return entity;
	}

	/**
	 * An empty table gives an empty list, while any exception gives null, so callers must tell the
	 * two apart.
	 */
	public List<GroupVisibleGroupsEntity> getAll() {
		init();

		List<GroupVisibleGroupsEntity> entities = new ArrayList<GroupVisibleGroupsEntity>();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT "+ fieldGroupId +", "+ fieldVisibleGroupId +" FROM "+ GROUPVISIBLEGROUPSTBL;
			try (PreparedStatement select = con.prepareStatement(q)) {
				ResultSet rs = select.executeQuery();
				while (rs.next()) {
					entities.add(fillInEntity(rs));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return entities;
	}

	/**
	 * Returns null both when the pair is absent and when the query fails.
	 */
	public GroupVisibleGroupsEntity getGroupVisibleGroupsEntity(String groupId, String visibleGroupId) {
		init();
		GroupVisibleGroupsEntity entity = null;
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT "+ fieldGroupId +", "+ fieldVisibleGroupId +" FROM "+ GROUPVISIBLEGROUPSTBL
					+" WHERE "+ fieldGroupId +"=? AND "+ fieldVisibleGroupId +"=?";
			try (PreparedStatement select = con.prepareStatement(q)) {
				select.setString(1, groupId);
				select.setString(2, visibleGroupId);
				ResultSet rs = select.executeQuery();
				if (rs.next()) {
					entity = fillInEntity(rs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return entity;
	}

	/**
	 * Lists the pairs owned by one group, with the same empty-versus-null contract as getAll.
	 */
	public List<GroupVisibleGroupsEntity> findByGroupId(String groupId) {
		init();
		List<GroupVisibleGroupsEntity> entities = new ArrayList<GroupVisibleGroupsEntity>();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT "+ fieldGroupId +", "+ fieldVisibleGroupId +" FROM "+ GROUPVISIBLEGROUPSTBL
					+" WHERE "+ fieldGroupId +"=?";
			try (PreparedStatement select = con.prepareStatement(q)) {
				select.setString(1, groupId);
				ResultSet rs = select.executeQuery();
				while (rs.next()) {
					entities.add(fillInEntity(rs));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return entities;
	}

	/**
	 * Reports false on a query error as well as when the pair is missing.
	 */
	public boolean exists(String groupId, String visibleGroupId) {
		init();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT 1 FROM "+ GROUPVISIBLEGROUPSTBL
					+" WHERE "+ fieldGroupId +"=? AND "+ fieldVisibleGroupId +"=?";
			try (PreparedStatement select = con.prepareStatement(q)) {
				select.setString(1, groupId);
				select.setString(2, visibleGroupId);
				ResultSet rs = select.executeQuery();
				return rs.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * There is no column to change, so an existing pair is left alone; persisting ("3", "5") twice
	 * adds only one row. If exists fails, it returns false and the insert is still tried. Errors
	 * are printed, not thrown.
	 */
	public void persist(GroupVisibleGroupsEntity entity) {
		init();

		if (exists(entity.getGroupId(), entity.getVisibleGroupId())) {
			// nothing to update
			return;
		}

		try {
			Connection con = IMEnv.getDB();
			String q = "INSERT INTO "+ GROUPVISIBLEGROUPSTBL
					+" ("+ fieldGroupId +", "+ fieldVisibleGroupId +")"
					+" VALUES (?, ?)";
			try (PreparedStatement insert = con.prepareStatement(q)) {
				insert.setString(1, entity.getGroupId());
				insert.setString(2, entity.getVisibleGroupId());
				insert.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null entity is ignored. An entity with a null or empty visible group id clears every pair
	 * of its group.
	 */
	public void remove(GroupVisibleGroupsEntity entity) {
		if (entity == null) return;
		remove(entity.getGroupId(), entity.getVisibleGroupId());
	}

	/**
	 * Deletes every visibility row owned by the group.
	 */
	public void remove(String groupId) {
		remove(groupId, null);
	}

	/**
	 * A null groupId deletes nothing. A null or empty visibleGroupId drops the second condition,
	 * so remove("3", "") behaves like remove("3") and deletes all pairs of group 3.
	 */
	public void remove(String groupId, String visibleGroupId) {
		init();
		if (groupId == null) return;
		boolean bUseVisibleGroupId = (visibleGroupId != null && !visibleGroupId.isEmpty());

		String q = "DELETE FROM "+ GROUPVISIBLEGROUPSTBL
				+" WHERE "+ fieldGroupId +"=?"+ (bUseVisibleGroupId ? " AND "+ fieldVisibleGroupId +"=?" : "");
		try {
			Connection con = IMEnv.getDB();
			try (PreparedStatement delete = con.prepareStatement(q)) {
				// Parameter 2 is bound only when its condition was appended, which keeps the
				// placeholders and the bindings in step.
				delete.setString(1, groupId);
				if (bUseVisibleGroupId) {
					delete.setString(2, visibleGroupId);
				}
				delete.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
