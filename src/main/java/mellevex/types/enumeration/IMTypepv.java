/*
 * Supplies the two password revalidation choices, change and admin, as a radio field type with
 * localized labels.
 */
package mellevex.types.enumeration;

import mellevex.util.LocalizedMessage;

import java.util.Properties;

/**
 *
 *	This class implements the PASSWORD_REVALIDATE_CHANGE and PASSWORD_REVALIDATE_ADMIN 
 *
 */

public class IMTypepv extends IMTypeRadio {
    
    public static final String REVALIDATE_CHANGE = "change";
    public static final String REVALIDATE_ADMIN = "admin";

    private static String[] valueRange = {REVALIDATE_CHANGE,
					  REVALIDATE_ADMIN};
    
    private static Properties STAT_SHORT = new Properties();
    	
    static {
	STAT_SHORT.setProperty(REVALIDATE_CHANGE, "PASSWORD_REVALIDATE_CHANGE");
	STAT_SHORT.setProperty(REVALIDATE_ADMIN, "PASSWORD_REVALIDATE_ADMIN");    	 
    }

    @Override
    public String[] enumValues() {
	return valueRange; 
    }

    @Override
    public String[] dispValues() {
	// Labels follow the order of valueRange, change first and then admin.
	return new String[] {LocalizedMessage.getSimpleMessage("PASSWORD_REVALIDATE_CHANGE"),
			     LocalizedMessage.getSimpleMessage("PASSWORD_REVALIDATE_ADMIN")};
    }

    @Override
    public Properties getProps() {
	// Maps each stored value to its message key; these are the same keys that dispValues
	// localizes.
	return STAT_SHORT;
    }
}
