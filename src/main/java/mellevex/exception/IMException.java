/*
 * Base exception for server errors that carries an optional user session, an optional current tab
 * and, for localized messages, a message ID with parameters. Subclasses override getHtmlTitle,
 * getHtmlMessage and printHeader to change the error page. This class renders a generic page with
 * the message, a support mail link and a Back link to /index.jsp.
 */
package mellevex.exception;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

/**
 * A general exception for most internal server errors.
 * 
 */
public class IMException extends Exception {
	static final long serialVersionUID = 0;

	/**
	 * Set by every constructor; only the Session, message, tab constructor stores a non-null tab.
	 */
	protected final String strTab;
	protected final Session m_session;
	
	// store localized message parameters here for later formatting into the correct locale
	private String [] msgParams;
	
	// is message localized
	private boolean isLocalized = false;
	
	// does localized message need further formatting with parameters
	private boolean isCompound = false;
	
	public IMException() {
		this((Session) null);
	}

	/**
	 * Leaves the message null, so getHtmlMessage prints no message heading.
	 */
	public IMException(Session session) {
		strTab = null;

		m_session = session;
	}
	
	public IMException(String msg) {
		this((Session) null, msg);
	}
	
	public IMException(String msg, Throwable cause) {
		this((Session) null, msg, cause);
	}
	
	/**
	 * Marks the message as localized but not compound, so no parameters are stored.
	 */
	public IMException(String msg, boolean isLocalized) {
		this((Session) null, msg);
		this.isLocalized = isLocalized;
	}
	
	public IMException(Session session, String msg) {
		this(session, msg, (Throwable) null);
	}
	
	public IMException(Session session, String msg, Throwable cause) {
		super(msg, cause);
		strTab = null;

		m_session = session;
	}
	
	/**
	 * Resolves to the Session, message, tab constructor, since tab is a String and not a String
	 * array.
	 */
	public IMException(String msg, String tab) {
		this(null, msg, tab);
	}

	/**
	 * for localized messages
	 * @param msgID message id, i.e. label
	 * @param msgParams compound message parameters
	 */
	public IMException(Session session, String msgID, String[] msgParams) {
		super(msgID);
		this.msgParams = msgParams; 
		isCompound = true;
		isLocalized = true;
		strTab = null;
		m_session = session;
	}
	
	public IMException(String msgID, String[] msgParams) {
		this((Session) null, msgID, msgParams);
	}
	
	public IMException(Session session, String msg, String tab) {
		super(msg);
		strTab = tab;
		m_session = session;
	}	
	

	public Session getSession() {
		return m_session;
	}

	public String getHtmlTitle() {
		return "Northwind PACS Server Exception";
	}
	
	public String getHtmlMessage() {
		return getHtmlMessage(m_session);
	}

	/**
	 * The session argument is not used in building the page; the support address comes from the
	 * SUPPORT_EMAIL environment value.
	 */
	public String getHtmlMessage(Session session) {
		String errMsg = getMessage();

		String txt = "<BR><BR><CENTER><H2>"
                + LocalizedMessage.getSimpleMessage("MELLEVEX_EXCEPTION_IMEXCEPTION_ERADS_PACS") + "</H2>";
		
        if (errMsg != null) {
			txt += "<H3>" + errMsg + "</H3><BR>";
		}

		txt += "<BR><font size=+1>" 
			+ LocalizedMessage.getSimpleMessage("MELLEVEX_EXCEPTION_IMEXCEPTION_COPY_MSG");
			
		txt += "</font><BR><BR><A href=\"mailto:" + IMEnvBase.getEnv("SUPPORT_EMAIL") + "\">";
		txt += "<B>" + LocalizedMessage.getSimpleMessage("MELLEVEX_EXCEPTION_IMEXCEPTION_MAIL_SUPPORT") + "</b></a>";
		txt += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<A href=\"/index.jsp\">"
				+ JSHelper.getJsLocalizedButton("BUTTON_BACK", "BUTTON_NULL", false) + "</a>";
		txt += "</CENTER>";

		return txt;
	}

	public String getCurrentTab() {
		return strTab;
	}

	public boolean printHeader() {
		return true;
	}

	public String[] getMessageParams() {
		return msgParams;
	}

	public boolean isCompound() {
		return isCompound;
	}

	public boolean isLocalized() {
		return isLocalized;
	}

}
