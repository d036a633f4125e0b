/*
 * Locates the tempmeta repository.cfg through the REPOSITORY_TEMPMETA environment value, edits it
 * and then writes a flag file. If that value is missing, it logs an error and returns without the
 * flag, so it runs again later.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

/**
 * Adds the 'cleanLimit' property (if missing) and removes the 'nightManagement' property from 
 * the configuration file for the tempmeta repository. 
 *
 */
public class FixTempmetaRepository {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/FixTempmetaRepository";
    if (new File(flagFileName).exists()) {
      return;
    }
    String repocfg = IMEnvBase.getEnv("REPOSITORY_TEMPMETA");
    if ( repocfg == null ) {
      Helper.ERRORLOG("Path to tempmeta repository.cfg couldn't be found");
      return;
    }
    repocfg+="/repository.cfg";
    IMProperties props = new IMProperties();
    props.readUniversal(repocfg);
    String cleanlimit = "cleanLimit";
    // Any existing cleanLimit value, whatever it is, is kept as is.
    if ( props.getProperty(cleanlimit) != null ) {
      Helper.INFOLOG("Found cleanlimit already exists, will not change it: " + props.getProperty(cleanlimit));
    }
    else{
      //Set zero to cleanlimit
      props.setProperty(cleanlimit, "0");
      Helper.INFOLOG("Setting cleanlimit 0 into "+repocfg);
    }
    
    String nightManagement = "nightManagement";
    if ( props.getProperty(nightManagement) != null ) {
        props.remove(nightManagement);
        Helper.INFOLOG("Found nightManagement, removing it");
      }
    // The file is written back even when neither property changed, and the flag follows
    // unconditionally.
    props.recWrite(repocfg);
    Helper.writeTextFile(flagFileName, "OK");
  }
}
