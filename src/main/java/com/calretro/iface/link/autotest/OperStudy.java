/*
 * Deletes or forwards a set of studies for an autotest request. process reads the cStudy values,
 * cForce and cOper, and dispatches to deleteStudies (isImmediate false for delete, true for
 * immediate) or to forwardStudies with the cTarget values. Both helpers first check a right on the
 * inherited session. When the right is missing they log an OperLogEntry to the shared slog and
 * throw InsufficientRightsException; otherwise they validate every study before acting. An
 * IMException from anywhere in process becomes a printError response, while other exceptions leave
 * process.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.ForwardHostCheckerExecutable;
import com.calretro.rmisubstitute.call.studybatch.StudyForwarderExecutable;
import com.calretro.rmisubstitute.param.CheckedStudies;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.OperToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OperStudy extends AutoTestLink {
	/**
	 * Shared by all instances; its facility comes from the LOG_OPER_FACILITY environment value.
	 */
	static Syslog slog = new Syslog ( "ifaceoper", 0, IMEnvBase.getEnv ( "LOG_OPER_FACILITY" ) );

	@Override
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IOException, InsufficientRightsException {
		super.initAutotestLink(request, response);
			
	}
	
	void deleteStudies ( String[] studies, boolean isForced, boolean isImmediate)
			throws SessionException, IMException, InsufficientRightsException {
		if (!session.getRights ().hasRight(PacsRight.Delete)) {
			OperLogEntry logEntry = new OperLogEntry (OperLogEntry.LEVEL.STUDY, "delete");
			logEntry.setField ( OperLogEntry.FIELD.USER, user );
			logEntry.setField ( OperLogEntry.FIELD.MESSAGE, "no rights" );
			logEntry.log ( session, slog, 3 );
			throw new InsufficientRightsException();
		}
		String noDelete = "";
		// Every study is checked before any is deleted, so one undeletable study blocks the whole
		// batch.
		for ( int i = 0; i < studies.length; i++ ) {
			if ( !OperToolbox.canDeleteStudy ( studies[i] ) ) {
				noDelete += "," + studies[i];
			}
		}
		// noDelete puts a comma before each id, so substring(1) drops the leading one: undeletable
		// B and C give ",B,C" and then "B,C".
		if ( !"".equals ( noDelete ) ) {
			OperLogEntry logEntry = new OperLogEntry (OperLogEntry.LEVEL.STUDY, "delete");
			logEntry.setField ( OperLogEntry.FIELD.USER, user );
			logEntry.setField ( OperLogEntry.FIELD.MESSAGE, "Study/Studies are undeletable" + noDelete.substring ( 1 ) );
			logEntry.log ( session, slog, 3 );
			throw new IMException ( "UNDELETABLE: " + noDelete.substring ( 1 ) );
		}
		try {
			StudyToolbox.deleteStudies ( session, studies, user, isForced, null, isImmediate );
		} catch ( Throwable th ) {
			throw new IMException ( "An error occured while removing study! (" + th.getMessage () + ")" );
		}
	}

	void forwardStudies(String[] studies, String[] targets) 
			throws IMException, SessionException, InsufficientRightsException {
		if (!session.getRights ().hasRight(PacsRight.ForwardExport)) {
			OperLogEntry logEntry = new OperLogEntry (OperLogEntry.LEVEL.STUDY, "forward");
			logEntry.setField ( OperLogEntry.FIELD.USER, user );
			logEntry.setField ( OperLogEntry.FIELD.MESSAGE, "no rights" );
			logEntry.log ( session, slog, 3 );
			throw new InsufficientRightsException();
		}
		CheckedStudies checkStudies;
		try {
			checkStudies = OperToolbox.getForwardableStudies ( session, studies );
		} catch ( Exception e ) {
			Helper.defaultCatch ( e );
			OperLogEntry logEntry = new OperLogEntry (OperLogEntry.LEVEL.STUDY, "forward");
			logEntry.setField ( OperLogEntry.FIELD.USER, user );
			logEntry.setField ( OperLogEntry.FIELD.MESSAGE, "Forwardability check failed for study/ies " + String.join ( ",", studies ) );
			logEntry.log ( session, slog, 3 );
			throw new IMException ( "FORWARD CHECK FAILED" );
		}
		// If any study fails the forwardability check, none is forwarded; the bad ids are joined
		// and comma-trimmed the same way as in deleteStudies.
		if ( checkStudies.hasBadStudy () ) { // list the studies that cannot be forwarded
			StringBuffer noFwd = new StringBuffer ();
			for ( Iterator< String > i = checkStudies.getBadStudies ().iterator (); i.hasNext (); ) {
				noFwd.append ( "," ).append ( i.next () );
			}
			OperLogEntry logEntry = new OperLogEntry (OperLogEntry.LEVEL.STUDY, "forward");
			logEntry.setField ( OperLogEntry.FIELD.USER, user );
			logEntry.setField ( OperLogEntry.FIELD.MESSAGE, "Study/Studies are unforwardable" + noFwd.substring ( 1 ) );
			logEntry.log ( session, slog, 3 );
			throw new IMException ( "UNFORWARDABLE:" + noFwd.substring ( 1 ) );
		}
		try {
			// The host check runs over all studies before the forwarder, so if the check throws,
			// no study is forwarded.
			BatchStudyCaller.makeCall ( RMISubstitute.createContext ( session ), studies,
					new ForwardHostCheckerExecutable ( targets ) );
			BatchStudyCaller.makeCall ( RMISubstitute.createContext ( session ), studies,
					new StudyForwarderExecutable ( targets, user, false, false ) );
		} catch ( Exception e ) {
			// An IMException passes through unchanged so its message reaches printError; other
			// exceptions are rewrapped with their message, which may be null.
			if ( e instanceof IMException ) {
				throw ( IMException ) e;
			} else {
				throw new IMException ( e.getMessage() );
			}
		}
	}

	@Override
	public void process() throws Exception {
		try {
			String[] studies = request.getParameterValues("cStudy");
			if (studies == null) {
				throw new IMException ( "Missing parameter: Study Instance UID" );
			}
			final String parForced = request.getParameter("cForce");
			boolean isForced = false;
			// Only the exact string "true" forces; an absent or different value leaves isForced
			// false.
			if ("true".equals(parForced)) {
				isForced = true;
			}
			String parOper = request.getParameter("cOper");
			if ("delete".equals(parOper)) {				
				deleteStudies(studies, isForced, false);
			} else if ("immediate".equals(parOper)) {
				deleteStudies(studies, isForced, true);
			} else if ("forward".equals(parOper)) {
				String[] targets = request.getParameterValues("cTarget");
				if (targets == null) {
					throw new IMException ( "Missing parameter: Target Devices" );
				}
				forwardStudies(studies, targets);
			} else {
				throw new IMException ( "Missing or invalid operation");
			}
			printOK();
			
		} catch (IMException imEx) {
			// A null message, for example from a rewrapped exception without one, falls back to a
			// fixed text.
			String errorMsg = imEx.getMessage ();
			if ( errorMsg == null ) {
				errorMsg = "An error occured while saving data";
			}
			printError(errorMsg);
		}	
	}
}
