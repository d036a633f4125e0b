/*
 * Checks a study edit and adds warnings only, never errors: one when the numeric STAT value drops
 * below its previous value, and, for order-creating edits on the pacsStudyEdit.Order layout, one
 * when a study row with MAINST below zero has the same PN-canonized PANM and a THEDATETIME within
 * a minute of SCHD.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class DefaultpacsStudyEditValidator
	extends DcmEntryValidator
{

	/**
	 * Set once by the constructor; validate uses it to turn on the duplicate order check.
	 */
	private boolean cOrder;

	public DefaultpacsStudyEditValidator(boolean isCreateOrder)
	{
		super();
		cOrder = isCreateOrder;
	}

	protected void preValidate(Session session)
	{
		boolean isCreateOrder = this.cOrder;
	}

	public void validate(Session session)
	{
		boolean isCreateOrder = this.cOrder;
		
		String stateStr = getValue(session, "STAT");
		String oldStateStr = m_entry.getRootRecord().getOldValue("STAT", null);
		// Without an old STAT value the backwards check is skipped, and a value that fails to
		// parse as an integer is swallowed by the catch.
		if(oldStateStr != null)
		{
			try
			{
				int state = Integer.parseInt(stateStr);
				int oldState = Integer.parseInt(oldStateStr);
				if(state < oldState)
				{
					m_warnings.add(LocalizedMessage.getSimpleMessage(
						"EXCEPTION_CASES_EDIT_STATUS_BACKWARDS"));
				}
			}
			catch(Throwable th)
			{
				//suppress the error
			}
		}
		
		
		if(isCreateOrder && "pacsStudyEdit.Order".equals(m_layoutRoot.getFullLayoutType()))
		{
			String newCanonicPN = IMType.getTypeFor("PN").canonize(getValue(session,
				"PANM"));
			String schedTime = getValue(session, "SCHD");

			TimeStamp tsThis = new TimeStamp(schedTime);
			Calendar calThis = tsThis.getCalendar();

			try
			{
				Connection IMDB = IMEnv.getDB();
				Statement st = IMDB.createStatement();
				String strSt = "SELECT THEDATETIME,PNAME from " +
					IMEnvBase.getEnv("STUDYTBL") +
					" WHERE MAINST<0";
				ResultSet rs = st.executeQuery(strSt);
				while(rs.next())
				{
					String canonicPN = IMType.getTypeFor("PN").canonize(rs.getString(
						"PNAME"));
					String dateTimeM = rs.getString("THEDATETIME");

					TimeStamp tsOther = new TimeStamp(dateTimeM);
					Calendar calOther = tsOther.getCalendar();

					// Names are compared after PN canonization; 1000 * 60 is one minute, so SCHD
					// 10:00:00 and a stored 10:00:45 differ by 45000 ms and warn, while 10:01:30
					// does not. The first match returns, so at most one duplicate warning is
					// added.
					if(newCanonicPN.equals(canonicPN))
					{
						long diff = Math.abs(calThis.getTimeInMillis() -
							calOther.getTimeInMillis());
						if(diff <= 1000 * 60)
						{
							m_warnings.add(LocalizedMessage.getSimpleMessage(
								"EXCEPTION_CASES_EDIT_DUPLICATE_ORDER"));
							return;
						}
					}
				}
			}
			catch(SQLException e)
			{
				Helper.defaultCatch(e);
			}
		}
	}
}
