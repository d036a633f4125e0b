/*
 * Marks 0INA as a mandatory error and passes it as the single key column to setPrimaryWarning.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

public class DefaultschInsurerValidator extends DBValidator {

   protected void preValidate(Session session) {
      setMandatoryError("0INA");
   }

   public void validate(Session session) {
      String[] keyColIDs = {"0INA"};
      setPrimaryWarning(session, keyColIDs); 
   }
   
}
