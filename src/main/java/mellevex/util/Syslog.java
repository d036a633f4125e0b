/*
 * Writes log messages either to the native system log, through a JNI library loaded when the class
 * initializes, or, for the LOCAL3 facility, to log4j loggers named by the ident. Instances hold an
 * ident, option flags and a facility, and forward to the static syslog method. That method keeps
 * one native connection in static fields shared by all instances, guarded by a lock on
 * LOGCONF_FILE. Debug-priority messages pass only when debugLogEnabled finds the debug log line
 * active in the rsyslog config and the ident's log4j logger has debug enabled. Finalizing an
 * instance closes the native connection through the same method with closeOnly set.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;

/* <pre>
 *
 * Title: Syslog interface for java programs
 *
 * </pre>
 */
public class Syslog
{
    // Copy from <syslog.h>
    public final static int LOG_PID = 0x01;
    public final static int LOG_CONS = 0x02;
    public final static int LOG_ODELAY = 0x04;
    public final static int LOG_NDELAY = 0x08;
    public final static int LOG_NOWAIT = 0x10;
    public final static int LOG_PERROR = 0x20;
    /**
     * Facility codes are shifted left by three so the low three bits stay free for the priority;
     * for example LOG_LOCAL3 is 19 << 3 = 152, LOG_FACMASK 0x03F8 selects the facility bits and
     * LOG_PRIMASK 0x0007 selects the priority.
     */
    public final static int LOG_KERN = (0 << 3);
    public final static int LOG_USER = (1 << 3);
    public final static int LOG_MAIL = (2 << 3);
    public final static int LOG_DAEMON = (3 << 3);
    public final static int LOG_AUTH = (4 << 3);
    public final static int LOG_SYSLOG = (5 << 3);
    public final static int LOG_LPR = (6 << 3);
    public final static int LOG_NEWS = (7 << 3);
    public final static int LOG_UUCP = (8 << 3);
    public final static int LOG_CRON = (9 << 3);
    public final static int LOG_AUTHPRIV = (10 << 3);
    public final static int LOG_FTP = (11 << 3);
    public final static int LOG_LOCAL0 = (16 << 3);
    public final static int LOG_LOCAL1 = (17 << 3);
    public final static int LOG_LOCAL2 = (18 << 3);
    public final static int LOG_LOCAL3 = (19 << 3);
    public final static int LOG_LOCAL4 = (20 << 3);
    public final static int LOG_LOCAL5 = (21 << 3);
    public final static int LOG_LOCAL6 = (22 << 3);
    public final static int LOG_LOCAL7 = (23 << 3);
    public final static int LOG_FACMASK = 0x03F8;
    public final static int LOG_EMERG = 0;
    public final static int LOG_ALERT = 1;
    public final static int LOG_CRIT = 2;
    public final static int LOG_ERR = 3;
    public final static int LOG_WARNING = 4;
    public final static int LOG_NOTICE = 5;
    public final static int LOG_INFO = 6;
    public final static int LOG_DEBUG = 7;
    public final static int LOG_PRIMASK = 0x0007;

    /**
     * Maps facility names, as read from the environment or passed to the string constructor, to
     * codes; kern and kernel both map to LOG_KERN.
     */
    private static Hashtable<String, Integer> FACILITIES = new Hashtable<String, Integer>(20);

    static
    {
        FACILITIES.put("kern", LOG_KERN);
        FACILITIES.put("kernel", LOG_KERN);
        FACILITIES.put("user", LOG_USER);
        FACILITIES.put("mail", LOG_MAIL);
        FACILITIES.put("daemon", LOG_DAEMON);
        FACILITIES.put("auth", LOG_AUTH);
        FACILITIES.put("syslog", LOG_SYSLOG);
        FACILITIES.put("lpr", LOG_LPR);
        FACILITIES.put("news", LOG_NEWS);
        FACILITIES.put("uucp", LOG_UUCP);
        FACILITIES.put("cron", LOG_CRON);
        FACILITIES.put("authpriv", LOG_AUTHPRIV);
        FACILITIES.put("ftp", LOG_FTP);
        FACILITIES.put("local0", LOG_LOCAL0);
        FACILITIES.put("local1", LOG_LOCAL1);
        FACILITIES.put("local2", LOG_LOCAL2);
        FACILITIES.put("local3", LOG_LOCAL3);
        FACILITIES.put("local4", LOG_LOCAL4);
        FACILITIES.put("local5", LOG_LOCAL5);
        FACILITIES.put("local6", LOG_LOCAL6);
        FACILITIES.put("local7", LOG_LOCAL7);

        // The native methods below are bound from this library, so class initialization fails if
        // UTILS_HOME does not lead to lib/libSyslogNative.so.
        System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libSyslogNative.so");
    }

