/*
 * Builds an error page as a red-headed message box and adds its own Back button, because the
 * three-argument superclass constructor adds none.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Button;
import mellevex.util.LocalizedMessage;
import mellevex.util.MessageBox;

public class IMCommonGUIException extends IMMessageBoxException {
	private static final long serialVersionUID = 1L;

	public IMCommonGUIException(Session session, String msg, String tab, String title, String back, int timeout) {
		super(session, new MessageBox(title == null ? LocalizedMessage.getSimpleMessage("GENERAL_ERROR_TITLE") : title, ""), tab);
		m_messageBox.setMessage("<H3><FONT COLOR=red>" + msg + "</FONT></H3>");
				
		// A Back button appears only when back or tab is given; with neither, there is no button
		// and m_timeout stays 0, so no timed return is scripted.
		if (back != null) {
			m_messageBox.addButton(new Button(back, "BUTTON_BACK", "ALT_TEXT_BACK"));
			m_autoBack = back;
			m_timeout = timeout;
		} else if(tab != null ) {
			m_messageBox.addButton(new Button("javascript:self.history.back();", "BUTTON_BACK", "ALT_TEXT_BACK"));
			// Here back is null, so a positive timeout scripts self.history.back() rather than a
			// redirect.
			m_autoBack = back;
			m_timeout = timeout;
		}
	}

	public boolean printHeader() {
		return strTab != null;
	}
}
