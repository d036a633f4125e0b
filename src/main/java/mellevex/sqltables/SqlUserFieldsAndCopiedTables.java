/*
 * Loads user-defined DICOM field, table and index definitions from three config texts into
 * database tables, checking every line before it is inserted. main copies any missing default
 * config into CONF and reads the three files. It calls validateAndRun, which runs the fields pass,
 * then the tables pass (each colid must already be in the fields table), then a one-time rewrite
 * of legacy date/time indices in dcfldndx.conf, then the index pass through IndexChecker. It then
 * copies the column and index rows of two log tables to a fixed set of derived table names. Every
 * rejected input goes through throwEx, which logs it and ends the run with a RuntimeException.
 */
package mellevex.sqltables;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUserFieldsAndCopiedTables {
	/**
	 * Operations-log sink used only by throwEx; its facility comes from the LOG_OPER_FACILITY
	 * environment setting.
	 */
	static Syslog operLogger = new Syslog("SqlUserFieldsAndCopiedTables", 0,
			IMEnvBase.getEnv("LOG_OPER_FACILITY"));
	/**
	 * Prepended to the configured table names when validateAndRun runs without a real database
	 * change, so a fields table named X is read and written as TempX.
	 */
	public static final String TEMPTABLE_PREFIX = "Temp";

	//-----------------------------------------------------------
	/**
	 * Record error in error and operation log and throw Run time exception
	 * 
	 * @param source -
	 *            source name
	 * @param message -
	 *            error message
	 * @throws RuntimeException -
	 *             always throws
	 */
	//-----------------------------------------------------------
	public static void throwEx(final String source, final String message) {
		// A null cause makes the three-argument form throw a RuntimeException that carries only
		// the message.
		throwEx(source, message, null);
	}

	//-----------------------------------------------------------
	/**
	 * Record error in error and operation log and throw Run time exception
	 * 
	 * @param source -
	 *            source name
	 * @param message -
	 *            error message
	 * @param cause -
	 *            exception caught
	 * @throws RuntimeException -
	 *             always throws
	 */
	//-----------------------------------------------------------
	public static void throwEx(final String source, final String message, final Throwable cause) {
		// The ADMIN-level "userfielderror" entry is written before the throw, so the failure
		// reaches the operations log whatever the caller does with the exception.
		final OperLogEntry le = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "userfielderror");
		// The cause's text is appended only when a cause was given.
		le.setField(OperLogEntry.FIELD.MESSAGE, message + (cause != null ? " cause:" + Helper.throwable2String(cause) : ""));
		le.log(null, operLogger, 3);
		// Both branches throw, so the method never returns normally; code after a throwEx call in
		// this class is never reached even where the compiler treats it as reachable.
		if (cause != null) {
			Helper.ERRORLOG(source, message + ":" + Helper.throwable2String(cause));
			throw new RuntimeException(message, cause);
		} else {
			Helper.ERRORLOG(source, message);
			throw new RuntimeException(message);
		}
	}

	//-----------------------------------------------------------
	/**
	 * copy the column and index definitions of an existing table to a new
	 * table name; copied index names get the suffix "_A"
	 * 
	 * @param tableFrom
	 *            - existing table name
	 * @param tableTo
	 *            - new table name
	 */
	//-----------------------------------------------------------
	private static void createCopiedTables(final String tableFrom, final String tableTo) {
		// INSERT ... SELECT duplicates every Dctables row of the source table under the new name;
		// tableTo is spliced into the SQL text as a literal, while tableFrom is bound as the
		// parameter.
		final String command = "insert into Dctables (TABLENAME,COLID,AUTO_INC,ID_FIELD,OBSOLETES) ( select '" + tableTo
				+ "', COLID, AUTO_INC, ID_FIELD, OBSOLETES from Dctables where TABLENAME=?)";

		// Index rows are copied the same way, with "_A" appended to each name, so an index NDX1 on
		// the source becomes NDX1_A on the copy.
		final String command2 = "insert into Dcfldndx (TABLENAME,NAME,NDX,TYPE) ( select '" + tableTo
				+ "', CONCAT( NAME, '_A'), NDX, TYPE from Dcfldndx where TABLENAME=?)";

		try {
			// Column rows are copied first and index rows second; an SQLException from either
			// insert is turned into a RuntimeException by throwEx.
			EPDBConnector.executeCachedUpdate(command, tableFrom);
			EPDBConnector.executeCachedUpdate(command2, tableFrom);

		} catch (SQLException e) {
			throwEx("createCopiedTables", "EXCEPTION in SQL command: '" + command + "'", e);
		}

	}

	//-----------------------------------------------------------
	/**
	 * copy default config file if target doesn't exist yet
	 * 
	 * @param defaultName
	 * @param customName
	 */
	//-----------------------------------------------------------
	public static void copyDefault(final String defaultName, final String customName) {
		// An existing custom file is never overwritten; only a missing one is created from the
		// default, and a missing default ends the run.
		final File customFile = new File(customName);
		if (!customFile.exists()) {
			final File defaultFile = new File(defaultName);
			if (!defaultFile.exists()) {
				throwEx("SqlUserFields", "Default file doesn't exist: " + defaultName);
			}
			try {
				Helper.copy(defaultFile, customFile);
			} catch (IOException e) {
				throwEx("SqlUserFields", "Couldn't copy from: " + defaultName + " to: "
						+ customName);
			}
		}
	}

	//-----------------------------------------------------------
	/**
	 * Scan all custom DB indices defined in dcfldndx.conf and convert those
	 * that use legacy date/time fields to the new datetime fields.
	 *
	 * If the flag file DATA/update_flags/updateCustomDateTimeIndices exists,
	 * the conversion already happened, so nothing will happen here.
	 */

	private static void checkAndConvertDateIndices() {

		// first, we check if the conversion was already done
		File flagFile = new File(IMEnvBase.getEnv("DATA") + "/update_flags/updateCustomDateTimeIndices");

		// Once the flag file exists the conversion is never repeated, even if dcfldndx.conf is
		// edited later.
		if (flagFile.exists())
			return;

		// Pairs each legacy date field with its time partner; the values of this map mark index
		// fields to drop.
		Hashtable<String, String> Date2TimeMap = new Hashtable<>();
		Date2TimeMap.put("THEDATE", "THETIME");
		Date2TimeMap.put("RCVDATE", "RCVTIME");
		Date2TimeMap.put("STYDATE", "STYTIME");
		Date2TimeMap.put("SCHDATE", "SCHTIME");
		Date2TimeMap.put("IRECDATE", "IRECTIME");
		Date2TimeMap.put("ITSCDATE", "ITSCTIME");
		Date2TimeMap.put("IAPPDATE", "IAPPTIME");
		Date2TimeMap.put("REPDATE", "REPTIME");

		// Pairs each legacy date field with the combined datetime field that replaces it in an
		// index list.
		Hashtable<String, String> Date2DTMap = new Hashtable<>();
		Date2DTMap.put("THEDATE", "THEDATETIME");
		Date2DTMap.put("RCVDATE", "RCVDATETIME");
		Date2DTMap.put("STYDATE", "STYDATETIME");
		Date2DTMap.put("SCHDATE", "SCHDATETIME");
		Date2DTMap.put("IRECDATE", "IRECDATETIME");
		Date2DTMap.put("ITSCDATE", "ITSCDATETIME");
		Date2DTMap.put("IAPPDATE", "IAPPDATETIME");
		Date2DTMap.put("REPDATE", "REPDATETIME");

		// Group 1 runs up to a quote, group 2 is a quote-free run containing a listed date name as
		// a whole word, and group 4 is the closing quote plus the rest. For
		// 'T','N1','THEDATE,THETIME','IDX', group 2 is THEDATE,THETIME. Only one quoted run per
		// line is rewritten.
		String pattern = "^(.*')([^']*\\b(THEDATE|RCVDATE|STYDATE|SCHDATE|IRECDATE|ITSCDATE|IAPPDATE|REPDATE)\\b[^']*)('.*)$";
		Pattern pDateField = Pattern.compile(pattern);

		String dcfldndxName = IMEnvBase.getEnv("CONF") + "/dcfldndx.conf";
		File inFile = new File(dcfldndxName);
		File outFile = new File(dcfldndxName + ".new");

		try {
			BufferedReader reader = new BufferedReader(new FileReader(inFile));
			String line = null;

			StringBuilder sbFldNdx = new StringBuilder(4096);
			boolean hasChange = false;

			while (null != (line = reader.readLine())) {
				Matcher m;
				// Lines that name no legacy date field are copied through unchanged.
				if (!(m = pDateField.matcher(line)).matches()) {
					sbFldNdx.append(line).append("\n");
					continue;
				}

				hasChange = true;

				MatchResult mr = m.toMatchResult();

				String prefix = mr.group(1);
				String oldNdxFields = mr.group(2);
				String suffix = mr.group(4);

				// TIME fields are dropped, their DATE counterparts become DATETIME fields
				Collection<String> times = Date2TimeMap.values();
				StringBuilder newNdxFields = new StringBuilder(256);

				// Splits the quoted field list on commas and trims each token before the map
				// lookups.
				StringTokenizer st = new StringTokenizer(oldNdxFields, ",");

				while (st.hasMoreTokens()) {
					String fld = st.nextToken().trim();

					// Time fields are dropped because their date partner's datetime field covers
					// both parts.
					if (times.contains(fld))
						continue;

					// Each kept field is written with a leading comma that is stripped below; at
					// least one token survives because group 2 holds a date name, so substring(1)
					// always has text to cut.
					newNdxFields.append(",");

					String dtFld = Date2DTMap.get(fld);
					if (dtFld != null)
						newNdxFields.append(dtFld);
					else
						newNdxFields.append(fld);
				}

				// Worked example: THEDATE,THETIME,PATID becomes ,THEDATETIME,PATID in the builder,
				// and the line gets THEDATETIME,PATID between the original prefix and suffix.
				String newLine = prefix + newNdxFields.substring(1) + suffix;
				sbFldNdx.append(newLine).append("\n");
			}
			reader.close();

			// The new text is written to a .new file and then moved over the original, so the
			// config file is replaced in one step rather than rewritten in place.
			if (hasChange) {
				Helper.INFOLOG("Converts custom indices defined in " + inFile.getName() + " on legacy Date and Time fields to new DATETIME indices");
				FileWriter writer = new FileWriter(outFile);
				writer.write(sbFldNdx.toString());
				writer.close();

				Files.move(outFile.toPath(), inFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Helper.INFOLOG(inFile.getName() + " requires no conversion");
			}

			// The flag is written whether or not anything changed, so the next call returns at
			// once.
			FileWriter flagWriter = new FileWriter(flagFile);

			flagWriter.write("DONE\n");
			flagWriter.close();

		} catch (IOException e) {
		}
	}

	//-----------------------------------------------------------
	/**
	 * Helper class to check definitions of custom indices
	 */
	//-----------------------------------------------------------
	static class IndexChecker implements AutoCloseable {
		/**
		 * Finds an existing index with the same table and name; used to tell a repeated definition
		 * from a conflicting one.
		 */
		SmartPreparedStatement selectByName;
		/**
		 * Finds an existing index with the same table, type and normalized field list; used to
		 * catch the same index under another name.
		 */
		SmartPreparedStatement selectByFields;
		/**
		 * Inserts an accepted index; its field list is stored in the normalized form produced by
		 * getListValue, which is what the two lookups compare against.
		 */
		SmartPreparedStatement insertIndex;
		/**
		 * Matches a value wholly wrapped in single quotes, capturing the inner text.
		 */
		Pattern dequotePattern = Pattern.compile("\\A'(.*)'\\z");
		/**
		 * Scratch buffer reused by every getListValue call, so one checker must not be shared
		 * between threads.
		 */
		StringBuilder buffer = new StringBuilder(128);
		/**
		 * Table of table definitions, queried to confirm that an index's table exists.
		 */
		private String m_tablesTable;

		//-----------------------------------------------------------
		/**
		 * Create object
		 * 
		 * @param indexTable
		 *            - DB table where to look for information
		 * @param tablesTable
		 *            - DB table holding the table definitions
		 */
		//-----------------------------------------------------------
		IndexChecker(final String indexTable, final String tablesTable) {
			// The three statements are prepared once here and reused for every index line; a
			// preparation failure becomes a RuntimeException.
			m_tablesTable = tablesTable;
			try {
				selectByName = EPDBConnector.getCachedSps("select * from " + indexTable + " where TABLENAME=? AND NAME=?");
				selectByFields = EPDBConnector.getCachedSps("select * from " + indexTable + " where TABLENAME=? AND TYPE=? AND NDX=?");
				insertIndex = EPDBConnector.getCachedSps("INSERT INTO " + indexTable + "(NAME,TABLENAME,NDX,TYPE) VALUES(?,?,?,?)");
			} catch (SQLException sqlEx) {
				throwEx("IndexChecker", "Initialization error", sqlEx);
			}

		}

		/**
		 * Called by the try-with-resources block in validateAndRun when the index loop ends or
		 * throws.
		 */
		@Override
		public void close() throws SQLException {
			if (selectByName != null) {
				selectByName.close();
			}
			if (selectByFields != null) {
				selectByFields.close();
			}
		}

		//-----------------------------------------------------------
		/**
		 * check list of strings for null elements
		 * 
		 * @param values
		 * @return false if any element is null
		 */
		//-----------------------------------------------------------
		boolean isSet(final String... values) {
			// An empty argument list counts as fully set.
			for (final String str : values) {
				if (str == null) {
					return false;
				}
			}
			return true;
		}

		//-----------------------------------------------------------
		/**
		 * @return list of fields used
		 */
		//-----------------------------------------------------------
		String[] getFieldList() {
			// Column names given to SqlConfigParser for the index file; checkAndAddIndex reads the
			// same four keys.
			return new String[] { "NAME", "NDX", "TABLENAME", "TYPE" };
		}

		//-----------------------------------------------------------
		/**
		 * return quote-removed non-null index config element
		 * 
		 * @param parser
		 * @param key
		 * @return value without quotes, or null if unset or empty
		 */
		//-----------------------------------------------------------
		String getValue(final SqlConfigParser parser, final String key) {
			String value = parser.getValue(key);
			// The literal NULL is treated the same as a missing key.
			if (value == null || "NULL".equals(value)) {
				return null;
			}
			// Quotes are stripped only when they wrap the whole value: 'abc' becomes abc, abc
			// stays as is, and '' becomes empty and then null.
			Matcher m = dequotePattern.matcher(value);
			if (m.matches()) {
				value = m.replaceFirst("$1");
			}

			if ("".equals(value)) {
				return null;
			}
			return value;
		}

		//-----------------------------------------------------------
		/**
		 * get index config element and remove spaces inside comma-separated list
		 * 
		 * @param parser
		 * @param key
		 * @return trimmed comma-separated list
		 */
		//-----------------------------------------------------------
		String getListValue(final SqlConfigParser parser, final String key) {
			// Normalizes a field list so that differently spaced entries compare equal: ' A , B '
			// becomes A,B, and since StringTokenizer skips empty tokens, A,,B becomes A,B.
			String value = getValue(parser, key);
			if (value == null || "".equals(value)) {
				return value;
			}

			// Clears the shared buffer left over from the previous call.
			buffer.setLength(0);
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				buffer.append(",").append(st.nextToken().trim());
			}
			return buffer.substring(1);
		}

		//-----------------------------------------------------------
		/**
		 * check that index to be created is not conflicting with other indices
		 * created previously, and add it
		 * 
		 * @param parser
		 * @param realDatabaseChange
		 * @return true if the index was added
		 */
		//-----------------------------------------------------------
		boolean checkAndAddIndex(final SqlConfigParser parser, final boolean realDatabaseChange) {
			String table = getValue(parser, "TABLENAME");
			String name = getValue(parser, "NAME");
			String fields = getListValue(parser, "NDX");
			String type = getValue(parser, "TYPE");
			// A missing table, name, field list or type ends the whole run with a RuntimeException
			// rather than skipping the line.
			if (!isSet(table, name, fields, type)) {
				throwEx("IndexChecker", "Warning: Invalid index definition: TABLE: " + table + "; NAME: " + name + "; TYPE: " + type + "FIELDS: "
						+ fields + ". Ignoring");
			}
			// Indices on obsolete tables are skipped with a warning and false, and the database is
			// not touched.
			if (IMBaseFieldManagerImpl.OBSOLETETABLES.contains(table)) {
				System.err.println("Warning: Custom index " + name + " on obsolete table " + table + ". Ignoring");
				Helper.INFOLOG("Custom index " + name + " was not added to table " + table + " because the table is obsolete.");
				return false;
			}

			try {
				// The table must already be listed in the tables table, which the earlier dctables
				// pass has filled, so custom tables count.
				String query = "select 1 from " + m_tablesTable + " where TABLENAME=?";
				Helper.DEBUG("index - find table query:" + query);
				if (SpsTools.isResultEmpty(query, table)) {
					throwEx("IndexChecker", "Invalid index definitions for " + name + " on table " + table + ": this table does not exist!");
				}
			} catch (SQLException e) {
				throwEx("IndexChecker", "Checking indices failed", e);
			}

			try {
				selectByName.setStringArg(1, table);
				selectByName.setStringArg(2, name);
				// The same name with a different type or field list is fatal; an identical repeat
				// only warns and returns false.
				try (ResultSet rs = selectByName.executeQuery()) {
					if (rs.next()) {
						String dbType = rs.getString("TYPE");
						String dbFields = rs.getString("NDX");
						if (!type.equals(dbType) || !fields.equals(dbFields)) {
							throwEx("IndexChecker", "Conflicting index definitions for " + name + " on table " + table + ": " + type + "(" + fields
									+ ") vs " + dbType + "(" + dbFields + ")");
						}
						System.err.println("Warning: Duplicate index definition for " + name + " on table " + table + ".");
						return false;
					}
				}
			} catch (SQLException e) {
				throwEx("IndexChecker", "Checking indices failed", e);
			}
			try {
				selectByFields.setStringArg(1, table);
				selectByFields.setStringArg(2, type);
				selectByFields.setStringArg(3, fields);
				// Only the first row is checked; a same-definition index stored under another name
				// causes this line to be skipped with a warning.
				try (ResultSet rs = selectByFields.executeQuery()) {
					if (rs.next()) {
						String dbName = rs.getString("NAME");
						if (!name.equals(dbName)) {
							System.err.println("Warning: Duplicate index definitions " + name + " and " + dbName + " on table " + table + ": " + type
									+ "(" + fields + "). Ignoring");
							return false;
						}
					}
				}
			} catch (SQLException e) {
				throwEx("IndexChecker", "Checking indices failed", e);
			}

			try {
				insertIndex.setStringArg(1, name);
				insertIndex.setStringArg(2, table);
				insertIndex.setStringArg(3, fields);
				insertIndex.setStringArg(4, type);
				// Reached only after every check passes; the method returns true only on this
				// path.
				insertIndex.executeUpdate();
			} catch (SQLException e) {
				throwEx("IndexChecker", "Adding index " + name + " on table " + table + ": " + type + "(" + fields + ") failed", e);
			}
			return true;
		}
	}

	//-----------------------------------------------------------
	/**
	 *
	 * @param args -
	 *            list of arguments
	 */
	//-----------------------------------------------------------
	public static void main(String[] args) {
		// dcfields

		String fieldsName = IMEnvBase.getEnv("CONF") + "/dcfields.conf";
		// Each config is first copied from CASES_HOME/cfg into CONF if the custom copy is missing,
		// then read in full as text.
		copyDefault(IMEnvBase.getEnv("CASES_HOME") + "/cfg/dcfields.conf", fieldsName);
		String fieldsContent = Helper.readTextFile(fieldsName);

		// Dctables
		String tablesName = IMEnvBase.getEnv("CONF") + "/dctables.conf";
		copyDefault(IMEnvBase.getEnv("CASES_HOME") + "/cfg/dctables.conf", tablesName);
		String tablesContent = Helper.readTextFile(tablesName);

		// Dcfldndx
		String indexName = IMEnvBase.getEnv("CONF") + "/dcfldndx.conf";
		copyDefault(IMEnvBase.getEnv("CASES_HOME") + "/cfg/dcfldndx.conf", indexName);
		String indexContent = Helper.readTextFile(indexName);

		// main always runs against the real tables.
		validateAndRun(true, fieldsContent, tablesContent, indexContent);

		// Runs after the user definitions are loaded. LogView, LogArchiveViewV0 and
		// LogArchiveViewV1 receive rows copied from both the scheduler-log and the job-tracker
		// tables.
		createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"), "LogArchiveV1");
		createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"), "LogView");
		createCopiedTables(IMEnvBase.getEnv("JOBTRACKERTBL"), "LogView");
		createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"), "LogOnlyView");
		createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"), "LogOnlyArchiveViewV0");
		createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"), "LogOnlyArchiveViewV1");
		createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"), "LogArchiveViewV0");
		createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"), "LogArchiveViewV1");
		createCopiedTables(IMEnvBase.getEnv("JOBTRACKERTBL"), "LogArchiveViewV0");
		createCopiedTables(IMEnvBase.getEnv("JOBTRACKERTBL"), "LogArchiveViewV1");
	}

	//-----------------------------------------------------------
	/**
	 * load file into database using mysql command
	 * 
	 * @param fileName -
	 *            file name
	 * @param tableName -
	 *            where to load file into
	 */
	//-----------------------------------------------------------
	public static void loadIntoTable(final String fileName, final String tableName) {
		final String[] cmd = new String[2];
		// Runs the mysql client from MYSQL_HOME with the database name as its only argument, with
		// fileName handed to runCommandEx and HOME as the only environment entry given.
		cmd[0] = IMEnvBase.getEnv("MYSQL_HOME") + "/bin/mysql";
		cmd[1] = IMEnvBase.getEnv("DBNAME");
		final String[] env = new String[1];
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

		Helper.DEBUG("loadIntoTable command:" + Helper.toString(cmd) + " , filename:" + fileName);

		final RunCommandResult rr = Helper.runCommandEx(cmd, env, fileName);

		// A non-zero exit is only logged, so validateAndRun goes on even if a temp table failed to
		// load.
		if (rr.getExitCode() != 0) {
			Helper.ERRORLOG("command failed:" + Helper.toString(cmd) + " , error: " + rr.getError() + " , exitcode:" + rr.getExitCode());
		}
	}

	//-----------------------------------------------------------
	/**
	 *
	 * @param val -
	 *            value to be checked
	 * @return true if value is set
	 */
	//-----------------------------------------------------------
	public static boolean isNotEmpty(final String val) {
		// Parser values keep their quotes, so the quoted empty string '' counts as empty alongside
		// null and "".
		return val != null && !"".equals(val) && !"''".equals(val);
	}

	//-----------------------------------------------------------
	/**
	 * run dicom configuration parsing
	 * 
	 * @param realDatabaseChange
	 *            to change DB
	 * @param dcfields user
	 *            fields
	 * @param dctables user
	 *            tables
	 * @param dcfldndx user
	 *            user indexes
	 */
	//-----------------------------------------------------------
	public static void validateAndRun(final boolean realDatabaseChange, final String dcfields,
			final String dctables, final String dcfldndx) {

		// The ten private tags accepted under the f215 prefix, each mapped to the VR a line must
		// declare for it.
		final IMProperties legacyPrivateTags = new IMProperties();

		legacyPrivateTags.setProperty("f215,1051", "ST");
		legacyPrivateTags.setProperty("f215,1052", "LO");
		legacyPrivateTags.setProperty("f215,1053", "LO");
		legacyPrivateTags.setProperty("f215,1054", "LO");
		legacyPrivateTags.setProperty("f215,1055", "LO");
		legacyPrivateTags.setProperty("f215,1056", "LO");
		legacyPrivateTags.setProperty("f215,1057", "SH");
		legacyPrivateTags.setProperty("f215,1058", "SH");
		legacyPrivateTags.setProperty("f215,1059", "SH");
		legacyPrivateTags.setProperty("f215,105a", "SH");

		// field number ranges of legacy fields
		int[][] legacyRanges = {

				{ 390, 399 },
				{ 10100, 10108 },
				{ 10190, 10198 },
				{ 10240, 10248 },
				{ 10320, 10328 },
				{ 10520, 10528 },
				{ 10720, 10728 },
				{ 10770, 10778 },
				{ 11030, 11038 },
				{ 11130, 11138 },
				{ 11310, 11312 }
		};

		// In dry mode the Temp-prefixed tables are first loaded from the .ysql files in CONF, and
		// every later read and insert uses those names instead of the real tables.
		if (!realDatabaseChange) {
			loadIntoTable(IMEnvBase.getEnv("CONF") + "/TempDcfields.ysql", TEMPTABLE_PREFIX + IMEnvBase.getEnv("FIELDSTBL"));
			loadIntoTable(IMEnvBase.getEnv("CONF") + "/TempDctables.ysql", TEMPTABLE_PREFIX + IMEnvBase.getEnv("TABLESTBL"));
			loadIntoTable(IMEnvBase.getEnv("CONF") + "/TempDcfldndx.ysql", TEMPTABLE_PREFIX + IMEnvBase.getEnv("FLDNDXTBL"));
		}

		final String fieldsTable = realDatabaseChange ? IMEnvBase.getEnv("FIELDSTBL") : TEMPTABLE_PREFIX + IMEnvBase.getEnv("FIELDSTBL");

		// The parser is bound to the target table and column list; executeInsertCommand writes the
		// line it last parsed into that table.
		SqlConfigParser parser = new SqlConfigParser(fieldsTable, dcfields, LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS"), new String[] {
				"ID", "COLID", "UINAME", "DBNAME", "VR", "MAXLEN", "DICOMTAG", "CUSTOMFIELD", "ENUMVALS", "ISNOTNULL", "FLD_DEFSORT", "MODFLAG" });
		int result = 0;

		// getNextLine returns 0 for each parsed line; any other value ends the loop and must then
		// be 3.
		while (result == 0) {

			result = parser.getNextLine();
			if (result == 0) {

				// The colid is checked while still quoted, as the parser returns it.
				final String colid = parser.getValue("COLID");

				// we accept only colids from the user-defined range
				if (colid == null || !ColidEnum.isQuotedUserDefinedCustomField(colid))
					throwEx("SqlUserFields", "Invalid colid: " + (colid == null ? "null" : colid) + "in: "
							+ LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS") + ". Colids must start with '9 (except default legacy fields)");

				boolean isLegacy = false;

				// Worked ranges: ID 10105 lies in 10100-10108 and is legacy; 10109 is neither
				// legacy nor 20000 or more and is rejected; 20000 is accepted.
				String num = parser.getValue("ID");
				if (!isNotEmpty(num)) {
					throwEx("SqlUserFields", "Problem: Field Number is empty in this line: " + parser.getLastParsedLine());
				} else {
					try {
						int numInt = Integer.parseInt(num);

						// check if legacy field
						for (int i = 0; i < legacyRanges.length; i++) {
							int[] range = legacyRanges[i];
							if (numInt >= range[0] && numInt <= range[1]) {
								isLegacy = true;
								Helper.DEBUG("Num " + numInt + " is in legacy range " + range[0] + " - " + range[1]);
								break;
							}
						}
						if (!isLegacy && numInt < 20000)
							throwEx("SqlUserFields", "Problem: Field Number must be 20000 or greater in this line: " + parser.getLastParsedLine());

					} catch (NumberFormatException nf) {
						throwEx("SqlUserFields", "Problem: Field Number is not an integer value in this line: " + parser.getLastParsedLine());
					}
				}

				parser.checkIfNotExists(new String[] { "ID", "DBNAME", "CUSTOMFIELD" });

				String dicomtag = parser.getValue("DICOMTAG");

				String dbname = parser.getValue("DBNAME");
				// The tag duplicate check runs only when both DBNAME and DICOMTAG are set; rows
				// are inserted as they pass, so a repeated tag later in the same file is caught
				// too.
				if (isNotEmpty(dbname) && isNotEmpty(dicomtag)) {
					String query = " SELECT * FROM " + fieldsTable + " WHERE DICOMTAG=? AND DBNAME != ''";
					Helper.DEBUG("special exist check for DICOMTAG query:" + query);

					try {
						if (!SpsTools.isResultEmpty(query, parser.getValueNoQuote("DICOMTAG"))) {
							throwEx("SqlUserFields", "Duplication found in : " + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS") + ". Duplicated values: "
									+ "Field: DICOMTAG Value:" + dicomtag);
						}

					} catch (SQLException e) {
						throwEx("SqlUserFieldsAndCopiedTables", "SQL exception caught", e);
					}
				}

				String customField = parser.getValue("CUSTOMFIELD");

				// A line may not set both CUSTOMFIELD and DICOMTAG, and it must set one of them
				// unless its ID falls in a legacy range.
				if (isNotEmpty(customField)) {
					if (isNotEmpty(dicomtag)) {
						throwEx("SqlUserFields", "Problem: only 1 of DICOM tag and Field Name should exist! In this line: "
								+ parser.getLastParsedLine());
					}
				} else if (!isLegacy) { // must have dicomtag!
					if (!isNotEmpty(dicomtag)) {
						throwEx("SqlUserFields", "Problem: 1 of DICOM tag and Field Name should exist! In this line: " + parser.getLastParsedLine());
					}
				}

				// The VR must be present and must match a row in the types table.
				String vr = parser.getValue("VR");
				if (vr == null) {
					throwEx("SqlUserFieldsAndCopiedTables", "VR is null for colid: " + colid);
				}

				String query = "SELECT * FROM " + IMEnvBase.getEnv("TYPESTBL") + " WHERE VR=?";

				Helper.DEBUG("vrquery:" + query);

				try {
					if (SpsTools.isResultEmpty(query, parser.getValueNoQuote("VR"))) {
						throwEx("SqlUserFieldsAndCopiedTables", "VR doesn't exist: " + vr + " for colid: " + colid);
					}
				} catch (SQLException e) {
					throwEx("SqlUserFieldsAndCopiedTables", "SQL exception caught", e);
				}

				if (isNotEmpty(dicomtag)) {

					String innerDicomtag = parser.getValueNoQuote("DICOMTAG");
					String innerVR = parser.getValueNoQuote("VR");

					// Tags under f215 must be one of the ten legacy entries, with exactly the
					// mapped VR; any other tag is checked with the getVR tool under DICOM_HOME.
					if (innerDicomtag.startsWith("f215")) {
						String legacyVR = legacyPrivateTags.getProperty(innerDicomtag);

						if (legacyVR == null)
							throwEx("SqlUserFieldsAndCopiedTables", "The Private DICOM tag "
									+ innerDicomtag
									+ " is not valid, not in the allowed 10 legacy Private Tags (f215,1051-105a). Line is: "
									+ parser.getLastParsedLine());

						if (!innerVR.equals(legacyVR))
							throwEx("SqlUserFieldsAndCopiedTables", "The VR for the Private DICOM tag " + innerDicomtag + " ("
									+ innerVR + ") is not correct, should be: " + legacyVR + ". Line is: " + parser.getLastParsedLine());

					} else {
						final String[] cmd = new String[2];

						cmd[0] = IMEnvBase.getEnv("DICOM_HOME") + "/bin/getVR";
						cmd[1] = innerDicomtag;

						final String[] env = new String[1];

						env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

						Helper.DEBUG("getvr command:" + Helper.toString(cmd));

						final RunCommandResult rr = Helper.runCommandEx(cmd, env);

						// A non-zero exit from getVR marks the tag as invalid; otherwise the
						// tool's output must equal the declared VR exactly.
						if (rr.getExitCode() != 0) {
							Helper.ERRORLOG("command failed:" + Helper.toString(cmd) + " , error: " + rr.getError() + " , exitcode:" + rr.getExitCode());
							throwEx("SqlUserFieldsAndCopiedTables", "The DICOM tag " + innerDicomtag + " is not valid, no VR found. Line is: "
									+ parser.getLastParsedLine());

						} else {
							String realVR = rr.getOutput();

							Helper.DEBUG("getvr output: '" + realVR + "'");

							if (!innerVR.equals(realVR))
								throwEx("SqlUserFieldsAndCopiedTables", "The VR for the DICOM tag " + innerDicomtag + " (" + innerVR + ") is not correct, should be: "
										+ realVR + ". Line is: " + parser.getLastParsedLine());
						}
					}
				}

				// A failed insert ends the run with a RuntimeException that has no message.
				if (!parser.executeInsertCommand()) {
					throw new RuntimeException();
				}
			}
		}
		// A parser result other than 3 is reported as a missing end of file.
		if (result != 3) {
			throwEx("SqlUserFieldsAndCopiedTables", "End of file was expected in " + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS"));
		}
		Helper.DEBUG("Dcfields User Fields added");

		final String tablesTable = realDatabaseChange ? IMEnvBase.getEnv("TABLESTBL") : TEMPTABLE_PREFIX + IMEnvBase.getEnv("TABLESTBL");

		parser = new SqlConfigParser(tablesTable, dctables, LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES"), new String[] { "TABLENAME",
				"COLID" });
		result = 0;
		while (result == 0) {
			result = parser.getNextLine();
			if (result == 0) {

				final String colid = parser.getValue("COLID");

				// we accept only colids from the user-defined range
				if (colid == null || !ColidEnum.isQuotedUserDefinedCustomField(colid))
					throwEx("SqlUserFields", "Invalid colid: " + (colid == null ? "null" : colid) + "in: "
							+ LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES") + ".Colids must start with '9 (except default legacy fields)");

				try {
					// The still-quoted colid is spliced into the query, and it must already be in
					// the fields table, including rows inserted by the fields pass above.
					if (SpsTools.isResultEmpty("SELECT * FROM " + fieldsTable + " where COLID=" + colid)) {
						throwEx("SqlUserFields", "This colid is in " + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES") + " but not in "
								+ LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS") + " : " + colid);
					}
				} catch (SQLException e) {
					throwEx("SqlUserFields", "EXCEPTION in colid search" + ", colid: " + colid, e);
				}
				String tablename = parser.getValue("TABLENAME");
				if (tablename != null) {
					// Drops the first and last character to remove the quotes, so 'Patient'
					// becomes Patient before the obsolete-table lookup.
					tablename = tablename.substring(1, tablename.length() - 1);
					Helper.DEBUG("dctables colid:" + colid + " tablename:" + tablename);
					if (IMBaseFieldManagerImpl.OBSOLETETABLES.contains(tablename)) {
						Helper.INFOLOG("This custom colid: " + colid + " was not added to table: " + tablename + " because the table is obsolete.");
						// Skips only this line; the loop condition still holds, so reading goes on
						// with the next line.
						continue;
					}
				}

				if (!parser.executeInsertCommand()) {
					throw new RuntimeException();
				}
			}
		}
		if (result != 3) {
			throwEx("SqlUserFieldsAndCopiedTables", "End of file was expected in " + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES"));
		}
		Helper.DEBUG("Dctables User Fields added");

		// check if we have to convert deprecated Date/Time indices before
		// checking indices
		checkAndConvertDateIndices();

		final String indicesTable = realDatabaseChange ? IMEnvBase.getEnv("FLDNDXTBL") : TEMPTABLE_PREFIX + IMEnvBase.getEnv("FLDNDXTBL");

		// The checker's statements are closed when this block exits; an SQLException, including
		// one from close, is rethrown through throwEx.
		try (IndexChecker indexChecker = new IndexChecker(indicesTable, tablesTable)) {
			parser = new SqlConfigParser(indicesTable, dcfldndx, LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCINDICES"),
					indexChecker.getFieldList());
			result = 0;
			while (result == 0) {
				result = parser.getNextLine();
				if (result == 0) {
					// The boolean result is ignored, so skipped duplicates and obsolete-table
					// indices do not stop the pass.
					indexChecker.checkAndAddIndex(parser, realDatabaseChange);
				}
			}
		} catch (SQLException e) {
			throwEx("SqlUserFieldsAndCopiedTables", "SQL Error:" + Helper.throwable2String(e));
		}
		// result keeps the last getNextLine value after the try block, so the end-of-file check
		// works here as in the other two passes.
		if (result != 3) {
			throwEx("SqlUserFieldsAndCopiedTables", "End of file was expected in " + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCINDICES"));
		}
		Helper.DEBUG("Dcfldndx User Fields added");
	}

}
