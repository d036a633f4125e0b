/*
 * Base for web service operations: a subclass constructs it from the JAX-WS context and then calls
 * checkClient. checkClient maps the caller's remote address to a configured webservice device,
 * establishes a session and finally asks the subclass's isPermitted. A session is taken, in this
 * order, from a session id in the message context, from HTTP Basic credentials parsed by
 * WSAuthentication, or from the device's service user. Errors are collected in the shared
 * WSResponse. Study lookups add exact-match filters to a worklist result, which hasAccessToStudy
 * caches and getWorklistResult hands over once.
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

/**
 * WSOperation is a generic class web service operation. It handles sessionIDs, sessions, and records.
 */
public abstract class WSOperation<T extends GenericResponse> {
	private final static Logger logger = LogManager.getLogger("com.calretro.epws.common");

	protected WebServiceContext wsContext;

	protected HttpServletRequest httpRequest;
	protected HttpServletResponse httpResponse;	

	protected MessageContextType m_messageContext;
	protected String m_messageID;

	protected Session m_session;
	
	/**
	 * True only when the session came from the device's service user; checkClient then leaves the
	 * session id out of the message context.
	 */
	boolean m_deviceSession;
	
	protected String m_clientIP;
	protected WebserviceDevice m_device;
	
	/**
	 * Shared error and warning collector; checkClient adds its failure messages here, and the
	 * response builders copy m_messageContext from this operation.
	 */
	protected WSResponse<T> m_wsResponse; 
		
	/**
	 * Worklist result cached by hasAccessToStudy and taken over, then cleared, by
	 * getWorklistResult.
	 */
	private WorklistResult wlResult;
	
	
	/**
	 * Only reads the servlet request, response and client address; m_session and m_device stay
	 * null until checkClient runs, so session-dependent helpers must not be used before it.
	 */
	protected WSOperation(WebServiceContext wsContext, MessageContextType messageContext, Class<T> responseClass) {
		logger.debug("WSOperation constructor BEGIN");
		
		this.wsContext = wsContext;
		
        m_wsResponse = new WSResponse<T>(responseClass, this);
        
		MessageContext  wsMsgContext  = wsContext.getMessageContext();
		
		httpRequest = (HttpServletRequest)   wsMsgContext.get(MessageContext.SERVLET_REQUEST);
		httpResponse = (HttpServletResponse) wsMsgContext.get(MessageContext.SERVLET_RESPONSE);
		
		m_clientIP = httpRequest.getRemoteAddr();

		m_messageContext = messageContext;

		// Without a message context there is no message id, and checkSession skips the session id
		// path.
		m_messageID = (m_messageContext == null) ? null : m_messageContext.getMessageID();
		
		m_session = null;
		
		m_deviceSession = false;
		
		m_device = null;
		
		wlResult = null;
				
		logger.debug("WSOperation constructor END");
	}

	//device caching
	static Cache<String, WebserviceDevice> deviceCache = new Cache<String, WebserviceDevice>(128, 2 * 60 * 1000);//128 max items, 2 min timeouts 

	/**
	 * A cache hit returns at once. Otherwise each configured device is matched by exact host IP
	 * or, if that differs, by its IP range through LocalIp.isLocalCore. A second match of either
	 * kind throws "Ambiguous" and no match throws "Unrecognized". For example, an address equal to
	 * device A's host IP and inside device B's range is ambiguous. Only a unique match is cached.
	 */
	public static WebserviceDevice getDeviceFor(String ip) throws WSException {
		try {
			WebserviceDevice device = deviceCache.get(ip);
			
			if(device == null) {
				SettingsFacade settings = (SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller);
				
				List<WebserviceDevice> wsDevices = settings.getWebserviceDevices();
				
				//if no webservice devices at all: return null
				if(wsDevices == null || wsDevices.isEmpty()) {
					// This null is not cached, so the next call queries the settings again;
					// checkClient turns it into an "Unrecognized" error.
					return null;
				}
				
				//check ips
				for(WebserviceDevice wd: wsDevices) {
					//check if it matches specific ip
					if(ip.equals(wd.getHostIp())) {
						// The loop keeps going after the first match so that a second match can be
						// detected rather than picking whichever device is listed first.
						if(device != null) {
							throw new WSException("Ambiguous Web Service client: " + ip);
						}
						device = wd;					
					} //else check if it matches the iprange
					else {
						String ipRange = wd.getIpRange();
						if(ipRange != null && LocalIp.isLocalCore(ip, ipRange)) {
							if(device != null) {
								throw new WSException("Ambiguous Web Service client: " + ip);
							}
							device = wd;
						}
					}
				}
				
				if(device == null) {
					throw new WSException("Unrecognized Web Service client: " + ip);
				}
		        
		        deviceCache.put(ip, device);
			}
			return device;
		} catch (UserlandException e) {
			logger.error("Error during getting webservice devices: " + e.getMessage());
			throw new WSException("Error during getting webservice devices: " + e.getMessage());
		}
	}


