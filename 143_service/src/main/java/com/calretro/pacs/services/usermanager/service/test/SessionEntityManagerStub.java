/*
 * Keeps sessions in an in-memory list, keyed by session id, in place of a persistent session
 * store. persist inserts a new session or copies fields onto the stored one with the same id,
 * remove drops matches, and the getSessions overloads filter the list by user id and sign status,
 * with null meaning no filter. The viewer, active-session and last-session queries return empty
 * results, and clear resets the state of the shared singleton between tests.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionEntityManagerStub implements SessionEntityManagerIf {
    /**
     * Keeps insertion order and has no locking; ids stay unique because persist updates an
     * existing entry instead of adding a second one with the same id.
     */
    List<SessionEntity> sessions = new ArrayList<SessionEntity>();

    private static SessionEntityManagerStub manager = null;

    public synchronized static SessionEntityManagerStub getInstance() {
        if ( manager == null )
            manager = new SessionEntityManagerStub();
        return manager;
    }

    protected SessionEntityManagerStub() { }

    @Override
    public SessionEntity getSessionByID(String sessionId) {
      // Linear scan that returns the first session whose id equals the argument, or null when none
      // does.
      for( SessionEntity e: sessions ) {
        if ( e.getSessionId().equals( sessionId ))
          return e;
      }
      return null;
    }

    public boolean sessionExists(String sessionId) {
        return (getSessionByID(sessionId) != null);
    }

    @Override
    public void persist(SessionEntity session) {
      // For an existing id the stored object is updated in place, so references obtained earlier
      // see the new values; a new id appends the passed object itself.
      SessionEntity se = getSessionByID( session.getSessionId());
      if ( se == null )
          sessions.add( session );
      else {
        se.setUserId( session.getUserId());
        se.setSignStat( session.getSignStat());
        se.setIpAddr( session.getIpAddr());
        se.setWorkstationId( session.getWorkstationId());
        se.setSessionId( session.getSessionId() );
        se.setSignOn( session.getSignOn() );
        se.setSignOff( session.getSignOff());
        se.setLastSeen( session.getLastSeen());
        se.setOthers( session.getOthers());
      }
    }

    @Override
    public void remove(String sessionId) {
      // The iterator's remove allows entries to be dropped during the scan, and every entry with
      // the id is removed, not just the first.
      Iterator<SessionEntity> it = sessions.iterator();
      while( it.hasNext() ) {
        SessionEntity e = it.next();
        if ( e.getSessionId().equals( sessionId ))
          it.remove();
      }
    }

    @Override
    public List<SessionEntity> getSessions(SignStat signstat) {
      return getSessions( null, signstat );
    }

    @Override
    public List<SessionEntity> getSessions(String userId) {
      return getSessions( userId, null );
    }

    @Override
    public List<SessionEntity> getSessions(String userId, SignStat signstat) {
      List<SessionEntity> list = new ArrayList<SessionEntity>();
      Iterator<SessionEntity> it = sessions.iterator();
      while( it.hasNext() ) {
        SessionEntity e = it.next();

        // Example: getSessions("u1", null) keeps every session of user u1 whatever its status, and
        // getSessions(null, null) returns a new list holding all sessions.
        if (( userId != null ) && !e.getUserId().equals( userId ))
          continue;

        if (( signstat != null ) && !e.getSignStat().equals( signstat ))
          continue;

        list.add( e );
      }

      return list;
    }

    @Override
    public List<SessionEntity> getSessionsByViewer(String viewerIp, String stationId) {
      List<SessionEntity> entities = new ArrayList<SessionEntity>();
      return entities;
    }

    @Override
    public void handleTimeouts(int timeout) {
      System.out.println( "handleTimeouts not implemented" );
    }

    @Override
    public SessionEntity getLastRelevantSessionByUser(String userId) {
      SessionEntity entity = null; 
      return entity;
    }
    
    @Override
    public List<SessionEntity> getActiveSessionsByUser(String userId, int timeout) {
      List<SessionEntity> entities = new ArrayList<SessionEntity>();
      return entities;
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it change the stored
     * sessions.
     */
    public List<SessionEntity> getAllSessions() {
        return sessions;
    }

    public void clear() {
      sessions.clear();
    }

}
