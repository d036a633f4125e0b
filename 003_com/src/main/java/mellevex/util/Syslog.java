/*
 * Gives Java code access to the C syslog functions through native methods, whose library is loaded
 * from UTILS_HOME when the class is initialised. Callers either build an instance holding ident,
 * options and facility, or call the static syslog directly. Before each message the static syslog
 * reopens the native log when ident, option or facility differ from the last open. It does this
 * while locking LOGCONF_FILE. Debug-priority messages are dropped unless the rsyslog config
 * enables the debug.log line and jdebug.cfg allows the ident. finalize closes the native log
 * through the exit-clean path.
 */
package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <p>Kleine Schnittstelle zur C-Funktion syslog()
 * </p>
 *
 */
public class Syslog {

	/**
	 * Option bits for openLog, meant to be ORed together, for example LOG_PID | LOG_CONS = 3.
	 */
	public final static int LOG_PID = 1, LOG_CONS = 2, LOG_ODELAY = 4, LOG_NDELAY = 8,
			LOG_NOWAIT = 16, LOG_PERROR = 32;

	/**
	 * Facility codes are shifted left by three so they sit above the three priority bits, for
	 * example LOG_LOCAL0 = 16 << 3 = 128, which LOG_FACMASK (0x03f8, bits 3 to 9) selects.
	 */
	public final static int LOG_KERN = (0 << 3), LOG_USER = (1 << 3), LOG_MAIL = (2 << 3),
			LOG_DAEMON = (3 << 3), LOG_AUTH = (4 << 3), LOG_SYSLOG = (5 << 3), LOG_LPR = (6 << 3),
			LOG_NEWS = (7 << 3), LOG_UUCP = (8 << 3), LOG_CRON = (9 << 3), LOG_AUTHPRIV = (10 << 3),
			LOG_FTP = (11 << 3), LOG_LOCAL0 = (16 << 3), LOG_LOCAL1 = (17 << 3), LOG_LOCAL2 = (18 << 3),
			LOG_LOCAL3 = (19 << 3), LOG_LOCAL4 = (20 << 3), LOG_LOCAL5 = (21 << 3), LOG_LOCAL6 = (22 << 3),
			LOG_LOCAL7 = (23 << 3);

	public static final int LOG_FACMASK = 0x03f8;
	
	/**
	 * Priorities 0 to 7 fill exactly the bits of LOG_PRIMASK. Only LOG_DEBUG triggers the debug
	 * filtering in syslog.
	 */
	public final static int LOG_EMERG = 0, LOG_ALERT = 1, LOG_CRIT = 2, LOG_ERR = 3, LOG_WARNING = 4,
			LOG_NOTICE = 5, LOG_INFO = 6, LOG_DEBUG = 7;

	public static final int LOG_PRIMASK = 7;

	/**
	 * Maps facility names to codes for the String constructor and DEBUG_FACILITY. Both "kern" and
	 * "kernel" map to LOG_KERN.
	 */
	private static Hashtable<String, Integer> FACILITIES = new Hashtable<String, Integer>(20);

	static {
		Syslog.FACILITIES.put("kern", new Integer(Syslog.LOG_KERN));
		Syslog.FACILITIES.put("kernel", new Integer(Syslog.LOG_KERN));
		Syslog.FACILITIES.put("user", new Integer(Syslog.LOG_USER));
		Syslog.FACILITIES.put("mail", new Integer(Syslog.LOG_MAIL));
		Syslog.FACILITIES.put("daemon", new Integer(Syslog.LOG_DAEMON));
		Syslog.FACILITIES.put("auth", new Integer(Syslog.LOG_AUTH));
		Syslog.FACILITIES.put("syslog", new Integer(Syslog.LOG_SYSLOG));
		Syslog.FACILITIES.put("lpr", new Integer(Syslog.LOG_LPR));
		Syslog.FACILITIES.put("news", new Integer(Syslog.LOG_NEWS));
		Syslog.FACILITIES.put("uucp", new Integer(Syslog.LOG_UUCP));
		Syslog.FACILITIES.put("cron", new Integer(Syslog.LOG_CRON));
		Syslog.FACILITIES.put("authpriv", new Integer(Syslog.LOG_AUTHPRIV));
		Syslog.FACILITIES.put("ftp", new Integer(Syslog.LOG_FTP));
		Syslog.FACILITIES.put("local0", new Integer(Syslog.LOG_LOCAL0));
		Syslog.FACILITIES.put("local1", new Integer(Syslog.LOG_LOCAL1));
		Syslog.FACILITIES.put("local2", new Integer(Syslog.LOG_LOCAL2));
		Syslog.FACILITIES.put("local3", new Integer(Syslog.LOG_LOCAL3));
		Syslog.FACILITIES.put("local4", new Integer(Syslog.LOG_LOCAL4));
		Syslog.FACILITIES.put("local5", new Integer(Syslog.LOG_LOCAL5));
		Syslog.FACILITIES.put("local6", new Integer(Syslog.LOG_LOCAL6));
		Syslog.FACILITIES.put("local7", new Integer(Syslog.LOG_LOCAL7));
	}

