/*
 * Checks a referrer record: 0XNA is set through setMandatory with false, 0XNA and 0XCP become
 * primary warnings, and the fax fields 0XOF and 0XF2 are checked for length.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.text.Format;

public class DefaultschReferrerValidator extends DBValidator {

	  // --------------------------------------------------------------------------
	  // sets the mandatory fields
	  protected void preValidate(Session session) {
	    setMandatory("0XNA", false);
	  }

	  
	  private void checkFaxNo(Session session,String colid){
	  	String faxNo=getValue(session,colid);
	  	// Empty values pass; the check counts characters, not digits, so a five-character value
	  	// warns and a six-character one does not.
	  	if (faxNo !=null && faxNo.length()>0 && faxNo.length() <6  ){
	      m_warnings.add(
	          LocalizedMessage
	          .getCompoundMessage("DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS",
	              new Format[]{null},
	              new Object[]{getLabel(colid)},
	              false));
	  	}
	  }
	  
	  // --------------------------------------------------------------------------
	  public void validate(Session session) {
    setPrimaryWarning(session, new String [] { "0XNA","0XCP"});
    
    checkFaxNo(session,"0XOF");
    checkFaxNo(session,"0XF2");
    
	}
}
