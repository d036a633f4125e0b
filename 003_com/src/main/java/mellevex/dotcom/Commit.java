/*
 * Handles a device's commit of an object in a study. It logs the call, then checks the
 * transaction: if it already stored the answer "true", the call succeeds at once without touching
 * references again. Otherwise it needs both study and object, removes the peer's "commit_"
 * reference on that object file, and on success records "true" so a repeated call with the same
 * transid stays idempotent.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.RMIContext;

import mellevex.imsession.IMEnvBase;
import mellevex.util.ReferenceCounter;
import mellevex.util.Syslog;

public class Commit {
  public static Boolean commit(RMIContext ctx, String study, String object, String transid) {
    String deviceID = ctx.getPeer();

    Syslog s = new Syslog("commit", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    s.syslog(6, object + " : " + study + " : " + deviceID);

    String prevResult = null;
    TransactionManager tm = new TransactionManager(transid);
    try {
      // Any error while reading the stored answer is swallowed, so a failed lookup counts as no
      // earlier commit.
      prevResult = tm.getAnswer();
    } catch (Exception e) {}

    if ("true".equals(prevResult)) {
      return true;
    }
    
    if (object == null || study == null) {
      s.syslog(3, "Error : Missing parameter");
      return false;
    }
    
    // When the reference removal fails, nothing is stored, so a retry with the same transid tries
    // the removal again.
    if (ReferenceCounter.removeReference("OBJECTFILE", study + "/" + object, "commit_" + deviceID)) {
      try {
        tm.setAnswer("true");
      } catch (Exception e) {}
      return true;
    }
    return false;
  }
}