	/**
	 * Called by checkClient only after a session exists, so implementations can rely on m_session
	 * being set.
	 */
	protected abstract boolean isPermitted();
	
	/**
	 * Returns true exactly when m_session has been set. A rejected session id falls through to the
	 * next source. A rejected Basic login returns false without trying the device user. Basic
	 * credentials that 2FA refuses do fall through to the device user.
	 */
	private boolean checkSession() {
		UserManagerFacade userManager = (UserManagerFacade)(Connector.getInstance().get(UserManagerFacade.Caller));
		
		//Check if there is a valid sessionid in the context.
		if(m_messageContext != null) {
			try {	
				String sessionid = m_messageContext.getSession();
				if(sessionid != null) {
					logger.debug(String.format("Checking sessionid received in message context: %s", sessionid));
		            Envelope envelope = UserRequestResponseToolbox.lookupWebserviceSession(httpRequest, httpResponse, sessionid);
		            m_session = UserRequestResponseToolbox.checkEnvelope(httpRequest, httpResponse, envelope);
		            
					// A missing keep-alive flag counts as true, so the session's last-seen time is
					// refreshed by default.
					if(m_messageContext.isKeepSessionAlive() == null || m_messageContext.isKeepSessionAlive()) {
						userManager.updateLastSeen(m_session.getSessionId());
					}
					
		            return true;
				}
				logger.debug("No sessionid received in message context");
			} catch(SessionException e2) {
				logger.debug("checkSession() Session Exception (sessionid):" + e2.getMessage());
			}
		}
				
		//if there is no sessionid, check the http header for a basic authentication
		WSAuthentication wsCredentials = new WSAuthentication(wsContext);
		if(wsCredentials.hasBasicCredentials()) {			

			// With multilevel authentication on, only webservice users may log in with Basic
			// credentials; other users skip to the device service user below.
			boolean twoFA = userManager.isMultilevelAuthSet();
			boolean wsUser = userManager.isWebserviceUser(wsCredentials.getUserid());
						
			//Basic authentication for non-service users is not allowed when 2FA is set
			if(twoFA && !wsUser) {
				logger.debug("Regular user " + wsCredentials.getUserid() + " tried basic authentication on server with 2FA turned on.");
			} else {
				try {
					logger.debug("Checking credentials in web service context");
		            Envelope envelope = UserRequestResponseToolbox.login(httpRequest, httpResponse, wsCredentials.getUserid(), wsCredentials.getPassword());
		            m_session = UserRequestResponseToolbox.checkEnvelope(httpRequest, httpResponse, envelope);
		            return true;
				} catch (SessionException e2) {
					logger.debug("checkSession() Session Exception (basic login):" + e2.getMessage());
					return false;
				}				
			}
		}
		
		//if there is no valid credentials in the context, try the default service
		String deviceUser = m_device.getServiceUser();
		if(deviceUser != null) {
			try {		 	
				logger.debug(String.format("Default device user: '%s'", deviceUser));
				Envelope envelope = UserRequestResponseToolbox.loginWebservice(httpRequest, httpResponse, deviceUser, InetAddress.getByName(m_clientIP));
	            m_session = UserRequestResponseToolbox.checkEnvelope(httpRequest, httpResponse, envelope);
				 // Recorded so that checkClient does not write a device session id back to the
				 // client.
				 m_deviceSession = true;
				 return true;
			} catch (SessionException | UnknownHostException e) {			
				logger.debug("checkSession() Session Exception (default login):" + e.getMessage());
				return false;
			}
		}
		
		return false;
	}

