/*
 * Builds per-index query-cost evaluators for the study, cache and object tables and serializes
 * them as one IndexedFieldStatistics object to FILENAME. main loads the previous statistics file
 * if one exists and derives record counts and join multipliers from information_schema row counts.
 * It then uses the slowquery.conf limits to decide whether string statistics files should be
 * maintained, and calls addTableIndixes for each table. addTableIndixes chooses an evaluator from
 * the first column of each index, offers the old file's evaluator when none was registered, and
 * (re)builds stat files in one batch after its loop. The table broker and the config reader are
 * static state shared by all methods.
 */
package mellevex.runperiodically;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imtables.queryqualifier.IndexedFieldStatistics;
import mellevex.imtables.queryqualifier.evaluator.DateRangeEvaluator;
import mellevex.imtables.queryqualifier.evaluator.EnumEvaluator;
import mellevex.imtables.queryqualifier.evaluator.EqualityEvaluator;
import mellevex.imtables.queryqualifier.evaluator.NumberRangeEvaluator;
import mellevex.imtables.queryqualifier.evaluator.StringStatBuilder;
import mellevex.imtables.queryqualifier.evaluator.StringStatisticsEvaluator;
import mellevex.sqltables.IndexDefinition;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDate;
import mellevex.types.date.IMTypeDt;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.VolumeChecker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class QueryDataCollector {
	public static final String FILENAME = IMEnvBase.getEnv("SERIALIZED_STATISTICS_FILE");
	static {
		// Creates the statistics file's directory when the class loads, so the FileOutputStream at
		// the end of main can open the file.
		new File(FILENAME).getParentFile().mkdirs();
	}
	/**
	 * Settings come from two slowquery.conf paths, one under CONF and one under CASES_HOME/cfg;
	 * how they combine is decided by DualPropsConfigReader.
	 */
	public static final DualPropsConfigReader SLOWQUERY_CFG = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/slowquery.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/slowquery.conf");
	/**
	 * Keys into slowquery.conf; the distinct_colids and the three stat_autogen_exclude keys are
	 * read as value sets, the rest as integers through getIntProp.
	 */
	public static final String USE_VR_STAT = "use_vr_stat";
	public static final String REFRESH_STAT_DAYS = "refresh_stat_days";
	public static final String DISTINCT_COLIDS = "distinct_colids";
	public static final String ACTUAL_WARNING = "actualwarning";
	public static final String ACTUAL_ERROR = "actualerror";
	public static final String LONGTERM_WARNING = "longtermwarning";
	public static final String LONGTERM_ERROR = "longtermerror";
	public static final String EXCLUDE_TABLE = "stat_autogen_exclude_table";
	public static final String EXCLUDE_VR = "stat_autogen_exclude_vr";
	public static final String EXCLUDE_COLID = "stat_autogen_exclude_colid";
	/**
	 * Holds the four row-count limits from slowquery.conf; a value below 1, including the -1 from
	 * a missing key, counts as no limit.
	 */
	public static class SlowQueryLimits{
		public final int m_actualWarning;
		public final int m_actualError;
		public final int m_longtermWarning;
		public final int m_longtermError;

		/**
		 * Folds b into a, keeping the smaller positive value: (0, 500) gives 500, (500, 200) gives
		 * 200, and (500, -1) stays 500.
		 */
		private static int getLowestPositive(int a, int b) {
			//we ignore limits less than 1
			if(b > 0) {
				if(a > 0) {
					a = Math.min(a, b);
				}
				else {
					a = b;
				}
			}

			return a;
		}

		/**
		 * Starts from 0 and folds in the error limit, then the warning limit, so the result is 0
		 * only when both are below 1; for example longterm error -1 and warning 1000 give 1000.
		 */
		public int getLowestLimit(boolean longTerm){
			int res = 0;
			if(longTerm){
				res = getLowestPositive(res, m_longtermError);
				res = getLowestPositive(res, m_longtermWarning);
			}
			else {
				res = getLowestPositive(res, m_actualError);
				res = getLowestPositive(res, m_actualWarning);
			}
			return res;
		}
		public SlowQueryLimits(int aw, int ae, int lw, int le){
			m_actualWarning = aw;
			m_actualError = ae;
			m_longtermWarning = lw;
			m_longtermError = le;
		}
	}

	/**
	 * Reads an integer parameter from slowquery.conf.
	 * @param key name of the parameter
	 * @return value of the parameter, or -1 if it is missing or invalid
	 */
	private static int getIntProp(String key) {
		// Integer.parseInt(null) throws, so a missing key is logged as invalid just like a
		// malformed one, and both return -1.
		int res = -1;
		String val = SLOWQUERY_CFG.getProperty(key, null);
		try {
			res = Integer.parseInt(val);
		}
		catch (Throwable th){
			Helper.ERRORLOG("Invalid " + key + " value in slowquery.conf: " + val);
		}
		return res;
	}

	public static SlowQueryLimits getSlowQueryLimits(){
		return new SlowQueryLimits(getIntProp(ACTUAL_WARNING), getIntProp(ACTUAL_ERROR), getIntProp(LONGTERM_WARNING), getIntProp(LONGTERM_ERROR));
	}

	/**
	 * Returns the epoch-millisecond cutoff before which a stat file counts as stale: 7 days gives
	 * now minus 604,800,000 ms. The arithmetic is done in long to avoid int overflow, and -1 turns
	 * recreation off.
	 */
	public static long getRecalcStatFileThreshold(){
		long days = getIntProp(REFRESH_STAT_DAYS);
		if(days > 0){
			return System.currentTimeMillis() - days * 1000L * 60L * 60L * 24L;
		}
		else{
			return -1L;
		}
	}

	/**
	 * Each message goes both to standard output and to the Helper log; the DEBUG variant can print
	 * an empty line first to separate sections.
	 */
	private static void printAndERROR(String line){
		System.out.println("E: " + line);
		Helper.ERRORLOG(line);
	}

	private static void printAndDEBUG(String line){
		printAndDEBUG(line, false);
	}

	private static void printAndDEBUG(String line, boolean addHeadingNL){
		if( addHeadingNL) System.out.println("");
		System.out.println("  D: " + line);
		Helper.DEBUG(line);
	}

	/**
	 * Intersects the colids mapped to the column name with the colids of the table; only an
	 * intersection of exactly one gives a result, and zero or several matches log an error and
	 * return null.
	 */
	private static String getColidForDBName(String dbname, String table){
		//Resolving the colids is tricky, as some dbname values belong to more than one colid or to none.
		Set<String> colids = new HashSet<>(getTBF().getColidsForDBName(dbname));
		colids.retainAll(getTBF().getColidSet(table));
		String colid;
		if(colids.size() == 1){
			colid = colids.iterator().next();
		}
		else {
			printAndERROR("Could not resolve COLID for DBNAME " + dbname + " in table " + table);
			colid = null;
		}

		return colid;
	}

	/**
	 * Fetched from Connector on first use and reused for the rest of the run.
	 */
	private static TableBrokerFacade TBF = null;
	private static TableBrokerFacade getTBF(){
		if(TBF == null){
			TBF = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		}
		return TBF;
	}

	/**
	 * Collects evaluators for all indexed fields and serializes them to FILENAME.
	 * @param args unused
	 */
	public static void main(String[] args) {
		printAndDEBUG("nightlycollector runs");

		// Stays null when there is no file or it cannot be read; addTableIndixes uses it only as a
		// per-colid fallback.
		IndexedFieldStatistics oldStats = null;
		if( new File(FILENAME).exists()) {
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(FILENAME)))
			{
				oldStats = (IndexedFieldStatistics) ois.readObject();
			} catch (IOException | ClassNotFoundException e) {
				printAndERROR("old Stat file found but failed to load: " + Helper.throwable2String(e));
			}
		}

		String studyTable = IMEnvBase.getEnv("STUDYTBL");
		String objectTable = IMEnvBase.getEnv("OBJECTTBL");
		String reportTable = IMEnvBase.getEnv("REPORTTBL");
		String cacheTable = IMEnvBase.getEnv("CACHETBL");

		try {
			// Configured colids are turned into database column names, because indexes are matched
			// by their column name in addTableIndixes.
			Set<String> distinctDbnames = new HashSet<>();
			Set<String> distinctColids = SLOWQUERY_CFG.getProperties().getValueSet(DISTINCT_COLIDS);
			for(String colid: distinctColids){
				String dbname = getTBF().getDbName(colid);
				if(dbname != null){
					distinctDbnames.add(dbname);
				}
				else {
					printAndERROR("The colid: " + colid + " has no DBName in QueryDataCollector");
				}
			}

			// This single Statement serves every query here and in addTableIndixes, and is closed
			// only after all three tables are processed.
			Statement st = IMEnv.getDB().createStatement();
			// Stays -1 if information_schema returns no row for the study table.
			int studyRowNum = -1;

			String query = "select table_rows from information_schema.tables where table_schema = 'imagemedical' and table_name='" + studyTable + "'";
			try(ResultSet rs = st.executeQuery(query)) {
				while (rs.next()) {
					studyRowNum = rs.getInt(1);
					printAndDEBUG("study recordnum: " + studyRowNum);
				}
			}

			// Object rows per study, e.g. 50,000 objects over 10,000 studies give 5.0; it stays
			// 1.0 when the object table is not queried.
			double objectMultiplier = 1.D;
			boolean queryObjectTable = false;
			try {
				// If selfDevice throws IMException, queryObjectTable stays false and the object
				// multiplier keeps 1.0.
				queryObjectTable = !DotcomConfig.selfDevice().isNoObjectTable();
			}
			catch (IMException ime) {
				printAndDEBUG("Warning: DotcomConfig.selfDevice() is null!");
			}
			if(queryObjectTable) {
				query = "select table_rows from information_schema.tables where table_schema = 'imagemedical' and table_name='" + objectTable + "'";
				try (ResultSet rs = st.executeQuery(query)) {
					while (rs.next()) {
						int num = rs.getInt(1);
						objectMultiplier = (double) num / (double) studyRowNum;
					}
					printAndDEBUG("object multiplier: " + objectMultiplier);
				}
			}

			query = "select table_rows from information_schema.tables where table_schema = 'imagemedical' and table_name='" + reportTable + "'";
			double reportMultiplier = 1.D;
			try (ResultSet rs = st.executeQuery(query))
			{
				while (rs.next())
				{
					// Report rows are added to the study rows, so 2,000 reports over 10,000
					// studies give (12,000)/10,000 = 1.2.
					int num = rs.getInt(1) + studyRowNum;
					reportMultiplier = (double) num / (double) studyRowNum;
					printAndDEBUG("report multiplier: " + reportMultiplier);
				}
			}

			VolumeChecker vc = new VolumeChecker();
			// The long-term estimate adds five times the VolumeChecker count, e.g. 10,000 + 3 * 5
			// = 10,015.
			long studyRowNum_longTerm = studyRowNum + vc.getCount() * 5L;
			printAndDEBUG("study recordnum, longterm: " + studyRowNum_longTerm);

			IndexedFieldStatistics res = new IndexedFieldStatistics(studyRowNum, studyRowNum_longTerm, objectMultiplier, reportMultiplier); 

			// The worst-case result size is the record count times the larger of the two join
			// multipliers.
			double maxNumLT = res.m_DcstudyRecnum_longTerm *
					Math.max(res.m_DcobjectJoinMultiplier, res.m_DcreportJoinMultiplier);
			double maxNumST = res.m_DcstudyRecnum *
					Math.max(res.m_DcobjectJoinMultiplier, res.m_DcreportJoinMultiplier);
			int limitLT = getSlowQueryLimits().getLowestLimit(true);
			int limitST = getSlowQueryLimits().getLowestLimit(false);
			// && binds tighter than ||, so stats are kept if either term's estimate exceeds half
			// of its positive limit: limitST 1000 and maxNumST 600 give 600 > 500, true. A limit
			// of 0 disables its term.
			boolean maintainStats = limitLT > 0 && maxNumLT > limitLT/2 || limitST > 0 && maxNumST > limitST/2;
			printAndDEBUG("maintainStats (maxRowNum / 2 > lowest limit): " +  maintainStats
					+  ", lowest short term limit is " + limitST + ", actual maxRowNum is " + maxNumST
					+  ", lowest long term limit is " + limitLT + ", long term maxRowNum prediction is " + maxNumLT
					, true);

			Long statThreshold = QueryDataCollector.getRecalcStatFileThreshold();

			//studyTable indices
			addTableIndixes(studyTable, distinctDbnames, st, res, oldStats, maintainStats, statThreshold);

			//cacheTable indices
			addTableIndixes(cacheTable, distinctDbnames, st, res, oldStats, maintainStats, statThreshold);

			//objectTable indices
			try {
				// Unlike the check above, an IMException here is logged as an error and the object
				// table is skipped.
				if (!DotcomConfig.selfDevice().isNoObjectTable()) {
					addTableIndixes(objectTable, distinctDbnames, st, res, oldStats, maintainStats, statThreshold);
				}
			} catch (IMException e) {
				printAndERROR(Helper.toString(e));
			}

			st.close();
			printAndDEBUG("collected evaluators for fields: " + Helper.toString(res.getIndexedFields()), true);

			// serialize result:
			try (ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(FILENAME)))){
				oos.writeObject(res);
			}
		} catch (Throwable th) {
			Helper.defaultCatch(th);
		}
	}

	/**
	 * Registers an evaluator into res for each index of one table. Colids needing a stat file are
	 * gathered in two maps, colid to column name and colid to index names, so one generateStatFile
	 * call can cover them all and each index gets a StringStatisticsEvaluator afterwards.
	 */
	private static void addTableIndixes(String table, Set<String> distinctDbnames, Statement st, IndexedFieldStatistics res, IndexedFieldStatistics oldStats, boolean maintainStats, long recalcStatThreshold) throws SQLException {
		printAndDEBUG("--- processing table " + table + " ---", true);
		//colids whose stat files are (re)created after all indices have been processed:
		Map<String, String> recreateStatColidDbnameMap = new HashMap<>();
		Map<String, Set<String>> recreateStatColidIndicesMap = new HashMap<>();

		// An excluded table turns off stat maintenance for all its indexes.
		maintainStats &= ! SLOWQUERY_CFG.getProperties().getValueSet(EXCLUDE_TABLE).contains(table);
		// A TreeMap, so indexes are processed in sorted name order.
		TreeMap<String, IndexDefinition> indices = IndexDefinition.getMetaIndexDefinitions(IMEnv.getDB().getMetaData(), IMEnv.DBNAME, table);
		for(String indexName: indices.keySet())
		{
			String colid = null;
			// Copied per index so that a colid or VR exclusion does not carry over to the next
			// index.
			boolean maintainStat = maintainStats;
			try {
				IndexDefinition indexDef = indices.get(indexName);
				printAndDEBUG("index found, name:" + indexName, true);

				/// 1st fields from the index is colname
				Vector<String> dbCols = indexDef.getColumnsVec();
				if (dbCols.size() < 1)
				{
					printAndDEBUG("no columns found for index: " + indexName);
					//should not happen, no reason to set an alarm here
					continue;
				}

				String dbCol = dbCols.get(0);
				printAndDEBUG("col: " + dbCol);
				colid = getColidForDBName(dbCol, table);
				if (colid == null)
				{
					printAndDEBUG("no colid found for dbCol: " + dbCol);
					//should not happen, getColidForDBName already sets an alarm
					continue;
				}

				// Configured distinct columns get per-value row counts from a GROUP BY; null
				// values are not counted.
				if(distinctDbnames.contains(dbCol)){
					EnumEvaluator ee = new EnumEvaluator(indexName, colid);
					String query = "select "+dbCol+", count(*) from " + table + " group by " +dbCol;
					try(ResultSet rs = st.executeQuery(query)) {
						while (rs.next()) {
							String value = rs.getString(1);
							int recnum = rs.getInt(2);
							if(value != null){
								ee.addValue(value, recnum);
							}
						}
					}

					res.registerIndex(colid, ee);
					printAndDEBUG("registered with EnumEvaluator: " + dbCol);
					continue;
				}

				maintainStat &= ! SLOWQUERY_CFG.getProperties().getValueSet(EXCLUDE_COLID).contains(colid);
				maintainStat &= ! SLOWQUERY_CFG.getProperties().getValueSet(EXCLUDE_VR).contains(getTBF().getVR(colid));

				//check if we have old version of this colid, that has a statistics file, we can reuse that, it is free to use
				StringStatisticsEvaluator.StatFile file = StringStatisticsEvaluator.getStatFile(colid);
				if(file != null){
					// A comma in the column name marks a compound field; such a field falls
					// through to the type-based evaluators below.
					if(getTBF().getDbName(colid).indexOf(',') == -1) { //if we don't recreate stat files for compound fields, we cannot use statistics from their old stat file either.
						if(maintainStat && ! file.m_isBuiltin && ! file.m_isVr && recalcStatThreshold >= 0){
							long lastMod = file.lastModified();
							if(lastMod < recalcStatThreshold){
								printAndDEBUG("STAT file recreation scheduled (threshold=" + recalcStatThreshold + ", lastModTime=" + lastMod + "): " + dbCol);
								recreateStatColidDbnameMap.put(colid, dbCol);
								addIndex(recreateStatColidIndicesMap, colid, indexName);
							}
						}

						res.registerIndex(colid, new StringStatisticsEvaluator(indexName, colid));
						printAndDEBUG("registered with StringStatisticsEvaluator: " + dbCol);
						continue;
					}
					else {
						printAndDEBUG("statistics file found for colid " + dbCol + " but it is a compound field and StringStatisticsEvaluator does not hanbdle that, so we skip it.");
					}
				}

				// Date and number columns get range evaluators from min and max; dates also
				// exclude blank strings. A value Long.parseLong cannot read throws and is handled
				// by the catch below.
				IMType type = IMType.getTypeForColid(colid);
				if (type instanceof IMTypeDate || type instanceof IMTypeNumber)
				{
					String query = "select min(" + dbCol + "), max(" + dbCol + ") from " + table;
					query += " where " + dbCol + " IS NOT NULL";
					if (type instanceof IMTypeDate) {
						query += " AND TRIM(" + dbCol + ") <> ''";
					}
					printAndDEBUG("min/max queryfor type " + type + ": " + query);

					try(ResultSet rs = st.executeQuery(query)) {
						rs.next();
						String min = rs.getString(1);
						// continue still runs the finally block, so the old evaluator can be
						// offered for this colid.
						if (min == null) {
							printAndERROR("min is null, col:" + dbCol);
							//should not happen
							continue;
						}

						printAndDEBUG("min:" + min);
						String max = rs.getString(2);
						if (max == null) {
							printAndERROR("max is null, col:" + dbCol);
							//should not happen
							continue;
						}
						printAndDEBUG("max:" + max);

						if (type instanceof IMTypeNumber) {
							res.registerIndex(colid, new NumberRangeEvaluator(indexName, Long.parseLong(min), Long.parseLong(max)));
							printAndDEBUG("registered with NumberRangeEvaluator: " + dbCol);
						} else {
							res.registerIndex(colid, new DateRangeEvaluator(indexName, min, max, (type instanceof IMTypeDt)));
							printAndDEBUG("registered with DateRangeEvaluator: " + dbCol);
						}
					}
				}
				else {
					// Any other type gets an EqualityEvaluator, and an initial stat file is
					// scheduled when stats are maintained and the field is not compound.
					if(maintainStat && getTBF().getDbName(colid).indexOf(',') == -1) {
						printAndDEBUG("scheduled generating initial stat file for " + dbCol);
						recreateStatColidDbnameMap.put(colid, dbCol);
						addIndex(recreateStatColidIndicesMap, colid, indexName);
					}
					EqualityEvaluator ee = new EqualityEvaluator(indexName);
					res.registerIndex(colid, ee);
					printAndDEBUG("registered with EqualityEvaluator: " + dbCol);
				}

			} catch (Throwable th) {
				// Any failure for one index is logged and the loop moves on to the next index.
				printAndERROR("creating evaluator for table/index " + table + "/+" + indexName + " failed with " + Helper.throwable2String(th));
			}
			finally {
				// Runs after every index, including the continue paths; the old statistics are
				// offered only when the colid was resolved and nothing is registered for it yet.
				if(colid != null && ! (res.getIndexedFields().contains(colid)) && res.registerIndex(colid, oldStats)) {
					printAndDEBUG("added previous evaluator from the old Stats file for " + colid);
				}
			}
		}

		// Stat files are built in one batch after all indexes; a failure is only printed, and the
		// loop below then finds no file for the affected colids.
		if( ! recreateStatColidDbnameMap.isEmpty() ){
			printAndDEBUG("(re)creating stat file(s) for " + String.join(", ", recreateStatColidDbnameMap.values()), true);
			try {
				StringStatBuilder.generateStatFile(table, recreateStatColidDbnameMap);
			} catch (Throwable th){
				th.printStackTrace();
			}

			for( String colid : recreateStatColidDbnameMap.keySet() ) {
				StringStatisticsEvaluator.StatFile statFile = StringStatisticsEvaluator.getStatFile(colid);
				if(statFile != null) {
					// Every index scheduled for this colid gets its own evaluator on the new stat
					// file.
					for( String indexName : recreateStatColidIndicesMap.get(colid) ) {
						res.registerIndex(colid, new StringStatisticsEvaluator(indexName, colid));
						printAndDEBUG("registered with StringStatisticsEvaluator: " + recreateStatColidDbnameMap.get(colid));
					}
				}
				else {
					printAndDEBUG("statistics file was not created" + " for dbname " + colid + ".");
				}
			}
		}
	}

	/**
	 * Adds indexName to the set for colid, creating the set on first use.
	 */
	private static void addIndex(Map<String, Set<String>> recreateStatColidIndicesMap, String colid, String indexName){
		if( ! recreateStatColidIndicesMap.containsKey(colid)){
			recreateStatColidIndicesMap.put(colid, new HashSet<String>());
		}
		recreateStatColidIndicesMap.get(colid).add(indexName);
	}
}
