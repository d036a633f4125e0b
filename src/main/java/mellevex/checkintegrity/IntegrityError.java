package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Properties;

/**
	The base abstract class for integrity errors.<br><br>
*/
public abstract class IntegrityError extends CIObject implements Comparable<IntegrityError>,Serializable {
	private static final long serialVersionUID = 690770600449547220L;

	/**
	 * Priorities are keyed by fully qualified class name and stored as strings; the constructor
	 * parses them with Integer.parseInt, so each value must be a decimal integer or construction
	 * throws NumberFormatException.
	 */
	protected static Properties m_PRIORITIES = new Properties();
	static {
		// Lower numbers sort first in compareTo, so errors are ordered by these values, e.g.
		// OwnershipConsistencyError (100) comes before CommitReferenceError (200).
		m_PRIORITIES.setProperty("mellevex.checkintegrity.OwnershipConsistencyError", "100");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.CommitReferenceError",		"200");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.CommitDevReferenceError",		"205");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.FwdReferenceError",			"210");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ArchiveGetReferenceError",	"220");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.QrGetReferenceError",			"230");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ArchiveReferenceError",		"240");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.DeviceReferenceError",		"250");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ChildReferenceError",			"260");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ForwardReferenceError",		"270");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.AutoRetrieveReferenceError",	"290");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.TaskNotFoundForReferenceError","300");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.TaskFoundError",				"310");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.UnRegisteredObjectError",		"400");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.DcRegReferenceError",			"410");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.AutoFwdReferenceError",		"420");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.OTEntryWithoutObjectFileError","430");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.StudyDirEmptyError",			"440");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.NoStudyDirRefCountEntry",		"450");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ObjectDatabaseReferenceError","455");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.NoRefCountFileError",			"460");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.MissingStudyTableEntryError",	"470");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.DeletedFlagMismatch",			"480");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.StorescpRegReferenceError",	"510");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.MultipleDatabaseReferences",	"530");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.StudyDirReferenceEmpty",		"540");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.FolderEntryWithoutReference",	"600");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.DBAndStudyTableReferencesDiff","620");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ProcessModeStudyDBMismatch",	"640");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.CWLDatabaseReferenceError",	"700");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.CWLStudyDirReferenceError",	"710");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.UnknownReferenceError",		"900");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ArchiveError",				"950");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.DeletedFlagMismatchError",	"960");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.StorestateOwnerInconsistency","961");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.StudyDirRefCountFileCountMismatch","962");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ShortcutError",				"963");
		m_PRIORITIES.setProperty("mellevex.checkintegrity.ShortcutReferenceError",		"964");
		// A class with no entry here gets 999, which places it after ArchiveError-style entries
		// (950 to 964) but before UnhandledIntegrityError (1000).
		m_PRIORITIES.setProperty("mellevex.checkintegrity.UnhandledIntegrityError",		"1000");
	}

	protected static final int CHECK_IN_ARCHIVE  =	 280;
	protected static final int DB_AND_STUDY_TABLE_REFERENCES_DIFF = 620;

	public static final int	RECOVER_OK		= 0;
	public static final int	RECOVER_LATER	= 1;
	public static final int	RECOVER_ERROR	= 2;

	//	WATCH OUT: kívül ne tegyünk olyasmit, ami Serializable-ná teszi (az ErrorList-hez) az osztályt
	//	pl. OutputStream típus-tagokat!

	//!	local priority of the inconsistency (set automatically through m_PRIORITIES on new creation)
	protected int		m_priority;
	//!	the device reporting the error (is set automatically to the own id)
	protected String	m_deviceId;
	//! the name of the configuration setting which should contain the recovery method
	protected String	m_settingName;
	//! the valid values for the configuration setting
	protected HashSet<String> m_validSettings;
	//! the configuration setting used for the recovery
	protected String	m_settingValue;
	//! the name of the recovery method to be used, equals the settingValue, if the value was one of the settingValues
	//  is NULL, if the setting was not set, or no method was determined
	protected String	m_recoveryMethod;
	//!	set if the error was ignored and is only reported as a warning
	protected boolean	m_isWarning;

	public IntegrityError() {
		this(null);
	}

	IntegrityError(Writer outs) {
		super(outs);
		m_deviceId = DotcomConfig.selfId();
		// Uses the runtime class name, so a subclass gets its own priority without overriding
		// anything.
		m_priority = Integer.parseInt(m_PRIORITIES.getProperty(this.getClass().getName(), "999"));
		m_isWarning = false;
		m_recoveryMethod = null;
		m_settingName	 = null;
		m_validSettings  = new HashSet<String>();
		m_settingValue	 = null;
	}

	protected boolean isWarning() {
		return m_isWarning;
	}

	public String getSettingName() { 
		return m_settingName; 
	}
	
	public HashSet<String> getValidSettings() { 
		return m_validSettings; 
	}
	
	public String getSettingValue() { 
		return m_settingValue; 
	}
	
	public String getRecoveryMethod() { 
		return m_recoveryMethod; 
	}

	/**
	 * Marks the error as a warning and returns 0, which equals RECOVER_OK, so an ignored error
	 * counts as handled.
	 */
	protected int ignore() {
		m_isWarning = true;
		return 0;
	}

	public abstract String toString(); 

	//! Prints the informations of the object to the supplied Writer.
	
	public final void print(Writer out) throws IOException {
		// The first line always carries the reporting device id; the bracketed lines below depend
		// on whether a configuration setting applies.
		out.write(m_deviceId + ": " + toString() + "\n");
		if (m_settingName != null) {
			out.write("    [" + "Configuration setting: '" + m_settingName + "'. Valid values: " + m_validSettings.toString() + " or 'ignore']\n");
			out.write("    [");
			if (m_settingValue == null) {
				out.write("No value set for this setting in the config file.");
			} else {
				out.write("Configured value: '" + m_settingValue + "'.");
			}
			if (m_recoveryMethod != null) {
				out.write(" Recovery method is '" + m_recoveryMethod + "'.");
			}
			out.write("]\n");
		} else {
			out.write("    [" + "No configuration setting for this inconsistency]\n");
			if (m_recoveryMethod != null) {
				// This line has no trailing newline of its own; the final write below supplies it.
				out.write("    [" + "Recovery method is '" + m_recoveryMethod + "']");
			}
		}
		out.write("\n");
	}

	//! Processes the error.
	/**
	 * @param session		Session for authenticating the archive operations (the source system)
	 * @param errorList		The list of the errors, also supplying the configuration settings
	 *
	 * @return - RECOVER_OK 	if the error was ignored, or the result of the recovery
	 *		   - RECOVER_LATER 	if this inconsistency is to be recovered by another error
	 *		   - RECOVER_ERROR 	if some error occurred, no recovery method was set, or only checking is done
	 * @exception IOException
	 * @exception SQLException
	 */
	public final int handle(Session session, ErrorList errorList) throws IOException, SQLException, IMException{
		// The recovery method must be calculated first, because print and the checks below read
		// m_settingName, m_settingValue and m_recoveryMethod set by it.
		int res = calcRecoveryMethod(errorList);
		if (m_debugOut != null)
			print(m_debugOut);

		if(res == RECOVER_ERROR){
			DEBUG("calcRecoveryMethod() returned error");
			return RECOVER_ERROR;
		}
		if (res == RECOVER_LATER) {
			DEBUG("calcRecoveryMethod() returned this inconsistency to be recovered by other error");
			return RECOVER_LATER;
		}
		// Any code other than the three RECOVER_ constants is treated as an error rather than
		// passed on.
		if (res != RECOVER_OK) {
			DEBUG("calcRecoveryMethod() returned invalid code");
			return RECOVER_ERROR;
		}
		if (m_recoveryMethod == null) {
			DEBUG("calcRecoveryMethod() returned OK, but no recovery method was set");
			return RECOVER_ERROR;
		}
		if ("ignore".equals(m_recoveryMethod)) {
			DEBUG("Ignoring error");
			return ignore();
		} else {
			// Check the check mode:
			if (errorList.isCheckOnly()) {
				DEBUG("Recovery method would be used in recovery mode is: " + m_recoveryMethod);
				return RECOVER_ERROR;
			}
			return recover(session);
		}
	}

	//!	Calculates the recovery method for the error and stores it in m_recoveryMethod. Should return
	// RECOVER_LATER, if this inconsistency is to be recovered by another error, RECOVER_OK, if the
	// recovery method was determined, and RECOVER_ERROR, if an error occurred.
	public abstract int calcRecoveryMethod(ErrorList errorList) throws IOException, SQLException, IMException;

	//!	Recovers the error. Returns RECOVER_ERROR/RECOVER_OK/RECOVER_LATER depending on the result of the recovery.
	public abstract int recover(Session session) throws IOException, SQLException, IMException;

	/**
	 * Orders by priority, then by device id with null before any id. The priority difference
	 * cannot overflow with the configured range (100 to 1000, default 999).
	 */
	public int compareTo(IntegrityError ie){
		if(this.m_priority != ie.m_priority)
			return this.m_priority - ie.m_priority;
		else{
			if(this.m_deviceId == null)
				if(ie.m_deviceId == null)
					return 0;
				else
					return -1;
			else
				if(ie.m_deviceId == null)
					return 1;
				else
					return this.m_deviceId.compareTo(ie.m_deviceId);
		}
	}
}
