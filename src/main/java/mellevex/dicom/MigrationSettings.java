package mellevex.dicom;

import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;

/**
 * Provides read-through getter/setter access to the MigrationAgeThreshold and MigrationMode properties
 * stored in the self.rec file.
 */
public class MigrationSettings {

	/**
	 * Singleton cache of self.rec; lastUpdated is compared against the reader so external edits
	 * trigger a reload.
	 */
	IMPropsConfigReader selfRecReader;
	long lastUpdated;
	MigrationMode migrationMode;
	int ageThreshold;
	private static final MigrationSettings SETTINGS = new MigrationSettings();

	private MigrationSettings() {
		selfRecReader = IMEnv.getConfigReader(IMEnvBase.getEnv("CONF") + "/self.rec");
		selfRecReader.checkAndLoad();
		ageThreshold = -1;

		IMProperties selfRec = ((IMPropsConfiguration) selfRecReader.getConfiguration()).getProperties();
		// One-time conversion of the OldUnsolicited property: a non-negative integer, e.g. "30",
		// becomes MigrationAgeThreshold=30 with PROCESS_ONLY mode; any value is then removed and
		// the file rewritten.
		if (selfRec.containsKey("OldUnsolicited")) {
			// We have a stale OldUnsolicited property but we don't have
			// MigrationAgeThreshold set, so convert it.
			if (!selfRec.containsKey("MigrationAgeThreshold")) {
				int age = -1;
				try {
					age = Integer.parseInt(selfRec.getProperty("OldUnsolicited"));
				}
				catch (NumberFormatException e) {
				}
				if (age >= 0) {
					selfRec.setProperty("MigrationAgeThreshold",
						selfRec.getProperty("OldUnsolicited"));
					selfRec.setProperty("MigrationMode",
						MigrationMode.PROCESS_ONLY.getConfigValue());
				}
			}
			// even if the age is invalid, OldUnsolicited is not used anymore
			selfRec.remove("OldUnsolicited");
			selfRec.setUseGenericHeader(false);
			selfRec.recWrite(IMEnvBase.getEnv("CONF") + "/self.rec", null);
			// Invalidating and reloading makes the reader see the file just written before load()
			// reads it.
			selfRecReader.invalidate();
			selfRecReader.checkAndLoad();
		}

		load();
	}

	private void load() {
		// -1 stays when MigrationAgeThreshold is missing or not an integer.
		ageThreshold = -1;

		lastUpdated = selfRecReader.getLastUpdated();
		IMProperties selfRec = ((IMPropsConfiguration) selfRecReader.getConfiguration()).getProperties();
		migrationMode = MigrationMode.fromConfig(selfRec.getProperty("MigrationMode"));
		try {
			ageThreshold = Integer.parseInt(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "MigrationAgeThreshold"));
		}
		catch (NumberFormatException e) {
		}
	}

	private void checkAndReload() {
		// Reloads when the reader just loaded new content or its timestamp differs from the one
		// captured by the last load().
		if (selfRecReader.checkAndLoad() == 1 || lastUpdated != selfRecReader.getLastUpdated()) {
			load();
		}
	}

	/**
	 * Gets the singleton instance of the MigrationSettings.
	 *
	 * @return the MigrationSettings singleton.
	 */
	public static MigrationSettings get() {
		SETTINGS.checkAndReload();
		return SETTINGS;
	}

	/**
	 * Gets the migrationMode value.
	 *
	 * @return the migrationMode value.
	 */
	public MigrationMode getMigrationMode() {
		return migrationMode;
	}

	/**
	 * Gets the ageThreshold value.
	 *
	 * @return the ageThreshold value.
	 */
	public int getAgeThreshold() {
		return ageThreshold;
	}

	/**
	 * Sets the migrationMode and ageThreshold values.  If the mode is null or FULL, then
	 * both values will be cleared and the migration will be disabled.
	 *
	 * @param processMode  the new migrationMode property.  If this value is null or FULL
	 * 					   then the properties will be removed, disabling the migration.
	 * @param age          the new ageThreshold property.
	 */
	public void setMigrationMode(MigrationMode processMode, int age) {
		IMProperties selfRec = ((IMPropsConfiguration) selfRecReader.getConfiguration()).getProperties();
		if (processMode == null || processMode == MigrationMode.FULL) {
			// null or FULL migration mode will disable migration
			selfRec.remove("MigrationMode");
			selfRec.remove("MigrationAgeThreshold");
		} else {
			selfRec.setProperty("MigrationAgeThreshold", Integer.toString(age));
			selfRec.setProperty("MigrationMode", processMode.getConfigValue());
		}
		selfRec.setUseGenericHeader(false);
		selfRec.recWrite(IMEnvBase.getEnv("CONF") + "/self.rec", null);
		// Only invalidates; cached values refresh on the next get() call.
		selfRecReader.invalidate();
	}
}
