package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.modules.gwt.descriptors.list.AcknowledgementKey;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.filters.IMFilterDate;
import mellevex.filters.IMFilterPNString;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Handles creation and evaluation of Acknowledgement Tuples. 
 */
public class OutsideScopeToolbox {
	
	private static final String LOG_IDENTIFICATION = "OutsideScopeToolbox";
	/**
	 * Acknowledges the current query. This is required before you are allowed to query information that is out of scope
	 * @param session Session of your current connection
	 * @param key Request object you supply to the table broker
	 */
	public static void acknowledgeQuery(Session session, AcknowledgementKey key) {
		// Nothing is logged or stored unless both filters are exact and the user holds the
		// outside-scope right.
		if (!isOutsideScopePossible(session, key.getPNFilterPart(), key.getPDOBFilterPart())) {
			return;
		}
		String userID = session.getUser().getUserId();
		LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_SEARCHOUTSIDESCOPE, userID, session.getSessionId());
		event.setInformation("Searching for " + key.getDisplayPN() + " born in " + key.getDisplayPDOB());
		LogToolbox.sendEvent(event);
		
		
		try {
			Connection con = EPDBConnector.tl_instance().getDB();
			// The row is keyed by user and the raw filter parts, the same triple
			// isQueryAcknowledged looks up.
			String query = "INSERT INTO " + IMEnv.getEnv("SEARCHACKNOWLEDGEMENT") +
					" (USERID, FILTERPNAME, FILTERPDOB) VALUE (?,?,?)";
			try (PreparedStatement st = con.prepareStatement(query)) {
				st.setString(1, userID);
				st.setString(2, key.getPNFilterPart());
				st.setString(3, key.getPDOBFilterPart());
				Helper.DEBUG(query);
				st.executeUpdate();
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
		}
	}
	/**
	 * Checks whether a user has acknowledged the current query.
	 * @param session Session of your current connection
	 * @param key Request object you supply to the table broker
	 * @return True if there is an acknowledgement tuple for this request.
	 */
	public static boolean isQueryAcknowledged(Session session, AcknowledgementKey key) {
		String userID = session.getUser().getUserId();
		if (!session.getRights().hasRight(PacsRight.SearchOutsideScope)) {
			return false;
		}
		if (key == null) {
			return false;
		}
		// Rows older than one hour are removed first, so an acknowledgement only holds for about
		// an hour.
		cleanUp();
		try {
			Connection con = EPDBConnector.tl_instance().getDB();
			String query = "Select 1 from " + IMEnv.getEnv("SEARCHACKNOWLEDGEMENT") + 
					" WHERE USERID=? AND " +
					"FILTERPNAME=? AND " +
					"FILTERPDOB=?";
			Helper.DEBUG(query);
			try (PreparedStatement st = con.prepareStatement(query)) {
				st.setString(1, userID);
				st.setString(2, key.getPNFilterPart());
				st.setString(3, key.getPDOBFilterPart());
				try (ResultSet rs = st.executeQuery()) {
					return rs.next();
				}
			}
			
		} catch (SQLException e) {
			Helper.defaultCatch(e);
		}
		return false;
	}
	
