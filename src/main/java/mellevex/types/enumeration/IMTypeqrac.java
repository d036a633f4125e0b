package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

/**
 *
 *	This extension of IMTypelac displays nothing and offers only the off/on values.
 *
 */

public class IMTypeqrac extends IMTypelac {
    /**
     * Offered only as report choices; displayText and displayField render nothing for any value.
     */
    static String[] VALUERANGE={"off","on"};

    /**
     * Should not be displayed with text
     */
    @Override
    public String displayText(Session session,String value) {
        return "";
    }
    
    /**
     * Should not be displayed in the report in any way
     */
    @Override
    public String displayField(String value,
			       String field,
			       Result row,
			       Properties extraParams,
			       Session session) {
	return "";
    }

    /**
     * For the report purposes simulate off/on state behavior.
     */
    @Override
    public String[] enumValues() {
	return VALUERANGE;
    }
    
}
