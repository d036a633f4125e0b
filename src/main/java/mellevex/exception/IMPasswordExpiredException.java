package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * An exception that will be thrown to display error message 
 * when password expires
 * 
 */
public class IMPasswordExpiredException extends IMException {
	private static final long serialVersionUID = 0L;
	
	public String getHtmlTitle() {
		//could be localized, single place ...
		return "User password expired";
	}
	
	public String getHtmlMessage( Session session ) {
		String txt = "<BR><BR><BR><BR><CENTER><TABLE BORDER=0><TR><TD><H3>"; 
    	txt += "Your password is expired. Contact your System Administrator to get new password<BR>"; 
    	txt += "</H3></TD></TR></TABLE></CENTER></BODY></HTML>";		
 		return txt;
	}
}
