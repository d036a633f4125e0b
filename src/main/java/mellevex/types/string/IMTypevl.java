/*
 * Builds an HTML textarea for editing a string field, sized from extra parameters and optionally
 * preceded by the markup from inputOldValue.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class IMTypevl extends IMTypeString {
    public IMTypevl() {
    }

    public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager fm, boolean doJS, Session session) throws IOException {
        String fullValue = value;
        String ret = "";
        // The inputOldValue markup is added only when doJS is false; its last argument says
        // whether extraPar contains EmptyInit.
        if(!doJS) {
            ret = ret + this.inputOldValue(field, fullValue, extraPar, extraPar.containsKey("EmptyInit"));
        }

        // rows and cols default to 5 and 20 and are inserted into the tag as given, without
        // quotes.
        String rows = extraPar.getProperty("rows", "5");
        String cols = extraPar.getProperty("cols", "20");
        // The value is HTML-encoded, so markup inside it shows as text within the textarea.
        return ret + "<TEXTAREA NAME=\"qe_" + field + "\" WRAP=\"SOFT\" rows=" + rows + " cols=" + cols + ">" + Helper.htmlEncode(fullValue) + "</TEXTAREA>";
    }
}
