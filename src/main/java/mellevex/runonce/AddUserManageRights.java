/*
 * Adds the user-manage right letter to Access rows holding the admin or support letter, and to the
 * Groups row with ID 'Admin', incrementing each row's version counter. The flag file is written
 * only when both updates succeed.
 */
package mellevex.runonce;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.SQLException;

public class AddUserManageRights {
  public static void main(String[] args) {
    String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/addUserManageRights";
    if (new File(flagFileName).exists()) {
      return;
    }
    

    // Rows are selected only by holding the admin or support letter. The statement itself does not
    // check whether the user-manage letter is already present.
    String update = 
        "update Access set "+
            "RIGHTS=concat( RIGHTS, '"+PacsRight.UserManage.letterString()+"' ), "+
            "VERSION=VERSION+1 "+ 
            "where INSTR( RIGHTS, '"+PacsRight.Admin.letterString()+"') != 0 "+
            "OR INSTR( RIGHTS, '"+PacsRight.Support.letterString()+"') != 0";
    
    String update2 =       
        "update Groups set "+
            "GROUPSRIGHTS=concat( GROUPSRIGHTS, '"+PacsRight.UserManage.letterString()+"' ), "+
            "GROUPSVERSION=GROUPSVERSION+1 where ID='Admin'";

    Helper.DEBUG("update="+update);        
    Helper.DEBUG("update2="+update2);        
    try {
      // If this update throws, update2 and the flag write are skipped and the exception goes to
      // defaultCatch.
      EPDBConnector.executeCachedUpdate(update);
      EPDBConnector.executeCachedUpdate(update2);
      Helper.writeTextFile(flagFileName, "OK");
    }
    catch ( SQLException e ) {
      Helper.defaultCatch(e);
    }
  }
  

}