	/**
	 * The order of steps matters: device, then session, then permission. Each step needs the state
	 * set by the one before it, and each failure adds an error to m_wsResponse and returns false.
	 * Callers should go on only when it returns true.
	 */
	protected final boolean checkClient() {
		try {
			m_device = getDeviceFor(m_clientIP);
		} catch(WSException ex) {			
			logger.error(ex.getMessage());
			m_wsResponse.addError(ex.getMessage());
			return false;
		}
		
		if(m_device == null) {
			logger.error("Unrecognized Web Service client: " + m_clientIP);
			m_wsResponse.addError("Unrecognized Web Service client: " + m_clientIP);
			return false;
		}
		
		//check session
		if(!checkSession()) {
			//a failed session check is reported as a not permitted operation
			m_wsResponse.addError("Operation not permitted");
			return false;
		} 
		
		logger.info(String.format("Device: %s (%s); Session: %s; User: %s", m_device.getId(), m_clientIP, m_session.getSessionId(), m_session.getUser().getUserId()));
			
		if(!isPermitted()) {
			logger.error("Operation not permitted: insufficient user rights");
			m_wsResponse.addError("Operation not permitted");
			return false;
		}

		// A user session's id is written into the message context, creating one if needed. The
		// response builders copy this context, so the client gets the id back and can send it
		// again for checkSession to reuse.
		if(!m_deviceSession) {
			if (m_messageContext == null) {
				m_messageContext = new MessageContextType();
			}
			m_messageContext.setSession(m_session.getSessionId());
		}
		
		return true;
	}
	
	/**
	 * Renders null as [NULL] and any other value in single quotes, so an empty string stays
	 * visible in error messages.
	 */
	void appendValue(StringBuilder toAppendTo, String value) {		
		if (value == null) {
			toAppendTo.append("[NULL]");
		} else {
			toAppendTo.append("'").append(value).append("'");
		}
	}

	/**
	 * The field manager builds the pattern for this column and session, and it is stored under the
	 * column id, replacing any earlier filter for the same column. Any failure is rethrown as a
	 * WSException whose message contains the column id and value.
	 */
	String addExactMatchingFilterTo(Properties addToFilters, String colid, String value, FieldManager fm) throws WSException {
		try {
			String pattern = fm.mkExactMatchingFilter(m_session, colid, value);
			addToFilters.setProperty(colid, pattern);
			return pattern;
		}
		catch (Exception ex) {
			StringBuilder msg = new StringBuilder(256);
			msg.append("Processing identifier failed: ").append(ex.getMessage());		
			msg.append("; Colid: ");		
			appendValue(msg, colid);
			msg.append("Value: ");		
			appendValue(msg, value);

			throw new WSException(msg.toString());
		}
	}

	/**
	 * An inner WSException is rethrown untouched to keep its detailed message. Any other failure,
	 * such as a null pair failing on fv.getColid, gets a generic message that notes the null pair.
	 */
	String addExactMatchingFilterTo(Properties addToFilters, FieldIDValuePairType fv, FieldManager fm) throws WSException {
		try {
			return addExactMatchingFilterTo(addToFilters, fv.getColid(), fv.getValue(), fm);
		}
		catch (WSException wsEx) {
			throw wsEx;
		}
		catch (Exception ex) {
			StringBuilder msg = new StringBuilder(256);
			msg.append("Processing identifier failed.");
			if (fv == null) {
				msg.append(" (NULL field - value pair)");
			}

			throw new WSException(msg.toString());
		}
	}

	/**
	 * Every identifier becomes an exact-match filter on the worklist result, and the result rows
	 * are then scanned. A later row is ambiguous only if the previous match is not deleted and has
	 * a different source study. Rows sharing a source study, or following a deleted match, simply
	 * replace it, so the last row wins. The method returns null when no row matches.
	 */
	StudyEntry findStudyEntry(RecordType identifiers, boolean checkAccess) throws WSException {
		if (identifiers == null) {
			throw new WSException("Study identifiers were expected");
		}
		else {
			List<FieldIDValuePairType> idFields = identifiers.getField();
			if (idFields == null || idFields.isEmpty()) {
				throw new WSException("The request does not contain study identifiers");
			}
			// The result is handed over rather than kept, so the filters added below never reach
			// the instance used by hasAccessToStudy.
			WorklistResult result = getWorklistResult();
			if (!checkAccess) {
				// With checkAccess false, the global restriction is dropped so that studies
				// outside the user's restriction can also match.
				result.ignoreGlobalRestriction();
			}
			Properties filters = result.getTableParams().getFilters();			
			for (FieldIDValuePairType fv : idFields) {
				addExactMatchingFilterTo(filters, fv, result.getFieldManager());
			}
			StudyEntry study = null;
			while (result.next(m_session)) {												
				StudyEntry se = new StudyEntry(m_session, result);
				// Example: a first row whose study is deleted followed by a second row from
				// another source study does not throw, and the second row is returned.
				if (study != null && !study.isDeleted() && !study.getSourceStudy().equals(se.getSourceStudy())) {
					logger.error("Ambiguous study identifiers. Matching study #1: " + study.getStudy());		
					logger.error("Ambiguous study identifiers. Matching study #2: " + se.getStudy());		

					throw new WSException("Ambiguous study identifiers; multiple matching studies were found");
				}
				study = se;
			}

			return study;
		}
	}

