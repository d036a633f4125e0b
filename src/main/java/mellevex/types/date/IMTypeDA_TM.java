/*
 * Handles one combined date-time string, with the date and time joined by an underscore, by
 * splitting it and passing each half to IMTypeDA and IMTypeTM. parseDateTime is the shared
 * splitter: display, canonizing, HTML input, SQL update clauses, modify-file entries and
 * custom-field entries first split the value, then handle the two halves. The input fields use
 * names ending in "_d" and "_t", and convertNewValue reads parameters with those same suffixes. It
 * then joins the two results with an underscore.
 */
package mellevex.types.date;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.ValTokenizer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class IMTypeDA_TM extends IMTypeDate {

	/**
	 * Each half is rendered by a fresh IMTypeDA or IMTypeTM, with a space between them; a subclass
	 * can override this to change how the time is shown.
	 */
	public String displayTextFromTypes(Session session, String date, String time) {
		IMTypeDA dtDate = new IMTypeDA();
		IMTypeTM dtTime = new IMTypeTM();
		return dtDate.displayText(session,date) +" " + dtTime.displayText(session,time);
	}


	public String displayText(Session session, String value) {
		if ((value == null) || (value.equals("")) || ("null".equals(value)) || ("NULL".equals(value))) {
			return "";
		}
		int p;
		// One "." or ":" is removed per pass, so "12.34.5678" becomes "12345678" after two passes;
		// the loop ends only when neither character is left.
		while (((-1)!=(p=value.indexOf(".")))||((-1)!=(p=value.indexOf(":")))) {
			value = value.substring(0,p)+value.substring(p+1);
		};
		if (value.equals("_")) {
			return "";
		}
		p = value.indexOf("_");
		// An 8-character value without an underscore counts as a date alone; adding "_" makes the
		// time substring at the next step empty.
		if ((p == (-1)) && (value.length() == 8)) {
			value += "_";
			p = 8;
		}
		// Only a split right after 8 characters is rendered; any other shape is returned as is,
		// with its separators already removed.
		if (p == 8) {
			String date = value.substring(0, 8);
			String time = value.substring(9);
			return displayTextFromTypes(session,date,time);
		}
		return value;
	}
	/**
	 * Keeps the nonempty backslash-separated token that is smallest by String.compareTo, so "B\A"
	 * yields "A"; if every token is empty, the result is "".
	 */
	public String collapse(String value) {
		String v = "";
		ValTokenizer tokenizer = new ValTokenizer(value, '\\');
		while (tokenizer.hasMoreTokens()) {
			String tmp = tokenizer.nextToken();
			if ((tmp.length() > 0) && ((v.length() == 0) || (tmp.compareTo(v) < 0)))
				v = tmp;
		}
		return v;
	}
	
	/**
	 * Returns {date, time}, both "" for null, "", "_", "NULL" or "null"; without an underscore the
	 * whole value is the date and the time is "".
	 */
	public static String[] parseDateTime ( String value ) {
		String[]    returnVal = new String [2];
		returnVal[1]="";
		returnVal[0]="";		
		if ((value == null) || ("".equals(value)) || ("_".equals(value)) || ("NULL".equals(value)) || ("null".equals(value))) {
			return returnVal;			
		}			
		String strDate = "";		
		String strTime = "";		
		int p = value.indexOf('_');		
		if (-1 == p) {
			strDate = value;			
		} else {			
			strDate = value.substring(0, p);			
			strTime = value.substring(p + 1);			
		}
		final boolean FORCE = true;		
		// Only a date part that Helper.containsOnly rejects is rebuilt from its
		// separator-delimited tokens; a plain digit string passes through unchanged.
		if (! Helper.containsOnly (strDate, "0..9")) {
			StringBuffer s = new StringBuffer();			
			StringTokenizer tk = new StringTokenizer(strDate, "_/-: .\r\n\t");			
			if (tk.hasMoreTokens()) {				
				String token = tk.nextToken();				
				s.append(IMTypeDA.yearCheckAndFill(token, FORCE));				
				// With several tokens, the second and third are filled as month and day with the
				// default "01"; with a single token, everything after its first four characters is
				// kept after the filled year.
				if (tk.hasMoreTokens()) {					
					s.append(IMTypeTM.checkAndFill(tk.nextToken(), "01", FORCE));					
					if (tk.hasMoreTokens()) {						
						s.append(IMTypeTM.checkAndFill(tk.nextToken(), "01", FORCE));
					}					
				} else {
					if (4 < token.length()) {						
						s.append(token.substring(4));						
					}
				}				
			}			
			strDate = s.toString();
		}		
		if (! Helper.containsOnly (strTime, ".0..9")) {		
			StringBuffer s = new StringBuffer();			
			StringTokenizer tk = new StringTokenizer(strTime, "_/-: .\r\n\t");			
			// The time is rebuilt like the date, but every token is filled with the default "00",
			// and a single token keeps everything after its first two characters.
			if (tk.hasMoreTokens()) {				
				String token = tk.nextToken();				
				s.append(IMTypeTM.checkAndFill(token, "00", FORCE));				
				if (tk.hasMoreTokens()) {					
					s.append(IMTypeTM.checkAndFill(tk.nextToken(), "00", FORCE));					
					if (tk.hasMoreTokens()) {						
						s.append(IMTypeTM.checkAndFill(tk.nextToken(), "00", FORCE));
					}					
				} else {
					if (2 < token.length()) {						
						s.append(token.substring(2));						
					}
				}				
			}			
			strTime = s.toString();
		}
		returnVal[0]=strDate;
		returnVal[1]=strTime;
		return returnVal;
	}
	
	public String canonizeSingle(String value) {
		// The result always has the form canonized date + "_" + canonized time, so a date without
		// a time still ends in "_" followed by the time canonizer's output for "".
		if ((value == null) || ("".equals(value)) || ("_".equals(value))) return "";
		String[] datetime = parseDateTime(value);
		return new IMTypeDA().canonizeSingle(datetime[0])+"_"+new IMTypeTM().canonizeSingle(datetime[1]);
	}
	
	public String canonizeSingleNull(String value) {
		// Same as canonizeSingle, except that an empty input gives null instead of "".
		if ((value == null) || ("".equals(value)) || ("_".equals(value))) return null;
		String[] datetime = parseDateTime(value);
		return new IMTypeDA().canonizeSingle(datetime[0])+"_"+new IMTypeTM().canonizeSingle(datetime[1]);
	}	

	/**
	 * In die Eingabemaske tragen.
	 */
	public String inputField(String name, String value, Properties extraPar, IMBaseFieldManager fm, boolean doJS, Session session) throws IOException {
		IMTypeDA dtDate = new IMTypeDA();
		IMTypeTM dtTime = new IMTypeTM();
		String[] datetime = parseDateTime(value);
		String ret = "";
		// The hidden old-value field and the registerInput script are only written when doJS is
		// false.
		if (!doJS) {
			ret += inputOldValue(name, value, extraPar, extraPar.containsKey("EmptyInit")) + "\n";
			ret += "<script language=javascript>registerInput(\"" + name + "\", \"DATM\");</script>\n";
	    }
		ret +=  dtDate.inputShort("qi_" + name + "_d", datetime[0], doJS, null) + "\n";
		// Unlike the date field, the time field name has no "qi_" prefix.
		ret +=  dtTime.inputField(name+"_t", datetime[1], fm, null, doJS, session);
		return ret;
	}

	/**
	 * Focus goes to the date half of the input pair.
	 */
	public String getInputFocusID(String name) {
		IMTypeDA dtDate = new IMTypeDA();
		return dtDate.getInputFocusID(name+"_d");
	}

	/**
	 * Kein Select-Field für DA_TM.
	 */
	public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException {
        // Only a non-breaking space is printed, so no select field appears.
        out.print("&nbsp;");
    }

	  /**
	   * Erzeuge einen Update-Clause.
	   */
    public String createUpdateClause(String field, String value, IMBaseFieldManager fm) {
          String returnVal="";
          try {
              String[] datetime = parseDateTime(value);
              // The database name must hold two columns, "date,time"; without a comma no clause is
              // built.
              String dbNames = fm.getDbName(field);
              int p = dbNames.indexOf(",");
              if (p == -1) {
                  return "";
              }
              String dateName = dbNames.substring(0, p);
              String timeName = dbNames.substring(p + 1);
              String dateClause = createSQLFieldUpdateClause(dateName, datetime[0], "'");
              String timeClause = createSQLFieldUpdateClause(timeName, datetime[1], "'");
              // If either clause is empty, the other is returned alone so that no stray comma
              // appears; if both are empty, the result is "".
              if (("".equals(dateClause)) || ("".equals(timeClause))) {
                return dateClause+timeClause;
              }
              returnVal=dateClause + "," + timeClause;
          } catch (Throwable e) {
              //ignore
          }
          return returnVal;
    }
	
	/**
	 * Erzeuge einen Eintrag in der SQLMODIFYFILE_CLAUSE-Datei.
	 */
    public String createModFileEntry(String field, String value, IMBaseFieldManager fm) {
          String returnVal="";
          try {
              String[] datetime = parseDateTime(value);
              String tags = fm.getDicomTag(field);
              // The tag string is split at its first underscore into a date tag written as "DA"
              // and a time tag written as "TM".
              int p = tags.indexOf("_");
              if (p == -1) {
                  return "";
              }
              String dateTag = tags.substring(0, p);
              String timeTag = tags.substring(p + 1);
              returnVal=createModFileTag(dateTag, "DA", datetime[0]) + createModFileTag(timeTag, "TM", datetime[1]);
          } catch (Throwable e) {
              //ignore
          }
          return returnVal;
    }

	/**
	 * Erzeuge einen Änderungseintrag für ein Custom-Field.
	 */
	public String createCustomFieldModEntry(String colid, String value, IMBaseFieldManager fm) {
		// A null colid returns "" before fm is asked for anything.
		if (colid == null) {
			return "";
		}
		try {
			String[] datetime = parseDateTime(value);
			String propName = fm.getCustomField(colid);
			int p = propName.indexOf("_");
			if (p == -1) {
				return "";
			}
			String dateProp = propName.substring(0, p);
			String timeProp = propName.substring(p + 1);
			return createModEntryForCustomField(dateProp , datetime[0]) +
			       createModEntryForCustomField(timeProp , datetime[1]);
		} catch (Throwable e) {
			//ignore
		}
		return "";
	}

	/**
	   * Konvertiere den eingegebenen Neuen Wert
	 */
	public String convertNewValue(Session session, Map<String, String[]> parameters, String name) throws IMException {
		IMTypeDA dtDate = new IMTypeDA();
		IMTypeTM dtTime = new IMTypeTM();
		// No session is passed to either converter, and the result is joined with "_" even when a
		// half is empty.
		String dtRes = dtDate.convertNewValue(null,parameters, name+"_d");
		String tmRes = dtTime.convertNewValue(null,parameters, name+"_t");
		return dtRes+"_"+tmRes;
	}
    /**
     * Alter Wert in verstecktem Eingabefeld.
     */
	 public String inputOldValue(String name, String value, Properties extraPar, boolean emptyInit) throws IOException {
        if (emptyInit) return "";
        // An "origValue" property replaces the given value; the value is normalized by
        // parseDateTime before it is HTML-encoded into the "qo_" field.
        String origValue=((Properties) extraPar).getProperty("origValue");
        if (origValue!=null) value=origValue;
        String[] datetime=parseDateTime(value);
        String encVal = Helper.htmlEncode(datetime[0] + "_" + datetime[1]);
		return "<INPUT type=hidden name=\"qo_" + name + "\" value=\"" + encVal + "\">";
	}

	public static String getReportDateTimeFormat() throws IOException {
		return IMTypeDA.getReportDateFormat() + "&nbsp;" + IMTypeTM.getReportTimeFormat();
	}

	public String displayReport(Session session, String date) {
		if (date == null) return "";
		String report = display(session,date);
		int pos = date.indexOf('_');
		String format = IMTypeTM.readFormat(session);
		// This applies only when there is text after the underscore and the time format ends in
		// ":ss"; the last three characters of the display text are then dropped, so "… 10:20:30"
		// becomes "… 10:20".
		if ((pos!=-1) && ((pos+1)<date.length()) && (null!=format) && (format.endsWith(":ss"))) {
			// Sekunden abschneiden:
			report = report.substring(0, report.length()-3);
    		}
		return report;
	}
	
	public static int compare(String date1, String time1, String date2, String time2) {
		// The dates decide the order; the times are compared only when the dates are equal.
		int cmp = IMTypeDA.compare(date1, date2);
		if (cmp == 0) {
			cmp = IMTypeTM.compare(time1, time2);
		}
		return cmp;
	}
	public static String getMySQLClause(String value) {
		// The STR_TO_DATE pattern follows the value's shape, with or without an underscore between
		// date and time; the value is inserted into the expression unchanged.
		int underlinePos = value.indexOf("_");
		String formatStr;
		if (underlinePos == -1) {
			formatStr = "%Y%m%d%H%i%s";
		} else {
			formatStr = "%Y%m%d_%H%i%s";
		}
		return " STR_TO_DATE( "+value+",'"+formatStr+"')";
	}
	
	public static String convertFromMySQL(String value) {
		// DATE_FORMAT gives back the "date_time" shape with the underscore that the rest of this
		// type parses.
		return "DATE_FORMAT( "+value+" , '%Y%m%d_%H%i%s')";
	}
	
	public static String getDatePart(String value) {
		// Only the date half of parseDateTime is returned; an empty or "_" input returns "".
		if ((value == null) || ("".equals(value)) || ("_".equals(value))) {
			return "";
		}

		String[] datetime = parseDateTime(value);
		return datetime[0];
	}
	
}
