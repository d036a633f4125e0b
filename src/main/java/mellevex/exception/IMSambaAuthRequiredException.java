/*
 * Turns an authentication-required error into a page that at once posts a hidden form to
 * /archive/askdata.jsp, passing the media name and a flag to check the share.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

/**
 * An exception that is thrown when attempting to use a mounted share, but authentication
 * is required.
 * This is now for samba smb shares, 
 */
public class IMSambaAuthRequiredException extends IMException 
{
	private static final long serialVersionUID = 0L;
	private final String m_media;
	/**
	 * This field hides the inherited m_session; the implicit super() call leaves the inherited one
	 * null, so getSession() returns null.
	 */
	private final Session m_session;
	
	public IMSambaAuthRequiredException(String media, Session session) {
		m_media = media;
		m_session = session;
	}
	
	public String getHtmlMessage( Session session ) {
		String context = "";
 		String contextTag = "";
		// With context empty, no cContext field is written and a debug line with the current stack
		// trace is logged instead.
		if( null != context &&  context.length() > 0 ) {
			contextTag = "<input type=hidden name=\"cContext\" value=\"" + context + "\">";
		} else {
			Helper.DEBUG("IMSambaAuthRequiredException", "context lost: " + Helper.throwable2String(new Exception()));
		}
			
		return "<form method=post action=\"/archive/askdata.jsp\" name=\"redirectForm\">"				
			   + (m_media != null && m_media.length() > 0 ? "<input type=hidden name=\"cMedia\" value=\"" + m_media + "\">" +
			   	"<input type=hidden name=\"cDoCheckShare\" value=\"true\">" : "")			   	
			   + contextTag
               + "</form>"
               + "<script language=\"JavaScript\">"
               + "\tself.document.redirectForm.submit();"
               + "</script>";
	}
}
