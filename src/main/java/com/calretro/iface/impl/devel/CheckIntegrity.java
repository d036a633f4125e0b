/*
 * Handles a check-integrity web-service request for one study. It logs the request, rejects
 * clients that checkClient refuses, and answers with a permanent "Study not found" error when the
 * session cannot reach the named study. The request is kept from construction, so logRequest and
 * process read the same study value.
 */
package com.calretro.iface.impl.devel;

import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.types.CheckIntegrityRequest;
import com.calretro.iface.types.CheckIntegrityResponse;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckIntegrity extends DevelOperation<CheckIntegrityResponse> {
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.checkintegrity");

	CheckIntegrityRequest m_request;

	public CheckIntegrity(WebServiceContext wsContext, CheckIntegrityRequest request) {
		super(wsContext, request.getContext(), CheckIntegrityResponse.class);
		m_request = request;
	}

	/**
	 * Writes the message ID and the study at debug level, with an explicit [NULL] marker in place
	 * of an absent value so missing fields stand out in the log.
	 */
	void logRequest() {
		logger.debug("CheckIntegrity Request");
		if (m_messageID != null) {
			logger.debug(" Message ID: " + m_messageID);
		} else {
			logger.debug(" Message ID is [NULL]");
		}
		if (m_request.getStudy() != null) {
			logger.debug(" Study: " + m_request.getStudy());
		} else {
			logger.debug(" Study is [NULL]");
		}

	}

	public CheckIntegrityResponse process() {
		logger.info("CheckIntegrity request was received from " + m_clientIP);
		logRequest();
		// The client is checked before the study is read, so a refused client never reaches the
		// study access check.
		if (!checkClient()) {
			return m_wsResponse.error();
		}

		String study = m_request.getStudy();

		if (!hasAccessToStudy(study)) {
			return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Study not found",
					logger);
		}

		return m_wsResponse.error("Not yet implemented");
	}

	@Override
	boolean isDevelopPermitted() {
		return m_session.getRights().hasRight(PacsRight.Admin);
	}

}
