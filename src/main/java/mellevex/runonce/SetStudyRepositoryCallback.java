package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

/**
 * Sets the study level callback for the data, cache and processed repositories.
 * 
 * This script goes around all the possible data repositories and looks if there
 * is a default callback there, so only a missing or the default callback is replaced
 *
 */
public class SetStudyRepositoryCallback {
  /**
   * Each of the three repositories is handled separately; a missing path is logged and the flag is
   * still written at the end.
   */
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/SetStudyRepositoryCallback";
    if (new File(flagFileName).exists()) {
      return;
    }
    String repocfg = IMEnvBase.getEnv("REPOSITORY_DICOM_DATA");
    if ( repocfg == null ) {
      Helper.ERRORLOG("Path to data repository.cfg couldn't be found");
    }
    else{
      setItForCfg(repocfg);
    }
    
    repocfg = IMEnvBase.getEnv("REPOSITORY_CACHE");
    if ( repocfg == null ) {
      Helper.ERRORLOG("Path to cache repository.cfg couldn't be found");
    }
    else{
      setItForCfg(repocfg);
    }
    
    repocfg = IMEnvBase.getEnv("REPOSITORY_PROCESSED");
    if ( repocfg == null ) {
      Helper.ERRORLOG("Path to processed repository.cfg couldn't be found");
    }
    else{
      setItForCfg(repocfg);
    }
    
    Helper.writeTextFile(flagFileName, "OK");
  }

  /**
   * Replaces the callback only when it is missing or equals RepositoryDataCallback; any other
   * value is kept and the file is not rewritten.
   */
  private static void setItForCfg(String aenvRepocfg) {
    String repocfg = aenvRepocfg;
    repocfg+="/repository.cfg";
    IMProperties props = new IMProperties();
    props.readUniversal(repocfg);
    String callback = "callback";
    if ( props.getProperty(callback) != null
        && !"RepositoryDataCallback".equals(props.getProperty(callback)) ) {
      Helper.INFOLOG("Found callback already exists: " + props.getProperty(callback));
    }
    else{
      props.setProperty(callback, "RepositoryStudyCallback");
      props.recWrite(repocfg);
      Helper.INFOLOG("Setting RepositoryStudyCallback into "+repocfg);
    }
  }
}
