package mellevex.exception;

import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.MessageBox;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.SQLException;

/**
 * An exception that needs acknowledgement from the user 
 * before the user can continue.
 * 
 * Whether an acknowledgement is needed depends only on the user
 * and the acknowledge type, as checked by isAcknowledged() of
 * MelviLorToolbox.
 *
 */

public class IMAcknowledgeException extends IMMessageBoxException {

	private static final long serialVersionUID = 1L;

	public IMAcknowledgeException(MessageBox messageBox) {
		super(messageBox);
	}
	
	//---------------------------------------
	// static section
	
	public static String ENABLE_FILE_NAME = IMEnvBase.getEnv("CONF") + "/acknowledge.conf";
	private static final String ACKNOWLEDGE_URL = "/main/data/acknowledgeMessage.html";
	private static long m_enableModified = 0;
	
	/**
	 * Records acknowledge in database and log file. 
	 * 
	 * @param session
	 * @param user account name
	 * @param type of acknowledge (HIPAA, GINA,...)
	 * @throws IMUserAdminException
	 * @throws Exception
	 */

	public static void doAcknowledge( Session session, String user, AckType type) throws IMUserAdminException, Exception {
		if (MelviLorToolbox.isAcknowledged( user, type)) return;
		Syslog operLog = new Syslog("IMAcknowledgeException", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));			 
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.OTHER, type.getLogAction() );
		logEntry.setField(OperLogEntry.FIELD.USER, user );
		logEntry.log(session, operLog, 6);
		MelviLorToolbox.setAcknowledged( session, user, type);
	}
	
	/**
	 * Check if given acknowledge type is enabled in server configuration.
	 *
	 * @param type of acknowledge (HIPAA, GINA,...)
	 * @return true if and only if the acknowledge is enabled
	 */
	public static boolean isAcknowledgeEnabled(AckType type) throws SQLException {
		File enab = new File(ENABLE_FILE_NAME);
		if(enab.exists()) {
			long mod = enab.lastModified();
			if(mod > m_enableModified) {
				m_enableModified = mod;
				IMProperties ackPrp = new IMProperties();
				ackPrp.recRead( ENABLE_FILE_NAME );
				for(AckType ack: AckType.values()) {
					ack.setEnabled("yes".equals(ackPrp.getProperty( ack.getPropName(), "no")));
				}
			}
		}
		return type.isEnabled();
	}
	
	/**
	 * Reads notice (acknowledge) message to be presented to the user.
	 *
	 * This method expected result is one of two: 
	 * - either return null to indicate that acknowledgement is 
	 *   not nedeed
	 * - or returns the message to be presented.
	 *
	 * @param user account name
	 * @param type of acknowledge (HIPAA, GINA,...)
	 * @return message to be presented or null
	 */
	public static String getAcknowledgeMessage( String user, AckType type) throws SQLException {
		if(!isAcknowledgeEnabled( type)) return null;
		if( MelviLorToolbox.isAcknowledged( user, type)) return null;
		String mess = Helper.readTextFile( type.getCustomMessFile());
		if(mess == null) {
			mess  = Helper.readTextFile( type.getDefaultMessFile());
		}
		return mess;
	}
	

	public boolean printHeader() {
		return false;
	}
}
