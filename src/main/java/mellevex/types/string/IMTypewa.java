/*
 * Maps a stored value to one of three display words: no stays no, a value with no & or whose text
 * before the first & is warning shows yes, and anything else shows error. displayField may strip
 * the text up to the first & before displayText classifies the value.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public class IMTypewa extends IMTypeString {
    public IMTypewa() {
    }

    public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session) {
        // With neither a result set nor extra params, the raw value goes straight to displayText,
        // so its own prefix decides the word.
        if(resultSet == null && extraParams == null) {
            return this.displayText(session, value);
        } else if(!"no".equals(value)) {
            // Otherwise the text up to and including the first & is dropped first. For example,
            // "fail&detail" becomes "detail", which has no &, so displayText returns yes.
            int midpos = value.indexOf("&");
            if(midpos != -1) {
                value = value.substring(midpos + 1, value.length());
            }

            return this.displayText(session, value);
        } else {
            return this.displayText(session, value);
        }
    }

    public String displayText(Session session, String value) {
        if("no".equals(value)) {
            return value;
        } else {
            // A value without & counts as the warning subtype. So "x" gives yes, "warning&a" gives
            // yes and "fail&a" gives error.
            int midpos = value.indexOf("&");
            String subtype;
            if(midpos == -1) {
                subtype = "warning";
            } else {
                subtype = value.substring(0, midpos);
            }

            return "warning".equals(subtype)?"yes":"error";
        }
    }

    /**
     * A null tag or value yields an empty string, so nothing is emitted for that tag.
     */
    protected String createModFileTag(String tag, String vr, String value) {
        return tag != null && value != null?"-t \"(" + tag + ")\" -r LO -v \"" + value + "\"\n":"";
    }
}
