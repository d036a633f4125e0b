/*
 * Lists the notes stored for a study found from record identifiers. process checks the client and
 * rejects a request without identifier fields. It then finds the study entry with findStudyEntry,
 * loads its notes through StudyNotes and maps each one with createNote into the web-service Note
 * type. createResponse packs the mapped list through NoteListWrapper. Lookup failures and storage
 * errors become error responses carrying the exception message.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.GetNotesRequest;
import com.calretro.iface.types.GetNotesResponse;
import com.calretro.iface.types.Note;
import com.calretro.iface.types.NoteList;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dcprocessing.StudyNotes;
import mellevex.exception.IMException;
import mellevex.util.StudyEntry;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the GetNotes()-operation.
 */
public class GetNotes extends WSOperation<GetNotesResponse> {

    private final Logger logger = LogManager.getLogger("com.calretro.epws.listNote");
    private final GetNotesRequest request;

    public GetNotes(WebServiceContext wsContext, GetNotesRequest request) {
        super(wsContext, request.getContext(), GetNotesResponse.class);
        this.request = request;
    }

    public GetNotesResponse process() {
        logRequest();

        if (!checkClient()) {
            return m_wsResponse.error();
        }

        // Null identifiers, a null field list and an empty field list are all rejected before any
        // lookup.
        if (request.getIdentifiers() == null || request.getIdentifiers().getField() == null || request.getIdentifiers().getField().isEmpty()) {
            return m_wsResponse.error("No Identifiers were provided!");
        }

        try {
            RecordType identifiers = request.getIdentifiers();

            StudyEntry study = findStudyEntry(identifiers, false);
            // A null result from findStudyEntry means no study or order matched the identifiers.
            if (study == null) {
                return m_wsResponse.error("The requested Study or Order does not exits.");
            }

            List<StudyNotes.Note> notes = StudyNotes.getNotes(study.getStudy());
            // Mapped notes keep the order in which StudyNotes returns them.
            List<Note> mappedNotes = notes.stream().map(this::createNote).collect(Collectors.toList());

            return createResponse(mappedNotes);
        } catch (WSException | ClassNotFoundException e) {
            // WSException and ClassNotFoundException answer with the bare message; RMI, IM, SQL
            // and IO failures are logged with their stack trace and the message gets a context
            // prefix.
            logger.error(e);
            return m_wsResponse.error(e.getMessage());
        } catch (RMIException | IMException | SQLException | IOException e) {
            logger.error("Could not list Notes for study or order!", e);
            return m_wsResponse.error("Could not list Notes to study or order: " + e.getMessage());
        }
    }

    /**
     * Each identifier is logged as its column ID and value at debug level.
     */
    private void logRequest() {
        logger.debug("ListNote Request");
        logger.debug(" Message ID: " + m_messageID);

        if (request.getIdentifiers() != null && request.getIdentifiers().getField() != null) {
            for (FieldIDValuePairType field : request.getIdentifiers().getField()) {
                logger.debug("{}: {}", field.getColid(), field.getValue());
            }
        } else {
            logger.debug(" Identifiers: [NULL]");
        }
    }

    /**
     * Converts an internal {@link StudyNotes.Note} into an external {@link Note}, so that it can be exposed over the web service
     */
    private Note createNote(StudyNotes.Note note) {
        // If no DatatypeFactory can be created the timestamp stays null, and the note is still
        // returned with its other fields.
        XMLGregorianCalendar calendar = null;
        try {
            Date date = note.getTimestamp();
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
        } catch (DatatypeConfigurationException ignored) {
            logger.debug("Could not parse date: " + note.getTimestamp());
        }

        Note mapped = new Note();
        mapped.setID(note.getId());
        mapped.setText(note.getText());
        mapped.setUserName(note.getUserName());
        mapped.setUserId(note.getUserId());
        mapped.setTimeStamp(calendar);

        return mapped;
    }

    /**
     * Creates a {@link GetNotesResponse} which contains all Notes for the queried study.
     */
    private GetNotesResponse createResponse(List<Note> notes) {
        // The response is built directly rather than through m_wsResponse.ok().
        GetNotesResponse response = new GetNotesResponse();
        NoteListWrapper noteList = new NoteListWrapper();
        noteList.setNote(notes);
        response.setNoteList(noteList);
        return response;
    }

    /**
     * Wrapper around {@link NoteList} that adds a setter for its list of notes.
     */
    private static class NoteListWrapper extends NoteList {
        public void setNote(List<Note> notes) {
            // Assigns the inherited notes field, so the caller's list itself becomes the content.
            this.notes = notes;
        }
    }

    @Override
    protected boolean isPermitted() {
        // Listing notes requires the Edit right, not Open.
        return m_session.getRights().hasRight(PacsRight.Edit);
    }
}
