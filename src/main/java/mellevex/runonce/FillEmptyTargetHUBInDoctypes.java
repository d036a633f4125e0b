/*
 * Only when self.rec has ProcessMode 'Database', sets DOCTYPEHUBDEF on 'Image' doctypes that have
 * none to the first hub configured for this server. In any other mode it just writes a 'NOTCWL'
 * flag. When no hub is found, it logs an error and writes no flag, so the step runs again next
 * time.
 */
package mellevex.runonce;

import com.calretro.pacs.store.EPDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.util.List;

public class FillEmptyTargetHUBInDoctypes {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/FillEmptyTargetHUBInDoctypes";
    if (new File(flagFileName).exists()) {
      return;
    }
    try {
      Helper.DEBUG("Fillemptytargethub before");
      String processMode = 
          IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ProcessMode", "Process");
      if ( "Database".equals(processMode) ) {
        String selfID = DotcomConfig.staticReadSelfID();
        // The server's own ID is passed as both arguments of getHubs.
        List<String> hubs = DotcomConfig.getConfig().getHubs(selfID, selfID);
        if ( hubs != null && hubs.size()>0 && hubs.get(0)!=null ) {
          String hub = hubs.get(0);
          // Parameters bind in order: the hub goes to DOCTYPEHUBDEF, and "Image" goes to
          // DOCTYPEBEHAV. The IS NULL condition leaves doctypes that already have a hub unchanged.
          String update = "update Doctype set DOCTYPEHUBDEF=? where DOCTYPEBEHAV=? && DOCTYPEHUBDEF IS NULL";
          Helper.DEBUG("update="+update);
          EPDBConnector.executeCachedUpdate(update, hub, "Image");
          Helper.writeTextFile(flagFileName, "OK");
        }
        else {
          Helper.ERRORLOG("Couldn't set HUB in doctypes, because no HUB is found for the CWL");
        }
      }
      else{
        Helper.writeTextFile(flagFileName, "NOTCWL");
      }
      
      Helper.DEBUG("Fillemptytargethub after");
    }
    catch (Exception e1) {
      // Any exception here skips the flag write, so the step is retried.
      Helper.defaultCatch(e1);
    }
  }

}
