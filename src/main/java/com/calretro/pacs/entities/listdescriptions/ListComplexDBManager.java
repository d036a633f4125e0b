/*
 * Runs two hand-built SQL queries across list tables whose column names come from the entity enums
 * and whose table names come from IMEnv. One finds active worklists that contain a given list. The
 * other finds active lists whose unconditioned filters use a given column. Each call takes its
 * connection from the thread's EPDBConnector instance.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ListComplexDBManager {
	/**
	 * Compound rows reference a contained list as "owner/name". Example: owner "u1" and list
	 * "mine" bind the parameter "u1/mine". The results are the active WORKLIST descriptions whose
	 * id appears as a descid in compound rows with that compound id. Each result is returned as
	 * userid + "/" + name, built by CONCAT in SQL.
	 */
	public static List<String> getActiveContainingCompoundLists(String owner, String listName) throws SQLException {
		List<String> ret = new ArrayList<>();
		Connection con = EPDBConnector.tl_instance().getDB();

		String q = "SELECT CONCAT( CONVERT( " + ListDescEntityEnum.userid.getFieldName() + " USING utf8 ), '/', CONVERT( " +
				ListDescEntityEnum.name.getFieldName() + " USING utf8 ) ) FROM " + 
				IMEnv.getEnv(ListDescEntityEnum.userid.getTableEnvName()) + " WHERE " +
				ListDescEntityEnum.type.getFieldName() + "='" + ListType.WORKLIST.name() + "' AND " +
				ListDescEntityEnum.status.getFieldName() + "='" + EntityStatus.ACTIVE.getCode() + "' AND " +
				ListDescEntityEnum.id.getFieldName() + " in ( SELECT " +
				ListCompoundEntityEnum.descid.getFieldName() + " FROM " +
				IMEnv.getEnv(ListCompoundEntityEnum.descid.getTableEnvName()) + " WHERE " +
				ListCompoundEntityEnum.compaundid.getFieldName() + " =?)";

		String value = owner + "/" + listName;

		Helper.DEBUG("query: " + q + "; values (" + value + ")");
		// Only the owner/name value is bound as a parameter; the type and status literals are
		// built into the text from enum values. Closing the statement also closes its result set.
		try (PreparedStatement select = con.prepareStatement(q)) {
			select.setString(1, value);
			ResultSet rs = select.executeQuery();
			while (rs.next()) {
				ret.add(rs.getString(1));
			}
		}

		return ret;
	}

	/**
	 * Joins list descriptions to their filter rows and keeps active lists whose filter has the
	 * given column id and no condbgid. With no DISTINCT, a list with two matching filter rows is
	 * returned twice.
	 */
	public static List<SavedList> getListsHavingColidInFilter(String colid) throws SQLException{
		List<SavedList> savedLists = new ArrayList<>();
		Connection con = EPDBConnector.tl_instance().getDB();

		String q = "SELECT a." + ListDescEntityEnum.type.getFieldName() + ", a." +
				ListDescEntityEnum.userid.getFieldName() + ", a." +	ListDescEntityEnum.name.getFieldName() + " FROM " +
				IMEnv.getEnv(ListDescEntityEnum.userid.getTableEnvName()) + " a join " +
				IMEnv.getEnv(ListFilterEntityEnum.colid.getTableEnvName()) + " b on a." + 
				ListDescEntityEnum.id.getFieldName() + "= b." + ListFilterEntityEnum.descid.getFieldName() + " WHERE a." +
				ListDescEntityEnum.status.getFieldName() + "='"+EntityStatus.ACTIVE.getCode()+"' AND b." + ListFilterEntityEnum.condbgid.getFieldName() + " is null AND b." + 
				ListFilterEntityEnum.colid.getFieldName() + "=?";

		try (PreparedStatement select = con.prepareStatement(q)) {
			select.setString(1, colid);
			ResultSet rs = select.executeQuery();
			while (rs.next()) {
				// Columns are read by their broker-resolved names, and the stored type string is
				// turned back into a ListType.
				savedLists.add(new SavedList(
						ListType.convert(rs.getString(ListDescEntityEnum.type.getFieldName())),
						rs.getString(ListDescEntityEnum.name.getFieldName()),
						rs.getString(ListDescEntityEnum.userid.getFieldName())
						));
			}
		}
		return savedLists;
	}
}
