/*
 * Splits a study for users with the Edit right, using a Splitter built from the request. process
 * requires a study and cOp=Split, then saves with FORCE, reloads, checks the split, refuses if the
 * study is locked and finally performs the split. An IOException is rethrown; any other exception
 * is answered with the splitter's error message.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.Splitter;
import mellevex.types.string.IMTypePN;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SplitStudy extends AutoTestLink {

	static final boolean FORCE = true;

	@Override
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IOException, InsufficientRightsException {
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Edit)) {
			throw new InsufficientRightsException();
		}
	}
	
	public void process() throws Exception {
		Splitter splitter = new Splitter(request, "cases/index.jsp");
		if (!( splitter.getStudy () != null && "Split".equals( request.getParameter( "cOp"))) ) {
			printError("Missing mandatory parameters");
			return;
		}
		try {
			splitter.save( FORCE );
			splitter.load();
			splitter.checkSplit( session );
			final LockDescriptor lockDesc = splitter.isStudyLocked ( session );
			// A non-null descriptor means the study holds a lock, and a missing owner is shown as
			// unknown user.
			if ( lockDesc != null ) {
				String lockerName = lockDesc.getLockOwner();
				String lockAge =  "" + lockDesc.getLockAge();
				lockerName = ( null == lockerName ) ? "unknown user" : IMTypePN.displayOrdinaryText ( session, lockerName );
				lockAge = ReportToolbox.getLockAgeMessage( lockAge );
				// The age message loses its first four characters and is trimmed, then gets one
				// leading space; a message of four characters or fewer is used whole.
				if ( lockAge.length() > 4 ) {
					lockAge = " " + lockAge.substring( 4 ).trim();
				}
				printError("study is locked by " + lockerName + lockAge );
				return;
			}
			if ( splitter.doSplit( session ) ) {
				printOK();
			} else {
				printError(splitter.getErrorMsg());
			}
		} catch ( IOException ioEx ) {
			throw ioEx;
		} catch ( Exception ex ) {
			printError(splitter.getErrorMsg());
		}
		
	}
}
