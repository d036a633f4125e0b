package mellevex.util;

import java.io.File;

/**
 * The content of a configuration file, read by a ConfigReader when the file changes.
 */
public interface Configuration
{
    /**
     * Reads the configuration from the file.
     *
     * @return true when it was read; on false the reader keeps the previous content
     */
    boolean load(File configFile);
}
