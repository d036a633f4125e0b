/*
 * Renders an error page from a MessageBox, centered, optionally followed by a script that leaves
 * the page after a delay. The timeout and back URL set the delay and the target. Only the
 * constructors that take a timeout add a Back button to the box.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Button;
import mellevex.util.LocalizedMessage;
import mellevex.util.MessageBox;

/**
 * An exception that displays an error message in a common format.
 * 
 */
public class IMMessageBoxException extends IMException {
	private static final long serialVersionUID = 0L;
	
	MessageBox m_messageBox;
	int m_timeout;
	String m_autoBack;

	public IMMessageBoxException(MessageBox messageBox) {
		this(null, messageBox, null);		
	}		
	
	public IMMessageBoxException(MessageBox messageBox, String tab) {
		this(null, messageBox, tab);		
	}
	
	public IMMessageBoxException(Session session, MessageBox messageBox, String tab) {
		// Passes a null message, so getMessage returns null and the text lives only in the message
		// box.
		super(session, null, tab);
		m_messageBox = messageBox;
		
		m_timeout = 0;
		m_autoBack = null;
	}

	public IMMessageBoxException(MessageBox messageBox, int timeout, String backURL) {
		this(null, messageBox, null, timeout, backURL);
	}
	
	public IMMessageBoxException(Session session, MessageBox messageBox, String tab, int timeout, String backURL) {
		this(session, messageBox, tab);
		
		m_timeout = timeout;
		m_autoBack = backURL;
		// The Back button targets backURL, or browser history when backURL is null.
		m_messageBox.addButton(new Button(null == m_autoBack ? "javascript:self.history.back();" : m_autoBack, "BUTTON_BACK", "ALT_TEXT_BACK")); 		
	}
	
	public IMMessageBoxException(MessageBox messageBox, String tab, int timeout, String backURL) {
		this(null, messageBox, tab, timeout, backURL);
	}	

	public String getHtmlTitle() {
		String title = m_messageBox.getTitle();
		return title == null ? LocalizedMessage.getSimpleMessage("GENERAL_ERROR_TITLE") : title;
	}
	
	public String getHtmlMessage( Session session ) {
		StringBuffer htmlMessage = new StringBuffer();
		
       	htmlMessage.append("<BR>\n<CENTER>\n").append(m_messageBox.getPrintable()).append("\n</CENTER>\n");
    	// Timeout is in seconds and the script needs milliseconds: a timeout of 5 yields
    	// setTimeout(..., 5000), while zero or a negative value adds no script.
    	if (m_timeout > 0) {
			htmlMessage.append("<script language=\"JavaScript\">\n");
			htmlMessage.append("   setTimeout( '");
			if (m_autoBack == null) {
				htmlMessage.append("self.history.back()");
			} else {
				// backURL is written between double quotes inside a single-quoted script string.
				htmlMessage.append("document.location=\"" + m_autoBack + "\"");
			}
			htmlMessage.append("', " + (m_timeout * 1000) + ");\n");
			htmlMessage.append("</script>\n");
		}

        return htmlMessage.toString();
	}
}
