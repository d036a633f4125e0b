/*
 * Grants a fixed set of right letters to every Access row that already holds the admin right
 * letter, running only once per installation. A flag file under DATA/update_flags marks
 * completion: if it exists, main returns at once, and it is written only after the loop has run
 * every update without an SQLException. Each right gets its own UPDATE, which appends the letter
 * to RIGHTS and increments VERSION.
 */
package mellevex.runonce;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AddAdminRelatedRights {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/addAdminRelatedRights";
    if (new File(flagFileName).exists()) {
      return;
    }
    

    // The set drops duplicate letters. Iteration order is unspecified, but each update stands
    // alone, so order does not matter.
    Set<String> dependingRights = new HashSet<String>();
    dependingRights.addAll(Arrays.asList(new String[] {
        PacsRight.Scheduling.letterString(), 
        PacsRight.Scan.letterString(), 
        PacsRight.Copy.letterString(), 
        PacsRight.SeeLog.letterString(), 
        PacsRight.Delete.letterString(), 
        PacsRight.Open.letterString(), 
        PacsRight.BreakLock.letterString(), 
        PacsRight.EditAdvanced.letterString(), 
        PacsRight.EditMemory.letterString(), 
        PacsRight.EditOverlay.letterString(), 
        PacsRight.EditPrefetch.letterString() 
        }));
    
    try {
      String update;
      String right;
      Iterator<String> iter = dependingRights.iterator();
      while(iter.hasNext()) {
        
        right = iter.next();
        // The NOT REGEXP BINARY clause is a case-sensitive match that skips rows whose RIGHTS
        // already contain this right. A rerun after a partial failure therefore does not append it
        // twice.
        update = 
            "update Access set "+
                "RIGHTS=concat( RIGHTS, '"+right+"' ), "+
                "VERSION=VERSION+1 "+ 
                "where INSTR( RIGHTS, '"+PacsRight.Admin.letterString()+"') != 0 "+
                "AND CAST(RIGHTS AS BINARY) NOT REGEXP BINARY '"+right+"'";
        Helper.DEBUG("update="+update);        
        EPDBConnector.executeCachedUpdate(update);
      }
      // Reached only when every update succeeded, so a failed run leaves no flag and is retried in
      // full.
      Helper.writeTextFile(flagFileName, "OK");
    }
    catch ( SQLException e ) {
      Helper.defaultCatch(e);
    }
  }
}
