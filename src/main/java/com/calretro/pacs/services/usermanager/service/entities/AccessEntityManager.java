/*
 * Stores and queries per-user access records (multilevel auth code and time, study-cleanup
 * acknowledgement, forwarding devices, contact details) on top of the generic single-string-id
 * entity manager. Single-record updates load the entity with getEntity, set fields and commit.
 * Searches either build SQL text and bind parameters in the same order the placeholders were
 * appended, or hand a column-to-filter map to the inherited filter queries. Most methods catch
 * their own exceptions and return null, an empty or partial list, or nothing, so callers must
 * handle those results instead of errors.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;
import com.calretro.pacs.entities.PreparedStatementBuilder;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthInfo;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AccessEntityManager 
                extends DVCLEntityManagerSingleStrId<AccessEntityEnum, AccessEntity>
                implements AccessEntityManagerIf
{
    /**
     * Passes the enum class to the generic manager, which uses it for the table name and column
     * mapping.
     */
    public AccessEntityManager() 
    {
        super(AccessEntityEnum.class);
    }
   

    @Override
    public void updateMultilevelAuthCode(String userId, MultilevelAuthInfo authInfo)
    {
        // Any exception is printed and swallowed, so the caller gets no signal when the row cannot
        // be loaded or committed.
        try {
            AccessEntity ae = getEntity(userId);
            // Code and time are set together and written in a single commit, so the stored pair
            // stays consistent.
            ae.setValue(AccessEntityEnum.multiauthcode, authInfo.getCode());
            ae.setValue(AccessEntityEnum.multiauthtime, authInfo.getTime());
            ae.commit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    
    @Override
    public MultilevelAuthInfo getMultilevelAuthCode(String userId)
    {
        // Returns null when no record exists for the user, rather than an info object with empty
        // fields.
        AccessEntity ae = getEntityNoThrow(userId);
        if (ae != null) {
            return new MultilevelAuthInfo(ae.getValue(AccessEntityEnum.multiauthcode), ae.getDateValue(AccessEntityEnum.multiauthtime));
        }
        return null;
    }
    
    @Override
    public List<AccessEntity> getMatchingEntities(String filter, int limit, List<BaseUser> exceptions)
    {
        try {
            AccessEntityEnum Access=null;
            StringBuilder query = new StringBuilder();
            // With exceptions, the filtered select is wrapped as a derived table named allusers so
            // the NOT IN clause can apply to its result.
            if (exceptions != null && exceptions.size() > 0) query.append("select * from ( ");
            query.append("select * from " + m_tableName);
            if (filter != null && !"".equals(filter)) {
                // The pattern is lower-cased before binding, so matching is case-insensitive
                // prefix matching on the user id.
                query.append(" where CONVERT(lower(" + AccessEntityEnum.userid + ") USING utf8) like ? ");
            } else {
                query.append(" where 1=1 ");
            }
            if (exceptions != null && exceptions.size() > 0) {
                query.append( ") allusers where " + AccessEntityEnum.userid + " not in (");
                for (int i=0; i < exceptions.size(); i++) query.append(" ?,");
                // Drops the trailing comma left by the placeholder loop, e.g. " ?, ?," becomes "
                // ?, ?".
                query.setLength(query.length()-1);
                query.append(" )");
            }
            // A limit of zero or below adds no LIMIT clause, so all matching rows are returned.
            if (limit > 0) {
                query.append(" limit ?");
            }
            List<AccessEntity> result = new ArrayList<>();
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {
                String sqlEncodedFilter = CompositeEntityToolbox.sqlEscape(filter);
                if (filter != null && !"".equals(filter)) sqlEncodedFilter = sqlEncodedFilter.toLowerCase();
                // Binds one more row than requested, e.g. limit 10 binds 11, so the result can
                // hold up to limit+1 entities.
                int limitToReturn = limit+1;
                PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);
                // Parameters are added in the same order their placeholders were appended:
                // pattern, then each excluded user id, then the limit. Example: filter "Ab", two
                // exceptions, limit 10 binds "ab%", id1, id2, 11.
                if (filter != null && !"".equals(filter)) psb.add(sqlEncodedFilter + "%");
                if (exceptions != null && exceptions.size() > 0) {
                    for (BaseUser bu : exceptions) {
                        psb.add(bu.getUserId());
                    }
                }
                if (limit > 0) {//if it is specified
                    psb.add(limitToReturn);
                }
                Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        result.add(fillInEntity(rs));
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after an exception, so null means failure while an empty list means no
        // match.
        return null;
    }

    @Override
    public void init78AllDevices() {
        try {
            // Sets the forwarding-device column to the all-devices value for every user who
            // appears with the PACS-ForwardExport right key in SearchUserEffectiveRights.
            String q = "UPDATE " + m_tableName + " set USERFORWARDDEV = '" + EPTypeSharedfw.ALLDEVS + "' where userid in (select distinct userid from SearchUserEffectiveRights where rightkey = 'PACS-ForwardExport')";
            EPDBConnector.executeCachedUpdate(q);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public List<String> getUserIdWithSpaceList() {
        try {
            Map<AccessEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
            // The LIKE pattern "% %" matches user ids that contain at least one space anywhere.
            filters.put(AccessEntityEnum.userid, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.LIKE, "% %"));
            return getValuesByFilters(AccessEntityEnum.userid, null, null, filters);
        } catch(Exception ex) {
            Helper.defaultCatch(ex);
            // On failure an empty list is returned, so callers cannot tell it apart from having no
            // such users.
            return new ArrayList<>();
        }
    }


    @Override
    protected AccessEntity createNewEntity(DBLDSRecord record)
    {
        return new AccessEntity(record);
    }

    @Override
    public List<AccessEntity> groupUsersWithoutRight(String groupId, String rightId) {
        //selects all user from users association for given group id who are not associated to given right id
        List<AccessEntity> res = new Vector<>();

        final StringBuilder query = new StringBuilder("select a.* from ");
        // Joins access rows to user-group rows on user id, keeps only the given group, and drops
        // users who have a UserRights row for the given right key.
        query.append(AccessEntityEnum.tbl()).append(" AS a ")
                .append("INNER JOIN ").append(UserGroupEntityEnum.tbl()).append(" AS ug ON ").append("a.")
                .append(AccessEntityEnum.userid.getDbName()).append("=").append("ug.").append(UserGroupEntityEnum.userId.getDbName())
                .append(" ").append("WHERE ug.id=? AND NOT EXISTS (")
                .append("select * from UserRights ur ")
                .append("WHERE a.userid=ur.userid AND ur.rightkey=?")
                .append(")");
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query.toString(), groupId, rightId);
             final ResultSet rs = sps.executeQuery()){
            AccessEntity ae = null;
            while (rs.next()) {
                ae = fillInEntity(rs);
                res.add(ae);
            }
        } catch (SQLException se) {
            // Only SQLException is caught here; the rows read before the error are still returned.
            Helper.defaultCatch(se);
        }
        return res;
    }


    @Override
    public void updateStudyCleanupAck(String userId, boolean value) {
        try {
            AccessEntity ae = getEntity(userId);
            ae.setValue(AccessEntityEnum.studyCleanupAck, value);
            ae.commit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isStudyCleanupWarningAcknowledged(String userId) {
        boolean result = false;
        AccessEntity ae = getEntityNoThrow(userId);
        if (ae != null) {
            // A missing record or unset value counts as not acknowledged.
            result = ae.getBooleValue(AccessEntityEnum.studyCleanupAck, false);
        }
        return result;
    }


    @Override
    public Set<String> getDistinctEmails(String userId) throws SQLException {
        Set<String> result = new HashSet<>();
        Map<AccessEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
        // The NOTEQUALS filter excludes the given user, so the set holds the addresses of all
        // other users.
        filters.put(AccessEntityEnum.userid, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.NOTEQUALS,userId));
        for(AccessEntity entity : getEntitiesByFilters(filters)) {
            String email1 = entity.getEmail1();
            // Null and blank values are skipped; the Set collapses duplicates across users and
            // across the three email fields.
            if (email1 != null && !email1.isBlank()) {
                result.add(email1);
            }
            String email2 = entity.getEmail2();
            if (email2 != null && !email2.isBlank()) {
                result.add(email2);
            }
            String email3 = entity.getEmail3();
            if (email3 != null && !email3.isBlank()) {
                result.add(email3);
            }
        }
        return result;
    }

    @Override
    public Set<String> getDistinctPhones(String userId) throws SQLException {
        Set<String> result = new HashSet<>();
        Map<AccessEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
        // Same pattern as getDistinctEmails, over the two phone fields of every user except the
        // given one.
        filters.put(AccessEntityEnum.userid, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.NOTEQUALS,userId));
        for(AccessEntity entity : getEntitiesByFilters(filters)) {
            String phone1 = entity.getPhone1();
            if (phone1 != null && !phone1.isBlank()) {
                result.add(phone1);
            }
            String phone2 = entity.getPhone2();
            if (phone2 != null && !phone2.isBlank()) {
                result.add(phone2);
            }
        }
        return result;
    }
}
