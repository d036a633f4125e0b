/*
 * Shows combined date-time values like the parent class, but renders the time with
 * IMTypeTM_NoSeconds. displayField returns the parent's text unchanged, and stops early for "" or
 * "&nbsp;".
 */
package mellevex.types.date;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

/**
 * Darstellung von Date-Time-Feldern ohne Sekunden.
 */
public class IMTypeDA_TMColoredNoSeconds extends IMTypeDA_TM {

	/**
	 * Only the time renderer differs from the parent; the date is still rendered by IMTypeDA.
	 */
	public String displayTextFromTypes(Session session, String date, String time) {
		IMTypeDA   dtDate = new IMTypeDA();
		IMTypeTM_NoSeconds dtTime = new IMTypeTM_NoSeconds();
		return dtDate.displayText(session,date) +" " + dtTime.displayText(session,time);
	}

	public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session) {
		String dateTime = super.displayField (value, colid, resultSet, extraParams, session);
		if (("".equals(dateTime)) || ("&nbsp;".equals(dateTime))) {
			return dateTime;
		}
		resultSet.getValue(session, "0ZST");
		return dateTime;
	}
}
