/*
 * Renders a string value as HTML-encoded display text. Unless the value is null or the result's
 * first ID field is 1JII, the text is wrapped in a link to jobs.jsp that filters by the value and
 * by the descriptor's 1QUE filter.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

public class IMTypeti extends IMTypeString {
    public IMTypeti() {
    }

    public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session) {
        String dispStat = Helper.htmlEncode(displayText(session, value));
        if(value == null) {
            return dispStat;
        } else {
            String[] idFields = resultSet.getIDFields();
            // Rows whose first ID field is 1JII get plain text rather than a link.
            if(idFields != null && "1JII".equals(idFields[0])) {
                return dispStat;
            } else {
                String queueFilter = resultSet.getDescriptor().getFilters().getProperty("1QUE");
                // An absent or empty 1QUE filter falls back to !Empty, so the link always names a
                // queue filter.
                String queuePart = "&qf_1QUE=!Empty";
                if(queueFilter != null && queueFilter.length() > 0) {
                    queuePart = "&qf_1QUE=" + Helper.URLEncodeUTF8(queueFilter);
                }

                // The value is URL-encoded for the query string, while dispStat was HTML-encoded
                // for the link text.
                return "<A href=\"/melvilor/jobs.jsp?qf_1JID=" + Helper.URLEncodeUTF8(value) + queuePart + "\">" + dispStat + "</A>";
            }
        }
    }
}
