/*
 * Adds the USE_LOCATION choice to the time zone list offered for a user and makes it the default
 * value. addCustomOptions writes it as an extra OPTION, and setAllOptions puts its localized label
 * into the options and its key at the front of the returned values.
 */
package mellevex.types.enumeration;

import mellevex.util.Helper;

import java.util.Properties;

/**
 * User TimeZone.
 * Offers the constant USE_DEFAULT_VALUE = "USE_LOCATION" as an additional
 * custom option besides the time zones.
 */
public class IMTypeUTMZ extends IMTypetz 
{
    private static final String[] CUSTOM_OPTION_KEYS = new String[]{IMTypeUTMZ.USE_DEFAULT_VALUE};
    public static final String USE_DEFAULT_VALUE    = "USE_LOCATION";
    
    protected String getTzDefaultTValue() {
        return USE_DEFAULT_VALUE;
    }
    
    public static int getNumberOfCustomOptions(){
        return CUSTOM_OPTION_KEYS.length;
    }
    
    /**
     * Appends one OPTION per non-empty key, marked SELECTED when it equals value, with an
     * HTML-encoded localized label; returns USE_DEFAULT_VALUE whatever was selected.
     */
    protected String addCustomOptions(StringBuilder form, String value) {
		String sel;
        for (String strCustomOption: CUSTOM_OPTION_KEYS) {
        	if(strCustomOption == null || strCustomOption.length() == 0)
        		continue;      
 			sel = (value != null && value.equals(strCustomOption))? " SELECTED" : "";
 			String label = Helper.htmlEncode (getLocalizedMessageForCustomOption(strCustomOption), true);
			form.append("  <OPTION value=\""+strCustomOption+"\""+sel+">"+label+"\n");        	
        	}        	
        return USE_DEFAULT_VALUE;		     		
    }
    
    public String[] setAllOptions(Properties allOptionsProp) {
    	return setAllOptions(allOptionsProp,0);
    }
    
    public String[] setAllOptions(Properties allOptionsProp, int numberOfCustomOptions) {
    	
    	// adding limitation by numberOfCustomOptions is useless in this implementation
    	// the only custom option is always added
    	numberOfCustomOptions = CUSTOM_OPTION_KEYS.length;
    	
    	for(int i = 0; i < numberOfCustomOptions; i++){
    		allOptionsProp.setProperty(CUSTOM_OPTION_KEYS[i],getLocalizedMessageForCustomOption(CUSTOM_OPTION_KEYS[i]));        	
    	}
    	// The superclass gets the key count, then the leading entries of its result are
    	// overwritten with the keys, so with one key resultValues[0] is USE_LOCATION.
    	String[] resultValues = super.setAllOptions(allOptionsProp,numberOfCustomOptions);
    	for (int i = 0; i < numberOfCustomOptions; i++) {
    		resultValues[i] = CUSTOM_OPTION_KEYS[i];
    	}
    	return resultValues;    	
    }
}