    /**
     * Connects the log e.g. sets the program name. It holds the connection open until the log object is finalized.
     *
     * @see #syslog(int,String)
     */
    private native static void openLog(String ident, int opt, int facility);

    private native static void sysLog(int priority, String message);

    private native static void closeLog();

    /**
     * s_isConnected records whether the native log is open and is read and changed only while
     * holding the lock on LOGCONF_FILE.
     */
    private static boolean s_isConnected = false;
    private static String s_lastIdent = null;
    private static int s_lastFacility = -1;
    private static int s_lastOpt = -1;

    private final String m_Ident;
    private final int m_Facility;
    private final int m_Opt;

    /**
     * Encode a log value
     *
     * @param value  log value
     * @return encoded string (or a hyphen if value is null or empty)
     */
	public static String logValue(String value)
    {
		// Null and empty input both encode to a single hyphen, so the result is never empty.
		if ((null == value) || ("".equals(value)))
		{
			return "-";
		}
		return LogEncoder.encode(value);
    }

	/**
	 * decodes a string to a value
	 *
	 * @param value encoded string
	 */
	public static String fromLogValue(String value)
	{
		// A hyphen comes back unchanged rather than as empty, so logValue of null or "" does not
		// round-trip to its input.
		if ("-".equals(value))
		{
			return value;
		}
		return LogEncoder.decode(value);
	}

    /**
     * LOGCONF_TIMESTAMP starts at 0, and File.lastModified is also 0 for a missing file, so a
     * missing config is never read and debug logging stays off.
     */
    static long DEBUGLOG_COUNTER = 0;
    static long LOGCONF_TIMESTAMP = 0;
    static boolean DEBUGLOG_ENABLED = false;

    /**
     * Besides being the config that debugLogEnabled reads, this object is the lock held around
     * every native call in syslog.
     */
    static final File LOGCONF_FILE = new File(
        IMProperties.readValueFromFile(IMEnvBase.getEnv("CONF") + "/debug.cfg", "SYSLOG_CONF_LOCATION", "/etc/rsyslog.d/erad-medsrv.conf")
    );

    static String DEBUG_CONF = IMEnvBase.getEnv("CONF") + "/jdebug.cfg";
    /**
     * The looked-up value is unboxed, so an unknown or unset LOG_FACILITY name makes class
     * initialization throw NullPointerException.
     */
    static int DEBUG_FACILITY = Syslog.FACILITIES.get(IMEnvBase.getEnv("LOG_FACILITY"));
    private static final int DEBUGCHECKINTERVAL = 100;
    private static final Object DLEMUTEX = new Object();

    public static boolean debugLogEnabled()
    {
        synchronized (DLEMUTEX)
        {
            // The config is checked once, then the next 100 calls only decrement the counter, so
            // the check runs on every 101st call; for example calls 1, 102 and 203 check.
            if (Syslog.DEBUGLOG_COUNTER == 0)
            {
                Syslog.DEBUGLOG_COUNTER = Syslog.DEBUGCHECKINTERVAL;
                // The file is reread only when its modification time changed; the first line
                // mentioning /var/log/debug.log sets the flag, on unless commented out with #, and
                // if no line mentions it the previous value stays.
                if (Syslog.LOGCONF_FILE.lastModified() != Syslog.LOGCONF_TIMESTAMP)
                {
                    Syslog.LOGCONF_TIMESTAMP = Syslog.LOGCONF_FILE.lastModified();
                    final String DEBUGLOGFILE = "/var/log/debug.log";
                    StringTokenizer lines = new StringTokenizer(Helper.readTextFile(Syslog.LOGCONF_FILE.getAbsolutePath()), "\n");
                    while (lines.hasMoreTokens())
                    {
                        String line = lines.nextToken();
                        if (line.indexOf(DEBUGLOGFILE) != -1)
                        {
                            Syslog.DEBUGLOG_ENABLED = !line.trim().startsWith("#");
                            break;
                        }
                    }
                }
            }
            else
            {
                Syslog.DEBUGLOG_COUNTER--;
            }
        }

        return Syslog.DEBUGLOG_ENABLED;
    }

