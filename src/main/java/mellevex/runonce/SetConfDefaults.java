package mellevex.runonce;

import com.calretro.pacs.toolbox.VersionHistory;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;

/**Add new values to existing configuration files.*/
public class SetConfDefaults {
    public static void main(String[] args) {
        final String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/" + "SetConfDefaults";
        if (new File(flagFileName).exists()) {
            //flag file exist no need to update anything anymore
            return;
        }
        // Fewer than two server patch history entries is taken to mean a fresh install, which gets
        // stricter password defaults than an upgraded one.
        boolean isNewInstall = VersionHistory.getVersionHistory(VersionHistory.PatchType.SERVER).size() < 2;
        // passwd.conf        
        IMProperties passRules = new IMProperties();
        passRules.recRead(IMEnvBase.getEnv("CONF") + "/passwd.conf");
        // Existing values are never overwritten; only missing keys get a default.
        if (!passRules.containsKey("minimumlength")) {
            passRules.setProperty("minimumlength", (isNewInstall ? "8" : "1"));
        }
        if (!passRules.containsKey("strength")) {
            passRules.setProperty("strength", (isNewInstall ? "medium" : "low"));
        }
        passRules.recWrite(IMEnvBase.getEnv("CONF") + "/passwd.conf");
        
        //create lockusers.conf parameter in case of new installation
        if(isNewInstall) {
            final String confFileName = IMEnvBase.getEnv("CONF") + "/lockusers.conf";
            IMProperties lockUser =  new IMProperties();
            lockUser.recRead(confFileName);
            // lockusers.conf is written only when the key had to be added.
            if (!lockUser.containsKey("minimumlength")) {
                lockUser.setProperty("minimumlength", "10");
                lockUser.recWrite(confFileName);
            }
            
            // In case of new install create a brand new static.rec if it does not exist yet
            final String prpName = IMEnvBase.getEnv("CONF") + "/static.rec";
            if(!new File(prpName).exists()) {
                // Writes an empty property file so static.rec exists on a new install.
                new IMProperties().recWrite(prpName);
            }
        }
        
        // Written unconditionally at the end.
        Helper.writeTextFile(flagFileName, "0");
    }
}
