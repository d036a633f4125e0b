package mellevex.types.enumeration;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.util.Enumeration;
import java.util.Properties;

/**
 * ATTENTION!
 * 
 * This is almost a copy of {@link IMTypetz}
 * Differences:
 * - addCustomOptions is implemented
 * - convertInput is overriden (instead of convertInputField)
 *
 */

public class IMTypeGRTZ extends IMTypetz{

	/* 
	 * Declare custom options, that will precede the usual timezones options
	 * E.g. you should declare USE_DEFAULT_VALUE option in order to use default timezone,
	 * selected by user in user preferences
	 * 
	 * You should also override getLocalizedMessageForCustomOption function
	 * to provide proper option text representation
	 */
	private static final String[] CUSTOM_OPTION_KEYS = 
			new String[] {IMTypeGRTZ.USE_DEFAULT_VALUE};
	
	/* Use server's default timezone */
	public static final String USE_DEFAULT_VALUE = "USE_SERVER";
	
	/**
	 * The default filter value means the server's timezone is used.
	 */
	@Override
	protected String getTzDefaultTValue() {
		// -> FindAction default (server timezone is used)
		return USE_DEFAULT_VALUE;
	}

	/**
	 * This is needed to provide GrTZ == tz0+tz1. Since the useage of
	 * grouping is in this case not readable
	 * @throws IMException 
	 */
	@Override
	public String convertInput(Properties prp) throws IMException {
		// return concatenated string of timezone-spec values
		StringBuffer result = new StringBuffer();
		// Values are concatenated with no separator, in the Properties enumeration order, which is
		// unspecified; this works only if that order matches the one the parts need.
		Enumeration<?> e = prp.propertyNames();
		while (e.hasMoreElements()) {
			String prpName = (String) e.nextElement();
			String prpValue = prp.getProperty(prpName);
			result.append(prpValue);
		}
		return result.toString();
	}

	@Override
	protected String addCustomOptions(StringBuilder form, String value) {
		// Add custom options
		for (String strCustomOption: CUSTOM_OPTION_KEYS) {
			// Blank keys are skipped.
			if (strCustomOption != null && strCustomOption.length() != 0) {
				String sel = (value!=null && value.equals(strCustomOption)) ? " SELECTED":"";
				String label = Helper.htmlEncode(getLocalizedMessageForCustomOption(strCustomOption), true);
				// The key is written unencoded as the option value; only the label is
				// HTML-encoded.
				form.append("  <OPTION value=\""+strCustomOption+"\""+sel+">"+label+"\n");
			}
			
		}
		// The next option will be the usual one
		return USE_DEFAULT_VALUE;
	}

}
