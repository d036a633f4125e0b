package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * An exception that will be thrown to display error message 
 * when melvilor disables login for all users that are not admins
 * 
 */
public class IMLoginDisabledException extends IMException {
	private static final long serialVersionUID = 0L;

	public String getHtmlTitle() {
		//could be localized, single place ...
		return "User login disabled";
	}

	public String getHtmlMessage(Session session) {
		String txt = "<BR><BR><BR><BR><CENTER><TABLE BORDER=0><TR><TD><H3>"; 
		txt += "The server is temporarily unavailable due to system maintenance.<BR>Contact your System Administrator for details<BR>"; 
		txt += "</H3></TD></TR></TABLE></CENTER></BODY></HTML>";
		return txt;
	}
}
