package mellevex.util;

import java.io.File;

/**
 * IMProperties based implementation of configuration
 */
public class IMPropsConfiguration implements Configuration {

    private IMProperties content;

    public IMPropsConfiguration()
    {
        content = new IMProperties();
    }

    /**
     * Reads the properties from the given config file.
     * @param configFile the config file to read
     * @return always true
     */
    @Override
    public boolean load(File configFile)
    {
        // recRead failures are ignored, so this always reports success.
        content.recRead(configFile.getAbsolutePath());
        return true;
    }

    /**
     * The user file is read second, so its keys override the factory file's. A missing file is
     * skipped.
     */
    public boolean load(File factoryConfigFile, File userConfigFile)
    {
        content.recRead(factoryConfigFile.getAbsolutePath());
        content.recRead(userConfigFile.getAbsolutePath());
        return true;
    }

    public String getProperty(String property) {
        return content.getProperty(property);
    }

    public IMProperties getProperties() {
        return content;
    }
}
