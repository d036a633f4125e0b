/*
 * Reads and writes rows of a session table through JDBC, mapping each row to a SessionEntity.
 * Every query method gets a connection from IMEnv, prepares a statement against the table named at
 * construction, and converts rows through fillInSessionEntity. Errors are printed and turned into
 * null, false or a silent return. Dates are stored as text in the yyyy/MM/dd HH:mm:ss pattern,
 * which is shared by parseDateString, formatDateString and the STR_TO_DATE calls in the SQL, so
 * all three must stay in step. persist calls sessionExists first to choose between an update and
 * an insert.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;

import mellevex.imsession.IMEnv;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionEntityManager {

	/**
	 * One formatter is shared by all instances, and SimpleDateFormat keeps mutable state, so every
	 * use locks on this object. Its pattern must match the '%Y/%m/%d %H:%i:%s' format used in the
	 * timeout queries.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private String sessionTable;

	public SessionEntityManager() {
		// The table name is read once here from IMEnv under the key SESSIONTBL and concatenated
		// into every SQL string, because JDBC parameters cannot stand for a table name.
		this.sessionTable = IMEnv.getEnv("SESSIONTBL");
	}

	/**
	 * Yields null for null, empty or the literal text "NULL", and also when the text does not
	 * parse, after printing the stack trace, so callers never see a parse exception.
	 */
	private static Date parseDateString(String dateString) {

		if (	null == dateString										//
				|| 0 == dateString.compareTo("")						//
				|| 0 == dateString.compareTo("NULL")					//
		) {
			return null;
		}

		try {

			synchronized (dateFormat) {
				return dateFormat.parse(dateString);
			}

		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Inverse of parseDateString; a null date gives null, which setString then writes as SQL NULL.
	 */
	private static String formatDateString(Date date) {
		if (date == null) {
			return null;
		}
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}

	/**
	 * Expects the cursor to be on a row. An UnknownHostException from the IPADDR lookup is not
	 * caught here, so it reaches the caller's catch and one bad address fails the whole query.
	 */
	private SessionEntity fillInSessionEntity(ResultSet rs) throws SQLException, UnknownHostException {

		SessionEntity entity = new SessionEntity();

		entity.setUserId(rs.getString("USERID"));
		entity.setSignStat(SignStat.getEnumByFieldValue(rs.getString("SIGNSTAT")));
		entity.setIpAddr(InetAddress.getByName(rs.getString("IPADDR")));
		entity.setWorkstationId(rs.getString("WSID"));
		entity.setSessionId(rs.getString("SID"));
		entity.setSignOn(parseDateString(rs.getString("SIGNON")));
		entity.setSignOff(parseDateString(rs.getString("SIGNOFF")));
		entity.setLastSeen(parseDateString(rs.getString("LASTSEEN")));
		entity.setOthers(rs.getString("OTHERS"));

		// getInt returns 0 for SQL NULL, so getObject is checked first to keep a missing location
		// distinct from location 0.
		if (null != rs.getObject("SESSIONLOCID")) {
			entity.setLocationId(rs.getInt("SESSIONLOCID"));
		} else {
			entity.setLocationId(null);
		}

		return entity;
	}

	/**
	 * Returns rows in no set order, an empty list for an empty table, and null if any error
	 * occurs, including one that happens while mapping a single row.
	 */
	public List<SessionEntity> getSessions() {

		List<SessionEntity> entities = new ArrayList<>();

		try {
			Connection con = IMEnv.getDB();

			String q = //
					"SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID "//
							+ "FROM " + sessionTable //
			;

			try (PreparedStatement selectSession = con.prepareStatement(q); ) {

				final ResultSet rs = selectSession.executeQuery();
				while (rs.next()) {
					entities.add(fillInSessionEntity(rs));
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return entities;
	}

	public List<SessionEntity> getSessionsByUser(String userId) {

		List<SessionEntity> entities = new ArrayList<>();

		try {
			Connection con = IMEnv.getDB();

			String q = //
					"SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID "//
							+ "FROM " + sessionTable + " " //
							+ "WHERE USERID=?" //
			;

			try (PreparedStatement selectSession = con.prepareStatement(q);) {

				selectSession.setString(1, userId);

				final ResultSet rs = selectSession.executeQuery();
				while (rs.next()) {
					entities.add(fillInSessionEntity(rs));
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return entities;
	}

	/**
	 * LASTSEEN is text, but the pattern is zero-padded and puts the year first, so sorting it
	 * descending as a string puts the most recently seen session first.
	 */
	public List<SessionEntity> getSessionsByViewer(String viewerIp, String viewerId) {

		List<SessionEntity> entities = new ArrayList<>();

		try {
			Connection con = IMEnv.getDB();

			String q = //
					"SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID "//
							+ "FROM " + sessionTable + " " //
							+ "WHERE IPADDR=? AND WSID=?" + " " //
							+ "ORDER BY LASTSEEN DESC" //
			;

			try (PreparedStatement selectSession = con.prepareStatement(q);) {

				selectSession.setString(1, viewerIp);
				selectSession.setString(2, viewerId);

				final ResultSet rs = selectSession.executeQuery();
				while (rs.next()) {
					entities.add(fillInSessionEntity(rs));
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return entities;
	}

	/**
	 * Only the first matching row is used. Null is returned both when nothing matches and on
	 * error, so callers cannot tell these apart.
	 */
	public SessionEntity getSessionByID(String sessionId) {

		SessionEntity entity = null;

		try {
			Connection con = IMEnv.getDB();

			String q = //
					"SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID "//
							+ "FROM " + sessionTable + " "//
							+ "WHERE SID=?" //
			;

			try (PreparedStatement selectSession = con.prepareStatement(q);) {

				selectSession.setString(1, sessionId);

				final ResultSet rs = selectSession.executeQuery();
				if (rs.next()) {
					entity = fillInSessionEntity(rs);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return entity;
	}

	/**
	 * Also returns false on any error, which would lead persist to try an insert.
	 */
	public boolean sessionExists(String sessionId) {
		try {
			Connection con = IMEnv.getDB();

			String q = //
					"SELECT SID " //
							+ "FROM " + sessionTable + " "//
							+ "WHERE SID=?" //
			;

			try (PreparedStatement selectSession = con.prepareStatement(q);) {

				selectSession.setString(1, sessionId);

				final ResultSet rs = selectSession.executeQuery();

				return rs.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Upsert in two round trips: an existence check, then an UPDATE or an INSERT. A null sign
	 * status throws inside the try and is swallowed like any other error.
	 */
	public void persist(SessionEntity session) {

		if (sessionExists(session.getSessionId())) {
			try {
				Connection con = IMEnv.getDB();

				String q = //
						"UPDATE " + sessionTable + " " //
								+ "SET USERID=?, SIGNSTAT=?, IPADDR=?, WSID=?, SIGNON=?, SIGNOFF=?, LASTSEEN=?, OTHERS=?, SESSIONLOCID=? "//
								+ "WHERE SID=?" //
				;

				try (PreparedStatement selectSession = con.prepareStatement(q);) {

					selectSession.setString(1, session.getUserId());
					// Parameters follow the order of the SET clause, and SID is bound last as the
					// WHERE parameter.
					selectSession.setString(2, session.getSignStat().getFieldValue());

					InetAddress addr = session.getIpAddr();
					// The address is stored as its textual IP form, which fillInSessionEntity
					// turns back into an address with InetAddress.getByName.
					selectSession.setString(3, (addr == null ? null : addr.getHostAddress()));
					selectSession.setString(4, session.getWorkstationId());

					selectSession.setString(5, formatDateString(session.getSignOn()));
					selectSession.setString(6, formatDateString(session.getSignOff()));
					selectSession.setString(7, formatDateString(session.getLastSeen()));
					selectSession.setString(8, session.getOthers());

					// setInt would unbox a null Integer and throw, so a null location is written
					// explicitly as an INTEGER NULL.
					if (null == session.getLocationId()) {
						selectSession.setNull(9, Types.INTEGER);
					} else {
						selectSession.setInt(9, session.getLocationId());
					}

					selectSession.setString(10, session.getSessionId());

					selectSession.execute();

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}

		}

		else { // insert
			try {
				Connection con = IMEnv.getDB();

				String q = //
						"INSERT INTO " + sessionTable + " " //
								+ "(USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID) "//
								+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				//
				;

				try (PreparedStatement selectSession = con.prepareStatement(q);) {

					selectSession.setString(1, session.getUserId());
					selectSession.setString(2, session.getSignStat().getFieldValue());

					InetAddress addr = session.getIpAddr();
					selectSession.setString(3, (addr == null ? null : addr.getHostAddress()));
					selectSession.setString(4, session.getWorkstationId());

					// In the insert, SID is the fifth parameter to match the column list, unlike
					// the update, where it comes last.
					selectSession.setString(5, session.getSessionId());

					selectSession.setString(6, formatDateString(session.getSignOn()));
					selectSession.setString(7, formatDateString(session.getSignOff()));
					selectSession.setString(8, formatDateString(session.getLastSeen()));
					selectSession.setString(9, session.getOthers());

					if (null == session.getLocationId()) {
						selectSession.setNull(10, Types.INTEGER);
					} else {
						selectSession.setInt(10, session.getLocationId());
					}

					selectSession.execute();

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}

		}
	}

	public void remove(String sessionId) {

		try {
			Connection con = IMEnv.getDB();

			String q = "DELETE FROM " + sessionTable + " WHERE SID=?";
			try (PreparedStatement delete = con.prepareStatement(q);) {

				delete.setString(1, sessionId);
				delete.execute();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

	}

	// Marks signed-in sessions not seen for more than the given number of seconds as timed out.
	public void handleTimeouts(int timeout) {

		try {
			Connection con = IMEnv.getDB();

			// timeout is in seconds. For example, 900 flips 'Y' rows whose lastseen is more than
			// 900 seconds older than the database's NOW() to 'T'.
			String q = //
					"UPDATE " + sessionTable + " "//
							+ "SET signstat='T', signoff=?, OTHERS='Timeout' "//
							+ "WHERE signstat='Y' AND " //
							+ "TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '%Y/%m/%d %H:%i:%s'), NOW()) > ?";
			
			
			try (PreparedStatement updateSession = con.prepareStatement(q);) {

				// The sign-off time comes from the JVM clock, while the age check uses NOW() on
				// the database.
				updateSession.setString(1, formatDateString(new Date()));
				updateSession.setInt(2, timeout);
				updateSession.execute();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

	}

	/**
	 * Returns the user's most recently seen session, ignoring sessions with sign
	 * status 'P' or 'S'. Is null if there is no such session or on error.
	 */
	public SessionEntity getLastRelevantSessionByUser(String userId) {

		SessionEntity entity = null;

		try {
			Connection con = IMEnv.getDB();

			String q = //
					"SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID "//
							+ "FROM " + sessionTable + " " //
							+ "WHERE USERID=? and SIGNSTAT not in ('P', 'S') order by LASTSEEN desc limit 1" //
			;

			try (PreparedStatement selectSession = con.prepareStatement(q);) {

				selectSession.setString(1, userId);

				final ResultSet rs = selectSession.executeQuery();
				if (rs.next()) {
					entity = fillInSessionEntity(rs);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return entity;

	}

	/**
	 * Returns all active user sessions seen within the last timeout minutes (no
	 * time limit if timeout is not positive). Is null on error.
	 */
	public List<SessionEntity> getActiveSessionsByUser(String userId,int timeout) {

		List<SessionEntity> entities = new ArrayList<>();

		try {
			Connection con = IMEnv.getDB();

			String q = //
					"SELECT USERID, SIGNSTAT, IPADDR, WSID, SID, SIGNON, SIGNOFF, LASTSEEN, OTHERS, SESSIONLOCID "//
							+ "FROM " + sessionTable + " " //
							+ "WHERE USERID=? and SIGNSTAT = 'Y'" //
			;

			// Here timeout is in minutes and is multiplied by 60 in SQL. With 15, rows whose
			// lastseen is at most 900 seconds old are kept. The bound is inclusive, while
			// handleTimeouts uses a strict greater-than.
			if(timeout > 0) {
				q+= " and TIMESTAMPDIFF(SECOND, STR_TO_DATE(lastseen, '%Y/%m/%d %H:%i:%s'), NOW()) <= "+timeout+"*60";
			}
			// The ORDER BY is appended after the optional age filter so that the clauses stay in
			// valid SQL order.
			q+= " order by LASTSEEN desc";

			try (PreparedStatement selectSession = con.prepareStatement(q);) {

				selectSession.setString(1, userId);

				final ResultSet rs = selectSession.executeQuery();
				while (rs.next()) {
					entities.add(fillInSessionEntity(rs));
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return entities;

	}
	
	// Uses a default timeout of 15 minutes.
	public List<SessionEntity> getActiveSessionsByUser(String userId) {
		return getActiveSessionsByUser(userId, 15);	
	}

}
