package mellevex.jsputil;

import mellevex.util.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The Class PbupgradeConfiguration implements a default configuration in .txt format.
 */
public class PbupgradeConfiguration implements Configuration {

	/**
	 * This field is used in the version file to find the keys
	 * in order to retrieve the server version and the minimum viewer version.
	 */
	private static final String VERSION_PATTERN = "# $:";

	/** This map is used for hardcoding the key for those values we need to retrieve from this file. */
	private static final Properties VERSION_CONSTANTS = new Properties();

	static {
		VERSION_CONSTANTS.setProperty(PbupgradeConfigReader.SERVER_VERSION, "RealVersion");
		VERSION_CONSTANTS.setProperty(PbupgradeConfigReader.MIN_VERSION, "MinViewerVersion");
	}

	/** This map contains the values related with the keys. */
	private Map<String, String> versionMap = new HashMap<>();

	/**
	 * Instantiates a new Pbupgrade configuration.
	 */
	PbupgradeConfiguration() {
	}


	/* (non-Javadoc)
	 * @see mellevex.util.Configuration#load(java.io.File)
	 */
	@Override
	public boolean load(File versionFile) {
		// Returns false for a missing file or a read error, and true once the file has been
		// scanned, even if no version was found.
		boolean loaded = false;

		if (versionFile != null && versionFile.exists()) {
			try (BufferedReader brReader = new BufferedReader(new FileReader(versionFile))) {
				String currLine = null;
				String serverVersionType = PbupgradeConfigReader.SERVER_VERSION;
				String minVersionType = PbupgradeConfigReader.MIN_VERSION;
				String serverVersionFilePattern = getFileVersionPattern(serverVersionType);
				String minVersionFilePattern = getFileVersionPattern(minVersionType);

				if (serverVersionFilePattern != null && minVersionFilePattern != null) {
					while ((currLine = brReader.readLine()) != null) {
						if (currLine != null) {
							currLine = currLine.trim();
						}

						if (currLine != null && currLine.length() != 0) {
							int serverVersionBeginIndex = currLine.indexOf(serverVersionFilePattern);
							int minVersionBeginIndex = currLine.indexOf(minVersionFilePattern);
							String strServerVersion = versionMap.get(serverVersionType);
							String strMinViewerVersion = versionMap.get(minVersionType);

							// Reading stops as soon as both versions have a non-empty value.
							if (strServerVersion != null && strMinViewerVersion != null
									&& strServerVersion.length() > 0 && strMinViewerVersion.length() > 0) {
								break;
							}

							// A line with neither key that is a bare version number is taken as
							// the server version, and reading stops there.
							if (serverVersionBeginIndex == -1 && minVersionBeginIndex == -1 && ( currLine.matches("[\\d.]*") // plain version number
							         || currLine.matches("[\\d.]+[\\s]+[(]([Bb][Uu][Ii][Ll][Dd])[\\s]+[\\d.]+[)]") ) // version with build number (e.g. 2.7 (BUILD 2.7.0))
							   ) {
								versionMap.put(serverVersionType, currLine);
								break;
							} else {
								int lengthOfServerVersionFilePattern = serverVersionFilePattern.length();
								int lengthOfMinVersionFilePattern = minVersionFilePattern.length();

								// Needs text after the key, so a key with nothing after it leaves
								// the value unset.
								if (serverVersionBeginIndex != -1
										&& ((serverVersionBeginIndex + lengthOfServerVersionFilePattern) < currLine
												.length())) {
									serverVersionBeginIndex += lengthOfServerVersionFilePattern;
									strServerVersion = currLine.substring(serverVersionBeginIndex).trim();
									versionMap.put(serverVersionType, strServerVersion);
								}

								if (minVersionBeginIndex != -1
										&& ((minVersionBeginIndex + lengthOfMinVersionFilePattern) < currLine
												.length())) {
									minVersionBeginIndex += lengthOfMinVersionFilePattern;
									strMinViewerVersion = currLine.substring(minVersionBeginIndex).trim();
									versionMap.put(minVersionType, strMinViewerVersion);
								}
							}
						}
					}
					loaded = true;
				}
			} catch (IOException e) {
				return false;
			}
		}

		return loaded;
	}

	/**
	 * Return file version pattern.
	 *
	 * @param versionType
	 *            The version type.
	 * @return The file pattern for a given version type.
	 */
	private String getFileVersionPattern(String versionType) {
		String fileVersionPattern = "$";
		String propertyName = getFilePropertyName(versionType);

		if (propertyName == null || propertyName.length() == 0 || VERSION_PATTERN == null) {
			return null;
		}

		int patternIndex = VERSION_PATTERN.indexOf(fileVersionPattern);

		// The pattern must hold exactly one $; otherwise null is returned and load reads nothing.
		if (patternIndex != -1 && patternIndex == VERSION_PATTERN.lastIndexOf(fileVersionPattern)) {
			fileVersionPattern = VERSION_PATTERN.replace(fileVersionPattern, propertyName);
		} else {
			fileVersionPattern = null;
		}

		return fileVersionPattern;
	}

	/**
	 * Return the value that corresponds with the application version type.
	 *
	 * @param versionType
	 *            The version type to search.
	 * @return The property value.
	 */
	public String getVersionValue(String versionType) {
		if (versionType == null || versionType.length() == 0) {
			return null;
		}

		return versionMap.get(versionType);
	}

	/**
	 * Return the property name in the versionFile related with the application version type.
	 *
	 * @param versionType
	 *            The version type to search.
	 * @return The property name.
	 */
	private String getFilePropertyName(String versionType) {
		String propertyName = null;

		if (versionType != null) {
			propertyName = VERSION_CONSTANTS.getProperty(versionType);
		}

		return propertyName;
	}
}
