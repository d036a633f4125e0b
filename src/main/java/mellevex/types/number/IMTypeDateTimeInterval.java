/*
 * Interval values travel as a count of seconds in text form. parseValue splits such a count into
 * an IMDateTimeIntervalObject of days, hours, minutes and seconds, and getValue does the reverse
 * from four input strings. displayText hands the raw value to the shared interval formatter along
 * with the configured format, the valid format list and localized unit names. displayFilter
 * renders a "from:to" filter with parseValue. FORMATSVALUE, DEFAULTFORMAT and ACTFORMAT are static
 * and set once, when the class loads.
 */
package mellevex.types.number;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDateTimeInterval;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.generate.generatedFiles.TagChoiceInterval;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterDateTimeInterval;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class IMTypeDateTimeInterval extends IMTypeNumber {

	public static String[] FORMATSTEXT = new String[] { "TIME_INTERVAL_WITH_SECONDS", "TIME_INTERVAL_WITHOUT_SECONDS", "TIME_INTERVAL_MINUTES_ONLY", "TIME_INTERVAL_EXTENSE" };

	public static String[] FORMATSVALUE;

	public static String DEFAULTFORMAT;

	protected static String ACTFORMAT;

	static {
		try {
			// If reading the valid list fails, FORMATSVALUE becomes empty and DEFAULTFORMAT and
			// ACTFORMAT stay null.
			FORMATSVALUE = (new TagChoiceInterval()).getValidList();
			// The first valid format in the list is the default.
			DEFAULTFORMAT = FORMATSVALUE[0];
			ACTFORMAT = DEFAULTFORMAT;
		} catch (OwnXMLParseException x) {
			FORMATSVALUE = new String[0];
		}
	}

	public static String getConfigFileName() {
		return IMEnvBase.getEnv("CONF") + "/intervalformat.cfg";
	}

	public static String readFormat(Session s) {
		return ServerConfigReader.loadTagString(s, "serverConfig/guiformat/intervalformat");
	}

 	/**
	 * Returns filter for DateTimeInterval.
	 * @param filterMode is the mode used to interact between query fields
	 * @return IMFilterDateTimeInterval
	 */
	public IMFilter getFilter(int filterMode) {
		return new IMFilterDateTimeInterval(filterMode);
	}

	/**
	 * Displays the actual value depending on configuration
	 * @return actual value
	 */
	public String displayText(Session s, String text) {
		// A new formatter is built on every call, so the configured format and the localized
		// messages are read again each time.
		EPTypeSharedDateTimeInterval epSharedInterval = new EPTypeSharedDateTimeInterval(readFormat(s), FORMATSVALUE, loadLocalizedMessages());
		return epSharedInterval.displayText(text);
	}

	/**
	 * Displays information in filter line
	 * @return displaysString
	 */
	public String displayFilter(Session s, String str) {
		String displayStr = "";
		// Split str into 2 expressions
		int dot = str.indexOf(":");
		String stringLeft = null;
		String stringRight = null;
		if (dot != -1) {
			if (dot > 0) {
				stringLeft = str.substring(0, dot);
			}
			if (dot < (str.length() - 1)) {
				stringRight = str.substring(dot + 1);
			}
		} else {
			stringLeft = str;
		}
		if (stringLeft != null) {
			try {
				IMDateTimeIntervalObject intervalLeft = parseValue(stringLeft);
				if (intervalLeft.m_days > 0) {
					displayStr += intervalLeft.m_days + " d. ";
				}
				// A dash always follows the lower bound: "3600:7200" gives "01:00:00-02:00:00" and
				// "3600:" gives "01:00:00-". A side that fails to parse is left out without an
				// error.
				displayStr += Helper.getIntWithZeros(intervalLeft.m_hours, 2) + ":" + Helper.getIntWithZeros(intervalLeft.m_minutes, 2) + ":" + Helper.getIntWithZeros(intervalLeft.m_seconds, 2) + "-";
			} catch (Exception ex) {
			}
		}
		if (stringRight != null) {
			try {
				// With no lower bound the dash goes first, so ":90" gives "-00:01:30".
				if (stringLeft == null) {
					displayStr += "-";
				}
				IMDateTimeIntervalObject intervalRight = parseValue(stringRight);
				if (intervalRight.m_days > 0) {
					displayStr += intervalRight.m_days + " d. ";
				}
				displayStr += Helper.getIntWithZeros(intervalRight.m_hours, 2) + ":" + Helper.getIntWithZeros(intervalRight.m_minutes, 2) + ":" + Helper.getIntWithZeros(intervalRight.m_seconds, 2);
			} catch (Exception ex) {
			}
		}
		return (displayStr);
	}

	public static IMDateTimeIntervalObject parseValue(String text) throws Exception {
		float fRet = Float.parseFloat(text);
		// Adding 0.5 before the cast rounds a non-negative value half up: "90.6" becomes 91
		// seconds.
		int retInt=(int)(fRet+0.5);
		BigInteger temp = new BigInteger("" + retInt);
		// Example: 90061 seconds gives 1 day, which leaves a remainder of 3661 seconds.
		BigInteger days = temp.divide(new BigInteger("" + (60 * 60 * 24))); // 86400 seconds in day
		int daysInt = days.intValue();
		if (daysInt > 0) {
			temp = temp.subtract(days.multiply(new BigInteger("" + (60 * 60 * 24))));
		}
		int secondsInt = temp.intValue();
		// The 3661 seconds left after whole days give 1 hour, then 1 minute, then 1 second.
		int hoursInt = secondsInt / (60 * 60); // 3600 seconds in hour
		secondsInt = secondsInt - (hoursInt * (60 * 60));
		// calculate difference in minutes
		int minutesInt = secondsInt / 60;
		secondsInt = secondsInt - (minutesInt * 60);
		IMDateTimeIntervalObject interval = new IMDateTimeIntervalObject(daysInt, hoursInt, minutesInt, secondsInt);
		return interval;
	}

	/**
	 * Any part that is missing or fails to parse counts as zero. For example, "1", "2", "3", "4"
	 * gives 86400 + 7200 + 180 + 4 = "93784".
	 */
	public static String getValue(String stringDays, String stringHours, String stringMinutes, String stringSeconds) {
		int days = 0;
		try {
			days = Integer.parseInt(stringDays);
		} catch (Exception ex) {
		}
		int hours = 0;
		try {
			hours = Integer.parseInt(stringHours);
		} catch (Exception ex) {
		}
		int minutes = 0;
		try {
			minutes = Integer.parseInt(stringMinutes);
		} catch (Exception ex) {
		}
		int seconds = 0;
		try {
			seconds = Integer.parseInt(stringSeconds);
		} catch (Exception ex) {
		}
		// create value from days, hours, minutes and seconds
		BigInteger temp = new BigInteger("" + days); // temp == days
		temp = temp.multiply(new BigInteger("" + (60 * 60 * 24))); // temp == temp * 86400 seconds in day
		temp = temp.add(new BigInteger("" + (hours * (60 * 60)))); // add hours to temp
		temp = temp.add(new BigInteger("" + (minutes * 60))); // add minutes to temp
		temp = temp.add(new BigInteger("" + seconds)); // add seconds to temp
		return temp.toString();
	}

	// Load localized messages used in selected TimeInterval format
	public static Map<String, String> loadLocalizedMessages() {
		// The keys "days", "hours" and "mins" hold the translated unit names that displayText
		// passes to the shared formatter.
		Map<String, String> messagesMap = new HashMap<String, String>();
		messagesMap.put("days", LocalizedMessage.getSimpleMessage("termDAYS"));
		messagesMap.put("hours", LocalizedMessage.getSimpleMessage("termHOURS"));
		messagesMap.put("mins", LocalizedMessage.getSimpleMessage("termMINUTES"));
		return messagesMap;
	}

}
