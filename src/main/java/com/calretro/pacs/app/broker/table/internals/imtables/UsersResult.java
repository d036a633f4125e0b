/*
 * Result for the users table that extends the inherited native SQL result in three ways. It adds a
 * WHERE restriction that limits rows to the users the viewer may see. It takes a snapshot of who
 * is logged in, once, in the constructor, from the session table. It rewrites some columns as they
 * are read: getFieldValue joins values through getFieldValues, which deduplicates locations and
 * removes private rights. generateLoggedWhereClause turns the login snapshot into an IN clause.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DotcomToolbox;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * UsersResult displays the users list.
 * LOTZ values are reduced to distinct groups, RGHT values are filtered
 * against the rights visible to the session.
 */
public class UsersResult extends DBLDSWrapperNatSqlResultImpl {

	/**
	 * Ids of users with a signed-in session seen within the timeout. It is filled once by
	 * collectUsersLogInfo during construction and never refreshed, so login state is as of
	 * construction.
	 */
	private HashSet<String> m_loggedUsers;

	boolean onlyLogin;
	protected static final boolean DEBUG=true;
    protected static Syslog m_logger= new Syslog("UsersResult", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    protected void debug(String msg) {
    	m_logger.syslog(7, msg);
    }
	public UsersResult(User user,TableDescriptor tdesc,DBLayoutDataSource dblds, boolean loggedOnly, String loginPath) throws IMException {
		super(tdesc,dblds,user, true);
		Helper.DEBUG("UsersResult creating");
		m_sqlTable = m_fieldManager.getTableName();
		onlyLogin = false;
		// Cleared before the restriction is computed, so a failed or empty lookup leaves no extra
		// condition.
		m_addToWhereClause=null;
		try {
		String rest = DotcomToolbox.getQueryPartForLegalUsers(user.getUserId());
		if(rest!=null && rest.length()>0){ 
			// Prefixed with AND so that it appends to a WHERE clause that already has a condition.
			m_addToWhereClause= new QueryPart(" AND "+rest);
			Helper.DEBUG("UsersResult m_addToWhereClause: AND "+rest);
		}
		} catch (SQLException e) { Helper.defaultCatch(e);}
		// Runs last in the constructor, so the login set exists before any field is read.
		collectUsersLogInfo();
	}

	/**
	 * Any Throwable, including a NullPointerException from an unbuilt set, counts as not logged
	 * in.
	 */
	public boolean isLogged(String userid) {
		boolean returnValue = false;
		try {
			returnValue = m_loggedUsers.contains(userid);
		} catch (Throwable t) {}
		return returnValue;
	}

	private void collectUsersLogInfo() {
		
		m_loggedUsers= new HashSet<String>();
		
      // users not seen within the last 15 minutes are not counted as logged in
      long timeoutMillis=900000L;
      // The cutoff is now minus 15 minutes; for example, a call at 10:30 gives a cutoff of 10:15.
      long checkTime= (0L == timeoutMillis ? 0L : System.currentTimeMillis()- timeoutMillis);
      String strCheckTime= Helper.longToDateTimeSeparated(checkTime);
		
      // Any failure ends collection silently, leaving the set with the users added so far,
      // possibly none.
      try{
      Statement st = EPDBConnector.tl_instance().getDB().createStatement();   
      // Only rows with SIGNSTAT Y are candidates; the table name comes from the SESSIONTBL
      // environment setting.
      String strSt = "SELECT * FROM "+IMEnvBase.getEnv("SESSIONTBL")+" WHERE SIGNSTAT IN ('Y')";      
      ResultSet rs = st.executeQuery(strSt);
      // The cutoff and LASTSEEN are compared as strings, so this depends on LASTSEEN using the
      // same fixed-width date-time format that longToDateTimeSeparated produces.
      while(rs.next()){
          String userid = rs.getString("USERID");
          if (strCheckTime.compareTo(rs.getString("LASTSEEN"))<0)
          	m_loggedUsers.add(userid);                
      }                     
      }catch(Throwable x){}
	}
	
	@Override
	public String getFieldValue(Session session, String field, String defaultValue) {
		// LOGN is computed rather than read: "on" when the current row's USERID is in the login
		// snapshot, otherwise an empty string.
		if ("LOGN".equals(field)) {
			try {
				return isLogged(m_rs.getString("USERID")) ? "on" : "";
			} catch (SQLException e) {
				Helper.EXCEPTIONLOG(e);
				return "";
			}
		} else {
			String[] vals = getFieldValues(session,field);
			// ULCB is shown with the values of ULCK, and the values just read for ULCB are
			// discarded.
			if(ColidEnum.ULCB.toString().equals(field)){
				vals = getFieldValues(session,ColidEnum.ULCK.toString());
			}
			// null means no value, so the caller's default is used; an empty array instead yields
			// an empty string.
			if (vals == null) {
				return defaultValue;
			}
			// Values are joined with single backslashes, so {"a","b"} becomes a\b; the leading
			// separator is cut off on return.
			StringBuilder val = new StringBuilder();
			for (int i = 0; i < vals.length; i++) {
				val.append("\\" + vals[i]);
			}
			return (val.length() > 0) ? val.substring(("\\").length()) : "";
		}
	}

	@Override
	public String[] getFieldValues(Session session, String field) {
		List<String> fieldValuesList = null;    
      // Only LOTZ and RGHT are rewritten; a null result or any other column passes through
      // unchanged.
      String[] fieldValues = super.getFieldValues(session,field); 
      if (null == fieldValues) 
      	return fieldValues; 
      if (!(field.equals("LOTZ") || field.equals("RGHT")))
      	return fieldValues;
		if (field.equals("LOTZ")) {
			fieldValuesList= new ArrayList<String>();
			String defaultFieldValue="USE_GROUP";
			String fieldValue; 
			boolean bOneFieldValue= false; 
			
			// A user with no locations at all is reported as null, which getFieldValue turns into
			// its default.
			if(fieldValues.length==0)
				return null;  
			
			if(fieldValues.length==1) 
				bOneFieldValue= true;
				
			for(int i=0; i<fieldValues.length; i++) { 
				fieldValue= fieldValues[i];// field Value could be Null if list is empty
				
				// A lone empty location is checked against UserLocation for this user's USID. With
				// no row, null is returned; with a row, or if the query fails, the empty value is
				// kept.
				if(bOneFieldValue && (null==fieldValue || fieldValue.isEmpty())){ 					
	            String query= "SELECT LOCATIONID FROM UserLocation WHERE USERID=?";  
					try (PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query)) {
						ps.setString(1, getFieldValue(session, "USID", ""));
						try (ResultSet rs = ps.executeQuery()) {
							if(!rs.next())
								return null;
						}
					}catch(Throwable t){ 
						Helper.DEBUG("SQL:getFieldValues", Helper.throwable2String(t)); 
					}
				}
				// default values (null, empty or USE_GROUP) and duplicates
				// are added to the list only once
				boolean bDefault= (null==fieldValue || fieldValue.isEmpty() || fieldValue.equals(defaultFieldValue));
				// Worked example: {"", "USE_GROUP", "L1", "L1"} gives {"", "L1"}. The first
				// default is kept in its own form, and later defaults and repeats are skipped.
				boolean bListContainsDefault= (fieldValuesList.contains("") || fieldValuesList.contains(defaultFieldValue));
				if((bDefault && bListContainsDefault) || (!bDefault && fieldValuesList.contains(fieldValue)))
					continue;
				else{ 
					// null is stored as an empty string, so the returned array holds no nulls.
					if(null==fieldValue)
						fieldValue="";
					fieldValuesList.add(fieldValue);
				}					
			}			
	      return fieldValuesList.toArray(new String[0]);
      }
      else{ 
          // RGHT: drop private rights the session cannot see
          Set<PacsRight> privateRights= PacsRight.getPrivateRights();
          UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller); 
          
          List<Right> visibleRights= new ArrayList<Right>();
          try{ 
          	// If this throws a SessionException, visibleRights stays empty and every private right
          	// is removed.
          	visibleRights= um.getPacsRights(session.getEnvelope(), false);
          }catch(SessionException ex){
          	Helper.EXCEPTIONLOG(ex);
          } 
          // A copy is edited so the loop can still walk the original array; each match removes one
          // occurrence.
          List<String> rightIds= new ArrayList<String>(Arrays.asList(fieldValues)); 
			for(String rightId:fieldValues){
				PacsRight right= PacsRight.getValue(rightId);
				// Non-private rights are always kept; a private right survives only if the
				// session's visible rights contain it.
				if(privateRights.contains(right) && !visibleRights.contains(right))
					rightIds.remove(right.getId());					
			}				
			return rightIds.toArray(new String[0]);
      }
	}
	
	public String generateLoggedWhereClause() {
      // For logged users a and b this builds " AND <USID column> IN ('a','b' ) "; the leading
      // comma is stripped further down.
      String clause = " AND " + IMBaseFieldManagerImpl.staticGetDbName("USID") + " IN (";
      String logged = "";
      Iterator<String> iter = m_loggedUsers.iterator();
      while (iter.hasNext()) {
          logged += ",'" + iter.next() + "'";
      }
      // No logged users gives an empty string, so the caller adds no condition at all rather than
      // an empty IN list.
      if (logged.length() == 0)
      	return "";
      clause += logged.substring(1) + " ) ";
      Helper.DEBUG("loggedclause:" + clause);
      return clause;
  }
	
	@Override
	public String[] getExtraSorts() {
		// Returns a new array on each call, with a_USID as the only extra sort column.
		return new String[] { "a_USID" };
	}
}
