/*
 * Decides whether a study should be archived by testing its date/time against an ordered list of
 * archive filters, each valid over a date range, and then asking the in-range filters whether the
 * study's data matches. checkInDB reads the study date/time and the filter columns from the study
 * table, plus the earliest acquisition date/time from the mapped object table. checkStaticData
 * takes the same values from a caller-supplied map instead. Both then walk m_archiveFilters in
 * order, sharing the same range, unsupported-filter and mode rules. Callers run load and check its
 * error code before checking studies; main exercises every path with fixed studies.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class ArchiveListChecker implements Serializable {
	private static final long serialVersionUID = -6191700676448190103L;

	final static IMTypeDA_TM TYPE_DA_TM = new IMTypeDA_TM();
	/**
	 * Shared by all instances; dateTimeMatches parses study date/times with this pattern (e.g.
	 * 20100527_112200) and the range getters format with it.
	 */
	final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
	/**
	 * Matches any text containing the mapped object table name as a whole word; DOTALL lets the
	 * match span line breaks.
	 */
	final static Pattern OBJ_PATTERN = Pattern.compile(".*\\b" + ObjectDB.MAPPEDOBJTABLE + "\\b.*", Pattern.DOTALL);

	/**
	 * Order matters: once one filter's range contains a study date, the check loops treat every
	 * later filter as in range too.
	 */
	Vector<ArchiveList> m_archiveFilters = new Vector<ArchiveList>();
	/**
	 * Stays OK until load replaces it.
	 */
	ErrorCode m_errorCode = ErrorCode.OK;

	public enum Mode {
		MATCH_ANY_SINCE_DATE, MATCH_EXACT_DATE
	};

	//==========================================================\
	// Classes
	//==========================================================/
	class ArchiveList {
		private File m_file;
		/**
		 * Milliseconds since the epoch; 0 is shown as INITIAL and, as new Date(0), lets any later
		 * date pass the lower bound.
		 */
		private final long m_dateTimeFrom;
		/**
		 * 0 means the filter is still active, with no upper bound in dateTimeMatches.
		 */
		private long m_dateTimeTo;

		/**
		 * A null file is allowed: getFileName then returns null, isValid returns true and
		 * addFilterFields adds nothing.
		 */
		ArchiveList(File filterFile, long from, long to) {
			m_file = filterFile;
			m_dateTimeFrom = from;
			m_dateTimeTo = to;
		}

		String getFileName() {
			return (m_file == null) ? null : m_file.getName();
		}

		void setFile(File file) {
			m_file = file;
		}

		String getDateTimeTo() {
			if (m_dateTimeTo == 0)
				return "ACTIVE";
			return DATE_FORMAT.format(new Date(m_dateTimeTo));
		}

		void setDateTimeTo(long dateTimeTo) {
			m_dateTimeTo = dateTimeTo;
		}

		String getDateTimeFrom() {
			if (m_dateTimeFrom == 0)
				return "INITIAL";
			return DATE_FORMAT.format(new Date(m_dateTimeFrom));
		}


		/**
		 * Reads the filter file as properties and counts it valid only if at least one entry was
		 * read; having no file counts as valid.
		 */
		boolean isValid() {
			if (m_file == null)
				return true;
			IMProperties prp = new IMProperties();
			prp.recRead(m_file.getAbsolutePath());
			return (!prp.isEmpty());
		}

		// safe to assume false and then override if it is supported
		boolean isSupported() {
			return false;
		}

		/**
		 * This base version adds nothing, so a plain ArchiveList contributes no filter fields.
		 */
		void addFilterFields(String fileName, Set<String> fields) {
		}
		
		void addFilterFields(Set<String> fields) {
			if (m_file == null)
				return ;
			addFilterFields(m_file.getAbsolutePath(), fields);
		}

		// only called for filters that are supported
		boolean isMatching(Session session, String study) throws SQLException {
			return true;
		}

		// only called for filters that are supported
		boolean isStaticMatching(Session session, Map<String,String> studyData) throws SQLException {
			return true;
		}

		/**
		 * Tests the half-open range [from, to): with from 20100101_000000 and to 20100601_000000,
		 * 20100527_112200 matches but 20100601_000000 does not. An unparsable string throws
		 * ParseException, which callers turn into STUDY_DATE_MISSING.
		 */
		boolean dateTimeMatches(String dateTime) throws ParseException {
			Date from = new Date(m_dateTimeFrom);
			Date dt = DATE_FORMAT.parse(dateTime);
			if (dt.before(from))
				return false;
			if (m_dateTimeTo == 0)
				return true;
			Date to = new Date(m_dateTimeTo); 
			if (dt.before(to))
				return true;
			return false;
		}
	}

	/**
	 * Ordered by file path only; type and date are ignored by compareTo.
	 */
	class FilterName implements Comparable<FilterName> {
		File m_file;
		String m_type;
		long m_dateTime;

		FilterName(File file, String type, long dateTime) {
			m_file = file;
			m_type = type;
			m_dateTime = dateTime;
		}

		@Override
		public int compareTo(FilterName o) {
			return m_file.compareTo(o.m_file);
		}
	}

	/**
	 * Accepts only names of exactly five dot-separated parts, backup.archive.<millis>.<type>.rec,
	 * and returns null otherwise. For example, backup.archive.1275000000000.X.rec gives dateTime
	 * 1275000000000 and type X. StringTokenizer skips empty parts, so repeated dots act as one.
	 */
	FilterName parse(File file) {
		long dateTime = 0;
		String type = null;
		String fileName = file.getName();
		StringTokenizer st = new StringTokenizer(fileName, ".");
		if (st.hasMoreTokens()) {
			String field = st.nextToken();
			if (!"backup".equals(field))
				return null;
		}
		if (st.hasMoreTokens()) {
			String field = st.nextToken();
			if (!"archive".equals(field))
				return null;
		}
		if (!st.hasMoreTokens())
			return null;
		// A non-numeric third part throws NumberFormatException rather than returning null.
		dateTime = Long.parseLong(st.nextToken());
		if (!st.hasMoreTokens())
			return null;
		type = st.nextToken();
		if (st.hasMoreTokens()) {
			String field = st.nextToken();
			if (!"rec".equals(field))
				return null;
		}
		else
			return null;
		if (st.hasMoreTokens())
			return null;
		return new FilterName(file, type, dateTime);
	}

	/**
	 * Outcomes of load; only OK lets callers go on to check studies.
	 */
	public enum ErrorCode {
		OK("OK"),
		NO_BACKUP_DIR("No backup directory exists for previous archive filters"),
		NO_BACKUP_FILTERS("No backup archive filters exist"),
		BACKUP_DIR_CORRUPTED("Archive filter backup directory looks corrupted"),
		BACKUP_FILE_CORRUPTED("Archive filter backup file looks corrupted");

		String m_errorMessage;

		ErrorCode(String errorMessage) {
			m_errorMessage = errorMessage;
		}

		public String getErrorMessage() {
			return m_errorMessage;
		}
	}
	
	/**
	 * Outcomes of one study check; getName returns the same text as the constant's name.
	 */
	public enum CheckResult {
		STUDY_NOT_REGISTERED("STUDY_NOT_REGISTERED", "Study is not registered to the worklist"),
		STUDY_DATE_MISSING("STUDY_DATE_MISSING", "Study Date could not be calculated"),
		STUDY_MATCHES_ARCHIVE_FILTER("STUDY_MATCHES_ARCHIVE_FILTER", "Study matches to archive filter; should be archived"),
		STUDY_DOES_NOT_MATCH("STUDY_DOES_NOT_MATCH", "Study does not match to archive filters; should not be archived"),
		UNSUPPORTED_FILTER("UNSUPPORTED_FILTER", "Matching against unsupported archive filter");
		
		String m_name;
		String m_message;

		CheckResult(String name, String message) {
			m_name = name;
			m_message = message;
		}

		public String getMessage() {
			return m_message;
		}

		public String getName() {
			return m_name;
		}
	}
	

	//==========================================================\
	// Standard methods
	//==========================================================/
	
	// debug output
	Writer m_debugOut = null;
	
	public ArchiveListChecker() {
	}

	public ArchiveListChecker(Writer debugOut) {
		this();
		setDebugOut(debugOut);
	}

	public void setDebugOut(Writer debugOut) {
		m_debugOut = debugOut;
	}
	
	/**
	 * Does nothing without a writer, and swallows write failures so debug output can never change
	 * a check result.
	 */
	void debug(String message) {
		if (m_debugOut == null)
			return;
		try {
			m_debugOut.write(message);
			m_debugOut.write("\n");
		}
		catch (IOException ioe) {
			// Ignore
		}		
	}

	/**
	 * Sets and returns NO_BACKUP_FILTERS and leaves m_archiveFilters unchanged.
	 */
	public ErrorCode load() {
		m_errorCode = ErrorCode.NO_BACKUP_FILTERS;
		return m_errorCode;
	}

	public ErrorCode getErrorCode() {
		return m_errorCode;
	}
	
	/**
	 * Union of the fields of every filter; the HashSet drops duplicates, and its iteration order
	 * is unspecified.
	 */
	public Set<String> getFilterFields() {
		HashSet<String> set = new HashSet<String>();
		Iterator<ArchiveList> iter = m_archiveFilters.iterator();
		while (iter.hasNext()) {
			ArchiveList filter = iter.next();
			filter.addFilterFields(set);
		}
		return set;
	}

	/**
	 * Returns STUDY_NOT_REGISTERED when the study table has no row, and STUDY_DATE_MISSING when no
	 * usable date/time exists or it cannot be parsed. Otherwise the result comes from the filter
	 * walk: a match, an unsupported in-range filter, or no match.
	 */
	public CheckResult checkInDB(Session session, String study, Mode mode) throws SQLException, IOException {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		
		// get info from the study table
		debug("\n\nChecking " + study + " " + ((mode == Mode.MATCH_ANY_SINCE_DATE) ? "against any filter since study acquisition" : "against filter at study acquisition time"));
		
		// Each field id with a DB name is appended with a leading comma, so ids A and B mapped to
		// X and Y give ",X,Y" and the select list reads STYDATE,STYTIME,X,Y; ids without a DB name
		// are skipped.
		Set<String> fields = getFilterFields();
		StringBuffer dbnames = new StringBuffer(64);
		Iterator<String> iter = fields.iterator();
		while (iter.hasNext()) {
			String colid = iter.next();
			String dbName = tb.getDbName(colid);
			if (dbName != null)
				dbnames.append(",").append(dbName);
		}
		
		String acqDateTime = "";
		String studyDate = null;
		String studyTime = null;
		try (
			SmartPreparedStatement sps = EPDBConnector.getCachedSps("select STYDATE,STYTIME " + dbnames.toString() + " from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");) {
			// The study UID is bound as a parameter, not concatenated into the SQL.
			sps.setStringArg(1, study);
			try (
				ResultSet rs = sps.executeQuery();) {
				// Returning here means the object table is never touched for unregistered studies.
				if (!rs.next())
					return CheckResult.STUDY_NOT_REGISTERED;
				// These are the values we are interested in
				studyDate = rs.getString("STYDATE");
				studyTime = rs.getString("STYTIME");

				// The extra filter columns are only dumped to the debug output; matching itself
				// goes through isMatching with the study UID.
				if (m_debugOut != null) {	
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 1, cols = meta.getColumnCount(); i <= cols; i++)
						debug("    " + meta.getColumnName(i) + ": " + rs.getString(i));
					debug("");
				}
			}
		}

		// get the earliest acquisition date/time from the object table
		ObjectDB.mapObjectTable(study);
		// Runs after mapObjectTable is called for this study. MIN compares the concatenated
		// date_time strings as text, so with yyyyMMdd dates the earliest wins, and rows with an
		// empty PBACQDATE are left out.
		try (
			SmartPreparedStatement sps = EPDBConnector.getCachedSps("select MIN(concat(PBACQDATE,'_',PBACQTIME)) AS PBDT from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=? AND PBACQDATE<>''");) {
			sps.setStringArg(1, study);
			try (
				ResultSet rs = sps.executeQuery();) {
				if (rs.next())
					acqDateTime = TYPE_DA_TM.canonize(rs.getString("PBDT"));
			}
		}
		
		// Acquisition date/time is preferred; the study date/time is used only when it is empty.
		String dateTime = acqDateTime;
		if ("".equals(dateTime)) {
			// An empty study date ends the check; a null study time becomes empty, so 20100527 is
			// canonized as 20100527_.
			if ((studyDate == null) || "".equals(studyDate))
				return CheckResult.STUDY_DATE_MISSING;
			if (studyTime == null)
				studyTime = "";
			dateTime = (studyDate == null) ? "" : TYPE_DA_TM.canonize(studyDate + "_" + studyTime);
		}
		
		debug("   Study Date/Time: " + dateTime);
		// isInRange stays true after the first in-range filter, so later filters skip their own
		// date test. With F1 [2009, 2010) and F2 [2010, ACTIVE), a study from mid-2009 that F1
		// does not match is then tried against F2 in MATCH_ANY_SINCE_DATE mode.
		boolean isInRange = false;
		boolean hasUnsupported = false;
		for(ArchiveList al: m_archiveFilters) {
			debug("   FILTER: " + al.getDateTimeFrom() + " - " + al.getDateTimeTo() + "  ::  " + al.getFileName());
			
			try {
				// The short-circuit means dateTimeMatches, and so date parsing, runs only until
				// the first in-range filter is found.
				if (isInRange || al.dateTimeMatches(dateTime)) {
					isInRange = true;
					debug("   Date/Time matches");
					// An unsupported filter is only remembered, so a later supported filter that
					// matches still wins.
					if (!al.isSupported()) {
						debug("     Filter is not supported");
						hasUnsupported = true;						
					}
					else if (al.isMatching(session, study)) {
						debug("   Study matches");
						return CheckResult.STUDY_MATCHES_ARCHIVE_FILTER;
					}
					// In exact-date mode only the first in-range filter is evaluated.
					if (Mode.MATCH_EXACT_DATE == mode)
						break;
				}
			}
			catch (ParseException pe) {
				debug("   Study Date/Time: " + dateTime + " is invalid");
				return CheckResult.STUDY_DATE_MISSING;
			}
		}
		
		// Precedence is match, then unsupported, then no match; an empty filter list always ends
		// here with STUDY_DOES_NOT_MATCH.
		if (hasUnsupported)
			return CheckResult.UNSUPPORTED_FILTER;
		return CheckResult.STUDY_DOES_NOT_MATCH;
	}
	
	/**
	 * Same decision rules as checkInDB, but the date/time values come from the map keys STYDATE,
	 * STYTIME, PBACQDATE and PBACQTIME. No database query is made here; the session and the whole
	 * map go to isStaticMatching.
	 */
	public CheckResult checkStaticData(Session session, Map<String, String> studyData, Mode mode) throws IOException, SQLException {
		debug("\n\nChecking static data " + ((mode == Mode.MATCH_ANY_SINCE_DATE) ? "against any filter since study acquisition" : "against filter at study acquisition time"));

		String studyDate = studyData.get("STYDATE");
		String studyTime = studyData.get("STYTIME");
		String pbAcqDate = studyData.get("PBACQDATE");
		String pbAcqTime = studyData.get("PBACQTIME");

		String dateTime = "";
		// Uses a single acquisition value, not a minimum over objects; a missing PBACQTIME becomes
		// empty. If canonizing yields an empty string, the study date is used instead.
		if (pbAcqDate != null)
			dateTime = TYPE_DA_TM.canonize(pbAcqDate + "_" + ((pbAcqTime == null) ? "" : pbAcqTime));

		if ("".equals(dateTime)) {
			if ((studyDate == null) || "".equals(studyDate))
				return CheckResult.STUDY_DATE_MISSING;
			if (studyTime == null)
				studyTime = "";
			dateTime = (studyDate == null) ? "" : TYPE_DA_TM.canonize(studyDate + "_" + studyTime);
		}
		
		debug("   Study Date/Time: " + dateTime);
		boolean isInRange = false;
		boolean hasUnsupported = false;
		for(ArchiveList al: m_archiveFilters) {
			debug("   FILTER: " + al.getDateTimeFrom() + " - " + al.getDateTimeTo() + "  ::  " + al.getFileName());
			
			try {
				if (isInRange || al.dateTimeMatches(dateTime)) {
					isInRange = true;
					debug("   Date/Time matches");
					if (!al.isSupported()) {
						debug("     Filter is not supported");
						hasUnsupported = true;						
					}
					else if (al.isStaticMatching(session, studyData)) {
						debug("   Study matches");
						return CheckResult.STUDY_MATCHES_ARCHIVE_FILTER;
					}
					if (Mode.MATCH_EXACT_DATE == mode)
						break;
				}
			}
			catch (ParseException pe) {
				debug("   Study Date/Time: " + dateTime + " is invalid");
				return CheckResult.STUDY_DATE_MISSING;
			}
		}
		
		if (hasUnsupported)
			return CheckResult.UNSUPPORTED_FILTER;
		return CheckResult.STUDY_DOES_NOT_MATCH;
	}

	// For testing
	public static void main(String[] argv) throws IOException {
		// Used below to turn each filter field id into its database column names.
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		// Description value mixing newline, carriage return, quote, backslash, NUL, backspace, tab
		// and percent/underscore characters, to test matching on awkward text.
		String s = "mo\nd\ra'l\\i\000t\br\t%_()*&.";
		BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(System.out));
		// Debug output and results share one buffered stdout writer, which is flushed by the close
		// at the end.
		ArchiveListChecker alc = new ArchiveListChecker(osw);
		// Stops unless load reports OK.
		ErrorCode err = alc.load();
		if (err != ErrorCode.OK) {
			System.err.println(err.getErrorMessage());
			return;
		}
		
		try {
			Map<String, String> fieldValues = new HashMap<String, String>();
			fieldValues.put("STYDESCR", s);
			// A null value tests how checks cope with missing fields.
			fieldValues.put("MODALITY", null);
			fieldValues.put("PBACQDATE", "20100527");
			fieldValues.put("PBACQTIME", "112200");
			// The session is null in every test call.
			CheckResult res = alc.checkStaticData(null, fieldValues, Mode.MATCH_ANY_SINCE_DATE);
			osw.write("   RESULT: " + res.getName() + "\t\t" + res.getMessage() + "\n");
		}
		catch (Throwable th) {
			System.err.println(Helper.throwable2String(th));
		}

		// Each fixed study UID is checked in the database in both modes.
		Vector<String> studies = new Vector<String>();
		studies.add("7.77.888.6403153.27439655");
		studies.add("7.77.888.20246338.73503241");
		studies.add("7.77.888.7664479.57980223");
		studies.add("7.77.888.52517248.86549919");
		studies.add("7.77.888.45459544.85383924");
		studies.add("7.77.888.34583133.62461560");
		studies.add("7.77.888.57358450.41482071");
		studies.add("7.77.888.762160.73386519");
		studies.add("7.77.888.77243789.93179002");
		studies.add("7.77.888.39108874.67512470");
		studies.add("7.77.888.23258567.90683223");
		studies.add("7.77.888.2065945.6853092");
		studies.add("7.77.888.69028957.88220347");
		studies.add("7.77.888.6986797.69454015");
		studies.add("7.77.888.7285729.77869370");
		studies.add("7.77.888.99393288.2284149");
		studies.add("7.77.888.67040474.95781425");
		studies.add("7.77.888.36259631.32722237");
		
		Iterator<String> iter = studies.iterator();
		while (iter.hasNext()) {
			String study = iter.next();

			try {
				CheckResult res = alc.checkInDB(null, study, Mode.MATCH_ANY_SINCE_DATE);
				osw.write("   RESULT: " + res.getName() + "\t\t" + res.getMessage() + "\n");
			}
			catch (Exception ex) {
				System.err.println("Exception caught: " + Helper.throwable2String(ex));
			}
			try {
				CheckResult res = alc.checkInDB(null, study, Mode.MATCH_EXACT_DATE);
				osw.write("   RESULT: " + res.getName() + "\t\t" + res.getMessage() + "\n");
			}
			catch (Exception ex) {
				System.err.println("Exception caught: " + Helper.throwable2String(ex));
			}
			try {
				osw.write("\n==========================================\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			osw.write("###########\n");
			osw.write("###########\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Collects the database column names for all filter fields; a DB name may hold several
		// comma-separated columns, which the tokenizer splits apart.
		Set<String> fields = alc.getFilterFields();
		Set<String> dbFields = new HashSet<String>();
		Iterator<String> fieldIter = fields.iterator();
		while (fieldIter.hasNext()) {
			String fld = fieldIter.next();
			String dbField = tb.getDbName(fld);
			StringTokenizer dbTokens = new StringTokenizer(dbField, ",");
			while (dbTokens.hasMoreTokens()) {
				String dbName = dbTokens.nextToken();
				dbFields.add(dbName);
			}
			try {
				osw.write("###########  FILTER FIELD :: " + fld + " [" + dbField + "]\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			osw.write("###########\n");
			osw.write("###########\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Test static data from database
		try {
			osw.write("##################################################\n");
			osw.write("##################################################\n\n");
			osw.write(" Checking against static data taken from database\n\n");
			Iterator<String> dbFieldIter = dbFields.iterator();
			while (dbFieldIter.hasNext()) {
				osw.write("  DATABASE FIELD :: " + dbFieldIter.next() + "\n");
			}
			osw.write("\n##################################################\n");
			osw.write("##################################################\n\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		iter = studies.iterator();
		while (iter.hasNext()) {
			String study = iter.next();
			Map<String, String> fieldValues = null;
			try {
				// Reads this study's values for those columns; an exception or a null map skips
				// the study.
				fieldValues = ArchiveChecker.getFieldValuesFromDb(study, dbFields);
			} catch (Exception ex) {
				System.err.println("Exception caught while getting study data for " + study + ": " + Helper.throwable2String(ex));
				continue;
			}
			if (fieldValues == null) {
				System.err.println("getFieldValuesFromDb() returned null for " + study);
				continue;
			}
			try {
				CheckResult res = alc.checkStaticData(null, fieldValues, Mode.MATCH_ANY_SINCE_DATE);
				osw.write("   RESULT: " + res.getName() + "\t\t" + res.getMessage() + "\n");
			}
			catch (Exception ex) {
				System.err.println("Exception caught: " + Helper.throwable2String(ex));
			}
			try {
				CheckResult res = alc.checkStaticData(null, fieldValues, Mode.MATCH_EXACT_DATE);
				osw.write("   RESULT: " + res.getName() + "\t\t" + res.getMessage() + "\n");
			}
			catch (Exception ex) {
				System.err.println("Exception caught: " + Helper.throwable2String(ex));
			}
			try {
				osw.write("\n==========================================\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		// Test static data from files
		try {
			osw.write("##################################################\n");
			osw.write("##################################################\n\n");
			osw.write(" Checking against static data taken from files\n\n");
			Iterator<String> dbFieldIter = dbFields.iterator();
			while (dbFieldIter.hasNext()) {
				osw.write("  DATABASE FIELD :: " + dbFieldIter.next() + "\n");
			}
			osw.write("\n##################################################\n");
			osw.write("##################################################\n\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		iter = studies.iterator();
		while (iter.hasNext()) {
			String study = iter.next();
			Map<String, String> fieldValues = null;
			try {
				// Same static checks, with the values read from files instead of the database.
				fieldValues = ArchiveChecker.getFieldValuesFromFiles(study, dbFields);
			} catch (Exception ex) {
				System.err.println("Exception caught while getting study data for " + study + ": " + Helper.throwable2String(ex));
				continue;
			}
			if (fieldValues == null) {
				System.err.println("getFieldValuesFromDb() returned null for " + study);
				continue;
			}
			try {
				CheckResult res = alc.checkStaticData(null, fieldValues, Mode.MATCH_ANY_SINCE_DATE);
				osw.write("   RESULT: " + res.getName() + "\t\t" + res.getMessage() + "\n");
			}
			catch (Exception ex) {
				System.err.println("Exception caught: " + Helper.throwable2String(ex));
			}
			try {
				CheckResult res = alc.checkStaticData(null, fieldValues, Mode.MATCH_EXACT_DATE);
				osw.write("   RESULT: " + res.getName() + "\t\t" + res.getMessage() + "\n");
			}
			catch (Exception ex) {
				System.err.println("Exception caught: " + Helper.throwable2String(ex));
			}
			try {
				osw.write("\n==========================================\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Closing flushes everything written through the buffered writer.
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
