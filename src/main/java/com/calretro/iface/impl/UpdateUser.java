/*
 * Edits an existing user account through the user manager. After the client check and a non-blank
 * user name, the user's edit data is loaded. The request's settings, password parameters, password
 * change, groups, rights, location and plugins are then applied in turn to the loaded UserInfo.
 * The object is saved with editUser, and the warnings from the settings and password steps are
 * added to the response. A session exception becomes an error without a type argument, while the
 * listed validation, database and authentication exceptions become permanent errors. isPermitted
 * admits only sessions holding the Admin right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.exception.AuthenticationException;
import com.calretro.iface.exception.InvalidOperationException;
import com.calretro.iface.exception.InvalidParameterException;
import com.calretro.iface.misc.UserHelper;
import com.calretro.iface.types.UpdateUserRequest;
import com.calretro.iface.types.UpdateUserResponse;
import com.calretro.iface.types.UserRequest;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.sql.SQLException;
import java.util.List;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateUser extends WSOperation<UpdateUserResponse> {
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.updateuser");

	// context info
	UpdateUserRequest m_request;

	public UpdateUser(WebServiceContext wsContext, UpdateUserRequest request) {
		super(wsContext, request.getContext(), UpdateUserResponse.class);
		m_request = request;
	}

	/**
	 * Debug logging only; null message id or user is logged as [NULL] instead of failing.
	 */
	void logRequest() {
		logger.debug("UpdateUser Request");

		if(m_messageID != null) {
			logger.debug( " Message ID: " + m_messageID);
		} else {
			logger.debug(" Message ID is [NULL]");
		}

		if(m_request.getUser() != null) {
			logger.debug(" User: " + m_request.getUser());
		} else {
			logger.debug(" User is [NULL]");
		}
	}

	public UpdateUserResponse process() {
		logger.info("EditUser request was received from " + m_clientIP);
		logRequest();

		if(!checkClient()) {
			return m_wsResponse.error();
		}

		// isBlank also rejects names made only of whitespace.
		if(m_request.getUser() == null || m_request.getUser().isBlank()) {
			return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "User is required", logger);
		}

		UserManagerFacade userManager =
				(UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);

		UserEditData userEditData = null;
		UserInfo editUserInfo = null;
		// Load failures return early with the exception message, using the error overload without
		// an error type.
		try {
			userEditData = userManager.getUserEditData(m_session.getEnvelope(), 
					m_request.getUser());
			editUserInfo = userEditData.getUserInfo();
		} catch(SessionException | UserlandException e) {
			return m_wsResponse.error("User Error: " + e.getMessage(), logger);
		}
		

		try {
			// The request is used through its UserRequest view, which is what the UserHelper steps
			// take.
			UserRequest user = m_request;
			// Every step updates the same editUserInfo in memory; nothing is stored until
			// editUser, so an exception in any step leaves the stored user unchanged by this call.
			List<String> warnings = UserHelper.applySettings(editUserInfo, user);
			m_wsResponse.getWarnings().addAll(warnings);
			List<String> passwordWarning = UserHelper.applyPasswordParameters(editUserInfo, user);
			m_wsResponse.getWarnings().addAll(passwordWarning);
			UserHelper.changePassword(m_session.getEnvelope(), userManager, userEditData, user);
			UserHelper.applyGroups(m_session.getEnvelope(), userManager, editUserInfo, user);
			UserHelper.applyRights(editUserInfo, user);
			UserHelper.applyLocation(m_session.getEnvelope(), editUserInfo, user);
			UserHelper.applyPlugins(userManager, editUserInfo, user);

			// The modified UserInfo is set back on the edit data before saving, since editUser
			// receives userEditData.
			userEditData.setUserInfo(editUserInfo);
			userManager.editUser(m_session.getEnvelope(), userEditData, null, false);
		} catch(SessionException e) {
			return m_wsResponse.error("Session error: " + e.getMessage(), logger);
		}  catch(EPException | SQLException | AuthenticationException |
				InvalidOperationException | InvalidParameterException e) {
			return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, e.getMessage(), logger);
		}
		
		if(m_request.getManagedGroups() != null) {
			m_wsResponse.addWarning("Managed Groups to be Implemented");
		}

		if(m_request.getPractices() != null) {
			m_wsResponse.addWarning("Practices to be Implemented");
		}

		return m_wsResponse.ok();
	}

	@Override
	protected boolean isPermitted() {
		// A missing session or missing rights denies access before the Admin right is checked.
		if(m_session == null) {
			logger.debug("Session is NULL");
			return false;
		} else {
			if(m_session.getRights() == null) {
				logger.debug("Session rights is NULL");
				return false;
			} else {
				return m_session.getRights().hasRight(PacsRight.Admin);
			}
		}
	}

}
