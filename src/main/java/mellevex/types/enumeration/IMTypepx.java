/*
 * Supplies the three password expiry choices (never, days and logins) as a radio field type that
 * stores the lowercase constants and shows localized labels.
 */
package mellevex.types.enumeration;

import mellevex.util.LocalizedMessage;

import java.util.Properties;

/**
 *
 *	This class implements the PASSWORD_EXPIRE_NEVER, PASSWORD_EXPIRE_DAYS and PASSWORD_EXPIRE_LOGINS fields
 *
 */

public class IMTypepx extends IMTypeRadio {
    
    public static final String EXPIRE_NEVER = "never";
    public static final String EXPIRE_DAYS = "days";
    public static final String EXPIRE_LOGINS = "logins";

    /**
     * This order sets the order of the choices, and dispValues lists its labels in the same order.
     */
    private static String[] valueRange = {EXPIRE_NEVER,
					  EXPIRE_DAYS,
					  EXPIRE_LOGINS};

    private static Properties STAT_SHORT = new Properties();
    	
    static {
	STAT_SHORT.setProperty(EXPIRE_NEVER,		"PASSWORD_EXPIRE_NEVER");
	STAT_SHORT.setProperty(EXPIRE_DAYS,		"PASSWORD_EXPIRE_DAYS");
	STAT_SHORT.setProperty(EXPIRE_LOGINS,		"PASSWORD_EXPIRE_LOGINS");
    }

    @Override
    public String[] enumValues() {
	return valueRange; 
    }

    @Override
    public String[] dispValues() {
	// Builds fresh localized labels on each call, so they follow the current message lookup.
	return new String[] {LocalizedMessage.getSimpleMessage("PASSWORD_EXPIRE_NEVER"),
			     LocalizedMessage.getSimpleMessage("PASSWORD_EXPIRE_DAYS"),
			     LocalizedMessage.getSimpleMessage("PASSWORD_EXPIRE_LOGINS")};
    }

    @Override
    public Properties getProps() {
	// Maps each stored value to its message key, the same keys that dispValues localizes.
	return STAT_SHORT;
    }
}
