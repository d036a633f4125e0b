package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

import java.util.Date;

/**
 * Date type for "MM/DD/YYYY"
 * Format - "M d, Y" with some variants:
 * M - month translation<br>
 * m - month number<br>
 * d - day number<br>
 * Y - four digit year number<br>
 * y - two digit year number<br>
 * all other char are separators<br>
 * '$' is empty char (to use before 'd' or 'm' if necessary
 *
 */
public class EPTypeSharedDA extends EPTypeSharedDate {

	private static final long serialVersionUID = 1L;
	private static String DEFAULT_FORMAT = "M d, Y";

	private String format;
	private String [] monthNames;
	private String nameDoB;

	/**
	 * Two-digit years up to this many years past the current year count as this century.
	 */
	private static int PLUS_YEAR = 2;
	/**
	 * Each entry is a regex for String.split, so the dot is escaped.
	 */
	private static String[] DATE_SEPARATORS = {"/", "-", "\\."};
	public static char EMPTYSIGN = '$';

	public EPTypeSharedDA() {
	}

	public EPTypeSharedDA(String format, String[] monthNames, String nameDoB) {
		this.format = format;
		this.monthNames = monthNames;
		this.nameDoB = nameDoB;
	}

	public String getFormat() { return (format == null ? DEFAULT_FORMAT : format); }

	public String[] getMonthNames() { return monthNames; }


	// DISPLAY PART

	@Override
	public String displayText(String value) {
		return displayText(value, getFormat());
	}

	@Override
	public String displayText(String value, String format) {
		if (format == null)
			format = getFormat();

		if (null == value || value.length() == 0)
			return "";
		String year = "", month = "", day = "";
		// Values shorter than 8 chars are returned unchanged; longer ones use only the first 8 as
		// yyyyMMdd.
		if (value.length() >= 8) {
			year = value.substring(0, 4);
			month = value.substring(4, 6);
			day = value.substring(6, 8);
			StringBuffer r = new StringBuffer(128);
			for (int i = 0; i < format.length(); i ++) {
				char c = format.charAt(i);
				if (c == 'Y')
					r.append(year);
				else if (c == 'y') {
					// 'y' prints the last two digits of the four-digit year.
					r.append(year.substring(2, 4));
				} else if (c == 'M') {
					String monthRes = getMonthName(month);
					// An unknown month number prints three spaces in its place.
					r.append( monthRes != null ? monthRes: "   ");
				} else if (c == 'm') {
						r.append(month);
				} else if (c == 'd' || c == 'D')
					r.append(day);
				else if (c == EMPTYSIGN)
					r.append(" ");
				else
					r.append(c);
			}
			return r.toString();
		}
		return value;
	}

	public String displayFormatted(String year, String month, String day) {
		StringBuilder r = new StringBuilder(128);
		for (int i = 0; i < getFormat().length(); i ++) {
			char c = getFormat().charAt(i);
			if (c == 'Y')
				r.append(year);
			else if (c == 'y')
				r.append(year.substring(2, 4));
			else if (c == 'M') {
				String name = getMonthName(month);
				// Here the month placeholder is five spaces wide, unlike displayText.
				r.append(name != null ? name: "     ");
			} else if (c == 'm')
				r.append(month);
			else if (c == 'd' || c == 'D')
				r.append(day);
			else if (c == EMPTYSIGN)
				r.append(" ");
			else
				r.append(c);
		}
		return r.toString();
	}

	private String getMonthName(String monthNum) {
		// Integer.valueOf throws on non-numeric text, so month must be digits.
		Integer monthInt = Integer.valueOf(monthNum);
		return (monthInt != null && monthInt >= 1 && monthInt <= 12 ? monthNames[monthInt - 1]: null);
	}

	public String dateFormat(String input) {
		return dateFormat(input, getFormat());
	}


	// ANALYSIS PART

	public String dateFormat(String input, String format) {
		Date date = createCheckedDate(getDateData(input, format));
		if (date == null)
			return null;
		return getDateString(date);
	}