	private static native void openLog(final String aSzIdent, final int aNOption, final int aNFacility);

	private static native void sysLog(final int aNPriority, final String aSzMessage);

	private static native void closeLog();

	private final String m_Ident;

	private final int m_Facility;

	private final int m_Opt;

	static {
		// If System.load fails, class initialisation fails, so no Syslog method is usable without
		// the native library.
		String szLocation = IMEnvBase.getEnv("UTILS_HOME") + "/lib/libSyslogNative.so";
		System.load(szLocation);
	}

	/**
	 * These fields are shared by all instances and hold the native connection state. They are
	 * changed only while LOGCONF_FILE is locked.
	 */
	private static boolean s_isConnected = false;

	private static String s_lastIdent = null;

	private static int s_lastFacility = -1;

	private static int s_lastOpt = -1;

	// Anzahl Logaufrufe, bei denen der Timestamp (fast) unveraendert bleibt
	static long DEBUGLOG_COUNTER = 0;

	/**
	 * Holds the config file's modification time at the last read. File.lastModified returns 0 for
	 * a missing file, so a missing file is never read and DEBUGLOG_ENABLED stays false.
	 */
	static long LOGCONF_TIMESTAMP = 0;

	static boolean DEBUGLOG_ENABLED = false;

	/**
	 * The rsyslog file to inspect comes from key SYSLOG_CONF_LOCATION in debug.cfg, with a fixed
	 * default path.
	 */
	static final File LOGCONF_FILE = new File(IMProperties.readValueFromFile(
			IMEnvBase.getEnv("CONF") + "/debug.cfg", "SYSLOG_CONF_LOCATION", "/etc/rsyslog.d/erad-medsrv.conf"));
	
	static String DEBUG_CONF = IMEnvBase.getEnv("CONF") + "/jdebug.cfg";

	/**
	 * An unknown LOG_FACILITY name gives null from the table, and the call on it then fails during
	 * class initialisation.
	 */
	static int DEBUG_FACILITY = Integer.parseInt((String) FACILITIES.get(IMEnvBase.getEnv("LOG_FACILITY")).toString());
	
	/**
	 * Null and empty values are both written as "-". fromLogValue returns "-" unchanged rather
	 * than mapping it back to empty.
	 */
	public static String logValue(final String aSzValue) {

		if (null == aSzValue || "".equals(aSzValue)) {
			return "-";
		}
		return LogEncoder.encode(aSzValue);
	}

	public static String fromLogValue(final String aSzValue) {

		if ("-".equals(aSzValue)) {
			return aSzValue;
		}
		return LogEncoder.decode(aSzValue);
	}

	/**
	 * The counter is reset to 100 and then counts down to 0, so the config file is checked on
	 * calls 1, 102, 203 and so on, once every 101 calls.
	 */
	private static final int DEBUGCHECKINTERVAL = 100;
	private static final Object DLEMUTEX = new Object();

	public static boolean debugLogEnabled() {
		synchronized (DLEMUTEX) {
			if (DEBUGLOG_COUNTER == 0) {
				DEBUGLOG_COUNTER = DEBUGCHECKINTERVAL;

				// Wenn sich das Log-Konfigfile seit dem letzten Lesen
				// (LOGCONF_TIMESTAMP) geaendert hat
				if (LOGCONF_FILE.lastModified() != LOGCONF_TIMESTAMP) {
					LOGCONF_TIMESTAMP = LOGCONF_FILE.lastModified();

					// Die erste Zeile mit dieser Angabe entscheidet:
					// auskommentiert => Debug-Log deaktiviert
					final String debugLine = "/var/log/debug.log";

					final String szLogConf = Helper.readTextFile(LOGCONF_FILE.getAbsolutePath());

					final StringTokenizer st = new StringTokenizer(szLogConf, "\n");
					while (st.hasMoreTokens()) {
						final String line = st.nextToken();
						if (line.indexOf(debugLine) != -1) {
							// The first line containing the path decides. If no line contains it,
							// the previous DEBUGLOG_ENABLED value is kept.
							DEBUGLOG_ENABLED = !(line.trim().startsWith("#"));
							break;
						}
					}
				}
			} else {
				DEBUGLOG_COUNTER--;
			}
		}
		return DEBUGLOG_ENABLED;
	}

