/*
 * Checks device records and keeps their columns consistent when a field changes. preValidate marks
 * 0DNA, 0DFA and 0DTY as mandatory errors, then, on a "fieldChange" refresh, copies values based
 * on which column changed: procedure time into the refreshed records, facility columns into the
 * device, or one column into its seven numbered siblings. validate passes the key columns to
 * setPrimaryWarning.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

public class DefaultschDeviceValidator extends DBValidator {

   protected void preValidate(Session session) {
      setMandatoryError("0DNA");
      setMandatoryError("0DFA");
      setMandatoryError("0DTY");

      // Value copying runs only for the "fieldChange" refresh type; any other refresh type gets
      // just the mandatory marks above.
      String refreshType = getRefreshType();     
      if ("fieldChange".equals(refreshType)) {
         String colid = getRefreshingColid();
         if ("0EPI".equals(colid)) {
             // Only the records being refreshed are walked. Each one's linked procedure rows are
             // read, and every non-empty 0HTI is written to 0ETI, so with several procedures the
             // last non-empty one wins, while null or "" leaves 0ETI untouched.
             RecordIterator devproc = getRefreshingRecords();
             if (!devproc.isEmpty(session)) {
                 while (devproc.next(session)) {
                     RecordIterator proc = devproc.getIterator(m_schProcedureTable);
                     while (proc.next(session)) {
                         String timeNeeded = proc.getValue(session, "0HTI");
                         if (timeNeeded != null && !"".equals(timeNeeded)) {
                             devproc.setValue("0ETI", timeNeeded);
                         }
                     }
                 }               
             }
         }
         
         if ("0DFA".equals(colid)) {
            RecordIterator facility = getIterator(m_schFacilityTable);
            while (facility.next(session)) {
               // The changed-side column is first and this record's column second in each pair.
               // The pairs are read from every facility row in turn, so with several rows the last
               // copy is applied last.
               String[][] colids = {{"0FOD","0DOD"},{"0FOF","0DOF"},{"0FOT","0DOT"},{"0FF1","0DF1"},{"0FT1","0DT1"},{"0FF2","0DF2"},
                                    {"0FT2","0DT2"},{"0FF3","0DF3"},{"0FT3","0DT3"},{"0FF4","0DF4"},{"0FT4","0DT4"},{"0FF5","0DF5"},
                                    {"0FT5","0DT5"},{"0FF6","0DF6"},{"0FT6","0DT6"},{"0FF7","0DF7"},{"0FT7","0DT7"}};
               copyValues(session, colids, facility, null);
            }            
         }

         if ("0DOF".equals(colid)) {
            // 0DOF is first in every pair, so a change to it is spread to 0DF1 through 0DF7; the
            // 0DOT block below does the same for 0DT1 through 0DT7.
            String[][] colids = {{"0DOF","0DF1"},{"0DOF","0DF2"},{"0DOF","0DF3"},{"0DOF","0DF4"},
                                 {"0DOF","0DF5"},{"0DOF","0DF6"},{"0DOF","0DF7"}};
            copyValues(session, colids, null, null);
         }

         if ("0DOT".equals(colid)) {
            String[][] colids = {{"0DOT","0DT1"},{"0DOT","0DT2"},{"0DOT","0DT3"},{"0DOT","0DT4"},
                                 {"0DOT","0DT5"},{"0DOT","0DT6"},{"0DOT","0DT7"}};
            copyValues(session, colids, null, null);
         }
      }
   }

   public void validate(Session session) {
      // 0DAE is not marked mandatory but still counts as a key column here, alongside the three
      // mandatory ones.
      String[] keyColIDs = {"0DNA","0DFA","0DTY","0DAE"};
      setPrimaryWarning(session, keyColIDs);
   }
   
}
