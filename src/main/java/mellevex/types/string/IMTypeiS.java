/*
 * Stores an integer string column as decimal text but shows it in upper-case hexadecimal.
 * displayText converts stored decimal to hex, and convertSQL turns entered hex back into decimal
 * for storage. input and displayFieldText build on displayText.
 */
package mellevex.types.string;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

/**
 * Base class for String integer entries (TAG:IS)
 */
public class IMTypeiS extends IMTypeString{
	public IMTypeiS () {
		super();
	}

	/**
     * Displays value in hexadecimal format
     */
	@Override
	public  String displayText(Session session, String exc) {
		String sign = "";
		String v1 = exc == null ? "" : exc.trim();
		if (null != exc && v1.length() != 0) {
			// The sign is kept apart and the rest is parsed as a double, then truncated. "255"
			// gives "FF", "-26" gives "-1A", "12.9" gives "C", and unparsable text gives "0".
			if ( v1.startsWith("-")) {
				sign = "-";
				v1 = v1.substring(1); //for negative values - truncate '-' and work with left value
			}
			String rv = "0";
			try {
				int n = (Double.valueOf(v1)).intValue();
				rv = sign + Long.toHexString(n).toUpperCase();
			} catch (Throwable e) {
			}
			return rv;
		} else {
			return "0";
		}
	}

	@Override
	public String convertSQL(String exc) {	
		if (null != exc && exc.trim().length() != 0) {
			String rv = "0";
			try {
				Long rvlong = Long.valueOf(exc.trim(), 16);
				// Negative input is clamped at Integer.MIN_VALUE, but non-negative input keeps
				// only its low 31 bits. "FF" gives "255", "FFFFFFFF" gives "2147483647" and
				// "80000000" gives "0".
				if (rvlong < 0 ) {
					if ( rvlong < Integer.MIN_VALUE) {
						rvlong = Long.valueOf(Integer.MIN_VALUE);
					}
				} else {
					rvlong = rvlong & Integer.MAX_VALUE;
				}
				int rvint = rvlong.intValue();
				rv = (Integer.valueOf(rvint)).toString();
			} catch (Throwable e) {
			}
			return rv;
		} else {
			return "0";
		}
	}

	@Override
	protected String createModFileTag(String tag, String vr, String value) {
		if ( tag == null || value == null) {
			return "";
		}
		return "-t \"("+tag+")\" -r IS -v \"" + value + "\"\n";
	}

	@Override
	public String input (String name, String value, boolean dojs, Session session, Properties extraPars) throws IOException {
		String encVal = Helper.htmlEncode(displayText(session, value));
		return "<INPUT type=text name=\""+Helper.replace(name, "qi_", "qe_")+"\" size=12 maxlen=12 value=\""+encVal+"\">";
	}
	@Override
	public String displayFieldText(Session session, String value, String colid, Properties extraParams) {
		if (extraParams!=null && "true".equals(extraParams.getProperty("FROM_EDIT", "false"))) {
			return (null != value && value.length() != 0) ? value : "0";
		} else {
			return displayText(session, value);
		}
	}

	public static String getNextValue(String value){
		if(value==null) return "1";
		String ret = "0";
		try {
			Integer exc = Integer.valueOf(value);
			String hex = Integer.toHexString(exc);
			// The hex digits are read back as decimal and incremented. "16" gives hex "10" and so
			// "11". "26" gives hex "1a", which fails decimal parsing, so the result is "1b".
			try{
				int nextInt = Integer.parseInt(hex) +1;
				ret = "" + nextInt;
			}catch (Throwable e){
				ret = Integer.toHexString(exc+1);
			}
		} catch ( Throwable e) {
			Helper.ERRORLOG("IMTypeiS.getNextValue", "Number generation error: " + Helper.throwable2String(e));
			ret = "1";
		}
		return ret;
	}
}
