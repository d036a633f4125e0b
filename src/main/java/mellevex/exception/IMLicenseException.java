/*
 * Builds a license error page with a link to request a new license and a link to upload one. The
 * requested kind in m_newLicType picks the link label and is passed to the request page. For an
 * extension, the body comes from a license error file instead of the generic page.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * A license exception which displays what is invalid with the current license
 * and lets the user create a request for a new license.
 * 
 */
public class IMLicenseException extends IMException 
{
	private static final long serialVersionUID = 0;
	public static final String EXPIRED = "License Expired";	
	private String m_newLicType = "license";

	public IMLicenseException(String msg, String newLicType) {
		super(msg);
		m_newLicType = newLicType;
	}	
	
	public String getHtmlTitle() { 
		// The base title is never null here, so the result is the base title, a colon, and License
		// Invalid.
		String sMsg = super.getHtmlTitle();
		sMsg = sMsg == null ? "" : sMsg + ": ";
		return sMsg + "License Invalid";
	}
	
	public String getNewLicType() {
		return m_newLicType;
	}	
	
	/**
	 * The session must not be null, since its id goes into the upload link.
	 */
	public String getHtmlMessage( Session session ) {
		Helper.DEBUG("IMLicenseException, m_newLicType= "+m_newLicType);
		String txt = "";
		String locMess = "MELVILOR_SRVINFO_GET_LICENSE";
		if( "extension".equals(m_newLicType) ) {
			locMess = "MELVILOR_SRVINFO_GET_EXT_LICENSE";
			// The file name puts the value of IMEnv.getCompPrefix() between the fixed prefix and
			// the .txt suffix.
			File errorFile = new File( "/melvilor/LicenseError" + IMEnv.getCompPrefix() + ".txt");
			try {
                BufferedReader br = new BufferedReader( new FileReader( errorFile ) );
                try {
                    String line = br.readLine();
                    while( line != null ) {
                        txt += line + "\n";
                        line = br.readLine();
                    }
                    br.close();
                } catch (IOException e) {
                    // Turning a read error into FileNotFoundException sends it to the same
                    // fallback as a missing file, which replaces any lines already read.
                    throw new FileNotFoundException();
                }
            } catch (FileNotFoundException e) {
            	txt = "<BR><BR><BR><BR><CENTER><TABLE BORDER=0><TR><TD><H3>";
            	txt += "Your Contoso PACS user license has expired. Contact<BR>";
            	txt += "Northwind Inc. support or your sales representative.<BR><BR><BR>";						
            	txt += "Northwind Inc. support:<BR><BR><font face=\"Courier\">&nbsp;&nbsp;&nbsp;";
            	txt += "(v)&nbsp;800/555-0100&nbsp;&nbsp;or&nbsp;&nbsp;+00 00 000 0000<BR>&nbsp;&nbsp;&nbsp;";
            	txt += "(e)&nbsp;support@contoso.example";
            	txt += "</font></H3></TD></TR></TABLE></CENTER></BODY></HTML>";
            }
		} else {
			// Kinds other than extension and change keep the default label
			// MELVILOR_SRVINFO_GET_LICENSE under the generic page.
			txt = super.getHtmlMessage( session );
			if("change".equals(m_newLicType)) {
				locMess = "MELVILOR_SRVINFO_GET_CHANGE_LICENSE";
			}			
		}		
		
		// The kind goes into the request URL unchanged, for example cType=extension.
		txt += "<BR><CENTER><B><A HREF=\"/cases/getlicensereq.jsp?cType=" + m_newLicType + "\">"+ LocalizedMessage.getSimpleMessage(locMess) +"</A><BR>";
		txt += "<BR><A HREF=\"/cases/uploadlicense.jsp?ParentSession=" + session.getSessionId() + "\">"
				+ LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_UPLOAD_LICENSE") + "</A></B></CENTER><BR>";
		
		Helper.DEBUG("IMLicenseException txt= "+txt);
		return txt;
	}	
}
