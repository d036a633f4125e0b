package mellevex.types.number;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterNumber;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.util.StringTokenizer;

public class IMTypeNumber extends IMType{

	/**
	 * Returns filter for number.
	 * @param filterMode is the mode used to interact between query fields
	 * @return IMFilter
	 */
	public IMFilter getFilter(int filterMode) {
		return new IMFilterNumber(filterMode);
	}

	/**
	 * Displays information in filter line
	 * @return displaysString
	 */
	public String displayFilter(Session session, String filString) {
		return (filString.replace(':','-')); // Change filter arrow
	}

	/**
	 * Returns the number as a string with K, M or G suffix multiplied by 1024, 1024^2 or 1024^3,
	 * e.g. "2K" -> "2048.0"; empty or unrecognised input yields the default.
	 */
	static String checkedNum(String value, double iDefault){
		if (value==null || value.length()==0) return String.valueOf(iDefault);
		char unit=' ';
		String strNum=" ";
		int num_len=value.length();
		{
			char num_last = value.charAt(num_len-1);
			if ('0'<=num_last && num_last <='9') {
				unit=' ';
				strNum=value;
			}else if((num_last=='K' || num_last=='M' || num_last=='G')&&num_len>1){
				unit=num_last;
				strNum=value.substring(0,num_len-1);
			}else{
				return String.valueOf(iDefault);
			}
		}
		// Only digits, commas, dots and minus signs pass; anything else falls back to the default
		// instead of throwing.
		if (!Helper.containsOnly(strNum,"0..9,.-")) return String.valueOf(iDefault);
		double num = Double.parseDouble(strNum);
		double kPow=1;
		switch(unit){
			case 'K':kPow=1024; break;
			case 'M':kPow=1024*1024; break;
			case 'G':kPow=1024*1024*1024; break;
		}
		return String.valueOf(num*kPow);
	}

	/**
	 * Return the sql expression for filtering on this number type.
	 * @param session the session
	 * @param vr is the VR of '' (empty) if not known
	 * @param dbName is the column name for this table. The name of the field and the
	 * table are split with a ""
	 * @param qf is the filter (q'uery f'ilter)
	 * @param isCalcField true if this field is a caluclated field
	 */
	public String filterSQLClauseAND(Session session, String vr, String dbName, String qf, boolean isCalcField) {
		if ((dbName == null) || (dbName.length() == 0)) {
			return ("[ empty dbName at FilNum ]");
		}
		if ((qf == null) || (qf.length() == 0)) {
			return ("[ empty query string at FilNum ]");
		}
		if (-1 == qf.indexOf(':')) {
			// Without ':', "-" acts as the range arrow, so "5-10" means 5 to 10; a negative single
			// number is read as a range too.
			qf = qf.replace('-',':');
		}
		return filterSQLClauseANDNum(dbName, qf);
	}

	public static String filterSQLClauseANDNum(String dbName, String qf){
		StringBuffer andCl = new StringBuffer("");
		boolean negated = false;
		if (qf.startsWith("!")) {
			negated = true;
			qf = qf.substring(1);
		}
		// ';' separates alternatives that are ORed together; empty parts and a lone ':' are
		// skipped.
		StringTokenizer st = new StringTokenizer(qf, ";"); // OR parts
		while (st.hasMoreTokens()) {
			String qfPart = st.nextToken();
			if ("".equals(qfPart) || ":".equals(qfPart)) {
				continue;
			}
			if (andCl.length() > 0) {
				andCl.append(" OR ");
			}
			int _Pos = qfPart.indexOf(':');
			// check that filter contains arrow
			if (_Pos == -1) {
				// Default near Long.MAX keeps an invalid value from matching. "E" becomes "E+" so
				// the exponent form suits SQL, e.g. "2.0E10" -> "2.0E+10".
				andCl.append(dbName).append("=").append(Helper.replace(checkedNum(qfPart,9.223372036854775807E18),"E","E+") );
			} else {
				if (_Pos != 0) {
					// begining of interval defined.
					// interval "X<NUMBER<Y" will be stored as ">X && <Y"
					andCl.append(dbName).append(">=").append(Helper.replace(checkedNum(qfPart.substring(0, _Pos),9.223372036854775807E18),"E","E+") );
				}
				// filter parsing
				if (qfPart.endsWith(":")) {
					// An open upper end such as "5:" only adds the lower bound.
					continue;
				}
				if (_Pos != 0) {
					andCl.append(" AND ");
				}
				// adding '<Y'
				andCl.append(dbName).append("<=").append(Helper.replace(checkedNum(qfPart.substring(_Pos + 1),-9.223372036854775807E18),"E","E+"));
			}
		}
		if (negated && andCl.length() != 0) {
			// "!" negates the whole OR group; with nothing parsed the negation is dropped and no
			// clause is added.
			return (" AND NOT ( " + andCl + " )");
		} else {
			if (andCl.length() > 0) {
				return (" AND ( " + andCl + " ) ");
			} else {
				return ("");
			}
		}
	}

