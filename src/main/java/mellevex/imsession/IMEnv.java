package mellevex.imsession;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.dotcom.DotcomConfig;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.MergingIMPropsConfigReader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//contains some static communication Routines and Globals

public class IMEnv extends IMEnvBase {
    public static final String DEFAULT_USERS_TIMEOUT_MINUTES = "60";
    public static final String SECURE = "On";
    public static final String AUTO = "Auto";
    public static final String INSECURE = "Off";

    private static int CONNECTIONCOUNT = 8;

    // number of connections can be set by the system property
    // MaxDBConnections, defaults to 8

    static {
        try {
            // An unparsable MaxDBConnections value leaves the count at 8; every per-connection
            // array below is sized from this value, so it must be settled before they are created.
            CONNECTIONCOUNT = Integer.parseInt(System.getProperty(
                    "MaxDBConnections", "8"));
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * Each array below is indexed by the same connection index, from 0 to CONNECTIONCOUNT - 1.
     */
    static Connection[] IMDBS = new Connection[CONNECTIONCOUNT];

    private static int[] connectionCounters = new int[CONNECTIONCOUNT];
    static {
        for (int i = 0; i < CONNECTIONCOUNT; i++)
            connectionCounters[i] = 0;
    }

    private static int[] connectionQueueSizes = new int[CONNECTIONCOUNT];
    static {
        for (int i = 0; i < CONNECTIONCOUNT; i++)
            connectionQueueSizes[i] = 0;
    }

    private static int lastReturnedConnection = 0;

    /**
     * One lock object per connection slot, so that checking and recreating one connection does not
     * block threads working with another slot.
     */
    private static final Integer[] MUTEXES = new Integer[CONNECTIONCOUNT];
    static {
        for (int i = 0; i < CONNECTIONCOUNT; i++) {
            MUTEXES[i] = new Integer(i);
        }
    }
    /**
     * Guards the choice of connection and lastReturnedConnection; alterQueueSize locks on the
     * class instead.
     */
    private static final String GBCMUTEX = "gbcmutex";
    /*
     * Disable usage of JDBC reconnection strategy.
     */
    static final int JDBC_CONNECTION_LIMT = -1;

    public static int getConnectionCount() {
        return CONNECTIONCOUNT;
    }

    /**
     * Tells whether the connection has to be reconnected to the database
     * 
     * @param currconnectionIndex
     * @return always false, reconnection is disabled
     */
    static synchronized boolean needReconnectJDBC(
            @SuppressWarnings("unused") int currconnectionIndex) {
        return false;
    };

    static IMProperties secProp = new IMProperties(); // security.rec properties

    /**
     * Static fields are initialised in textual order, so DBNAME must be set before the static
     * block below opens the connections that put it in their URL.
     */
    public static final String DBNAME = ENV.getProperty("DBNAME",
            "imagemedical");

    static {
        // Opens every connection at class load time; the first failure stops the loop and the
        // remaining slots stay null until getBestConnection creates them on demand.
        int i = 0;
        try {
            for (; i < CONNECTIONCOUNT; i++)
                createDBconnection(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // paths of configuration files, built from the environment
    public static final String ARCHIVE_CONF = getEnv("ARCHIVE_VAR")
            + "/archive.cfg";
    public static final String ENV_CONF = getEnv("CONF");
    public static final String GUI_CONF = getEnv("CONF") + "/gui.conf";
    public static final String SITE_CONF = getEnv("CONF") + "/site.conf";
    public static final String ROUTER_CONF = getEnv("CONF") + "/router.rec";
    public static final String SECURITY_REC = getEnv("CONF")
            + "/security.rec";
    public static final String USERCONFIGBACKUP_CONF = getEnv("CONF")
            + "/userconfigbackup.cfg";
    public static final String USERCONFIGCACHE_CONF = getEnv("CONF")
            + "/userconfigcache.cfg";
    public static final String SELF_REC = getEnv("CONF") + "/self.rec";
    public static final String RADAR_CONF = getEnv("CONF") + "/radar.conf";

    public static IMPropsConfigReader getConfigReader(
            final String configFileName) {
        // computeIfAbsent on the synchronized map creates at most one reader per file name, even
        // when several threads ask at once.
        return COMMONCONFIGMAP.computeIfAbsent(configFileName,
                x -> new IMPropsConfigReader(configFileName));
    }

    // uses a cached config reader per file, shared by all threads
    public static IMProperties getConfigProperties(final String configFileName) {
        final IMPropsConfigReader reader = getConfigReader(configFileName);
        // Reloads the file only when checkAndLoad sees a need, so callers always get the cached or
        // freshly loaded properties.
        reader.checkAndLoad();
        return ((IMPropsConfiguration) reader.getConfiguration())
                .getProperties();
    }

    /**
     * Get the properties of a configuration file and read the configuration
     * entry for a specific product
     * 
     * @param configFileName
     *            path and filename of configuration file
     * @param factoryName
     *            the product type of the configuration entry
     * @return properties associated with the configuration entry for the
     *         specific product
     */
    public static IMProperties getConfigProperties(final String configFileName,
            final String factoryName) {
        return getConfigProperties(configFileName, factoryName, false);
    }

    /**
     * Get the properties of a configuration file and read the configuration
     * entry for a specific product, read by a merging config reader.
     * 
     * @param configFileName
     *            path and filename of configuration file
     * @param factoryName
     *            the product type of the configuration entry
     * @return properties associated with the merged configuration entries
     */
    public static IMProperties getMergedConfigProperties(
            final String configFileName, final String factoryName) {
        return getConfigProperties(configFileName, factoryName, true);
    }

    public static IMProperties getConfigProperties(final String configFileName,
            final String factoryName, boolean merging) {
        // Example of a key: "/conf/gui.conf & CT". Merging and non-merging readers for the same
        // key live in separate maps, so they never replace each other.
        final String key = configFileName + " & " + factoryName;
        final Map<String, IMPropsConfigReader> configMap = merging
                ? COMMONMERGINGCONFIGMAP
                : COMMONCONFIGMAP;
        // This check and the put are two separate calls, so two threads may both create a reader
        // for a new key; the later put wins and both callers still get a usable reader.
        if (!configMap.containsKey(key))
            configMap.put(key, merging
                    ? new MergingIMPropsConfigReader(configFileName,
                            factoryName)
                    : new IMPropsConfigReader(configFileName, factoryName));
        final IMPropsConfigReader reader = configMap.get(key);
        reader.checkAndLoad();
        return ((IMPropsConfiguration) reader.getConfiguration())
                .getProperties();
    }

    public static IMProperties getConfigProperties(
            final String[] configFileNames) {
        // Only the first two entries are used; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        if (configFileNames.length < 2) {
            return getConfigProperties(configFileNames[0]);
        } else {
            return getConfigProperties(configFileNames[0], configFileNames[1]);
        }
    }

    /**
     * The internal configuration cache stores the current content of specified
     * configuration file. Changes made to the file are not reflected until the
     * cache entry is invalidated.
     * 
     * @param configFileName
     *            the name of the cached configuration file, at the moment this
     *            is a path an filename
     */
    public static void invalidateConfingFileCache(
            final String configFileName) {
        // Only plain per-file readers are invalidated; readers keyed by file and product keep
        // their cached content.
        if (COMMONCONFIGMAP.containsKey(configFileName)) {
            IMPropsConfigReader reader = COMMONCONFIGMAP.get(configFileName);
            reader.invalidate();
        }
    }

    // returns the optional component prefix followed by the product type
    // prefix
    public static String getCompTypePrefix() {
        // getCompPrefix never returns null, so a missing COMP_PREF gives just the product type
        // prefix.
        return getCompPrefix() + DicomSrvToolbox.getProductTypePrefix();
    }

    // the optional component prefix from COMP_PREF, empty if not set
    public static String getCompPrefix() {
        String result = getEnv("COMP_PREF");
        if (result == null || result.length() == 0)
            return "";
        return result;
    }

    /**
     * Get the value of a property in a configuration file
     * 
     * @param configFileName
     *            path and filename of configuration file
     * @param propertyName
     *            name of the property within the config file.
     * @param defaultValue
     *            default value, if property is not set.
     * @return
     */
    public static String getConfigProperty(final String configFileName,
            final String propertyName, final String defaultValue) {
        return getConfigProperties(configFileName).getProperty(propertyName,
                defaultValue);
    }

    public static String getConfigProperty(final String[] configFileNames,
            final String propertyName, final String defaultValue) {
        return getConfigProperties(configFileNames).getProperty(propertyName,
                defaultValue);
    }

    public static String getConfigProperty(final String configFileName,
            final String propertyName) {
        return getConfigProperty(configFileName, propertyName, null);
    }

    public static String getConfigProperty(final String[] configFileNames,
            final String propertyName) {
        return getConfigProperties(configFileNames).getProperty(propertyName,
                null);
    }

    public static String getMergedConfigProperty(final String configFile,
            final String factoryName, final String propertyName) {
        return getMergedConfigProperties(configFile, factoryName)
                .getProperty(propertyName, null);
    }

    /**
     * Maps with cached config readers for config files. The key is either the
     * path and filename or "<path><filename> & <product>" for a specific
     * configuration entry.
     */
    private static final Map<String, IMPropsConfigReader> COMMONCONFIGMAP = Collections
            .synchronizedMap(new HashMap<String, IMPropsConfigReader>());
    private static final Map<String, IMPropsConfigReader> COMMONMERGINGCONFIGMAP = Collections
            .synchronizedMap(new HashMap<String, IMPropsConfigReader>());

    /**
     * Synchronized on the class, so increments and decrements from different threads are never
     * lost.
     */
    private static synchronized void alterQueueSize(final int connection,
            final boolean increase) {
        if (increase)
            connectionQueueSizes[connection]++;
        else
            connectionQueueSizes[connection]--;
    }

    /**
     * Get the Connection index with the connection with the currently smallest
     * queue size. use RoundRobin in case of ties
     * 
     * @return the index of the (currently) best db connection
     */
    private static int getBestConnection() throws SQLException {
        int connIdx;
        synchronized (GBCMUTEX) {
            // The search starts one past the last returned slot, which spreads ties round robin.
            // Example with 8 connections and last = 7: indices 0, 1, ..., 7 are checked in that
            // order.
            connIdx = (lastReturnedConnection + 1) % CONNECTIONCOUNT;
            int minVal = connectionQueueSizes[connIdx];
            for (int i = 0; i < CONNECTIONCOUNT; i++) {
                final int index = (i + lastReturnedConnection + 1)
                        % CONNECTIONCOUNT;
                // An idle slot is taken at once; otherwise the slot with the strictly smallest
                // queue wins, and an earlier slot wins on a tie.
                if (connectionQueueSizes[index] == 0) {
                    lastReturnedConnection = index;
                    connIdx = index;
                    break;
                } else if (connectionQueueSizes[index] < minVal) {
                    connIdx = index;
                    minVal = connectionQueueSizes[index];
                }
            }
            lastReturnedConnection = connIdx;
            // The queue count is raised while GBCMUTEX is still held, so a concurrent caller
            // already sees this slot as busier.
            alterQueueSize(connIdx, true);
        }
        try {
            // Only one thread at a time may test and recreate a given slot, so a dead connection
            // is replaced at most once per failure.
            synchronized (MUTEXES[connIdx]) {
                if (!hasIMDBconnection(connIdx))
                    createDBconnection(connIdx);
            }
        } catch (SQLException se) {
            throw se;
        } finally {
            // The queue count covers only the check and reconnect, not the caller's later use of
            // the connection, so several threads can share one Connection.
            alterQueueSize(connIdx, false);
        }
        return connIdx;
    }

    public static Connection getDB() throws SQLException {
        // The connection stays in the shared array; callers must not close it, or every later
        // caller of this slot pays for a reconnect.
        return IMDBS[getBestConnection()];
    }

    /** The connection EPDBConnector hands out; only EPDBConnector holds a key. */
    public static Connection getDB(EPDBConnector.GetDbKey gdbk) throws SQLException {
        if (null == gdbk) throw new RuntimeException("Use EPDBConnector!");
        return getDB();
    }

    /**
     * Check whether the Connection with the associated index is not open or is
     * meant to be reconnected.
     * 
     * @param connectionIndex
     *            the connection to be checked
     * @return valid connection than true
     */
    static boolean hasIMDBconnection(int connectionIndex) {
        if (IMDBS[connectionIndex] == null) {
            return false;
        }
        try {
            // A closed handle is treated like a missing one, so the caller reopens it.
            if (IMDBS[connectionIndex].isClosed()) {
                return false;
            }
            if (needReconnectJDBC(connectionIndex)) {
                return false;
            }
            // validate the connection with a 10 second timeout
            if (!IMDBS[connectionIndex].isValid(10)) {
                return false;
            }
        } catch (Throwable t) {
            // ignore all exceptions
            return false;
        }
        return true;
    }

    public static Connection createConnection() throws SQLException {
        try {
            // Build URL for DB connection
            String MySQL_HOST = ENV.getProperty("MYSQL_HOST", "localhost")
                    + ":" + ENV.getProperty("MYSQL_TCP_PORT");

            String iMedDB_URL = new StringBuilder()
                    .append("jdbc:mysql://")//
                    .append(MySQL_HOST)//
                    .append("/")//
                    .append(IMEnv.DBNAME)//
                    .append("?sessionVariables=sql_mode=''")// as IMEnvBase's connections: not strict
                    .append("&dontTrackOpenResources=true")//
                    .append("&jdbcCompliantTruncation=false")//
                    .append("&zeroDateTimeBehavior=convertToNull")//
                    .toString();

            // Create instance of Connector/J driver
            Class.forName(ENV.getProperty("MYSQL_JDBC_DRIVER"))
                    .getDeclaredConstructor().newInstance(); // instantiating
                                                             // the driver class
            // does not create a database connection
            Connection instance = DriverManager.getConnection(
                    iMedDB_URL, ENV.getProperty("USER"), null);
            return instance;
        } catch (SQLException se) {
            // could not create connection to database
            throw se;
        } catch (Throwable t) {
            throw new SQLException("No Environment for SQL connection!");
        }
    }

    /**
     * Creates a jdbc@SQL connection and stores the connection handle at the
     * given position in the connection array.
     * 
     * @param connIdx
     *            the "id" of the managed connection array
     */
    private static void createDBconnection(int connIdx) throws SQLException {
        IMDBS[connIdx] = createConnection();
    }

    public static void debugLog(String logMessage) {
        Helper.DEBUG(logMessage);
    }

    /**
     * Get the central dotcom configuration
     * 
     * @return the configuration
     */
    @Deprecated
    public static DotcomConfig getDotcomConfig() {
        return DotcomConfig.getConfig();
    }
} // end of declaration
