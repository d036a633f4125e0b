/*
 * Deletes FailedLogin rows whose FLUSERID is the empty string, running only once.
 */
package mellevex.runonce;

import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.SQLException;

public class DeleteEmptyFailedLogins {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/DeleteEmptyFailedLogins";
    if (new File(flagFileName).exists()) {
      return;
    }
    
    // Under SQL comparison rules, rows with a NULL FLUSERID do not match '='.
    String delete = 
        "delete from FailedLogin where FLUSERID=''";
    Helper.DEBUG("delete query="+delete);
    
    try {
      EPDBConnector.executeCachedUpdate(delete);
      // The flag is written only if the delete raised no SQLException.
      Helper.writeTextFile(flagFileName, "OK");
    }
    catch ( SQLException e ) {
      Helper.defaultCatch(e);
    }
  }
}
