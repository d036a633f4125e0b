/*
 * Base for SOAP web service operations that identify the calling device by its client IP, open a
 * user session for it and look up studies through a worklist query. A subclass constructs it with
 * the JAX-WS context and then calls checkClient. checkClient resolves the device, establishes a
 * session through checkSession and asks the subclass's isPermitted before any work is done. Device
 * lookups are shared across instances through a static cache keyed by IP. Study lookups add
 * exact-match filters built from request field/value pairs to a worklist result, and errors
 * surface as WSException or as errors added to m_wsResponse.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.GenericResponse;
import com.calretro.iface.types.MessageContextType;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.LocalIp;
import mellevex.util.Cache;
import mellevex.util.StudyEntry;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class WSOperation<T extends GenericResponse> {
    
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.common");

    /**
     * Shared by every operation instance; only successful, unambiguous lookups are stored, keyed
     * by the client IP string.
     */
    static Cache<String, WebserviceDevice> deviceCache = new Cache<>(128, 120000);

    protected WebServiceContext wsContext;
    protected HttpServletRequest httpRequest;
    protected HttpServletResponse httpResponse;
    protected MessageContextType m_messageContext;
    protected String m_messageID;          // Request message ID if any
    protected Session m_session;
    /**
     * True only when the session was opened for the device's service user rather than from a
     * session ID or basic credentials; checkClient then skips writing the session ID into the
     * message context.
     */
    boolean m_deviceSession;
    protected String m_clientIP;
    protected WebserviceDevice m_device; // Resolved from the client IP in checkClient()
    protected WSResponse<T> m_wsResponse;
    /**
     * Worklist result built by hasAccessToStudy and kept until getWorklistResult hands it over
     * once.
     */
    private WorklistResult wlResult;

    /**
     * Needs a servlet-backed message context, because the request is read at once to take its
     * remote address as the client IP. A null messageContext is allowed and leaves the message ID
     * null; session, device and worklist state start empty until checkClient runs.
     */
    protected WSOperation(WebServiceContext wsContext, MessageContextType messageContext, Class<T> responseClass) {
        
        logger.debug("WSOperation constructor BEGIN");
        this.wsContext = wsContext;
        this.m_wsResponse = new WSResponse<>(responseClass, this);
        MessageContext wsMsgContext = wsContext.getMessageContext();
        httpRequest = (HttpServletRequest)wsMsgContext.get(MessageContext.SERVLET_REQUEST);
        httpResponse = (HttpServletResponse)wsMsgContext.get(MessageContext.SERVLET_RESPONSE);
        m_clientIP = httpRequest.getRemoteAddr();
        m_messageContext = messageContext;
        m_messageID = m_messageContext == null ? null : m_messageContext.getMessageID();
        m_session = null;
        m_deviceSession = false;
        m_device = null;
        wlResult = null;
        logger.debug("WSOperation constructor END");
    }

    /**
     * Returns the cached device when present. Otherwise it scans every configured webservice
     * device, matching one whose host IP equals ip or, failing that for that device, whose IP
     * range LocalIp.isLocalCore accepts. A second match of either kind throws, so an IP equal to
     * device A's host and also inside device B's range is ambiguous. Returns null only when no
     * devices are configured; an IP matching no device throws instead. UserlandException from the
     * settings service is logged and rethrown as WSException.
     */
    public static WebserviceDevice getDeviceFor(String ip) throws WSException {
        try {
            WebserviceDevice device = deviceCache.get(ip);
            if (device != null)
                return device;
            SettingsFacade settings = (SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller);
            List<WebserviceDevice> wsDevices = settings.getWebserviceDevices();
            if (wsDevices == null || wsDevices.isEmpty())
                return (null);
            for(WebserviceDevice wd : wsDevices) {
                if (ip.equals(wd.getHostIp())) {
                    if (device != null)
                        throw new WSException("Ambiguous Web Service client: " + ip);
                    else
                        device = wd;
                }
                else {
                    String ipRange = wd.getIpRange();
                    if (ipRange != null && LocalIp.isLocalCore(ip, ipRange)) {
                        if (device != null)
                            throw new WSException("Ambiguous Web Service client: " + ip);
                        else
                            device = wd;
                    }
                }
            }
            if (device == null) {
                throw new WSException("Unrecognized Web Service client: " + ip);
            }
            deviceCache.put(ip, device);
            return (device);
        }
        catch (UserlandException e) {
            logger.error("Error during getting webservice devices: " + e.getMessage());
            throw new WSException("Error during getting webservice devices: " + e.getMessage());
        }
    }
    
    /**
     * Called by checkClient only after a session exists, so implementations may inspect m_session
     * and m_device.
     */
    protected abstract boolean isPermitted();

    /**
     * Tries three sources in order and stops at the first that yields a session: a session ID from
     * the message context, basic credentials from the transport, then the device's own service
     * user. Requires m_device to be set, as checkClient does before calling it.
     */
    private boolean checkSession() {
        UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
        if (null != m_messageContext) {
            try {
                String sessionid = m_messageContext.getSession();
                if (sessionid != null) {
                    logger.debug("Checking sessionid received in message context");
                    Envelope envelope = UserRequestResponseToolbox.lookupWebserviceSession(this.httpRequest, this.httpResponse, sessionid);
                    this.m_session = UserRequestResponseToolbox.checkEnvelope(this.httpRequest, this.httpResponse, envelope);
                    // A missing keep-alive flag counts as true, so the last-seen time is refreshed
                    // unless the client explicitly sends false.
                    if (m_messageContext.isKeepSessionAlive() == null || m_messageContext.isKeepSessionAlive())
                        userManager.updateLastSeen(this.m_session.getSessionId());
                    return (true);
                }
                logger.debug("No sessionid received in message context");
            }
            catch (SessionException e) {
                logger.debug("checkSession() Session Exception (sessionid):" + e.getMessage());
            }
        }
        WSAuthentication wsCredentials = new WSAuthentication(this.wsContext);
        if (wsCredentials.hasBasicCredentials()) {
            boolean twoFA = userManager.isMultilevelAuthSet();
            boolean wsUser = userManager.isWebserviceUser(wsCredentials.getUserid());
            // With multilevel authentication on, basic login is allowed only for web service
            // users; other users skip ahead to the device-user step.
            if (!twoFA || wsUser) {
                try {
                    logger.debug("Checking credentials in web service context");
                    Envelope envelope = UserRequestResponseToolbox.login(this.httpRequest, this.httpResponse,
                        wsCredentials.getUserid(), wsCredentials.getPassword(), false);
                    this.m_session = UserRequestResponseToolbox.checkEnvelope(this.httpRequest, this.httpResponse, envelope);
                    return (true);
                }
                catch (SessionException e) {
                    logger.debug("checkSession() Session Exception (basic login):" + e.getMessage());
                    // A failed basic login ends the check without trying the device's service
                    // user.
                    return false;
                }
            } else
            if (twoFA && !wsUser) {
                logger.debug("Regular user " + wsCredentials.getUserid() + " tried basic authentication on server with 2FA turned on.");
            }
        }
        // Device-user login passes the client IP as an InetAddress; an IP that cannot be resolved
        // is handled like a session failure and returns false.
        String deviceUser = this.m_device.getServiceUser();
        if (deviceUser != null) {
            try {
                logger.debug(String.format("Default device user: '%s'", deviceUser));
                Envelope envelope = UserRequestResponseToolbox.loginWebservice(this.httpRequest, this.httpResponse,
                        deviceUser, InetAddress.getByName(this.m_clientIP));
                this.m_session = UserRequestResponseToolbox.checkEnvelope(this.httpRequest, this.httpResponse, envelope);
                this.m_deviceSession = true;
                return (true);
            }
            catch (SessionException | UnknownHostException e) {
                logger.debug("checkSession() Session Exception (default login):" + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Must run before any operation work; every failure adds an error to m_wsResponse and returns
     * false, leaving the caller to send that response.
     */
    protected final boolean checkClient()
    {
        try {
            m_device = getDeviceFor(m_clientIP);
        }
        catch(WSException ex) {
            logger.error(ex.getMessage());
            m_wsResponse.addError(ex.getMessage());
            return false;
        }
        
        // Reached when getDeviceFor returns null, which happens when no webservice devices are
        // configured at all.
        if (m_device == null) {
            logger.error("Unrecognized Web Service client: " + m_clientIP);
            m_wsResponse.addError("Unrecognized Web Service client: " + m_clientIP);
            return false;
        }

        if (! checkSession()) {
            m_wsResponse.addError("Operation not permitted");
            return false;
        }
        
        // m_session is non-null here because checkSession only returns true after assigning it.
        logger.info(String.format("Device: %s (%s); User: %s",
                m_device.getId(), m_clientIP, this.m_session.getUser().getUserId()));
        
        if (! isPermitted()) {
            logger.error("Operation not permitted: insufficient user rights");
            m_wsResponse.addError("Operation not permitted");
            return (false);
        }
        
        // For sessions from a session ID or basic login, the session ID is written into the
        // message context, creating one if absent, so later code reading m_messageContext sees it;
        // device-user sessions are not recorded this way.
        if (! this.m_deviceSession) {
            if (this.m_messageContext == null)
                this.m_messageContext = new MessageContextType();
            this.m_messageContext.setSession(this.m_session.getSessionId());
        }
        return (true);
    }

    /**
     * Quotes non-null values, so an empty string shows as '' and stays distinguishable from null,
     * which shows as [NULL].
     */
    void appendValue(StringBuilder toAppendTo, String value) {
        if (value == null) {
            toAppendTo.append("[NULL]");
        } else {
            toAppendTo.append("'").append(value).append("'");
        }
    }

    /**
     * Asks the field manager for the exact-match pattern of value in column colid and stores it
     * under colid, replacing any earlier filter on the same column. Any failure, checked or
     * unchecked, becomes a WSException naming the column and value.
     */
    String addExactMatchingFilterTo(Properties addToFilters, String colid, String value, FieldManager fm)
                throws WSException {
        try {
            String pattern = fm.mkExactMatchingFilter(m_session, colid, value);
            addToFilters.setProperty(colid, pattern);
            return(pattern);
        }
        catch(Exception ex) {
            StringBuilder msg = new StringBuilder(256);
            msg.append("Processing identifier failed: ");
            msg.append(ex.getMessage());
            msg.append("; Colid: ");
            appendValue(msg, colid);
            msg.append("Value: ");
            appendValue(msg, value);
            throw new WSException(msg.toString());
        }
    }

    /**
     * A null pair fails inside the delegated call with a non-WSException, which is caught below
     * and reported as a null pair; WSExceptions from the delegate pass through unchanged.
     */
    String addExactMatchingFilterTo(Properties addToFilters, FieldIDValuePairType fv, FieldManager fm)
                throws WSException {
        
        String pattern;
        try {
            pattern = addExactMatchingFilterTo(addToFilters, fv.getColid(), fv.getValue(), fm);
        }
        catch (WSException wsEx) {
            throw wsEx;
        }
        catch(Exception ex) {
            StringBuilder msg = new StringBuilder(256);
            msg.append("Processing identifier failed.");
            if (fv == null)
                msg.append(" (NULL field - value pair)");
            throw new WSException(msg.toString());
        }
        return (pattern);
    }

    /**
     * Builds exact-match filters from every identifier pair and walks all matching rows. A later
     * row replaces the earlier match when the earlier one is deleted or has the same source study;
     * otherwise two live studies match and the call throws. Returns null when no row matches.
     */
    StudyEntry findStudyEntry(RecordType identifiers, boolean checkAccess) throws WSException {
        
        if (identifiers == null) {
            throw new WSException("Study identifiers were expected");
        }
        List<FieldIDValuePairType> idFields = identifiers.getField();
        if (idFields == null  || idFields.isEmpty()) {
            throw new WSException("The request does not contain study identifiers");
        }
        
        WorklistResult result = getWorklistResult();
        // Without access checking, the global restriction is dropped so that studies outside the
        // user's access list can still be found.
        if (! checkAccess)
            result.ignoreGlobalRestriction();
        
        Properties filters = result.getTableParams().getFilters();
        for(FieldIDValuePairType fv : idFields) {
            addExactMatchingFilterTo(filters, fv, result.getFieldManager());
        }
        
        StudyEntry study = null;
        while(result.next(this.m_session)) {
            StudyEntry se = new StudyEntry(this.m_session, result);
            if (study != null && ! study.isDeleted() && ! study.getSourceStudy().equals(se.getSourceStudy()))
            {   // That means we have another non-deleted study that matches those id fields
                logger.error("Ambiguous study identifiers. Matching study #1: " + study.getStudy());
                logger.error("Ambiguous study identifiers. Matching study #2: " + se.getStudy());
                throw new WSException("Ambiguous study identifiers; multiple matching studies were found");
            }
            study = se;
        }
        return(study);
    }

    /**
     * Same lookup as findStudyEntry but stricter: any second matching row throws, deleted or not.
     * The result is the SYUI column value of the sole match, or null if nothing matches.
     */
    String findStudy(RecordType identifiers, boolean checkAccess) throws WSException {
        
        if (identifiers == null) {
            throw new WSException("Study identifiers were expected");
        }
        List<FieldIDValuePairType> idFields = identifiers.getField();
        if (idFields == null  || idFields.isEmpty()) {
            throw new WSException("The request does not contain study identifiers");
        }
        
        WorklistResult result = getWorklistResult();
        if (! checkAccess)
            result.ignoreGlobalRestriction();
        
        Properties filters = result.getTableParams().getFilters();
        for(FieldIDValuePairType fv : idFields) {
            addExactMatchingFilterTo(filters, fv, result.getFieldManager());
        }
        
        String study = null;
        while(result.next(this.m_session)) {
            if (study != null)
                throw new WSException("Ambiguous study identifiers; multiple matching studies were found");
            study = result.getValue(this.m_session, "SYUI");
        }
        return(study);
    }

    /**
     * recordType must not be null; a null field list logs a single [NULL] line.
     */
    void logRecordType(Logger logger, RecordType recordType) {

        List<FieldIDValuePairType> listFields = recordType.getField();
        if (listFields == null) {
            logger.info("  [NULL]");
            return;
        }
        for(FieldIDValuePairType fv : listFields) {
            logger.info("  '" + fv.getColid() + "': '" + fv.getValue() + "'");
        }
    }

    /**
     * Null-safe variant: a missing record or field list logs at debug, while the label and the
     * fields log at info.
     */
    void logRecordType(Logger logger, String label, RecordType recordType) {

        if (recordType == null) {
            logger.debug(label + " [NULL]");
            return;
        }

        List<FieldIDValuePairType> listFields = recordType.getField();
        if (listFields == null) {
            logger.debug(label + " [NULL]");
            return;
        }

        logger.info(label);
        for(FieldIDValuePairType fv : listFields) {
            logger.info(String.format("'%s': '%s'", fv.getColid(), fv.getValue()));
        }

    }

    /**
     * Builds a fresh worklist query for the current session, with field, type and study table
     * names read from environment settings. StudyEntry's required fields become the default
     * columns and a_SYUI the default sort, and the table is marked as not updating. m_session must
     * already be set.
     */
    private WorklistResult createWorklistResult() {
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        ListDescriptor ld = tb.getListDescriptor();
        FieldManager fm = tb.getIMSQLFieldManager(IMEnvBase.getEnv("FIELDSTBL"),
                IMEnvBase.getEnv("TYPESTBL"), IMEnvBase.getEnv("STUDYTBL"));
        
        WorklistTableParams tparams = tb.getWorklistTableParams(ld, m_session);
        tparams.setDefaultFields(StudyEntry.getRequiredFields());
        tparams.setDefaultSort(new String[]{"a_SYUI"});
        
        TableDescriptor tdesc = tb.getTableDescriptor(true, true, false, false);
        tdesc.setIsUpdating(false);
        tdesc.setTableParams(tparams);
        tdesc.setFieldManager(fm);

        return(tb.getWorklistResult(this.m_session, tdesc, true, true));
    }

    /**
     * Creates and keeps a worklist result on first use, so repeated access checks reuse the same
     * result.
     */
    protected boolean hasAccessToStudy(String study) {
        
        if (wlResult == null)
            wlResult = createWorklistResult();
        return wlResult.isInAccessList(study);
    }

    /**
     * Hands out the kept result once and clears the field, so the caller, which adds filters to
     * it, owns it alone. The next call, or the next access check, builds a new one.
     */
    WorklistResult getWorklistResult() {
        
        if (wlResult == null)
            return createWorklistResult();
        WorklistResult res = wlResult;
        wlResult = null;
        return(res);
    }

    public void logParam(Logger logger, Object value, String label)
    {
        logParam(logger, value, label, value);
    }

    /**
     * checkValue decides the null branch, and logValue is what gets printed otherwise, which lets
     * a caller log a different representation from the value tested.
     */
    public void logParam(Logger logger, Object checkValue, String label, Object logValue)
    {
        if (checkValue == null)
            logger.debug(" " + label + " is [NULL]");
        else
            logger.debug(" " + label + ": " + logValue.toString());
    }
 }
