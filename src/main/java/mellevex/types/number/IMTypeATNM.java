package mellevex.types.number;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.ViewAttachments;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Title: Schedules</p>
 * <p>Description: Number of attachments</p>
 *
 * @version 1.0
 */
public class IMTypeATNM extends IMTypeNumber {

	/**
	 * Check attachment: DICOM SC of right type
	 */
	public static String isSCAttachmentClause(){
		return
			// restricting SOP Class UID to SC instances
			"("+
			"("+
			"("+
			" ANY_VALUE(SOPCLUID) = '1.2.840.10008.5.1.4.1.1.7'"+
			" OR ANY_VALUE(SOPCLUID) = '1.2.840.10008.5.1.4.1.1.7.1'"+
			" OR ANY_VALUE(SOPCLUID) = '1.2.840.10008.5.1.4.1.1.7.2'"+
			" OR ANY_VALUE(SOPCLUID) = '1.2.840.10008.5.1.4.1.1.7.3'"+
			" OR ANY_VALUE(SOPCLUID) = '1.2.840.10008.5.1.4.1.1.7.4'"+
			" )"+
			" AND "+
			"("+
			" ANY_VALUE(CONVTYPE) = 'WSD' OR ANY_VALUE(CONVTYPE) = 'SD'"+
			" )"+
			")"+
			" IS TRUE"+ // NULL results count as false
			")";
	}

	/**
	 * Check attachment: PDF encapsulated
	 */
	public static String isPDFAttachmentClause(){
		return
			"( "+
				"ANY_VALUE(SOPCLUID) = '1.2.840.10008.5.1.4.1.1.104.1'"+
				" IS TRUE"+ // NULL results count as false
			" )";
	}

	/**
	 * Check attachment: DICOM SC or PDF encapsulated
	 */
	public static String isAttachmentClause(){
		return "( "+isSCAttachmentClause()+" OR "+isPDFAttachmentClause()+" )";
	}

	/**
	 * Adds attachments list link
	 */
	public String displayField(String sDisp, String colid, Result wr,
			Properties ep, Session s){
		String studyUID = wr.getValue(s,"SYUI");
		int numVisibleAttachments = 0;
		try{
			ViewAttachments viewAttachments  = ViewAttachments.createVA(studyUID);
			// If counting fails, the error is logged and the count stays 0, so the cell still
			// renders.
			numVisibleAttachments = viewAttachments.getAttachmentCount(s, AttachmentManager.LOCATION.TECHVIEW, true);
		}catch(Exception e){
			Helper.ERRORLOG("typeATNM:display",Helper.throwable2String(e));
		}
		String dispValue = Helper.htmlEncode(displayText(s,sDisp)+" ("+numVisibleAttachments+")");
		if (ep!=null && wr instanceof WorklistResult) {
			if ( StudyToolbox.isOrder(studyUID) ) {
				// No link when the order has no attachment redirect
				try{
					// Only called to see if it throws; when it does, the order gets plain text and
					// no link.
					RedirectToolbox.getOrderAttachmentRedirect(s, studyUID);
				}catch(IMException imEx){
					return dispValue;
				}
			} 
			return "<A HREF=\"/cases/attachments.jsp?cStudy="+Helper.URLEncodeUTF8(studyUID)+"\">"+dispValue+"</A>";
		}
		return dispValue;
	}

	/**
	 * Check if study has associated attachment
	 * @param studyUID - study instance uid
	 * @throws IMException
	 * @throws SQLException
	 */
	public static boolean hasAttachment(String studyUID) throws IMException, SQLException {
		try(
			SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
				"SELECT NUMOFATT, SRCSTUDY from "+EntryLayoutFactory.studyTable+" WHERE STYIUID=?", studyUID
			);
			ResultSet resAtt = sps.executeQuery();
		){
			if(resAtt.next()){

				int numofatt = resAtt.getInt("NUMOFATT");
				// A stored count above zero is enough; the scheduler lookup below is skipped.
				if (0 < numofatt) return true; // we already have confirmation

				// otherwise check the source study through the scheduler
				Vector<AttachmentManager.SchedulerAttachment> schedulerAttachments = null;
				if (DotcomConfig.selfDevice().hasScheduler()){
					schedulerAttachments = AttachmentManager.listAttachmentsForStudy(resAtt.getString("SRCSTUDY"));
				}
				// Any non-null list counts as having attachments, even an empty one; without a
				// scheduler this is always false.
				return null != schedulerAttachments;
			}
			// An unknown study is an error, not "no attachment".
			throw new RuntimeException("Studyiuid '"+studyUID+"' not found in database.");
		}
	}
}
