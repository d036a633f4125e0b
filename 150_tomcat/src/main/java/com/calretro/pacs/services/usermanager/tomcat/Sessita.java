/*
 * Builds the session state for one request. The constructor gets an EnvelopeManager, resolves the
 * Envelope with the query string read before the cookie, checks it including the client-IP rule,
 * and sets the request locale. The overloads without MissingSession throw a SessionException when
 * there is no valid session. The overloads with MissingSession catch the failure, leaving
 * getSession null.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Sessita {

    private EnvelopeManager envelopeManager;
    private Session session;
    private RequestInfo reqInfo;

    /**
     * Throws SessionException when no valid session is found.
     */
    public static Sessita Create(HttpServletRequest request,
            HttpServletResponse response) throws SessionException {
        return Create(request, response, SessionIdSource.CookieOnly);
    }

    public static Sessita Create(HttpServletRequest request,
            HttpServletResponse response,
            SessionIdSource sessionIdSource) throws SessionException {
        return new Sessita(request, response, true, sessionIdSource);
    }

    public static Sessita Create(HttpServletRequest request,
            HttpServletResponse response,
            MissingSession missingSession) {
        return Create(request, response, SessionIdSource.CookieOnly, missingSession);
    }

    public static Sessita Create(HttpServletRequest request,
            HttpServletResponse response,
            SessionIdSource sessionIdSource,
            MissingSession missingSession) {
        Sessita sessita = null;
        try {
            sessita = new Sessita(request, response, false, sessionIdSource);
        } catch(SessionException ex) {
            ex.printStackTrace();
        }
        return sessita;
    }

    private Sessita(HttpServletRequest request,
            HttpServletResponse response,
            boolean throwException,
            SessionIdSource sessionIdSource) throws SessionException {
        reqInfo = new RequestInfo(request);
        envelopeManager = EnvelopeManager.getInstance(request, response);
        try {
            // getEnvelope always gets QueryStringFirst here, so a sessionid parameter beats the
            // cookie and is written back as a cookie.
            session = envelopeManager.check(envelopeManager.getEnvelope(SessionIdSource.QueryStringFirst));
            StateForRequest.SetLocale(session);
        } catch(SessionException ex) {
            // Sets the default locale on failure, so a locale is set whether or not the session is
            // valid.
            StateForRequest.SetLocale(null);
            if (throwException) {
                throw ex;
            }
        }
    }

    public EnvelopeManager getEnvelopeManager() {
        return envelopeManager;
    }

    public Session getSession() {
        return session;
    }

    public RequestInfo getRequestInfo() {
        return reqInfo;
    }
}
