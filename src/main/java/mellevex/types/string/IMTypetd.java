/*
 * Renders a string value as HTML-encoded display text and usually wraps it in a link to
 * subjobs.jsp. The link filters by the value, the row's 1JID value and the result descriptor's
 * 1QUE filter. Plain text is returned instead when the value is null or the result's first ID
 * field is 1SII.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

public class IMTypetd extends IMTypeString {
    public IMTypetd() {
    }

    public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session) {
        String dispStat = Helper.htmlEncode(displayText(session, value));
        // A null value never gets a link, so only the encoded display text comes back.
        if(value == null) {
            return dispStat;
        } else {
            String[] idFields = resultSet.getIDFields();
            if(idFields != null && "1SII".equals(idFields[0])) {
                return dispStat;
            } else {
                String jobID = resultSet.getValue(session, "1JID");
                String queueFilter = resultSet.getDescriptor().getFilters().getProperty("1QUE");
                // Without a non-empty 1QUE filter the link carries the literal !Empty. For
                // example, a filter "Q1" gives "&qf_1QUE=Q1", while a missing or empty one gives
                // "&qf_1QUE=!Empty".
                String queuePart = "&qf_1QUE=!Empty";
                if(queueFilter != null && queueFilter.length() > 0) {
                    queuePart = "&qf_1QUE=" + Helper.URLEncodeUTF8(queueFilter);
                }

                // A missing job ID is written as the literal text null, so the qf_1JID parameter
                // is always present in the link.
                String jobPart = jobID == null ? "null" : Helper.URLEncodeUTF8(jobID);
                return "<A href=\"/melvilor/subjobs.jsp?qf_1SID=" + Helper.URLEncodeUTF8(value) + "&qf_1JID=" + jobPart + queuePart + "\">" + dispStat + "</A>";
            }
        }
    }
}
