/*
 * Checks a patient record in two passes that share the entry's field values through getValue and
 * setValue. preValidate marks 0NAM mandatory and answers button macros by passing column-id pairs
 * to copyValues. It recomputes 0MIN from 0BDT when that field changes, then requires 0GUN whenever
 * 0MIN is yes. validate checks that 0SSN, 0UPI and 0NAM are unique, flags primary fields, and
 * requires 0SEX when records exist under the patient's 0PAI.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class DefaultschPatientValidator extends DBValidator{

  // ----------------------------------------------------------------------------
  protected void preValidate(Session session) {
    setMandatoryError("0NAM");
    String refreshingType = getRefreshType();
    //if the refreshing cause is a button call
    if("button".equals(refreshingType)){
      if("CopyGuarantor".equals(getRefreshingMacroID())){
        // Each refreshing record gets its own copyValues call with the iterator passed in, while
        // the other two macros pass null there; the pair table is rebuilt on every loop pass.
        RecordIterator copyTo = getRefreshingRecords();
        while(copyTo.next(session)){
          String [][] colids = {
              {"0SSN","0BAS"},
              {"0BDT","0BAB"},
              {"0PAD","0BAE"},
              {"0PA2","0BA2"},
              {"0PCI","0BCI"},
              {"0PSE","0BST"},
              {"0PZI","0BZI"},
              {"0PHO","0BPH"}
          };
        copyValues(session,colids, null,copyTo);
        }
      }
      else if("CopyGuardian".equals(getRefreshingMacroID())){
        String [][] colids = {
            {"0PAD","0GUA"},
            {"0PA2","0PG2"},
            {"0PCI","0PGC"},
            {"0PSE","0PGS"},
            {"0PZI","0PGZ"},
            {"0PHO","0GUP"}
        };
        copyValues(session,colids, null,null);
        
      }
      else if("CopyEmergency".equals(getRefreshingMacroID())){
        String [][] colids = {
            {"0PHO","0PEH"}
        };
        copyValues(session,colids, null,null);
        
      }
      
    }
    else if("fieldChange".equals(refreshingType)){
      String refreshingColid = getRefreshingColid();
      if("0BDT".equals(refreshingColid)){
        String birthDate = getValue(session,"0BDT");
        if(!"".equals(birthDate)){
          // A date that getCalendarFromDate cannot handle ends in the empty catch, so 0MIN keeps
          // its previous value.
          try {
            GregorianCalendar patCal = getCalendarFromDate(birthDate);
            // Adding 18 years to the birth date gives the eighteenth birthday; if that lies before
            // now, 0MIN becomes no, otherwise yes, so a patient whose eighteenth birthday is still
            // ahead counts as a minor.
            patCal.add(Calendar.YEAR,18);
            GregorianCalendar nowCal =new GregorianCalendar();
            if(patCal.before(nowCal)){
              setValue("0MIN", "no");
            }
            else{
              setValue("0MIN", "yes");
            }
            
          }
          catch (Exception e) {
          }
        }
        
      }
    }
    // This runs after both refresh branches, so a 0MIN just set to yes already makes 0GUN a
    // warning in the same pass.
    if("yes".equals(getValue(session,"0MIN"))){
      setMandatoryWarning("0GUN");
    }
  }

  // ----------------------------------------------------------------------------
  public void validate(Session session) {
    
    // check uniqueness of important fields
    shouldBeUnique(session, "0SSN", "patientPage", new String[] { "0NAM", "0UPI"});
    // For each of the three identifying columns, the array names the other two; all three checks
    // run against patientPage.
    shouldBeUnique(session, "0UPI", "patientPage", new String[] { "0NAM", "0SSN"});
    shouldBeUnique(session, "0NAM", "patientPage", new String[] { "0UPI", "0SSN"});
    //set primary fields
    setPrimaryWarning(session, new String [] { "0NAM", "0SSN", "0BDT" });
    // a patient with orders (0ZPI) should have the sex filled
    Properties filters = new Properties();

    String insidePatientID = getValue(session,"0PAI"); 
    // With 0PAI empty no lookup is made, so 0SEX is not demanded for a record without that ID.
    if(!"".equals(insidePatientID)){
      filters.setProperty("0ZPI", insidePatientID);
      DBIterator allOrders =
        getDBIterator(new String [] {"0ZAN"}, filters);
      if(!allOrders.isEmpty(session)){
        shouldBeFilled(new String [] { "0SEX"});
      }
    }
  }

}
