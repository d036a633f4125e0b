/*
 * Builds SQL WHERE fragments that limit a user to permitted servers and managed groups, read from
 * the Access and UserGroup tables. getQueryPartForLegalUsers joins a server restriction, expanded
 * through the config subtree, with a group list. getQueryPartForLegalGroups emits only the group
 * list. Both return an empty string when nothing applies, and users with the admin right get no
 * group clause.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QueryToolbox {
	
	public static String getQueryPartForLegalUsers(Session session) throws SQLException {
		String restrict = "";

		PreparedStatement st = EPDBConnector.tl_instance().getDB().prepareStatement("select * from Access WHERE USERID=?");
		st.setString(1, session.getUser().getUserId());
		ResultSet rs = st.executeQuery();
			// When several Access rows match the user, the RESTRICTSERVER of the last row read
			// wins.
			while (rs.next()) {
				restrict = rs.getString("RESTRICTSERVER");
			}
			
			String add = "";
			if (restrict != null && !"".equals(restrict)) {
				List<String> ser = DotcomConfig.getConfig().getSubtree(restrict);
				if (!ser.isEmpty()) {
					for (int i = 0; i < ser.size(); i++) {
						add += " OR RESTRICTSERVER='" + ser.get(i) + "' ";
					}
				}
			}
			if (!"".equals(add)) {
				// Strips the leading " OR", so subtree [a, b] yields " RESTRICTSERVER='a'  OR
				// RESTRICTSERVER='b' ".
				add = add.substring(3);
			}

			List<String> groups = collectManangedGroupIDs(session.getUser().getUserId());
			// groups is never null here, because collectManangedGroupIDs always returns a list. An
			// empty list leaves add unchanged.
			if (!session.getRights().hasAdminRight() && groups != null) {
				String add2 = "";
				String group;
				for (int i = 0; i < groups.size(); i++) {
					group = groups.get(i);
					add2 += ",'" + group + "'";
				}
				if (!"".equals(add2)) {
					if (!"".equals(add)) {
						// The parentheses make the server OR chain bind before AND, so the result
						// reads ( server chain ) AND AGROUP IN ( 'g1','g2' ).
						add = " ( " + add + " ) AND ";
					}
					add += " AGROUP IN ( " + add2.substring(1) + " ) ";
				}
			}
			Helper.DEBUG("add:" + add);

			return add;
	}
	
	/**
	 * Returns the distinct non-null group ids for the user from Access joined with UserGroup.
	 * Column names come from the table broker's mapping of GRID and USID. Any failure is logged,
	 * and the list collected so far is returned.
	 */
	private static List<String> collectManangedGroupIDs(String userId) {
		List<String> result = new ArrayList<String>();
		if (userId == null) {
			Helper.ERRORLOG("regID is null!");
			return result;
		}

		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		String groupName = tb.getDbName("GRID");
		String userID = tb.getDbName("USID");

		String query = "select distinct " + groupName + " from Access natural join UserGroup where " + userID + "=?";
		try {
			PreparedStatement st = EPDBConnector.tl_instance().getDB().prepareStatement(query);
			st.setString(1, userId);
			ResultSet rs = st.executeQuery();
			String group;
			while (rs.next()) {
				group = rs.getString(groupName);
				if (group != null) {
					result.add(group);
					Helper.DEBUG("managed group added:" + group);
				}
			}
		} catch (Throwable th) {
			Helper.defaultCatch(th);
		}
		return result;
	}

	public static String getQueryPartForLegalGroups(Session session) throws SQLException {
		
		String add = "";

		List<String> groups = collectManangedGroupIDs(session.getUser().getUserId());
		if (!session.getRights().hasAdminRight() && groups != null) {
			String add2 = "";
			String group;

			for (int i = 0; i < groups.size(); i++) {
				group = groups.get(i);
				add2 += ",'" + group + "'";
			}
			if (!"".equals(add2)) {
				// With no managed groups the fragment stays "", so callers must handle an empty
				// restriction.
				add += " ID IN ( " + add2.substring(1) + " ) ";
			}
		}

		Helper.DEBUG("add:" + add);
		return add;
	}
	
}
