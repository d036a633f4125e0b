/*
 * Reads and updates per-user access records, keyed by a single string user id, on top of the
 * inherited entity-manager base configured with the AccessEntityEnum columns. Writers load the
 * entity with getEntity, set fields and call commit. Readers use getEntityNoThrow and return null
 * or a default when no record exists. The custom queries build SQL text, bind parameters in the
 * same order as their placeholders and turn each row into an entity through fillInEntity. Most
 * failures are caught inside each method.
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
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AccessEntityManager extends
		DVCLEntityManagerSingleStrId<AccessEntityEnum, AccessEntity> implements AccessEntityManagerIf {

	public AccessEntityManager() {
		super(AccessEntityEnum.class);
	}

	@Override
	public void updateMultilevelAuthCode(String userId, MultilevelAuthInfo authInfo) {
		try {
			AccessEntity ae = getEntity(userId);
			// Code and time are set before a single commit, so both are written together; any
			// exception from loading or committing is printed and the update is dropped.
			ae.setValue(AccessEntityEnum.multiauthcode, authInfo.getCode());
			ae.setValue(AccessEntityEnum.multiauthtime, authInfo.getTime());
			ae.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public MultilevelAuthInfo getMultilevelAuthCode(String userId) {
		AccessEntity ae = getEntityNoThrow(userId);
		if (ae != null) {
			// The time column is read as a date so that it is paired with the code in one value.
			return new MultilevelAuthInfo(ae.getValue(AccessEntityEnum.multiauthcode), ae.getDateValue(AccessEntityEnum.multiauthtime));
		} else {
			return null;
		}
	}

	/**
	 * @return the list of matching users (empty list if none found). Caller must check for null.
	 */
	@Override
	public List<AccessEntity> getMatchingEntities(String filter, int limit, List<BaseUser> exceptions) {
		
		try {
			AccessEntityEnum Access=null ;
			StringBuilder query = new StringBuilder();
			// With exceptions, the filtered select becomes a derived table named allusers, so the
			// exclusion applies to the already filtered rows.
			if (null != exceptions && exceptions.size() > 0) {
				query.append("select * from ( ");
			}
			query.append("select * from "+m_tableName);
			// The lowercased user id is matched by prefix; without a filter, where 1=1 keeps the
			// clause shape the same.
			if(null != filter && !"".equals(filter))
				query.append(" where CONVERT(lower("+AccessEntityEnum.userid+") USING utf8) like ? ");
			else
				query.append(" where 1=1 ");
			//exceptions
			if (null != exceptions && exceptions.size() > 0) {
				query.append(") allusers where "+AccessEntityEnum.userid+" not in (");
				// Adds one placeholder per excluded user, then drops the trailing comma: two
				// exceptions give " ?, ?" followed by " )".
				for (int i = 0; i < exceptions.size(); i++) {
					query.append(" ?,");
				}
				query.setLength(query.length()-1);
				query.append(" )");
			}

			//limit
			if (limit > 0) {
				query.append(" limit ?");
			}
			List<AccessEntity> result = new ArrayList<AccessEntity>();


			
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString());) {
	
				// The escaped filter is lowercased to match the lower() column, and "%" is
				// appended below, so "Ab" binds as "ab%".
				String sqlEncodedFilter = CompositeEntityToolbox.sqlEscape(filter);
				if(null != filter && !"".equals(filter))
					sqlEncodedFilter=sqlEncodedFilter.toLowerCase();

				// With limit 10, 11 is bound, so 11 returned rows tell the caller that more
				// matches exist; nothing is bound when limit is 0 or less.
				int limitToReturn = limit + 1;  // +1 to get a hint if we also have more items than the limit
				PreparedStatementBuilder psb = new PreparedStatementBuilder(sps);
				// Binding order must follow the placeholder order: filter, then each excluded user
				// id, then the limit.
				if(null != filter && !"".equals(filter))
					psb.add(sqlEncodedFilter + "%");
				if (null != exceptions && exceptions.size() > 0) {
					for (BaseUser bu : exceptions) {
						psb.add(bu.getUserId());
					}
				}
				if (limit > 0) psb.add(limitToReturn);

				
				Helper.DEBUG("query: " + psb.getStatementText(query.toString()));
				
				try (ResultSet rs = sps.executeQuery();) {
					while(rs.next())
					{
						result.add(fillInEntity(rs));
					}
				}
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any failure the caller gets null rather than a list.
			return null;
		}
	}

	
	@Override
	public void init78AllDevices() {
		try {
			// Sets USERFORWARDDEV to EPTypeSharedfw.ALLDEVS for every user who has the
			// 'PACS-ForwardExport' right key in SearchUserEffectiveRights; the statement takes no
			// parameters.
			String q = "UPDATE " + m_tableName + " set USERFORWARDDEV = '"
					+ EPTypeSharedfw.ALLDEVS
					+ "' where userid in " +
					"(select distinct userid from SearchUserEffectiveRights where rightkey = 'PACS-ForwardExport')";
			EPDBConnector.executeCachedUpdate(q, new Object[0]);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public List<String> getUserIdWithSpaceList() {
		try {
			Map<AccessEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
			// LIKE "% %" selects user ids that contain a space; only the userid column values are
			// returned.
			filters.put(AccessEntityEnum.userid, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.LIKE, "% %"));
			return getValuesByFilters(AccessEntityEnum.userid, null, null, filters);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			return new ArrayList<>();
		}
	}
	
	@Override
	protected AccessEntity createNewEntity(DBLDSRecord record) {
		return new AccessEntity(record);
	}

	@Override
	public List<AccessEntity> groupUsersWithoutRight(String groupId, String rightId) {
		List<AccessEntity> res = new Vector<AccessEntity>();
		// Joins access rows to the members of the group and keeps those with no UserRights row for
		// the right key; groupId and rightId bind in that order.
		StringBuilder query = new StringBuilder("select ")
				.append(AccessEntityEnum.tbl()).append(".* ")
				.append("from ")
				.append(AccessEntityEnum.tbl()).append(" AS a ")
				.append("INNER JOIN ").append(UserGroupEntityEnum.tbl()).append(" AS ug ON a.").append(AccessEntityEnum.userid.getDbName())
					.append("=ug.").append(UserGroupEntityEnum.userId.getDbName()).append(" ")
				.append("WHERE ug.id=? AND NOT EXISTS (select * from UserRights ur WHERE a.userid=ur.userid AND ur.rightkey=?)");
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query.toString(), new Object[]{groupId, rightId});
				ResultSet rs = sps.executeQuery();){
			while(rs.next())
			{
				res.add(fillInEntity(rs));
			}
		} catch (SQLException se){
			// After an SQLException, the rows collected so far are still returned.
			Helper.defaultCatch(se);
		}
		return res;
	}

	@Override
	public void updateStudyCleanupAck(String userId, boolean value) {
		try {
			AccessEntity ae = getEntity(userId);
			ae.setValue(AccessEntityEnum.studyCleanupAck, Boolean.valueOf(value));
			ae.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean isStudyCleanupWarningAcknowledged(String userId) {
		boolean result = false;
		AccessEntity ae = getEntityNoThrow(userId);
		if (ae != null) {
			// Both a missing record and an unset column give false.
			result = ae.getBooleValue(AccessEntityEnum.studyCleanupAck, false);
		}
		return result;
	}

}
