/*
 * Loops over eight repository environment values, resolving each one's repository.cfg, stripping
 * five attributes and rewriting the file. A missing environment value is only logged at info
 * level, and the flag is written after the loop regardless, so such repositories are not
 * revisited.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

/**
 * Removes obsolete attributes from the repository.cfg of all repositories.
 *
 */
public class RemoveRepositoryAttributes {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/RemoveRepositoryAttributes";
    if (new File(flagFileName).exists()) {
      return;
    }
    String[] repos = new String[] {
        "REPOSITORY_DICOM_DATA",
        "REPOSITORY_CACHE",
        "REPOSITORY_PROCESSED",
        "REPOSITORY_LOCAL_CACHE",
        "REPOSITORY_META",
        "REPOSITORY_TEMPMETA",
        "REPOSITORY_USERS",
        "MCS_REPOSITORY"
    };

    String[] attributes = new String[] {
        "resolver",
        "isClearable",
        "callback",
        "isShared",
        "isClearableMove"
    };
    for (String repo: repos) {
      // Each repository is handled independently, so a missing one does not stop the rest.
      String repocfg = IMEnvBase.getEnv(repo);
      if ( repocfg == null ) {
        Helper.INFOLOG("Path to data repository.cfg couldn't be found, repo env:"+repo);
      }
      else{
        repocfg+="/repository.cfg";
        IMProperties props = new IMProperties();
        props.readUniversal(repocfg);
        for (String attr: attributes) {
          props.remove(attr);
          // Logged for every attribute, whether or not it was present in the file.
          Helper.INFOLOG("Removed obsolete attribute "+attr+" (as they went to repository.10.factory.cfg) from "+repocfg);
        }
        // Written back even when none of the attributes were present.
        props.recWrite(repocfg);
      }
      
    }
    Helper.writeTextFile(flagFileName, "OK");
  }

}
