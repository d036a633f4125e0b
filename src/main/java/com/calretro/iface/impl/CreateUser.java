/*
 * Creates a new user account from a web-service request and reports the outcome through the shared
 * m_wsResponse. process() validates the user id and password and can start from a template user's
 * settings, clearing that user's name and contact fields. It then overlays the request's settings,
 * password parameters, groups, rights, location and plugins through UserHelper, builds edit data
 * from the result and adds the user. Warnings gathered along the way are returned with the final
 * ok or error response. isPermitted() grants the operation only to sessions holding the Admin
 * right.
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
    /**
     * Request kept for the whole operation; read by both logRequest() and process().
     */
    CreateUserRequest m_request;

    public CreateUser(WebServiceContext wsContext, CreateUserRequest request) {
        super(wsContext, request.getContext(), CreateUserResponse.class);
        m_request = request;
    }

    /**
     * Debug-logs the message id and requested user id, printing a placeholder when either is null.
     */
    void logRequest() {
        logger.debug("CreateUser Request");

        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }

        if (m_request.getUser() != null) {
            logger.debug(" User: " + m_request.getUser());
        } else {
            logger.debug(" User is [NULL]");
        }
    }

    public CreateUserResponse process() {
        logger.info("CreateUser request was received from " + m_clientIP);

        logRequest();

        // A failed client check returns the generic error; this method adds no message of its own.
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        // isBlank() makes a whitespace-only id such as "  " count as missing, so it is rejected as
        // PERMANENT just like null.
        if (m_request.getUser() == null || m_request.getUser().isBlank()) {
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                    "User is required", logger);
        }

        if (m_request.getPassword() == null || m_request.getPassword().isBlank()) {
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                    "Password is required", logger);
        }

        UserManagerFacade userManager = Connector.getInstance().get(UserManagerFacade.Caller);

        // Starts empty and is replaced wholesale when a usable template user is given.
        UserInfo newUserInfo = new UserInfo();

        // A non-null but blank template only adds a warning; the build then continues from the
        // empty UserInfo, as it does when no template is given.
        if (m_request.getTemplateUser() != null && m_request.getTemplateUser().isBlank()) {
            m_wsResponse.addWarning("Blank TemplateUserId!");
        }

        if ((m_request.getTemplateUser() != null) && (!m_request.getTemplateUser().isBlank())) {
            logger.debug("Using template user: " + m_request.getTemplateUser());

            String templateUserID = m_request.getTemplateUser();

            try {
                // The template's full UserInfo becomes the baseline, so every setting the request
                // leaves unspecified is inherited from the template.
                newUserInfo = userManager.getUserInfo(m_session.getEnvelope(), templateUserID);
            } catch (Exception e) {
                // Any failure to read the template aborts as PERMANENT, naming the template id and
                // the cause.
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        "Could not get userID " + templateUserID + " as template: " + e.getMessage(),
                        logger);
            }

            // Name and contact information shouldn't be copied from the template
            newUserInfo.setFullName("");
            newUserInfo.setAddress("");
            newUserInfo.setEmail1("");
            newUserInfo.setEmail2("");
            newUserInfo.setEmail3("");
            newUserInfo.setPhone1("");
            newUserInfo.setPhone2("");

            logger.info("Using templateUser " + templateUserID);
        }

        // Must run after the template load, otherwise the copied record would keep the template's
        // own user id.
        newUserInfo.setUserId(m_request.getUser());

        try {
            UserRequest user = m_request;

            // Helper warnings are appended to the response; a null list is treated as no warnings.
            List<String> warnings = UserHelper.applySettings(newUserInfo, user);
            if (warnings != null) {
                m_wsResponse.getWarnings().addAll(warnings);
            }
            List<String> passwordWarnings = UserHelper.applyPasswordParameters(newUserInfo, user);
            if (passwordWarnings != null) {
                m_wsResponse.getWarnings().addAll(passwordWarnings);
            }

            // Groups, rights, location and plugins are all applied to newUserInfo before
            // createUserEditData is called on it.
            UserHelper.applyGroups(m_session.getEnvelope(), userManager, newUserInfo, user);
            UserHelper.applyRights(newUserInfo, user);
            UserHelper.applyLocation(m_session.getEnvelope(), newUserInfo, user);
            UserHelper.applyPlugins(userManager, newUserInfo, user);

            UserEditData newUserEditData = userManager.createUserEditData(m_session, newUserInfo);

            // Preferences are cleared so no user preferences are passed to addUser.
            newUserEditData.setUserPreferences(null);

            // The password goes to addUser as a separate argument, not through the edit data.
            userManager.addUser(m_session.getEnvelope(), newUserEditData, m_request.getPassword(),
                    false);
        } catch (SessionException se) {
            // Session failures produce an error built without an ErrorType, unlike the other
            // failures here.
            return m_wsResponse.error("Session error: " + se.getMessage(), logger);
        } catch (AlreadyExistsException ae) {
            // An existing user id is never updated: a warning naming UpdateUser and StoreUser is
            // added and a PERMANENT error returned.
            m_wsResponse.addWarning("CreateUser no longer support User modification, use UpdateUser or StoreUser instead!");
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, ae.getMessage(), logger);
        } catch (InvalidOperationException | InvalidParameterException | SQLException |
                 EPException e) {
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, e.getMessage(), logger);
        }

        // Managed groups and practices are not applied; any non-null value only adds a warning,
        // and the call still succeeds.
        if (m_request.getManagedGroups() != null) {
            m_wsResponse.addWarning("Managed Groups to be Implemented");
        }

        if (m_request.getPractices() != null) {
            m_wsResponse.addWarning("Practices to be Implemented");
        }

        return m_wsResponse.ok();
    }

    /**
     * Returns false on a null session or null rights instead of throwing; otherwise the Admin
     * right decides.
     */
    @Override
    protected boolean isPermitted() {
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
