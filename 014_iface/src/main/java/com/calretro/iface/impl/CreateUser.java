/*
 * Creates a new user account through the user-manager facade from a web-service request. process
 * checks the client, requires a non-blank user and password, and optionally starts from an
 * existing template user whose personal contact fields are blanked. It then sets the login name
 * and fills the UserInfo through the UserHelper steps (settings, password parameters, groups,
 * rights, location, plugins). Finally it builds edit data and adds the user with the request's
 * password. Helper warnings collect on m_wsResponse, and the listed exception types become error
 * responses.
 */
package com.calretro.iface.impl;

import com.calretro.iface.exception.InvalidOperationException;
import com.calretro.iface.exception.InvalidParameterException;
import com.calretro.iface.misc.UserHelper;
import com.calretro.iface.types.CreateUserRequest;
import com.calretro.iface.types.CreateUserResponse;
import com.calretro.iface.types.UserRequest;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.sql.SQLException;
import java.util.List;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateUser extends WSOperation<CreateUserResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.createuser");

    CreateUserRequest m_request;

    public CreateUser(WebServiceContext wsContext, CreateUserRequest request) {
        super(wsContext, request.getContext(), CreateUserResponse.class);
        m_request = request;
    }

    /**
     * Logs only the message ID and user name; the password is never written to the log.
     */
    void logRequest() {
        logger.debug("CreateUser Request");
        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        }
        else {
            logger.debug(" Message ID is [NULL]");
        }
        if (m_request.getUser() != null) {
            logger.debug(" User: " + m_request.getUser());
        }
        else {
            logger.debug(" User is [NULL]");
        }
    }

    public CreateUserResponse process() {
        logger.info("CreateUser request was received from " + m_clientIP);
        logRequest();
        // A failed client check ends processing at once with the generic error from m_wsResponse.
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        // Validate Params

        if ((m_request.getUser() == null) || (m_request.getUser().isBlank())) {
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                    "User is required", logger);
        }
        if ((m_request.getPassword() == null) || (m_request.getPassword().isBlank())) {
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                    "Password is required", logger);
        }

        UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);

        // Starts from an empty UserInfo, which is replaced by the template's info when a non-blank
        // template user is given.
        UserInfo newUserInfo = new UserInfo();

        // check template
        if ((m_request.getTemplateUser() != null) && (m_request.getTemplateUser().isBlank())) {
            m_wsResponse.addWarning("Blank TemplateUserId!");
        }

        if ((m_request.getTemplateUser() != null) && (!m_request.getTemplateUser().isBlank())) {
            logger.debug("Using template user: " + m_request.getTemplateUser());
            String templateUserID = m_request.getTemplateUser();
            try {
                // Any failure to read the template aborts with a PERMANENT error naming the
                // template ID.
                newUserInfo = userManager.getUserInfo(m_session.getEnvelope(), templateUserID);
            } catch (Exception e) {
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        "Could not get userID "+templateUserID+" as template: " + e.getMessage(), logger);
            }
            // clean up user fields
            newUserInfo.setFullName("");
            // Only the name, address, email and phone fields are cleared; every other value copied
            // from the template stays in place until the UserHelper steps below run.
            newUserInfo.setAddress("");
            newUserInfo.setEmail1("");
            newUserInfo.setEmail2("");
            newUserInfo.setEmail3("");
            newUserInfo.setPhone1("");
            newUserInfo.setPhone2("");
            logger.info("Using templateUser " + templateUserID);
        }

        // set the new login name
        newUserInfo.setUserId(m_request.getUser());

        // setUserId runs after the template copy, so the template's login name is always replaced
        // by the requested user.
        try {

            UserRequest user = (UserRequest) m_request;

            // Helpers may return null instead of an empty list, so each result is null-checked
            // before its warnings are appended.
            List<java.lang.String> warnings = UserHelper.applySettings(newUserInfo, user);
            // add warnings
            if (warnings != null)
                m_wsResponse.getWarnings().addAll(warnings);

            List<java.lang.String> passwordWarnings = UserHelper.applyPasswordParameters(newUserInfo, user);
            // add warnings
            if (passwordWarnings != null)
                m_wsResponse.getWarnings().addAll(passwordWarnings);

            // Every apply step fills newUserInfo before createUserEditData, because the edit data
            // is built from the completed UserInfo.
            UserHelper.applyGroups(m_session.getEnvelope(), userManager, newUserInfo, user);
            UserHelper.applyRights(newUserInfo, user);
            UserHelper.applyLocation(m_session.getEnvelope(), newUserInfo, user);
            UserHelper.applyPlugins(userManager, newUserInfo, user);

            // now create the new user using the userManager
            UserEditData newUserEditData = userManager.createUserEditData(m_session, newUserInfo);
            newUserEditData.setUserPreferences(null);

            // The password is passed separately to addUser rather than stored in the UserInfo.
            userManager.addUser(m_session.getEnvelope(), newUserEditData, m_request.getPassword());
        } catch (SessionException e) {
            // Session failures use the error overload without an explicit error type, unlike the
            // PERMANENT errors below.
            return m_wsResponse.error("Session error: " + e.getMessage(), logger);
        } catch (AlreadyExistsException e) {
            // An existing login name is never modified here; the caller gets this warning and a
            // PERMANENT error.
            m_wsResponse.addWarning("CreateUser no longer support User modification, use UpdateUser or StoreUser instead!");
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                    e.getMessage(), logger);
        } catch (InvalidOperationException | InvalidParameterException | SQLException | EPException e) {
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                    e.getMessage(), logger);
        }

        // Managed groups and practices are accepted but only produce warnings; the user already
        // exists at this point, so the response is still ok.
        if (m_request.getManagedGroups() != null) {
            m_wsResponse.addWarning("Managed Groups to be Implemented");
        }
        if (m_request.getPractices() != null) {
            m_wsResponse.addWarning("Practices to be Implemented");
        }

        CreateUserResponse response = m_wsResponse.ok();
        return response;
    }

    @Override
    protected boolean isPermitted() {

        // Without a session or its rights the operation is refused; otherwise the Admin right is
        // required.
        if (m_session == null) {
            logger.debug("Session is NULL");
            return false;
        }

        if (m_session.getRights() == null) {
            logger.debug("Session rights is NULL");
            return false;
        }
        return m_session.getRights().hasRight(PacsRight.Admin);
    }

}
