package mellevex.types.number;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedSSIZ;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

/**
 * <p>Title: Series Number</p>
 * <p>Description: </p>
 *
 * @version 1.0
 */
public class IMTypeSSIZ extends IMTypeNumber {


	/**
	 * Return String which will represent <code>value</code> parameter on the worklist
	 *
	 * @param value source value of the field
	 * @param colid
	 * @param row the result set
	 * @param extraParams specific parameters
	 * @param session coming for a specific user or service
	 * @return a string which can be the displayed in a table. Null values should be dealt with
	 * shall not return a null string.
	 */
	public String displayField(String value, String colid, Result row, Properties extraParams, Session session) {
		// The shared converter builds the text; here it is only HTML-encoded.
		String disp = EPTypeSharedSSIZ.convertDisplayText(value);
		return (Helper.htmlEncode(disp));
	}

	public String display(String value, Result row, Properties extraParams, Session session) {
		return(displayField(value, "", row, extraParams, session));
	}

}
