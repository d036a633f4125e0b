/*
 * Applies a web-service edit request to one existing study record. `process` logs the request and
 * checks the client. It then reads the options with their defaults, resolves the study from the
 * identifiers, optionally locks it, and loads the stored record. It checks the record type and the
 * status change, applies the field values and commits. A lock taken here is handed to the commit
 * with an unlock flag. If the method leaves before that handoff, the finally block releases the
 * lock. Errors collect on the inherited response object, whose state decides whether an error or
 * ok result is returned.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.EditRequest;
import com.calretro.iface.types.EditResponse;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.common.interfaces.AkacFacade;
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

public class Edit extends WSOperation<EditResponse>
{
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.edit");

    /**
     * `m_study` starts null and is set by `process` once a study is found; the finally block
     * passes it to the unlock call.
     */
    EditRequest     m_request;
    String          m_study;

    public Edit(WebServiceContext wsContext, EditRequest request)
    {
        super(wsContext, request.getContext(), EditResponse.class);
        m_request   = request;
        m_study     = null;
    }

    /**
     * Header lines go out at debug level, but the three option values are logged at info; lock and
     * edit mode are not logged here, only later in `process`.
     */
    void logRequest()
    {
        logger.debug("Edit Request");

        if (m_messageID != null) 
        {
            logger.debug(" Message ID: " + m_messageID);
        } 
        else 
        {
            logger.debug(" Message ID is [NULL]");    
        }
        
        EditRequest.Options options = m_request.getOptions();
        if (options != null) 
        {
            logger.debug(" Options:");
            String  optStatusBackward   = options.getStatusBackward();
            String  optStudyRecordType  = options.getStudyRecordType();
            Boolean optEnableOrderToStudy = options.isEnableOrderToStudy();
            
            if (optStatusBackward  != null) logger.info("  StatusBackward: " + optStatusBackward);
            if (optStudyRecordType != null) logger.info("  StudyRecordType: " + optStudyRecordType);
            if (optEnableOrderToStudy != null) logger.info("  EnableOrderToStudy: " + optEnableOrderToStudy);
        }
        else {
            logger.debug(" Options is [NULL]");    
        }

        RecordType studyIdentifiers = m_request.getIdentifiers();
        if (studyIdentifiers != null) 
        {
            logger.debug(" Identifiers:");
            logRecordType(logger, studyIdentifiers);
        }
        else {
            logger.debug(" Identifiers is [NULL]");    
        }
        
        RecordType data = m_request.getData();
        if (data != null) 
        {
            logger.debug(" Data:");
            logRecordType(logger, data);
        }
        else {
            logger.debug(" Data is [NULL]");    
        }
    }
    
    public EditResponse process() 
    {
        logger.info("edit request was received from " + m_clientIP);
        logRequest();

        // A failed client check returns an error before any option is read or any lock is taken.
        if (!checkClient())
            return (EditResponse) m_wsResponse.error();
        
        // `lockId` is non-null only while this method owns a lock it must release itself; the
        // finally block depends on this.
        String lockId = null;
        try
        {
            String  optStatusBackward   = null;
            String  optStudyRecordType  = null;
            // These defaults hold unless Options is present and the individual value is non-null:
            // DEFAULT edit mode, locking on, order-to-study conversion off.
            CommitStudyCall.EditMode  editMode = CommitStudyCall.EditMode.DEFAULT;
            boolean needLock            = true;
            boolean enableOrderToStudy  = false;

            EditRequest.Options options = m_request.getOptions();
            if (options != null) 
            {
                optStatusBackward   = options.getStatusBackward();
                optStudyRecordType  = options.getStudyRecordType();

                Boolean optNeedLock = options.isLock();
                if (optNeedLock != null) {
                    needLock = optNeedLock;
                }
                if (options.isEnableOrderToStudy() != null) {
                    enableOrderToStudy = options.isEnableOrderToStudy();
                }

                // The match ignores case; any other value, including null, keeps DEFAULT.
                String optEditMode = options.getEditMode();
                if ("soft".equalsIgnoreCase(optEditMode)) {
                    editMode = CommitStudyCall.EditMode.SOFT;
                } 
                else if ("hard".equalsIgnoreCase(optEditMode)) {
                    editMode = CommitStudyCall.EditMode.HARD;
                }
            }

            // Defaults are applied after parsing, so a missing Options block and a missing single
            // field behave alike: "reject" refuses backward status, and "any" skips the record
            // type check.
            if (optStatusBackward == null)  optStatusBackward = "reject";
            if (optStudyRecordType == null) optStudyRecordType = "any";
            logger.info("option StatusBackward: " + optStatusBackward);
            logger.info("option StudyRecordType: " + optStudyRecordType);
            logger.info("option EditMode: " + editMode.name());
            logger.info("option NeedLock: " + needLock);
            logger.info("option EnableOrderToStudy: " + enableOrderToStudy);

            logger.info("Message ID: " + m_messageID);
            // A null result means no study matched; the error is permanent and nothing has been
            // locked yet.
            m_study = findStudy(m_request.getIdentifiers(), true);
            if (m_study == null) {
                return (EditResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No matching study was found", logger);
            }
            logger.info("Study UID: " + m_study);

            Map<String, String> params = new HashMap<String, String>();
            // If two pairs share a colid, the later value overwrites the earlier one in the map.
            for (FieldIDValuePairType fv : m_request.getData().getField())
            {
                params.put(fv.getColid(), fv.getValue());
                logger.debug("[" + fv.getColid() + "]:='" + fv.getValue() + "'");
            }

            if (needLock)
            {
                // A `LockException` gives the "locked" transient error; any other exception is
                // swallowed so that `lockId` stays null and the "could not be locked" error
                // follows.
                try {
                    lockId = AkacFacade.lockStudy(m_session, m_study);
                }
                catch (LockException e) {
                    return (EditResponse) m_wsResponse.error(WSResponse.ErrorType.TRANSIENT, "The study is locked", logger);
                }
                catch (Exception e) {
                    // Do nothing, a generic error will be returned below (see lockId == null)
                }
                if (lockId == null) {
                    return (EditResponse) m_wsResponse.error(WSResponse.ErrorType.TRANSIENT, "The study could not be locked", logger);
                }
            }

            // The record is loaded from the stored row keyed only by the study UID, so its old
            // values reflect stored data before the request's fields are applied.
            SingleStudyDataSource dataSource = new SingleStudyDataSource(m_session, "pacsStudyEdit.Order");
            DcmLDSEntry ldsEntry = new DcmLDSEntry(m_session, dataSource);
            StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);

            List<String> studyRowId = new LinkedList<String>();
            studyRowId.add(m_study);
            studyRecord.initFromExisting(studyRowId);

            // Check order/study record type
            int oldStatus = 0;
            // A missing STAT reads as "0"; an unparseable value leaves `oldStatus` at 0 and is
            // only logged. A negative status marks an order, and zero or above marks a study.
            try {
                oldStatus = Integer.parseInt(studyRecord.getOldValue("STAT", "0"));
            }
            catch (Throwable th) {
                logger.debug(" Invalid old status: " + studyRecord.getOldValue("STAT", null));
            }
            // "order" requires a negative old status, and "study" requires zero or above; any
            // other value, such as "any", skips both checks.
            if ("order".equalsIgnoreCase(optStudyRecordType)) {
                if (oldStatus >= 0) { // This is a study - not an order
                    return (EditResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "The order is already completed", logger);
                }
            }
            else if ("study".equalsIgnoreCase(optStudyRecordType)) {
                if (oldStatus < 0) { // This is an order - not a study
                    return (EditResponse) m_wsResponse.error(null, "The order was not yet completed", logger);
                }
            }

            // Field values are applied only after the old status has been read, so `getOldValue`
            // and `getCurrentValue` can differ from here on.
            studyRecord.initFromMap(params);

            // Check if the status went backward
            int newStatus = 0;
            try {
                newStatus = Integer.parseInt(studyRecord.getCurrentValue("STAT", "0"));
            }
            catch (Throwable th) {
                logger.debug(" Invalid new status: " + studyRecord.getCurrentValue("STAT", null));
            }
            // Example: with old status 50, new status 20 and "reject", the request fails
            // permanently; any other StatusBackward value lets the status drop.
            if ("reject".equalsIgnoreCase(optStatusBackward) && newStatus < oldStatus) 
            {
                return (EditResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Status cannot be set backward", logger);
            }
            // Example: with old status -1 and new status 10, the request is rejected unless
            // EnableOrderToStudy is true; a new status of -2 passes.
            if (!enableOrderToStudy && oldStatus < 0 && 0 <= newStatus) 
            {
                return (EditResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Study status cannot be set for an Order", logger);
            }

            studyRecord.setEditMode(editMode);
            // The lock id goes to the commit with an unlock flag; clearing `lockId` stops the
            // finally block from releasing the same lock a second time. Without a lock, lock
            // checking is turned off for the commit.
            if (needLock) 
            {
                studyRecord.setLockID(lockId);
                studyRecord.setUnlock(true);
                lockId = null; // Will be unlocked by the server
            }
            else 
            {
                studyRecord.setCheckLock(false);
            }
            
            // The commit returns the changed fields; each is logged with its current value, or
            // "---" if it has none.
            Set<FieldInstancePointer> changes = ldsEntry.commit();
            for (FieldInstancePointer fp : changes) 
            {
                String newValue = studyRecord.getCurrentValue(fp.m_sfieldID, "---");
                logger.debug(" Modified " + fp.m_sfieldID + " := " + newValue);
            }            
        }
        catch (WSException wsEx) 
        {
            logger.error("WS Exception: " + wsEx.getMessage());
            // The exception message becomes a response error. Generic exceptions get a fixed
            // message instead, and both paths fall through to the `isOK` check below.
            m_wsResponse.addError(wsEx.getMessage());
        }
        catch (Exception ex)
        {
            logger.catching(Level.ERROR, ex);
            m_wsResponse.addError("An error occurred while saving data (error executing command).");
        }
        finally 
        {
            // This also runs on the early returns after locking, such as a rejected record type or
            // status, and releases the lock without throwing.
            if (lockId != null) {
                // We have a pending lock (should be unlocked now)
                AkacFacade.unlockStudyNoEx(m_session, m_study, lockId);
            }            
        }

        if (!m_wsResponse.isOK())
        {
            logger.error("Edit failed for request received from " + m_device.getId());
            return (EditResponse) m_wsResponse.error();
        }

        logger.info("Sending " + m_wsResponse.getResult() + " response to " + m_device.getId());
        return (EditResponse) m_wsResponse.ok();
    }    
    
    /**
     * Only sessions holding the Edit right may run this operation.
     */
    @Override
    protected boolean isPermitted()
    {
        return m_session.getRights().hasRight(PacsRight.Edit);
    }
}
