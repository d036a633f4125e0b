package mellevex.imsession;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.NativeConnection;

import mellevex.dotcom.DotcomConfig;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.MergingIMPropsConfigReader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for managing DB connections.
 */
 
public class IMEnv extends IMEnvBase {

    /**
     * The SECURE, AUTO and INSECURE constants hold the literal values On, Auto and Off.
     */
    public static final String DEFAULT_USERS_TIMEOUT_MINUTES = "60";
    public static final String SECURE = "On";
    public static final String AUTO = "Auto";
    public static final String INSECURE = "Off";
    
    /**
     * Pool sizes start at 4. The host config overrides them, then the system properties
     * MaxDBConnections and MaxDBConnectionsNative override that.
     */
    private static int CONNECTIONCOUNTNATIVE = 4;
    private static int CONNECTIONCOUNT = 4;
    static {
        try {
            HostConfig selfHC = Connector.getSelfHostConfig();
            Integer mdc = selfHC == null ? null : selfHC.getMaxDBConnections();
            if (mdc != null) {
                CONNECTIONCOUNT = mdc.intValue();
            }
            mdc = selfHC == null ? null : selfHC.getMaxDBConnectionsNative();
            if (mdc != null) {
                CONNECTIONCOUNTNATIVE = mdc.intValue();
            }
        } catch (Throwable th) {
            try {
                Helper.DEBUG(System.getProperty("pacs.self.host","-- unnamed --")+" threw:");
                Helper.defaultCatch(th);
            } catch (Throwable t) {}
        }
        String config;
        config = System.getProperty("MaxDBConnections");
        if (null != config) {
            try {
                CONNECTIONCOUNT = Integer.parseInt(config);
            } catch (NumberFormatException e) {}
        }
        config = System.getProperty("MaxDBConnectionsNative");
        if (null != config) {
            try {
                CONNECTIONCOUNTNATIVE = Integer.parseInt(config);
            } catch (NumberFormatException e) {}
        }
        try {
            Helper.DEBUG(System.getProperty("pacs.self.host","-- unnamed --")+
                         " connection count: "+CONNECTIONCOUNT+", native connection count: "+CONNECTIONCOUNTNATIVE);
        } catch (Throwable t) {}
    }

    /**
     * These arrays are sized here, after the static block above, so they use the final counts; a
     * count of zero would make the modulo in the pickers divide by zero.
     */
    static Connection[] IMDBS = new Connection[CONNECTIONCOUNT];
    static NativeConnection[] NATIVE_DB_POOL = new NativeConnection[CONNECTIONCOUNTNATIVE];
    static {
        for(int i=0; i<CONNECTIONCOUNTNATIVE; i++) NATIVE_DB_POOL[i] = new NativeConnection();
    }
    private static int lastReturnedNativeConnection = 0;

    private static int[] connectionCounters = new int[CONNECTIONCOUNT];
    private static int[] connectionQueueSizes = new int[CONNECTIONCOUNT];
    static {
        for(int i=0; i < CONNECTIONCOUNT; i++) connectionCounters[i] = 0;
        for(int i=0; i < CONNECTIONCOUNT; i++) connectionQueueSizes[i] = 0;
    }
    private static int lastReturnedConnection = 0;
    private static final Object [] MUTEXES = new Object[CONNECTIONCOUNT];
    private static final String GBCMUTEX = "gbcmutex";

    static {
        for (int i = 0; i < CONNECTIONCOUNT; i++) MUTEXES[i] = new Object();
    }

    static IMProperties secProp = new IMProperties();

    // path to archiving config file
    public static final String ARCHIVE_CONF =
        getEnv("ARCHIVE_VAR") + "/archive.cfg";

    // path to pacs paths configuration
    public static final String ENV_CONF = getEnv("CONF");

    // path to gui configuration
    public static final String GUI_CONF = getEnv("CONF") + "/gui.conf";

    // path to security recipe
    public static final String SECURITY_REC = getEnv("CONF") + "/security.rec";

    // path to user config backup config
    public static final String USERCONFIGBACKUP_CONF =
                                    getEnv("CONF") +
                                    "/userconfigbackup.cfg";

    public static final String USERCONFIGCACHE_CONF =
                                    getEnv("CONF") +
                                    "/userconfigcache.cfg";

    // path to self recipe
    public static final String SELF_REC = getEnv("CONF") + "/self.rec";
    
    // path to RADAR configuration
    public static final String RADAR_CONF = getEnv("CONF") + "/radar.conf";
    
    // path to router recipe
    public static final String ROUTER_CONF = getEnv("CONF") + "/router.rec";

    public static NativeConnection getNativeConnection() {
        synchronized (NATIVE_DB_POOL) {
            // Plain round robin that skips slot 0 first; for example, with 4 slots the picks run
            // 1, 2, 3, 0.
            lastReturnedNativeConnection = (lastReturnedNativeConnection + 1) % CONNECTIONCOUNTNATIVE;
            NativeConnection res = NATIVE_DB_POOL[lastReturnedNativeConnection];
            // Reconnects the chosen connection if needed before returning it, while the pool lock
            // is still held.
            res.checkAndConnect();
            return res;
        }
    }
    
