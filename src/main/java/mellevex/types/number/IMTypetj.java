package mellevex.types.number;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

/**
 * <p>Title: SubJob</p>
 * <p>Description: Link to the subjobs of a job</p>
 */

public class IMTypetj extends IMTypeNumber {

	public IMTypetj() {
		super();
	}
	
	/**
	 * Return String which will represent <code>sDisp</code> parameter on the worklist
	 *
	 * @param sDisp the value of this field comming from ResultSet
	 * @param colid the database name of this field
	 * @param wr the result set
	 * @param ep specific parameters, or null if not known
	 * @param s Session
	 * @return a string which can be the displayed in a table. Null values should be dealt with
	 * shall not return a null string.
	 */

	public String displayField(String sDisp, String colid, Result wr,
										Properties ep, Session s){
		String dispStat = Helper.htmlEncode(displayText(s,sDisp));
		// Without a value, plain text is returned with no subjob link.
		if (sDisp==null) {
			return dispStat;
		}
		String IDvalue=wr.getValue(s,"1JID");
		String queueFilter = wr.getDescriptor().getFilters().getProperty("1QUE");
		// With no queue filter on the list, the link filters on a non-empty queue.
		String queuePart="&qf_1QUE=!Empty";
		if (queueFilter!=null && queueFilter.length()>0) {
			queuePart="&qf_1QUE="+Helper.URLEncodeUTF8(queueFilter);
		}
		// IDvalue goes into the URL without encoding; only the queue filter is URL-encoded.
		return "<A href=\"/melvilor/subjobs.jsp?qf_1JID="+IDvalue+queuePart+"\">"+dispStat+"</A>";
	}


}
