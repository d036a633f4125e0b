package mellevex.jsputil;

/**
 * Converts MLAC expiry between the config file form, in seconds, and the settings form, in whole
 * days.
 */
public class MlacExpiryConfig {

    public static final int DEFAULT_MLAC_EXPIRY = 30*24*60*60; // 30 days in seconds

    private int expiryInSeconds;

    public MlacExpiryConfig(int expiryInSeconds) {
        this.expiryInSeconds = expiryInSeconds;
    }

    /**
     * Return expiry time in seconds
     * to be used in config file
     */
    public String getConfigFileValue() {
        return getConfigFileValue(this.expiryInSeconds);
    }

    /**
     * Return expiry time in seconds
     * to be used in config file
     */
    public static String getConfigFileValue(int expiryInSeconds) {
        return String.valueOf(expiryInSeconds);
    }

    /**
     * Return expiry time in days
     * to be used in dotcom settings
     */
    public String getSettingValue() {
        return getSettingValue(expiryInSeconds);
    }

    /**
     * Return expiry time in days
     * to be used in dotcom settings
     */
    public static String getSettingValue(int expiryInSeconds) {
        // Integer division truncates partial days: 100000 seconds gives "1".
        return String.valueOf((int)(expiryInSeconds/60/60/24));
    }

    /**
     * Set the expiry time in seconds
     * from config file value
     * @param expiry config file value (expiry in seconds)
     */
    public void setValueFromConfigFile(String expiry) {
        expiryInSeconds = getValueFromConfigFile(expiry);
    }

    /**
     * Get the expiry time in seconds
     * from config file value
     * @param expiry config file value (expiry in seconds)
     * @return expiry value in seconds (int)
     */
    public static int getValueFromConfigFile(String expiry) {
        // Throws NumberFormatException on null or non-numeric text.
        return Integer.valueOf(expiry);
    }

    /**
     * Set the expiry time period in seconds
     * from dotcom setting value. the value in dotcom settings is in days.
     * @param expiry setting value (expiry in days)
     */
    public void setValueFromSetting(String expiry) {
        expiryInSeconds = getValueFromSetting(expiry);
    }

    /**
     * Get the expiry time period in seconds
     * from dotcom setting value. the value in dotcom settings is in days.
     * @param expiry setting value (expiry in days)
     * @return expiry value in seconds (int)
     */
    public static int getValueFromSetting(String expiry) {
        // Days times 86400 overflows int above 24855 days; e.g. 30 gives 2592000.
        return Integer.valueOf(expiry)*60*60*24;
    }
}
