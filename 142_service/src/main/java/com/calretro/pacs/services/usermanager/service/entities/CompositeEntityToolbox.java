/*
 * Runs hand-built SQL over the user name view, access, user-group, group and visible-group tables.
 * It searches users and groups for pickers, lists group members, rewrites a value across columns
 * and finds users outside the Everyone group. Each search method builds its query text in a
 * StringBuilder, adding optional filter, restrict, ignore-list and limit clauses. It then binds
 * values through a PreparedStatementBuilder in exactly the order the placeholders were appended,
 * and maps each row to a result object. Group ids are carried as '#'-prefixed strings alongside
 * plain user ids, and every method is static, sharing only the constant fields.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.EntityEnum;
import com.calretro.pacs.entities.PreparedStatementBuilder;
import com.calretro.pacs.entities.SQLS;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.internal.UserBaseToolbox;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.DotcomToolbox;
import mellevex.types.string.IMTypePANM;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static query helpers; getAccessEntityManager() used below is not declared here and is reached
 * through UserBaseToolbox.
 */
public class CompositeEntityToolbox extends UserBaseToolbox 
{
	/**
	 * Marks an id as a group rather than a user, e.g. '#staff' names group staff; queries rebuild
	 * it with concat() and strip it before binding group ids.
	 */
	private static final String GR_PREF = "#";
	/**
	 * These hold no instance; they only shorten references to each enum type's column constants
	 * and tbl() inside the SQL strings below.
	 */
	private static final AccessEntityEnum ACCESS = null;
	private static final AccessUserNameViewEntityEnum UN = null;
	private static final UserGroupEntityEnum USGR = null;
	private static final GroupEntityEnum GROUP = null;

	private static final GroupVisibleGroupsEntityEnum VISGR = null;

	
	/**
	 * The fragment refers to the access table by the alias 'a', so it relies on the manager's base
	 * query using that alias; the group id is the single bound parameter.
	 */
	public static List<AccessEntity> getGroupMemberAccessEntities(String groupId)
	{
		String sql = "INNER JOIN " +USGR.tbl()+ " ug ON a." + ACCESS.userid+
				" = ug." +USGR.userId+" WHERE ug."+USGR.groupId + "=?";
	    return getAccessEntityManager().findAccessByCustomQuery(sql, groupId);
	}
	
	/**
	 * Escapes text for a LIKE pattern; the backslash is replaced first so the escapes added
	 * afterwards are not doubled, e.g. 50%_a becomes 50\%\_a. Null is returned unchanged.
	 */
	public static String sqlEscape(String text)
	{
		if (text == null)
			return text;
		
		return text
		//Escapes the backslash and the LIKE special characters '%', '_' and '['.
				.replace("\\", "\\\\")
				.replace("%", "\\%")
				.replace("_", "\\_")
				.replace("[", "\\[");
	}
	
