package mellevex.types.number;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.util.IMStringTokenizer;

/**
 * Amount (currency) number type.
 */
public class IMTypeAM extends IMTypeNumber {

	public static String[] NUMBERFORMATS = new String[] {
		"1,000.00",
		"1.000,00",
	};

	/**
	 * Default format: "$" before the number, NUMBERFORMATS index 0, nothing after; the fourth
	 * empty line is ignored by parseFormat.
	 */
	public static String DEFAULTFORMAT = "$\n0\n\n";

	/**
	 * Parse format from cfg string - value read from ServerConfig
	 * @param format Configured format string
	 * @return String array with 3 elements:
	 * - currency expression shown before the number (default empty)
	 * - index into NUMBERFORMATS (default 0)
	 * - units expression shown after the number (default empty)
	 */
	static public String[] parseFormat(String format) {
		String[] res = new String[3];
		res[2]="";
		res[0]="";
		res[1]="0";
		IMStringTokenizer toks = new IMStringTokenizer(format, '\n');
		int i=0;
		while(toks.hasMoreTokens()){
			String tmp = toks.nextToken();
			// Only the first three lines count; any further lines are ignored.
			if(i>2){
				break;
			}
			if(i==1){
				try{
					int n = Integer.parseInt(tmp);
					// An index outside NUMBERFORMATS leaves the default "0", so a bad config never
					// breaks display.
					if(n >= 0 && n < NUMBERFORMATS.length){
						res[i] = tmp;
					}
				}catch(NumberFormatException nfe){
					//ignore invalid format
				}
			}else{
				res[i] = tmp;
			}
			i++;
		}
		return res;
	}

	static public String readFormat(Session session){
		String s = ServerConfigReader.loadTagString(session, "serverConfig/guiformat/currencyformat");
		return s==null ? DEFAULTFORMAT : s;
	}

	/**
	 * Returns the onkeydown handler that restricts input to amounts.
	 * @param fieldname name of the input field
	 * @return onkeydown attribute
	 */
	protected String getOnKeyDownPart(String fieldname){
		return " onkeydown=\"return checkForAmount(event,'" + fieldname + "')\"";
	}

	/**
	 * Formats the amount with grouping and decimal separators according to the configured format
	 * @return formatted amount, or empty string for empty or invalid input
	 */
	public String displayText(Session session, String s) {
		if (s == null || "".equals(s))
			return "";
		try {
			String displayStr = "";
			String intpart;
			String fracpart;
			int dot = s.indexOf('.');
			if(dot == -1){
				intpart = s;
				fracpart = "00";//no fraction part
			}else{
				intpart = s.substring(0,dot);
				if(dot == s.length()-1){
					fracpart = "00";//empty fraction
				}else{
					fracpart = s.substring(dot+1);
				}
			}
			if("".equals(intpart)){//".xx"
				intpart="0";
			}//assume other parts are integers
			String[] m_parsed = parseFormat(readFormat(session));
			displayStr += m_parsed[0];
			// The first group takes the leftover digits so the rest split into threes, e.g.
			// "1234567" gives "1", then "234", "567" -> "1,234,567".
			int len = (intpart.length() % 3);
			if (len == 0) {
				len = 3;
			}
			displayStr += intpart.substring(0, len);
			intpart = intpart.substring(len);
			while (!"".equals(intpart)) {
				// Format index 0 uses a comma for grouping and a dot for decimals; any other index
				// swaps them.
				displayStr += "0".equals(m_parsed[1])?",":".";
				displayStr += intpart.substring(0, 3);
				intpart = intpart.substring(3);
			}
			displayStr += "0".equals(m_parsed[1])?".":",";
			// The fraction part is appended as given, not rounded or padded, so "5.1" shows as
			// "5.1" with the separator.
			displayStr += fracpart;
			displayStr += m_parsed[2];
			return displayStr;
		} catch (Exception e) {
			// A failure during formatting shows an empty cell instead of an error.
			return "";
		}
	}

}