	/**
	 * Return true if the filter matches a string.
	 * The filter is supposed to contain a couple of numbers in the form
	 * FROM[:TO] ( Optional (:) + Optional '~' prefix )
	 * @param filString to check against the filter
	 * @param acceptNull is returned when the value is empty or not numeric
	 */
	public boolean isMatching(Session session, String filString, String text, boolean acceptNull) {

		try {
			if ( (text==null) || ("".equals(text)) || (!Helper.containsOnly(text,"0..9,.-")) ) {
				return acceptNull;
			}
			// Find filter
			if ( (filString==null) || ("".equals(filString)) ) {
				return true;
			}
			// Negation in filter is unimplemented
			if (filString.startsWith("~")) {
				// The '~' prefix is removed and ignored, so a negated filter matches like a normal
				// one.
				filString = filString.substring(1);
			}
			int _Pos = filString.indexOf(':');
			if (_Pos == -1) {
				// A single value becomes an exact range, e.g. "5" -> "5:5".
				filString += ":" + filString; // "abc" == "abc:abc"
				_Pos=filString.indexOf(':');
			}
			if (_Pos == -1) return true;
			double numVal = Double.parseDouble(text);
			// Check for left part
			if (_Pos != 0) {
				// check for invalid Left part
				if (!Helper.containsOnly(filString.substring(0, _Pos),"0..9,.-,K,G,M")) {
					return false;
				}
				// An invalid lower bound defaults to -MAX_VALUE, i.e. no lower limit.
				double minValue = Double.parseDouble(
					checkedNum(filString.substring(0, _Pos),-Double.MAX_VALUE)
					);
				// Check for invalid ranges
				if (numVal < minValue) {
					return false; //range overflow
				}
			}
			// The right part is absent (as beginning part)
			if (filString.endsWith(":")) {
				return true;
			}
			// check for invalid RightPart
			if (!Helper.containsOnly(filString.substring(_Pos + 1),"0..9,.-,K,G,M")) {
				return false;
			}
			double maxValue = Double.parseDouble(
				checkedNum(filString.substring(_Pos + 1),Double.MAX_VALUE)
				);
			if (maxValue<numVal){
				return false; // range overflow
			}
			return true;
		} catch (Throwable pe) {
			// The filter seems to be invalid.
			return acceptNull;
		}
	}

	public String createQRClause(Session session, String dbNum, String param){
		if (dbNum == null || dbNum.length()==0) {
			return ("");
		}
		String s1 = "";
		try{
			if (-1 == param.indexOf(':')) {
				param = param.replace('-',':');
			}
			String[] s2 = param.split(":");
			// Only an exact single value ("5" or "5:5") is put into the brackets; ranges leave
			// them empty.
			if (s2.length==2 && s2[0].equals(s2[1])) {
				Double.parseDouble(s2[0]);
				s1 = s2[0];
			}
		}catch(Throwable x){
			// number format exception
		}
		return "(" + dbNum + ") ["+s1+"]\n";
	}

	/**
	 * Function that create filter from value that used in complex search
	 * @param session session
	 * @param filString filter string to create filter from
	 * @return filter for numbers
	 */
	@Override
	public String mkExactMatchingFilter(Session session, String filString) {
		double num = Double.valueOf(filString);
		long num_l = (long) num;
		// Whole numbers give "%d:%d" so no decimals appear; others use %f, which rounds to six
		// decimals.
		if (num == num_l)
			return String.format("%d:%d", num_l, num_l);
		else
			return String.format("%f:%f", num, num);
	}
}
