/*
 * Scans the server version history for any entry starting with "8.", then writes authoritativeMode
 * into three repository configs based on the result. A missing environment value is only logged
 * and skipped. The flag is written afterwards regardless, so skipped repositories are not
 * revisited.
 */
package mellevex.runonce;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.toolbox.VersionHistory;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.Date;

/**
 * Sets "authoritativeMode=false" in data repository.cfg,
 * processed repository.cfg, and cache repository.cfg, if the update is performed
 * from an 8.x version, "authoritativeMode=true" otherwise.
 *
 */
public class SetGodmode {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/SetGodmode";
    if (new File(flagFileName).exists()) {
      return;
    }
    boolean v8 = false;
    VersionHistory.getVersionHistory(VersionHistory.PatchType.SERVER);
    for (SimpleEntry<VersionHistory.Version, Date> entry : VersionHistory
        .getVersionHistory(VersionHistory.PatchType.SERVER)) {
      Helper.DEBUG("version:" + entry.getKey().versionNumber);
      // Null version numbers are skipped. One 8.x entry anywhere in the history is enough: a
      // history of 7.2, 8.1, 9.0 sets v8 to true at 8.1 and stops scanning.
      if (entry.getKey().versionNumber != null && entry.getKey().versionNumber.startsWith("8.")) {
        v8 = true;
        break;
      }
    }
    String[] repos = new String[] { "REPOSITORY_DICOM_DATA",
        "REPOSITORY_CACHE", "REPOSITORY_PROCESSED" };
    for (String repo : repos) {
      String repocfg = IMEnvBase.getEnv(repo);
      if (repocfg == null) {
        Helper.INFOLOG("Path to data repository.cfg couldn't be found, repo env:" + repo);
      } else {
        repocfg += "/repository.cfg";
        IMProperties props = new IMProperties();
        props.readUniversal(repocfg);
        // Any existing authoritativeMode value is overwritten, unlike the resolver and warnmove
        // steps, which keep existing values.
        props.setProperty("authoritativeMode", v8 ? "false" : "true");
        props.recWrite(repocfg);
      }
    }
    Helper.writeTextFile(flagFileName, "OK");
  }

}