    static boolean needDebugLog(String ident)
    {
        // Debug messages need both this per-ident log4j level and the global flag from
        // debugLogEnabled.
        return LogManager.getLogger(ident).isDebugEnabled();
    }

    /**
     * Sends a debugging message to the log file
     * @param message message
     */
    public static void debugLog(String ident, String message)
    {
        LogManager.getLogger(ident).debug(message);
    }

    /**
     * Sends a debugging message to the log file
     * @param message message
     */
    public static void debugLog(String message)
    {
        // The logger name comes from Helper.getMyCaller(1).
        String source = Helper.getMyCaller(1);
        debugLog(source, message);
    }


	private static void log_level3(int priority, String message, String ident)
	{
		// NOTICE and INFO both become info, EMERG becomes fatal, and ALERT, CRIT, ERR and any
		// other value fall through to error.
		if (priority == LOG_DEBUG)
		{
			LogManager.getLogger(ident).debug(message);
		}
		else if (priority == LOG_NOTICE || priority == LOG_INFO)
		{
			LogManager.getLogger(ident).info(message);
		}
		else if (priority == LOG_WARNING)
		{
			LogManager.getLogger(ident).warn(message);
		}
		else if (priority == LOG_EMERG)
		{
			LogManager.getLogger(ident).fatal(message);
		}
		else
		{
			LogManager.getLogger(ident).error(message);
		}
	}

	public static void syslog(int priority, String message, int facility, int opt, String ident, boolean closeOnly)
	{
		// LOCAL3 messages skip the native library and the debug config check, leaving filtering to
		// the logger's own level; a close request never takes this path.
		if ((!closeOnly) && (facility == LOG_LOCAL3))
		{
			log_level3(priority, message, ident);
			return;

		}

		// The null checks are skipped for closeOnly so finalize can pass a null message.
		if (!closeOnly)
		{
			if (message == null)
			{
				throw new NullPointerException("syslog was called with null message");
			}
			if (ident == null)
			{
				throw new NullPointerException("syslog was called with null ident");
			}
		}

		// Close requests pass this filter because finalize uses LOG_EMERG rather than LOG_DEBUG.
		if ((priority == LOG_DEBUG) && (!debugLogEnabled() || !needDebugLog(ident)))
		{
			return;
		}

		synchronized (Syslog.LOGCONF_FILE)
		{
			if (closeOnly)
			{
				if (Syslog.s_isConnected)
				{
					closeLog();
					Syslog.s_isConnected = false;
				}
				return;
			}
	        // The native log is closed and reopened when the facility, options or ident differ
	        // from the values held in the last-opened fields.
	        if ((Syslog.s_lastFacility != facility) || (Syslog.s_lastOpt != opt) || (!ident.equals(Syslog.s_lastIdent)))
	        {
	            if (Syslog.s_isConnected)
	            {
	                closeLog();
	            }
	            // The thread name is appended to the ident, so a thread named main logging as app
	            // opens the log as app[main].
	            openLog(ident + "[" + Thread.currentThread().getName() + "]", opt, facility);
	            Syslog.s_isConnected = true;
	        }
	        sysLog(priority, message);
		}
    }

    /**
     * @param ident
     *            Program name
     * @param logopt
     *            Log option flags like LOG_PID
     * @param facility
     *            Log facility string like kern, user, local0 etc.
     * @throws NullPointerException
     *             if the facility is not known
     */
    public Syslog(String ident, int logopt, String facility)
    {
        Integer nFac = FACILITIES.get(facility);
        m_Ident = ident;
        m_Facility = nFac;
        m_Opt = logopt;
    }

    public Syslog(String ident, int logopt, int facility) {
        m_Ident = ident;
        m_Facility = facility;
        m_Opt = logopt;
    }

    public void syslog(int priority, String message)
    {
        syslog(priority, message, m_Facility, m_Opt, m_Ident, false);
    }

    public void debug(String message)
    {
        syslog(LOG_DEBUG, message);
    }

    /**
     * Closes the syslog connection when the log object is finalized.
     */
    @Override
    protected void finalize() throws Throwable
    {
        // With closeOnly set, the message and priority are never written; LOG_EMERG only keeps the
        // debug filter from applying.
        syslog(LOG_EMERG, null, m_Facility, m_Opt, m_Ident, true);
        super.finalize();
    }

}