	/**
	 * Stricter than findStudyEntry: any second matching row throws, whatever its state. It returns
	 * the SYUI value of the single match, or null when nothing matches.
	 */
	String findStudy(RecordType identifiers, boolean checkAccess) throws WSException {
		if (identifiers == null) {
			throw new WSException("Study identifiers were expected");
		}
		else {
			List<FieldIDValuePairType> idFields = identifiers.getField();
			if (idFields == null || idFields.isEmpty()) {
				throw new WSException("The request does not contain study identifiers");
			}
			WorklistResult result = getWorklistResult();
			if (!checkAccess) {
				result.ignoreGlobalRestriction();
			}
			Properties filters = result.getTableParams().getFilters();			
			for (FieldIDValuePairType fv : idFields) {
				addExactMatchingFilterTo(filters, fv, result.getFieldManager());
			}

			String study = null;
			while (result.next(m_session)) {												
				if (study != null) {
					throw new WSException("Ambiguous study identifiers; multiple matching studies were found");
				}				
				study = result.getValue(m_session, "SYUI");
			}

			return study;
		}
	}

	//*****Debug
	void logRecordType(Logger logger, RecordType recordType) {
		// recordType must be non-null; a null field list is logged as [NULL] and each pair is
		// logged at info level.
		List<FieldIDValuePairType> listFields = recordType.getField();

		if (listFields == null) {
			logger.info("  [NULL]");
			return;
		}
		
		for(FieldIDValuePairType fv: listFields) {
			logger.info("  '" + fv.getColid() + "': '" + fv.getValue() + "'");
		}
	}

	//*****Debug
	void logRecordType(Logger logger, String label, RecordType recordType) {
		
		// Logs a null record or null field list at debug level and the label and pairs at info
		// level.
		if (recordType == null) {
			logger.debug(label + " [NULL]");
		} else {
			List<FieldIDValuePairType> listFields = recordType.getField();
			if (listFields == null) {
				logger.debug(label + " [NULL]");
			} else {
				logger.info(label);
				for(FieldIDValuePairType fv: listFields) {
					logger .info(String.format("'%s': '%s'", fv.getColid(), fv.getValue()));
				}
			}
		}
	}

	/**
	 * Uses the table broker to build a worklist result. The field manager comes from the table
	 * names in the FIELDSTBL, TYPESTBL and STUDYTBL environment entries. The parameters request
	 * StudyEntry's required fields, sorted on a_SYUI, and the table descriptor is non-updating. It
	 * needs m_session, so checkClient must have succeeded.
	 */
	private WorklistResult createWorklistResult() {
		TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
		ListDescriptor ld = tb.getListDescriptor();

		FieldManager fm = tb.getIMSQLFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), IMEnvBase.getEnv("STUDYTBL"));
		WorklistTableParams tparams = tb.getWorklistTableParams(ld, m_session);
		tparams.setDefaultFields(StudyEntry.getRequiredFields());
		tparams.setDefaultSort(new String[] {"a_SYUI"});

		TableDescriptor tdesc = tb.getTableDescriptor(true, true, false, false);
		tdesc.setIsUpdating(false);
		
		tdesc.setTableParams(tparams);
		tdesc.setFieldManager(fm);

		return tb.getWorklistResult(m_session, tdesc, true, true);
	}
 	/**
 	 * Creates the result on first use and keeps it, so repeated access checks in one operation
 	 * share one instance.
 	 */
 	protected boolean hasAccessToStudy(String study) {			
		if (wlResult == null) {
			wlResult = createWorklistResult();
		}
		return wlResult.isInAccessList(study);
	}

 	/**
 	 * Returns the cached result once and clears the cache, or builds a fresh result; either way
 	 * the caller owns it and may add filters.
 	 */
 	WorklistResult getWorklistResult() {			
		if (wlResult == null) {
			return createWorklistResult();
		} else {
			WorklistResult res = wlResult;
			wlResult = null;
			return res;
		}
	}
 	
	public void logParam(Logger logger, Object value, String label) {
		logParam(logger, value, label, value);
	}

	/**
	 * checkValue decides whether [NULL] is logged; otherwise logValue is printed instead, so
	 * logValue must be non-null whenever checkValue is.
	 */
	public void logParam(Logger logger, Object checkValue, String label, Object logValue) {
		if (checkValue == null) {
			logger.debug(" " + label + " is [NULL]");
		} else {
			logger.debug(" " + label + ": " + logValue.toString());
		}
	}	
}
