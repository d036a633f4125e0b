package mellevex.imsession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class IMEnvBase {
    /**
     * environment Config (will be filled by ReadENV())
     */
    static Properties ENV = null;

    /*
     * Handler for signal USR2.
     */
    static class SigUsr2Handler implements SignalHandler {

        @Override
        public void handle(@SuppressWarnings("unused") Signal arg0) {
            // Ignore signal USR2
        }
    }

    static {
        // Checked exceptions are wrapped, so a failing read aborts class initialisation with an
        // ExceptionInInitializerError; later uses of the class then fail with
        // NoClassDefFoundError.
        try {
            readENV();
        } catch (Throwable t) {
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else {
                throw new RuntimeException(t);
            }
        }
        // Installs a handler that does nothing, so the JVM does not react to USR2.
        Signal.handle(new Signal("USR2"), new SigUsr2Handler());
    }

    /**
     * Reads the environment variables from the according properties file.
     * 
     * @throws IOException
     */
    public static void readENV() throws IOException {
        // ENV is replaced by a new Properties object before the file is read; if the read fails,
        // ENV stays empty instead of holding the old values.
        ENV = new Properties();
        FileInputStream setenv = new FileInputStream(System.getProperty(
                "user.home") + "/etc/setenv.prp");
        // If load throws, the stream is not closed.
        ENV.load(setenv);
        setenv.close();
        // ldap.cfg is loaded after setenv.prp, so its keys override those of the same name.
        File ldapConf = new File(ENV.getProperty("CONF") + "/ldap.cfg");
        if (ldapConf.exists()) {
            setenv = new FileInputStream(ldapConf);
            ENV.load(setenv);
            setenv.close();
        }
    }

    /**
     * Get the Property Handle of the environment Variables
     * 
     * @return the Property Handle of the environment Variables
     */
    public static Properties getENV() {
        return ENV;
    }

    /**
     * Returns value of the environment variable indicated by its name.
     * 
     * @param envVarName
     *            name of environment variable
     * @return value of environment variable if exists, null otherwise
     */
    public static String getEnv(String envVarName) {
        // Throws NullPointerException if ENV was never filled.
        return ENV.getProperty(envVarName);
    }

    // return jdbc connection uses ENV and SetENV
    public static Connection createDBConnection() throws SQLException {

        try {
            // Build URL for DB connection
            String MySQL_HOST = ENV.getProperty("MYSQL_HOST", "localhost")
                    + ":" + ENV.getProperty("MYSQL_TCP_PORT");

            return createDBConnection(MySQL_HOST);
        } catch (SQLException se) {
            // could not create connection to database
            throw se;
        } catch (Throwable t) {
            throw new SQLException("No Environment for SQL connection!");
        }
    }

    public static Connection createDBConnection(final String MySQL_HOST)
            throws SQLException {

        try {
            final String DBNAME = ENV.getProperty("DBNAME", "imagemedical");
            // An empty MYSQL_URL_OPTIONS turns off all options; a non-empty one replaces the
            // defaults as a whole and is not merged with them.
            final String MysqlUrlOpt = ENV.getProperty(
                 // URL options can be overridden by the environment variable
                 "MYSQL_URL_OPTIONS",
                 "sessionVariables=sql_mode=''"
                 + "&dontTrackOpenResources=true"
                 + "&jdbcCompliantTruncation=false"
                 + "&zeroDateTimeBehavior=convertToNull");
            // Example: the options "a=1" give "?a=1" at the end of the URL; empty options give no
            // "?".
            final String MysqlUrlOptionFix =
                MysqlUrlOpt.isEmpty() ? "" : "?" + MysqlUrlOpt;
            final String iMedDB_URL =
                 "jdbc:mysql://"
                 + MySQL_HOST + "/" + DBNAME + MysqlUrlOptionFix;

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

    private static String conversionLogFileName = null;

    /**
     * Get name of user conversion log file
     * 
     * @return user conversion log file name
     */
    public static String getConversionLogFileName() {
        // Computed once on first use; a later change of LOG is not seen. If LOG is unset, the name
        // starts with "null".
        if (conversionLogFileName == null) {
            conversionLogFileName = IMEnvBase.getEnv("LOG")
                    + "/UserConversion/UC.log";
        }
        return conversionLogFileName;
    }
}
