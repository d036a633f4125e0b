/*
 * Off/on enum whose values are "off" and "on", while both its text and field displays return an
 * empty string, so no value is ever shown.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public class IMTypeolac extends IMTypelac {
    
    /**
     * enumValues returns this same array instance.
     */
    static String[] VALUERANGE = {"off", "on"};

    public String displayText(Session session, String value) {
        return "";
    }
    public String displayField(String value, String field, Result row, Properties extraParams, Session session) {
  		return "";
    }
    public String[] enumValues() {
    	return VALUERANGE;
    }
}
