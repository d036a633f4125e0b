/*
 * Shows a page-expired error through the IMGeneralException message box, with an optional message
 * and a localized tip that names the Back button.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.text.Format;

/**
 * An exception that shows an error message and a back button.
 * 
 */
public class IMContextException extends IMGeneralException {
	private static final long serialVersionUID = 1L;

	private boolean m_printHeader;
	
	public IMContextException(String message) {
		this(null, message, "cases/index.jsp", "/cases/index.jsp" );
	}	
	
	public IMContextException(String message, String backUrl) {
		this(null, message, null, backUrl);
		// Runs after the four-argument constructor has set the flag to true, so only this
		// constructor turns the page header off.
		m_printHeader = false;
	}	
	
	public IMContextException(String message, String tab, String backUrl) {
		this(null, message, tab, backUrl);		
	}	
	
	public IMContextException(Session session, String message, String tab, String backUrl) {
		// IMGeneralException wraps the text in a red H3. The leading closing tags close that
		// wrapper and the trailing opening tags reopen it, so the centered message and tip are not
		// rendered red.
		super(session, "</font></h3><center>"
				+ (message != null ? "<H3>"+message+"</H3><BR>" : "" )
				+ LocalizedMessage.getCompoundMessage("EXCEPTION_CONTEXT_MISSING_TIP", 
		                   new Format[] { null }, new Object[] { LocalizedMessage.getSimpleMessage("BUTTON_BACK_TITLE") }, false)
		        + "</center><h3><font COLOR=red>", 
		        tab, 
		        LocalizedMessage.getSimpleMessage("PAGE_EXPIRED_TITLE"),
		        backUrl);	
		
		m_printHeader = true;		
	}

	public boolean printHeader() {
		return m_printHeader;
	}
}
