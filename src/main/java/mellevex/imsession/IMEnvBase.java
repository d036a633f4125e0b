package mellevex.imsession;

import com.calretro.pacs.store.EPDBConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * This class is used for managing Environment
 */
 
public class IMEnvBase {

    // ignores SIGUSR2
    static class SigUsr2Handler implements SignalHandler {
        
        @Override
        public void handle(Signal arg0) {
        }
    }

    /**
     * Loaded once in the static block below; getEnv throws a NullPointerException if that load
     * failed.
     */
    protected static Properties ENV = null;
    private static String conversionLogFileName = null;

    static {
        try { readENV(); }
        catch (Throwable t) {
            // Any failure to read the environment fails class initialization.
            if (t instanceof RuntimeException) throw (RuntimeException)t;
            throw new RuntimeException(t);
        }
        // Installs a handler that does nothing, so a USR2 signal does not stop the JVM.
        Signal.handle(new Signal("USR2"), new SigUsr2Handler());
    }

    public static void readENV() throws IOException {
        ENV = new Properties();
        // The stream is not closed if load throws.
        FileInputStream setenv =
            new FileInputStream(System.getProperty("user.home") + "/etc/setenv.prp");
        ENV.load(setenv);
        setenv.close();
        // Properties from ldap.cfg, when the file exists, are loaded on top of setenv.prp and
        // override keys with the same name.
        File ldapConf = new File(ENV.getProperty("CONF") + "/ldap.cfg");
        if (ldapConf.exists()) {
            setenv = new FileInputStream(ldapConf);
            ENV.load(setenv);
            setenv.close();
        }
    }
    
    /**
     * get environment properties
     */
    public static Properties getENV() {
        return ENV;
    }
    
    /**
     * get environment variable 
     */
     
    public static String getEnv(String envVarName) {
        return ENV.getProperty(envVarName);     
    }
 
    /**
    * Makes and returns a new sql connection to the host and port
    * given in the environment.
    *
     */
     	    
    public static Connection createDBConnection(EPDBConnector.GetDbKey gdbk) throws SQLException
    {
        if (null == gdbk) throw new RuntimeException("Use EPDBConnector!");
        try {
        //Host and port come from the environment ENV
        
            String mysqlHost = ENV.getProperty("MYSQL_HOST", "localhost") + ":" + 
                                ENV.getProperty("MYSQL_TCP_PORT");
            return createDBConnection(mysqlHost);
        } catch (SQLException s) {
            throw s;
        } catch (Throwable t) {
            // Any error that is not an SQLException, such as a missing environment, becomes a
            // general SQLException.
            throw new SQLException("No Environment for SQL connection!");
        }
    }
    
    protected static Connection createDBConnection(String mysqlHost) throws SQLException
    {
        try {
        /*Gets the value of the environment property MYSQL_URL_OPTIONS and
         eventually converts it to string of props for the URL*/
            String dbName = ENV.getProperty("DBNAME", "imagemedical");
            String urlOptions = ENV.getProperty("MYSQL_URL_OPTIONS", 
                "sessionVariables=sql_mode=''&dontTrackOpenResources=true&jdbcCompliantTruncation=false" +
                "&zeroDateTimeBehavior=convertToNull");
            
            if ( !urlOptions.isEmpty() ) urlOptions = "?" + urlOptions;    
        //Get user, gets its value from the Environment properties
        //produce iMedDB_url to enable normal connect to mysql database
            String iMedDB_URL = "jdbc:mysql://" + mysqlHost + '/' + dbName + urlOptions;
            
        //Define the connection to iMedDB
            return DriverManager.getConnection(iMedDB_URL, ENV.getProperty("USER"), null);
        } catch (SQLException s) {
            throw s;
        } catch (Throwable t) {
            throw new SQLException("No Environment for SQL connection!");
        }
    }

	// path to site configuration
    public static final String SITE_CONF = getEnv("CONF") + "/site.conf";

    // path to the user conversion log file, built on first use
    public static String getConversionLogFileName() {
        // A lazy build without synchronization; a race only computes the same string twice.
        if (conversionLogFileName == null)
            conversionLogFileName = getEnv("LOG") + "/UserConversion/UC.log";
        return conversionLogFileName;
    }

}
