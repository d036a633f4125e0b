/*
 * Marks 09CO as a mandatory error and passes it as the single key column to setPrimaryWarning.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

public class DefaultschICD9Validator extends DBValidator {

   protected void preValidate(Session session) {
      setMandatoryError("09CO");
   }

   public void validate(Session session) {
      String[] keyColIDs = {"09CO"};
      setPrimaryWarning(session, keyColIDs); 
   }
   
}
