package mellevex.jsputil;

import mellevex.util.ConfigReader;
import mellevex.util.Configuration;

import java.io.File;

/**
 * The Class PbupgradeConfigReader is the wrapper of ConfigReader for the pbupgrade app.
 */
public final class PbupgradeConfigReader extends ConfigReader {

	/** This key is used to find out the server version in the version file. */
	public static final String SERVER_VERSION = "serverVersion";

	/** This key is used to find out the min version in the version file. */
	public static final String MIN_VERSION = "minVersion";
	
	/** This instance is used to make this class singleton. */
	private static PbupgradeConfigReader configReaderInstance = null;

	/**
	 * Instantiates a new PbupgradeConfigReader.
	 *
	 * @param userConfigFileName
	 *            The name of the user configuration file.
	 * @param factoryConfigFileName
	 *            The name of the factory configuration file.
	 */
	private PbupgradeConfigReader(String userConfigFileName, String factoryConfigFileName) {

		// The user file is handed to ConfigReader; the factory file stays null when no name is
		// given.
		super(userConfigFileName);

		if (factoryConfigFileName == null) {
			this.m_factoryConfigFile = null;
		} else {
			this.m_factoryConfigFile = new File(factoryConfigFileName);
		}
	}

	@Override
	protected Configuration createNewConfiguration() {
		return new PbupgradeConfiguration();
	}

	/**
	 * Gets the single instance of PbupgradeConfigReader.
	 *
	 * @param userConfigFileName
	 *            The name of the user configuration file.
	 * @param factoryConfigFileName
	 *            The name of the factory configuration file.
	 * @return single instance of PbupgradeConfigReader
	 */
	public static synchronized PbupgradeConfigReader getConfigReaderInstance(String userConfigFileName,
			String factoryConfigFileName) {
		// Only the first call's file names are used; later calls get the same instance whatever
		// they pass.
		if (configReaderInstance == null) {
			configReaderInstance = new PbupgradeConfigReader(userConfigFileName, factoryConfigFileName);
		}

		return configReaderInstance;
	}
}
