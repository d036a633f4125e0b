/*
 * Builds per-index query statistics for the study and cache tables and serializes them to FILENAME
 * as a standalone run. main loads the previous statistics file if one exists and reads table row
 * counts from information_schema to get the study row count and the report join multiplier. It
 * then decides whether stat-file maintenance is worth doing by comparing projected row counts with
 * half of the lowest slow-query limit, and calls addTableIndixes once per table into the same
 * IndexedFieldStatistics. All configuration comes from SLOWQUERY_CFG, and the table broker facade
 * is fetched once and cached.
 */
package mellevex.runperiodically;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class QueryDataCollector
{
  public final static String FILENAME = IMEnvBase.getEnv("SERIALIZED_STATISTICS_FILE");

  static
  {
    // Runs once at class load, so the directory for the statistics file exists before main writes
    // to it.
    new File(FILENAME).getParentFile().mkdirs();
  }

  /**
   * Configuration read from slowquery.conf in the CONF directory and in CASES_HOME/cfg; every
   * property lookup in this class goes through it.
   */
  public final static DualPropsConfigReader SLOWQUERY_CFG
      = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/slowquery.conf", 
                                  IMEnvBase.getEnv("CASES_HOME") + "/cfg/slowquery.conf");
  
  /**
   * The four slow-query thresholds. A value of zero or below counts as unset, and getIntProp
   * yields -1 for a missing or invalid property.
   */
  public static class SlowQueryLimits
  {
    public final int m_actualWarning;
    public final int m_actualError;
    public final int m_longtermWarning;
    public final int m_longtermError;
    
    /**
     * Non-positive arguments count as absent. For a=0, b=500 the result is 500; for a=300, b=500
     * it is 300; for a=300, b=-1 it is 300.
     */
    private static int getLowestPositive(int a, int b)
    {
      if (b > 0)
        return a > 0 ? Math.min(a, b) : b;
      return a;
    }    
    
    /**
     * Starts from 0, so the result stays 0 when both limits of the chosen kind are unset. With
     * error=1000 and warning=400 the result goes 0 -> 1000 -> 400.
     */
    public int getLowestLimit(boolean longTerm)
    {
      int res = 0;
      if (longTerm)
      {
        res = getLowestPositive(res, m_longtermError);
        res = getLowestPositive(res, m_longtermWarning);
      }
      else
      {
        res = getLowestPositive(res, m_actualError);
        res = getLowestPositive(res, m_actualWarning);        
      }
      return res;
    }
    
    public SlowQueryLimits(int aw, int ae, int lw, int le)
    {
      m_actualWarning = aw;
      m_actualError = ae;
      m_longtermWarning = lw;
      m_longtermError = le;
    }
  }
  
  public final static String USE_VR_STAT = "use_vr_stat";
  public final static String REFRESH_STAT_DAYS = "refresh_stat_days";
  public final static String DISTINCT_COLIDS = "distinct_colids";
  
  public final static String ACTUAL_WARNING = "actualwarning";
  public final static String ACTUAL_ERROR = "actualerror";
  public final static String LONGTERM_WARNING = "longtermwarning";
  public final static String LONGTERM_ERROR = "longtermerror";
  
  public final static String EXCLUDE_TABLE = "stat_autogen_exclude_table";
  public final static String EXCLUDE_VR = "stat_autogen_exclude_vr";
  public final static String EXCLUDE_COLID = "stat_autogen_exclude_colid";

  /**
   * Integer.parseInt throws on null, so a missing property is also logged as invalid. Both the
   * missing and the invalid case return -1.
   */
  private static int getIntProp(String propName)
  {
    int res = -1;
    String propVal = QueryDataCollector.SLOWQUERY_CFG.getProperty(propName, null);
    try
    {
      res = Integer.parseInt(propVal);
    }
    catch (Throwable th)
    {
      Helper.ERRORLOG("Invalid " + propName + " value in slowquery.conf: " + propVal);
    }
    return res;
  }
  
  public static SlowQueryLimits getSlowQueryLimits()
  {
    return new SlowQueryLimits(getIntProp(ACTUAL_WARNING),
                               getIntProp(ACTUAL_ERROR),
                               getIntProp(LONGTERM_WARNING),
                               getIntProp(LONGTERM_ERROR));
  }
  
  /**
   * Returns an epoch-millisecond cutoff: stat files last modified before it are treated as stale.
   * The product is long because days is long, so 7 days gives now - 604800000. A non-positive
   * setting returns -1, and addTableIndixes then skips all refreshes.
   */
  public static long getRecalcStatFileThreshold()
  {
    long days = getIntProp(REFRESH_STAT_DAYS);
    if (days > 0)
      return System.currentTimeMillis() - (days * (1000 * 60 * 60 * 24));
    return -1;
  }
  
  /**
   * Writes the message to stdout with an "E: " prefix and also to the error log.
   */
  private static void printAndERROR(String msg)
  {
    System.out.println("E: " + msg);
    Helper.ERRORLOG(msg);
  }
  
  private static void printAndDEBUG(String msg)
  {
    printAndDEBUG(msg, false);
  }
  
  /**
   * The optional blank line separates the output for each table and each index on the console.
   */
  private static void printAndDEBUG(String msg, boolean addHeadingNL)
  {
    if (addHeadingNL)
      System.out.println("");
    System.out.println("  D: " + msg);
    Helper.DEBUG(msg);
  }

  /**
   * Intersects the colids mapped to this DB column name with the colids of the table. The result
   * must contain exactly one colid; when it has none or several, the error is logged and null is
   * returned.
   */
  private static String getColidForDBName(String dbName, String tableName)
  {
    Set<String> colids = new HashSet<String>(getTBF().getColidsForDBName(dbName));
    colids.retainAll(getTBF().getColidSet(tableName));
    
    if (colids.size() != 1)
    {
      printAndERROR("Could not resolve COLID for DBNAME " + dbName + " in table " + tableName);
      return null;
    }
    return colids.iterator().next();
  }

  private static TableBrokerFacade TBF = null;
  /**
   * The facade is looked up from the Connector on first use and reused afterwards.
   */
  private static TableBrokerFacade getTBF()
  {
    if (TBF == null)
      TBF = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    return TBF;
  }
  
  public static void main(String[] args)
  {
    printAndDEBUG("nightlycollector runs");

    IndexedFieldStatistics oldStats = null;
    // When the file is missing or fails to load, oldStats stays null and collection goes on
    // without any fallback evaluators.
    if (new File(FILENAME).exists())
    {
      try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(FILENAME)))
      {
          Object res = ois.readObject();
          oldStats = (IndexedFieldStatistics)res;
      }
      catch (IOException | ClassNotFoundException e)
      {
        printAndERROR("old Stat file found but failed to load: " + Helper.throwable2String(e));
      }
    }
    
    String studyTable = IMEnvBase.getEnv("STUDYTBL");
    String reportTable = IMEnvBase.getEnv("REPORTTBL");
    String cacheTable = IMEnvBase.getEnv("CACHETBL");
    
    try
    {
      // Index columns are matched by DB column name, so the configured distinct colids are
      // translated first. Colids with no DB name are logged and left out.
      Set<String> distinctDbnames = new HashSet<String>();
      Set<String> distinctColids = QueryDataCollector.SLOWQUERY_CFG.getProperties().
          getValueSet(QueryDataCollector.DISTINCT_COLIDS);
      for (String colid : distinctColids)
      {
        String dbname = QueryDataCollector.getTBF().getDbName(colid);
        if (dbname != null)
          distinctDbnames.add(dbname);
        else
          QueryDataCollector.printAndERROR("The colid: " + colid + " has no DBName in QueryDataCollector");
      }
      // getting statistics from table: information_schema (exact number of rows for myisam tables, and an estimation for innodb)
      String query = "select table_rows from information_schema.tables where " +
          "table_schema = 'imagemedical' and " +
          "table_name=?";
      
      // Stays -1 when information_schema has no row for the study table; reportMultiplier likewise
      // stays 1.0 when there is no report row.
      int studyRowNum = -1;
      double reportMultiplier = 1.0;
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, studyTable))
      {
        try (ResultSet rs = sps.executeQuery())
        {
          while (rs.next())
          {
            studyRowNum = rs.getInt(1);
            printAndDEBUG("study recordnum: " + studyRowNum);
          }
        }
        // Reuses the same prepared statement and only rebinds the table name for the report-table
        // lookup.
        sps.setStringArg(1, reportTable);
        try (ResultSet rs = sps.executeQuery())
        {
          while (rs.next())
          {
            // The multiplier is (report rows + study rows) / study rows. With 1000 study rows and
            // 500 report rows it is 1.5.
            int num = rs.getInt(1) + studyRowNum;
            reportMultiplier = (double)num / studyRowNum;
            printAndDEBUG("report multiplier: " + reportMultiplier);
          }
        }
      }
      
      VolumeChecker vc = new VolumeChecker();
      // The long-term projection adds five times the VolumeChecker count, and 5L forces long
      // arithmetic. With 1000 rows and a count of 200 the projection is 2000.
      long studyRowNum_longTerm = studyRowNum + (vc.getCount() * 5L);
      printAndDEBUG("study recordnum, longterm: " + studyRowNum_longTerm);
      IndexedFieldStatistics res = new IndexedFieldStatistics(studyRowNum, studyRowNum_longTerm, reportMultiplier);
      
      // The largest number of joined study/report rows a query could return, both for the
      // long-term projection and for now.
      final double maxNumLT = res.m_DcstudyRecnum_longTerm * res.m_DcreportJoinMultiplier;
      final double maxNumST = res.m_DcstudyRecnum * res.m_DcreportJoinMultiplier;      
      
      int limitLT = getSlowQueryLimits().getLowestLimit(true /*longTerm*/);
      int limitST = getSlowQueryLimits().getLowestLimit(false /*longTerm*/);
      
      // Maintenance is enabled when either projection exceeds half of its lowest limit; an unset
      // limit (0) disables that side. With limitST=1000 and maxNumST=600, 600 > 500 makes this
      // true. The halving uses integer division, so a limit of 1001 gives 500.
      boolean maintainStats = 
          (limitLT > 0 && maxNumLT > (limitLT / 2)) ||
          (limitST > 0 && maxNumST > (limitST / 2));

      printAndDEBUG("maintainStats (maxRowNum / 2 > lowest limit): " + maintainStats + 
                    ", lowest short term limit is " + limitST +
                    ", actual maxRowNum is " + maxNumST +
                    ", lowest long term limit is " + limitLT +
                    ", long term maxRowNum prediction is " + maxNumLT,
                    true);      
      // Always non-null here; it is unboxed to long when passed on.
      Long rst = getRecalcStatFileThreshold();
      // Both tables are registered into the same res, so a colid indexed in both ends up with
      // evaluators from each.
      addTableIndixes(studyTable, distinctDbnames, res, oldStats, maintainStats, rst);
      addTableIndixes(cacheTable, distinctDbnames, res, oldStats, maintainStats, rst);

      printAndDEBUG("collected evaluators for fields: " + Helper.toString(res.getIndexedFields()), true);
      // Overwrites the previous file only after both tables succeed; any earlier throwable goes to
      // defaultCatch and leaves the old file in place.
      try (ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(FILENAME))))
      {
        oos.writeObject(res);
      }
    }
    catch (Throwable th)
    {
      Helper.defaultCatch(th);
    }
  }

  /**
   * Chooses one evaluator per index from the index's first column, checking in this order:
   * configured distinct columns get an EnumEvaluator; an existing non-compound stat file gets a
   * StringStatisticsEvaluator; date and number types get a range evaluator; anything else gets an
   * EqualityEvaluator. Stat files that are stale or missing are scheduled and generated after the
   * loop.
   */
  private static void addTableIndixes(String table,
                                      Set<String> distinctDbnames,
                                      IndexedFieldStatistics res,
                                      IndexedFieldStatistics oldStats,
                                      boolean maintainStats,
                                      long recalcStatThreshold) throws SQLException
  {
    printAndDEBUG("--- processing table " + table + " ---", true);

    // Collected during the loop and consumed after it. A colid indexed by several indexes has one
    // DB-name entry and a set of index names.
    Map<String /*colid*/, String /*dbname*/> recreateStatColidDbnameMap = new HashMap<String, String>();
    Map<String /*colid*/, Set<String> /*indexName*/> recreateStatColidIndicesMap = new HashMap<String, Set<String>>();
    
    // An excluded table turns off stat maintenance for all of its indexes.
    maintainStats &= !QueryDataCollector.SLOWQUERY_CFG.getProperties().getValueSet(EXCLUDE_TABLE).contains(table);
    
    TreeMap<String, IndexDefinition> indices = IndexDefinition.getMetaIndexDefinitions(EPDBConnector.getMetaData(), table);
    // The TreeMap makes the indexes process in name order.
    for (String indexName : indices.keySet())
    {
      // A per-index copy, so that colid or VR exclusions for one index do not carry over to later
      // indexes.
      boolean maintainStat = maintainStats;
      
      // Declared outside the try so the finally block can fall back to oldStats for this colid.
      String colid = null;
      try
      {
        IndexDefinition indexDef = indices.get(indexName);
        printAndDEBUG("index found, name:" + indexName, true);

        Vector<String> dbCols = indexDef.getColumnsVec();
        // Only the leading column of an index is used; an index with no columns is skipped.
        if (dbCols.size() < 1)
        {
          printAndDEBUG("no columns found for index: " + indexName);
          continue;
        }
        String dbCol = dbCols.get(0);
        printAndDEBUG("col: " + dbCol);

        colid = getColidForDBName(dbCol, table);
        if (colid == null)
        {
          printAndDEBUG("no colid found for dbCol: " + dbCol);
          continue;
        }
        
        // Counts rows per distinct value with GROUP BY; NULL values are not added.
        if (distinctDbnames.contains(dbCol))
        {
          EnumEvaluator ee = new EnumEvaluator(indexName, colid);
          String query = "select " + dbCol + ", count(*) from " + table + " group by " + dbCol;
          try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
          {
            try (ResultSet rs = sps.executeQuery())
            {
              while (rs.next())
              {
                String value = rs.getString(1);
                int recnum = rs.getInt(2);
                if (value != null)
                  ee.addValue(value, recnum);
              }
            }
          }
          // The continue still runs the finally block, which does nothing here because the colid
          // is now registered.
          res.registerIndex(colid, ee);
          printAndDEBUG("registered with EnumEvaluator: " + dbCol);
          continue;
        }

        // no stat maintenance for excluded colids and VRs
        maintainStat &= !QueryDataCollector.SLOWQUERY_CFG.getProperties().getValueSet(EXCLUDE_COLID).contains(colid);
        // Also skips maintenance when the colid's VR is listed as excluded.
        maintainStat &= !QueryDataCollector.SLOWQUERY_CFG.getProperties().getValueSet(EXCLUDE_VR).contains(getTBF().getVR(colid));
        
        StringStatisticsEvaluator.StatFile statFile = StringStatisticsEvaluator.getStatFile(colid);
        if (statFile != null)
        {
          if (QueryDataCollector.getTBF().getDbName(colid).indexOf(',') == -1) // compound fields have comma separated db names
          {
            // schedule refreshing of outdated, non-builtin, non-VR stat files
            if (maintainStat && !statFile.m_isBuiltin && !statFile.m_isVr && (recalcStatThreshold >= 0))
            {
              // Only files older than the threshold are scheduled. The current file is still
              // registered just below, so the index keeps an evaluator even if regeneration fails.
              long lastMod = statFile.lastModified();
              if (lastMod < recalcStatThreshold)
              {
                printAndDEBUG("STAT file recreation scheduled (threshold=" + recalcStatThreshold + ", lastModTime=" + lastMod + "): " + dbCol);
                recreateStatColidDbnameMap.put(colid, dbCol);
                addIndex(recreateStatColidIndicesMap, colid, indexName);
              }
            }
            
            res.registerIndex(colid, new StringStatisticsEvaluator(indexName, colid));
            printAndDEBUG("registered with StringStatisticsEvaluator: " + dbCol);
            continue;
          }
          else
            printAndDEBUG("statistics file found for colid " + dbCol + 
                          " but it is a compound field and StringStatisticsEvaluator does not hanbdle that, so we skip it.");
        }

        // Reached when the field has no stat file, or only a compound one.
        IMType type = IMType.getTypeForColid(colid);

        // date and number fields are described by their min/max range
        if ((type instanceof IMTypeDate) || (type instanceof IMTypeNumber))
        {
          String query = "select min(" + dbCol + "), max(" + dbCol + ") from " + table;

          // Dates also exclude blank strings, so only real values take part in min/max.
          query = query + " where " + dbCol + " IS NOT NULL";
          if (type instanceof IMTypeDate)
            query = query + " AND TRIM(" + dbCol + ") <> ''";
          printAndDEBUG("min/max queryfor type " + type + ": " + query);
          try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
          {
            try (ResultSet rs = sps.executeQuery())
            {
              // An aggregate query returns one row even for an empty table, with NULL min and max;
              // the null checks then skip registration, and finally may restore the old evaluator.
              rs.next();
              String min = rs.getString(1);
              if (min == null)
              {
                printAndERROR("min is null, col:" + dbCol);
                continue;
              }
              printAndDEBUG("min:" + min);
              String max = rs.getString(2);
              if (max == null)
              {
                printAndERROR("max is null, col:" + dbCol);
                continue;
              }
              printAndDEBUG("max:" + max);

              if (type instanceof IMTypeNumber)
              {
                // Both bounds must parse as long; a value that does not throws
                // NumberFormatException, which the outer catch logs.
                res.registerIndex(colid, new NumberRangeEvaluator(indexName, Long.parseLong(min), Long.parseLong(max)));
                printAndDEBUG("registered with NumberRangeEvaluator: " + dbCol);
              }
              else
              {
                // The IMTypeDt check is passed as a flag to the evaluator.
                res.registerIndex(colid, new DateRangeEvaluator(indexName, min, max, (type instanceof IMTypeDt)));
                printAndDEBUG("registered with DateRangeEvaluator: " + dbCol);
              }
            }
          }
          continue;
        }

        // Non-compound fields without a stat file are scheduled for a first stat file. The
        // EqualityEvaluator below serves until the file exists and may be joined by a
        // StringStatisticsEvaluator after generation.
        if (maintainStat && QueryDataCollector.getTBF().getDbName(colid).indexOf(',') == -1)
          {
            printAndDEBUG("scheduled generating initial stat file for " + dbCol);
          recreateStatColidDbnameMap.put(colid, dbCol);
          addIndex(recreateStatColidIndicesMap, colid, indexName);
          }
        
        //varchar, (long)text, boolean can be matched with the equality operator and they won't have "3 values only" issues
        // hence no enum evaluator for them
        EqualityEvaluator ee = new EqualityEvaluator(indexName);
        res.registerIndex(colid, ee);
        printAndDEBUG("registered with EqualityEvaluator: " + dbCol);
      }
      catch (Throwable th)
      {
        // A failure affects only this index; the loop goes on with the next one after the finally
        // fallback.
        printAndERROR("creating evaluator for table/index " + table + "/+" + indexName + " failed with " + Helper.throwable2String(th));
      }
      finally
      {
        // fall back to the evaluator of the old stats file if none was registered now
        if ((colid != null) && !res.getIndexedFields().contains(colid))
        if (res.registerIndex(colid, oldStats))
            printAndDEBUG("added previous evaluator from the old Stats file for " + colid);
      }
    }
    
    // generate the scheduled stat files and register evaluators for them
    if (!recreateStatColidDbnameMap.isEmpty())
    {
      // Runs once per table after all of its indexes, so a single generateStatFile call handles
      // every scheduled column.
      printAndDEBUG("(re)creating stat file(s) for " + String.join(", ", recreateStatColidDbnameMap.values()), true);
      try
      {
        // Only a stack trace is printed on failure; the per-colid check below then reports each
        // file that was not produced.
        StringStatBuilder.generateStatFile(table, recreateStatColidDbnameMap);
      }
      catch (Throwable th)
      {
        th.printStackTrace();
      }
      
      for (String colid : recreateStatColidDbnameMap.keySet())
      {
        // The file is looked up again because generation may have created it or failed to.
        StringStatisticsEvaluator.StatFile statFile = StringStatisticsEvaluator.getStatFile(colid);
        if (statFile != null)
        {
          // Registers an evaluator for every index scheduled under this colid.
          for (String indexName : recreateStatColidIndicesMap.get(colid))
          {
            res.registerIndex(colid, new StringStatisticsEvaluator(indexName, colid));
            printAndDEBUG("registered with StringStatisticsEvaluator: " + recreateStatColidDbnameMap.get(colid));
          }
        }
        else
          printAndDEBUG("statistics file was not created for dbname " + colid + ".");
      }
    }
  }


  /**
   * Adds indexName to the set for colid, creating the set on first use; a duplicate name is stored
   * only once.
   */
  private static void addIndex(Map<String, Set<String>> recreateStatColidIndicesMap,
                               String colid,
                               String indexName)
  {
    if (!recreateStatColidIndicesMap.containsKey(colid))
      recreateStatColidIndicesMap.put(colid, new HashSet<String>());
    recreateStatColidIndicesMap.get(colid).add(indexName);
  }
}