    private static final Map<String,IMPropsConfigReader> COMMONCONFIGMAP = 
        Collections.synchronizedMap(new HashMap<>());

    private static final Map<String,IMPropsConfigReader> COMMONMERGINGCONFIGMAP = 
        Collections.synchronizedMap(new HashMap<>());

    /**
     * Get config reader for specified config file.
     * <p>Uses a shared cache of config readers.
     * @param configFileName config file name
     */
     
    public static IMPropsConfigReader getConfigReader(final String configFileName) {
        // The cache is keyed by file name alone, one reader per file.
        return COMMONCONFIGMAP.computeIfAbsent(
                configFileName, k -> new IMPropsConfigReader(configFileName));
    }

    /**
     * Read configuration properties from specified config file.
     * <p>Use shared config readers cache.
     * @param configFileName config file name
     * @return configuration properties
     * @see #getConfigReader
     */
    public static IMProperties getConfigProperties(final String configFileName) {
        IMPropsConfigReader reader = getConfigReader(configFileName);
        reader.checkAndLoad();
        return ((IMPropsConfiguration)reader.getConfiguration()).getProperties();
    }

    /**
     * Read specified section of configuration properties from specified config file.
     * <p>Use shared config readers cache.
     * @param configFileName config file name
     * @param factoryName name of specific config properties section
     * @return configuration properties
     * @see #getConfigReader
     */
    public static IMProperties getConfigProperties(final String configFileName, final String factoryName) {
        return getConfigProperties(configFileName, factoryName, false);
    }
    
    /**
     * Read specified section of configuration properties from specified config file
     * using a merging config reader.
     * <p>Use shared config merging readers cache.
     * @param configFileName config file name
     * @param factoryName name of specific config properties section
     * @return configuration properties
     * @see #COMMONMERGINGCONFIGMAP
     */
    public static IMProperties getMergedConfigProperties(final String configFileName, final String factoryName) {
        return getConfigProperties(configFileName, factoryName, true);
    }
     
    /**
     * Keys combine file and section as "file & section", so they never collide with the plain
     * file-name keys; merging and plain readers live in separate maps.
     */
    public static IMProperties getConfigProperties(final String configFileName, final String factoryName, 
                                                    final boolean merging) {
        final String key = configFileName + " & " + factoryName;
        Map<String,IMPropsConfigReader> map = merging 
            ? COMMONMERGINGCONFIGMAP : COMMONCONFIGMAP;
        // Check-then-put is not atomic, so two racing callers may each build a reader and the last
        // one stored wins.
        if (!map.containsKey(key)) {
            map.put(key, merging 
                    ? new MergingIMPropsConfigReader(configFileName,factoryName)
                    : new IMPropsConfigReader(configFileName,factoryName));
        }
        IMPropsConfigReader reader = map.get(key);
        reader.checkAndLoad();
        return ((IMPropsConfiguration)reader.getConfiguration()).getProperties();
    }

    /**
     * Read configuration properties from specified config file
     * with either default or specific config properties section.
     * <p>Use shared config readers cache.
     * @param configFileNames two-elements array (config file name and section name)
     * @return configuration properties
     * @see #getConfigProperties(String)
     * @see #getConfigProperties(String, String)
     */
    public static IMProperties getConfigProperties(String[] configFileNames) {
        // A one-element array reads the whole file; extra elements beyond the second are ignored,
        // and an empty array throws.
        if (configFileNames.length < 2) {
            return getConfigProperties(configFileNames[0]);
        } else {
            return getConfigProperties(configFileNames[0], configFileNames[1]);
        }
    }

    /**
     * Invalidates config reader, associated with specified config file.
     * <p>Use shared config readers cache.
     * @param configFileName config file name
     * @see #getConfigReader
     */
    public static void invalidateConfingFileCache(final String configFileName) {
        // Only readers cached by file name are invalidated; readers cached by file and section are
        // left as they are.
        if (COMMONCONFIGMAP.containsKey(configFileName)) {
            IMPropsConfigReader reader = COMMONCONFIGMAP.get(configFileName);
            reader.invalidate();
        }
    }

    /**
     * Returns the company prefix followed by the product type prefix.
     */
    public static String getCompTypePrefix() {
        return getCompPrefix() + DicomSrvToolbox.getProductTypePrefix();
    }

    public static String getCompPrefix() {
        String result = getEnv("COMP_PREF");
        // Returns an empty string, never null, when COMP_PREF is unset or empty.
        if ( result == null || result.length() == 0 )
          return "";
        else
          return result;
    }

    /**
     * Get configuration property from specified config file with given key
     * and returns specified default value is specified key in not found.
     * @param configFileName config file name
     * @param propertyName config file key which is used to get config property
     * @param defaultValue value returned if specified key is not found
     * @return configuration property
     * @see #getConfigReader
     * @see #getConfigProperties
     */
    public static String getConfigProperty(String configFileName,
                                           String propertyName,
                                           String defaultValue) {
        return getConfigProperties(configFileName).getProperty(propertyName, defaultValue);
    }