	public static String getDateString(Date date) {
		if (date == null)
			return null;
		// The "000" and "0" prefixes plus a right-cut pad to fixed width: year 7 gives "0007",
		// month 3 gives "03".
		return normalForm("000" + (date.getYear() + 1900), 4) + normalForm("0" + (date.getMonth() + 1), 2) + normalForm("0" + date.getDate(), 2);
	}
	private static String normalForm(String value, int len) {
		return value.substring(value.length() - len);
	}
	/**
	 * Result slots 0, 2, 4 hold the date tags and 1, 3 the delimiters between them. Exactly three
	 * tags are needed; text after the third is ignored, and text before the first makes it null.
	 */
	public String[] getSplitFormat(String format) {
		String[] ret = new String[5];
		char c;
		int actIndex = -1;
		for (int i = 0; i < format.length(); i ++) {
			if ("YyMmDd".indexOf(c = format.charAt(i)) > -1) {
				// DATE PART
				switch ( ++ actIndex ) {
					case 0:
					case 2:
					case 4:
						// The post-increment moves actIndex onto the delimiter slot, so the next
						// tag takes the next even slot.
						ret[actIndex ++] = "" + c; // set date tag
						break;
					default:
						return null;
				}
			} else {
				// DELIMITER PART
				switch (actIndex) {
					case 1:
					case 3:
						if (ret[actIndex] == null)
							ret[actIndex] = "";
						ret[actIndex] += "" + c; // set delimiter
						break;
					case 5:
						break;
					default:
						return null;
				}
			}
		}
		if (actIndex != 5)
			return null;
		else {
			if (ret[1] == null)
				ret[1] = "";
			if (ret[3] == null)
				ret[3] = "";
			return ret;
		}
	}

	public String[] getSplitDate(String input) {
		String[] ret = new String[5];
		char c;
		int actIndex = -1;
		for (int i = 0; i < format.length(); i ++) {
			if (Character.isDigit(c = format.charAt(i))) {
				// DATE PART
				switch ( ++ actIndex ) {
					case 0:
					case 2:
					case 4:
						ret[actIndex ++] = "" + c; // set date tag
						break;
					default:
						return null;
				}
			} else {
				// DELIMITER PART
				switch (actIndex) {
					case 1:
					case 3:
						if (ret[actIndex] == null)
							ret[actIndex] = "";
						ret[actIndex] += "" + c; // set delimiter
						break;
					case 5:
						break;
					default:
						return null;
				}
			}
		}
		return ret;
	}

