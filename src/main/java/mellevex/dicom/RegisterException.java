/*
 * Throwable carrying an integer registration error code. It can log its message when created, to
 * syslog at level 3 and as a DCREGERROR event for the session's user. Flags record which logs
 * happened so callers can avoid repeating them. It extends Throwable directly, so catch
 * (Exception) does not catch it.
 */
package mellevex.dicom;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.util.Syslog;

public class RegisterException extends Throwable
{
	private static final long serialVersionUID = 2L;

	int     m_errorCode;
	boolean m_wasErrorLogged;
	boolean m_wasOperErrorLogged;

	RegisterException(int errorCode)
	{
		// This constructor logs nothing, so both flags stay false.
		m_errorCode = errorCode;
		m_wasErrorLogged = false;
		m_wasOperErrorLogged = false;
	}

	RegisterException(int errorCode, Syslog logger, String logMessage, Session sess)
	{
		m_errorCode = errorCode;

		if (logger != null && logMessage != null) {
			// The code is appended in brackets: message "x" with code 5 logs "x[5]".
			logger.syslog(3, logMessage + "[" + errorCode + "]");
			m_wasErrorLogged = true;
		}

		if (sess != null && logMessage != null) {
			LogToFileEvent event = new LogToFileEvent("RegisterException", EventType.DCREGERROR, sess.getProfileUser().getUserId(), sess.getSessionId());
			event.setInformation(logMessage + "[" + errorCode + "]");
			LogToolbox.sendEvent(event);
			m_wasOperErrorLogged = true;
		}
	}

	public boolean wasErrorLogged()
	{
		return (m_wasErrorLogged);
	}

	public boolean wasOperErrorLogged()
	{
		return (m_wasOperErrorLogged);
	}

	public int getErrorCode()
	{
		return (m_errorCode);
	}
} //end class RegisterException
