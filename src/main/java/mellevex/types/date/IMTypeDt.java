/*
 * Handles a date-time field stored as a canonic timestamp string. Each method parses the value
 * with TimeStamp, then shifts it to the session's time zone for display and input, or back from
 * that zone when reading a submitted form. Date and time formatting and input are passed to
 * IMTypeDA and IMTypeTM, under the field name with "_d" and "_t" suffixes. Other methods build
 * MySQL range and day-part clauses and write DICOM modification entries. The static SQL formatters
 * are shared across threads.
 */
package mellevex.types.date;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringDate;
import mellevex.layout.datasource.LDSRecord;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public class IMTypeDt extends IMTypeDate {
    /**
     * SimpleDateFormat keeps mutable parse state, so every use below locks on this instance.
     */
    private static final SimpleDateFormat SQLFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * An Instant carries no zone, so the formatter is bound to the system default zone to be able
     * to print it; the pattern keeps six fractional digits (microseconds).
     */
    private static final DateTimeFormatter SQLFORMATUS =
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").withZone(ZoneId.systemDefault());

    // Methods
    public static String toSqlStr(Date date) {
	synchronized (SQLFORMAT) {
	    return SQLFORMAT.format(date);
	}
    }

    public static String toSqlStrUs(Instant date) {
	synchronized (SQLFORMATUS) {
	    return SQLFORMATUS.format(date);
	}
    }

    /**
     * Throws ParseException when the start of the text does not match "yyyy-MM-dd HH:mm:ss".
     */
    public static Date fromSqlStr(String str)
	throws ParseException
    {
	synchronized (SQLFORMAT) {
	    return SQLFORMAT.parse(str);
	}
    }

    protected boolean useMySQLFormat()
    {
    	return true;
    }

    public IMTypeDt()
    {
    	super();
    }

    public String canonizeSingle(String value)
    {
    	return new TimeStamp(value).getCanonic(false);
    }

    /**
     * Null, empty and "_" map to null; "_" is what convertNewValue assembles when both the date
     * and the time halves are empty.
     */
    public String canonizeSingleNull(String value)
    {
    	if ((value == null) || ("".equals(value)) || ("_".equals(value)))
            return null;
    	return new TimeStamp(value).getCanonic(false);
    }

    public String convertSQL(String value)
    {
    	TimeStamp ts = new TimeStamp(value);
    	return ts.getCanonic(true);
    }

    /**
     * The zone shift happens before the parts are read, so the shown date can move across
     * midnight. The time is appended only when the timestamp has one, and invalid input shows as
     * an empty string.
     */
    public String displayText(Session session, String value)
    {
    	TimeStamp ts = new TimeStamp(value);
    	if (!ts.isValid())
    		return "";

    	if (session != null) {
	        String userTimeZone = session.getTimeZone();
	        if (userTimeZone != null)
	            ts.convertTo(userTimeZone);
    	}

    	if (ts.hasTime())
    	    return (IMTypeDA.displayFormatted(session, ts.getYear(), ts.getMonth(), ts.getDay())
    		    + " " + IMTypeTM.displayFormatted(ts.getHour(), ts.getMinute(), ts.getSecond()));
    	else
    	    return IMTypeDA.displayFormatted(session, ts.getYear(), ts.getMonth(), ts.getDay());
    }

    public String displayDateOnly(String value, Session session) {
		TimeStamp ts = new TimeStamp(value);
		if (!ts.isValid())
			return "";
		if (session != null) {
		        String userTimeZone = session.getTimeZone();
		        if (userTimeZone != null)
		            ts.convertTo(userTimeZone);
		}
		return IMTypeDA.displayFormatted(session, ts.getYear(), ts.getMonth(), ts.getDay());
    }

    /**
     * The session must be non-null here. The caller's extraParams object is modified in place: the
     * user zone is added under "TZ" unless the caller already set it. The text is HTML-encoded
     * inside a span with class localizedtime.
     */
    public String displayField(String value, String colid, Result row, Properties extraParams, Session session)
    {
	String userTimeZone = session.getTimeZone();
	if (userTimeZone != null) {
	    if (extraParams == null)
		extraParams = new Properties();
	    if (!extraParams.containsKey("TZ"))
		extraParams.setProperty("TZ", userTimeZone);
	}

	return "<span class=\"localizedtime\">" +
	    Helper.htmlEncode(displayFieldText(session, value, colid, extraParams)) +
	    "</span>";
    }

    public String displayProcessable(String value, Session session){
    	TimeStamp ts = new TimeStamp(value);
		if (!ts.isValid())
	    	return Helper.encodeProcessable(null);

		if (session != null) {
	        String userTimeZone = session.getTimeZone();
            if (userTimeZone != null)
                ts.convertTo(userTimeZone);
		}

		if (ts.hasTime())
			return Helper.encodeProcessable(ts.getDA_TM());

		return Helper.encodeProcessable(ts.getDA());
    }

    /**
     * Both bounds must be non-null; an empty bound is skipped. A bound containing a space is
     * treated as date plus time and compared to the raw column; otherwise the column is wrapped in
     * DATE(). Example: from "2020-01-01", to "2020-01-31 12:00:00" gives "DATE( col
     * )>='2020-01-01' AND col<='2020-01-31 12:00:00'".
     */
    String rangeSQLClauseANDDate(String dbName, String from, String to)
    {
	StringBuilder cl = new StringBuilder();
	if (!"".equals(from)) {
	    String dbn = ( (from.indexOf(' ') > -1) ? dbName :
			   ("DATE( " + dbName + " )"));
	    cl.append(" AND ").append(dbn).append(">='").append(escapeSqlLiteral(from)).append("'");
	}
	if (!"".equals(to)) {
	    String dbn = ( (to.indexOf(' ') > -1) ? dbName :
			   ("DATE( " + dbName + " )"));
	    cl.append(" AND ").append(dbn).append("<='").append(escapeSqlLiteral(to)).append("'");
	}
	if (cl.length() > 0)
	    return cl.substring(5);
	return "";
    }

    protected String getSQLFieldForDayOfWeekClause(String dbNames,
						   IMFilterStringDate filterString)
    {
	String filterTZ = filterString.getFilterTimeZone();
	if (filterTZ != null)
	    return "CONVERT_TZ( " + dbNames + ", 'SYSTEM', '" + escapeSqlLiteral(filterTZ) + "' )";
	return dbNames;
    }

    /**
     * Doubles backslashes, then single quotes, so O'B\x becomes O''B\\x inside a quoted SQL
     * literal.
     */
    private static String escapeSqlLiteral(String value)
    {
	String escaped = Helper.replace(value, "\\", "\\\\");
	return Helper.replace(escaped, "'", "''");
    }

    protected String getSQLFieldForPartOfDayClause(String dbNames)
    {
	return "TIME(" + dbNames + ")";
    }

    public String inputField(String name, String value, Properties extraPar,
			     IMBaseFieldManager fm, boolean doJS, Session session)
    	throws IOException
    {
	IMTypeDA dtDate = new IMTypeDA();
	IMTypeTM dtTime = new IMTypeTM();
	TimeStamp ts = new TimeStamp(value);
	// Captured before the zone shift, so the hidden old value stays in stored time rather than
	// user time.
	String oldValue = ts.getCanonic(false, true);
        String userTimeZone = session.getTimeZone();
        if (userTimeZone != null)
            ts.convertTo(userTimeZone);

	StringBuilder sb = new StringBuilder(1024);
	if (!doJS) {
	    // extraPar must be non-null when doJS is false.
	    sb.append(inputOldValue(name, oldValue, extraPar, extraPar.containsKey("EmptyInit"))).append("\n");
	    sb.append("<script language=javascript>registerInput(\"").append(name).append("\", \"Dt\");</script>\n");
	}
	Properties inputPrp = new Properties();
	inputPrp.setProperty("cssClass", "localizedtimeinput");
	sb.append("<span class=\"localizedtime\">");
	sb.append(dtDate.inputShort("qi_" + name + "_d", ts.getDA(), doJS, inputPrp)).append("\n");
	sb.append(dtTime.inputField(name + "_t", ts.getTM(),fm, inputPrp, doJS, session));
	sb.append("</span>");
	return sb.toString();
    }

    /**
     * Inverse of inputField: reads the date from name_d and the time from name_t, joins them with
     * "_", and converts from the user's zone. Returns null if the result is invalid. Without a
     * session, no zone conversion happens.
     */
    public String convertNewValue(Session session, Map<String,String[]> parameters, String name) throws IMException {
    	IMTypeDA dtDate = new IMTypeDA();
    	IMTypeTM dtTime = new IMTypeTM();
    	String dtRes = dtDate.convertNewValue(null, parameters, name + "_d");
    	String tmRes = dtTime.convertNewValue(null, parameters, name + "_t");

    	TimeStamp ts = new TimeStamp(dtRes + "_" + tmRes);
    	String userTimeZone = (session == null) ? null : session.getTimeZone();
        if (userTimeZone != null)
            ts.convertFrom(userTimeZone);
        return ts.isValid() ? ts.getCanonic(false, false, true) : null;
    }
    
	protected String createModFileTag(String tag, String vr, String value) {
		if (tag == null || vr == null || value == null)
			return "";
		// Backslashes must be doubled before quotes are escaped; otherwise the backslashes added
		// for quotes would be doubled too. Example: a"b becomes a\"b.
		value = Helper.replace(value, "\\", "\\\\");
		value = Helper.replace(value, "\"", "\\\"");

		return "-t \"" + tag + "\" -r " + vr + " -v \"" + value + "\"\n";
	}

	/**
	 * Any failure, including fm returning a null tag, is swallowed and yields "". A tag containing
	 * "_" selects the DA_TM form, which joins date and time with "_"; otherwise DT joins them
	 * directly. Without a date, the value is just the separator.
	 */
	public String createModFileEntry(String field, String value, IMBaseFieldManager fm) {
		String returnVal = "";
		try {
			TimeStamp ts = new TimeStamp(value);
			String tag = fm.getDicomTag(field);
			
			boolean isDA_TM = tag.indexOf("_") != -1;
			String vr = isDA_TM ? "DA_TM" : "DT";
			String separator = isDA_TM ? "_" : "";

			StringBuilder modValue = new StringBuilder(64);
			String modDate = ts.getDA();
			if (modDate != null) {
				modValue.append(modDate);
				modValue.append(separator);
				String modTime = ts.getTM();
				if (modTime != null)
					modValue.append(modTime);
				modValue.append(ts.getOffset());
			} else
				modValue.append(separator);

			returnVal = createModFileTag(tag, vr, modValue.toString());
		} catch (Throwable t) {
		}

		return returnVal;
	}

	/**
	 * Unlike createModFileEntry, exceptions propagate here, and a missing tag falls back to the
	 * parent class. The value is written in square brackets, escaped against a closing ']',
	 * followed by "# colid" as a trailer.
	 */
	public void writeDSModEntry(Writer out, String colid, String value, IMBaseFieldManager fm, LDSRecord record)
		throws IOException
	{
		String tag = fm.getDicomTag(colid);
		if ((tag == null) || ("".equals(tag))) {
			super.writeDSModEntry(out, colid, value, fm, record);
			return;
		}
		tag = getDSTag(colid, tag);
		TimeStamp ts = new TimeStamp(value);

		boolean isDA_TM = tag.indexOf("_") != -1;
		String vr = isDA_TM ? "DA_TM" : "DT";
		String separator = isDA_TM ? "_" : "";

		StringBuilder modValue = new StringBuilder(64);
		String modDate = ts.getDA();
		if (modDate != null) {
			modValue.append(modDate);
			modValue.append(separator);
			String modTime = ts.getTM();
			if (modTime != null)
				modValue.append(modTime);
			modValue.append(ts.getOffset());
		} else
			modValue.append(separator);

		writeDSModTag(out, tag, vr);
		out.write(" [");
		writeEscapeDSString(out, modValue.toString(), ']');
		out.write("] # ");
		out.write(colid);
		out.write("\n");
	}
}
