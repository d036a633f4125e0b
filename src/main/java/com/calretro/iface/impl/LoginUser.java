/*
 * Creates a user session on behalf of another client address and returns its session id. process
 * checks the calling client, resolves the requested client IP, rejects missing user or IP, logs
 * the user in through UserRequestResponseToolbox using the servlet request and response, and
 * resolves the resulting envelope to a session through the user manager. Any Throwable on that
 * path becomes a "Session could not be created" error, and running the operation requires the
 * Login right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.LoginUserRequest;
import com.calretro.iface.types.LoginUserResponse;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import java.net.InetAddress;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginUser extends WSOperation<LoginUserResponse> {

	private static final Logger logger = LogManager.getLogger("com.calretro.epws.loginuser");
	LoginUserRequest m_request;

	LoginUser(WebServiceContext wsContext, LoginUserRequest request) {
		super(wsContext, request.getContext(), LoginUserResponse.class);
		m_request = request;
	}

	LoginUserResponse process() {

		logger.info("LoginUser request was received from " + m_clientIP);
		if (!checkClient()) {
			return (LoginUserResponse) m_wsResponse.error();
		}

		// Logged only after the client check passes, so m_device is used only for accepted
		// clients.
		logger.info(
				"loginUser('" + m_request.getUser() + "', '" + m_request.getClientIP() + "' ) request was received from " + m_device.getId());

		try {
			String userId = m_request.getUser();
			// Resolution happens before the null check; an unresolvable address string throws here
			// and is reported through the catch below as a failed session, not as a missing
			// element.
			InetAddress clientIp = InetAddress.getByName(m_request.getClientIP());

			// getByName(null) yields the loopback address, so check the raw value too
			if (userId == null || m_request.getClientIP() == null || clientIp == null) {
				return (LoginUserResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Missing mandatory elements", logger);
			}

			Envelope envelope = UserRequestResponseToolbox.loginWithKeyIntoAddress(httpRequest, httpResponse, userId, clientIp);
			// The envelope from the login is resolved to a Session, whose id is the only value
			// returned to the caller.
			Session session = ServiceContainer.getUserManager().checkForRmiSubstitute(envelope);

			String sessionId = session.getSessionId();

			LoginUserResponse okResponse = (LoginUserResponse) m_wsResponse.ok();
			okResponse.setSession(sessionId);
			return okResponse;
		} catch (Throwable th) {
			logger.catching(th);
			LoginUserResponse errorResponse = (LoginUserResponse) m_wsResponse.error("Session could not be created", logger);
			return errorResponse;
		}

	}

	@Override
	protected boolean isPermitted() {
		// The calling session must hold the Login right.
		return m_session.getRights().hasRight(PacsRight.Login);
	}

}
