/*
 * Shows a user administration error in a table with a title row, the message in red and a Back
 * link, always with the users page as its tab.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.JSHelper;

/**
 * An exception thrown while executing user change.
 * 
 */
public class IMUserAdminException extends IMException {
	private static final long serialVersionUID = 0;

	final private String strTitle;
	final private String strBack;

	public IMUserAdminException() {
		// The String cast picks the message-and-tab constructor of IMException, leaving the
		// message null so the page shows a generic error line.
		super((String) null, "melvilor/users.jsp");
		strTitle = null;
		strBack = null;
	}

	public IMUserAdminException(String msg) {
		super(msg, "melvilor/users.jsp");
		strTitle = null;
		strBack = null;
	}

	public IMUserAdminException(String msg, String title, String back) {
		super(msg, "melvilor/users.jsp");
		strTitle = title;
		strBack = back;
	}

	public String getHtmlTitle() {
		return strTitle == null ? "Error" : strTitle;
	}

	/**
	 * The session argument is not used, and a null back URL makes the Back link return through
	 * browser history.
	 */
	public String getHtmlMessage(Session session) {
		String errMsg = getMessage();

		String txt = "<BR><CENTER><TABLE border=1 cellpadding=0 cellspacing=0>";
		// The title row uses getHtmlTitle, so a null title shows as Error.
		txt += Helper.header3D(getHtmlTitle()) + "<TR><TD class=BgLight>";
		if (errMsg != null) {
			txt += "<BR><H3>&nbsp;&nbsp;<FONT COLOR=red>" + errMsg + "</FONT>&nbsp;&nbsp;</H3><BR>";
		} else {
			txt += "<H3><FONT COLOR=red>An error occurred</FONT></H3><BR>";
		}
		txt += "</TD></TR><TD class=BgShadow align=right><BR>";		
	
		txt += "<A href=\"" + (null == strBack ? "javascript:self.history.back();" : strBack) + "\">";
		txt += JSHelper.getJsLocalizedButton("BUTTON_BACK", "BUTTON_BACK_TITLE", false) + "</A>&nbsp;&nbsp;</TD></TR>";
		txt += "<TR><TD class=FieldBlock></td>";
		txt += "</TR></TABLE>";
		txt += "</CENTER>";

		return txt;
	}
}
