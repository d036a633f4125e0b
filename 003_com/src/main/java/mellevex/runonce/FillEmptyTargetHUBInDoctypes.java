/*
 * Once per installation, in Database process mode, sets DOCTYPEHUBDEF of Image doctypes that have
 * none to the first hub configured for this node's own ID. ProcessMode from self.rec chooses the
 * path, and a flag file records the outcome so that later runs return early.
 */
package mellevex.runonce;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.List;

/**Fill the target HUB of image doctypes that have none.*/
public class FillEmptyTargetHUBInDoctypes {
    public static void main(String []args) {
        final String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/" + "FillEmptyTargetHUBInDoctypes";
        if (new File(flagFileName).exists()) {
            //flag file exist no need to update anything anymore
            return;
        }
        try{
            
            Helper.DEBUG("Fillemptytargethub before");
            String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ProcessMode", "Process");
            // Any other mode updates nothing and writes the flag as NOTCWL.
            if("Database".equals(processMode)) {
                // Configuration
               String cwlId = DotcomConfig.staticReadSelfID();
               // Read hubid from self
               List<String> hubs = DotcomConfig.getConfig().getHubs(cwlId,cwlId);
               // If no hub is found, an error is logged and no flag is written, so the next run
               // tries again.
               if(hubs == null || hubs.size() == 0 || hubs.get(0) == null) {
                   Helper.ERRORLOG("Couldn't set HUB in doctypes, because no HUB is found for the CWL");
                   
               } else {
                   // Only the first hub in the list is used.
                   String hub = hubs.get(0);
                   // build update query
                   String update = "update Doctype set DOCTYPEHUBDEF=? where DOCTYPEBEHAV='Image' && DOCTYPEHUBDEF IS NULL";
                   Helper.DEBUG("update=" + update + " hub=" + hub);
                   // Execute
                   PreparedStatement stmt = IMEnv.getDB().prepareStatement(update);
                   stmt.setString(1, hub);
                   stmt.execute();
                   Helper.writeTextFile(flagFileName, "OK");
                   
               }
            } else {
                Helper.writeTextFile(flagFileName, "NOTCWL");
            }
            Helper.DEBUG("Fillemptytargethub after");
        } catch(Exception e) {
            // Any exception skips the flag write, so the update is retried on the next run.
            Helper.defaultCatch(e);
        }
    }
}
