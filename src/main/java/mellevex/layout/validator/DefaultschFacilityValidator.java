/*
 * Checks facility records: 0FNA is marked as a mandatory error and is the only key column passed
 * to setPrimaryWarning. On a "fieldChange" refresh, a change to 0FOF or 0FOT is copied into its
 * seven numbered sibling columns.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

public class DefaultschFacilityValidator extends DBValidator {

   protected void preValidate(Session session) {
      setMandatoryError("0FNA");

      String refreshType = getRefreshType();     
      if ("fieldChange".equals(refreshType)) {
         String colid = this.getRefreshingColid();
         // The changed column comes first in every pair, so for example a new 0FOF value reaches
         // 0FF1 through 0FF7 in one copyValues call.
         if ("0FOF".equals(colid)) {
            String[][] colids = {{"0FOF","0FF1"},{"0FOF","0FF2"},{"0FOF","0FF3"},{"0FOF","0FF4"},
                                 {"0FOF","0FF5"},{"0FOF","0FF6"},{"0FOF","0FF7"}};
            copyValues(session, colids, null, null);
         }
         
         if ("0FOT".equals(colid)) {
            String[][] colids = {{"0FOT","0FT1"},{"0FOT","0FT2"},{"0FOT","0FT3"},{"0FOT","0FT4"},
                                 {"0FOT","0FT5"},{"0FOT","0FT6"},{"0FOT","0FT7"}};
            copyValues(session, colids, null, null);
         }
      }
   }

   public void validate(Session session) {
      String[] keyColIDs = {"0FNA"};
      setPrimaryWarning(session, keyColIDs); 
   }
   
}
