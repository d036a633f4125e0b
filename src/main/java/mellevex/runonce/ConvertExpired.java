/*
 * Runs once, guarded by a flag file under DATA/update_flags, and rewrites cdburn.conf in place
 * through IMProperties.recWrite.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;

import java.io.File;

/**
 * Converts expired days to expired hours
 * 
 *
 */
public class ConvertExpired {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/ConvertExpired";
    String confFileName = IMEnvBase.getEnv("CONF") + "/cdburn.conf";
    
    if (new File(flagFileName).exists()) {
      return;
    }
    // A missing conf file returns without writing the flag, so the conversion runs again once the
    // file exists.
    if (!new File(confFileName).exists()) {
      
    	return;
    }
    try {
      Helper.DEBUG("ConvertExpired before");
      IMPropsConfigReader cfg = new IMPropsConfigReader(confFileName);
      cfg.checkAndLoad();
      IMProperties props = ((IMPropsConfiguration)cfg.getConfiguration()).getProperties();
      String expiredStr = props.getProperty("expireddays");
      if (expiredStr != null) {
        try {
          int expiredDays = Integer.parseInt(expiredStr);
          // Days become hours by multiplying by 24, for example expireddays=3 becomes
          // expiredhours=72.
          props.setProperty("expiredhours", "" + expiredDays*24);
          props.remove("expireddays");
          props.recWrite(confFileName);
        }
        catch (NumberFormatException ex) {
          // A non-numeric value is only logged and stays in the file, yet the flag below is still
          // written, so it is not retried.
          Helper.defaultCatch(ex);
        }
      }
      // Also written when expireddays is absent, because there is then nothing to convert.
      Helper.writeTextFile(flagFileName, "OK");
      Helper.DEBUG("ConvertExpired after");
    }
    catch (Exception e1) {
      // Load or write failures land here before the flag write, so the step is retried on the next
      // run.
      Helper.ERRORLOG( Helper.throwable2String(e1) );
    }
  }
}
