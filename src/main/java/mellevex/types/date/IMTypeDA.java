/*
 * Handles date values stored as YYYYMMDD strings. displayText splits a stored value into year,
 * month and day and renders them through a format pattern read from the server configuration, with
 * month names localized through the static MM2MONTHS map. inputShort and input render three text
 * fields (month, day, year) as HTML, or as JavaScript assignments when doJS is set.
 * convertNewValue gathers the submitted yr/mo/dy fields and passes them to convertInput, which
 * fills missing parts, checks ranges and concatenates them back into a single value.
 * canonizeSingle and canonizeSingleNull pad or truncate to eight characters, and compare canonizes
 * both sides before comparing them as strings.
 */
package mellevex.types.date;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.exception.IMException;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class IMTypeDA extends IMTypeDate {
    /**
     * Maps the two-digit month strings "01" to "12" to message keys that displayFormatted resolves
     * through LocalizedMessage; any other month string has no entry.
     */
    private static Properties MM2MONTHS;
    /**
     * Default pattern used when the server configuration has no date format: localized month name,
     * a space, the day, a comma, then the year.
     */
    private static final String FORMAT = "M D,Y";
    /**
     * Characters that divideFormatStr treats as date-field letters; any other character counts as
     * a separator. Each letter's index is compared, so 'D' and 'd' count as different fields.
     */
    private static String DMY = "DdMmYy$";
    /**
     * In a format pattern this sign stands for a space, both in displayFormatted and in the field
     * slots of divideFormatStr.
     */
    public static char EMPTYSIGN = '$';
 
	static
	{
		MM2MONTHS = new Properties ();
		MM2MONTHS.put ("01", "MELLEVEX_IMFILTERDATE_JAN");
		MM2MONTHS.put ("02", "MELLEVEX_IMFILTERDATE_FEB");
		MM2MONTHS.put ("03", "MELLEVEX_IMFILTERDATE_MAR");
		MM2MONTHS.put ("04", "MELLEVEX_IMFILTERDATE_APR");
		MM2MONTHS.put ("05", "MELLEVEX_IMFILTERDATE_MAY");
		MM2MONTHS.put ("06", "MELLEVEX_IMFILTERDATE_JUN");
		MM2MONTHS.put ("07", "MELLEVEX_IMFILTERDATE_JUL");
		MM2MONTHS.put ("08", "MELLEVEX_IMFILTERDATE_AUG");
		MM2MONTHS.put ("09", "MELLEVEX_IMFILTERDATE_SEP");
		MM2MONTHS.put ("10", "MELLEVEX_IMFILTERDATE_OCT");
		MM2MONTHS.put ("11", "MELLEVEX_IMFILTERDATE_NOV");
		MM2MONTHS.put ("12", "MELLEVEX_IMFILTERDATE_DEC");
	}

    /** get format from the server config, or the default one
     */
    public static String readFormat(Session session ) 
    {
       // A null result means the configuration has no date format, so FORMAT is used instead.
       String s =  ServerConfigReader.loadTagString(session, 
                "serverConfig/guiformat/dateformat");
       return s == null ? FORMAT : s;
    }
    
    public static String displayFormatted( Session session, 
                String year, String month, String day )
    {
    StringBuilder r = new StringBuilder(128);        
    String	format = readFormat(session );
        // Each pattern character selects output. 'Y' gives the full year, 'y' its characters 2-3
        // (the year must have at least 4 characters), 'M' the localized month name, 'm' the
        // numeric month, 'd' or 'D' the day, and EMPTYSIGN a space; anything else is copied as is.
        // For example, "m/d/Y" yields month + "/" + day + "/" + year.
        for( int i = 0; i < format.length(); i++ )
	{
	char 	c = format.charAt( i );
        if( c == 'Y' )
        	r.append( year );
        else if( c == 'y' )
        	r.append(year.substring(2,4));
        else if( c == 'M' )
        {
        // A month with no entry in MM2MONTHS produces three spaces in place of a name.
        String monthRes = MM2MONTHS.getProperty( month, "" );
            if( "".equals( monthRes ))
		r.append( "   " );
            else    	
            	r.append( LocalizedMessage.getSimpleMessage( monthRes ));
        }
        else if( c == 'm' )
            r.append( month );
        else if( c == 'd' || c == 'D' )
            r.append( day );
        else if ( c == EMPTYSIGN )
            r.append( ' ');
        else
            r.append( c );
        }
    return r.toString ();    
    }
    
@Override 
    public String displayText( Session session, String value )
    {
    String 	year = "", month = "", day = "";
        if( null == value || value.length() == 0)
	   return "";
	// Values shorter than 8 characters are shown unchanged. Longer ones use only characters 0-3 as
	// the year, 4-5 as the month and 6-7 as the day.
	if( value.length() >= 8 ) 
	{
		year = value.substring( 0, 4 );
		month = value.substring( 4, 6 ); 
		day = value.substring( 6, 8 );
                return displayFormatted( session, year, month, day ); 
        }
        else
            return value;
    }
    
    /** Divide date format into string array with 5 element: 
     * [0] month; [1] some separator; [2] day; [3]some separator; [4] year
     */
    public static String[] divideFormatStr(String format)
    {
        Helper.DEBUG("DA divideFormatStr, format:"+format );
        // A null or empty format falls back to the split of the default pattern.
        if( format == null || format.length() == 0 )
            return new String[]{ "M", " ", "d", ",", "Y" };
        
        // Five slots: date fields go in slots 0, 2 and 4, and separators go in slots 1 and 3.
        String[] result = new String[]{"","","","",""};
        int current = 0;
        // Holds the DMY index of the current character, or -1 for a separator. A slot change
        // happens only when this index changes.
        int isDMY = DMY.indexOf(format.charAt(0));
        // Stops once all five slots are used, so any remaining pattern characters are dropped.
        for( int i=0; i<format.length() && current < 5; i++ )
        {
            char c = format.charAt(i);
            // EMPTYSIGN becomes a space only in field slots. In a separator slot it is kept as
            // '$'.
            if( (current==0 || current==2 || current==4) && EMPTYSIGN==c )
                result[current] += " ";
            else
                result[current] += c;
            if( i+1 < format.length() )
            {
                int isNextDMY = DMY.indexOf(format.charAt(i+1));
                // The slot advances whenever the character class changes. Going directly from one
                // field letter to another also skips the separator slot and leaves it empty. Trace
                // "M D,Y": M→space moves to 1, space→D to 2, D→',' to 3, ','→Y to 4, giving {"M","
                // ","D",",","Y"}.
                if( isDMY != isNextDMY )
                {
                    current++;
                    if( isDMY != -1 && isNextDMY != -1 )
                        current++;
                    isDMY = isNextDMY;
                }
            }
        }
        Helper.DEBUG("DA divideFormatStr, result:"+Helper.toString(result));
        return result;
    }
    /** Canonize the date value to 8 characters (YYYYMMDD), padding with zeros
     */
    @Override
    public String canonizeSingle(String value)
    {
    // Example: "12345" has 5 characters, so three zeros are appended, giving "12345000". A null
    // value becomes "00000000".
    int len;
	
        if (value == null)
            value = "";
        
        len = value.length();
        
        if (8 == len)
            return value;
        
        if (8 < len)
            return value.substring(0, 8);

        return value + "00000000".substring(0, 8 - len);
    }
    
    /**
     * Same padding and truncation as canonizeSingle, except that null stays null and an empty
     * string stays empty.
     */
    @Override
    public String canonizeSingleNull(String value)
    {
    int len;
	
        if (value == null)
            return null;
        
        if (value.isEmpty() == true)
            return value;
        
        len = value.length();
        
        if (8 == len)
            return value;
        
        if (8 < len)
            return value.substring(0, 8);

        return value + "00000000".substring(0, 8 - len);
    }

	public String inputShort (String name, String value, boolean doJS,
			Properties extraProps) throws IOException
	{
		// The "qi_" prefix is removed only for the element ids and script arguments; the name
		// attributes keep the full name.
		String nName = name;
		if (nName.startsWith("qi_"))
			nName = nName.substring(3);
		
		String cssClass = null;
		if (extraProps != null)
			cssClass = extraProps.getProperty("cssClass");
		
		StringBuffer out = new StringBuffer (512);
		String year = "", month = "", day = "";
		// A partial value fills only the leading fields. For example, a 6-character value gives
		// year and month, and the day stays empty.
		if (value != null)
		{
			int len = value.length();
			if (3 < len)
			{
				year = value.substring (0, 4);
				if (5 < len)
				{
					month = value.substring (4, 6);
					if (7 < len)
					{
						day = value.substring (6, 8);
					}
				}
			}
		}
		
		if (doJS)
		{
			// The values pass through escapeJs because they are placed inside single-quoted script
			// strings.
			out.append ("f." + name + "_mo.value='" + escapeJs (month) + "';\n");
			out.append ("f." + name + "_dy.value='" + escapeJs (day) + "';\n");
			out.append ("f." + name + "_yr.value='" + escapeJs (year) + "';");
		}
		else
		{
			// When the "refresh" property is "true", focus, blur and change handlers are added
			// that call setDTFocused and setDTAltered in the page's script.
			boolean doRefresh = extraProps != null && "true".equals (extraProps.getProperty ("refresh"));
			
			out.append ("<INPUT type=\"text\" name=\"" + name + "_mo\" id=\"" + nName + "_mo\"");
			if (cssClass != null)
				out.append (" class=\"" + cssClass + "\"");
			if (doRefresh)
			{
				out.append (" onfocus=\"try {setDTFocused(self.document.saveForm, this, '" + nName + "', true);}" + "catch(e){}\"");
				out.append (" onblur=\"try {setDTFocused(self.document.saveForm, this, '" + nName + "', false);}" + "catch(e){}\"");
			}
			out.append (" value=\"" + escapeHtml (month) + "\" size=2 maxlength=2");
			if (doRefresh)
				out.append (" onChange=\"try {setDTAltered('" + nName + "');}" + "catch(e){}\"");
			out.append (">/");
			
			out.append ("<INPUT type=\"text\" name=\"" + name + "_dy\" id=\"" + nName + "_dy\"");
			if (cssClass != null)
				out.append (" class=\"" + cssClass + "\"");
			if (doRefresh)
			{
				out.append (" onfocus=\"try {setDTFocused(self.document.saveForm, this, '" + nName + "', true);}" + "catch(e){}\"");
				out.append (" onblur=\"try {setDTFocused(self.document.saveForm, this, '" + nName + "', false);}" + "catch(e){}\"");
			}
			out.append (" value=\"" + escapeHtml (day) + "\" size=2 maxlength=2");
			if (doRefresh)
				out.append (" onChange=\"try {setDTAltered('" + nName + "');}" + "catch(e){}\"");
			out.append (">/");
			
			out.append ("<INPUT type=\"text\" name=\"" + name + "_yr\" id=\"" + nName + "_yr\"");
			if (cssClass != null)
				out.append (" class=\"" + cssClass + "\"");
			if (doRefresh)
			{
				out.append (" onfocus=\"try {setDTFocused(self.document.saveForm, this, '" + nName + "', true);}" + "catch(e){}\"");
				out.append (" onblur=\"try {setDTFocused(self.document.saveForm, this, '" + nName + "', false);}" + "catch(e){}\"");
			}
			out.append (" size=4 maxlength=4 value=\"" + escapeHtml (year) + "\"");
			if (doRefresh)
				out.append (" onChange=\"try {setDTAltered('" + nName + "');}" + "catch(e){}\"");
			out.append (">");
			
			// Registers the short name with the page script under type "DA".
			out.append ("<script language=javascript>registerInput(\"" + nName + "\", \"DA\");</script>\n");
		}
		return out.toString ();
	}

	@Override
	public String getInputFocusID (String name)
	{
		// Focus goes to the month field, which is rendered first.
		return name + "_mo";
	}
	
	@Override
	public String input (String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException
	{
		// Without script output, a localized month/day/year hint is placed above the three fields.
		if (!doJS)
			return "<FONT face=\"Arial,Helvetica,Universe\" size=-1><I>"
				+ LocalizedMessage.getSimpleMessage ("DATE_FORMAT_MONTH_NUMBER") + "/" 
				+ LocalizedMessage.getSimpleMessage ("DATE_FORMAT_DAY") + "/"
				+ LocalizedMessage.getSimpleMessage ("DATE_FORMAT_YEAR_LONG").toLowerCase () + "</I></FONT>\n"
				+ inputShort (name, value, doJS, extraPars);
		else
			return inputShort (name, value, doJS, extraPars);
	}
	
	@Override
	public String convertInput (Properties prp) throws IMException
	{
		// Fields are filled from the finest upward. A non-empty day makes force true for the
		// month, and a non-empty month forces the year, which yearCheckAndFill sets to the current
		// year when it is empty.
		String day = IMTypeTM.checkAndFill(prp.getProperty ("dy", ""),"01",false); 
		boolean force = !"".equals(day);
		String month = IMTypeTM.checkAndFill(prp.getProperty ("mo", ""),"01",force);
		force = !"".equals(month);
		String year = yearCheckAndFill(prp.getProperty ("yr", ""), force);
		String err = "";
		int nYear,nMonth,nDay;
		
		// Year must be 1700-5000, month 1-12 and day 1-31. Errors are collected so that every
		// invalid field is reported in one IMException.
		if (!"".equals(year)) 
			try { nYear = Integer.parseInt(year); if (nYear<1700||nYear>5000) throw new IMException(""); } 
			catch (Throwable t) { err += "Invalid year: "+year+"\n"; }
		if (!"".equals(month)) 
			try { nMonth = Integer.parseInt(month); if (nMonth<1||nMonth>12) throw new IMException(""); } 
			catch (Throwable t) { err += "Invalid month: "+month+"\n"; }
		if (!"".equals(day)) 
			try { nDay = Integer.parseInt(day); if (nDay<1||nDay>31) throw new IMException(""); } 
			catch (Throwable t) { err += "Invalid day: "+day+"\n"; }
		if (!"".equals(err)) throw new IMException(err);		

		// Empty parts add nothing, so the result can be shorter than 8 characters.
		return year + month + day;
	}

	@Override
	public String convertNewValue (Session session, Map<String,String[]> parameters, String name) throws IMException
	{
		Properties prp = new Properties ();
		// The date comes from three request parameters, yr, mo and dy, read for the given field
		// name.
		prp.setProperty ("yr", IMType.getParameterValue (parameters, name, "yr"));
		prp.setProperty ("mo", IMType.getParameterValue (parameters, name, "mo"));
		prp.setProperty ("dy", IMType.getParameterValue (parameters, name, "dy"));

		return convertInput (prp);
	}

    
/**Pre-checks a year control
* 
* @param   year - value which will be checked
* @param   force  - if true, force value to be current year when empty
* 
* @returns validated year
*/
public static String yearCheckAndFill(String year, boolean force) {
	String strThisYear;
	String strFilledYear;
	int intThisYear;
	int intFilledYear;
	int len;
	
	// The current year is the first four characters of Helper.getTimeDate().
	strThisYear = Helper.getTimeDate();
	strThisYear = strThisYear.substring(0,4); // here must be substring from 0 to 4
	// An empty year stays empty unless force is set, in which case the current year is used.
	if (null==year || "".equals(year)) return (force?strThisYear:"");

	len = year.length();
	if (4 == len) return year;
	if (4 < len) return year.substring(0, 4);
	
	if (Helper.containsOnly(year, "0..9")) {
		// A short numeric year is completed with the leading digits of the current year. If the
		// result is more than one year ahead, the "19" prefix is used instead. For example, with
		// current year 20NN, input "KK" gives "20KK" unless 20KK > 20NN + 1, in which case it
		// gives "19KK". If parsing fails, the method returns "!err".
		strFilledYear = (strThisYear.substring(0, 4 - len)) + year;
		try 
		{	intThisYear = Integer.parseInt(strThisYear);
			intFilledYear = Integer.parseInt(strFilledYear);
		} 
		catch (Throwable t) 
		{	return "!err"; 
		}
		if (intThisYear + 1 < intFilledYear)	return ("1900".substring(0, 4 - len)) + year;
		else return strFilledYear;
	} 
	else
	{	return ("    ".substring(0, 4 - len)) + year;
	}
}

	public static String getReportDateFormat() throws IOException {
		// A fixed hint that does not depend on the server date format.
		String dateFormat = "mm/dd/yyyy";
			
		return "<FONT face=\"Arial,Helvetica,Universe\" size=-1><I>"
				+ dateFormat + "</I></FONT>";
	}


	/**
	 * Splits the date like inputShort, but renders plain fields without ids, handlers or
	 * registration.
	 */
	public static String getReportDateInput(String prefix, String date)
			throws IOException {
		String out = "";
		String year = "";
		String month = "";
		String day = "";
		if (date != null) {
			int len = date.length();
			if (3 < len) {
				year = date.substring(0, 4);
				if (5 < len) {
					month = date.substring(4, 6);
					if (7 < len) {
						day = date.substring(6, 8);
					}
				}
			}
		}

		out += "<INPUT type=\"text\" name=\"" + prefix + "_mo\"";
		out += " value=\"" + escapeHtml(month) + "\" size=3 maxlength=2>/";
		out += "<INPUT type=\"text\" name=\"" + prefix + "_dy\"";
		out += " value=\"" + escapeHtml(day) + "\" size=3 maxlength=2>/";

		out += "<INPUT type=\"text\" name=\"" + prefix + "_yr\"";
		out += " value=\"" + escapeHtml(year) + "\" size=5 maxlength=4>";

		return out;
	}


	/**
	 * A null date sorts before any non-null date. Otherwise both dates are canonized and compared
	 * as strings, so equal-length YYYYMMDD values order chronologically.
	 */
	public static int compare (String date1, String date2) {
		IMTypeDA typeDA = new IMTypeDA ();
		
		if (date1 == null) {
			return (date2 == null) ? 0 : -1;
		}
		if (date2 == null) {
			return 1;
		}

		String cdate1 = typeDA.canonize (date1);
		String cdate2 = typeDA.canonize (date2);
		return cdate1.compareTo (cdate2);
	}

	/**
	 * Replaces the five HTML-special characters with entities. s must not be null.
	 */
	private static String escapeHtml (String s) {
		StringBuilder sb = new StringBuilder (s.length () + 16);
		for (char c : s.toCharArray ()) {
			switch (c) {
				case '&': sb.append ("&amp;"); break;
				case '<': sb.append ("&lt;"); break;
				case '>': sb.append ("&gt;"); break;
				case '"': sb.append ("&quot;"); break;
				case '\'': sb.append ("&#39;"); break;
				default: sb.append (c);
			}
		}
		return sb.toString ();
	}

	private static String escapeJs (String s) {
		StringBuilder sb = new StringBuilder (s.length () + 16);
		for (char c : s.toCharArray ()) {
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == ' ')
				sb.append (c);
			else
				sb.append (String.format ("\\u%04x", (int) c));
		}
		return sb.toString ();
	}
}
