/*
 * Reads and writes list description rows: fillInEntity and insertEntity convert between result
 * sets and ListDescEntity, and the other methods run direct SQL by list type, owner and name on
 * the thread's database connection. EntityStatus codes split a list's active row from its history
 * rows, so the id lookup and the name listing filter on the active code while getHistoryForDelete
 * collects history rows. Every column name comes from ListDescEntityEnum and tableName from the
 * base class.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDescEntityManager extends BaseEntityIdManager<ListDescEntityEnum, ListDescEntity, String> {

    public ListDescEntityManager() {
        super(ListDescEntityEnum.class);
    }

    @Override
    protected ListDescEntity fillInEntity(ResultSet rs) throws SQLException {
        ListDescEntity entity = new ListDescEntity();
        entity.setId(rs.getString(ListDescEntityEnum.id.getFieldName()));
        entity.setType(rs.getString(ListDescEntityEnum.type.getFieldName()));
        entity.setUserid(rs.getString(ListDescEntityEnum.userid.getFieldName()));
        entity.setName(rs.getString(ListDescEntityEnum.name.getFieldName()));
        entity.setBgcolor(rs.getString(ListDescEntityEnum.bgcolor.getFieldName()));
        // The column holds "Y" or "N"; any other value, null included, reads as false.
        entity.setShowheader("Y".equals(rs.getString(ListDescEntityEnum.showheader.getFieldName())));
        entity.setLayout(rs.getString(ListDescEntityEnum.layout.getFieldName()));
        entity.setCreationTime(rs.getTimestamp(ListDescEntityEnum.creationtime.getFieldName()));
        entity.setStatus(rs.getString(ListDescEntityEnum.status.getFieldName()));
        return entity;
    }

    @Override
    public void updateEntity(ListDescEntity entity) throws SQLException {
        //TODO implement
    }

    @Override
    public void insertEntity(ListDescEntity entity) throws SQLException {
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(ListDescEntityEnum.id.getFieldName(), entity.getId());
        sqlBuilder.addParam(ListDescEntityEnum.type.getFieldName(), entity.getType());
        sqlBuilder.addParam(ListDescEntityEnum.userid.getFieldName(), entity.getUserid());
        sqlBuilder.addParam(ListDescEntityEnum.name.getFieldName(), entity.getName());
        sqlBuilder.addParam(ListDescEntityEnum.bgcolor.getFieldName(), entity.getBgcolor());
        // Writes the flag back in the same "Y"/"N" form that fillInEntity reads.
        sqlBuilder.addParam(ListDescEntityEnum.showheader.getFieldName(), entity.isShowheader() ? "Y" : "N");
        sqlBuilder.addParam(ListDescEntityEnum.layout.getFieldName(), entity.getLayout());
        sqlBuilder.addParam(ListDescEntityEnum.creationtime.getFieldName(), entity.getCreationTime());
        // Stores the status code string, the same kind of value the lookups below compare the
        // status column against.
        sqlBuilder.addParam(ListDescEntityEnum.status.getFieldName(), entity.getStatusCode());
        sqlBuilder.execute();
    }

    /**
     * Returns the id of the active list with this type, owner and name, or null when none matches;
     * if several active rows match, only the first the database returns is used, in no set order.
     */
    public String getIdForActive(String listType, String owner, String listName) throws SQLException {
        Connection con = EPDBConnector.tl_instance().getDB();
        // Only the active status code is put into the SQL as a literal; the three caller values
        // are bound as parameters.
        String q = "SELECT " + ListDescEntityEnum.id.getFieldName() + " FROM " + tableName + " WHERE " + ListDescEntityEnum.type.getFieldName() + "=? " +
                " AND " + ListDescEntityEnum.userid.getFieldName() + "=? " +
                " AND " + ListDescEntityEnum.name.getFieldName() + "=? " +
                " AND " + ListDescEntityEnum.status.getFieldName() + "='" + EntityStatus.ACTIVE.getCode() + "'";
        try (PreparedStatement select = con.prepareStatement(q);) {
            select.setString(1, listType);
            select.setString(2, owner);
            select.setString(3, listName);
            // The result set needs no close of its own, since JDBC closes it with its statement at
            // the end of the try block.
            ResultSet rs = select.executeQuery();
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1);
            }
        }
    }

    /**
     * Sets the status of the row with this id, e.g. moving a list to EntityStatus.HISTORY; an
     * unknown id updates nothing and raises no error.
     */
    public void changeStatus(String id, EntityStatus status) throws SQLException {
        Connection con = EPDBConnector.tl_instance().getDB();
        String q = "UPDATE " + tableName + " SET " + ListDescEntityEnum.status.getFieldName() + "=? WHERE " +
                ListDescEntityEnum.id.getFieldName() + "=?";
        try (PreparedStatement update = con.prepareStatement(q);) {
            update.setString(1, status.getCode());
            update.setString(2, id);
            update.execute();
        }
    }

    /**
     * Renames every row with this type, user and old name whatever its status, so history rows
     * take the new name along with the active one.
     */
    public void changeName(String type, String user, String listName, String newName) throws SQLException {
        Connection con = EPDBConnector.tl_instance().getDB();
        String q = "UPDATE " + tableName + " SET " + ListDescEntityEnum.name.getFieldName() + "=? WHERE " +
                ListDescEntityEnum.type.getFieldName() + "=? AND " +
                ListDescEntityEnum.userid.getFieldName() + "=? AND " +
                ListDescEntityEnum.name.getFieldName() + "=?";
        try (PreparedStatement update = con.prepareStatement(q);) {
            update.setString(1, newName);
            update.setString(2, type);
            update.setString(3, user);
            update.setString(4, listName);
            update.execute();
        }
    }

    /**
     * Returns the names of all active lists of one type for one user in database order; with none
     * it returns an empty list, never null.
     */
    public List<String> getActiveListNames(String type, String user) throws SQLException {

        List<String> ret = new ArrayList<>();
        final Connection con = EPDBConnector.tl_instance().getDB();
        String q = "SELECT " + ListDescEntityEnum.name.getFieldName() + " FROM " + tableName + " WHERE " +
                ListDescEntityEnum.type.getFieldName() + "=? " +
                " AND " + ListDescEntityEnum.userid.getFieldName() + "=? " +
                " AND " + ListDescEntityEnum.status.getFieldName() + "='" + EntityStatus.ACTIVE.getCode() + "'";
        try (PreparedStatement select = con.prepareStatement(q);) {
            select.setString(1, type);
            select.setString(2, user);
            ResultSet rs = select.executeQuery();
            while (rs.next()) {
                ret.add(rs.getString(1));
            }
        }
        return ret;
    }

    /**
     * Maps the id of each history row for one list to its creation time; the HashMap keeps no
     * order, and an empty map means there is no history.
     */
    public Map<String,Date> getHistoryForDelete(String type, String userid, String name) throws SQLException {
		Connection con = EPDBConnector.tl_instance().getDB();
		Map<String,Date> ret = new HashMap<>();
        String q = "SELECT " + ListDescEntityEnum.id.getFieldName() + ", " + ListDescEntityEnum.creationtime.getFieldName() +
				" FROM " + tableName + " WHERE " + ListDescEntityEnum.type.getFieldName() + "=? " +
                " AND " +  ListDescEntityEnum.userid.getFieldName() + "=? " +
                " AND " +   ListDescEntityEnum.name.getFieldName() + "=? " +
                " AND " + ListDescEntityEnum.status.getFieldName() + " = '" + EntityStatus.HISTORY.getCode() + "'";
        try(PreparedStatement select = con.prepareStatement(q);){
			select.setString(1,type);
			select.setString(2,userid);
			select.setString(3,name);
            ResultSet rs = select.executeQuery();
            while (rs.next()) {
                // Columns are read by name rather than position, so the order of id and creation
                // time in the select does not matter.
                ret.put(rs.getString(ListDescEntityEnum.id.getFieldName()), rs.getTimestamp(ListDescEntityEnum.creationtime.getFieldName()));
            }
        }
        return ret;
	}

    /**
     * True when the user owns at least one row of any type or status, as counted by the base class
     * on the user id column.
     */
    public boolean hasList(String userId) throws SQLException {
        int db = getEntitiesCountByField(ListDescEntityEnum.userid, userId);
        return db != 0;
    }

}
