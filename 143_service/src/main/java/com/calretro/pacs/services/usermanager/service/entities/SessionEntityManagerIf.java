/*
 * Declares the session store contract: single-session lookup, upsert and delete by session id,
 * listings filtered by user, status or viewer, a timeout sweep, and per-user latest or active
 * queries, implemented here by SessionEntityManager over a database table.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;

import java.util.List;

public interface SessionEntityManagerIf {

	SessionEntity getSessionByID(String sessionId);

	void persist(SessionEntity session);

	void remove(String sessionId);

	List<SessionEntity> getSessions(SignStat signStat);

	List<SessionEntity> getSessions(String userId);

	List<SessionEntity> getSessions(String userId, SignStat signStat);
	
	List<SessionEntity> getSessionsByViewer(String viewerIp, String viewerId);	

	void handleTimeouts(int timeout);

	SessionEntity getLastRelevantSessionByUser(String userId);

	List<SessionEntity> getActiveSessionsByUser(String userId, int timeout);

}