	/**
	 * Resolves one user or '#'-group id to a display entry; returns null for a null or empty id,
	 * when no row matches, or when any exception occurs.
	 */
	public static UserGroupName getUserGroupNameById(Session session, String id)
	{
		if (id == null || "".equals(id))
			return null;
		try
		{
			Connection con = IMEnv.getDB();
			
			StringBuilder query = new StringBuilder();
			
			String sqlEncodedFilter = sqlEscape(id);
			// A '#' id selects the group branch: the first character of the escaped id is dropped
			// and the group table is queried instead of the user name view.
			if (id.startsWith(GR_PREF))
			{
				sqlEncodedFilter = sqlEncodedFilter.substring(1);
				query.append(
					"select concat('"+GR_PREF+"',g."+GROUP.id+"), " +
					"'', '', '' from "+GROUP.tbl()+" as g where g."+GROUP.id+" = ? ");
			}
			else
			{
				query.append(
					SQLS.select(UN.userid, UN.username, UN.firstname, UN.lastname) +
					" from " +UN.tbl()+ " where " + UN.userid + " = ? ");
			}
			
			try (PreparedStatement ps = con.prepareStatement(query.toString()))
			{
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				psb.add(sqlEncodedFilter); 
				Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
				ResultSet rs = ps.executeQuery();
				
				// The list name format depends on the session and shapes the display text built
				// from the username column.
				String[] nameFormat = IMTypePANM.getListNameFormat(session);
				// Only the first row is read; any further rows are ignored.
				if (rs.next()) 
				{
					String userId = rs.getString(UN.userid.toString());
					String firstName = rs.getString(UN.firstname.toString());
					String lastName = rs.getString(UN.lastname.toString());
					return new UserGroupName(userId, firstName, lastName, 
									IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat));
				}
			}
		}
		catch (Exception ex)
		{
			// Failures are printed and fall through to the null return, so callers cannot tell an
			// error from a missing id.
			ex.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Searches users, and optionally groups, whose id or name matches filter. Results leave out
	 * ignored ids and members of ignored groups, and are capped at limit+1 rows when limit is
	 * positive. Returns null on any exception, otherwise a possibly empty list.
	 */
	public static List<UserGroupName> getMatchingUserNames(
										  Session session,
										  String filter,
										  int limit, 
										  List<UserGroupName> ignoreList, 
										  boolean addgroups,
										  boolean contains)
	{
		String sql;
		String restrict = null;
		
		try
		{
			// Without a session user no legal-user restriction is added, so all users in the view
			// are candidates.
			if (session != null && session.getUser() != null)
			{	
				restrict = DotcomToolbox.getQueryPartForLegalUsers(session.getUser().getUserId());
			}
			
			Connection con = IMEnv.getDB();
			
			List<UserGroupName> userNameList = new ArrayList<UserGroupName>();
			
			StringBuilder query = new StringBuilder();
			
			// With an ignore list the whole union is wrapped as a derived table named allusers, so
			// the exclusions apply to users and groups alike.
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append(SQLS.select(UN.userid, UN.username, UN.firstname, UN.lastname) + 
						" from ( " );
			}
			
			query.append(SQLS.select(UN.userid, UN.username, UN.firstname, UN.lastname) + 
					" from " +UN.tbl());
			if (filter != null && !"".equals(filter))								
			{
				// The user id is lowercased in SQL to meet the lowercased pattern bound later; the
				// three LIKEs take the same pattern.
				sql = " where ( CONVERT(lower(" +UN.userid+ ") USING utf8) like ? or " +
						"CONVERT(" +UN.firstname+ " USING utf8) like ? or " +
						"CONVERT(" +UN.lastname+ " USING utf8) like ? ) ";
				query.append(sql);
			}
			else
			{
				// The always-true condition lets the restrict clause below start with AND whether
				// or not a filter was given.
				query.append(" where 1=1 ");
			}
			if (restrict != null && restrict.length() > 0)
				query.append(" AND "+restrict);
			
			if (addgroups)
			{
				// Groups join the result as rows shaped like users: '#'+id as user id and empty
				// names, with the Everyone group left out.
				query.append(
					"UNION ALL select concat('"+GR_PREF+"',g."+GROUP.id+"), " +
					"'', '', '' from "+GROUP.tbl()+" as g where g."+GROUP.id+"!='Everyone'");
				if (filter != null && !"".equals(filter))								
				{
					query.append(
						" and CONVERT(lower(g."+GROUP.id+") USING utf8) like ? ");
				}
			}
			if (ignoreList != null && ignoreList.size() > 0)
			{
				// One placeholder per ignored entry; the trailing comma of the last ' ?,' is cut
				// off, e.g. two entries give ' ?, ? )'.
				query.append(") allusers where "+ UN.userid + " not in (");
				for (int i = 0; i < ignoreList.size(); i++)
				{
					query.append(" ?,");
				}
				query.setLength(query.length() -1);
				query.append(" )");
				
				for (int i = 0; i < ignoreList.size(); i++)
				{
					// Each '#' entry also adds a NOT EXISTS clause that drops users belonging to
					// that group; its placeholder is bound after all the NOT IN ids.
					String id = ignoreList.get(i).getId();
					if (id.startsWith(GR_PREF))
					{
						query.append(
							" AND not exists (select * from "+USGR.tbl()+" ug where allusers."+UN.userid+
							"=ug."+USGR.userId+" and ug."+USGR.groupId+"=?)");
					}
				}
			}
			if (limit > 0)
				query.append(" limit ?");
			
			try (PreparedStatement ps = con.prepareStatement(query.toString()))
			{
				// The filter is escaped before lowercasing and before wildcards are added, so '%'
				// and '_' typed by the user match literally.
				String sqlEncodedFilter = sqlEscape(filter);
				if (filter != null && !"".equals(filter))
					sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
				// Binding limit+1 lets a caller see that more than limit matches exist, e.g. limit
				// 10 binds 11.
				int limitToReturn = limit + 1;
				
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				// Values must be bound in the same order as the placeholders above: three user
				// patterns, the group pattern, ignore ids, stripped group ids, then the limit.
				if (filter != null && !"".equals(filter))
				{
					String likeExpression = sqlEncodedFilter + "%";
					// Prefix search by default, e.g. 'ann' becomes 'ann%'; contains turns it into
					// '%ann%'.
					if (contains)
					{
						likeExpression = "%"+sqlEncodedFilter + "%";
					}
					psb.add(likeExpression);
					psb.add(likeExpression);
					psb.add(likeExpression);
					if (addgroups)
					{
						// remove prefix for the search of the group name,
						// users and groups are always "sticked" together
						String groupFilter = sqlEncodedFilter;
						// A typed '#' is dropped for the group pattern because group ids are
						// stored without it, e.g. '#adm' searches 'adm%'.
						if (groupFilter.startsWith(GR_PREF))
							groupFilter = groupFilter.substring(1);
						String groupLikeExpression = groupFilter + "%";
						
						if (contains)
						{
							groupLikeExpression = "%"+groupFilter + "%";
						}
						psb.add(groupLikeExpression);
					}
				}

				if (ignoreList != null && ignoreList.size() > 0)
				{
					// The first loop feeds the NOT IN list with ids as given, '#' included; the
					// second feeds each NOT EXISTS clause the group id without '#', e.g.
					// ['bob','#staff'] binds bob, #staff, staff.
					for (UserGroupName name : ignoreList)
					{
						psb.add(name.getId()); 
					}
					
					for (UserGroupName name : ignoreList)
					{
						if (name.getId().startsWith(GR_PREF))
						{
							String groupId = name.getId().substring(1);
							psb.add(groupId); 
						}
					}
				}
				if (limit > 0)
					psb.add(limitToReturn);
				Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
				ResultSet rs = ps.executeQuery();
				
				String[] nameFormat = IMTypePANM.getListNameFormat(session);
				while (rs.next())
				{
					String userId = rs.getString(UN.userid.toString());
					String firstName = rs.getString(UN.firstname.toString());
					String lastName = rs.getString(UN.lastname.toString());
					userNameList.add(new UserGroupName(userId, firstName, lastName, 
							IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat)));
				}
			}
			return userNameList;
		}
		catch (Exception ex)
		{
			// Errors go to the shared handler and the method returns null, which callers can tell
			// apart from an empty list.
			Helper.defaultCatch(ex);
		}
		return null;
	}

	
	/**
	 * Like getMatchingUserNames, but limited to what senderUserId may see. That covers an '#Admin'
	 * entry, groups visible to the sender's groups, and users belonging to those visible groups,
	 * with Everyone membership never granting visibility.
	 */
	public static List<UserGroupName> getMatchingVisibleUserNames(
			  Session session,
			  String senderUserId, //used to find visible users
			  String filter,
			  int limit, 
			  List<UserGroupName> ignoreList,
			  boolean contains)
	{
		String sql;
		String restrict = null;
		
		try
		{
			if (session != null && session.getUser() != null)
			{	
				restrict = DotcomToolbox.getQueryPartForLegalUsers(session.getUser().getUserId());
			}
			
			Connection con = IMEnv.getDB();
			
			List<UserGroupName> userNameList = new ArrayList<UserGroupName>();
			
			StringBuilder query = new StringBuilder();
			
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append(SQLS.select(UN.userid, UN.username, UN.firstname, UN.lastname) + 
						" from (" );
			}
			
			//add a '#Admin' entry to the result
			query.append(" select '#Admin' as " +UN.userid+ ", '' as " +UN.username+ ", '' as " +UN.firstname+ ", '' as "+UN.lastname+ " from DUAL ");
			
			// With a filter the '#Admin' row survives only when 'Admin' matches the pattern;
			// without one it is always included.
			if (filter != null && !"".equals(filter))								
			{
				sql = " where 'Admin' like ? ";
				query.append(sql);
			}
			if (restrict != null && restrict.length() > 0)
				query.append(" AND "+restrict);
			
			
			// Plain UNION drops duplicate rows from the combined parts so far; the join maps each
			// group the sender is in to the groups it may see.
			query.append(
					"UNION select concat('"+GR_PREF+"',visGroup."+VISGR.visibleGroupId+"), " +
						"'', '', '' from "+USGR.tbl()+" as execGroup " +
						"inner join "+VISGR.tbl()+" as visGroup " +
						"on execGroup."+USGR.groupId+"=visGroup."+VISGR.groupId+" " +
						"where execGroup."+USGR.groupId+"!='Everyone' and " +
						"execGroup."+USGR.userId+"=? ");
			if (filter != null && !"".equals(filter))								
			{
				query.append(" and CONVERT(visGroup.visiblegroup USING utf8) like ? ");
			}

			// Users come from a second pass over the same join: the sender's groups lead to their
			// visible groups, then to those groups' members and their names. DISTINCT removes
			// users reached through several groups.
			query.append("UNION ALL " +
					"select distinct names."+UN.userid+", names."+UN.username+", " +
					"names."+UN.firstname+", names."+UN.lastname+" from "+USGR.tbl()+" as execGroup " +
						"inner join "+VISGR.tbl()+" as visGroup " +
						"on execGroup."+USGR.groupId+"=visGroup."+VISGR.groupId+" " +
						"inner join "+USGR.tbl()+" as visUser " +
						"on visGroup."+VISGR.visibleGroupId+"=visUser."+USGR.groupId+" " +
						"inner join "+UN.tbl()+" names " +
						"on visUser."+USGR.userId+"=names."+UN.userid+" " +
						"where execGroup."+USGR.groupId+"!='Everyone' and " +
						"execGroup."+USGR.userId+"=? ");
			if (filter != null && !"".equals(filter))								
			{
				sql = " and ( CONVERT(lower(names." +UN.userid+ ") USING utf8) like ? or " +
						"CONVERT(names." +UN.firstname+ " USING utf8) like ? or " +
						"CONVERT(names." +UN.lastname+ " USING utf8) like ?) ";
				query.append(sql);
			}
			if (ignoreList != null && ignoreList.size() > 0)
			{
				// The ignore-list wrapping works as in getMatchingUserNames: NOT IN for all
				// entries, plus a NOT EXISTS per '#' group.
				query.append(") allusers where "+ UN.userid + " not in (");
				for (int i = 0; i < ignoreList.size(); i++)
				{
					query.append(" ?,");
				}
				query.setLength(query.length() -1);
				query.append(" )");
				
				for (int i = 0; i < ignoreList.size(); i++)
				{
					String id = ignoreList.get(i).getId();
					if (id.startsWith(GR_PREF))
					{
						query.append(
							" AND not exists (select * from "+USGR.tbl()+" ug where allusers."+UN.userid+
							"=ug."+USGR.userId+" and "+USGR.groupId+"=?)");
					}
				}
			}
			if (restrict != null && restrict.length() > 0)
				query.append(" AND "+restrict);
			if (limit > 0)
				query.append(" limit ?");
			
			try (PreparedStatement ps = con.prepareStatement(query.toString()))
			{
				// The same escaped, lowercased filter feeds both the user pattern likeQuery and
				// the group pattern, which has any leading '#' removed.
				String sqlEncodedFilter = sqlEscape(filter);
				if (filter != null && !"".equals(filter))
					sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
				
				String likeQuery = sqlEncodedFilter + "%";
				if (contains)
				{
					likeQuery = "%"+sqlEncodedFilter + "%";
				}
				int limitToReturn = limit + 1;
				
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				// Binding order follows the query text: Admin pattern, sender id, group pattern,
				// sender id, three user patterns, ignore ids, stripped group ids, limit.
				if (filter != null && !"".equals(filter))
					psb.add(likeQuery); //check for the admin name
				
				psb.add(senderUserId); //for the first part of the union
				
				if (filter != null && !"".equals(filter))
				{
					// remove prefix for the search of the group name,
					// users and groups are always "sticked" together
					// note - we're not using the likeQuery here.
					String groupFilter = sqlEncodedFilter;
					if (groupFilter.startsWith(GR_PREF))
						groupFilter = groupFilter.substring(1);
					String groupLikeExpression = groupFilter + "%";
					
					if (contains)
					{
						groupLikeExpression = "%"+groupFilter + "%";
					}
					psb.add(groupLikeExpression);  
				}
				psb.add(senderUserId); //for the second part of the union
				if (filter != null && !"".equals(filter))
				{
					psb.add(likeQuery); //for the second part of the union
					psb.add(likeQuery); //for the second part of the union
					psb.add(likeQuery); //for the second part of the union
				}
				

				if (ignoreList != null && ignoreList.size() > 0)
				{
					for (UserGroupName name : ignoreList)
					{
						psb.add(name.getId()); 
					}
					
					for (UserGroupName name : ignoreList)
					{
						if (name.getId().startsWith(GR_PREF))
						{
							String groupId = name.getId().substring(1);
							psb.add(groupId); 
						}
					}
				}
				if (limit > 0)
					psb.add(limitToReturn);
				Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
				ResultSet rs = ps.executeQuery();
				
				String[] nameFormat = IMTypePANM.getListNameFormat(session);
				while (rs.next())
				{
					String userId = rs.getString(UN.userid.toString());
					String firstName = rs.getString(UN.firstname.toString());
					String lastName = rs.getString(UN.lastname.toString());
					userNameList.add(new UserGroupName(userId, firstName, lastName, 
							IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat)));
				}
			}
			return userNameList;
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
		}
		return null;
	}

	/**
	 * Returns '#'-prefixed ids of groups other than Everyone whose lowercased id starts with
	 * filter. Ignore entries are compared with the prefixed ids, so they must include '#'. Returns
	 * null on any exception.
	 */
	public static List<String> getMatchingGroups(
			  String filter,
			  int limit, 
			  List<String> ignoreList)
	{
		try
		{
			Connection con = IMEnv.getDB();
			List<String> groupidList = new ArrayList<String>();
			StringBuilder query = new StringBuilder();
			
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append("select groupid from ( " );
			}
			
			query.append("select concat('"+GR_PREF+"',g."+GROUP.id+") as groupid from "+GROUP.tbl()+" as g where g."+GROUP.id+"!='Everyone'");
			if (filter != null && !"".equals(filter))								
			{
				query.append(" and CONVERT(lower(g."+GROUP.id+") USING utf8) like ? ");
			}
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append(") allgroups where groupid not in (");
				for (int i = 0; i < ignoreList.size(); i++)
				{
					query.append(" ?,");
				}
				query.setLength(query.length() -1);
				query.append(" )");
			}
			if (limit > 0)
				query.append(" limit ?");

			try (PreparedStatement ps = con.prepareStatement(query.toString()))
			{
				String sqlEncodedFilter = sqlEscape(filter);
				if (filter != null && !"".equals(filter))
					sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
				int limitToReturn = limit + 1;
	
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				if (filter != null && !"".equals(filter))
				{
					// Only prefix matching is offered here, e.g. 'adm' binds 'adm%'.
					psb.add(sqlEncodedFilter + "%");
				}
	
				if (ignoreList != null && ignoreList.size() > 0)
				{
					for (String groupid: ignoreList)
					{
						psb.add(groupid); 
					}
				}
				if (limit > 0)
					psb.add(limitToReturn);
				
				Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
				ResultSet rs = ps.executeQuery();
				
				while (rs.next())
				{
					// JDBC column labels are matched case-insensitively, so this reads the groupid
					// alias.
					groupidList.add(rs.getString("GROUPID"));
				}
			}
			
			return groupidList;
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
		}
		return null;
	}

	
	/**
	 * Lists users matching filter, excluding ignored ids, who are members of groupId when member
	 * is true or non-members when false. Each row carries the user's agroup value; returns null on
	 * any exception.
	 */
	public static List<GroupMemberUser> getMatchingGroupMembers(
														  Session session,
														  String filter,
														  String groupId,
														  boolean member,
														  int limit, 
														  List<GroupMemberUser> ignoreList)
	throws SessionException, InsufficientRightsException
	{
		try
		{
			Connection con = IMEnv.getDB();
			
			List<GroupMemberUser> userNameList = new ArrayList<GroupMemberUser>();
			
			StringBuilder query = new StringBuilder();
			
			query.append(
					SQLS.select(ACCESS.userid, UN.username, UN.firstname, UN.lastname, ACCESS.agroup)+
					" from ( " );
			
			query.append("select a."+ACCESS.userid+", v."+UN.username+", v."+UN.firstname+
					", v."+UN.lastname+", a."+ACCESS.agroup+" from "+UN.tbl()+" v " +
					"inner join "+ACCESS.tbl()+" a on a."+ACCESS.userid+"=v."+UN.userid+" ");
			
			if (filter != null && !"".equals(filter))								
			{
				// These conditions sit inside the derived table, so the later AND clauses apply to
				// the wrapped result and are not mixed into the OR chain.
				query.append(" where CONVERT(lower(a." +ACCESS.userid+ ") USING utf8) like ? or " +
						"CONVERT(v." +UN.firstname+ " USING utf8) like ? or " +
						"CONVERT(v." +UN.lastname+ " USING utf8) like ? ");
			}
			else
			{
				query.append(" where 1=1 ");
			}
			
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append(") allusers where "+ ACCESS.userid + " not in (");
				for (int i = 0; i < ignoreList.size(); i++)
				{
					query.append(" ?,");
				}
				query.setLength(query.length() -1);
				query.append(" )");
			}
			else
			{
				// Without an ignore list the wrapper still closes with an always-true condition so
				// the membership clause can start with AND.
				query.append(") allusers where 1=1 ");
			}
			if (member)
			{
				query.append(" AND exists (select * from "+USGR.tbl()+" ug where allusers."+ACCESS.userid+
						"=ug."+USGR.userId+" and id=?)");
			}
			else
			{
				query.append(" AND not exists (select * from "+USGR.tbl()+" ug where allusers."+ACCESS.userid+
						"=ug."+USGR.userId+" and id=?)");
			}
			
			if (limit > 0)
				query.append(" limit ?");
			
			try (PreparedStatement ps = con.prepareStatement(query.toString()))
			{
				String sqlEncodedFilter = sqlEscape(filter);
				if (filter != null && !"".equals(filter))
					sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
				
				int limitToReturn = limit + 1;
				
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				if (filter != null && !"".equals(filter))
				{
					// Patterns are always prefix matches here; the same value is bound to the id,
					// first-name and last-name conditions.
					psb.add(sqlEncodedFilter + "%");
					psb.add(sqlEncodedFilter + "%");
					psb.add(sqlEncodedFilter + "%");
				}
				
									
				if (ignoreList != null && ignoreList.size() > 0)
				{
					for (GroupMemberUser name : ignoreList)
					{
						psb.add(name.getId()); 
					}
				}
				
				// The group id is bound after the ignore ids because its placeholder follows the
				// NOT IN list in the query.
				psb.add(groupId);
				if (limit > 0)
					psb.add(limitToReturn);
				Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
				ResultSet rs = ps.executeQuery();
				
				String[] nameFormat = IMTypePANM.getListNameFormat(session);
				while (rs.next())
				{
					String userId = rs.getString(ACCESS.userid.toString());
					String firstName = rs.getString(UN.firstname.toString());
					String lastName = rs.getString(UN.lastname.toString());
					String userName = IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat);
					userNameList.add(new GroupMemberUser(userId, firstName, lastName, 
							userName, rs.getString(ACCESS.agroup.toString()) ));
				}
			}
			return userNameList;
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
		}
		return null;
	}

	/**
	 * Returns full access entities for users matching filter who belong to at least one group in
	 * groupIdArray, excluding users in ignoreList. Returns null on any exception.
	 */
	public static List<AccessEntity> getMatchingGroupMembers(String filter, String[] groupIdArray, int limit,
															List<BaseUser> ignoreList)
	throws SessionException, InsufficientRightsException
	{
		try
		{
			Connection con = IMEnv.getDB();
			
			List<AccessEntity> result = new ArrayList<AccessEntity>();
			
			StringBuilder query = new StringBuilder();

			query.append( "select * from ( " );
			
			query.append("select a.* from "+UN.tbl()+" v " +
					"inner join "+ACCESS.tbl()+" a on a."+ACCESS.userid+"=v."+UN.userid+" ");
			
			if (filter != null && !"".equals(filter))								
			{
				query.append(" where CONVERT(lower(a." +ACCESS.userid+ ") USING utf8) like ? or " +
						"CONVERT(v." +UN.firstname+ " USING utf8) like ? or " +
						"CONVERT(v." +UN.lastname+ " USING utf8) like ? ");
			}
			else
			{
				query.append(" where 1=1 ");
			}
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append(") allusers where "+ ACCESS.userid + " not in (");
				for (int i = 0; i < ignoreList.size(); i++)
				{
					query.append(" ?,");
				}
				query.setLength(query.length() -1);
				query.append(" )");
			}
			else
			{
				query.append(") allusers where 1=1 ");
			}
			query.append(" AND exists (select * from "+USGR.tbl()+" ug where allusers."+ACCESS.userid+
						"=ug."+USGR.userId+" and "+USGR.groupId+" in (");
			// For a null or empty array the IN list gets a literal empty string, keeping the SQL
			// valid with no group parameters to bind.
			if (groupIdArray != null && groupIdArray.length > 0)
			{
				for (int i = 0; i < groupIdArray.length; i++)
				{
					query.append(" ?,");
				}
				query.setLength(query.length() -1);
			}
			else
			{
				query.append("''");
			}
			query.append(") ) ");
			
			if (limit > 0)
				query.append(" limit ?");
			
			try (PreparedStatement ps = con.prepareStatement(query.toString()))
			{
				String sqlEncodedFilter = sqlEscape(filter);
				if (filter != null && !"".equals(filter))
					sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
				
				int limitToReturn = limit + 1;
				

				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				if (filter != null && !"".equals(filter))
				{
					psb.add(sqlEncodedFilter + "%");
					psb.add(sqlEncodedFilter + "%");
					psb.add(sqlEncodedFilter + "%");
				}
				
									
				if (ignoreList != null && ignoreList.size() > 0)
				{
					for (BaseUser name : ignoreList)
					{
						psb.add(name.getUserId()); 
					}
				}
				
				// One value per group id, matching the placeholders appended above; ignore ids are
				// bound first since their list comes earlier in the text.
				if (groupIdArray != null)
				{
					for (String groupId : groupIdArray)
					{
						psb.add(groupId);
					}
				}
				if (limit > 0)
					psb.add(limitToReturn);
				Helper.DEBUG("getMatchingGroupMembers query: " + psb.getStatementText(query.toString()));
				ResultSet rs = ps.executeQuery();
				
				while (rs.next())
				{
					// Rows come from 'select *' over the access table, so fillInEntity reads the
					// full access row.
					AccessEntity accessEntity = AccessEntityManager.fillInEntity(rs); 
					result.add(accessEntity);
				}
			}
			return result;
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
		}
		return null;
	}

	
	/**
	 * Builds 'UPDATE <table> SET f = ? WHERE f = ?' for one column, where the table name is looked
	 * up in the environment under the field's table env name. Parameter 1 is the new value,
	 * parameter 2 the old.
	 */
	private static String updateFieldQuery(EntityEnum field)
	{
		String tableSqlName = IMEnv.getEnv(field.getTableEnvName());
		
		String query = 
				
			"UPDATE " +tableSqlName + 
			" SET " +field + 
			" = ? WHERE " +field + 
			" = ?";
		
		return query;
	}

	
	/**
	 * Replaces oldValue with newValue in every listed column, one UPDATE per field, run in array
	 * order on the same connection.
	 */
	public static void replaceInFields (EntityEnum[] fields, String oldValue, String newValue) 
	throws SQLException
	{
		List<String> sqlList = new ArrayList<String>();
		List<Integer> resultCount = new ArrayList<Integer>();
		Connection con = IMEnv.getDB();
		for (EntityEnum field : fields)
		{
			String sql = updateFieldQuery(field);
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				ps.setString(1, newValue);
				ps.setString(2, oldValue);
				// Update counts are kept in step with sqlList so each logged statement is paired
				// with its own count.
				resultCount.add(ps.executeUpdate());
			}
			sqlList.add(sql);
		}
		// Logging happens only after all updates; an SQLException from any field leaves the loop
		// early and nothing is logged.
		for (int i = 0; i < sqlList.size(); i++)
		{
			String logMessage = sqlList.get(i) + "; Updated records: " + resultCount.get(i);
			Helper.DEBUG(logMessage);
		}
	}

	/**
	 * Retrieve a list of all the users that are not members of the Everyone group
	 */
	public static List<String> getNobody() throws SQLException
	{
		// Anti-join: each distinct access user is left-joined to its Everyone membership rows, and
		// users whose join found no row are kept.
		String query = 
			"SELECT DISTINCT a."+ACCESS.userid+" FROM " +
			"(select DISTINCT "+ACCESS.userid+" from "+ACCESS.tbl()+") a " +
			"LEFT JOIN (select "+USGR.userId+", "+USGR.groupId+" FROM "+USGR.tbl()+" WHERE "+USGR.groupId+"='" +Group.EVERYONE_GROUP_ID+ "') b ON a."+ACCESS.userid+"=b."+USGR.userId+" " +
			"WHERE b."+USGR.groupId+" IS NULL;";

		List<String> userList = new ArrayList<>();
		try (ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query))
		{
			while (rs.next())
			{
				// Reads the column by field name, since the select names it without an alias.
				String userId = rs.getString(ACCESS.userid.getFieldName());
				userList.add(userId);
			}
		}
		
		return userList;

	}
	
	
	/**
	 * Searches only accounts whose access account type is webservice, by id, first or last name.
	 * Ignored ids and members of ignored '#' groups are left out, and no group rows are added.
	 * Returns null on any exception.
	 */
	public static List<UserGroupName> getMatchingDeviceUserNames(
			  Session session,
			  String filter,
			  int limit, 
			  List<UserGroupName> ignoreList, 
			  boolean contains)
	{
		String sql;
		String restrict = null;
		
		try
		{
			if (session != null && session.getUser() != null)
			{	
				restrict = DotcomToolbox.getQueryPartForLegalUsers(session.getUser().getUserId());
			}
			
			Connection con = IMEnv.getDB();
			
			List<UserGroupName> userNameList = new ArrayList<UserGroupName>();
			
			StringBuilder query = new StringBuilder();
			
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append(SQLS.select(UN.userid, UN.username, UN.firstname, UN.lastname) + 
						" from ( " );
			}
			
			// The join condition itself holds the account type test, so users without a webservice
			// access row never reach the result.
			query.append(
					SQLS.selectStr("un."+UN.userid, "un."+UN.username, "un."+UN.firstname, "un."+UN.lastname) + 
					" from " +UN.tbl()+" un " +
					"inner join " +ACCESS.tbl()+" acc on un."+UN.userid+"=acc."+ACCESS.userid+" and "+ACCESS.accounttype+"='"+
					UserAccountTypeEnum.webservice+"'");
			if (filter != null && !"".equals(filter))								
			{
				sql = " where CONVERT(lower(un." +UN.userid+ ") USING utf8) like ? or " +
						"CONVERT(" +UN.firstname+ " USING utf8) like ? or " +
						"CONVERT(" +UN.lastname+ " USING utf8) like ? ";
				query.append(sql);
			}
			else
			{
				query.append(" where 1=1 ");
			}
			if (restrict != null && restrict.length() > 0)
				query.append(" AND "+restrict);
			
			if (ignoreList != null && ignoreList.size() > 0)
			{
				query.append(") allusers where "+ UN.userid + " not in (");
				for (int i = 0; i < ignoreList.size(); i++)
				{
					query.append(" ?,");
				}
				query.setLength(query.length() -1);
				query.append(" )");
				
				for (int i = 0; i < ignoreList.size(); i++)
				{
					String id = ignoreList.get(i).getId();
					if (id.startsWith(GR_PREF))
					{
						query.append(
							" AND not exists (select * from "+USGR.tbl()+" ug where allusers."+UN.userid+
							"=ug."+USGR.userId+" and ug."+USGR.groupId+"=?)");
					}
				}
			}
			if (limit > 0)
				query.append(" limit ?");
			
			try (PreparedStatement ps = con.prepareStatement(query.toString()))
			{
				// The pattern is built as in getMatchingUserNames: escaped, lowercased, then
				// wrapped as prefix or contains match.
				String sqlEncodedFilter = sqlEscape(filter);
				if (filter != null && !"".equals(filter))
					sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
				int limitToReturn = limit + 1;
				
				PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
				if (filter != null && !"".equals(filter))
				{
					String likeExpression = sqlEncodedFilter + "%";
					if (contains)
					{
						likeExpression = "%"+sqlEncodedFilter + "%";
					}
					psb.add(likeExpression);
					psb.add(likeExpression);
					psb.add(likeExpression);
				}

				// Ignore ids go first, then the stripped ids of '#' entries, matching the NOT IN
				// list and NOT EXISTS clauses above.
				if (ignoreList != null && ignoreList.size() > 0)
				{
					for (UserGroupName name : ignoreList)
					{
						psb.add(name.getId()); 
					}
					
					for (UserGroupName name : ignoreList)
					{
						if (name.getId().startsWith(GR_PREF))
						{
							String groupId = name.getId().substring(1);
							psb.add(groupId); 
						}
					}
				}
				if (limit > 0)
					psb.add(limitToReturn);
				Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
				ResultSet rs = ps.executeQuery();
				
				String[] nameFormat = IMTypePANM.getListNameFormat(session);
				while (rs.next())
				{
					String userId = rs.getString(UN.userid.toString());
					String firstName = rs.getString(UN.firstname.toString());
					String lastName = rs.getString(UN.lastname.toString());
					userNameList.add(new UserGroupName(userId, firstName, lastName, 
							IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat)));
				}
			}
			return userNameList;
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
		}
		return null;
	}
}
