/*
 * An off/on enumeration based on IMTypelac whose read views, displayText and displayField, always
 * render an empty string.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public class IMTypeflac extends IMTypelac {
 
    static String[] VALUERANGE = new String[] { "off","on" };
    
    @Override
    public String displayText(Session s, String value) {
    	return "";
    }
    
    @Override
    public String displayField (String value,String field, Result row,Properties extraParams, Session session ) {
    	return "";
    }

	@Override
	public String[] enumValues() {
		return VALUERANGE;
	}

}
