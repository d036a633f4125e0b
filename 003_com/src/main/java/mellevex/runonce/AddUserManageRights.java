/*
 * Grants the UserManage right once per installation. Its letter is appended to the RIGHTS of every
 * Access row that holds the Admin or Support letter, and to the GROUPSRIGHTS of the Admin group. A
 * flag file is then written so that later runs return at once.
 */
package mellevex.runonce;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.SQLException;

//A UserManage right is added to all users having Admin or Support rights and to the Admin group
public class AddUserManageRights {

    public static void main(String[] args) {
        final String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/" + "addUserManageRights";
        if (new File(flagFileName).exists()) {
            //flag file exist no need to update anything anymore
            return;
        }
        // INSTR returns 0 when the letter is absent, so only rows that hold Admin or Support
        // match. Each matched row gets the letter at the end of RIGHTS and has its VERSION raised
        // by one.
        String update = "update Access set RIGHTS=concat( RIGHTS, '" + PacsRight.UserManage.letterString()
                + "' ), VERSION=VERSION+1 where INSTR( RIGHTS, '" + PacsRight.Admin.letterString() + "') != 0 "
                + "OR INSTR( RIGHTS, '" + PacsRight.Support.letterString() + "') != 0";
        String update2 = "update Groups set GROUPSRIGHTS=concat( GROUPSRIGHTS, '" + PacsRight.UserManage.letterString()
                + "' ), GROUPSVERSION=GROUPSVERSION+1 where ID='Admin'";
        Helper.DEBUG("update=" + update);
        Helper.DEBUG("update2=" + update2);
        try {
            IMEnv.getDB().prepareStatement(update).execute();
            IMEnv.getDB().prepareStatement(update2).execute();

            // The flag is written only after both updates succeed. An SQLException skips it, so
            // the next run tries again.
            Helper.writeTextFile(flagFileName, "OK");
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }

    }

}
