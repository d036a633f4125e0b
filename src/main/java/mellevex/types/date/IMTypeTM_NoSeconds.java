/*
 * Formats a stored HHMMSS time for display by cutting it down to hours and minutes.
 */
package mellevex.types.date;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * A time shown without its seconds: "hh:mm".
 */
public class IMTypeTM_NoSeconds extends IMTypeTM {

    public String displayText(Session session, String value)
    {
	if (null == value || value.length() == 0)
	    return "";
	String hour = value.length() >= 2 ? value.substring(0, 2) : "00";
	// A short value falls back to zeros: "123" shows as "12:00", and "1" as "00:00".
	String min = value.length() >= 4 ? value.substring(2, 4) : "00";
	return hour + ":" + min;
    }
}
