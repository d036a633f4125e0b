/*
 * Sets moveTime to 30 in the data and processed repository configs, overwriting whatever value was
 * there.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

/**
 * Sets the moveTime of the data and processed repositories to 30. 
 *
 */
public class SetRepoMovetime {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/SetRepoMovetime";
    if (new File(flagFileName).exists()) {
      return;
    }
    
    String[] repos = new String[] {
        "REPOSITORY_DICOM_DATA",
        "REPOSITORY_PROCESSED"
    };
    for (String repo: repos) {
      String repocfg = IMEnvBase.getEnv(repo);
      // A missing environment value is only logged, so the other repository is still updated.
      if ( repocfg == null ) {
        Helper.INFOLOG("Path to data repository.cfg couldn't be found, repo env:"+repo);
      }
      else{
        repocfg+="/repository.cfg";
        IMProperties props = new IMProperties();
        props.readUniversal(repocfg);
        props.setProperty("moveTime", "30");
        props.recWrite(repocfg);
      }
      
    }
    // Written after the loop even if a repository was skipped, so that repository is not retried.
    Helper.writeTextFile(flagFileName, "OK");
  }

}
