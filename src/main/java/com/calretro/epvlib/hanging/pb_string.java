package com.calretro.epvlib.hanging;

import com.calretro.epvlib.erbase.ERArray;

public class pb_string {
	/**
	 * Gives the earliest index in where of any character in what, or -1.
	 */
	private static int find_first_of(String where, String what) {
		int min = -1;
		for (int i = 0; i < what.length(); i++) {
			int ret = where.indexOf(what.charAt(i));
			if (ret != -1 && (min == -1 || ret < min))
				min = ret;
		}
		return min;
	}

	/**
	 * An empty or all-space input throws StringIndexOutOfBoundsException.
	 */
	public static String trim(String ss) {
		String str = ss;
		while (str.charAt(0) == ' ')
			str = str.substring(1);
		while (str.charAt(str.length()-1) == ' ')
			str = str.substring(0, str.length()-1);
		return str;
	}

	static void Tokenize2(String _str, ERArray<Pair<String, Character>> parts,
			String delimiters) {
		// skip the first delimiters if any
		String str = _str;

		// An empty input throws here, and an input made only of delimiters also throws once it
		// shrinks to empty.
		while (delimiters.contains(str.substring(0,1)))
			str = str.substring(1);

		// Each part is paired with the delimiter before it; the first part gets 0. Empty parts are
		// kept.
		char delim = 0;
		while (str.length() > 0) {
			// find the first delimiter in this string
			int index = find_first_of(str, delimiters);
			if (index == -1) {
				String tstr = str;
				parts.add(new Pair<String, Character>(tstr, delim));
				str = "";
				continue;
			}
			String tstr = str.substring(0, index);
			parts.add(new Pair<String, Character>(tstr, delim));

			// move the string if an delimiter if found
			delim = str.charAt(index);
			str = str.substring(index+1);
		}
	}

	// base tokenize function, splits at any of the delimiters and drops empty parts.
	static void Tokenize(String _str, ERArray<String> parts, String delimiters) {
		if (_str.equals(""))
			return;
		// skip the first delimiters if any
		String str = _str;

		// An input made only of delimiters throws once the string is empty.
		while (delimiters.contains(str.substring(0,1)))
			str = str.substring(1);

		while (str.length() > 0) {
			// find the first delimiter in this string
			int index = find_first_of(str, delimiters);
			if (index == -1) {
				String tstr = str;
				if (tstr.length() > 0)
					parts.add(tstr);
				str = "";
				continue;
			}

			String tstr = str.substring(0, index);
			if (tstr.length() > 0)
				parts.add(tstr);

			// move the string if an delimiter if found
			str = str.substring(index+1);
		}
	}

	/**
	 * join(",", [a,b]) gives "a,b"; an empty list gives "".
	 */
	public static String join(String separator, ERArray<String> words) {
		String result = "";
		boolean first = true;
		for (String oneword : words) {
			if (first)
				first = false;
			else
				result += separator;
			result += oneword;
		}
		return result;
	}
}
