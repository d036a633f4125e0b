/*
 * Builds a confirmation page whose message box holds an optional OK button followed by a Cancel
 * button.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Button;
import mellevex.util.MessageBox;

/**
 * A message box exception used for confirmations with OK / Cancel.
 * 
 */
public class IMConfirmationException extends IMMessageBoxException {
	private static final long serialVersionUID = 1L;

	public IMConfirmationException(Session session, String msg, String tab, String title, String cancelURL, String okURL) {
		// The three-argument superclass constructor adds no Back button, so the box holds only the
		// buttons added below, and a null title later falls back to GENERAL_ERROR_TITLE in
		// getHtmlTitle.
		super(session, new MessageBox(title, ""), tab);
		
		m_messageBox.setMessage(msg);
		if (okURL != null) {
			m_messageBox.addButton(new Button(okURL, "BUTTON_OK", "BUTTON_NULL"));
		}
		
		// Without a cancel URL, Cancel returns to the previous page in browser history.
		if (cancelURL == null) {
			m_messageBox.addButton(new Button("javascript:self.history.back();", "BUTTON_CANCEL", "BUTTON_NULL"));
		} else {
			m_messageBox.addButton(new Button(cancelURL, "BUTTON_CANCEL", "BUTTON_NULL"));
		}		
	}
	
	public IMConfirmationException(String msg, String tab, String title, String cancelURL, String okURL) {
		this(null, msg, tab, title, cancelURL, okURL);
	}
}
