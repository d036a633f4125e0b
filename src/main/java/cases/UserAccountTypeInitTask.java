/*
 * Sets the account type of existing users by calling the user manager's initUserAccountType with
 * the envelope of the task session. It ignores its arguments. Any Throwable, including a failure
 * to obtain the session, is logged and turns the return code into 1; otherwise it returns 0. It
 * declares disk, database and network resources, and its cleanup only writes a log line.
 */
package cases;

import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Task that initializes the user account type (regular or webservice user) of existing users.
 */
public class UserAccountTypeInitTask extends IMScript implements Serializable {
    /**
     * A fixed serial version is kept because the class is Serializable.
     */
    private static final long serialVersionUID = 1L;
    static Logger logger = LogManager.getLogger(UserAccountTypeInitTask.class);

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        // Every argument list, including null, is accepted because none is read.
        return true;
    }
    
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext imContext) {
        int returnCode = 0;
        Helper.INFOLOG("UserAccountTypeInitTask start");
        try {
            // Obtaining the session and running the initialisation share one try block, so a
            // failure in either step is handled the same way.
            ServiceContainer.getUserManager().initUserAccountType(getTaskdSession().getEnvelope());
         } catch (Throwable th) {
            // logger.catching records the throwable instead of rethrowing it.
            logger.catching(th);
            returnCode = 1;
         }
        return returnCode;
    }
    
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.DISK");
        resources.add("System.DB");
        resources.add("System.NET");
        return resources;
    }
    
    @Override
    protected void cleanup(Properties args) {
        Helper.INFOLOG("UserAccountTypeInitTask cleanup");
    }

    protected String getDisplayName(Properties args) {
        return "Initializes user account type (regular or webservice user)";
    }    
}
