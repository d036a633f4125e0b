/*
 * Adds a text note to a study or order: the request is logged, the client is checked, identifiers
 * and note text are validated, then the study is looked up, locked, given the note through
 * StudyNotes and unlocked in the finally block. Each failure becomes an error response carrying
 * the exception message. An unlock failure is recorded as an extra error, so a request that
 * otherwise succeeded still ends in an error response.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.AddNoteRequest;
import com.calretro.iface.types.AddNoteResponse;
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

public class AddNote extends WSOperation<AddNoteResponse>
{
	private final Logger logger = LogManager.getLogger("com.calretro.epws.addNote");
	private final AddNoteRequest request;

	public AddNote(WebServiceContext wsContext, AddNoteRequest request)
	{
		// The request must not be null, because its context is read before any other check.
		super(wsContext, request.getContext(), AddNoteResponse.class);
		this.request = request;
	}

	public AddNoteResponse process()
	{
		// Log Request
		logRequest();

		// Check client
		if (!checkClient())
			return m_wsResponse.error();

		// A missing record, a missing field list and an empty field list are all rejected the same
		// way.
		if (request.getIdentifiers() == null || request.getIdentifiers().getField() == null || request.getIdentifiers().getField().isEmpty())
			return m_wsResponse.error("No Identifiers were provided!");

		// isBlank also rejects text made only of whitespace, such as "  \n".
		if (request.getData() == null || request.getData().isBlank())
			return m_wsResponse.error("Empty Note!");

		// Both stay null until the lookup and the lock succeed, which tells the finally block
		// whether there is a lock to release.
		String lockId = null;
		StudyEntry study = null;

		try
		{
			// find the study in the database
			RecordType identifiers = request.getIdentifiers();

			study = findStudyEntry(identifiers, false);

			if (study == null)
				return m_wsResponse.error("The requested Study or Order does not exits.");

			// lock the study
			lockId = AkacFacade.lockStudy(m_session, study.getStudy());

			// add the note to the submitted study
			String noteId = StudyNotes.addNote(study.getStudy(), m_session, m_session.getUser().getUserId(), request.getData());

			// A null note ID means nothing was stored; the finally block still releases the lock,
			// because it also runs after a return.
			if (noteId == null)
				return m_wsResponse.error("Adding Note failed!");

		}
		catch (WSException | SessionException | ClassNotFoundException e)
		{
			logger.error(e);
			return m_wsResponse.error(e.getMessage());
		}
		catch (LockException e)
		{
			logger.error("Could not lock study or order!", e);
			return m_wsResponse.error("Could not lock study or order: " + e.getMessage());
		}
		catch (RMIException | IMException | SQLException | IOException e)
		{
			logger.error("Could not add Note to study or order!", e);
			return m_wsResponse.error("Could not add Note to study or order: " + e.getMessage());
		}
		finally
		{
			// If no lock was taken, result stays true and no unlock error is recorded.
			boolean result = true;

			// Unlock ...
			if (study != null && lockId != null)
				result = AkacFacade.unlockStudyNoEx(m_session, study.getStudy(), lockId);

			// On the normal path this recorded error makes isOK() false below, so the caller gets
			// an error even though the note was added.
			if (!result)
				m_wsResponse.addError("Could not unlock study: " + study);
		}

		if (!m_wsResponse.isOK())
			return m_wsResponse.error();
		else
			return m_wsResponse.ok();
	}

	private void logRequest()
	{
		logger.debug("AddNote Request");
		logger.debug(" Message ID: " + m_messageID);

		if (request.getIdentifiers() != null && request.getIdentifiers().getField() != null)
		{
			for (FieldIDValuePairType field : request.getIdentifiers().getField())
				logger.debug("{}: {}", field.getColid(), field.getValue());
		}
		else
		{
			logger.debug(" Identifiers: [NULL]");
		}
		logger.debug(" Data: " + request.getData());
	}

	@Override
	protected boolean isPermitted() {
		// Adding a note needs the Edit right.
		return m_session.getRights().hasRight(PacsRight.Edit);
	}

}
