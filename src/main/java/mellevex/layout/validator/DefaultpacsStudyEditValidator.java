/*
 * Validates study edits. It warns when the numeric status moves below its stored value. When
 * cOrder was set at construction and the layout is the order layout, it also warns if a study row
 * with MAINST below zero has the same canonical patient name within one minute.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class DefaultpacsStudyEditValidator extends DcmEntryValidator {
	private boolean cOrder;
	
	public DefaultpacsStudyEditValidator(boolean cOrder) {
		this.cOrder=cOrder;
	}
	
	protected void preValidate(Session session) {
		boolean isCreateOrder = cOrder;
	}

	public void validate(Session session) {
		boolean isCreateOrder = cOrder;

		String stateStr=getValue(session, "STAT");
		String oldStateStr=m_entry.getRootRecord().getOldValue("STAT", null);
		// A record with no stored status skips the check. A non-numeric status on either side is
		// caught and gives no warning; 3 after 5 warns.
		if (oldStateStr!=null) {
			try {
				int state=Integer.parseInt(stateStr);
				int oldState=Integer.parseInt(oldStateStr);
				
				if (state<oldState) {
					m_warnings.add(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_EDIT_STATUS_BACKWARDS"));
				}
				
			} catch (Throwable th) {
			}
		}
		
		if (isCreateOrder) {
			if ("pacsStudyEdit.Order".equals(m_layoutRoot.getFullLayoutType())) {
				// Both names go through the PN type's canonize, so they are compared in that
				// common form.
				String newCanonicPN = IMType.getTypeFor("PN").canonize(getValue(session, "PANM"));

				String schedTime=getValue(session, "SCHD");
				TimeStamp tsThis=new TimeStamp(schedTime);
				Calendar calThis=tsThis.getCalendar();

				String strSt="SELECT THEDATETIME,PNAME from "+IMEnvBase.getEnv("STUDYTBL")+" WHERE MAINST<0";
				try (SmartPreparedStatement sps=EPDBConnector.getCachedSps(strSt);
				     ResultSet rs=sps.executeQuery()) {
					while (rs.next()) {
						String canonicPN = IMType.getTypeFor("PN").canonize(rs.getString("PNAME"));
						String dateTimeM = rs.getString("THEDATETIME");

						TimeStamp tsOther=new TimeStamp(dateTimeM);
						Calendar calOther=tsOther.getCalendar();

						if (newCanonicPN.equals(canonicPN)) {
							long diff=Math.abs(calThis.getTimeInMillis()-calOther.getTimeInMillis());

							// 60*1000 ms is one minute, checked in both directions because of abs:
							// 10:00:00 and 10:00:45 differ by 45000 and warn. The first match
							// warns once and stops the scan.
							if (diff<=60*1000) {
								m_warnings.add(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_EDIT_DUPLICATE_ORDER"));
								break;
							}
						}
					}
				} catch (SQLException e) {
					// An SQL failure goes to Helper.defaultCatch and validation ends without a
					// duplicate warning.
					Helper.defaultCatch(e);
				}
			}
		}
	}
}
