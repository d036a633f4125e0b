/*
 * Holds the auto-correction timeout in minutes as a string. It defaults to "10" before loading and
 * whenever the file has no CORRECTION_TIMEOUT entry, and load reads the file and always reports
 * success.
 */
package mellevex.dcprocessing;

import mellevex.util.Configuration;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

class AutoCorrectionTimeoutConfiguration implements Configuration {
    String timeout;

    public AutoCorrectionTimeoutConfiguration() {
        timeout = "10";
    }

    @Override
    public boolean load(File configFile) {
        IMProperties prp = new IMProperties();
        prp.recRead(configFile.getAbsolutePath());

        timeout = prp.getProperty("CORRECTION_TIMEOUT", "10");
        Helper.DEBUG("AutoCorrectionTimeoutConfiguration: timeout = " + timeout + " minutes");
        return true;
    }

    public String getTimeout() {
        return timeout;
    }
}
