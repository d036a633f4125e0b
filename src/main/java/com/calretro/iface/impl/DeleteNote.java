/*
 * Deletes one note from a study found by identifier fields. process requires a non-blank NoteID
 * and at least one identifier field, then finds the study entry and locks the study. It checks
 * that a note with that ID exists and deletes it in the session user's name. The finally block
 * releases the lock on every exit path, and a failed unlock adds an error that turns the normal
 * result into an error response. Requires the Admin right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.DeleteNoteRequest;
import com.calretro.iface.types.DeleteNoteResponse;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dcprocessing.StudyNotes;
import mellevex.exception.IMException;
import mellevex.util.StudyEntry;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteNote extends WSOperation<DeleteNoteResponse> {

    private final Logger logger =  LogManager.getLogger("com.calretro.epws.deleteNote");

    private final DeleteNoteRequest request;

    public DeleteNote(WebServiceContext m_wsContext, DeleteNoteRequest request) {
        super(m_wsContext, request.getContext(), DeleteNoteResponse.class);
        this.request = request;
    }

    public DeleteNoteResponse process() {
        logRequest();
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        if (request.getNoteID() == null || request.getNoteID().isBlank()) {
            logger.info("Missing NoteID!");
            return m_wsResponse.error("Missing NoteID!");
        }

        // The identifier record must exist and hold at least one field before any lookup is tried.
        if (request.getIdentifiers() == null || request.getIdentifiers().getField() == null || request.getIdentifiers().getField().isEmpty()) {
            logger.info("No Identifiers were provided!");
            return m_wsResponse.error("No Identifiers were provided!");
        }

        String lockId = null;
        StudyEntry study = null;
        String noteId = request.getNoteID();
        RecordType identifiers = request.getIdentifiers();

        try {
            study = this.findStudyEntry(identifiers, false);
            // A missing study returns before any lock is taken, so the finally block skips
            // unlocking.
            if (study == null) {
                return m_wsResponse.error("The requested Study or Order does not exits.");
            }

            // The lock is held across both the existence check and the delete.
            lockId = AkacFacade.lockStudy(m_session, study.getStudy());

            // Note IDs are compared with equals, so the match is exact and case-sensitive.
            if (StudyNotes.getNotes(study.getStudy()).stream().noneMatch(note -> note.getId().equals(noteId))) {
                return m_wsResponse.error("There is no matching note with noteID: "+noteId);
            }

            // The session user's ID is passed along with the delete.
            final boolean result = StudyNotes.deleteNote(study.getStudy(), noteId, m_session.getUser().getUserId());
            if (!result) {
                return m_wsResponse.error("Could not delete Note!");
            }
        } catch (WSException | SessionException | ClassNotFoundException e ) {
            logger.error(e);
            return m_wsResponse.error(e.getMessage());
        } catch (LockException e) {
            logger.error("Could not lock study or order!", e);
            return m_wsResponse.error("Could not lock study or order: " +e.getMessage());
        } catch (RMIException | IMException | SQLException | IOException e) {
            logger.error("Could not delete Note from study or order!", e);
            return m_wsResponse.error("Could not delete Note to study or order: " +e.getMessage());
        } finally {
            boolean result = true;
            // An unlock is tried only when the lock succeeded, that is, when both study and lockId
            // are set.
            if (study != null && lockId != null) {
                result = AkacFacade.unlockStudyNoEx(m_session, study.getStudy(), lockId);
            }
            if (!result) {
                m_wsResponse.addError("Could not unlock study: "+study);
            }
        }

        // On the normal path a failed unlock has added an error, so the operation reports an error
        // even though the note was deleted.
        if (!m_wsResponse.isOK()) {
            return m_wsResponse.error();
        }
        return m_wsResponse.ok();
    }

    /**
     * Logs the message ID, the NoteID and each identifier field as colid: value.
     */
    private void logRequest() {
        logger.debug("ListNote Request");
        logger.debug(" Message ID: {}", m_messageID);
        logger.debug(" NoteID: {}", request.getNoteID());
        if (request.getIdentifiers() != null && request.getIdentifiers().getField() != null) {
            for (FieldIDValuePairType field : request.getIdentifiers().getField()) {
                logger.debug("{}: {}", field.getColid(), field.getValue());
            }
        }
        else {
            logger.debug(" Identifiers: [NULL]");
        }
    }

    @Override
    protected boolean isPermitted() {
        return m_session.getRights().hasRight(PacsRight.Admin);
    }
}
