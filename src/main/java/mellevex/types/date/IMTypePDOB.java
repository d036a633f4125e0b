/*
 * Displays a date-time field that drops a midnight time ("000000") when the date lies more than
 * five days in the past, then leaves formatting to IMTypeDA_TM.
 */
package mellevex.types.date;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class IMTypePDOB
    extends IMTypeDA_TM
{
    /**
     * Shared static instances, used only for canonizing the date and time parts.
     */
    static IMTypeDA m_typeDA = new IMTypeDA();
    static IMTypeTM m_typeTM = new IMTypeTM();

    // Constructor
    public IMTypePDOB(){
	super();
    }

    public String displayTextFromTypes(Session session, String date, String time)
    {
	date = m_typeDA.canonizeSingle(date);
	time = m_typeTM.canonizeSingle(time);
	try {
	    boolean isValidDateTime =
		(((time != null) &&
		  (!"".equals(time)) &&
		  (((date != null) &&
		    (!"".equals(date))))));

	    // A midnight time older than five days is treated as "no time"
	    if (isValidDateTime &&
		Helper.containsOnly(time, "0")) {
		// Expects a yyyyMMdd date; a shorter or non-numeric date throws, the catch below ignores
		// it, and the time is kept.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		GregorianCalendar gc5day = new GregorianCalendar();
		gc5day.add(Calendar.DAY_OF_MONTH, -5);
		GregorianCalendar gcDate = new GregorianCalendar(year, month-1, day);
		if (gc5day.after(gcDate))
		    time = null;
	    }
	}
	catch (Throwable t) {
	}
	return super.displayTextFromTypes(session, date, time);
    }
}
