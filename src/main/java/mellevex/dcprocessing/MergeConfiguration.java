package mellevex.dcprocessing;

import mellevex.util.Configuration;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * MergeConfiguration containes the merge configuration.
 */
/*package public*/ class MergeConfiguration implements Configuration {
	Hashtable<String, MergeFlag> theConfig;
	String[] m_hardFields = null;
	String[] m_softFields = null;
	
	/**
	 * Constructs a empty configuration
	 */
	public MergeConfiguration() {
		theConfig = new Hashtable<String, MergeFlag>();
	}

	/**
	 * Reads the merge config from the specified configuration file.
	 *
	 * @param configFile configuration file
	 * @return false, if there was an error while reading the config file, else true
	 * @see Configuration
	 */
	@Override
	public boolean load(File configFile) {
		Hashtable<String, MergeFlag> config = new Hashtable<String,MergeFlag>();
		try {
			// Each line is a field id and an optional type; a missing type means hard, e.g. "PANM
			// S".
			BufferedReader br = new BufferedReader(new FileReader(configFile));
			String line = null;

			while (null != (line = br.readLine())) {
				if ("".equals(line.trim()) || line.trim().startsWith("#")) {
					continue;
				}
				try {
					StringTokenizer st = new StringTokenizer(line, " ");
					String colid = st.nextToken();
					String type = "H"; // default is hard
					if (st.hasMoreTokens()) {
						type = st.nextToken();
					}
					config.put(colid, new MergeFlag(type));
				} catch (java.lang.Throwable th2) {
					Helper.DEBUG("readMergeConfig " + Helper.throwable2String(th2));
				}
			}
			br.close();
		} catch (java.lang.Throwable th) {
			Syslog.debugLog("MergeConfigReader", "load() EXCEPTION" + th.toString());
			// On a read error the previous configuration is kept.
			return false;
		}

		// Attach to instance
		theConfig = config;

		// Update hard and soft field lists
		ArrayList<String> hard = new ArrayList<String>();
		ArrayList<String> soft = new ArrayList<String>();
		for (String fld : theConfig.keySet() ) {
			MergeFlag mf = theConfig.get(fld);
			if (mf.getSource() == MergeFlag.Source.RIS) {
				if (mf.isTemporary()) {
					soft.add(fld);
				} else {
					hard.add(fld);
				}
			}
		}
		// Empty lists leave the old arrays in place instead of null, so a reload that removes
		// every hard or soft field keeps the previous ones.
		if(!hard.isEmpty()) {
			Syslog.debugLog("MergeConfigReader", "load() has Hard fields");
			m_hardFields = hard.toArray(new String[hard.size()]);
		}
		if(!soft.isEmpty()) {
			Syslog.debugLog("MergeConfigReader", "load() has Soft fields");
			m_softFields = soft.toArray(new String[soft.size()]);
		}
		return true;
	}

	/**
	 * @return	Hard modifiable fields with empty values.
	 */
	public String[] getHardFields() {
		String rval = (m_hardFields==null) ? "NULL" : "NOT NULL";
		Syslog.debugLog("MergeConfigReader","getHardFields() returns " + rval);
		return m_hardFields;
	}

	/**
	 * @return	Soft modifiable fields with empty values.
	 */
	public String[] getSoftFields() {
		String rval = (m_softFields==null) ? "NULL" : "NOT NULL";
		Syslog.debugLog("MergeConfigReader","getSoftFields() returns " + rval);
		return m_softFields;
	}

	/**
	 * Returns the MergeFlag for the specified field.
	 *
	 * @param field dicom field
	 * @return MergeFlag, null if field is not known
	 */
	public MergeFlag getMergeFlag(String field) {
		if (theConfig == null) {
			return null;
		}
		return theConfig.get(field);
	}

	/**
	 * Returns the hashtable that contains the merge config
	 *
	 * @return	Merge configuration
	 */
	Hashtable<String, MergeFlag> getConfig() {
		return theConfig;
	}
}
