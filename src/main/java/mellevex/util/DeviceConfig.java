/*
 * Loads, edits and saves per-device settings kept as key/value properties under DICOM_VAR, in
 * devices/<device>.cfg or, for a null device, in the shared pb-scp.cfg. A constructor fills the
 * fields in one of two ways: getSettingsFromWithDefault reads pb-scp.cfg and then the device file
 * and gives absent keys built-in defaults, while getSettingsFromWithNull reads the device file
 * only and leaves absent keys at an unset marker. Callers then use the setters, which report
 * whether a value changed, and save, which merges the fields back into the file through
 * fillSettings. The typed get/set helpers share one rule: an unset value removes its key, but only
 * in a device file. Static helpers validate user input and probe a cloud DICOM store.
 */
package mellevex.util;

import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Format;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class DeviceConfig {
	
	//Device special values:

	public static final int DC_INT_NULL = -256;
	
	//Device boolean flags
	
	public static enum DcBool{
		/**
		 * A three-state flag: NULL marks a setting that was not given, so it can be left out of a
		 * device file, while TRUE and FALSE are stored as 'true' and 'false'.
		 */
		NULL,
		TRUE,
		FALSE;
		public static DcBool toDcBool(Boolean b){
			if (b == null) return NULL;
			else if (b.booleanValue()) return TRUE;
			return FALSE;
		}
		public Boolean toBoolean(){
			switch(this){
				case TRUE: return Boolean.TRUE;
				case FALSE: return Boolean.FALSE;
				// NULL maps back to a null Boolean, so toDcBool(x.toBoolean()) returns x for every
				// constant.
				default: return null;
			}
		}
	}
	
	public static enum PropagateDeleteFlag{
		/**
		 * UNDEFINED is the unset state; fillSettings writes no key for it.
		 */
		UNDEFINED,
		ALWAYS,
		NEVER;
		/**
		 * An exact constant name such as 'NEVER' maps directly; otherwise 'true' gives ALWAYS,
		 * 'false' gives NEVER, and anything else gives UNDEFINED, null included because
		 * valueOf(null) throws and is caught.
		 */
		public static PropagateDeleteFlag getValueForString(String value){
			try{
				return valueOf(value);
			}catch(Throwable t){
				if ("true".equals(value)){
					return ALWAYS;
				}else if ("false".equals(value)){
					return NEVER;
				}else{
					return UNDEFINED;
				}
			}
		}
		/**
		 * A null Boolean gives UNDEFINED, matching how DcBool.toDcBool treats null.
		 */
		public static PropagateDeleteFlag getValueForBoolean(Boolean b){
			if (b == null) return UNDEFINED;
			else if (b.booleanValue()) return ALWAYS;
			return NEVER;
		}
		public Boolean toBoolean(){
			switch(this){
				case ALWAYS: return Boolean.TRUE;
				case NEVER: return Boolean.FALSE;
				default: return null;
			}
		}
	}
	
	/**
	 * Case-sensitive: 'true' and 'YES' give TRUE, 'false' and 'NO' give FALSE, and anything else,
	 * including 'yes' or null, gives NULL; getDcBoolValue uses the same mapping.
	 */
	public static DcBool stringToDcBool(String str){
		if ("true".equals(str) || "YES".equals(str)) return DcBool.TRUE;
		else if ("false".equals(str) || "NO".equals(str)) return DcBool.FALSE;
		return DcBool.NULL;
	}
	
	/**
	 * Integer.MAX_VALUE as rangeLow or Integer.MIN_VALUE as rangeHigh turns that bound off. A
	 * value that fails to parse and one that is out of range both end in the same IMException. For
	 * example, value '0' with range 1 to 10 and name 'Limit' gives 'Limit should be an integer
	 * between 1 and 10'.
	 */
	public static int convert2Int(String value, String name, int rangeLow, int rangeHigh) throws IMException{
		try{
			int v = Integer.parseInt(value);
			// Throwing here sends out-of-range values into the same catch as parse errors, so the
			// message is built in one place.
			if ((rangeLow != Integer.MAX_VALUE) && (v < rangeLow)) throw new Throwable();
			if ((rangeHigh != Integer.MIN_VALUE) && (v > rangeHigh)) throw new Throwable();
			return v;
		}catch(Throwable t){
			String msg = null;
			// The message names only the bounds in force: rangeLow 0 with no upper bound gives '
			// greater than or equal to 0'.
			if (rangeLow != Integer.MAX_VALUE) {
				if (rangeHigh != Integer.MIN_VALUE) {
					msg = " between "+rangeLow+" and "+rangeHigh;
				}else{
					msg = " greater than or equal to "+rangeLow;
				}
			}else{
				msg = " less than or equal to "+rangeHigh;
			}
			throw new IMException(name+" should be an integer"+msg);
		}
	}
	public static String convert2ID(String value, String name) throws IMException{
		// Rejects null, empty, and any value holding one of the listed characters (parentheses,
		// quotes, comma, space, backslash, newline, tab, =, # or @), with a localized message
		// naming the field.
		if ((value == null) || (value.length() <= 0) || Helper.containsAny(value, "()',\" \\\n\t=#@")){
			throw new IMException(LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_DEVICE_INVALID_CHARS", new Format[]{null},new Object[]{name}, false));
		}
		return value;
	}
	public static String convert2TS(String value, String name) throws IMException{
		// Only these seven exact, case-sensitive codes pass unchanged; anything else, null
		// included, throws.
		if ("xd".equals(value) || "xB".equals(value) || "xE".equals(value) || "xI".equals(value) || "xb".equals(value) || "xe".equals(value) || "xi".equals(value)){
			return value;
		}
		throw new IMException("Invalid value for "+name+": "+value);
	}
	/**
	 * With acceptNull, null or empty becomes ''; without it they fall through to the exception. A
	 * non-empty value passes unless it holds a listed character; this set has * where convert2ID's
	 * has @.
	 */
	public static String convert2AE(String value, String name, boolean acceptNull) throws IMException{
		if ((value == null) || (value.length() == 0)){
			if (acceptNull){
				return "";
			}
		}else{
			if (!Helper.containsAny(value, "()',\" \\\n\t=#*")){
				return value;
			}
		}
		throw new IMException(name+" should not be empty and may not contain ()',\" \\\n\t=#* characters.");
	}
	
	//Fields:
	String m_device;
	/**
	 * After an overriddenOnly load, each field holds either the file's value or its unset marker:
	 * null for strings, DcBool.NULL, DC_INT_NULL, or PropagateDeleteFlag.UNDEFINED.
	 */
	String m_preferredTS;
	String m_storescuFlags;
	DcBool m_caseInsensitive;
	DcBool m_emptyMatching;
	String m_hardEdit;
	String m_timeZone;
	DcBool m_removePrivateTags;
	int m_queryRetrieveLimit;
	String m_qrModel;
	String m_qrLevel;
	int m_sendTimeout;
	int m_receiveTimeout;
	int m_connectionTimeout;
	int m_waitTimeout;
	DcBool m_sendingUpdates;
	PropagateDeleteFlag m_propagateDelete;
	DcBool m_keepAliveBetweenStudies;
	DcBool m_triggerHL7Reports;
	DcBool m_cdWriter;
	DcBool m_passJobInfo;
	MigrationMode migrationMode;
	
	String getStringValue(Properties prp, String name, String defaultValue){
		return prp.getProperty(name, defaultValue);
	}
	/**
	 * A null value removes the key only for a device, so an unset device setting disappears from
	 * its file; for pb-scp.cfg (null m_device), the key already read is kept as it was.
	 */
	void setStringValue(Properties prp, String name, String value){
		if (value == null){
			if (m_device != null) prp.remove(name);
		}else{
			prp.setProperty(name, value);
		}
	}
	
	int getIntValue(Properties prp, String name, int defaultValue){
		int res = defaultValue;
		try{
			// An absent key passes null to parseInt, which throws just as a malformed number does,
			// so both fall back to defaultValue.
			res = Integer.parseInt(prp.getProperty(name));
		}catch(Throwable t){}
		return res;
	}
	void setIntValue(Properties prp, String name, int value){
		// DC_INT_NULL follows the same removal rule as a null string; any other int, including a
		// negative one, is written in decimal.
		if (value == DC_INT_NULL){
			if (m_device != null) prp.remove(name);
		}else{
			prp.setProperty(name, ""+value);
		}
	}
	
	DcBool getDcBoolValue(Properties prp, String name, DcBool defaultValue){
		String value = prp.getProperty(name);
		if ("true".equals(value) || "YES".equals(value)) return DcBool.TRUE;
		else if ("false".equals(value) || "NO".equals(value)) return DcBool.FALSE;
		else return defaultValue;
	}
	void setDcBoolValue(Properties prp, String name, DcBool value){
		// DcBool.NULL, or a null reference, writes nothing and removes the key only for a device,
		// as setStringValue does.
		if (value == DcBool.TRUE){
			prp.setProperty(name, "true");
		}else if (value == DcBool.FALSE){ 
			prp.setProperty(name, "false");
		}else if (m_device != null){
			prp.remove(name);
		}
	}
	
	/**
	 * An absent key returns defaultValue itself. A present one is split on separator with empty
	 * pieces dropped, so 'a,,b' with ',' gives [a, b] and an empty string gives an empty list.
	 */
	List<String> getListValue(Properties prp, String name, char separator, List<String> defaultValue){
		String value = prp.getProperty(name);
		if (value == null){
			return defaultValue;
		}else{
			List<String> values = new LinkedList<String>();
			for (String v : value.split(String.valueOf(separator))){
				if (!v.isEmpty()) values.add(v);
			}
			return values;
		}
	}
	/**
	 * Puts the separator before every element and then drops the first character: [a, b] with ','
	 * builds ',a,b' and stores 'a,b', and an empty list stores ''. A null list follows
	 * setStringValue's removal rule.
	 */
	void setListValue(Properties prp, String name, List<String> values, char separator){
		if (values == null){
			if (m_device != null) prp.remove(name);
		}else{
			StringBuilder sb = new StringBuilder(256);
			for (String v : values){
				(sb.append(String.valueOf(separator))).append(v);
			}
			if (sb.length() > 0){
				prp.setProperty(name, sb.substring(1));
			}else{
				prp.setProperty(name, "");
			}
		}
	}
	
	/**
	 * Whether the cloud DICOM store of these ids answers a search (nothing is asked when an id is
	 * empty); a failure is logged, as a settings save goes on with it.
	 */
	public static boolean pingDicomStore(String projectId, String cloudRegion, String datasetId, String dicomStoreId) {
		// Any null or empty id returns false before any request is made.
		for (String id : new String[] { projectId, cloudRegion, datasetId, dicomStoreId })
			if (id == null || id.isEmpty())
				return false;
		String path = "projects/" + projectId + "/locations/" + cloudRegion + "/datasets/" + datasetId + "/dicomStores/" + dicomStoreId;
		try {
			// A one-result study search serves as the probe; any exception, including one from
			// building the store, counts as no answer.
			new CloudDicomStore(path).searchForInstances("studies", Collections.singletonMap("limit", "1"));
			return true;
		} catch (Exception e) {
			Helper.ERRORLOG("DeviceConfig.pingDicomStore", "The cloud DICOM store " + path + " does not answer: " + e.getMessage());
			return false;
		}
	}

	//Read configuration file with absent properties filled null values
	protected void getSettingsFromWithNull(Properties cfg){
		// Every absent key keeps its unset marker, so the fields show only what the file sets
		// itself.
		m_preferredTS = getStringValue(cfg, "TRANSFER_SYNTAX", null);
		m_storescuFlags = getStringValue(cfg, "STORESCU_FLAG", null);
		m_caseInsensitive = getDcBoolValue(cfg, "CASE_INSENSITIVE", DcBool.NULL);
		m_emptyMatching = getDcBoolValue(cfg, "EMPTY_MATCHING", DcBool.NULL);
		m_hardEdit = getStringValue(cfg, "HARD_EDIT", null);
		m_timeZone = getStringValue(cfg, "TIME_ZONE", null);
		m_removePrivateTags = getDcBoolValue(cfg, "REMOVE_PRIVATE_TAGS", DcBool.NULL);
		m_queryRetrieveLimit = getIntValue(cfg, "QUERY_RETRIEVE_LIMIT", DC_INT_NULL);
		m_qrModel = getStringValue(cfg, "MODEL", null);
		m_qrLevel = getStringValue(cfg, "LEVEL", null);
		m_sendTimeout = getIntValue(cfg, "SEND_TIMEOUT", DC_INT_NULL);
		m_receiveTimeout = getIntValue(cfg, "RECEIVE_TIMEOUT", DC_INT_NULL);
		m_connectionTimeout = getIntValue(cfg, "CONNECTION_TIMEOUT", DC_INT_NULL);
		m_waitTimeout = getIntValue(cfg, "WAIT_TIMEOUT", DC_INT_NULL);
		m_sendingUpdates = getDcBoolValue(cfg, "SENDING_UPDATES", DcBool.NULL);
		// An absent key gives null here, which getValueForString turns into UNDEFINED through the
		// caught valueOf failure.
		m_propagateDelete = PropagateDeleteFlag.getValueForString(getStringValue(cfg, "PROPAGATE_DELETE", null));
		m_keepAliveBetweenStudies = getDcBoolValue(cfg, "KEEP_ALIVE_BETWEEN_STUDIES", DcBool.NULL);
		m_triggerHL7Reports = getDcBoolValue(cfg, "TRIGGER_HL7_REPORT", DcBool.NULL);
		m_cdWriter = getDcBoolValue(cfg, "CD_WRITER", DcBool.NULL);
		m_passJobInfo = getDcBoolValue(cfg, "PASS_JOB_INFO", DcBool.NULL);
		migrationMode = MigrationMode.fromConfig(getStringValue(cfg, "MIGRATION_MODE", null), null);
	}
	
	//Read configuration file with default values
	protected void getSettingsFromWithDefault(Properties cfg){
		// Keys absent from cfg get these built-in defaults.
		m_preferredTS = getStringValue(cfg, "TRANSFER_SYNTAX", "xe");
		m_storescuFlags = getStringValue(cfg, "STORESCU_FLAG", "-R");
		m_caseInsensitive = getDcBoolValue(cfg, "CASE_INSENSITIVE", DcBool.TRUE);
		m_emptyMatching = getDcBoolValue(cfg, "EMPTY_MATCHING", DcBool.FALSE);
		m_hardEdit = getStringValue(cfg, "HARD_EDIT", "AUTO");
		// The default zone is the JVM's default at load time, so it can differ from host to host.
		m_timeZone = getStringValue(cfg, "TIME_ZONE", TimeZone.getDefault().getID());
		m_removePrivateTags = getDcBoolValue(cfg, "REMOVE_PRIVATE_TAGS", DcBool.FALSE);
		m_queryRetrieveLimit = getIntValue(cfg, "QUERY_RETRIEVE_LIMIT", 200);
		m_qrModel = getStringValue(cfg, "MODEL", "STUDY");
		m_qrLevel = getStringValue(cfg, "LEVEL", "STUDY");
		m_sendTimeout = getIntValue(cfg, "SEND_TIMEOUT", 30);
		m_receiveTimeout = getIntValue(cfg, "RECEIVE_TIMEOUT", 30);
		m_connectionTimeout = getIntValue(cfg, "CONNECTION_TIMEOUT", 30);
		m_waitTimeout = getIntValue(cfg, "WAIT_TIMEOUT", 30);
		m_sendingUpdates = getDcBoolValue(cfg, "SENDING_UPDATES", DcBool.TRUE);
		// SENDING_UPDATES must be read first because the PROPAGATE_DELETE default depends on it:
		// only an explicit FALSE gives NEVER, while TRUE (also its own default) gives ALWAYS.
		String defaultPD = (m_sendingUpdates == DcBool.FALSE) ? PropagateDeleteFlag.NEVER.name() : PropagateDeleteFlag.ALWAYS.name();
		m_propagateDelete = PropagateDeleteFlag.getValueForString(getStringValue(cfg, "PROPAGATE_DELETE", defaultPD));
		m_keepAliveBetweenStudies = getDcBoolValue(cfg, "KEEP_ALIVE_BETWEEN_STUDIES", DcBool.TRUE);
		m_triggerHL7Reports = getDcBoolValue(cfg, "TRIGGER_HL7_REPORT", DcBool.FALSE);
		m_cdWriter = getDcBoolValue(cfg, "CD_WRITER", DcBool.FALSE);
		m_passJobInfo = getDcBoolValue(cfg, "PASS_JOB_INFO", DcBool.FALSE);
		migrationMode = MigrationMode.fromConfig(getStringValue(cfg, "MIGRATION_MODE", null));
	}
	
	//Init device settings with nulls
	void initNull(){
		IMProperties cfg = new IMProperties();
		// With no device nothing is read, so every field ends up unset.
		if (m_device != null) cfg.recRead(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+m_device+".cfg");
		getSettingsFromWithNull(cfg);
	}
	
	//Init device settings with default values
	void initDefault(){
		IMProperties cfg = new IMProperties();
		// pb-scp.cfg is read into the same properties before the device file, so the device file
		// is applied after the shared settings.
		cfg.recRead(IMEnvBase.getEnv("DICOM_VAR")+"/pb-scp.cfg");
		if (m_device != null) cfg.recRead(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+m_device+".cfg");
		getSettingsFromWithDefault(cfg);
	}
	
	//Constructor - init device settings with default values, null device means PACs settings in "pb-scp.cfg"
	public DeviceConfig(String device) { this(device, false); }
	
	/**
	 * overriddenOnly selects initNull, which reads the device file alone and leaves unset markers.
	 * Otherwise initDefault reads the shared and device files and fills gaps with defaults.
	 */
	public DeviceConfig(String device, boolean overriddenOnly){
		m_device = device;
		if (overriddenOnly){
			initNull();
		}else{
			initDefault();
		}
	}
	
	//Write this device settings into 'cfg' properties, null values are removed for devices
	protected void fillSettings(Properties cfg){
		setStringValue(cfg, "TRANSFER_SYNTAX", m_preferredTS);
		setStringValue(cfg, "STORESCU_FLAG", m_storescuFlags);
		setDcBoolValue(cfg, "CASE_INSENSITIVE", m_caseInsensitive);
		setDcBoolValue(cfg, "EMPTY_MATCHING", m_emptyMatching);
		setStringValue(cfg, "HARD_EDIT", m_hardEdit);
		setStringValue(cfg, "TIME_ZONE", m_timeZone);
		setDcBoolValue(cfg, "REMOVE_PRIVATE_TAGS", m_removePrivateTags);
		setIntValue(cfg, "QUERY_RETRIEVE_LIMIT", m_queryRetrieveLimit);
		setStringValue(cfg, "MODEL", m_qrModel);
		setStringValue(cfg, "LEVEL", m_qrLevel);
		setIntValue(cfg, "SEND_TIMEOUT", m_sendTimeout);
		setIntValue(cfg, "RECEIVE_TIMEOUT", m_receiveTimeout);
		setIntValue(cfg, "CONNECTION_TIMEOUT", m_connectionTimeout);
		setIntValue(cfg, "WAIT_TIMEOUT", m_waitTimeout);
		setDcBoolValue(cfg, "SENDING_UPDATES", m_sendingUpdates);
		// UNDEFINED becomes null, so a device file drops the key rather than storing 'UNDEFINED'.
		String dfValue = (m_propagateDelete == PropagateDeleteFlag.UNDEFINED) ? null : m_propagateDelete.name();
		setStringValue(cfg, "PROPAGATE_DELETE", dfValue);
		setDcBoolValue(cfg, "KEEP_ALIVE_BETWEEN_STUDIES", m_keepAliveBetweenStudies);
		setDcBoolValue(cfg, "TRIGGER_HL7_REPORT", m_triggerHL7Reports);
		setDcBoolValue(cfg, "CD_WRITER", m_cdWriter);
		setDcBoolValue(cfg, "PASS_JOB_INFO", m_passJobInfo);
		setStringValue(cfg, "MIGRATION_MODE", (migrationMode == null) ? null : migrationMode.getConfigValue());
		// VERSION is written as '2' on every fill, whatever the file held before.
		setStringValue(cfg, "VERSION", "2");
	}
	
	//Write device settings in configuration file
	public final void save(){
		// The existing file is read first, so keys that fillSettings does not manage stay in cfg
		// when it is written back.
		IMProperties cfg = new IMProperties();
		String configFileName = (m_device == null) ? IMEnvBase.getEnv("DICOM_VAR")+"/pb-scp.cfg" : IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+m_device+".cfg";
		cfg.recRead(configFileName);
		fillSettings(cfg);
        cfg.recWrite(configFileName);
        // Runs after every write, for the shared file as well as device files.
        ConfigQR.generateQRConfig();
	}
	
	//Delete configuration file
	public static final boolean deleteConfigFile(String deviceId){
		// Returns true only when the file existed and was deleted; a null id or any exception,
		// such as an I/O failure, gives false.
		boolean result = false;
		if (deviceId == null) {
			return result;
		}
		Path configFilePath = Paths.get(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+deviceId+".cfg");
		try {
			result = Files.deleteIfExists(configFilePath);
		}catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	//Does device configuration file exist?
	public final boolean configFileExists(){
		boolean result = false;
		// A null device, which stands for the shared pb-scp.cfg, always reports false here.
		if (m_device == null) {
			return result;
		}
		File file = new File(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+m_device+".cfg");
		result = file.exists();
		return result;
	}
	
	//Getters
	public String getPreferredTS() { return m_preferredTS; }
	/**
	 * Getters return unset markers as they are, so callers of an overriddenOnly instance must
	 * handle null, DcBool.NULL and DC_INT_NULL.
	 */
	public String getStorescuFlags() { return m_storescuFlags; }
	public DcBool getCaseInsensitive() { return m_caseInsensitive; }
	public DcBool getEmptyMatching() { return m_emptyMatching; }
	public String getHardEdit() { return m_hardEdit; }
	public String getTimeZone() { return m_timeZone; }
	public DcBool getRemovePrivateTags() { return m_removePrivateTags; }
	public int getQueryRetrieveLimit() { return m_queryRetrieveLimit;}
	public String getQrModel() { return m_qrModel; }
	public String getQrLevel() { return m_qrLevel; }
	public int getSendTimeout() { return m_sendTimeout; }
	public int getReceiveTimeout() { return m_receiveTimeout; }
	public int getConnectionTimeout() { return m_connectionTimeout; }
	public int getWaitTimeout() { return m_waitTimeout; }
	public DcBool getSendingUpdates() { return m_sendingUpdates; }
	public PropagateDeleteFlag getPropagateDelete() { return m_propagateDelete; }
	public DcBool getKeepAliveBetweenStudies() { return m_keepAliveBetweenStudies; }
	public DcBool getTriggerHL7Reports() { return m_triggerHL7Reports;}
	public DcBool getCDWriterFlag() { return m_cdWriter; }
	public DcBool getPassJobInfoFlag() { return m_passJobInfo; }
	public MigrationMode getMigrationMode() { return migrationMode; }
		
	//Setters, return (true) if value is changed else (false)
	public boolean setPreferredTS(String preferredTS){
		// Strings compare by content, with null handled: null to null is no change, and null to
		// 'x' is a change. The new value is stored either way.
		boolean isChanged = (null == preferredTS) ? (null != m_preferredTS) : !preferredTS.equals(m_preferredTS);
		m_preferredTS = preferredTS;
		return isChanged;
	}
	public boolean setStorescuFlags(String storescuFlags){
		boolean isChanged = (null == storescuFlags) ? (null != m_storescuFlags) : !storescuFlags.equals(m_storescuFlags);
		m_storescuFlags = storescuFlags;
		return isChanged;
	}
	public boolean setCaseInsensitive(DcBool caseInsensitive){
		// DcBool constants compare by identity, which is enough for enum values.
		boolean isChanged = (caseInsensitive != m_caseInsensitive);
		m_caseInsensitive = caseInsensitive;
		return isChanged;
	}
	public boolean setEmptyMatching(DcBool emptyMatching){
		boolean isChanged = (emptyMatching != m_emptyMatching);
		m_emptyMatching = emptyMatching;
		return isChanged;
	}
	public boolean setHardEdit(String hardEdit){
		boolean isChanged = (null == hardEdit) ? (null != m_hardEdit) : !hardEdit.equals(m_hardEdit);
		m_hardEdit = hardEdit;
		return isChanged;
	}
	public boolean setTimeZone(String timeZone){
		boolean isChanged = (null == timeZone) ? (null != m_timeZone) : !timeZone.equals(m_timeZone);
		m_timeZone = timeZone;
		return isChanged;
	}
	public boolean setRemovePrivateTags(DcBool removePrivateTags){
		// equals gives the same result here as the == used by the other flag setters.
		boolean isChanged = (null == removePrivateTags) ? (null != m_removePrivateTags) : !removePrivateTags.equals(m_removePrivateTags);
		m_removePrivateTags = removePrivateTags;
		return isChanged;
	}
	public boolean setQueryRetrieveLimit(int queryRetrieveLimit){
		// DC_INT_NULL compares as an ordinary number, so setting it on an already unset field
		// reports no change.
		boolean isChanged = (queryRetrieveLimit != m_queryRetrieveLimit);
		m_queryRetrieveLimit = queryRetrieveLimit;
		return isChanged;
	}
	public boolean setQrModel(String qrModel){
		boolean isChanged = (null == qrModel) ? (null != m_qrModel) : !qrModel.equals(m_qrModel);
		m_qrModel = qrModel;
		return isChanged;
	}
	public boolean setQrLevel(String qrLevel){
		boolean isChanged = (null == qrLevel) ? (null != m_qrLevel) : !qrLevel.equals(m_qrLevel);
		m_qrLevel = qrLevel;
		return isChanged;
	}
	public boolean setSendTimeout(int sendTimeout){
		boolean isChanged = (sendTimeout != m_sendTimeout);
		m_sendTimeout = sendTimeout;
		return isChanged;
	}
	public boolean setReceiveTimeout(int receiveTimeout){
		boolean isChanged = (receiveTimeout != m_receiveTimeout);
		m_receiveTimeout = receiveTimeout;
		return isChanged;
	}
	public boolean setConnectionTimeout(int connectionTimeout){
		boolean isChanged = (connectionTimeout != m_connectionTimeout);
		m_connectionTimeout = connectionTimeout;
		return isChanged;
	}
	public boolean setWaitTimeout(int waitTimeout){
		boolean isChanged = (waitTimeout != m_waitTimeout);
		m_waitTimeout = waitTimeout;
		return isChanged;
	}
	public boolean setSendingUpdates(DcBool sendingUpdates){
		boolean isChanged = (sendingUpdates != m_sendingUpdates);
		m_sendingUpdates = sendingUpdates;
		return isChanged;
	}
	public boolean setPropagateDelete(PropagateDeleteFlag propagateDelete){
		boolean isChanged = (propagateDelete != m_propagateDelete);
		m_propagateDelete = propagateDelete;
		return isChanged;
	}
	public boolean setKeepAliveBetweenStudies(DcBool keepAlive){
		boolean isChanged = (keepAlive != m_keepAliveBetweenStudies);
		m_keepAliveBetweenStudies = keepAlive;
		return isChanged;
	}
	public boolean setTriggerHL7Reports(DcBool triggerORU){
		boolean isChanged = (triggerORU != m_triggerHL7Reports);
		m_triggerHL7Reports = triggerORU;
		return isChanged;
	}
	public boolean setCDWriterFlag(DcBool newValue) { 
		boolean isChanged = (newValue != m_cdWriter);
		m_cdWriter = newValue;
		return isChanged;
	}
	public boolean setPassJobInfoFlag(DcBool newValue) {
		boolean isChanged = (newValue != m_passJobInfo);
		m_passJobInfo = newValue;
		return isChanged;
	}
	public boolean setMigrationMode(MigrationMode newValue) { 
		boolean isChanged = (migrationMode != newValue);
		migrationMode = newValue;		
		return isChanged;
	}
	
}
