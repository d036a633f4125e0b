package mellevex.dcprocessing;

import mellevex.imsession.IMEnvBase;
import mellevex.util.ConfigReader;
import mellevex.util.Configuration;

/**
 * Retrieves the timeout values for auto-correction from a configuration 
 * file (timeout.cfg)
 */
class AutoCorrectionConfigReader extends ConfigReader {

    /**
     * Constructor.
     * Sets the configuration file location
     */
    public AutoCorrectionConfigReader() {
        super(IMEnvBase.getEnv("CONF") + "/timeout.cfg");
    }

    /**
     * @see mellevex.util.ConfigReader#createNewConfiguration()
     */
    @Override
    protected Configuration createNewConfiguration() {
        return new AutoCorrectionTimeoutConfiguration();
    }
}
