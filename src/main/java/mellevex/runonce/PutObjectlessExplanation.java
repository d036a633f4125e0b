/*
 * Appends an explanatory comment line to CONF/self.rec once. The flag file prevents the note from
 * being appended again on later runs.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;

/**
 * Updates the self.rec with explanation about NoObjectTable usage in CWLs
 *
 */
public class PutObjectlessExplanation {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/PutObjectlessExplanation";
    if (new File(flagFileName).exists()) {
      return;
    }
    String selfrec = IMEnvBase.getEnv("CONF")+"/self.rec";
    // The leading newline keeps the note off the file's last line when self.rec does not end with
    // one.
    Helper.appendTextFile(selfrec, "\n#Note: NoObjectTable='yes' takes effect only if the server is a CWL, meaning ProcessMode='Database' is also present.");
    Helper.writeTextFile(flagFileName, "OK");
  }
}
