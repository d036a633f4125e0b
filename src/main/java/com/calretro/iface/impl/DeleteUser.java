/*
 * Handles the deleteUser web-service call. After logging and the client check, it fetches the
 * user-manager facade through the Connector and asks it to delete the named user, passing the
 * session's envelope. Insufficient-rights, session and not-found failures from the facade become a
 * permanent error carrying the exception's message; success returns an ok response.
 */
package com.calretro.iface.impl;

import com.calretro.iface.impl.WSResponse.ErrorType;
import com.calretro.iface.types.DeleteUserRequest;
import com.calretro.iface.types.DeleteUserResponse;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of deleteUser operation.
 */
public class DeleteUser extends WSOperation<DeleteUserResponse> {

    private static final Logger logger = LogManager.getLogger("com.calretro.epws.deleteuser");
    DeleteUserRequest m_request;

    /**
     * Constructor
     */
    public DeleteUser(WebServiceContext wsContext, DeleteUserRequest request) {
        super(wsContext, request.getContext(), DeleteUserResponse.class);

        m_request = request;
    }

    // Logs the deleteUser request.
    void logRequest() {
        logger.debug("deleteUser Request");

        // message id
        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }

        // id
        if (m_request.getUser() != null) {
            logger.debug(" User: " + m_request.getUser());
        } else {
            logger.debug(" User is [NULL]");
        }
    }

    /**
     * Process a request.
     */
    public DeleteUserResponse process() {
        logger.info("deleteUser request was received from " + m_clientIP);
        logRequest();

        // log in and check the client in the authentication option was specified
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        // The facade is looked up on each request from Connector.getInstance() by its Caller key
        // and cast to UserManagerFacade.
        UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);

        try {
            um.deleteUser(m_session.getEnvelope(), m_request.getUser());
        } catch (InsufficientRightsException | SessionException | NotFoundException e) {
            // All three caught types are read through EPException, so one message serves both the
            // log line and the error response.
            logger.info("DeleteUser: " + ((EPException) e).getMessage());
            return m_wsResponse.error(ErrorType.PERMANENT, ((EPException) e).getMessage(), logger);
        }

        logger.info("Deleted user [" + m_request.getUser() + "] succesfully");

        return m_wsResponse.ok();
    }

    @Override
    protected boolean isPermitted() {
        // Deleting users requires the Admin right rather than a Delete right.
        return (m_session.getRights().hasRight(PacsRight.Admin));
    }
}
