package mellevex.types.number;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.ViewAttachments;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
    presents number of attachments of a study. 
*/
public class IMTypeATNM extends IMTypeNumber {


	public static final String PDF_SOP_CLASS = "1.2.840.10008.5.1.4.1.1.104.1";
	static final String SC_SOP_CLASS = "1.2.840.10008.5.1.4.1.1.7";
	static final String MULTI_SC_SOP_CLASS = "1.2.840.10008.5.1.4.1.1.7.4";


	/** Returns "Study has a Secondary Capture attachment"-clause.
	*/
	public static String isSCAttachmentClause() {
		return "((( SOPCLUID = '"+SC_SOP_CLASS+"' OR SOPCLUID = '"+MULTI_SC_SOP_CLASS+"' ) AND ( CONVTYPE = 'WSD' OR CONVTYPE = 'SD' )) IS TRUE)";
	}
	
	/** Returns "Study has a PDF attachment"-clause.
	*/
	public static String isPDFAttachmentClause() {
		return "( SOPCLUID = '"+PDF_SOP_CLASS+"' IS TRUE )";
	}

	
	/** Returns "Study has a Secondary Capture attachment"-clause for usage in group results.
	*/
	public static String isSCAttachmentClauseGroup() {
		return "((( MAX(SOPCLUID) = '"+SC_SOP_CLASS+"' OR MAX(SOPCLUID) = '"+MULTI_SC_SOP_CLASS+"' ) AND ( MAX(CONVTYPE) = 'WSD' OR MAX(CONVTYPE) = 'SD' )) IS TRUE)";
	}
	
	/** Returns "Study has a PDF attachment"-clause for usage in group results.
	*/
	public static String isPDFAttachmentClauseGroup() {
		return "( MAX(SOPCLUID) = '"+PDF_SOP_CLASS+"' IS TRUE )";
	}
	
	
	/** Returns "Study has a Secondary Capture or PDF attachment"-clause.
	*/
	public static String isAttachmentClause() {
		return "( "+isSCAttachmentClause()+" OR "+isPDFAttachmentClause()+" )";
	}
	
	/** Returns "Study has a Secondary Capture or PDF attachment"-clause for usage in group results.
	*/
	public static String isAttachmentClauseGroup() {
		return "( "+isSCAttachmentClauseGroup()+" OR "+isPDFAttachmentClauseGroup()+" )";
	}
	

    public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session)  {
        String studyUID = resultSet.getValue(session, "SYUI");
	    
        int numVisibleAttachments=0;
        try {        
			final ViewAttachments viewAttachments = ViewAttachments.createVA(studyUID);
			numVisibleAttachments = viewAttachments.getAttachmentCount(session, AttachmentManager.LOCATION.TECHVIEW, true);
		}
		catch (Exception e) {
			Helper.ERRORLOG("typeATNM:display", Helper.throwable2String(e));
		}
		
		String dispValue = displayText(session, value)+" ("+numVisibleAttachments+")";
		dispValue = Helper.htmlEncode(dispValue);
		
  		//With extraParams in a worklist, the value links to the attachments page
  		if (extraParams!=null && resultSet instanceof WorklistResult) {

            // Orders without an attachment redirect get no link.
            if (StudyToolbox.isOrder(studyUID)) {
                try {
                    RedirectToolbox.getOrderAttachmentRedirect(session, studyUID);
                } catch (IMException imEx) {
                    return dispValue;
                }
            }
        
  			 return("<A HREF=\"/cases/attachments.jsp?cStudy="+
  			  Helper.URLEncodeUTF8(studyUID)+"\">" + dispValue + "</A>");
  		}
  		else {
  			return dispValue;
  		}
    }


	
	/**
	returns true if a study has an attachment.
	*/
	public static boolean hasAttachment(String study)  throws IMException, SQLException {
		
		final PreparedStatement stAtt = IMEnv.getDB().prepareStatement(

    	"SELECT NUMOFATT, SRCSTUDY from "+ EntryLayoutFactory.studyTable +" WHERE STYIUID=?");
		stAtt.setString(1, study);
		final  ResultSet resAtt = stAtt.executeQuery();
    	

		if (!resAtt.next()) throw new RuntimeException("Studyiuid '"+study+"' not found in database.");
		if (resAtt.getInt("NUMOFATT") > 0) { // we have an attachment here, no further checks necessary
			return true;			
		} else {
			Vector<AttachmentManager.SchedulerAttachment> schedulerAttachments = null;
			if (DotcomConfig.selfDevice().hasScheduler()) {
				schedulerAttachments = AttachmentManager.listAttachmentsForStudy(resAtt.getString("SRCSTUDY"));
			}
			return (schedulerAttachments != null);
		}	
	}

}
