package mellevex.runonce;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.SQLException;

// remove FailedLogin DB table entries with an empty ("") FLUSERID
public class DeleteEmptyFailedLogins {
    
    /**
     * The flag file is written only after the delete succeeds.
     */
    public static void main(String[] args) {
        final String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/" + "DeleteEmptyFailedLogins";
        if (new File(flagFileName).exists()) {
            //flag file exist no need to update anything anymore
            return;
        }

        // delete all FailedLogin records with empty ("") user id
        String delete = "delete from FailedLogin where FLUSERID=''";
        Helper.DEBUG("delete query=" + delete);
        try {
            IMEnv.getDB().prepareStatement(delete).execute();

            Helper.writeTextFile(flagFileName, "OK");
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }

    }
    
}
