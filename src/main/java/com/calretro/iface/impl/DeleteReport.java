/*
 * Deletes the reports of one study chosen by the request's study identifiers, recording the
 * caller's reason and user id. process() requires a non-empty reason, resolves the study UID and,
 * unless the lock option is false, locks the study first. Without locking, it only refuses when
 * the system itself holds the lock. Errors from any step are collected in m_wsResponse, and the
 * finally block releases the study lock on every path out of the try. isPermitted() requires the
 * DeleteReport right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.DeleteReportRequest;
import com.calretro.iface.types.DeleteReportResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dcprocessing.StudyRemover;
import mellevex.http.rmi.RMISubstitute;
import mellevex.util.LocalizedMessage;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteReport extends WSOperation<DeleteReportResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.deletereport");
    DeleteReportRequest m_request;
    /**
     * Study UID resolved in process(); a field so the finally block can unlock it, and null until
     * a study is found.
     */
    String m_study;

    public DeleteReport(WebServiceContext wsContext, DeleteReportRequest request) {
        super(wsContext, request.getContext(), DeleteReportResponse.class);
        m_request = request;
        m_study = null;
    }

    @Override
    protected boolean isPermitted() {
        return m_session.getRights().hasRight(PacsRight.DeleteReport);
    }

    void logRequest() {
        logger.debug("DeleteReport Request");

        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }

        // Null options, null identifiers and a null reason are each logged with a placeholder
        // rather than skipped.
        DeleteReportRequest.Options options = m_request.getOptions();
        if (options != null) {
            logger.debug(" Options:");

            Boolean optLock = options.isLock();

            if (optLock != null) {
                logger.info("  lock: " + optLock);
            }
        } else {
            logger.debug(" Options is [NULL]");
        }

        RecordType studyIdentifiers = m_request.getStudyIdentifiers();
        if (studyIdentifiers != null) {
            logger.debug(" StudyIdentifiers:");
            logRecordType(logger, studyIdentifiers);
        } else {
            logger.debug(" StudyIdentifiers is [NULL]");
        }

        String reason = m_request.getReason();
        if (reason != null) {
            logger.debug(" Reason: '" + reason + "'");
        } else {
            logger.debug(" Reason is [NULL]");
        }
    }

    public DeleteReportResponse process() {
        logger.info("delete report request was received from " + m_clientIP);

        logRequest();

        if (!checkClient()) {
            return m_wsResponse.error();
        }

        // Declared outside the try so finally can pass it to the unlock call; stays null when
        // locking is off or fails.
        String lockId = null;

        try {
            // Locking is on unless the request explicitly sets lock=false; options present with
            // lock unset still lock.
            boolean needLock = true;
            DeleteReportRequest.Options options = m_request.getOptions();
            if (options != null) {
                Boolean optNeedLock = options.isLock();
                if (optNeedLock != null) {
                    needLock = optNeedLock;
                }
            }

            String reason = m_request.getReason();
            // Only null or "" are rejected here; a whitespace-only reason such as " " is accepted.
            if (reason == null || reason.isEmpty()) {
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        LocalizedMessage.getEnglishMessage("DELETE_REPORTS_NO_REASON_PROVIDED"),
                        logger);
            }

            m_study = findStudy(m_request.getStudyIdentifiers(), true);
            if (m_study == null) {
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        LocalizedMessage.getEnglishMessage("EXCEPTION_CASES_NO_SUCH_STUDY"),
                        logger);
            }

            if (needLock) {
                try {
                    // A held lock is reported as TRANSIENT, so the caller may retry later.
                    lockId = AkacFacade.lockStudy(m_session, m_study);
                } catch (LockException le) {
                    return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT,
                            LocalizedMessage.getEnglishMessage("EXCEPTION_CASES_LOCK_UNAVAILABLE"));
                }
            } else { // if not locking, then it's advisable to check the lock anyway
                try {
                    // Only a lock owned by "@system" blocks the deletion; a lock held by any other
                    // owner is ignored when locking is off.
                    LockDescriptor lockInfo = AkacFacade.getLockInfo(m_session, m_study);
                    if ("@system".equals(lockInfo.getLockOwner())) {
                        return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT,
                                "The study is locked by the system", logger);
                    }
                } catch (Exception e) {
                    // if lock info throws, then there is none
                }
            }

            // A false result from the remover becomes a PERMANENT failure; its reason and the
            // session's user id travel with the call.
            if (!StudyRemover.rmiDeleteReports(RMISubstitute.createContext(m_session), m_study,
                    reason, m_session.getUser().getUserId())) {
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        LocalizedMessage.getEnglishMessage("DELETE_REPORTS_FAILED"));
            }
        } catch (WSException wsEx) {
            // WSException messages reach the caller as-is; any other exception is logged with its
            // stack and replaced by a generic message.
            logger.error("WS Exception: " + wsEx.getMessage());
            m_wsResponse.addError(wsEx.getMessage());
        } catch (Exception ex) {
            logger.catching(Level.ERROR, ex);
            m_wsResponse.addError("An error occurred while saving data (error executing command).");
        } finally {
            // Runs after every early return in the try as well, with lockId still null if no lock
            // was taken and m_study null if no study was found.
            AkacFacade.unlockStudyNoEx(m_session, m_study, lockId);
        }

        // Errors added by the catch blocks leave the response not OK, which turns into an error
        // reply here.
        if (!m_wsResponse.isOK()) {
            logger.error("Edit failed for request received from " + m_device.getId());
            return m_wsResponse.error();
        } else {
            logger.info("Sending " + m_wsResponse.getResult() + " response to " + m_device.getId());
        }

        return m_wsResponse.ok();
    }
}
