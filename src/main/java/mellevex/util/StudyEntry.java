package mellevex.util;

import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.Serializable;

/*** classdocs **************************************************************\
 * Study table entry
 \***************************************************************************/
public class StudyEntry implements Serializable 
{
    private static final long serialVersionUID = 1L;

    // define fields in the table entry

    String study;           // primary key
    String sourceStudy;
    String proposedStudy;   // only set for pending orders
    boolean deleted;
    boolean valid;
    
    public static String[] getRequiredFields(){
        // These are the worklist fields the worklist constructor reads, so a query must request
        // all of them.
        return new String[] { "SYUI", "SSUI", "PSYU", "STAT", "STDE" };
    }

    /**
     * Create a non-existent object
     */
    public StudyEntry(){
        valid       = false;
        deleted     = false;
        study       = null;
        sourceStudy = null;
        proposedStudy = null;
    }

    /**
     * Normal constructor for building table object using WorkListResult
     * @param session 
     * @param result
     */
    public StudyEntry(Session session, WorklistResult result){
        study         = result.getValue(session, "SYUI");
        // Anything other than exactly "no" counts as deleted, including a missing value.
        deleted       = ! "no".equals(result.getValue(session, "STDE"));
        sourceStudy   = result.getValue(session, "SSUI");
        // A missing source study falls back to the study itself.
        if(sourceStudy == null) sourceStudy = study;    // default to study
        proposedStudy = result.getValue(session, "PSYU");

        // invalidate the proposed study if order canceled
        String mainst = result.getValue(session, "STAT");       
        
        // A proposed study is kept only when STAT starts with "-"; an empty value there is turned
        // into null.
        if(mainst != null && mainst.startsWith("-")){
            if("".equals(proposedStudy)) proposedStudy = null;
        }else{
            proposedStudy = null;
        }
        // Both the worklist and explicit constructors mark the entry valid; only the no-argument
        // one does not.
        valid = true;
    }

    /**
     * Constructor from explicit values
     * @param study the study
     * @param sourceStudy used in patient/study relationship
     * @param proposedStudy used in pending order processing
     * @param deleted flag 
     */
    public StudyEntry(String study, String sourceStudy, String proposedStudy, boolean deleted){
        this.study         = study;
        this.sourceStudy   = sourceStudy;
        this.proposedStudy = proposedStudy;
        this.deleted       = deleted;
        valid              = true;
    }

    public String getStudy(){
        return study;
    }
    
    public String getSourceStudy(){
        return sourceStudy;
    }
    
    public String getProposedStudy(){
        return proposedStudy;
    }
    
    public boolean isDeleted(){
        return deleted;
    }
    
    public boolean isOrder(){
        // An entry counts as an order exactly when it keeps a proposed study.
        return (proposedStudy != null); 
    }
    
    public boolean isValid(){
        return valid;
    }
    
    
}
