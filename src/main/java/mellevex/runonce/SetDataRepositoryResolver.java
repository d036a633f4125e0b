/*
 * Adds resolver=RepositoryDataResolver to the data repository.cfg, found through
 * REPOSITORY_DICOM_DATA, unless some resolver value is already present. The flag is written in
 * both cases. A missing environment value returns without the flag.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

public class SetDataRepositoryResolver {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/SetDataRepositoryResolver";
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
    String resolver = "resolver";
    // Any existing resolver value, whatever it is, is kept.
    if ( props.getProperty(resolver) != null ) {
      Helper.INFOLOG("Found resolver already exists, will not change it: " + props.getProperty(resolver));
    }
    else{
      props.setProperty(resolver, "RepositoryDataResolver");
      // The file is rewritten only when the property was added.
      props.recWrite(repocfg);
      Helper.INFOLOG("Setting RepositoryDataResolver into "+repocfg);
    }
    Helper.writeTextFile(flagFileName, "OK");
  }
  
}
