package mellevex.runonce;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//if the account has Admin rights then the following rights should be added as well: Scheduling, Scan, Copy, See log files, Delete, Open, Break lock, Modify record, Modify in memory, Modify overlay, Modify prefetch. 
//These rights are added to the RIGHTS column of the Access table of all users with Admin rights (even if they don't have all of them).
public class AddAdminRelatedRights {

    public static void main(String[] args) {
        // Each run-once step keys on its own flag file under DATA/update_flags; the flag is
        // written only after every step succeeds, so a failed run is retried next time.
        final String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/" + "addAdminRelatedRights";
        if (new File(flagFileName).exists()) {
            //flag file exist no need to update anything anymore
            return;
        }
        // A set, so a letter shared by two rights is appended once per user rather than twice.
        Set<String> dependingRights = new HashSet<>();
        dependingRights.addAll(Arrays.asList(PacsRight.Scheduling.letterString(),
                PacsRight.Scan.letterString(),
                PacsRight.Copy.letterString(),
                PacsRight.SeeLog.letterString(),
                PacsRight.Delete.letterString(),
                PacsRight.Open.letterString(),
                PacsRight.BreakLock.letterString(),
                PacsRight.EditAdvanced.letterString(),
                PacsRight.EditMemory.letterString(),
                PacsRight.EditOverlay.letterString(),
                PacsRight.EditPrefetch.letterString()));
        try {
            Iterator<String> iter = dependingRights.iterator();
            while (iter.hasNext()) {
                String right = iter.next();

                // The NOT REGEXP on a binary cast makes the match case-sensitive and skips users
                // who already hold the letter, so re-running never duplicates it; each statement
                // bumps VERSION once per appended letter.
                String update = "update Access set RIGHTS=concat( RIGHTS, '" + right
                        + "' ), VERSION=VERSION+1 where INSTR( RIGHTS, '" + PacsRight.Admin.letterString() + "') != 0 "
                        + "AND CAST(RIGHTS AS BINARY) NOT REGEXP BINARY '" + right + "'"; // right is not added yet 
                Helper.DEBUG("update=" + update);
                IMEnv.getDB().prepareStatement(update).execute();
            }

            Helper.writeTextFile(flagFileName, "OK");
        } catch (SQLException e) {
            // On a database error the flag file is not written, and letters already appended stay;
            // the REGEXP guard keeps the retry from adding them again.
            Helper.defaultCatch(e);
        }
    }
}
