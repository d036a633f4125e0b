package mellevex.util;

import java.io.File;

/**
 * Reloads a configuration only when the file's modification time changes. The factory file is used
 * when the user file is missing.
 */
public abstract class ConfigReader
{
    public static final int CHECKLOAD_ERROR = 0;
    public static final int CHECKLOAD_CHANGED = 1;
    public static final int CHECKLOAD_OK = 2;

    protected File m_configFile;
    // factory config is used when the config file doesn't exist
    protected File m_factoryConfigFile;
    long m_lastUpdated;
    /**
     * Replaced only by a successful load or a clear, so a failed load keeps the previous content.
     */
    Configuration m_configuration;

    public ConfigReader(String configFileName)
    {
        m_configFile = new File(configFileName);
        m_configuration = createNewConfiguration();
        m_lastUpdated = 0;
    }

    public ConfigReader(String userConfigFileName, String factoryConfigFileName)
    {
        this(userConfigFileName);
        m_factoryConfigFile = new File(factoryConfigFileName);
    }

    public Configuration getConfiguration()
    {
        return m_configuration;
    }

    protected abstract Configuration createNewConfiguration();

    /**
     * Returns CHANGED when content was reloaded or cleared, OK when nothing needs doing, and ERROR
     * when the load failed.
     */
    public int checkAndLoad()
    {
        // The choice is made on each call, so a user file created later takes precedence on the
        // next check.
        File confFile = !m_configFile.exists() && m_factoryConfigFile != null ?
            m_factoryConfigFile : m_configFile;

        if (!confFile.exists())
        {
            if (m_lastUpdated == 0L)
            {
                // nothing was loaded before, nothing changed
                return CHECKLOAD_OK;
            }
            else
            {
                // this is a change, we have to clear
                if (clear())
                {
                    // cleared the content. Lastupdated is cleared too!!! (we have to re-read
                    // it later!)
                    m_lastUpdated = 0L;
                    return CHECKLOAD_CHANGED;
                }
                else
                    return CHECKLOAD_ERROR;
            }
        }

        // ok we have config file. Do we need to load it?
        long lastModified = confFile.lastModified();
        // An exact match of the time is required. Any different time, even an older one, triggers
        // a reload.
        if (lastModified == m_lastUpdated)
        {
            // If this is the case, content is still loaded.
            return CHECKLOAD_OK;
        }
        // content has beed changed, load it
        if (load(confFile))
        {
            m_lastUpdated = lastModified;
            return CHECKLOAD_CHANGED;
        }
        else
        {
            // the last updated time stays unchanged, so loading is retried on the next call
            return CHECKLOAD_ERROR;
        }
    }

    /**
     * Forces the next checkAndLoad to reload, unless the file's time happens to be 0.
     */
    public final void invalidate()
    {
        m_lastUpdated  = 0;
    }

    private final boolean clear()
    {
        m_configuration = createNewConfiguration();
        return true;
    }

    private final boolean load(File confFile)
    {
        Configuration config = createNewConfiguration();
        boolean result = config.load(confFile);
        if (result)
            m_configuration = config;
        return result;
    }

    public final long getLastUpdated()
    {
        return m_lastUpdated;
    }
}
