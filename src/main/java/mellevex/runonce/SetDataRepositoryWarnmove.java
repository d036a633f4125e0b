/*
 * Reads the data repository.cfg found through REPOSITORY_DICOM_DATA and writes it back only when
 * the default is added. The flag is written whether or not a value was added. A missing
 * environment value returns without the flag, so it is retried.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

/**
 * Adds the warnmove time to the data repository config file, 5 hours,
 * unless a warnmove time is already set.
 *
 */
public class SetDataRepositoryWarnmove {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/SetDataRepositoryWarnmove";
    if (new File(flagFileName).exists()) {
      return;
    }
    String repocfg = IMEnvBase.getEnv("REPOSITORY_DICOM_DATA");
    if ( repocfg == null ) {
      Helper.ERRORLOG("Path to data repository.cfg couldn't be found");
      return;
    }
    repocfg+="/repository.cfg";
    IMProperties props = new IMProperties();
    props.readUniversal(repocfg);
    String warnmoveT = "warnmoveTime";
    String warnmoveS = "warnmoveTimeSeconds";
    // Either key counts, so an existing warnmoveTime is not shadowed by a newly added seconds
    // value.
    if ( props.getProperty(warnmoveT) != null 
        || props.getProperty(warnmoveS) != null ) {
      Helper.INFOLOG("Found warnmoveTime (or seconds) already exists, will not change it. time:" 
          + props.getProperty(warnmoveT)
          + " seconds:" + props.getProperty(warnmoveS));
    }
    else{
      // 18000 seconds is 5 × 3600, matching the five hours in the class comment.
      props.setProperty(warnmoveS, "18000");
      props.recWrite(repocfg);
      Helper.INFOLOG("Setting warnmoveTimeSeconds (18000=5 hours) to "+repocfg);
    }
    Helper.writeTextFile(flagFileName, "OK");
  }
  
}
