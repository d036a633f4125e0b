/*
 * Records the time object caching started as epoch milliseconds in a flag file, written once by
 * main, and reports the seconds elapsed since then.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;

public class MarkObjectCachingStarted {

  private static final String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/objectCachingTimestamp";

  /**
   * Null until the flag file is first read successfully, then cached for later calls.
   */
  private static Long T0 = null;

  public static long getSecondsSinceObjectCachingStarted() {
    if (T0 == null) {
      if (!new File(flagFileName).exists()) {
        // While the file is absent, T0 stays null, so later calls check again.
        return 0;
      }
      T0 = Long.parseLong(Helper.readTextFile(flagFileName));
    }
    // For example, T0=1000000 and now=61000000 give (61000000-1000000)/1000 = 60000 seconds.
    return (System.currentTimeMillis() - T0) / 1000;
  }

  public static void main(String[] args) {
    if (new File(flagFileName).exists()) {
      return;
    }
    Helper.writeTextFile(flagFileName, "" + System.currentTimeMillis());
  }

}