	/**
	 * Gets date structure from some text
	 * @param input text to parse
	 * @return int array with 3 element with year, month, day (positive for year only)
	 */
	public int[] getDateData(String input, String format) {
		if (input == null || format == null)
			return null;

		String[] formatTags = getSplitFormat(format);
		if (formatTags == null || formatTags.length != 5)
			return null;

		// Strips a leading date-of-birth label before the date is read.
		input = minusDOB(input);

		int[] ret = new int[3];
		ret[2] = ret[1] = ret[0] = -1;

		String[] separatedInput = split(input);
		// With delimiters each part may have any digit count; without them the input must be 6 or
		// 8 digits of fixed width.
		if (separatedInput != null) {
			// We consider delimiters
			for (int i = 0; i < 3; i ++) {
				int index;
				if ( (index = getPartIndex(formatTags[i * 2])) > -1 && index < 3) {
					try {
						ret[index] = Integer.parseInt(separatedInput[i]);
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}
		} else {
			if (!onlyNum(input))
				return null;
			// We doesn't consider delimiters
			int start = 0; // current position in input
			for (int i = 0; i < 3; i ++) {
				String tag;
				int index;
				if ( (index = getPartIndex(tag = formatTags[i * 2])) > -1 && index < 3) {
					try {
						// A 6-digit input takes 2 digits per part, so the year is two-digit; an
						// 8-digit input takes 4 for the year tag.
						int len = (input.length() == 6 ? 2 : getDatePartCharLength(tag));
						ret[index] = Integer.parseInt(input.substring(start, start + len));
						start += len;
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}
		}
		// -1 marks a part never filled, which happens when the format repeats a tag.
		if (ret[0] == -1 || ret[1] == -1 || ret[2] == -1)
			return null;

		/* two-digit year: the century is chosen relative to the current year */
		if (ret[0] < 100) {
			int year = new Date().getYear() + 1900; // because internal year from 1900, too small, use brutal way
			int y2 = year % 100;
			if (ret[0] >= y2 + PLUS_YEAR)
				ret[0] -= 100;
			else if (y2 + PLUS_YEAR > 99 && ret[0] <= y2 + PLUS_YEAR - 100)
					ret[0] += 100;
			ret[0] += year - y2;
		}
		return ret;
	}

	private String minusDOB(String input) {
		// Whe must to disable only first DOB in "Decedent", "[Decedent]", "<Decedent>"
		if (input == null || nameDoB == null)
			return input; // no any matter
		String dob = nameDoB.toUpperCase();
		String s = input.toUpperCase();
		if ( s.startsWith(dob) ) {
			// Cuts 3 chars, or 5 with brackets, so this assumes a 3-letter label.
			return input.substring(3).trim();
		} else if ( s.startsWith("[" + dob + "]") || s.startsWith("<" + dob + ">")) {
			return input.substring(5).trim();
		} else
			return input;
	}
	private static int getDatePartCharLength(String dateTag) {
		return (dateTag != null && "y".equals(dateTag.toLowerCase()) ? 4 : 2);
	}

	private static boolean onlyNum(String input) {
		if (input == null || (input.length() != 6 && input.length() != 8))
			return false;
		for (int i = 0; i < input.length(); i ++)
			if (!Character.isDigit(input.charAt(i)))
				return false;
		return true;
	}

	private static int getPartIndex(String dateTag) {
		switch (dateTag) {
			case "Y":
			case "y":
				return 0;
			case "M":
			case "m":
				return 1;
			case "D":
			case "d":
				return 2;
			default:
				return -1;
		}
	}

	/**
	 * Splits some input into users date parts on delimiters base
	 * @param input text of formatTags[0] + delimiter + formatTags[0] + ...
	 * @return string array with split parts or null
	 */
	private String[] split(String input) {
		for (String separator: DATE_SEPARATORS) {
			String[] parts;
			// The first separator that yields exactly three parts wins.
			if ( (parts = input.split(separator)).length == 3)
				return parts;
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////////

	public static Date createCheckedDate(int[] dateParts) {
		if (dateParts != null && dateParts.length == 3)
			return createCheckedDate(dateParts[0], dateParts[1], dateParts[2]);
		else
			return null;
	}

	public static Date createCheckedDate(int iYear, int iMonth, int iDay) {
		Date date = null;
		try {
			date = new Date(iYear - 1900, iMonth - 1, iDay); // valid inputs as text "31.02.70"
		} catch (Exception e) {
			// irnore too early or late values, some modern error types like year > 2 million raise exception
		}
		// Date rolls over out-of-range parts, such as 31.02 becoming a March date; the read-back
		// check turns any rollover into null.
		return (date != null && date.getYear() == iYear - 1900 && date.getMonth() == iMonth - 1 && date.getDate() == iDay) ? date : null;
	}

	////////////////////////////////////////////////////////////////////////////////////////

	public String getFormatTitle() {
		return getFormatTitle(getFormat());
	}

	public String getFormatTitle(String format) {
		String[] formatTags = getSplitFormat(format);
		if (formatTags == null || formatTags.length != 5)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 5; i += 2) {
			switch (formatTags[i]) {
				case "Y":
				case "y":
					sb.append("YYYY");
					break;
				case "M":
				case "m":
					sb.append("MM");
					break;
				case "D":
				case "d":
					sb.append("DD");
					break;
				default:
					return null;
			}
		}
		return sb.toString();
	}

	public String getDoBLocalName() {
		return nameDoB;
	}

}
