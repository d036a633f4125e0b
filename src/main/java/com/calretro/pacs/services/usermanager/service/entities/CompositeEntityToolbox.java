/*
 * Finds users, groups and access records in the database for name pickers and group-membership
 * lists, and includes two helpers that rewrite or report membership data. Each search method
 * builds its SQL in a StringBuilder and then binds values through a PreparedStatementBuilder in
 * the same order the placeholders were appended, so the building code and the binding code must
 * always change together. Groups are mixed into user lists as rows whose id is the group id
 * prefixed with GR_PREF and whose name columns are empty. A non-empty ignore list wraps the core
 * query in a derived table named allusers or allgroups, which is then filtered by id. A positive
 * limit appends a limit placeholder bound to limit + 1, and the search methods return null once
 * they have caught an exception.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityFilter;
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
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.types.string.IMTypePANM;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static. getAccessEntityManager, called below without a qualifier and not
 * declared in this class, is inherited from UserBaseToolbox.
 */
public class CompositeEntityToolbox extends UserBaseToolbox {

    // prefix that marks a composite id as a group id
    private final static String GR_PREF = "#";

    // only used to reach the static enum members
    private final static AccessEntityEnum ACCESS = null;
    private final static AccessUserNameViewEntityEnum UN = null;
    private final static UserGroupEntityEnum USGR = null;
    private final static GroupEntityEnum GROUP = null;
    private final static GroupVisibleGroupsEntityEnum VISGR = null;

