package mellevex.sqltables;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class to manage the transition of the LogArchive table from an old scheduler style
 *
 * must be run within a try catch mechanism | thread
 *
 * example:
 * <code>
 * <pre>
 * try {
 *   LogArchiveManager.checkAndConvertLegacyTable ();
 *   LogArchiveManager.createViews ();
 * } catch (final SQLException se) {
 *   Helper.ERRORLOG ("****Unable to check and convert legacy table or creating view for it:", se);
 * }
 * </pre>
 * </code>
 */

public class LogArchiveManager {

  /**
   * Version of the view, based on the version of code to be used
   */
  private static final int VERSION = 1;
  /**
   * Name of the legacy scheduler log archive table.
   */
  private static final String SCHEDULERLOGARCHIVE = "SchedulerLogArchive";
  /**
   * Prefix of the versioned log archive tables
   */
  private static final String LOGARCHIVETABLEPREFIX = "LogArchiveV";
  /**
   * Currently actually used logarchive table with versioning
   * Version number defined within VERSION
   */
  public static final String ACTUALARCHIVETABLENAME = LOGARCHIVETABLEPREFIX + VERSION;
  /**
   * Prefix of the views joining the log archive tables with the job tracker
   */
  private static final String LOGARCHIVEVIEWPREFIX = "LogArchiveViewV";
  /**
   * Prefix of the views based only on the log archive tables
   */
  private static final String LOGONLYARCHIVEVIEWPREFIX = "LogOnlyArchiveViewV";
  /**
   * Job tracker table joined into the log archive views
   */
  private static final String JOBTRACKER = "Jobtracker";
  /**
   * Column ids introduced by each version
   */
  private static Hashtable<Integer, String[]> m_newColids = new Hashtable<Integer, String[]>();

  static {
    String[] level1colids = {"0LLI", "0LYI", "0LCN", "0LLM", "0LAL", "0LDL"};
    m_newColids.put (VERSION, level1colids);
  }

