/*
 * Wraps the session that belongs to one servlet request. The private constructor gets an envelope
 * from the request using the chosen session id source, checks it against the request through
 * EnvelopeToolbox, and sets the request locale from the resulting Session. The create factories
 * let a SessionException reach the caller. The createNoEx factories instead return an instance
 * whose session is null. Both overloads without a source use cookie-only lookup.
 */
package com.calretro.pacs.services.usermanager.service.tomcat;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;
import com.calretro.pacs.toolbox.StateForRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wrapper to the session
 */
public class Sessita {
  /**
   * Stays null when the check failed and the instance was built without throwing.
   */
  private Session session;

  /*
   * Methods
   */

  public static Sessita create(HttpServletRequest request, HttpServletResponse response) throws SessionException {
    return create(request, response, SessionIdSource.CookieOnly);
  }

  public static Sessita create(HttpServletRequest request, HttpServletResponse response, SessionIdSource sessionIdSource) throws SessionException {
    return new Sessita(request, response, true, sessionIdSource);
  }

  public static Sessita createNoEx(HttpServletRequest request, HttpServletResponse response) {
    return createNoEx(request, response, SessionIdSource.CookieOnly);
  }

  public static Sessita createNoEx(HttpServletRequest request, HttpServletResponse response, SessionIdSource sessionIdSource) {
    Sessita sessita = null;
    try {
      // With throwException false the constructor swallows its own SessionException, so on failure
      // this usually returns an instance with a null session rather than null.
      sessita = new Sessita(request, response, false, sessionIdSource);
    } catch (SessionException ex) {
      ex.printStackTrace();
    }
    return sessita;
  }

  private Sessita(HttpServletRequest request, HttpServletResponse response, boolean throwException, SessionIdSource sessionIdSource) throws SessionException {
    try {
      // Getting the envelope and checking it can each throw SessionException; the locale is set
      // only after a session has been obtained.
      session = EnvelopeToolbox.check(EnvelopeToolbox.getEnvelope(sessionIdSource, request, response), request);
      StateForRequest.SetLocale(session);
    } catch (SessionException ex) {
      // The locale is cleared on every failure, before the exception is either rethrown or
      // dropped.
      StateForRequest.SetLocale(null);
      if (throwException)
        throw ex;
    }
  }


  /*
   * Getters / Setters
   */
  public Session getSession() {
    return session;
  }

}
