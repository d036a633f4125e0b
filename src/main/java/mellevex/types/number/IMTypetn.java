package mellevex.types.number;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

public class IMTypetn extends IMTypeNumber {

	public IMTypetn() {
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
		// No value means no link to the tasks.
		if (sDisp==null) {
			return dispStat;
		}
		String jobID=wr.getValue(s,"1JID");
		String queueFilter = wr.getDescriptor().getFilters().getProperty("1QUE");
		String queuePart="&qf_1QUE=!Empty";
		if (queueFilter!=null && queueFilter.length()>0) {
			queuePart="&qf_1QUE="+Helper.URLEncodeUTF8(queueFilter);
		}
		String ret="<A href=\"/melvilor/tasksnew.jsp?qf_1JID="+jobID+queuePart;
		
		// Correct link to SubTask if the SubJob has multiple instances
		String[] idFields = wr.getIDFields();
		// When the first ID field is "1SII", the link also filters on subjob ID so it targets that
		// instance.
		if (idFields != null && "1SII".equals(idFields[0])) {
			String subjobID=wr.getValue(s,"1SID");
			// subjobID is appended without URL encoding.
			ret+="&qf_1SID="+subjobID;
		}
		return ret+"\">"+dispStat+"</A>";
	}


}