	/**
	 * This method is supposed to quickly check whether this studyUID is allowed to be viewed even though it's outside the scope.
	 * Done by testing the user against the acknowledgement records
	 * @param session  Session of your current connection
	 * @param studyUID UID of the study that the user wants to get access to.
	 * @return True if there is an acknowledgement tuple for this request.
	 */
	public static boolean isStudyAcknowledged(Session session, String studyUID) {
		if (!session.getRights().hasRight(PacsRight.SearchOutsideScope)) {
			return false;
		}
		
		
		if (studyUID == null || studyUID.isEmpty())
			return false;
		
		cleanUp();
		
		// The empty last entry is passed on to the field manager as it stands.
		String[] SQLtables = {
				"Dcstudy",
				"Dcobject",
				""};
		IMFieldManagerImpl fm = new IMFieldManagerImpl("Dcfields","Dctypes",SQLtables);
		String[] fields = null;
		String query = "select COLID from Dctables where TABLENAME='Dcstudy'";
		List<String> fieldList = new ArrayList<String>();
		try (ResultSet resultSet = EPDBConnector.tl_instance().getDB().prepareStatement(query).executeQuery()) {
			while (resultSet.next()) {
				fieldList.add(resultSet.getString("COLID"));
			}
		}catch(SQLException e) {
			Helper.defaultCatch(e);
			// Any failure here denies access.
			return false; // just in doubt return false. It will treat this request as if it has not been acknowledged.
		}
		fields = fieldList.toArray(new String[] {});
		query = "SELECT FILTERPNAME, FILTERPDOB FROM " + IMEnv.getEnv("SEARCHACKNOWLEDGEMENT") + " WHERE "
				+ "USERID=?";
		Helper.DEBUG(query);
		try (PreparedStatement st = EPDBConnector.tl_instance().getDB().prepareStatement(query)) {
			st.setString(1, session.getUser().getUserId());
			try (ResultSet rs = st.executeQuery()) {
			// Each stored acknowledgement is tried as a study search with this study's UID plus
			// its name and birth-date filters; the first hit grants access.
			while (rs.next()) {
				TableDescriptorImpl tdesc = new TableDescriptorImpl();
				WorklistTableParamsImpl tparams = new WorklistTableParamsImpl(new ListDescriptorImpl(),session);
				tparams.setDefaultFields(fields);
				if (studyUID != null) {
					Properties filters = new Properties();
					filters.setProperty("SYUI", studyUID);
					filters.setProperty("PANM", rs.getString("FILTERPNAME"));
					filters.setProperty("PDOB", rs.getString("FILTERPDOB"));
					tparams.setDefaultFilters(filters);
				}
				tdesc.setTableParams(tparams);
				tdesc.setFieldManager(fm);
				WorklistResultImpl dbResult = new WorklistResultImpl(tdesc, session);
				dbResult.setGlobal(true);
				// The user's normal scope is lifted here, so only the acknowledged filters limit
				// the search.
				dbResult.ignoreGlobalRestriction();
				boolean hasNext = dbResult.next(session);
				Helper.DEBUG("hasNext: " + hasNext);
				if (hasNext) { // Study was in scope of an acknowledgement
					return true;
				}
				Helper.DEBUG("Query resulted in " + dbResult.countAll(session) + " studies");
			}
			}

		} catch (SQLException e) {
			Helper.defaultCatch(e);
			return false;
		}
		
		
		return false;
	}
	
	/**
	 * Checks whether or not a given search query is eligible to search on areas outside your authorized scope
	 * What this does is:
	 * - check whether outside scope search is allowed for this user
	 * - check if the filter for the pre and post name are accurate. Can't be wildcarded.
	 * - check whether the date is accurate
	 * @param session The session of the user performing the query
	 * @param pnFilter A pre and post name like the code uses
	 * @param pdobFilter A pre and post date of birth like the code uses
	 * @return True only if the supplied parameters pass the checks above
	 */
	public static boolean isOutsideScopePossible(Session session, String pnFilter, String pdobFilter) {
		Properties properties = new Properties();
		properties.put("PANM", pnFilter);
		properties.put("PDOB", pdobFilter);
		return isOutsideScopePossible(session, properties);
	}
	
	
	/**
	 * Equivalent of isOutsideScopePossible taking the filters as properties.
	 * @param session The session of the user performing the query
	 * @param filters The filters of the query, checked on PANM and PDOB
	 * @return True only if the supplied filters pass the checks
	 */
	public static boolean isOutsideScopePossible(Session session, Properties filters) {
		if (!session.getRights().hasRight(PacsRight.SearchOutsideScope)) {
			return false;
		}
		boolean hasCorrectPNFilter = false;
		boolean hasCorrectDateFilter = false;
		// The loop stops at the first non-exact filter, and both PANM and PDOB must be present and
		// exact for true; a missing key leaves its flag false.
		for (Map.Entry<Object, Object> entry : filters.entrySet()) {
			if (((String) entry.getKey()).equals("PANM")) {
				String filterValue = (String) entry.getValue();
				if (!IMFilterPNString.isFilterPNStyleExact(filterValue)) {
					break;
				}
				hasCorrectPNFilter = true;
			}
			if (((String) entry.getKey()).equals("PDOB")) {
				if (!IMFilterDate.isExactDateFilter((String) entry.getValue())) {
					break;
				}
				hasCorrectDateFilter = true;
			}
		}
		return hasCorrectDateFilter && hasCorrectPNFilter;
	}
	
	
	/**
	 * Removes acknowledgements older than one hour; errors are only logged.
	 */
	private static void cleanUp() {
		try {
			Connection con = EPDBConnector.tl_instance().getDB();
			try (Statement st =  con.createStatement()) {
				String query = "delete from " + IMEnv.getEnv("SEARCHACKNOWLEDGEMENT") +
						" WHERE ACKTIMESTAMP < (NOW() - INTERVAL 1 HOUR)";
				Helper.DEBUG(query);
				st.execute(query);
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
		}
	}

	
}
