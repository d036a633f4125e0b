/*
 * Lists the start-page keys from TabToolbox.STARTPAGESMAP as enumeration values and renders them
 * as a select that shows TabToolbox's display text for each key.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.TabToolbox;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * This class is one of the subclasses of XAXIMField.
 * It holds the enumeration of start pages, sorted by key.<BR>
 */
public final class IMTypeds extends IMTypeEnum
{
	public static String[] PAGES = TabToolbox.STARTPAGESMAP.keySet().toArray(new String[0]);
    static {
    	// The keys are sorted once at class load, so the options appear alphabetically by key
    	// rather than in the map's order.
    	Arrays.sort(PAGES);
    }

    public IMTypeds() {}

    public String[] enumValues() { return PAGES; }
    
    @Override
    public String input(String name,String value,boolean doJS, Session s,Properties extraPars) throws IOException {
    	String out="<SELECT name=\"qe_"+name.substring(3)+"\">";

		// A null value matches no key unless an empty key exists, so no option is preselected.
		if( value==null ) value="";
	
		for (int i=0;i<PAGES.length;i++) {
			String disp=TabToolbox.getDisplayed(PAGES[i]);
			// The option whose key exactly equals value is marked selected.
			out+="<option value=\""+
				PAGES[i]+"\""+(value.equals(PAGES[i])?" selected":"")+
				">"+
				disp+
				"</option>";
		}
		out+="</SELECT>";
		return out;
    }

}
