/*
 * Reads and writes user session rows in the table named by the SESSIONTBL environment setting,
 * through one lazily created shared instance. Each full-row query maps its rows to SessionEntity
 * objects through fillInSessionEntity, so the selected column list and that mapping must stay in
 * step. persist asks sessionExists first and then runs an UPDATE or an INSERT. handleTimeouts
 * drops the envelopes of stale signed-on sessions and then marks those rows as timed out. The list
 * and single-session readers return null when any exception occurs, and an empty list or null
 * entity when nothing matches.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SessionEntityManager implements SessionEntityManagerIf{

	/**
	 * Read once when the instance is built and concatenated into every statement, because a table
	 * name cannot be bound as a parameter.
	 */
	private String sessionTable = IMEnv.getEnv("SESSIONTBL");
	private static SessionEntityManager manager;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances, each reading its
	 * own sessionTable.
	 */
	public static synchronized SessionEntityManager getInstance() {
		if (manager == null)
			manager = new SessionEntityManager();
		return manager;
	}

	/**
	 * Protected, so instances outside getInstance can come only from this package or from
	 * subclasses.
	 */
	protected SessionEntityManager() {}
	
	/**
	 * Callers must select all ten columns read here. IPADDR is rebuilt as an InetAddress, so a bad
	 * value throws UnknownHostException, which each caller's catch turns into a null result.
	 */
	private SessionEntity fillInSessionEntity(ResultSet rs) throws SQLException, UnknownHostException {
		SessionEntity entity = new SessionEntity();
		
		entity.setUserId(rs.getString("USERID"));
		entity.setSignStat(SignStat.getEnumByFieldValue(rs.getString("SIGNSTAT")));
		entity.setIpAddr(InetAddress.getByName(rs.getString("IPADDR")));
		entity.setWorkstationId(rs.getString("WSID"));
		entity.setSessionId(rs.getString("SID"));
		entity.setStrSignOn(rs.getString("SIGNON"));
		entity.setStrSignOff(rs.getString("SIGNOFF"));
		entity.setStrLastSeen(rs.getString("LASTSEEN"));
		entity.setOthers(rs.getString("OTHERS"));
		// getInt returns 0 for SQL NULL, so the raw object is checked first to keep a missing
		// location as null rather than 0.
		if (null != rs.getObject("SESSIONLOCID"))
			entity.setLocationId(rs.getInt("SESSIONLOCID"));
		else
			entity.setLocationId(null);
		
		return entity;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#getSessions(com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat)
	 */
	@Override
	public List<SessionEntity> getSessions(SignStat signStat) {
		return getSessions(null, signStat);
	}

	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#getSessions(java.lang.String)
	 */
	@Override
	public List<SessionEntity> getSessions(String userId) {
		return getSessions(userId, (SignStat)null);
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#getSessions(java.lang.String, com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat)
	 */
	@Override
	public List<SessionEntity> getSessions(String userId, SignStat signStat) {
		List<SessionEntity> entities = new ArrayList<>();
		// Without this guard the built query would end in a bare WHERE. The refusal returns an
		// empty list, not the null that is used for failures.
		if (userId == null && signStat == null) {
			Helper.ERRORLOG("Refusing to return all sessions from the table. Provide at least USERID or SIGNSTAT filter.");
			return entities;
		}
		
		try {
			Connection con = IMEnv.getDB();

			// Builds only the conditions that were given: userId alone gives WHERE USERID=?,
			// signStat alone gives WHERE SIGNSTAT=?, and both give WHERE USERID=? AND SIGNSTAT=?.
			String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "+ sessionTable + " " +
					"WHERE "+ (userId != null ? "USERID=? ":"") + (userId != null && signStat != null ? "AND ":"") + (signStat != null ? "SIGNSTAT=?":"");

			try (PreparedStatement selectSession = con.prepareStatement(q);) {
				if (userId != null)
					selectSession.setString(1, userId);
				
				if (signStat != null)
					selectSession.setString(userId != null ? 2:1, signStat.getFieldValue());
				
				ResultSet rs = selectSession.executeQuery();
				while (rs.next()) 
					entities.add(fillInSessionEntity(rs));
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
			return null;
		}
		return entities;
	}
	
	@Override
	public List<SessionEntity> getSessionsByViewer(String viewerIp, String viewerId) {		
		List<SessionEntity> entities = new ArrayList<>();
		try {
			Connection con = IMEnv.getDB();

			// Matches one viewer address and workstation id, with the highest LASTSEEN value
			// first, so element 0 is the latest one seen.
			String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM "+ sessionTable + " " +
					"WHERE IPADDR=? AND WSID=?" + " " +
					"ORDER BY LASTSEEN DESC";
			try (PreparedStatement selectSession = con.prepareStatement(q);) {				
				selectSession.setString(1, viewerIp);
				selectSession.setString(2, viewerId);
				
				ResultSet rs = selectSession.executeQuery();
				while (rs.next()) 
					entities.add(fillInSessionEntity(rs));
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
			return null;
		}
		return entities;
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#getSessionByID(java.lang.String)
	 */
	@Override
	public SessionEntity getSessionByID(String sessionId) {
		SessionEntity entity = null;
		try {
			Connection con = IMEnv.getDB();

			String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM " + sessionTable + " " +
					"WHERE SID=?";

			try (PreparedStatement selectSession = con.prepareStatement(q); ) {
				selectSession.setString(1, sessionId);
				ResultSet rs = selectSession.executeQuery();
				// Only the first matching row is read, even if several rows share the SID.
				if (rs.next())
					entity = fillInSessionEntity(rs);
			}
		} catch (Exception ex) { 
			ex.printStackTrace();			
			return null;
		}
		return entity;
	}
	
	/**
	 * Returns false on any failure as well as on no match, so persist then takes the INSERT
	 * branch.
	 */
	public boolean sessionExists(String sessionId) {
		try {
			Connection con = IMEnv.getDB();

			String q = "SELECT SID FROM "+ sessionTable + " " +
					"WHERE SID=?";
			
			try (PreparedStatement selectSession = con.prepareStatement(q); ) {				
				selectSession.setString(1, sessionId);
				ResultSet rs = selectSession.executeQuery();
				return (rs.next());
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#persist(com.calretro.pacs.services.usermanager.service.entities.SessionEntity)
	 */
	@Override
	public void persist(SessionEntity session) {
		// The existence check and the write are separate statements. The UPDATE never changes the
		// SID itself.
		if (sessionExists(session.getSessionId())) {
			// Failures in either branch are only printed, so callers get no sign that nothing was
			// written.
			try {
				Connection con = IMEnv.getDB();

				String q = "UPDATE " + sessionTable + " " +
						"SET USERID=?, SIGNSTAT=?, IPADDR=?, WSID=?, SIGNON=?, SIGNOFF=?, LASTSEEN=?, OTHERS=?, SESSIONLOCID=? " +
						"WHERE SID=?";

				try (PreparedStatement selectSession = con.prepareStatement(q); ) {
					selectSession.setString(1, session.getUserId());
					// A null sign status throws here; the exception is caught below and the row is
					// left unwritten.
					selectSession.setString(2, session.getSignStat().getFieldValue());
					InetAddress addr = session.getIpAddr();
					// Stored as the literal address text, so that fillInSessionEntity can rebuild
					// it with InetAddress.getByName.
					selectSession.setString(3, addr == null ? null : addr.getHostAddress());
					selectSession.setString(4, session.getWorkstationId());
					
					selectSession.setString(5, session.getStrSignOn());
					selectSession.setString(6, session.getStrSignOff());
					selectSession.setString(7, session.getStrLastSeen());
					selectSession.setString(8, session.getOthers());
					
					// Mirrors the read-side null check. A null location becomes SQL NULL, because
					// unboxing it for setInt would throw.
					if(null==session.getLocationId()){
						selectSession.setNull(9, Types.INTEGER);
					}else{
						selectSession.setInt(9, session.getLocationId());							
					}
					
					// SID is the last placeholder because it belongs to the WHERE clause. In the
					// INSERT it sits fifth, following the column list.
					selectSession.setString(10, session.getSessionId());						
					
					selectSession.execute();
				}
			} catch (Exception ex) { ex.printStackTrace(); }
		} else {
			try {
				Connection con = IMEnv.getDB();

				String q = "INSERT INTO " + sessionTable + " " +
						"(USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID) " +
						"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				try (PreparedStatement selectSession = con.prepareStatement(q); ) {
					selectSession.setString(1, session.getUserId());
					selectSession.setString(2, session.getSignStat().getFieldValue());
					InetAddress addr = session.getIpAddr();
					selectSession.setString(3, addr == null ? null : addr.getHostAddress());
					selectSession.setString(4, session.getWorkstationId());
					
					selectSession.setString(5, session.getSessionId());
					
					selectSession.setString(6, session.getStrSignOn());
					selectSession.setString(7, session.getStrSignOff());
					selectSession.setString(8, session.getStrLastSeen());
					selectSession.setString(9, session.getOthers());
					if(null==session.getLocationId()){
						selectSession.setNull(10, Types.INTEGER);
					}else{
						selectSession.setInt(10, session.getLocationId());							
					}						
					selectSession.execute();
				}
			} catch (Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#remove(java.lang.String)
	 */
	@Override
	public void remove(String sessionId) {
		try {
			Connection con = IMEnv.getDB();

			// Deleting an unknown SID affects no rows and raises no error.
			String q = "DELETE FROM " + sessionTable + " WHERE SID=?";
			try (PreparedStatement delete = con.prepareStatement(q); ) {
				delete.setString(1, sessionId);
				delete.execute();
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#handleTimeouts(int)
	 */
	@Override
	public void handleTimeouts(int timeout) {
		try {
			Connection con = IMEnv.getDB();
			// Selects signed-on ('Y') rows whose LASTSEEN text, parsed as year/month/day
			// hour:minute:second, is more than timeout seconds old. With timeout 300, a session
			// last seen 301 seconds ago qualifies.
			String q = "SELECT SID FROM " + sessionTable + " " +
					"WHERE signstat='Y' AND TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '%Y/%m/%d %H:%i:%s'), NOW()) > ?";

			PreparedStatement selectSession = con.prepareStatement(q);
			selectSession.setInt(1, timeout);
			ResultSet rs = selectSession.executeQuery();
			// The set drops duplicate SIDs, so each id gets one placeholder.
			Set<String> ids = new HashSet<>();
			
			while (rs.next()) 
				ids.add(rs.getString("SID"));
			
			// Returning here matters: with no ids the loop below would never close the IN( list,
			// and there are no envelopes to drop.
			if (ids.size() == 0)
				return;
			
			// Envelopes are dropped before the status update. If dropping throws, the catch skips
			// the update and the rows stay 'Y' for the next run.
			EnvelopeToolbox.dropEnvelopes(ids);
			
			// Sets the collected rows to 'T', stamps SIGNOFF with the current time formatted by
			// SessionEntity.formatDateString, and sets OTHERS to 'Timeout'.
			q = "UPDATE " + sessionTable + " SET signstat='T', signoff=?, OTHERS='Timeout' WHERE SID IN(";
			Iterator<String> iterator = ids.iterator();
			// Appends one placeholder per id, so three ids give IN(?,?,?).
			while (iterator.hasNext()) {
				iterator.next();
				q += "?";
				if (iterator.hasNext()) q += ",";
				else q += ")";
			} 
			PreparedStatement updateSession = con.prepareStatement(q);
			updateSession.setString(1, SessionEntity.formatDateString(new Date()));
			// session ids are bound after the signoff parameter
			int index = 2;
			// Walks the same unchanged set as the placeholder loop, so n ids fill positions 2
			// through n+1 exactly.
			for (String id : ids)
				updateSession.setString(index++, id);
			updateSession.execute();
		} catch (Exception ex) { Helper.defaultCatch(ex); }
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#getLastRelevantSessionByUser(java.lang.String)
	 */
	@Override
	public SessionEntity getLastRelevantSessionByUser(String userId) {
		SessionEntity entity = null;
		try {
			Connection con = IMEnv.getDB();

			// Picks the single row with the highest LASTSEEN for the user, skipping SIGNSTAT
			// values 'P' and 'S'. Returns null when no row remains.
			String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM " + sessionTable + " " +
					"WHERE USERID=? and SIGNSTAT not in ('P', 'S') order by LASTSEEN desc limit 1";

			try (PreparedStatement selectSession = con.prepareStatement(q); ) {
				selectSession.setString(1, userId);
				ResultSet rs = selectSession.executeQuery();
				if (rs.next())
					entity = fillInSessionEntity(rs);
			}
		} catch (Exception ex) { 
			ex.printStackTrace();			
			return null;
		}
		return entity;
	}

	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf#getActiveSessionsByUser(java.lang.String, int)
	 */
	@Override
	public List<SessionEntity> getActiveSessionsByUser(String userId, int timeout) {
		List<SessionEntity> entities = new ArrayList<>();
		try {
			Connection con = IMEnv.getDB();

			String q = "SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID FROM " + sessionTable + " " +
					"WHERE USERID=? and SIGNSTAT = 'Y'";

			// A timeout of zero or less returns every signed-on session of the user, whatever its
			// age. Here the timeout counts minutes: 15 allows a LASTSEEN up to 900 seconds ago,
			// whereas handleTimeouts compares its argument directly with seconds.
			if (timeout > 0)
				q += " and TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '%Y/%m/%d %H:%i:%s'), NOW()) <= " + timeout + "*60";
			q += " order by LASTSEEN desc";

			try (PreparedStatement selectSession = con.prepareStatement(q); ) {
				selectSession.setString(1, userId);
				ResultSet rs = selectSession.executeQuery();
				while (rs.next())
					entities.add(fillInSessionEntity(rs));			
			}
		} catch (Exception ex) { 
			ex.printStackTrace();			
			return null;
		}
		return entities;
	}

}
