/*
 * Shows an error message in red inside a message box, with a Back button and an optional timed
 * return, and keeps the unformatted text for plain-text use.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;
import mellevex.util.MessageBox;

/**
 * A general exception that displays an error message with a back button.
 * 
 */
public class IMGeneralException extends IMMessageBoxException {
	private static final long serialVersionUID = 1L;
	private String m_plainText;

	public IMGeneralException(Session session, String msg, String tab, String title, String back, int timeout) {
		// The five-argument superclass constructor always adds a Back button, pointing to back or
		// to browser history when back is null. The exception message itself stays null, so
		// getMessage returns null and getPlainText gives the text.
		super(session, new MessageBox(title == null ? LocalizedMessage.getSimpleMessage("GENERAL_ERROR_TITLE") : title, ""), tab, timeout, back);
		
		m_plainText = msg;
		m_messageBox.setMessage("<H3><FONT COLOR=red>" + msg + "</FONT></H3>");
		m_messageBox.setPlainTextMessage( msg );
	}
	
	public IMGeneralException(Session session, String msg, String tab, String title, String back) {
		this(session, msg, tab, title, back, 0);
	}
	
	public IMGeneralException(String msg, String tab, String title, String back) {
		this(null, msg, tab, title, back, 0);
	}	

	public IMGeneralException(String msg, String tab, String title, String back, int timeout) {
		this(null, msg, tab, title, back, timeout);
	}
	
	public String getPlainText() {
		return m_plainText;
	}
}
