/*
 * Handles the deleteStudy web-service call. After logging and the client check, it resolves one
 * study from the request identifiers and passes it to StudyToolbox.deleteStudies in one of three
 * modes chosen by the request options. The modes differ only in the rules argument and the final
 * flag of that call, and an unknown mode is rejected at once as a permanent error. Exceptions
 * raised while resolving or deleting are recorded on m_wsResponse, and its isOK state then decides
 * between the error and ok response.
 */
package com.calretro.iface.impl;

import com.calretro.iface.impl.WSResponse.ErrorType;
import com.calretro.iface.types.DeleteStudyRequest;
import com.calretro.iface.types.DeleteStudyResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.jsputil.StudyToolbox;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of deleteStudy operation.
 */
public class DeleteStudy extends WSOperation<DeleteStudyResponse> {

    private static final Logger logger = LogManager.getLogger("com.calretro.epws.deletestudy");

    DeleteStudyRequest m_request;

    /**
     * Constructor
     */
    protected DeleteStudy(WebServiceContext wsContext, DeleteStudyRequest request) {
        super(wsContext, request.getContext(), DeleteStudyResponse.class);

        m_request = request;
    }

    // Obtains permission to execute this operation.
    @Override
    protected boolean isPermitted() {
        // Uses the Delete right shared with DeleteObject, whereas report deletion checks its own
        // DeleteReport right.
        return (m_session.getRights().hasRight(PacsRight.Delete));
    }

    // Logs the delete study request.
    void logRequest() {
        logger.debug("Delete Request");

        // message id
        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }

        DeleteStudyRequest.Options options = m_request.getOptions();
        if (options != null) {
            logger.debug("  Options:");

            String mode = options.getMode();
            if (mode != null) {
                logger.debug("  Mode: " + mode);
            } else {
                logger.debug(" Mode is [NULL]");
            }

        } else {
            logger.debug(" Options is [NULL]");
        }

        // query identifiers
        RecordType studyIdentifiers = m_request.getStudyIdentifiers();
        if (studyIdentifiers != null) {
            logger.debug(" StudyIdentifiers:");
            logRecordType(logger, studyIdentifiers);

        } else {
            logger.debug(" Identifiers is [NULL]");
        }
    }

    // Process a delete study request.
    public DeleteStudyResponse process() {
        logger.info("delete study request was received from " + m_clientIP);
        logRequest();

        // log in and check the client in the authorization option was specified
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        try {
            String study;

            // A null result means no study matched the identifiers, and the request ends as a
            // permanent error.
            study = findStudy(m_request.getStudyIdentifiers(), true);

            if (study == null) {
                return m_wsResponse.error(ErrorType.PERMANENT, "No matching study was found", logger);
            }

            logger.info("Study UID: " + study);

            /*
             *  There are multiple modes for delete:
             *  - 'local' (default) - regular delete
             *  - 'keepReports' - delete study, but keep reports
             *  - 'immediate' - invalidate the study immediately
             */

            // load the options
            String mode = null;

            // Catching Throwable also covers a request whose options are null; in that case the
            // getMode call throws and mode stays null.
            try {
                mode = m_request.getOptions().getMode();
            } catch (Throwable e) { /* ignore */ }

            // Null is replaced by local, so the switch below never receives null, which a switch
            // on a String would reject with an exception.
            if (mode == null)
                mode = "local"; // default is local delete

            // deleteStudies takes an array, so the single resolved study is wrapped in a
            // one-element array.
            String[] studies = {study}; // the array of studies to be deleted

            switch (mode) {
                case "local":
                    // regular (local) delete
                    logger.info("Regular (local) delete");
                    // Local mode passes null rules and false as the final flag, which is the
                    // baseline the other two modes vary.
                    StudyToolbox.deleteStudies(m_session, studies, m_session.getUser().getUserId(), false, null, false);
                    break;

                case "keepReports":
                    // delete, but keep the reports
                    logger.info("Delete but keep reports");
                    // keepReports differs from local only in that the rules array holds the single
                    // entry "!report".
                    String[] rules = {"!report"};
                    StudyToolbox.deleteStudies(m_session, studies, m_session.getUser().getUserId(), false, rules, false);
                    break;

                case "immediate":
                    // invalidate the study
                    logger.info("Invalidate (delete immediate)");
                    // immediate differs from local only in passing true as the final flag.
                    StudyToolbox.deleteStudies(m_session, studies, m_session.getUser().getUserId(), false, null, true);
                    break;

                default:
                    // unsupported mode
                    DeleteStudyResponse response = m_wsResponse.error(ErrorType.PERMANENT, "Unrecognized delete mode '" + mode + "'", logger);
                    // Returns straight away, since nothing has been deleted and the isOK check
                    // below is not needed.
                    return response;
            }
        } catch (WSException wsEx) {
            logger.error("WS Exception: " + wsEx.getMessage());
            // The exception message is recorded, not returned, so the isOK check below produces
            // the error response.
            m_wsResponse.addError(wsEx.getMessage());
        } catch (Exception ex) {
            logger.catching(Level.ERROR, ex);
            m_wsResponse.addError("An error occurred while deleting study (error executing command).");
        }

        // create the diag response
        if (!m_wsResponse.isOK()) {
            // Reached only when one of the catch blocks has recorded an error.
            logger.error("Delete failed for request received from " + m_device.getId());
            return m_wsResponse.error();
        }

        logger.info("Sending " + m_wsResponse.getResult() + " response to " + m_device.getId());
        return m_wsResponse.ok();
    }
}
