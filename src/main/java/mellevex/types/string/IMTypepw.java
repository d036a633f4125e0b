/*
 * Validates new passwords before storing them and renders a script-driven password input.
 */
package mellevex.types.string;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.PasswordToolbox;
import mellevex.types.IMType;
import mellevex.util.JSHelper;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class IMTypepw extends IMTypeString {

	@Override
	public IMType.FldResult setValue(Map<String, IMType.FldValue> taglist, String name, String value){
		if ((taglist == null) || (name == null )|| (value == null))  return(new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed setValue()"));
		// Only the UPWD field is accepted. Any throwable from checkNewPassword turns its message
		// into an error result and skips the parent's setValue.
		if (!"UPWD".equals(name)) {
			return(new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed for UPWD: "+name));
		}
			try {
				PasswordToolbox.checkNewPassword(value);
			} catch (Throwable t){
				return(new IMType.FldResult(IMType.RESULTCODE.ERROR,t.getMessage()));
			}
		return(super.setValue(taglist,name, value));
	}

    @Override
    public String input(String name, String value, boolean dojs, Session session, Properties extraPars) throws IOException{
		// The first three characters, such as "qi_", are dropped from the name. origValue must be
		// present, and when the value equals it no value is passed to writePasswordInput.
		final String shortName = name.substring(3);
		final String origValue = extraPars.getProperty("origValue");
		String valuePart =origValue.equals(value) ? "" : ","+JSHelper.toJSON(value);
		String out =
			  "<script language=\"javascript\">"
			+ "writePasswordInput(\"qe_" +shortName + "\"" + valuePart + " );"
			+ "registerInput( '" + shortName + "', 'simpleQE' );"
			+ "</script>"
		;
		return out;
	 }
}