  /**
   * Check if table exists (based on name)
   *
   * @throws SQLException
   */
  public static boolean tableExists (final String table) throws SQLException {
    String dbName = IMEnvBase.getEnv ("DBNAME");
    String query = "SELECT * FROM information_schema.tables WHERE table_schema = ? AND TABLE_NAME=? AND TABLE_TYPE='BASE TABLE'";
    PreparedStatement ps = IMEnv.getDB ().prepareStatement (query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    ps.setString (1, dbName);
    ps.setString (2, table);
    try (ResultSet rs = ps.executeQuery ()) {
      return rs.next ();
    }
  }

  /**
   * Creates the views for the existing log archive tables
   *
   * @throws SQLException
   */
  public static void createViews () throws SQLException {
    String min = null;
    String max = null;
    for (int i = 0; i <= VERSION; i++) {
      if (tableExists (LOGARCHIVETABLEPREFIX + i)) {
        StringBuilder loSql = new StringBuilder ("create view " + LOGONLYARCHIVEVIEWPREFIX + i + " AS select * ");
        StringBuilder wjtSql = new StringBuilder ("create view " + LOGARCHIVEVIEWPREFIX + i + " AS select * ");

        for (int ver = i + 1; ver <= VERSION; ver++) {
          String[] actNewColids = m_newColids.get (ver);
          if (actNewColids != null) {
            String newcolpart = "";
            for (String col : actNewColids) {
              String VR = IMBaseFieldManagerImpl.staticGetVR (col);
              String defval = IMType.getDefVal (VR);
              String dbName = IMBaseFieldManagerImpl.staticGetDbName (col);
              newcolpart += ", " + defval + " AS " + dbName;
            }
            loSql.append (newcolpart);
            wjtSql.append (newcolpart);
          }
        }
        loSql.append (" from " + (LOGARCHIVETABLEPREFIX + i));
        wjtSql.append (" from " + (LOGARCHIVETABLEPREFIX + i) + " natural left join " + JOBTRACKER);

        // The minimum date value
        try (ResultSet mmrs = IMEnv.getDB ().createStatement ().executeQuery ("select min(LOGEVENTDATE) as min, max(LOGEVENTDATE) as max from " + (LOGARCHIVETABLEPREFIX + i))) {
          mmrs.next ();
          min = mmrs.getString ("min");
          // Empty table: fall back to the maximum of the previous table
          if (min == null && max != null) {
            min = max;
          }
          // The actual getting of the value
          max = mmrs.getString ("max");
        }

        if (min != null) {
          loSql.append (" where '" + min + "' <= LOGEVENTDATE");
          wjtSql.append (" where '" + min + "' <= LOGEVENTDATE");
        }
        // Setting boundaries for the actual table-view
        if (i == VERSION) {
          loSql.append ((min != null ? " and" : " where") + " LOGEVENTDATE < (select LOGTIMESTAMP from Env)");
          wjtSql.append ((min != null ? " and" : " where") + " LOGEVENTDATE < (select LOGTIMESTAMP from Env)");
        } else {
          if (max != null) {
            loSql.append ((min != null ? " and" : " where") + " LOGEVENTDATE <= '" + max + "'");
            wjtSql.append ((min != null ? " and" : " where") + " LOGEVENTDATE <= '" + max + "'");
          } else {
            loSql.append ((min != null ? " and" : " where") + " false");
            wjtSql.append ((min != null ? " and" : " where") + " false");
          }
        }

        Helper.DEBUG ("Skipping LogOnly view: " + loSql);
        Helper.DEBUG ("Creating view (1): " + wjtSql);
        System.out.println ("LogArchiveManager: Creating view " + LOGARCHIVEVIEWPREFIX + i);
        IMEnv.getDB ().createStatement ().executeUpdate (wjtSql.toString ());
      }
    }
  }

  /**
   * Returns a properties containing the names of the fields in the table.
   * property(key, value) for fieldnames(key)-fieldtypes(value)
   * filled up on basis of describe.
   *
   * @param table name of the table
   * @return - properties
   * @throws SQLException
   */
  public static Properties getTableData (final String table) throws SQLException {
    Properties res = new Properties ();
    try (ResultSet rs = IMEnv.getDB ().createStatement ().executeQuery ("describe " + table)) {
      while (rs.next ()) {
        res.setProperty (rs.getString ("Field"), rs.getString ("Type"));
      }
    }
    return res;
  }

  /**
   * Rename a table
   *
   * @param from - source tablename
   * @param to - target tablename
   * @throws SQLException
   */
  public static void renameTable (final String from, final String to) throws SQLException {
    if (from != null && to != null) {
      String update = "rename table " + from + " to " + to;
      Helper.DEBUG ("update: " + update);
      IMEnv.getDB ().createStatement ().executeUpdate (update);
    } else {
      Helper.ERRORLOG ("from or to is NULL!");
    }
  }

  /**
   * Check if we have to change the Table for a new version.
   * If yes, then renames appropriately.
   *
   * @throws SQLException
   */
  public static void checkAndConvertLegacyTable () throws SQLException {
    if (tableExists (SCHEDULERLOGARCHIVE)) {
      Helper.INFOLOG ("Legacy SchedulerLogArchive table found, converting...");
      Properties tableProps = getTableData (SCHEDULERLOGARCHIVE);
      if (tableProps.isEmpty ()) {
        String msg = "Couldn't get details on legacy table " + SCHEDULERLOGARCHIVE;
        System.err.println (msg);
        Helper.ERRORLOG (msg);
        return;
      } else {
        if (!tableProps.containsKey ("LOCATIONID")) {
          // rename legacy original table without Location field to LogArchiveV0
          renameTable (SCHEDULERLOGARCHIVE, LOGARCHIVETABLEPREFIX + "0");

        } else {
          // rename legacy original table with Location field to LogArchiveV1
          renameTable (SCHEDULERLOGARCHIVE, LOGARCHIVETABLEPREFIX + "1");
        }
      }
    } else {
      Helper.INFOLOG ("No legacy table SchedulerLogArchive found.");
    }
  }
}
