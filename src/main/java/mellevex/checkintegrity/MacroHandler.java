package mellevex.checkintegrity;

import java.io.Serializable;
import java.util.Properties;

class MacroHandler implements Serializable {

	private static final long serialVersionUID = -8456593868271348344L;

	/**
		 * Returns true, if the given string matches the given pattern. The pattern should contain macros:
		 *   $$<macroname>$$
		 * A macro value ends at the last occurence of the text following the macro.
		 * The values will be returned via the propertie parameter, with the macronames used as the key.
		 *
		 * @param pattern	String to be matched (containing macros)
		 * @param string	String to be examined
		 * @param macroValues	Properties to hold the macro values (out param)
	*/
	static boolean isMatching(String pattern, String string, Properties macroValues){
		// p1 and p2 are the opening and closing "$$" of the current macro, p3 the start of the
		// next one; q1 is the position in the string where the current macro value begins, -1
		// until the literal prefix has been matched.
		int p1=pattern.indexOf("$$"), p2, p3, q1=-1;
		while(p1 != -1){
			if(q1 == -1){
				if(!string.startsWith(pattern.substring(0, p1)))
					return false;
				q1 = p1;
			}
			p2 = pattern.indexOf("$$", p1+2);
			if(p2 == -1)
				return false;
			String macroName = pattern.substring(p1+2, p2);
			p3 = pattern.indexOf("$$", p2+2);
			String macroSuffix = pattern.substring(p2+2);
			if(p3 != -1){
				macroSuffix = pattern.substring(p2+2, p3);
				// Two macros with no literal text between them cannot be split, so such a pattern
				// never matches.
				if(macroSuffix.equals(""))
					return false;
			}
			int pEnd=-1;
			if(macroSuffix.equals(""))
				pEnd = string.length();
			else{
				// Using lastIndexOf makes a macro value as long as possible; e.g. pattern
				// "$$a$$_x" against "p_x_x" gives a = "p_x".
				pEnd = string.lastIndexOf(macroSuffix);
				// check if the suffix was not matched with the middle of a string
				if(pEnd <= q1)
					pEnd = -1;
			}
			if(pEnd == -1)
				return false;

			String macroValue = string.substring(q1, pEnd);
			macroValues.setProperty(macroName, macroValue);

			q1 = pEnd + macroSuffix.length();

			p1 = p3;
		}

		// Matches only if the last macro or suffix consumed the string exactly to its end; a
		// pattern without macros leaves q1 at -1 and so never matches.
		return (string.length() == q1);
	}

	/**
	 * Replaces macros found in the given pattern with the values from the supplied property list.
	 * If a macro pattern did not have a value in the property list, or the given pattern was NULL,
	 * null is returned.
	 *
	 * @param pattern String to be substituded (containing macros)
	 * @param macroValues	Properties containing the macro values (macronames as keys)
	 *
	 * @return non-NULL value of the string if all the macros were substituted, or NULL otherwise
	 */
	static String replaceMacros(String pattern, Properties macroValues){
		if(pattern == null)
			return null;

		String temp = pattern;
		int p1, p2, p3;
		p1 = temp.indexOf("$$");
		while(p1 != -1){
			p2 = temp.indexOf("$$", p1+2);
			if(p2 == -1)
				return null;

			String macroPrefix = temp.substring(0, p1);
			String macroName = temp.substring(p1+2, p2);
			p3 = temp.indexOf("$$", p2+2);
			String macroSuffix = temp.substring(p2+2);
			// Adjacent macros with no separator are rejected, mirroring isMatching.
			if(p3 != -1 && temp.substring(p2+2, p3).equals(""))
				return null;
			if(macroValues.getProperty(macroName) == null)
				return null;

			String macroValue = macroValues.getProperty(macroName);
			temp = macroPrefix + macroValue + macroSuffix;
			// shift the next macro position by the length change of the substitution
			if(p3 != -1)
				p3 += macroPrefix.length() + macroValue.length() - (p2+2);
			p1 = p3;
		}
		return temp;
	}
}