    /**
     * Get configuration property from specified config file
     * with either default or specific config properties section and given key.
     * @param configFileNames two-elements array (config file name and section name)
     * @param propertyName config file key which is used to get config property
     * @param defaultValue value returned if specified key is not found
     * @return configuration property
     * @see #getConfigProperties(String[])
     */
    public static String getConfigProperty(String[] configFileNames,
                                           String propertyName,
                                           String defaultValue) {
        return getConfigProperties(configFileNames).getProperty(propertyName, defaultValue);
    }

    /**
     * Get configuration property from specified config file with given key.
     * <p>Returns null if specified key is not found.
     * @param configFileName config file name
     * @param propertyName config file key which is used to get config property
     * @return configuration property
     * @see #getConfigProperty(String, String, String)
     */
    public static String getConfigProperty(String configFileName,
                                           String propertyName) {
        return getConfigProperty(configFileName, propertyName, null);
    }

    /**
     * Get configuration property from specified config file
     * with either default or specific config properties section and given key.
     * <p>Returns null if specified key is not found.
     * @param configFileNames two-elements array (config file name and section name)
     * @param propertyName config file key which is used to get config property
     * @return configuration property
     * @see #getConfigProperties(String[])
     */
    public static String getConfigProperty(String[] configFileNames,
                                           String propertyName) {
        return getConfigProperties(configFileNames).getProperty(propertyName, null);
    }

    /**
     * Get merged configuration property from specified config file with given key.
     * @param configFile config file name
     * @param factoryName name of specific config properties section
     * @param propertyName config file key which is used to get config property
     * @return configuration property
     * @see #getMergedConfigProperties
     */
    public static String getMergedConfigProperty(final String configFile, 
                        final String factoryName, final String propertyName) {
      return getMergedConfigProperties(configFile, factoryName).getProperty(propertyName, null);
    }

    /**
     * Synchronized on the class, not on GBCMUTEX, so queue counts are also safe when changed
     * outside that lock.
     */
    private static synchronized void alterQueueSize(int connection, boolean increase)
    {
      if(increase)
        connectionQueueSizes[connection]++;
      else
        connectionQueueSizes[connection]--;
    }

    /**
     * Picks a connection slot: the first idle slot after the last one returned, else the slot with
     * the fewest waiters. The queue count covers only the time spent waiting for and creating the
     * connection, not the caller's later use of it.
     */
    private static int getBestConnection( EPDBConnector.GetDbKey gdbk ) throws SQLException
    {
        int connIdx;
        synchronized (GBCMUTEX) {
            // The default is the next slot in rotation; a strictly smaller queue beats it, and the
            // first idle slot stops the scan.
            connIdx = ( lastReturnedConnection + 1 ) % CONNECTIONCOUNT;
            int minVal = connectionQueueSizes[connIdx];
            for(int i=0; i < CONNECTIONCOUNT; ++i) {
                int index = ( i + lastReturnedConnection + 1 ) % CONNECTIONCOUNT;
                if( connectionQueueSizes[index] == 0 )  {
                    lastReturnedConnection = index;
                    connIdx = index;
                    break;
                } else if(connectionQueueSizes[index] < minVal)  {
                    connIdx = index;
                    minVal = connectionQueueSizes[index];
                }
            }
            lastReturnedConnection = connIdx;
            alterQueueSize( connIdx, true );
        }

        try {
            // A per-slot lock, so a slow connect blocks only callers that picked the same slot.
            synchronized (MUTEXES[connIdx]) {
                if (!IMEnv.hasIMDBconnection( connIdx ) ) {
                    IMEnv.createDBconnection( connIdx, gdbk );
                }
            }
        } catch (SQLException se) {
            throw se;
        } finally {
            // The queue count is decreased even when the connect fails, so the counts stay
            // balanced.
            alterQueueSize(connIdx, false);
        }
        return  connIdx;
    }

    /** sql connection */
    public static Connection getDB( EPDBConnector.GetDbKey gdbk ) throws SQLException {
        // A null key is refused so that connections can only be obtained through EPDBConnector.
        if ( null == gdbk ) throw new RuntimeException("Use EPDBConnector!");
        return IMDBS[ getBestConnection( gdbk ) ];
    }

    private static boolean hasIMDBconnection( int connectionIndex )
    {
      // A null, closed or failed ping (select 1) all count as no connection, which triggers a
      // reconnect.
      if( IMDBS[connectionIndex] == null ) return false;
      try {
        if( IMDBS[connectionIndex].isClosed()) return false;
        Statement st = IMDBS[connectionIndex].createStatement();
        ResultSet rs = st.executeQuery("/* ping */ select 1");
        rs.close();
        st.close();
        return true;
      } catch( Throwable t ) {
        return false;
      }
    }

    private static void createDBconnection(int connIdx, EPDBConnector.GetDbKey gdbk) throws SQLException {
        IMDBS[connIdx] = createDBConnection( gdbk );
    }

    public static void debugLog(String logMessage) {
        Helper.DEBUG(logMessage);
    }
    
    @Deprecated
    public static DotcomConfig getDotcomConfig() {
    	return DotcomConfig.getConfig();
    }
}
