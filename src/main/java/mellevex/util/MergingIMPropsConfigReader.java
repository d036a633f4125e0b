/*
 * Reloads configuration from a user file and a factory file as one unit, loading both together
 * into a fresh configuration object; when either file is absent the base class handles the check
 * instead.
 */
package mellevex.util;

public class MergingIMPropsConfigReader extends IMPropsConfigReader {

    public MergingIMPropsConfigReader(String userConfigFileName,
                                      String factoryConfigFileName) {
        super(userConfigFileName, factoryConfigFileName);
    }

    public int checkAndLoad() {
        // if both config files exists then they should be checked relative to each other
        // otherwise we let the base class do it.
        if (m_configFile.exists() && m_factoryConfigFile.exists()) {

            // The newer of the two timestamps is compared, so touching either file reloads both; 2
            // means unchanged, 1 loaded, 0 load failed.
            long lastModified = Math.max(m_configFile.lastModified(), m_factoryConfigFile.lastModified());

            if (lastModified == m_lastUpdated) {
                return 2;
            }

            if (load()) {
                // Stored only on success, so a failed load is retried on the next call while the
                // previous configuration stays in place.
                m_lastUpdated = lastModified;
                return 1;
            } else {
                return 0;
            }
        } else {
            return super.checkAndLoad();
        }
    }

    private final boolean load() {
        var config = new IMPropsConfiguration();
        var result = config.load(m_factoryConfigFile, m_configFile);
        if (result) {
            m_configuration = config;
        }
        return result;
    }
}