	/**
	 * Determines by the debug config file whether the given ident is logged.<br>
	 * The key DEFAULT decides for idents that are not listed.
	 * 
	 * @param <code>aSzIdent</code> The calling ident
	 * @return <code>boolean</code> Returns true if logging is wanted
	 */
	static boolean needDebugLog(final String aSzIdent) {

		// Reads jdebug.cfg on every call. A listed ident is enabled only by the exact value
		// "true", and unlisted idents follow DEFAULT, which is true if absent.
		final boolean isLogAll = "true".equals(IMEnv.getConfigProperty(DEBUG_CONF, "DEFAULT", "true"));

		
		final String szDlm = IMEnv.getConfigProperty(DEBUG_CONF, aSzIdent);

		if (null == szDlm) {
			return isLogAll;
		}

		return "true".equals(szDlm);
	}

	public static void debugLog(final String aSzIdent, final String aSzMessage) {
		// Debug messages always use DEBUG_FACILITY and option 0.
		syslog(LOG_DEBUG, aSzMessage, DEBUG_FACILITY, 0, aSzIdent, false);
	}

	public static void debugLog(final String aSzMessage) {

		final String aSzIdent = Helper.getMyCaller(1);

		debugLog(aSzIdent, aSzMessage);
	}

	public static void syslog(final int aNPriority, final String aSzMessage, final int aNFacility, final int aNOption, final String aSzIdent, final boolean aIsExitClean) {

		// The exit-clean path from finalize passes a null message, so the null checks apply only
		// to real log calls.
		if (!aIsExitClean) {
			if (null == aSzMessage) {
				throw new NullPointerException("syslog was called with null message");
			}
			if (null == aSzIdent) {
				throw new NullPointerException("syslog was called with null ident");
			}
		}

		// Because of short-circuiting, needDebugLog and its config read run only when the
		// debug.log line is enabled.
		if ( aNPriority == LOG_DEBUG && (!debugLogEnabled() || !needDebugLog(aSzIdent))) {

			// Wenn Debug-Log deaktiviert ist, Aufruf nicht an C-Dienst absetzen
			return;
		}

		// Open, log and close all go through this one lock, because the native log connection is
		// process-wide state.
		synchronized ( LOGCONF_FILE ) {
				
			if (aIsExitClean) {

				if (s_isConnected) {

					closeLog();

					s_isConnected = false;
				}

				return;
			}

			boolean isOpen = s_lastFacility == aNFacility && s_lastOpt == aNOption && aSzIdent.equals(s_lastIdent);

			if (!isOpen) {

				if (s_isConnected) {
					closeLog();
				}

				// The native ident gets the thread name appended, for example ident "Foo" on
				// thread "main" becomes "Foo[main]".
				String szId = (aSzIdent + "[") + (Thread.currentThread().getName() + "]");

				openLog(szId, aNOption, aNFacility);

				s_isConnected = true;
			}

			sysLog(aNPriority, aSzMessage);
		}
	}

	public void syslog(final int aNPriority, final String aSzMessage) {

		syslog(aNPriority, aSzMessage, m_Facility, m_Opt, m_Ident, false);
	}
	
	public Syslog(final String aSzIdent, final int aNLogOpt, final String aSzFacility) {
		 
		// An unknown facility name yields null here and a NullPointerException at intValue.
		final Integer nFac = Syslog.FACILITIES.get(aSzFacility);
		
		m_Ident = aSzIdent;
		
		m_Facility = nFac.intValue();
		
		m_Opt = aNLogOpt;
	}
	
	/**
	 * <p>
	 * Konstruktor mit Ident, Log-Optionen und numerischer Facility.
	 * </p>
	 * 
	 * @param <code>aSzIdent</code> String, nicht <code>null</code>
	 * @param <code>aNLogOpt</code> int
	 * @param <code>aNFacility</code> int
	 */
	public Syslog(final String aSzIdent, final int aNLogOpt, final int aNFacility) {

		m_Ident = aSzIdent;
		
		m_Facility = aNFacility;
		
		m_Opt = aNLogOpt;
	}

	/**
	 * The null message and zero priority are ignored on the exit-clean path, which only closes an
	 * open connection.
	 */
	@Override
	protected void finalize() throws Throwable {
		
		// Verbindung zum Log-Dienst schliessen
		syslog(0, null, m_Facility, m_Opt, m_Ident, true);
		super.finalize();
	}
}
