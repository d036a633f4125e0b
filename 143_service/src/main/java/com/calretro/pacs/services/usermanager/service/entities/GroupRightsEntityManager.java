/*
 * Reads and writes rows that link a group id to a right key and an access type. The table name
 * comes from the environment, and the column names come from the table broker. A lazily created
 * singleton caches these names, and every public method runs init() first, so the lookup happens
 * once on first use. Reads map rows through fillInEntity, which drops rows for the Support right.
 * persist chooses UPDATE or INSERT by calling exists first. Database errors are printed and become
 * a null list, false, true or a silent no-op, depending on the method.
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

public class GroupRightsEntityManager {

	/**
	 * Set only at the end of init(), after the table and all three column names have loaded, so a
	 * failed lookup leaves it false and the next call retries.
	 */
	private boolean inited = false;

	private String GROUPRIGHTSTBL;

	/**
	 * Column names looked up by broker key; they are spliced into the SQL text because identifiers
	 * cannot be bound as parameters.
	 */
	private String fieldGroupId;
	private String fieldRightKey;
	private String fieldAccessType;

	private static GroupRightsEntityManager manager;

	/**
	 * Lazily creates the one shared manager; synchronized so that concurrent first calls do not
	 * build two instances.
	 */
	public static synchronized GroupRightsEntityManager getInstance() {
		if (manager == null) {
			manager = new GroupRightsEntityManager();
		}
		return manager;
	}

	protected GroupRightsEntityManager() {
	}

	private void init() {
		if (inited) return;

		GROUPRIGHTSTBL = IMEnv.getEnv("GROUPRIGHTSTBL");

		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldGroupId = tb.getDbName("GRID");
		fieldRightKey = tb.getDbName("RGHT");
		fieldAccessType = tb.getDbName("ACCT");

		inited = true;
	}

	public String getTable() {
		init();
		return GROUPRIGHTSTBL;
	}

	/**
	 * Returns null for a row whose right key equals the Support right's id. The list queries skip
	 * such nulls and getGroupRightsEntity passes the null on, so Support rows never reach callers
	 * through these reads. The access type text is converted with IMTypeAR.stringToValue, matching
	 * the valueToString that persist writes.
	 */
	private GroupRightsEntity fillInEntity(ResultSet rs) throws SQLException {
		init();

		GroupRightsEntity entity = new GroupRightsEntity();
		entity.setGroupId(rs.getString(fieldGroupId));
		String key = rs.getString(fieldRightKey);
		if (key.equals(PacsRight.Support.getId())) return null;
		entity.setRightKey(key);
		entity.setAccessType(IMTypeAR.stringToValue(rs.getString(fieldAccessType)));
		return entity;
	}

	/**
	 * Returns every row except Support ones. An empty table gives an empty list, while any
	 * exception gives null, so callers must check for both.
	 */
	public List<GroupRightsEntity> getAll() {
		init();

		List<GroupRightsEntity> entities = new ArrayList<GroupRightsEntity>();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT "+ fieldGroupId +", "+ fieldRightKey +", "+ fieldAccessType +" FROM "+ GROUPRIGHTSTBL;
			try (PreparedStatement select = con.prepareStatement(q)) {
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
	 * Returns null when no row matches, when the row is the Support right, or when the query
	 * fails.
	 */
	public GroupRightsEntity getGroupRightsEntity(String groupId, String rightKey) {
		init();
		GroupRightsEntity entity = null;
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT "+ fieldGroupId +", "+ fieldRightKey +", "+ fieldAccessType +" FROM "+ GROUPRIGHTSTBL
					+" WHERE "+ fieldGroupId +"=? AND "+ fieldRightKey +"=?";
			try (PreparedStatement select = con.prepareStatement(q)) {
				select.setString(1, groupId);
				select.setString(2, rightKey);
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
	 * Same Support filtering and null-on-failure contract as getAll, restricted to one group.
	 */
	public List<GroupRightsEntity> findByGroupId(String groupId) {
		init();
		List<GroupRightsEntity> entities = new ArrayList<GroupRightsEntity>();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT "+ fieldGroupId +", "+ fieldRightKey +", "+ fieldAccessType +" FROM "+ GROUPRIGHTSTBL
					+" WHERE "+ fieldGroupId +"=?";
			try (PreparedStatement select = con.prepareStatement(q)) {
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
	 * Restricted to one right key, so passing the Support right's id yields an empty list rather
	 * than its rows.
	 */
	public List<GroupRightsEntity> findByRightId(String rightId) {
		init();
		List<GroupRightsEntity> entities = new ArrayList<GroupRightsEntity>();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT "+ fieldGroupId +", "+ fieldRightKey +", "+ fieldAccessType +" FROM "+ GROUPRIGHTSTBL
					+" WHERE "+ fieldRightKey +"=?";
			try (PreparedStatement select = con.prepareStatement(q)) {
				select.setString(1, rightId);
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
	 * Unlike the reads, does not filter the Support right, so it reports true for a Support row
	 * that getGroupRightsEntity would return as null. A failed query reports false.
	 */
	public boolean exists(String groupId, String rightKey) {
		init();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT 1 FROM "+ GROUPRIGHTSTBL
					+" WHERE "+ fieldGroupId +"=? AND "+ fieldRightKey +"=?";
			try (PreparedStatement select = con.prepareStatement(q)) {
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
	 * If exists finds the (group, right) row, only its access type is rewritten; otherwise a new
	 * row is inserted. Because exists returns false on a query error, such an error leads to an
	 * INSERT attempt. Errors are printed, not thrown, so the caller cannot tell whether the write
	 * happened.
	 */
	public void persist(GroupRightsEntity entity) {
		init();

		if (exists(entity.getGroupId(), entity.getRightKey())) {
			// update
			try {
				Connection con = IMEnv.getDB();
				String q = "UPDATE "+ GROUPRIGHTSTBL
						+" SET "+ fieldAccessType +"=?"
						+" WHERE "+ fieldGroupId +"=? AND "+ fieldRightKey +"=?";
				try (PreparedStatement update = con.prepareStatement(q)) {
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
			try {
				Connection con = IMEnv.getDB();
				String q = "INSERT INTO "+ GROUPRIGHTSTBL
						+" ("+ fieldGroupId +", "+ fieldRightKey +", "+ fieldAccessType +")"
						+" VALUES (?, ?, ?)";
				try (PreparedStatement insert = con.prepareStatement(q)) {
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
	 * A null entity is ignored. An entity with a null or empty right key removes every row of its
	 * group.
	 */
	public void remove(GroupRightsEntity entity) {
		if (entity == null) return;
		remove(entity.getGroupId(), entity.getRightKey());
	}

	/**
	 * A null groupId deletes nothing. With a null or empty rightKey, the WHERE clause keeps only
	 * the group condition: remove("7", "") deletes all rights of group 7, while remove("7", "X")
	 * deletes just one row.
	 */
	public void remove(String groupId, String rightKey) {
		init();
		if (groupId == null) return;
		boolean bUseRightKey = (rightKey != null && !rightKey.isEmpty());

		String q = "DELETE FROM "+ GROUPRIGHTSTBL
				+" WHERE "+ fieldGroupId +"=?"+ (bUseRightKey ? " AND "+ fieldRightKey +"=?" : "");
		try {
			Connection con = IMEnv.getDB();
			try (PreparedStatement delete = con.prepareStatement(q)) {
				// Parameter 2 is bound only when the right-key condition was appended, which keeps
				// the placeholders and the bindings in step.
				delete.setString(1, groupId);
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
	 * Deletes all rights rows of the group.
	 */
	public void remove(String groupId) {
		remove(groupId, null);
	}

	/**
	 * The column-name getters also run init(), so callers building their own SQL see resolved
	 * names.
	 */
	public String getFieldGroupId() {
		init();
		return fieldGroupId;
	}

	public String getFieldRightKey() {
		init();
		return fieldRightKey;
	}

	public String getFieldAccessType() {
		init();
		return fieldAccessType;
	}

	/**
	 * Counts all rows, including the Support rows that the reads hide. Returns true for an empty
	 * table and also when the query fails or gives no row, so a database error looks like an empty
	 * table.
	 */
	public boolean isEmpty() {
		init();
		try {
			Connection con = IMEnv.getDB();
			String q = "SELECT count(*) cnt FROM "+ GROUPRIGHTSTBL;
			try (PreparedStatement select = con.prepareStatement(q)) {
				ResultSet rs = select.executeQuery();
				if (rs.next()) {
					return rs.getInt("cnt") == 0;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	public void fill78Upgrade() {
		init();

		/*
		 * For each PacsRight, grants full access to every group whose legacy
		 * letter-coded groupsrights column contains the right's letter.
		 */
		try {
			Connection con = IMEnv.getDB();
			// One statement per right. The catch is outside the loop, so an error on one right
			// stops the loop and leaves earlier rights already written.
			for (PacsRight right : PacsRight.values()) {
				// REPLACE INTO (MySQL syntax) overwrites a row that clashes on a unique key, so a
				// rerun resets matching rows to access type 'a' instead of failing on duplicates.
				// LIKE BINARY makes the letter match case-sensitive.
				String q = "replace into "+ GROUPRIGHTSTBL
						+" ("+ fieldGroupId +", "+ fieldRightKey +", "+ fieldAccessType +")"
						+" select id,'"+ right.getId() +"' ,'a' from Groups where groupsrights like binary '%"+ right.letterString() +"%'";
				try (PreparedStatement update = con.prepareStatement(q)) {
					update.executeUpdate();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
