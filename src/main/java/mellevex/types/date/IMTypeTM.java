/*
 * Handles a time-of-day field stored as an hhmmss digit string with an optional fraction after the
 * sixth character. Canonizing pads or cuts the value to six digits. The form input writes hour,
 * minute, second and hidden millisecond fields under suffixes _hr, _mi, _sc and _ms.
 * convertNewValue reads these back, and convertInput checks and joins them. Display uses the
 * static FORMAT, while input uses the per-instance m_sFormat.
 */
package mellevex.types.date;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.exception.IMException;
import mellevex.types.IMType;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class IMTypeTM extends IMTypeDate {

    /**
     * Only the length of the configured string matters: under five characters means no time, under
     * eight means "hh:mm", longer means "hh:mm:ss". Example: "HH:mm" (length 5) gives "hh:mm". A
     * missing setting gives "hh:mm:ss".
     */
    public static String readFormat(Session session)
    {
	String s = ServerConfigReader.loadTagString(session, "serverConfig/guiformat/timeformat");
	if (s != null) {
	    if (s.length() < 5) {
		s = "";
	    }
	    else {
		if (s.length() < 8)
		    s = "hh:mm";
		else
		    s = "hh:mm:ss";
	    }
	}
	return (s != null) ? s : "hh:mm:ss";
    }

    protected static final String FORMAT = "hh:mm:ss";

    // Variables
    protected String m_sFormat = FORMAT;

    public static String displayFormatted(String hours,String minutes, String seconds)
    {
	// With FORMAT fixed to "hh:mm:ss", the result is always hours:minutes:seconds.
	String format = FORMAT;
	if (format.equals(""))
	    return "";

	if (format.equals("hh:mm"))
	    return hours + ":" + minutes;

	return hours + ":" + minutes+ ":" + seconds;
    }

    public String displayText(Session session, String value)
    {
	if (null == value || value.length() == 0)
	    return "";

	// Missing parts default to "00"; "0930" displays as "09:30:00". A single character is too
	// short for an hour, so "9" gives "00:00:00".
	String hour = "00";
	String min = "00";
	String sec = "00";

	if (value.length() >= 2) {
	    hour = value.substring(0,2);
	}
	if (value.length() >= 4) {
	    min = value.substring(2,4);
	}
	if (value.length() >= 6) {
	    sec = value.substring(4,6);
	}

	return displayFormatted(hour,min,sec);
    }

    /**
     * Pads with trailing zeros or cuts to six characters: "0930" becomes "093000", "093015123"
     * becomes "093015" (the fraction is dropped), and null becomes "000000".
     */
    public String canonizeSingle(String value)
    {
	if (value == null)
	    value = "";
	int len = value.length();

	if (len == 6)
	    return value;

	if (6 < len)
	    return value.substring(0, 6);

	return value + "000000".substring(0, 6-len);

    }

    /**
     * Same as canonizeSingle, except that null stays null; "" still becomes "000000".
     */
    public String canonizeSingleNull(String value)
    {
	if (value == null)
	    return null;
	int len = value.length();

	if (len == 6)
	    return value;

	if (6 < len)
	    return value.substring(0, 6);

	return value + "000000".substring(0, 6-len);
    }

    public String input(String name, String value, boolean doJS, Session session, Properties extraPars)
	throws IOException
    {
	StringBuffer out = new StringBuffer(512);
	String hour = "";
	String min = "";
	String sec = "";
	String msec = "";

	String fieldName = name;
	// The "qi_" prefix is removed only for element ids and script callbacks; form field names keep
	// the full name.
	if (fieldName.startsWith("qi_"))
	    fieldName = fieldName.substring(3);

	if (value != null) {
	    if (value.length() >= 2)
		hour = value.substring(0,2);

	    if (value.length() >= 4)
		min = value.substring(2,4);

	    if (value.length() >= 6)
		sec = value.substring(4,6);

	    // Everything after the sixth character is kept as the millisecond part.
	    if (value.length() >= 7)
		msec = value.substring(6,value.length());
	}

	String cssClass = null;
	if (extraPars != null)
	    cssClass = extraPars.getProperty("cssClass");

	if (doJS) {
	    // write values into form for later evaluation
	    out.append("f."+name+"_hr.value='"+hour+"';\n");
	    out.append("f."+name+"_mi.value='"+min+"';\n");
	    out.append("f."+name+"_sc.value='"+sec+"';\n");
	    out.append("f."+name+"_ms.value='"+msec+"';");
	}
	else {
	    // input hours, minutes, seconds; milliseconds stay hidden
	    boolean isHours = true;
	    boolean isMinutes = true;
	    boolean isSeconds = true;
	    if (m_sFormat.equals("")) {
		isHours = false;
		isMinutes = false;
		isSeconds = false;
	    }
	    else if (m_sFormat.equals("hh:mm"))
		isSeconds = false;
	    out.append("<FONT face=\"Arial,Helvetica,Universe\" size=-1><I> ");
	    if (m_sFormat.equals("")) {
		isHours = false;
		isMinutes = false;
		isSeconds = false;
	    }
	    else if (m_sFormat.equals("hh:mm")) {
		isSeconds = false;
		out.append(LocalizedMessage.getSimpleMessage("TIME_FORMAT_WITHOUT_SECONDS"));
	    }
	    else
		out.append(LocalizedMessage.getSimpleMessage("TIME_FORMAT_WITH_SECONDS"));
	    out.append("</I></FONT>\n");

	    boolean doRefresh =
		(extraPars != null) && "true".equals(extraPars.getProperty("refresh"));
	    // A part the format hides is still written as a hidden input, so convertInput receives its
	    // value.
	    if (isHours) {
		out.append ("<INPUT type=\"text\" name=\""+name+"_hr\" id=\""+fieldName+"_hr\"");
		if (cssClass != null)
		    out.append(" class=\"" + cssClass + "\"");
		if (doRefresh) {
		    out.append(" onFocus=\"try {setDTFocused(self.document.saveForm, this, '" +
			       fieldName + "', true);}catch(e){}\"");
		    out.append(" onBlur=\"try {setDTFocused(self.document.saveForm, this, '" +
			       fieldName + "', false);}catch(e){}\"");
		}
		out.append(" value=\""+hour+"\" size=2 maxlength=2");
		if (doRefresh)
		    out.append(" onChange=\"try {setDTAltered('" + fieldName + "');}catch(e){}\"");
		out.append (">");
	    }
	    else {
		out.append ("<INPUT type=\"hidden\" name=\""+name+"_hr\" id=\""+fieldName+"_hr\"");
		out.append(" value=\""+hour+"\" >");
	    }

	    if (isMinutes) {
		out.append (":<INPUT type=\"text\" name=\""+name+"_mi\" id=\""+fieldName+"_mi\"");
		if (cssClass != null)
		    out.append(" class=\"" + cssClass + "\"");
		if (doRefresh) {
		    out.append(" onFocus=\"try {setDTFocused(self.document.saveForm, this, '" +
			       fieldName +
			       "', true);}catch(e){}\"");
		    out.append(" onBlur=\"try {setDTFocused(self.document.saveForm, this, '" +
			       fieldName +
			       "', false);}catch(e){}\"");
		}
		out.append(" value=\""+min+"\" size=2 maxlength=2");
		if (doRefresh)
		    out.append(" onChange=\"try {setDTAltered('" + fieldName +"');}catch(e){}\"");
		out.append (">");
	    }
	    else {
		out.append ("<INPUT type=\"hidden\" name=\""+name+"_mi\" id=\""+fieldName+"_mi\"");
		out.append(" value=\""+min+"\" >");
	    }

	    if (isSeconds) {
		out.append (":<INPUT type=\"text\" name=\""+name+"_sc\" id=\""+fieldName+"_sc\"");
		if (cssClass != null)
		    out.append(" class=\"" + cssClass + "\"");
		if (doRefresh) {
		    out.append(" onFocus=\"try {setDTFocused(self.document.saveForm, this, '"
			       + fieldName +
			       "', true);}catch(e){}\"");
		    out.append(" onBlur=\"try {setDTFocused(self.document.saveForm, this, '"
			       + fieldName +
			       "', false);}catch(e){}\"");
		}
		out.append(" value=\""+sec+"\" size=2 maxlength=2");
		if (doRefresh)
		    out.append(" onChange=\"try {setDTAltered('" + fieldName + "');}catch(e){}\"");
		out.append (">");
	    }
	    else {
		out.append ("<INPUT type=\"hidden\" name=\""+name+"_sc\" id=\""+fieldName+"_sc\"");
		out.append(" value=\""+sec+"\" >");
	    }

	    out.append ("<INPUT type=\"hidden\" name=\""+name+"_ms\" id=\""+fieldName+"_ms\"");
	    out.append(" value=\""+msec+"\" >");

	    out.append("<script language=javascript>registerInput(\""+fieldName+"\", \"TM\");</script>\n");
	}

	return out.toString();
    }

    /**
     * Fills from the finest part upward: a non-empty part forces an empty coarser part to "00".
     * Example: hr "9", mi "5", sc "" and ms "" give "0905". sc "30" alone gives "000030". Bad
     * hour, minute and second values are collected into one IMException. The millisecond part is
     * not checked.
     */
    public String convertInput(Properties prp) throws IMException {
	String msec = prp.getProperty("ms", "");
	boolean force = (!"".equals(msec));
	String sec = checkAndFill(prp.getProperty("sc", ""), "00", force);
	force = (!"".equals(sec));
	String min = checkAndFill(prp.getProperty("mi", ""), "00", force);
	force = (!"".equals(min));
	String hour = checkAndFill(prp.getProperty("hr", ""), "00", force);

	String err = "";
	if (!"".equals(hour)) {
	    try {
		int nHour = Integer.parseInt(hour);
		if ((nHour < 0) || (nHour > 23))
		    throw new IMException("");
	    }
	    catch (Throwable t) {
		err += "Invalid hour: " + hour + "\n";
	    }
	}
	if (!"".equals(min)) {
	    try {
		int nMin = Integer.parseInt(min);
		if ((nMin < 0) || (nMin > 59))
		    throw new IMException("");
	    }
	    catch (Throwable t) {
		err += "Invalid minute: " + min + "\n";
	    }
	}
	if (!"".equals(sec)) {
	    try {
		int nSec = Integer.parseInt(sec);
		if ((nSec < 0) || (nSec > 59))
		    throw new IMException("");
	    }
	    catch (Throwable t) {
		err += "Invalid seconds: " + sec + "\n";
	    }
	}
	if (!"".equals(err))
	    throw new IMException(err);

	return hour + min + sec + msec;
    }

    public String convertNewValue(Session session, Map<String,String[]> parameters, String name) throws IMException {
	Properties prp = new Properties();
	// Each part is looked up by the field name plus its suffix; the session is not used.
	prp.setProperty("hr", IMType.getParameterValue(parameters, name, "hr"));
	prp.setProperty("mi", IMType.getParameterValue(parameters, name, "mi"));
	prp.setProperty("sc", IMType.getParameterValue(parameters, name, "sc"));
	prp.setProperty("ms", IMType.getParameterValue(parameters, name, "ms"));
	return convertInput(prp);
    }

    /**
     * The default is first normalized to exactly two characters. Null or empty input returns the
     * default only when forced, and "" otherwise. One character is left-padded with the default's
     * first character ("5" becomes "05"). Longer input is cut to two ("123" becomes "12").
     */
    public static String checkAndFill(String dateTimePart, String defaultVal, boolean force)
    {
	// Correct default value
	if ((defaultVal == null) || (defaultVal.length() < 2))
	    defaultVal = "00";
	if (defaultVal.length() > 2)
	    defaultVal = defaultVal.substring(0,2);

	// Empty -> default if forced, otherwise ""
	if (dateTimePart == null)
	    return force ? defaultVal : "";

	// Pad a single character with the first default character
	switch(dateTimePart.length()) {
	case 0:	// ""
	    return force ? defaultVal : "";
	case 1: // "x" -> "0x"
	    return defaultVal.charAt(0) + dateTimePart;
	case 2: // "xx" -> "xx"
	    return dateTimePart;
	default: // "xxx.." -> "xx"
	    return dateTimePart.substring(0,2);
	}
    }

    public static String getReportTimeFormat() throws IOException {
	return "<FONT face=\"Arial,Helvetica,Universe\" size=-1><I>hh:mm</I></FONT>";
    }

    /**
     * Report inputs cover only hours and minutes; the seconds in the time string are ignored.
     */
    public static String getReportTimeInput(String prefix, String time) throws IOException {
	String out = "";
	String hour = "";
	String min = "";

	if (time != null) {
	    if (time.length() >= 2)
		hour = time.substring(0,2);
	    if (time.length() >= 4)
		min = time.substring(2,4);
	}

	out += "<INPUT type=\"text\" name=\""+prefix+"_hr\" id=\""+prefix+"_hr\"";
	out += " value=\""+hour+"\" size=2 maxlength=2>:";
	out += "<INPUT type=\"text\" name=\""+prefix+"_mi\" id=\""+prefix+"_mi\"";
	out += " value=\""+min+"\" size=2 maxlength=2>";

	return out;
    }

    public String getInputFocusID(String name)
    {
	return name + "_hr";
    }

    public String displayReport(Session session, String time) {
	if ((time == null) || (time.length() == 0))
	    return "";
	// When the configured format shows seconds, the last three characters of the displayed text
	// are cut, so reports show no seconds.
	String reportTime = display(session, time);

	String format = readFormat(session);
	if ((format != null) && (format.endsWith(":ss")))
	    reportTime = reportTime.substring(0, reportTime.length() - 3);

	return reportTime;
    }

    /**
     * Null sorts before any time, and two nulls are equal. Both values are canonized to six
     * zero-padded digits, so string order matches time order, and "0930" equals "093000".
     */
    public static int compare(String time1, String time2) {
	IMTypeTM typeTM = new IMTypeTM();
	if (time1 == null)
	    return ((time2 == null) ? 0 : -1);
	if (time2 == null)
	    return 1;
	String ctime1 = typeTM.canonizeSingle(time1);
	String ctime2 = typeTM.canonizeSingle(time2);

	return ctime1.compareTo(ctime2);
    }

    /**
     * Uses the column as it is, whereas IMTypeDt wraps it in TIME().
     */
    protected String getSQLFieldForPartOfDayClause(String dbNames)
    {
	return dbNames;
    }
}