    /**
     * Asks the access entity manager for the access entities that have a row in the user-group
     * table matching groupId, joining that table by passing it as an extra table. On SQLException
     * it logs through Helper.defaultCatch and returns null, never an empty list.
     */
    public static List<AccessEntity> getGroupMemberAccessEntities(String groupId) {
        Map<String, DVCLEntityFilter> filters = new HashMap<>();

        // The filter is keyed by the column's database name, so the manager matches the value
        // against the joined user-group table's group id column.
        filters.put(USGR.groupId.getDbName(), new DVCLEntityFilter(groupId));

        try {
            AccessEntityManagerIf accessEntityManager = getAccessEntityManager();
            return accessEntityManager.getEntitiesByFilters(null, Arrays.asList(USGR.tbl()), filters);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return null;
    }

    // Escape sequences for LIKE clause in MySQL (\, %, _, [)
    public static String sqlEscape(String data) {
        // replace \ first!
        if (data == null)
            return data;
        // The regex pattern and the replacement string both need Java escaping and regex escaping,
        // so "\\\\\\\\" yields two literal backslashes. Example: "a_b\c" first becomes "a_b\\c"
        // and then "a\_b\\c". If the order were reversed, the backslash added before "_" would
        // itself be doubled.
        return data.replaceAll("\\\\", "\\\\\\\\").replaceAll("%", "\\\\%").replaceAll("_", "\\\\_").replaceAll("\\[", "\\\\\\[");
    }


    /**
     * Resolves one composite id to a single UserGroupName. An id starting with GR_PREF is looked
     * up in the group table, and any other id is looked up in the user-name view. A null or empty
     * id, a missing row, or any exception (which is printed) all give null.
     */
    public static UserGroupName getUserGroupNameById(Session session, String id) {
        if (id == null || "".equals(id)) {
            return null;
        }
        try {

            StringBuilder query = new StringBuilder();

            String sqlEncodedFilter = sqlEscape(id);
            // For "#Admins" the bound value is "Admins", and the select puts GR_PREF back onto the
            // group id through concat. The three empty-string columns stand in for the name
            // fields.
            if (id.startsWith(GR_PREF)) {
                // extracting Group name from composite Id
                sqlEncodedFilter = sqlEncodedFilter.substring(1);
                query.append(
                        "select concat('" + GR_PREF + "',g." + GROUP.id + "), '" +
                        "', '" +
                        "', '" +
                        "' from " + GROUP.tbl() +
                        " as g where g." + GROUP.id + " = ? "
                );
            } else {
                query.append(
                        SQLS.select(
                                UN.userid,
                                UN.username,
                                UN.firstname,
                                UN.lastname
                        ) + " from " + UN.tbl() + " where " + UN.userid + " = ? "
                );
            }

            // try-with-resources closes the statement, and then the result set, even when the
            // method returns from inside the loop.
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);

                // Both query shapes have exactly one placeholder, so one bound value is enough for
                // either branch.
                psb.add(sqlEncodedFilter);

                // getStatementText renders the query with its bound values, for the debug log
                // only.
                Helper.DEBUG("query: " + psb.getStatementText(query.toString()));

                try (ResultSet rs = sps.executeQuery()) {

                    // The session's list-name format controls how the username column is turned
                    // into display text.
                    String[] nameFormat = IMTypePANM.getListNameFormat(session);

                    // Only the first row is read, because the lookup is by exact id.
                    if (rs.next()) {
                        return new UserGroupName(
                                rs.getString(UN.userid.toString()),
                                rs.getString(UN.firstname.toString()),
                                rs.getString(UN.lastname.toString()),
                                IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat)
                        );
                    }

                }
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * @param contains true - search anywhere in the string, false - search from the beginning
     */
    public static List<UserGroupName> getMatchingUserNames(Session session, String filter, int limit, List<UserGroupName> ignoreList, boolean addgroups, boolean contains) {

        // Returns users whose id, first name or last name match the filter, optionally together
        // with group rows. Ignored ids and the members of ignored groups are left out. An empty or
        // null filter matches every row, and the result may be empty but is null only after an
        // exception.
        try {

            List<UserGroupName> userNameList = new ArrayList<>();

            StringBuilder query = new StringBuilder();

            // The outer select opened here is closed by ") allusers" in the ignore-list block
            // further down. Both blocks check the same condition, so the parentheses always
            // balance.
            if (ignoreList != null && ignoreList.size() > 0) {
                query.append(
                        SQLS.select(
                                UN.userid,
                                UN.username,
                                UN.firstname,
                                UN.lastname
                        ) + " from ( "
                );
            }

            query.append(
                    SQLS.select(
                            UN.userid,
                            UN.username,
                            UN.firstname,
                            UN.lastname
                    ) + " from " + UN.tbl()
            );

            if (filter != null && !"".equals(filter)) {
                // Three placeholders are used here, and the binding code adds the same pattern
                // three times, in this order.
                query.append(" where CONVERT(lower(" + UN.userid + ") USING utf8) like ? or CONVERT(" + UN.firstname + " USING utf8) like ? or CONVERT(" + UN.lastname + " USING utf8) like ? ");
            } else {
                // With no filter, the where clause still exists but lets every user through.
                query.append(" where 1=1 ");
            }

            if (addgroups) {
                // In a UNION the column names come from the first select. Group rows are therefore
                // read back through the user columns: the prefixed group id lands in userid, and
                // the empty strings land in the name columns. The 'Everyone' group is never
                // listed.
                query.append(
                        "UNION ALL select concat('" + GR_PREF + "',g." + GROUP.id + "), '" +
                                "', '" +
                                "', '" +
                                "' from " + GROUP.tbl() +
                                " as g where g." + GROUP.id + "!='Everyone'"
                );
                if (filter != null && !"".equals(filter)){
                    // This is only the fourth placeholder, and it is bound after the three user
                    // patterns.
                    query.append(" and CONVERT(lower(g." + GROUP.id + ") USING utf8) like ? ");
                }
            }

            if (ignoreList != null && ignoreList.size() > 0) {
                // One " ?," is added per ignored entry, and setLength drops the last comma. For
                // two entries this gives "not in ( ?, ? )". An ignored group row such as "#Sales"
                // is removed here because its prefixed id matches.
                query.append(") allusers where " + UN.userid + " not in (");
                for (int i = 0; i < ignoreList.size(); i++) {
                    query.append(" ?,");
                }
                query.setLength(query.length() - 1);
                query.append(" )");
                // For each ignored group id, a not-exists clause also removes the users who belong
                // to that group. The binding loop adds these ids in the same order. A null id
                // throws here and ends in the catch, which returns null.
                for (int i = 0; i < ignoreList.size(); i++) {
                    String id = ignoreList.get(i).getId();
                    if (id.startsWith(GR_PREF)) {
                        query.append(
                                " AND not exists (select * from " + USGR.tbl() + " ug where allusers." + UN.userid + "=ug." + USGR.userId +
                                        " and ug." + USGR.groupId + "=?)"
                        );
                    }
                }
            }

            // A limit of zero or less adds no limit clause, so every matching row is returned.
            if (limit > 0)
                query.append(" limit ?");

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

                // sqlEscape passes null through, so the lowercasing is guarded. The SQL applies
                // lower() only to the user id, and the pattern is lowered to match it.
                String sqlEncodedFilter = sqlEscape(filter);
                if (filter != null && !"".equals(filter))
                    sqlEncodedFilter = sqlEncodedFilter.toLowerCase();

                // For example, a limit of 10 binds 11. The value is bound only when limit > 0.
                int limitToReturn = limit + 1;

                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);

                if (filter != null && !"".equals(filter)) {
                    // The pattern "ab" becomes "ab%" for a prefix match, or "%ab%" when contains
                    // is true.
                    String likeExpression = sqlEncodedFilter + "%";
                    if(contains){
                        likeExpression = "%" + sqlEncodedFilter + "%";
                    }
                    psb.add(likeExpression);
                    psb.add(likeExpression);
                    psb.add(likeExpression);
                    if(addgroups) {
                        // The group column is compared without its prefix, so a typed "#sal"
                        // becomes "sal%". sqlEscape leaves '#' untouched, so the prefix survives
                        // escaping.
                        String groupFilter = sqlEncodedFilter;
                        if(groupFilter.startsWith(GR_PREF)){
                            groupFilter = groupFilter.substring(1);
                        }
                        String groupLikeExpression = groupFilter + "%";
                        if(contains){
                            groupLikeExpression = "%" + groupFilter + "%";
                        }
                        psb.add(groupLikeExpression);
                    }
                }

                // The first loop fills the not-in placeholders. The second loop fills the
                // not-exists placeholders with the group ids stripped of GR_PREF, matching the
                // order in which they were appended.
                if (ignoreList != null && ignoreList.size() > 0) {
                    for (UserGroupName name : ignoreList) {
                        psb.add(name.getId());
                    }
                    for (UserGroupName name : ignoreList) {
                        if (name.getId().startsWith(GR_PREF)){
                            String groupId = name.getId().substring(1);
                            psb.add(groupId);
                        }
                    }
                }

                if (limit > 0)
                    psb.add(limitToReturn);

                Helper.DEBUG("query: " + psb.getStatementText(query.toString()));

                try (ResultSet rs = sps.executeQuery()) {

                    String[] nameFormat = IMTypePANM.getListNameFormat(session);

                    // Every returned row, user or group, becomes a UserGroupName, with its display
                    // text built from the username column.
                    while (rs.next()) {
                        userNameList.add(new UserGroupName(
                                rs.getString(UN.userid.toString()),
                                rs.getString(UN.firstname.toString()),
                                rs.getString(UN.lastname.toString()),
                                IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat)
                        ));
                    }
                }
            }
            return userNameList;

        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
        return null;
    }

    /**
     * Lists what senderUserId may see: a fixed "#Admin" entry, the groups visible to any group the
     * sender belongs to (other than Everyone), and the users who belong to those visible groups.
     * Ignore lists, limits and filters work as in getMatchingUserNames. The value-binding order is
     * admin pattern, sender, group pattern, sender, three user patterns, ignored ids, stripped
     * ignored group ids, then limit + 1.
     */
    public static List<UserGroupName> getMatchingVisibleUserNames(Session session, String senderUserId, String filter, int limit, List<UserGroupName> ignoreList, boolean contains) {

        try {

            List<UserGroupName> userNameList = new ArrayList<>();

            StringBuilder query = new StringBuilder();

            if (ignoreList != null && ignoreList.size() > 0) {
                query.append(
                        SQLS.select(
                                UN.userid,
                                UN.username,
                                UN.firstname,
                                UN.lastname
                        ) + " from ("
                );
            }


            // A constant one-row select from DUAL that always supplies the "#Admin" entry with
            // empty names. When a filter is set, it is kept only if the literal 'Admin' matches
            // the pattern.
            query.append(" select '#Admin' as " + UN.userid + ", '' as " + UN.username + ", '' as " + UN.firstname + ", '' as " + UN.lastname + " from DUAL ");
            if (filter != null && !"".equals(filter)){
                query.append(" where 'Admin' like ? ");
            }

            // Joins the sender's membership rows to the visible-groups table on group id and emits
            // each visible group with the GR_PREF prefix. Memberships through the Everyone group
            // are skipped.
            query.append(
                    "UNION select concat('" + GR_PREF + "'," + "visGroup" + "." + VISGR.visibleGroupId + "), '', '', '' from "+
                            USGR.tbl() + " as execGroup inner join " + VISGR.tbl() + " as visGroup on execGroup."+ USGR.groupId+ "=visGroup."+ VISGR.groupId +
                            " where execGroup."+ USGR.groupId +"!='Everyone' and execGroup."+ USGR.userId +"=? "
            );

            if (filter != null && !"".equals(filter)) {
                query.append(" and CONVERT(visGroup.visiblegroup USING utf8) like ? ");
            }

            // This chain goes from the sender's groups to the groups they may see, then to those
            // groups' members, then to the name view. Select distinct collapses a user reached
            // through several visible groups into one row.
            query.append(
                    "UNION ALL select distinct names."+ UN.userid +", names."+ UN.username +", names."+ UN.firstname +", names."+ UN.lastname +" from "+
                            USGR.tbl() + " as execGroup inner join " + VISGR.tbl() + " as visGroup on execGroup."+ USGR.groupId+ "=visGroup."+ VISGR.groupId +
                            " inner join " + USGR.tbl() + " as visUser on visGroup." + VISGR.visibleGroupId  + "=visUser."+ USGR.groupId +
                            " inner join " + UN.tbl()  + " names"+
                            " on visUser."+ USGR.userId +"=names."+UN.userid+
                            " where execGroup."+ USGR.groupId +"!='Everyone' and execGroup."+ USGR.userId +"=? "
            );

            if (filter != null && !"".equals(filter)){
                // The three alternatives are wrapped in parentheses so that the "or" cannot escape
                // the sender condition. Without them, a name match alone would let in users who
                // are not visible to the sender.
                query.append(" and ( CONVERT(lower(names." + UN.userid + ") USING utf8) like ?" +
                        " or CONVERT(names." + UN.firstname + " USING utf8) like ?" +
                        " or CONVERT(names." + UN.lastname + " USING utf8) like ?) ");
            }

            if (ignoreList != null && ignoreList.size() > 0) {
                // As in getMatchingUserNames, one placeholder is added per ignored entry and the
                // trailing comma is removed.
                query.append(") allusers where " + UN.userid + " not in (");
                for (int i = 0; i < ignoreList.size(); i++) {
                    query.append(" ?,");
                }
                query.setLength(query.length() - 1);
                query.append(" )");
                for (int i = 0; i < ignoreList.size(); i++) {
                    String id = ignoreList.get(i).getId();
                    if (id.startsWith(GR_PREF)) {
                        query.append(
                                " AND not exists (select * from " + USGR.tbl() + " ug where allusers." + UN.userid + "=ug." + USGR.userId +
                                        " and " + USGR.groupId + "=?)"
                        );
                    }
                }
            }

            if (limit > 0)
                query.append(" limit ?");

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

                String sqlEncodedFilter = sqlEscape(filter);
                if (filter != null && !"".equals(filter))
                    sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
                // When the filter is null this evaluates to "null%", but it is bound only when a
                // filter is present.
                String likeExpression = sqlEncodedFilter + "%";
                if(contains){
                    likeExpression = "%" + sqlEncodedFilter + "%";
                }

                // For example, a limit of 5 binds 6.
                int limitToReturn = limit + 1;

                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);
                // With filter "ab", no ignore list and limit 5, the bound values are "ab%",
                // sender, "ab%", sender, "ab%", "ab%", "ab%", 6.
                if (filter != null && !"".equals(filter)){
                    psb.add(likeExpression);
                }
                psb.add(senderUserId);
                if (filter != null && !"".equals(filter)) {
                    // A leading GR_PREF is stripped because the visible-group column holds ids
                    // without the prefix.
                    String groupFilter = sqlEncodedFilter;
                    if(groupFilter.startsWith(GR_PREF)){
                        groupFilter = groupFilter.substring(1);
                    }
                    String groupLikeExpression = groupFilter + "%";
                    if(contains){
                        groupLikeExpression = "%" + groupFilter + "%";
                    }
                    psb.add(groupLikeExpression);
                }
                psb.add(senderUserId);
                if (filter != null && !"".equals(filter)){
                    psb.add(likeExpression);
                    psb.add(likeExpression);
                    psb.add(likeExpression);
                }

                // The not-in ids go first, then the ids of ignored groups without their prefix, in
                // the same order as the not-exists clauses.
                if (ignoreList != null && ignoreList.size() > 0) {
                    for (UserGroupName name : ignoreList) {
                        psb.add(name.getId());
                    }
                    for (UserGroupName name : ignoreList) {
                        if (name.getId().startsWith(GR_PREF)){
                            String groupId = name.getId().substring(1);
                            psb.add(groupId);
                        }
                    }
                }

                if (limit > 0)
                    psb.add(limitToReturn);

                Helper.DEBUG("query: " + psb.getStatementText(query.toString()));

                try (ResultSet rs = sps.executeQuery()) {

                    String[] nameFormat = IMTypePANM.getListNameFormat(session);

                    while (rs.next()) {
                        userNameList.add(new UserGroupName(
                                rs.getString(UN.userid.toString()),
                                rs.getString(UN.firstname.toString()),
                                rs.getString(UN.lastname.toString()),
                                IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat)
                        ));
                    }
                }

            }
            return userNameList;

        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }

        return null;
    }

    // List<String> elements start with GR_PREF
    public static List<String> getMatchingGroups(String filterWithoutLimit, int limit, List<String> ignoreList) {

        // Returns group ids carrying the GR_PREF prefix, never including Everyone. The filter is
        // always a prefix match on the lowercased id. A null or empty filter matches every group,
        // and the method returns null only after an exception.
        try {

            List<String> groupidList = new ArrayList<>();

            StringBuilder query = new StringBuilder();

            if (ignoreList != null && ignoreList.size() > 0) {
                // This opens the derived table that is closed as allgroups in the ignore-list
                // block further down.
                query.append("select groupid from ( ");
            }

            query.append(
                    "select concat('" + GR_PREF + "',g." + GROUP.id + ") as groupid from " + GROUP.tbl() + " as g where g." + GROUP.id + "!='Everyone'"
            );

            if (filterWithoutLimit != null && !"".equals(filterWithoutLimit)) {
                query.append(" and CONVERT(lower(g." +  GROUP.id + ") USING utf8) like ? ");
            }

            if (ignoreList != null && ignoreList.size() > 0) {
                // The ignored ids are compared with the prefixed groupid, so each entry must
                // include GR_PREF, as in "#Sales".
                query.append(") allgroups where groupid not in (");
                for (int i = 0; i < ignoreList.size(); i++) {
                    query.append(" ?,");
                }
                query.setLength(query.length() - 1);
                query.append(" )");
            }

            if (limit > 0)
                query.append(" limit ?");

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

                String sqlEncodedFilter = sqlEscape(filterWithoutLimit);
                if (filterWithoutLimit != null && !"".equals(filterWithoutLimit))
                    sqlEncodedFilter = sqlEncodedFilter.toLowerCase();

                int limitToReturn = limit + 1;

                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);

                if (filterWithoutLimit != null && !"".equals(filterWithoutLimit))
                    psb.add(sqlEncodedFilter + "%");

                if (ignoreList != null && ignoreList.size() > 0) {
                    for (String id : ignoreList) {
                        psb.add(id);
                    }
                }

                if (limit > 0)
                    psb.add(limitToReturn);

                Helper.DEBUG("query: " + psb.getStatementText(query.toString()));

                try (ResultSet rs = sps.executeQuery()) {

                    while (rs.next()) {
                        // JDBC column labels are case-insensitive, so "GROUPID" reads the groupid
                        // alias.
                        groupidList.add(rs.getString("GROUPID"));
                    }
                }

            }

            return groupidList;
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }

        return null;
    }

    /**
     * Lists users together with their access group value, keeping only those users that the exists
     * subquery finds for groupId when member is true, or only those it does not find when member
     * is false. The filter is a prefix match on the lowercased user id, the first name or the last
     * name. The value-binding order is three patterns, the ignored ids, groupId, then limit + 1.
     */
    public static List<GroupMemberUser> getMatchingGroupMembers(Session session, String filterWithoutLimit, String groupId, boolean member, int limit, List<GroupMemberUser> ignoreList) throws SessionException, InsufficientRightsException {

        try {

            List<GroupMemberUser> userNameList = new ArrayList<>();

            StringBuilder query = new StringBuilder();

            query.append(
                    SQLS.select(
                            ACCESS.userid,
                            UN.username,
                            UN.firstname,
                            UN.lastname,
                            ACCESS.agroup
                    ) + " from ( "
            );
            // The inner join keeps only users who have both an access record and a row in the name
            // view, and it adds the access group column to each row.
            query.append(
                    "select a." + ACCESS.userid + ", v." + UN.username + ", v." + UN.firstname + ", v." + UN.lastname + ", a." + ACCESS.agroup +
                            " from " + UN.tbl() + " v inner join " + ACCESS.tbl() + " a on a." + ACCESS.userid + "=v." + AccessUserNameViewEntityEnum.userid + " "
            );
            if (filterWithoutLimit != null && !"".equals(filterWithoutLimit)) {
                query.append(" where CONVERT(lower(a." + ACCESS.userid + ") USING utf8) like ? or CONVERT(v." + UN.firstname + " USING utf8) like ? or CONVERT(v." + UN.lastname + " USING utf8) like ? ");
            } else {
                // In both branches the inner query keeps a where clause, so the text that closes
                // the derived table stays the same.
                query.append(" where 1=1 ");
            }
            if (ignoreList != null && ignoreList.size() > 0) {
                query.append(") allusers where " + ACCESS.userid + " not in (");
                for (int i = 0; i < ignoreList.size(); i++) {
                    query.append(" ?,");
                }
                query.setLength(query.length() - 1);
                query.append(" )");
            } else {
                // Even without an ignore list, the outer query ends in a where clause, so the
                // membership clause can always start with AND.
                query.append(") allusers where 1=1 ");
            }
            if (member) {
                // The same subquery is used in both branches, so exactly one groupId placeholder
                // follows the ignore list in either case.
                query.append(
                        " AND exists (select * from " + USGR.tbl() + " ug where allusers." + ACCESS.userid + "=ug." + USGR.userId +
                                " and id=?)"
                );
            }
            else {
                query.append(
                        " AND not exists (select * from " + USGR.tbl() + " ug where allusers." + ACCESS.userid + "=ug." + USGR.userId +
                                " and id=?)"
                );
            }

            if (limit > 0)
                query.append(" limit ?");

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

                String sqlEncodedFilter = sqlEscape(filterWithoutLimit);
                if (filterWithoutLimit != null && !"".equals(filterWithoutLimit))
                    sqlEncodedFilter = sqlEncodedFilter.toLowerCase();

                int limitToReturn = limit + 1;

                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);

                if (filterWithoutLimit != null && !"".equals(filterWithoutLimit)) {
                    // The same lowered prefix pattern fills all three filter placeholders.
                    psb.add(sqlEncodedFilter + "%");
                    psb.add(sqlEncodedFilter + "%");
                    psb.add(sqlEncodedFilter + "%");
                }

                if (ignoreList != null && ignoreList.size() > 0) {
                    for (GroupMemberUser name : ignoreList) {
                        psb.add(name.getId());
                    }
                }

                // groupId is bound after the ignored ids because its placeholder comes later in
                // the SQL. A null groupId is bound as given.
                psb.add(groupId);

                if (limit > 0)
                    psb.add(limitToReturn);

                Helper.DEBUG("query: " + psb.getStatementText(query.toString()));

                try (ResultSet rs = sps.executeQuery()) {

                    String[] nameFormat = IMTypePANM.getListNameFormat(session);

                    while (rs.next()) {
                        // The access group column from the access table is carried into each
                        // GroupMemberUser.
                        userNameList.add(new GroupMemberUser(
                                rs.getString(ACCESS.userid.toString()),
                                rs.getString(UN.firstname.toString()),
                                rs.getString(UN.lastname.toString()),
                                IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat),
                                rs.getString(ACCESS.agroup.toString())
                        ));
                    }
                }

            }
            return userNameList;

        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }

        return null;
    }

    /**
     * Returns complete AccessEntity rows for users who belong to any of the given groups,
     * excluding the ignored users by their user id. Filtering and limits follow the method above.
     * The value-binding order is three patterns, ignored user ids, group ids, then limit + 1.
     */
    public static List<AccessEntity> getMatchingGroupMembers(String filter, String[] groupIdArray, int limit, List<BaseUser> ignoreList) throws SessionException, InsufficientRightsException {

        try {

            List<AccessEntity> result = new ArrayList<>();

            StringBuilder query = new StringBuilder();

            query.append("select * from ( ");
            // Selecting a.* keeps all of the access table's columns, which the entity mapper reads
            // back from each row.
            query.append(
                    "select a.* from " + UN.tbl() + " v inner join " + ACCESS.tbl() + " a on a." + ACCESS.userid + "=v." + AccessUserNameViewEntityEnum.userid + " "
            );
            if (filter != null && !"".equals(filter)) {
                query.append(" where CONVERT(lower(a." + ACCESS.userid + ") USING utf8) like ? or CONVERT(v." + UN.firstname + " USING utf8) like ? or CONVERT(v." + UN.lastname + " USING utf8) like ? ");
            } else {
                query.append(" where 1=1 ");
            }
            if (ignoreList != null && ignoreList.size() > 0) {
                query.append(") allusers where " + ACCESS.userid + " not in (");
                for (int i = 0; i < ignoreList.size(); i++) {
                    query.append(" ?,");
                }
                query.setLength(query.length() - 1);
                query.append(" )");
            } else {
                query.append(") allusers where 1=1 ");
            }
            // an empty group list matches the empty group id only
            String[] groupIds = groupIdArray != null && groupIdArray.length > 0 ? groupIdArray : new String[]{""};
            // One placeholder is added per group id. For example, {"A", "B"} yields "in ( ?, ? ) )
            // ", which closes both the in list and the exists subquery.
            query.append(
                    " AND exists (select * from " + USGR.tbl() + " ug where allusers." + ACCESS.userid + "=ug." + USGR.userId +
                            " and " + USGR.groupId + " in ("
            );
            for (int i = 0; i < groupIds.length; i++) {
                query.append(" ?,");
            }
            query.setLength(query.length() - 1);
            query.append(" ) ) ");

            if (limit > 0)
                query.append(" limit ?");

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

                String sqlEncodedFilter = sqlEscape(filter);
                if (filter != null && !"".equals(filter))
                    sqlEncodedFilter = sqlEncodedFilter.toLowerCase();

                int limitToReturn = limit + 1;

                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);

                if (filter != null && !"".equals(filter)) {
                    psb.add(sqlEncodedFilter + "%");
                    psb.add(sqlEncodedFilter + "%");
                    psb.add(sqlEncodedFilter + "%");
                }

                if (ignoreList != null && ignoreList.size() > 0) {
                    for (BaseUser name : ignoreList) {
                        psb.add(name.getUserId());
                    }
                }

                // Group ids are bound after the ignored user ids, in array order, to match their
                // placeholders.
                for (String id : groupIds) {
                    psb.add(id);
                }

                if (limit > 0)
                    psb.add(limitToReturn);

                Helper.DEBUG("getMatchingGroupMembers query: " + psb.getStatementText(query.toString()));

                try (ResultSet rs = sps.executeQuery()) {
                    while(rs.next()) {
                        // The shared AccessEntity manager builds each entity from the current
                        // row's columns, and the result is cast to AccessEntity.
                        AccessEntity ae = (AccessEntity) AccessEntity.MANAGER.fillInEntity(rs);
                        result.add(ae);
                    }
                }

            }
            return result;

        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }

        return null;
    }

    private static String updateFieldQuery(DVCLEntityEnum en, String oldValue, String newValue) {
        String tableSqlName = IMEnv.getEnv(en.getTableEnvName());
        String query = "UPDATE " + tableSqlName + " SET " + en.getDbName() + " = " + "'" + newValue + "'" + " WHERE " + en.getDbName() + " = " + "'" + oldValue + "'";
        return query;
    }

    /**
     * For each field, updates every row of its table whose column equals oldValue so that it holds
     * newValue, with both values bound as parameters. The table name comes from the environment
     * entry named by the field's table env name. An empty array updates nothing, and an
     * SQLException stops the loop before any later fields are updated.
     */
    public static void replaceInFields(DVCLEntityEnum[] ens, String oldValue, String newValue) throws SQLException {
        for(DVCLEntityEnum en : ens) {
            String tableSqlName = IMEnv.getEnv(en.getTableEnvName());
            String query = "UPDATE " + tableSqlName + " SET " + en.getDbName() + " = ? WHERE " + en.getDbName() + " = ?";
            // The number of affected rows is only written to the debug log.
            int res = EPDBConnector.executeCachedUpdate(query, new Object[]{newValue, oldValue});
            Helper.DEBUG(query +
                    " (" + newValue  + ", " + oldValue + "); " +
                    "Updated records: " + res);
        }
    }

    /**
     * Returns the distinct user ids in the access table that have no membership row for
     * Group.EVERYONE_GROUP_ID. The left join leaves b's group id null for exactly those users, and
     * the where clause keeps only them. Exceptions propagate to the caller rather than producing
     * null.
     */
    public static List<String> getNobody() throws SQLException {
        final String query =
                "SELECT DISTINCT a."+ACCESS.userid+" FROM " +
                        "(select DISTINCT "+ACCESS.userid+" from "+ACCESS.tbl()+") a " +
                        "LEFT JOIN " +
                        "(select "+USGR.userId+", "+USGR.groupId+" FROM "+USGR.tbl()+" WHERE "+ USGR.groupId+"='"+ Group.EVERYONE_GROUP_ID +"') b " +
                        "ON a."+ACCESS.userid+"="+"b."+USGR.userId+
                        " WHERE b."+USGR.groupId+" IS NULL;";
        List<String> userList = new ArrayList<>();
        try ( SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
              ResultSet rs = sps.executeQuery() ) {
            while( rs.next() ) {
                // Each row is read by the user id column's database name, and the list may be
                // empty.
                String userIdValue = rs.getString(ACCESS.userid.getDbName());
                userList.add(userIdValue);
            }
        }
        return userList;
    }

    /**
     * Like getMatchingUserNames but returns only users with the webservice account type
     */
    public static List<UserGroupName> getMatchingDeviceUserNames(Session session, String filterWithoutLimit, int limit, List<UserGroupName> ignoreList, boolean contains) {

        // Restricts the user search to accounts whose access record has the webservice account
        // type. The account-type test sits in the join condition, so users without such a record
        // drop out. Filtering, the contains option, ignore lists and limits work as in
        // getMatchingUserNames, but group rows are never added.
        try {

            List<UserGroupName> userNameList = new ArrayList<>();

            StringBuilder query = new StringBuilder();

            if (ignoreList != null && ignoreList.size() > 0) {
                query.append(
                        SQLS.select(
                                UN.userid,
                                UN.username,
                                UN.firstname,
                                UN.lastname
                        ) + " from ( "
                );
            }


            // The columns are qualified with the un alias because the access table joined here
            // also has a user id column.
            query.append(
                    SQLS.selectStr(
                            "un." + UN.userid,
                            "un." + UN.username,
                            "un." + UN.firstname,
                            "un." + UN.lastname
                    ) + " from " + UN.tbl() + " un" +
                            " inner join " + ACCESS.tbl() + " acc"  +
                            " on un." + UN.userid + "=acc." + ACCESS.userid +
                            " and " + ACCESS.accounttype + "='" + UserAccountTypeEnum.webservice + "'"
            );

            if (filterWithoutLimit != null && !"".equals(filterWithoutLimit))
                query.append(" where CONVERT(lower(un." + UN.userid + ") USING utf8) like ? or CONVERT(" + UN.firstname + " USING utf8) like ? or CONVERT(" + UN.lastname + " USING utf8) like ? ");
            else
                query.append(" where 1=1 ");

            if (ignoreList != null && ignoreList.size() > 0) {
                // One placeholder is added per ignored entry and the trailing comma is removed, as
                // in the other searches.
                query.append(") allusers where " + UN.userid + " not in (");
                for (int i = 0; i < ignoreList.size(); i++) {
                    query.append(" ?,");
                }
                query.setLength(query.length() - 1);
                query.append(" )");
                // An ignored group entry excludes that group's members through a not-exists
                // clause. Its id is bound without GR_PREF in the second binding loop below.
                for (int i = 0; i < ignoreList.size(); i++) {
                    String id = ignoreList.get(i).getId();
                    if (id.startsWith(GR_PREF)) {
                        query.append(
                                " AND not exists (select * from " + USGR.tbl() + " ug where allusers." + UN.userid + "=ug." + USGR.userId +
                                        " and ug." + USGR.groupId + "=?)"
                        );
                    }
                }
            }

            if (limit > 0)
                query.append(" limit ?");

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {

                String sqlEncodedFilter = sqlEscape(filterWithoutLimit);
                if (filterWithoutLimit != null && !"".equals(filterWithoutLimit))
                    sqlEncodedFilter = sqlEncodedFilter.toLowerCase();

                // For example, a limit of 20 binds 21. The value is bound only when limit > 0.
                int limitToReturn = limit + 1;

                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);

                if (filterWithoutLimit != null && !"".equals(filterWithoutLimit)) {
                    // The pattern "ab" becomes "ab%", or "%ab%" when contains is true, and is
                    // bound three times to match the three filter placeholders.
                    String likeExpression = sqlEncodedFilter + "%";
                    if(contains){
                        likeExpression = "%" + sqlEncodedFilter + "%";
                    }
                    psb.add(likeExpression);
                    psb.add(likeExpression);
                    psb.add(likeExpression);
                }

                if (ignoreList != null && ignoreList.size() > 0) {
                    for (UserGroupName name : ignoreList) {
                        psb.add(name.getId());
                    }
                    for (UserGroupName name : ignoreList) {
                        if (name.getId().startsWith(GR_PREF)){
                            String groupId = name.getId().substring(1);
                            psb.add(groupId);
                        }
                    }
                }

                if (limit > 0)
                    psb.add(limitToReturn);

                Helper.DEBUG("query: " + psb.getStatementText(query.toString()));

                try (ResultSet rs = sps.executeQuery()) {

                    String[] nameFormat = IMTypePANM.getListNameFormat(session);

                    while (rs.next()) {
                        userNameList.add(new UserGroupName(
                                rs.getString(UN.userid.toString()),
                                rs.getString(UN.firstname.toString()),
                                rs.getString(UN.lastname.toString()),
                                IMTypePANM.displayListText(rs.getString(UN.username.toString()), nameFormat)
                        ));
                    }
                }

            }
            return userNameList;

        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }

        return null;
    }

}
