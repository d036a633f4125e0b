/*
 * Base for entry validators that write one log record into a table through the scheduler when
 * warnings exist, and nothing when there are none.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.LayoutDataSource;
import mellevex.scheduler.SchedulerInterface;

import java.util.Properties;

abstract public class DcmEntryValidator extends EntryValidator {
	protected void makeLogs(Session session, LayoutDataSource dataSource, MessageList warnMsgs, String layoutType, String messageType) {
		// Skipped with no warning texts. The texts are joined in order with no separator into
		// 0LIN, and 0LTA is always "Study" whatever layoutType and messageType are.
		if (warnMsgs.sizeText()>0) {
			Properties logFields=new Properties();

			String logInfo="";
			for (int i=0; i<warnMsgs.sizeText(); i++) {
				logInfo+=warnMsgs.getText(i);
			}
			logFields.setProperty("0LIN",logInfo);
			logFields.setProperty("0LTA","Study");

			SchedulerInterface.logIntoTable(session,logFields);
		}
	}

	protected void noWarnings(Session session, LayoutDataSource dataSource, String layoutType) {
	}
}
