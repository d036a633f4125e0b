/*
 * Handles the deleteReport web-service call. After logging the request and checking the client, it
 * validates the reason, resolves the study from the request identifiers, optionally locks it, and
 * asks StudyRemover to delete that study's reports under the caller's user id. Early validation
 * failures return an error response at once. Exceptions thrown inside the main block are instead
 * recorded on m_wsResponse, whose isOK state then decides between the error and ok response. The
 * study is unlocked in a finally block on every exit from that block, which is why the study is
 * kept in a field and lockId is declared outside it.
 */
package com.calretro.iface.impl;

import com.calretro.iface.impl.WSResponse.ErrorType;
import com.calretro.iface.types.DeleteReportRequest;
import com.calretro.iface.types.DeleteReportResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dcprocessing.StudyRemover;
import mellevex.http.rmi.RMISubstitute;
import mellevex.util.LocalizedMessage;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of deleteReport operation.
 */
public class DeleteReport extends WSOperation<DeleteReportResponse> {

    private static final Logger logger = LogManager.getLogger("com.calretro.epws.deletereport");

    DeleteReportRequest m_request;
    /**
     * Holds the resolved study identifier; it stays null until findStudy succeeds in process and
     * is read again by the unlock in the finally block.
     */
    String m_study;

    /**
     * Constructor
     */
    public DeleteReport(WebServiceContext wsContext, DeleteReportRequest request) {
        super(wsContext, request.getContext(), DeleteReportResponse.class);

        m_request = request;
        m_study = null;
    }

    @Override
    protected boolean isPermitted() {
        // Only sessions holding the DeleteReport right may run this operation.
        return m_session.getRights().hasRight(PacsRight.DeleteReport);
    }

    // Logs the deleteReport request.
    void logRequest() {
        logger.debug("DeleteReport Request");

        // message id
        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }

        // lock option
        DeleteReportRequest.Options options = m_request.getOptions();
        if (options != null) {
            logger.debug(" Options:");

            // The lock value is logged at info level, while the rest of the request trace goes to
            // debug.
            Boolean optLock = options.isLock();
            if (optLock != null) {
                logger.info("  lock: " + optLock);
            }
        } else {
            logger.debug(" Options is [NULL]");
        }

        // study identifiers
        RecordType studyIdentifiers = m_request.getStudyIdentifiers();
        if (studyIdentifiers != null) {
            logger.debug(" StudyIdentifiers:");
            logRecordType(logger, studyIdentifiers);

        } else {
            logger.debug(" StudyIdentifiers is [NULL]");
        }

        // reason
        String reason = m_request.getReason();
        if (reason != null) {
            logger.debug(" Reason: '" + reason + "'");
        } else {
            logger.debug(" Reason is [NULL]");
        }
    }

    /**
     * Process a deleteReport request.
     */
    public DeleteReportResponse process() {
        logger.info("delete report request was received from " + m_clientIP);
        logRequest();

        // log in and check the client in the authorization option was specified
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        // Stays null when no lock is requested or when locking is refused, so the finally unlock
        // also sees null in those cases.
        String lockId = null;

        try {
            // get options
            boolean needLock = true;

            // get options
            DeleteReportRequest.Options options = m_request.getOptions();
            // Locking is on unless the request sets lock explicitly: no options or an absent lock
            // value gives needLock true, and lock=false gives false.
            if (options != null) {
                Boolean optNeedLock = options.isLock();
                if (optNeedLock != null) {
                    needLock = optNeedLock;
                }
            }

            // get reason, validate it
            String reason = m_request.getReason();
            // An empty string counts as missing, so a blank reason is rejected as a permanent
            // error before any study lookup.
            if (reason == null || reason.isEmpty()) {
                return m_wsResponse.error(ErrorType.PERMANENT, (LocalizedMessage.getEnglishMessage("DELETE_REPORTS_NO_REASON_PROVIDED")), logger);
            }

            // A null result from the inherited findStudy is treated as no matching study just
            // below.
            m_study = findStudy(m_request.getStudyIdentifiers(), true);

            if (m_study == null) {
                return m_wsResponse.error(ErrorType.PERMANENT, LocalizedMessage.getEnglishMessage("EXCEPTION_CASES_NO_SUCH_STUDY"), logger);
            }

            // Lock the study
            if (needLock) {
                // Lock contention is reported as TRANSIENT, unlike the PERMANENT validation
                // errors, because the same request may succeed once the other holder releases the
                // study.
                try {
                    // The returned lock id is what the finally block hands back to
                    // unlockStudyNoEx.
                    lockId = AkacFacade.lockStudy(m_session, m_study);
                } catch (LockException le) {
                    // If we get a lock exception, we know the study is locked by another user
                    return m_wsResponse.error(ErrorType.TRANSIENT, LocalizedMessage.getEnglishMessage("EXCEPTION_CASES_LOCK_UNAVAILABLE"));
                }
            }

            // Delete the reports
            if (!StudyRemover.rmiDeleteReports(RMISubstitute.createContext(m_session), m_study, reason, m_session.getUser().getUserId())) {
                // A false result from the remover becomes a permanent DELETE_REPORTS_FAILED error,
                // and the finally block still releases the lock.
                return m_wsResponse.error(ErrorType.PERMANENT, LocalizedMessage.getEnglishMessage("DELETE_REPORTS_FAILED"));
            }
        } catch (WSException wsEx) {
            logger.error("WS Exception: " + wsEx.getMessage());
            // The error is recorded rather than returned, so control falls through to the isOK
            // check after the finally block.
            m_wsResponse.addError(wsEx.getMessage());
        } catch (Exception ex) {
            logger.catching(Level.ERROR, ex);
            m_wsResponse.addError("An error occurred while saving data (error executing command).");
        } finally {
            // Runs on every exit from the try, including the early returns. It may therefore
            // receive a null study (reason missing or study not found) or a null lockId (no lock
            // requested or lock refused).
            AkacFacade.unlockStudyNoEx(m_session, m_study, lockId);
        }

        // create the diag response
        if (!m_wsResponse.isOK()) {
            // Reached when one of the catch blocks has recorded an error on m_wsResponse.
            logger.error("Edit failed for request received from " + m_device.getId());
            return m_wsResponse.error();
        }

        // On the success path the result value held by m_wsResponse is logged before the ok
        // response is built.
        logger.info("Sending " + m_wsResponse.getResult() + " response to " + m_device.getId());
        return m_wsResponse.ok();
    }
}
