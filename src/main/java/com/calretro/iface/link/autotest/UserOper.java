/*
 * Admin-only autotest link whose process always answers with a "Not yet implemented" error. After
 * the inherited setup, initAutotestLink throws InsufficientRightsException for sessions without
 * the Admin right.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserOper extends AutoTestLink {
	
 	String userID;

 	@Override
 	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
 			throws SessionException, IOException, InsufficientRightsException {
 		super.initAutotestLink(request, response);
 		if (!session.getRights().hasRight(PacsRight.Admin)) {
 			throw new InsufficientRightsException();
 		}
 			
 	}
 	
 	public void process() throws Exception {
 		/*
 		Put code here related to user operations in autotest
 		 */
 		
 		this.printError("Not yet implemented");
 	}
}
