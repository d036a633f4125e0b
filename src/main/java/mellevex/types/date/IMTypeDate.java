/*
 * Turns date filter strings of the form (DATE)(DAYOFWEEK)(PART OF DAY), with several such groups
 * joined by ';', into readable text, into SQL AND clauses and into a date/time tag query clause,
 * and tests single values against them. The SQL, matching and query paths parse the filter with
 * IMFilterStringDate, which supplies time-zone converted date bounds, a day-of-week digit string
 * and a part-of-day string; each path handles these three pieces in turn. Column names are split
 * into date and time expressions by getSeparateDateAndTimeParts, which asks the table broker and
 * otherwise derives SUBSTR or DATE_FORMAT expressions. Subclasses can override useMySQLFormat and
 * the two getSQLField hooks, and an IMTypeDt flag is passed to the filter parser and picks the
 * filter time zone for day-of-week matching.
 */
package mellevex.types.date;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterDate;
import mellevex.filters.IMFilterStringDate;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.Syslog;

import java.util.Calendar;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMTypeDate extends IMType {

	/**
	 * When overridden to return true, the date bounds are requested in MySQL form and part-of-day
	 * SQL literals keep their colon, as "07:00" instead of "0700".
	 */
	protected boolean useMySQLFormat() {
		return false;
	}

	@Override
	public IMFilter getFilter(final int filterMode) {
		return new IMFilterDate(filterMode);
	}

	/**
	 * spacePos must point at the space between amount and unit, so "4 days" becomes "4" plus the
	 * message looked up for MELLEVEX_IMFILTERDATE_DAYS.
	 */
	private String localizeUnit(final String date, final int spacePos) {
		// date is of form '4 days'; localize the unit part
		String val = date.substring(0, spacePos).trim();
		String unit = date.substring(spacePos).trim();
		// An empty unit is kept as it is. Otherwise it is looked up as
		// MELLEVEX_IMFILTERDATE_<UNIT>.
		if (!("".equals(unit))) {
			unit = LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_"
					+ unit.toUpperCase());
		}
		return val + " " + unit;
	}

	// Helper functions for displayFilter
	private String displayFilterDate(final Session session, String filterString) {
		filterString = IMFilterStringDate.convertLegacyFutureFilter(filterString);

		int p = filterString.indexOf('-');
		boolean isRelative = false;

		if (p != -1) {
			String date1 = filterString.substring(0, p).trim();
			String date2 = filterString.substring(p + 1).trim();

			int spacePos = date1.indexOf(' ');
			if (spacePos == -1) {
				date1 = displayFilter1(session, date1);
			} else {
				isRelative = true;
				date1 = localizeUnit(date1, spacePos);
			}

			spacePos = date2.indexOf(' ');
			if (spacePos == -1) {
				date2 = displayFilter1(session, date2);
			} else {
				isRelative = true;
				date2 = localizeUnit(date2, spacePos);
			}

			// Relative bounds are printed in swapped order, so "2 days-4 days" is shown as "4
			// days-2 days" with localized units.
			if (isRelative) {
				return date2 + "-" + date1;
			} else {
				return date1 + "-" + date2;
			}
		} else {
			return filterString;
		}

	}

	// helper function for displayFilter
	private String displayFilterDayOfWeek(final String filter) {
		String result = "";

		boolean negated = filter.startsWith("!");
		if (negated) {
			result = result
					+ LocalizedMessage.getSimpleMessage("termNOT")
							.toUpperCase() + " ";
		}

		String start = "";
		String end = "";
		int length = 0;
		// start, end and length track the current run; a missing day closes the run and resets all
		// three.
		for (int i = 0; i < 7; i++) {
			if (filter.indexOf(""+i) > -1) {
				end = LocalizedMessage.getSimpleMessage(IMFilterDate.SHORTDAYSOFWEEK[i]);
				if (start.equals("")) {
					start = LocalizedMessage.getSimpleMessage(IMFilterDate.SHORTDAYSOFWEEK[i]);
					length = 1;
				} else {
					length++;
				}
			} else if (!(start.equals(""))) {
				if (start.equals(end)) {
					result = result + start + ";";
				} else {
					if (length == 2) {
						result = result + start + ";" + end + ";";
					} else {
						result = result + start + "-" + end + ";";
					}
				}
				start = "";
				end = "";
				length = 0;
			}
		}

		// A run that reaches day 6 is never closed inside the loop, so it is flushed here.
		if (!(start.equals(""))) {
			if (start.equals(end)) {
				result = result + start + ";";
			} else {
				if (length == 2) {
					result = result + start + ";" + end + ";";
				} else {
					result = result + start + "-" + end + ";";
				}
			}
			start = "";
			end = "";
			length = 0;
		}

		// Without a trailing ';' no day was selected, and the result is cleared even when it
		// already holds the NOT prefix.
		if (result.endsWith(";")) {
			result = result.substring(0, result.length() - 1);
		} else {
			result = "";
		}
		return result;
	}

	// helper function for displayFilter
	private String displayFilterPartOfDay(final String filter) {
		String result = "";

		if (filter.length() == 0) {
			return result;
		} else {
			boolean isNegated = filter.startsWith("!");
			String upperCaseNOT = "";
			String part = filter;

			if (isNegated) {
				upperCaseNOT = LocalizedMessage.getSimpleMessage("termNOT")
						.toUpperCase()
						+ " ";
				part = filter.substring(1);
			}

			return upperCaseNOT + part;
		}
	}

	/**
	 * The input must hold three "(...)" groups back to back in the order date, day of week, part
	 * of day; each step cuts up to the next ')' and drops the leading '('. filledFilters counts
	 * the groups that produced text.
	 */
	public String displaySingleFilter(final Session session, String filterString) {
		int filledFilters = 0;

		// first day filter
		int p = filterString.indexOf(")");
		String filter0 = filterString.substring(1, p);
		String displayedFilter0 = displayFilterDate(session, filter0);
		if (displayedFilter0.length() > 0) {
			filledFilters++;
		}

		// part of week filter
		filterString = filterString.substring(p + 1);
		p = filterString.indexOf(")");
		String filter1 = filterString.substring(1, p);
		String displayedFilter1 = displayFilterDayOfWeek(filter1);
		if (displayedFilter1.length() > 0) {
			filledFilters++;
		}

		// part of day filter
		filterString = filterString.substring(p + 1);
		p = filterString.indexOf(")");
		String filter2 = filterString.substring(1, p);
		String displayedFilter2 = displayFilterPartOfDay(filter2);
		if (displayedFilter2.length() > 0) {
			filledFilters++;
		}

		if (filledFilters == 0) {
			return "";
		} else if (filledFilters == 1) {
			return displayedFilter0 + displayedFilter1 + displayedFilter2;
		} else {
			// An empty middle group leaves a double space, and one space of it is removed; an
			// empty first or last group leaves an outer space, which trim removes.
			String result = displayedFilter0 + " " + displayedFilter1 + " "
					+ displayedFilter2;
			p = result.indexOf("  ");
			if (p > -1) {
				result = result.substring(0, p) + result.substring(p + 1);
			}
			return result.trim();
		}
	}

	/**
	 * Displayed format:
	 * 
	 * (DATE)(DAYOFWEEK)(PART OF DAY), several of them joined by ';'
	 * 
	 * @param filterString
	 *            - IMediamed filter string
	 * @return almost human readable representation.
	 */
	@Override
	public String displayFilter(final Session session, String filterString) {
		// A null value or one not starting with '(' is treated as a bare date range rather than
		// the three-group form.
		if (filterString == null || !(filterString.startsWith("("))) {
			return displayFilterDate(session, filterString);
		}

		int p = filterString.indexOf(';');
		if (p < 0) {
			return displaySingleFilter(session, filterString);
		} else {
			// Each ';'-separated group is displayed separately and wrapped, giving "(A) OR (B) OR
			// (C)" with the localized OR upper-cased.
			String result = "(";

			while (p > -1) {
				String nextPart = filterString.substring(0, p);
				filterString = filterString.substring(p + 1);
				result = result + displaySingleFilter(session, nextPart) + ") "
						+ LocalizedMessage.getSimpleMessage("termOR").toUpperCase()
						+ " (";

				p = filterString.indexOf(';');
			}

			result = result + (displaySingleFilter(session, filterString))
					+ ")";

			return result;
		}
	}

	/**
	 * value holds {date, time} and dbName holds {date column, time column}; an empty date adds
	 * nothing. The date column is always bounded inclusively. When both a time and a time column
	 * exist, the extra clause "(date > d OR time >= t)" for a lower bound lets later days pass on
	 * the date alone, while rows on day d must also meet the time.
	 */
	private void appendRangeSQLClauseANDPart(final StringBuilder cl,
			final String[] value, final boolean isLowerBound,
			final String[] dbName) {
		if ((value[0] == null) || value[0].equals("")) {
			return;
		}

		String sign = (isLowerBound ? ">" : "<");
		String value0 = escapeSQLLiteral(value[0]);

		cl.append(" AND ").append(dbName[0]).append(sign).append("='")
				.append(value0).append("'");

		if ((value[1] != null) && (dbName[1] != null)
				&& (dbName[1].length() > 0)) {

			cl.append(" AND (").append(dbName[0]).append(sign).append(" '")
					.append(value0).append("' OR ").append(dbName[1]).append(
							sign).append("='").append(escapeSQLLiteral(value[1])).append("')");
		}
	}

	/**
	 * Backslashes are doubled before quotes so the result stays inside one quoted literal; O'Neil
	 * becomes O''Neil.
	 */
	private static String escapeSQLLiteral(final String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Matches the date exactly and, when a time and a time column are both present, the time too.
	 */
	private void appendEqualsSQLClauseAndPart(final StringBuilder cl,
			final String[] value, final String[] dbName) {
		if ((value[0] == null) || value[0].equals("")) {
			return;
		}

		cl.append(" AND ").append(dbName[0]).append("='").append(escapeSQLLiteral(value[0])).append("'");

		if ((value[1] != null) && (dbName[1] != null)
				&& (dbName[1].length() > 0)) {

			cl.append(" AND ").append(dbName[1]).append(" = '").append(escapeSQLLiteral(value[1])).append("'");
		}
	}

	/**
	 * Returns {date expression, time expression}. Only the name before the first ',' is looked up
	 * in the broker. An empty time expression turns off the time conditions in the two append
	 * helpers.
	 */
	private static String[] getSeparateDateAndTimeParts(final String dbNames) {
		// dbNames may hold the date and time columns delimited by ','
		Set<String> colidSet = null;

		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
				TableBrokerFacade.Caller);
		try {
			int p = dbNames.indexOf(',');
			if (p == -1) {
				colidSet = tb.getColidsForDBName(dbNames);
			} else {
				colidSet = tb.getColidsForDBName(dbNames.substring(0, p));
			}
		} catch (final NullPointerException e) {
			// no broker or no known columns: fall through to the expression handling below
		}

		// With no known columns, a DATE_FORMAT(x, '%Y%m%d_%H%i%s') expression is split into
		// matching date-only and time-only DATE_FORMAT calls. Any other expression is read as one
		// combined string with the date in characters 1 to 8 and the time in 10 to 15, skipping
		// the separator at position 9.
		if ((colidSet == null) || colidSet.isEmpty()) {
			// no known columns: derive date and time parts from the expression
			if (dbNames.startsWith("DATE_FORMAT(")
					&& dbNames.endsWith(", '%Y%m%d_%H%i%s')")) {
				int p = dbNames.lastIndexOf("'%Y%m%d_%H%i%s')");
				// s keeps the trailing ", " so that appending a new pattern and ')' rebuilds a
				// complete DATE_FORMAT call.
				String s = dbNames.substring(0, p);
				return new String[] { s + "'%Y%m%d')", s + "'%H%i%s')" };
			}
			return new String[] { "SUBSTR( " + dbNames + ", 1, 8 )",
					"SUBSTR( " + dbNames + ", 10, 6 )" };
		}

		String dbNameDate = dbNames;
		String dbNameTime = "";

		int p = dbNames.indexOf(",");
		if (p != -1) {
			dbNameDate = dbNames.substring(0, p);
			dbNameTime = dbNames.substring(p + 1);
		}
		return new String[] { dbNameDate, dbNameTime };
	}

	/**
	 * Identical lower and upper bounds, on both date and time, give one equality test; otherwise
	 * each side adds its own one-sided bound, and a null side adds nothing.
	 */
	String rangeSQLClauseANDDate(final String dbNames, final String from, final String to) {
		String[] sepDbNames = getSeparateDateAndTimeParts(dbNames);
		StringBuilder cl = new StringBuilder();

		String[] fromParts = splitDATM(from, true);
		String[] toParts = splitDATM(to, false);
		if (Helper.equals(fromParts[0], toParts[0])
				&& Helper.equals(fromParts[1], toParts[1])) {
			appendEqualsSQLClauseAndPart(cl, fromParts, sepDbNames);
		} else {
			appendRangeSQLClauseANDPart(cl, fromParts, true, sepDbNames);
			appendRangeSQLClauseANDPart(cl, toParts, false, sepDbNames);
		}

		if (cl.length() > 0) {
			// Drops the leading " AND " (five characters) that the append helpers always write
			// first.
			return cl.substring(5);
		}
		return "";
	}

	// helper
	private String[] splitDATM(final String dtvalue, final boolean isLowerBound) {
		if (dtvalue == null) {
			return new String[] { null, null };
		}

		String date = null;
		String time = null;
		final int p = dtvalue.indexOf('_');

		if (p != -1) {
			date = dtvalue.substring(0, p);
			time = dtvalue.substring(p + 1);

			// A time of 000000 on a lower bound or 235959 on an upper bound covers the whole day,
			// so it is dropped and only the date is compared.
			if ((isLowerBound && "000000".equals(time))
					|| (!isLowerBound && "235959".equals(time))) {
				time = null;
			}

		} else {
			date = dtvalue;
		}
		return new String[] { date, time };
	}

	// filter date part is SUBSTR( dbNam, 1, 8 )
	String filterSQLClauseANDDate(final String dbNames, final IMFilterStringDate _filterString) {
		String[] filterString = _filterString
				.getAbsoluteTZConvertedDateFilterString(useMySQLFormat());
		return rangeSQLClauseANDDate(dbNames, filterString[0], filterString[1]);
	}

	/**
	 * A DATE_FORMAT(x, '%Y%m%d') expression from the fallback above is unwrapped to x, since 12 is
	 * the length of "DATE_FORMAT("; any other date expression is parsed with STR_TO_DATE so
	 * DAYOFWEEK receives a date.
	 */
	protected String getSQLFieldForDayOfWeekClause(final String dbNames,
			final IMFilterStringDate filterString) {
		String dbNameDate = getSeparateDateAndTimeParts(dbNames)[0];
		if (dbNameDate.startsWith("DATE_FORMAT(")
				&& dbNameDate.endsWith(", '%Y%m%d')")) {
			int p = dbNameDate.lastIndexOf(", '%Y%m%d')");
			return dbNameDate.substring(12, p);
		} else {
			return "STR_TO_DATE(" + dbNameDate + ", '%Y%m%d' )";
		}
	}

	// add day of week part to filter string
	private String filterSQLClauseANDDayOfWeek(final String dbNames,
			final IMFilterStringDate filterString) {

		String dowFilter = filterString.m_dowFilterStr;
		boolean isNegate = false;
		if (dowFilter.startsWith("!")) {
			isNegate = true;
			dowFilter = dowFilter.substring(1);
		}

		String daySet = "";
		// Filter digit i becomes i + 1, so digit 0 maps to DAYOFWEEK 1, Sunday. For example "!06"
		// gives "(DAYOFWEEK(f) not in (1, 7))"; a filter with no digits gives "".
		for (int i = 0; i < 7; i++) {
			if (dowFilter.indexOf(""+i) > -1) {
				daySet += ", " + (i + 1);
			}
		}

		if (daySet.length() == 0) {
			return "";
		}

		// valid filter
		daySet = "(" + daySet.substring(2) + ")";

		StringBuilder sb = new StringBuilder(256);

		// MySQL DAYOFWEEK is 1-7, starting at Sunday
		sb.append("(DAYOFWEEK(").append(
				getSQLFieldForDayOfWeekClause(dbNames, filterString))
				.append(")");

		if (isNegate) {
			sb.append(" not");
		}

		sb.append(" in ").append(daySet).append(")");

		return sb.toString();
	}

	protected String getSQLFieldForPartOfDayClause(final String dbNames) {
		return getSeparateDateAndTimeParts(dbNames)[1];
	}

	// filter date part is SUBSTR( dbNam, 10, 6 )
	private String filterSQLClauseANDPartOfDay(final String dbNames, final IMFilterStringDate filterString) {

		if (filterString == null) {
			return "";
		}

		String timeString = filterString.m_podFilterStrTZC; // HHMMSS-HHMMSS or HH:MM-HH:MM,
															// optionally prefixed by '!'
		Pattern patternShortFormat = Pattern
				.compile("(!?)(\\p{Digit}{6})-(\\p{Digit}{6})");
		Matcher mShortFormat = patternShortFormat.matcher(timeString);

		// The short form is rewritten to the long form and loses its seconds: "!073000-170000"
		// becomes "!07:30-17:00".
		if (mShortFormat.matches()) {
			String negation = mShortFormat.group(1);
			String startTime = mShortFormat.group(2);
			String endTime = mShortFormat.group(3);

			String longFormatString = negation + startTime.substring(0, 2)
					+ ":" + startTime.substring(2, 4) + "-"
					+ endTime.substring(0, 2) + ":" + endTime.substring(2, 4);
			timeString = longFormatString;
		}

		Pattern pFilter = Pattern
				.compile("(!?)((\\p{Digit}{2}):(\\p{Digit}{2}))-((\\p{Digit}{2}):(\\p{Digit}{2}))");
		Matcher m = pFilter.matcher(timeString);

		boolean negated = false;
		if (!m.matches()) {
			return "";
		}

		negated = "!".equals(m.group(1));

		String from = null;
		String to = null;

		if (useMySQLFormat()) {
			from = m.group(2); // "07:00"
			to = m.group(5); // "17:00"
		} else {
			from = m.group(3) + m.group(4); // "0700"
			to = m.group(6) + m.group(7); // "1700"
		}

		String fieldName = getSQLFieldForPartOfDayClause(dbNames);
		StringBuilder sb = new StringBuilder(256);

		if (negated) {
			sb.append("NOT");
		}

		sb.append("(");

		// Both ends are inclusive, so "!07:30-17:00" without MySQL format yields "NOT(f<='1700'
		// AND f>='0730')".
		sb.append(fieldName).append("<='").append(to).append("' AND ").append(
				fieldName).append(">='").append(from).append("'");

		sb.append(")");

		return sb.toString();
	}

	// ====================================================================================
	// FILTER SQL CLAUSE
	@Override
	public String filterSQLClauseAND(final Session session, final String vr, final String dbNames,
			final String filterStr, final boolean isCalcField) {
		IMFilterStringDate filterString = new IMFilterStringDate(session,
				filterStr, (this instanceof IMTypeDt));

		StringBuilder res = new StringBuilder();

		// Date filter part: start with dbName
		String fsDate = filterSQLClauseANDDate(dbNames, filterString);
		if (fsDate.length() > 0) {
			res.append(" AND " + fsDate);
		}

		// Day of week filter part
		String fsDayOfWeek = filterSQLClauseANDDayOfWeek(dbNames, filterString);
		if (fsDayOfWeek.length() > 0) {
			res.append(" AND " + fsDayOfWeek);
		}

		// Part of day filter part
		String fsPartOfDay = filterSQLClauseANDPartOfDay(dbNames, filterString);
		if (fsPartOfDay.length() > 0) {
			res.append(" AND " + fsPartOfDay);
		}

		if (res.length() == 0) {
			if (isCalcField) {
				res.append(" AND (" + dbNames + " is NULL OR " + dbNames
						+ "='')");
			} else {
				String[] dbNameArray = dbNames.split(",");
				for (String dbName: dbNameArray) {
					res.append(" AND (" + dbName + " is NULL OR " + dbName
						+ "='')");
				}
			}
		}

		Syslog syslog = new Syslog("IMTypeDate:", 0, IMEnvBase
				.getEnv("LOG_FACILITY"));
		syslog.syslog(7, "ANDS = " + res);
		return res.toString();
	}

	// ====================================================================================
	// MATCHING PROTOCOL
	// Matching section
	private boolean isMatchingDayOfWeek(final IMFilterStringDate fsd, final String value) {
		// get day of week filter string
		String filterString = fsd.m_dowFilterStr;

		// Only IMTypeDt uses the filter time zone when it converts the value; other types pass
		// null.
		String filterTZ = (this instanceof IMTypeDt) ? fsd.getFilterTimeZone()
				: null;

		// no day of week filter matches everything
		if (filterString == null || filterString.length() == 0) {
			return true;
		}
		
		TimeStamp stamp = new TimeStamp(value);
		stamp.convertFrom(filterTZ);
		// Calendar numbers Sunday as 1, so subtracting 1 gives the same 0 to 6 digits that the SQL
		// path shifts back by one.
		Calendar calendar = stamp.getCalendar();
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        dow--;  // numerate days of the week from 0 as "IMediamed Calendar"
		
		// return true if filter contains the number of the day of the week, as
		// treated in IMFilterDate
		boolean result = (filterString.indexOf(""+dow) > -1);

		// For "!06" and a Saturday value, dow is 6, which is contained in the filter, so the
		// negated result is false.
		return filterString.startsWith("!") ? !result : result;
	}

	/**
	 * Uses the time-zone converted part-of-day string. A value whose stamp has no time returns
	 * nullOK instead of being compared.
	 */
	private boolean isMatchingPartOfDay(final IMFilterStringDate fsd, final String value, final boolean nullOK) {
		String filterString = fsd.m_podFilterStrTZC;

		if (filterString == null || filterString.length() == 0) {
			return true;
		}

		boolean result = true;
		boolean isNegated = false;

		if (filterString.startsWith("!")) {
			isNegated = true;
			filterString = filterString.substring(1);
		}

		TimeStamp stamp = new TimeStamp(value);

		// don't accept zero time vals
		if (!stamp.hasTime()) {
			return nullOK;
		}

		String timeValue = stamp.getTM();

		// Colons are removed so "07:00-17:00" becomes "0700" and "1700", which are compared as
		// strings, inclusively, with the stamp's getTM value.
		String from = filterString.substring(0, filterString.indexOf('-'));
		String to = filterString.substring(filterString.indexOf('-') + 1);
		from = Helper.replace(from, ":", "");
		to = Helper.replace(to, ":", "");

		result = (from.compareTo(timeValue) <= 0)
				&& (to.compareTo(timeValue) >= 0);
		return isNegated ? !result : result;
	}

	/**
	 * An empty bound is open. A bound without '_' is compared with the date part of the value
	 * only, and a bound with '_' with the full "date_time" value, all as plain string comparisons.
	 */
	private boolean isMatchingDate(final IMFilterStringDate fsd, final String value) {
		String[] filterString = fsd
				.getAbsoluteTZConvertedDateFilterString(false);

		String dateValue = null;
		int p = value.indexOf("_");
		if (p == -1) {
			dateValue = value;
		} else {
			dateValue = value.substring(0, p);
		}

		String from = filterString[0];
		String to = filterString[1];
		boolean matchFrom = "".equals(from);
		boolean matchTo = "".equals(to);

		if (!matchFrom) {
			matchFrom = (from.indexOf('_') == -1) ? (dateValue.compareTo(from) >= 0)
					: (value.compareTo(from) >= 0);
		}

		if (!matchTo) {
			matchTo = (to.indexOf('_') == -1) ? (dateValue.compareTo(to) <= 0)
					: (value.compareTo(to) <= 0);
		}

		return matchFrom && matchTo;
	}

	// ====================================================================================
	// MAIN isMatching
	/**
	 * True, if the given string value matches the filter. An empty value
	 * yields acceptNull.
	 */
	@Override
	public boolean isMatching(final Session session, final String filterString, String value, final boolean acceptNull) {
		// A null filter accepts every value, and null, empty or "_" values return acceptNull
		// before any parsing.
		if (filterString == null) {
			return true; // true, if no filter
		}

		if ((value == null) || "".equals(value) || "_".equals(value)) {
			return acceptNull;
		}

		if (value.indexOf("-") != 1) {
			value = (new TimeStamp(value)).getDA_TM();
		}
		
		// split value to (filterString date part) (filterString dow) (filterString pod)
		IMFilterStringDate fsd = new IMFilterStringDate(session, filterString, (this instanceof IMTypeDt));
		// The date test runs first and short-circuits the day-of-week and part-of-day tests;
		// acceptNull is reused when the value has no time.
		return (isMatchingDate(fsd, value)
			&& isMatchingDayOfWeek(fsd, value) && isMatchingPartOfDay(fsd, value, acceptNull));
	}

	/**
	 * Builds a "from-to" date range and a matching time range. A bound without a time gets 000000
	 * at the start or 235959 at the end, and an empty bound leaves its side blank. For example
	 * from "D1" and to "D2_120000" give the date range "D1-D2" and the time range "000000-120000".
	 */
	String createQRClause(final Session session, final DateTimeTagPair tag, final String filterString) {
		String[] filterStringDate = new IMFilterStringDate(session, filterString,
				(this instanceof IMTypeDt)).getAbsoluteTZConvertedDateFilterString(false);
		String fromDateTime = filterStringDate[0];
		String toDateTime = filterStringDate[1];
		StringBuilder dateRange = new StringBuilder(64);
		StringBuilder timeRange = new StringBuilder(64);

		if (!"".equals(fromDateTime)) {
			int p = fromDateTime.indexOf("_");
			if (p == -1) {
				dateRange.append(fromDateTime);
				timeRange.append("000000");
			} else {
				dateRange.append(fromDateTime.substring(0, p));
				timeRange.append(fromDateTime.substring(p + 1));
			}
		}
		dateRange.append("-");
		timeRange.append("-");

		if (!"".equals(toDateTime)) {
			int p = toDateTime.indexOf("_");
			if (p == -1) {
				dateRange.append(toDateTime);
				timeRange.append("235959");
			} else {
				dateRange.append(toDateTime.substring(0, p));
				timeRange.append(toDateTime.substring(p + 1));
			}
		}

		String queryDateRange = dateRange.toString();
		String queryTimeRange = timeRange.toString();

		// A range where both sides are empty is reduced from "-" to "".
		if ("-".equals(queryDateRange)) {
			queryDateRange = "";
		}

		if ("-".equals(queryTimeRange)) {
			queryTimeRange = "";
		}

		StringBuilder result = new StringBuilder(256);

		// The output is two lines, "(dateTag) [dates]" and "(timeTag) [times]", each ending with a
		// newline.
		result.append("(").append(tag.getDateTag()).append(") [").append(
				queryDateRange).append("]\n");
		result.append("(").append(tag.getTimeTag()).append(") [").append(
				queryTimeRange).append("]\n");
		return result.toString();
	}

	/**
	 * 
	 * @return ( Date tag )[ Date range ]( Time tag )[ Time range ]
	 */
	@Override
	public String createQRClause(final Session session, final String tags, final String filterString) {
		debug("tags: " + tags + ", filterString: " + filterString);
		// The tags string is split by DateTimeTagPair into a date tag and a time tag before the
		// clause is built.
		return createQRClause(session, new DateTimeTagPair(tags), filterString);
	}

	/**
	 * Without a space the value is absolute: it is returned as it is, or in canonical form from
	 * TimeStamp when isMySQL. With a space it is read as "N unit" counted from the current time,
	 * and inPast subtracts N. An amount that is not an integer, or a unit other than days, weeks,
	 * months, years, minutes or hours, returns "".
	 */
	public static String parseDate(String date, final boolean inPast,
			final boolean isMySQL) {
		int p = date.indexOf(' ');
		if (-1 == p) {
			return isMySQL ? (new TimeStamp(date)).getCanonic(false) : date;
		}
		String val = date.substring(0, p).trim();
		String unit = date.substring(p + 1).trim();
		int nval = 0;

		try {
			nval = Integer.parseInt(val);
		} catch (final Throwable th) {
			return "";
		}

		boolean hasTime = false;
		Calendar cal = Calendar.getInstance();

		// Weeks are added as 7 days each, so "2 weeks" with inPast moves the calendar back 14
		// days.
		if (unit.equals("days")) {
			cal.add(Calendar.DAY_OF_MONTH, inPast ? -nval : nval);
		} else if (unit.equals("weeks")) {
			cal.add(Calendar.DAY_OF_MONTH, (inPast ? -nval : nval) * 7);
		} else if (unit.equals("months")) {
			cal.add(Calendar.MONTH, inPast ? -nval : nval);
		} else if (unit.equals("years")) {
			cal.add(Calendar.YEAR, inPast ? -nval : nval);
		} else if (unit.equals("minutes")) {
			cal.add(Calendar.MINUTE, inPast ? -nval : nval);
			hasTime = true;
		} else if (unit.equals("hours")) {
			cal.add(Calendar.HOUR_OF_DAY, inPast ? -nval : nval);
			hasTime = true;
		} else {
			return "";
		}

		String formatStr = null;

		// Only the minutes and hours units add a time part: "yyyy-MM-dd HH:mm:ss" for MySQL,
		// otherwise "yyyyMMdd_HHmmss".
		if (isMySQL) {
			if (hasTime) {
				formatStr = "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS";
			} else {
				formatStr = "%1$tY-%1$tm-%1$td";
			}
		} else {
			if (hasTime) {
				formatStr = "%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS";
			} else {
				formatStr = "%1$tY%1$tm%1$td";
			}
		}

		String res = String.format(formatStr, cal);
		return res;
	}

	public static String parseDate(String date, final boolean inPast) {
		return parseDate(date, inPast, false);
	}

	@Override
    public String mkExactMatchingFilter(final Session session, final String value) {
        // A null value throws, an unparseable value throws, and a value that fails isCorrect
        // throws with the mismatch detail written into sb. Only a value that passes all three
        // checks is converted to the session time zone and returned as date_time, or as date alone
        // when it has no time.
        if (value == null) {
        	throw new NullPointerException("Date/time value is null");
        }
        TimeStamp stamp = new TimeStamp(value);
        if (!stamp.isValid()) {
        	throw new IllegalArgumentException("Unrecognized date/time value: '" + value + "'");
        }
        StringBuilder sb = new StringBuilder(128);
        if (!stamp.isCorrect(sb)) {
        	throw new IllegalArgumentException("Date/time value mismatch after parse: "
        			+ sb.toString());
        }
        stamp.convertTo(session.getTimeZone());
        if (stamp.hasTime()) {
        	return stamp.getDA_TM();
        }
        return stamp.getDA();
    }

	// ====================================================================================
	// HELPER CLASSES
	protected static class DateTimeTagPair {
		String m_dateTag = null;
		String m_timeTag = null;

		/**
		 * can take "A_B" or "(A_B)" and separate the two (if possible)
		 */
		DateTimeTagPair(final String tag) {
			parse(tag);
		}

		void parse(final String tag) {
			if (tag == null) {
				return;
			}
			int posDateStart = -1;
			int posUnderscore = -1;
			int posTimeEnd = -1;

			// In the parenthesized form the last group is used: the search for '(' runs backwards
			// from the last ')', so "(X)(A_B)" gives date "A" and time "B".
			if (tag.startsWith("(")) {
				posTimeEnd = tag.lastIndexOf(')');
				if (posTimeEnd == -1) {
					return;
				}
				// ()() style
				posDateStart = tag.lastIndexOf('(', posTimeEnd);
				if (posDateStart == -1) {
					return;
				}
				posDateStart++;
				posUnderscore = tag.indexOf('_', posDateStart);
			} else {
				posDateStart = 0;
				// In the plain form the first '_' splits the tag, so "A_B_C" gives date "A" and
				// time "B_C".
				posUnderscore = tag.indexOf('_');
				posTimeEnd = tag.length();
			}
			if (posUnderscore == -1) {
				return;
			}

			m_dateTag = tag.substring(posDateStart, posUnderscore);
			m_timeTag = tag.substring(posUnderscore + 1, posTimeEnd);

			// An empty side is stored as null rather than "".
			if (m_dateTag.equals("")) {
				m_dateTag = null;
			}
			if (m_timeTag.equals("")) {
				m_timeTag = null;
			}
		}

		String getDateTag() {
			return m_dateTag;
		}

		String getTimeTag() {
			return m_timeTag;
		}
	}
	
}
