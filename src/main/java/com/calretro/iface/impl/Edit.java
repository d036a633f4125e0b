/*
 * Updates field values of an existing study or order from a web-service request. process() reads
 * the options and their defaults, resolves the study and gathers the requested field values. It
 * then either locks the study or checks that the system holds no lock, and loads the record
 * through SingleStudyDataSource and DcmLDSEntry. The STAT field is checked against the record-type
 * and backward-status rules, with a negative status meaning an order. Finally the values are
 * applied and committed, with the lock handed to the record so the commit releases it.
 * isPermitted() requires the Edit right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.EditRequest;
import com.calretro.iface.types.EditResponse;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;

import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.layout.datasource.pointer.FieldInstancePointer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Edit extends WSOperation<EditResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.edit");
    EditRequest m_request;
    /**
     * Study UID found in process(); a field so the finally block can release its lock.
     */
    String m_study;

    public Edit(WebServiceContext wsContext, EditRequest request) {
        super(wsContext, request.getContext(), EditResponse.class);
        m_request = request;
        m_study = null;
    }

    void logRequest() {
        logger.debug("Edit Request");

        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }

        // Only statusBackward, studyRecordType and enableOrderToStudy are logged here; lock and
        // edit mode are logged later in process().
        EditRequest.Options options = m_request.getOptions();
        if (options != null) {
            logger.debug(" Options:");

            String optStatusBackward = options.getStatusBackward();
            String optStudyRecordType = options.getStudyRecordType();
            Boolean optEnableOrderToStudy = options.isEnableOrderToStudy();

            if (optStatusBackward != null) {
                logger.info("  StatusBackward: " + optStatusBackward);
            }

            if (optStudyRecordType != null) {
                logger.info("  StudyRecordType: " + optStudyRecordType);
            }

            if (optEnableOrderToStudy != null) {
                logger.info("  EnableOrderToStudy: " + optEnableOrderToStudy);
            }
        } else {
            logger.debug(" Options is [NULL]");
        }

        RecordType studyIdentifiers = m_request.getIdentifiers();
        if (studyIdentifiers != null) {
            logger.debug(" Identifiers:");
            logRecordType(logger, studyIdentifiers);
        } else {
            logger.debug(" Identifiers is [NULL]");
        }

        RecordType data = m_request.getData();
        if (data != null) {
            logger.debug(" Data:");
            logRecordType(logger, data);
        } else {
            logger.debug(" Data is [NULL]");
        }
    }

    /**
     * Fields values update for studies and orders. If the chosen study does not exist,
     * <faultstring>No matching study was found</faultstring>
     * If the study is locked:
     * <faultstring>The study is locked</faultstring>
     * If the value for STAT field goes backwards and statusBackward is "reject":
     * <faultstring>Status cannot be set backward</faultstring>
     * Turning an order into a study must be explicitly enabled:
     * <faultstring>Study status cannot be set for an Order</faultstring>
     * <p>
     * <options statusBackward="accept" studyRecordType="any">
     *
     * @return the response to send back
     */
    public EditResponse process() {
        logger.info("edit request was received from " + m_clientIP);

        logRequest();

        if (!checkClient()) {
            return m_wsResponse.error();
        }

        // Non-null only while this method itself still owns the lock; the finally block releases
        // it in that case.
        String lockId = null;

        try {
            String optStatusBackward = null;
            String optStudyRecordType = null;
            // Stays DEFAULT unless editMode is "soft" or "hard" in any letter case; null or any
            // other text keeps DEFAULT.
            CommitStudyCall.EditMode editMode = CommitStudyCall.EditMode.DEFAULT;
            boolean needLock = true;
            boolean enableOrderToStudy = false;
            EditRequest.Options editOptions = m_request.getOptions();
            if (editOptions != null) {
                optStatusBackward = editOptions.getStatusBackward();
                optStudyRecordType = editOptions.getStudyRecordType();

                // Locking is on unless lock=false is sent explicitly.
                Boolean optNeedLock = editOptions.isLock();
                if (optNeedLock != null) {
                    needLock = optNeedLock;
                }

                if (editOptions.isEnableOrderToStudy() != null) {
                    enableOrderToStudy = editOptions.isEnableOrderToStudy();
                }

                String optEditMode = editOptions.getEditMode();
                if ("soft".equalsIgnoreCase(optEditMode)) {
                    editMode = CommitStudyCall.EditMode.SOFT;
                } else if ("hard".equalsIgnoreCase(optEditMode)) {
                    editMode = CommitStudyCall.EditMode.HARD;
                }
            }

            if (optStatusBackward == null) {
                optStatusBackward = "reject"; // reject is the default
            }

            if (optStudyRecordType == null) {
                optStudyRecordType = "any"; // any is the default
            }

            logger.info("option StatusBackward: " + optStatusBackward);
            logger.info("option StudyRecordType: " + optStudyRecordType);
            logger.info("option EditMode: " + editMode.name());
            logger.info("option NeedLock: " + needLock);
            logger.info("option EnableOrderToStudy: " + enableOrderToStudy);
            logger.info("Message ID: " + m_messageID);

            // A null result means no study matched the identifiers; this is reported as PERMANENT.
            m_study = findStudy(m_request.getIdentifiers(), true);
            if (m_study == null) {
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        "No matching study was found", logger);
            }

            logger.info("Study UID: " + m_study);

            Map<String, String> params = new HashMap<>();

            // Request fields are keyed by column id; if a colid repeats, the last value sent wins.
            for (FieldIDValuePairType fv : m_request.getData().getField()) {
                params.put(fv.getColid(), fv.getValue());
                logger.debug("[" + fv.getColid() + "]:='" + fv.getValue() + "'");
            }

            if (needLock) {
                try {
                    // A LockException means another owner holds the lock; any other exception
                    // leaves lockId null, which the next check reports as "could not be locked".
                    lockId = AkacFacade.lockStudy(m_session, m_study);
                } catch (LockException e) {
                    return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT,
                            "The study is locked", logger);
                } catch (Exception e) {
                    // ok to continue, lockId will be null
                }

                if (lockId == null) {
                    return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT,
                            "The study could not be locked", logger);
                }
            } else { // if not locking, then it's advisable to check the lock anyway
                try {
                    LockDescriptor lockInfo = AkacFacade.getLockInfo(m_session, m_study);
                    // Only a lock owned by "@system" blocks the edit when locking is off; failure
                    // to read lock info is treated as no lock.
                    if ("@system".equals(lockInfo.getLockOwner())) {
                        return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT,
                                "The study is locked by the system", logger);
                    }
                } catch (Exception e) {
                    // if lock info throws, then there is none
                }
            }

            SingleStudyDataSource dataSource = new SingleStudyDataSource(m_session, "pacsStudyEdit"
                    + ".Order");
            // The entry wraps the data source; the study record is added to it and later committed
            // through it.
            DcmLDSEntry ldsEntry = new DcmLDSEntry(m_session, dataSource);

            StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);
            List<String> studyRowId = new LinkedList<>();
            studyRowId.add(m_study);
            // Loads the stored record using the study UID as its only row id.
            studyRecord.initFromExisting(studyRowId);

            int oldStatus = 0;
            try {
                // A missing STAT reads as "0"; an unparsable value is logged and oldStatus stays
                // 0. Negative values mark an order.
                oldStatus = Integer.parseInt(studyRecord.getOldValue("STAT", "0"));
            } catch (Throwable th) {
                logger.debug(" Invalid old status: " + studyRecord.getOldValue("STAT", null));
            }
            // studyRecordType "order" requires a negative stored status and "study" requires zero
            // or more. For example, "order" with a stored STAT of 20 is refused, and "any" skips
            // both checks.
            if ("order".equalsIgnoreCase(optStudyRecordType)) {
                if (oldStatus >= 0) {
                    return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                            "The order is already completed", logger);
                }
            } else if ("study".equalsIgnoreCase(optStudyRecordType)) {
                if (oldStatus < 0) {
                    return m_wsResponse.error(null, "The order was not yet completed", logger);
                }
            }

            // Request values are applied only after the stored status has been read, and the new
            // status is read afterwards.
            studyRecord.initFromMap(params);

            int newStatus = 0;
            try {
                // Parsed the same way as the old status, with missing or unparsable values giving
                // 0.
                newStatus = Integer.parseInt(studyRecord.getCurrentValue("STAT", "0"));
            } catch (Throwable th) {
                logger.debug(" Invalid new status: " + studyRecord.getCurrentValue("STAT", null));
            }
            // With the default "reject", a drop in STAT is refused: stored 30, requested 20 fails.
            // Any other statusBackward value, such as "accept", allows it.
            if ("reject".equalsIgnoreCase(optStatusBackward) && newStatus < oldStatus) {
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        "Status cannot be set backward", logger);
            }

            // Turning an order into a study needs enableOrderToStudy. For example, stored -1 and
            // requested 0 is refused by default.
            if (!enableOrderToStudy && oldStatus < 0 && 0 <= newStatus) {
                return m_wsResponse.error(WSResponse.ErrorType.PERMANENT,
                        "Study status cannot be set for an Order", logger);
            }

            studyRecord.setEditMode(editMode);

            // Ownership of the lock passes to the record, which is told to unlock on commit.
            // lockId is cleared so the finally block does not release it a second time.
            if (needLock) {
                studyRecord.setLockID(lockId);
                studyRecord.setUnlock(true);
                lockId = null;
            } else {
                // Without locking, the record is told not to check the lock at commit.
                studyRecord.setCheckLock(false);
            }

            // The commit returns the changed fields, each logged with its current value or "---"
            // if it has none.
            Set<FieldInstancePointer> changes = ldsEntry.commit();
            for (FieldInstancePointer fp : changes) {
                logger.debug(" Modified " + fp.m_sfieldID + " := " + studyRecord.getCurrentValue(fp.m_sfieldID, "---"));
            }
        } catch (WSException wsEx) {
            logger.error("WS Exception: " + wsEx.getMessage());
            m_wsResponse.addError(wsEx.getMessage());
        } catch (Exception ex) {
            logger.catching(Level.ERROR, ex);
            m_wsResponse.addError("An error occurred while saving data (error executing command).");
        } finally {
            // Reached with a lock still held only when the method exits after locking but before
            // the handoff, for example when a status check fails.
            if (lockId != null) {
                AkacFacade.unlockStudyNoEx(m_session, m_study, lockId);
            }
        }

        if (!m_wsResponse.isOK()) {
            logger.error("Edit failed for request received from " + m_device.getId());
            return m_wsResponse.error();
        } else {
            logger.info("Sending " + m_wsResponse.getResult() + " response to " + m_device.getId());
        }

        return m_wsResponse.ok();
    }

    /**
     * Only the Edit right is consulted.
     */
    @Override
    protected boolean isPermitted() {
        return m_session.getRights().hasRight(PacsRight.Edit);
    }
}
