/*
 * Finds user accounts whose stored password hash is shorter than 113 characters, then either
 * reports them or clears those passwords. main picks a mode from the first argument: no argument
 * or "-c" prints the matching user ids, "crontab" runs the same check but posts or removes an
 * admin message instead, and "-d" followed by user ids nulls the password of each named user whose
 * stored value is under 113 characters. A flag file under the DATA directory records that a check
 * found no weak hashes, and once it exists check runs return before querying. Both modes go
 * through the shared static access entity manager, and an SQLException ends the process with
 * status 1.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityEnum;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckWeakPasswords {
    
    /**
     * Created only after a query finds no weak hashes and never deleted by this class, so from
     * then on every check run stops early.
     */
    private static final String flagFile = IMEnvBase.getEnv("DATA") + "/update_flags/noWeakPassword";
    
    static DVCLEntityManager<AccessEntityEnum> accessEntityManager = AccessEntityEnum.getManager();
   
    public static void usage() {
                  
        System.out.println("Usage:");
        System.out.println("checkWeakPasswords.sh [-c | -d user1 user2 ...]");
        System.out.println(" \t\t-c                \t     : checks and displays users with weakly hashed passwords. This is the default mode.");
        System.out.println(" \t\t-d user1 user2 ...\t\t\t : deletes the password for the given users");
    }
    
    public static void main(String[] args) {
        Helper.DEBUG("called, args:" + Helper.toString (args));
        // Defaults to true so that the crontab mode also runs the check branch; only "-d" switches
        // to the delete branch.
        boolean checkMode = true;
        boolean crontabMode = false;
        if (args == null || args.length <= 0)
            checkMode = true;
        else { 
            String mode = args[0];
            if ("crontab".equals(mode)) {
                crontabMode = true;
            } else if ("-c".equals(mode)) {
                checkMode = true;
            } else if ("-d".equals(mode)) {
                checkMode = false;
            } else {
                // Any other first argument exits with status 1 without printing the usage text.
                System.out.println("Invalid mode parameter: '" + mode + "'");
                System.exit(1);
            }
        }
        if (checkMode) {
            String mesName = "weak-passwords";
            System.out.println("Checking weak passwords for all users.");
            if (new File (flagFile).exists()) {
                System.out.println("As flagFile " + flagFile + " exists, it's stated that are no users having weak password.");
                // In crontab mode the "weak-passwords" message is removed, so an earlier alert
                // disappears once no weak hashes remain.
                if (crontabMode)
                    IMMessage.delete(mesName);
                return;
            }
            try {                                                
                Map<AccessEntityEnum, DVCLEntityFilter> filterMap = new HashMap<>();
                // password hashes shorter than 113 characters are considered weak
                filterMap.put(AccessEntityEnum.passwd, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.LESSTHAN, 113, DVCLEntityFilter.FilterFunction.CHAR_LENGTH));        
                // Matches accounts whose passwd value has a character length below 113, the same
                // threshold the delete branch applies.
                List<DVCLEntity<AccessEntityEnum>> found = accessEntityManager.getEntitiesByFilters(null, true, filterMap);                           
                if (found == null || found.size() == 0) {
                    try {
                        // A failure to create the flag is only logged, so the run still finishes
                        // and the next run simply queries again.
                        new File (flagFile).createNewFile();
                    } catch (IOException e) {
                        Helper.defaultCatch(e);
                    }
                    if (crontabMode)
                        IMMessage.delete(mesName);
                    else
                        System.out.println("No users found having weak password.");
                    return;
                }
                if (crontabMode) {
                    // userCount always ends equal to found.size(); the ids are joined with a
                    // leading comma that is stripped afterwards, so users a and b give ",a,b" and
                    // then "a,b".
                    int userCount = 0;
                    String users = "";
                    for (int i = 0; i < found.size(); i++) 
                    {
                        DVCLEntity<AccessEntityEnum> rec = found.get(i);
                        String user = rec.getValue(AccessEntityEnum.userid);
                        users += "," + user;
                        ++userCount;
                    }
                    if (users.length() > 0)
                        users = users.substring(1);
                    Helper.INFOLOG("crontab check found users with weak hashed passwords:" + users);
                    List<String> mes = new ArrayList<String>();
                    // Only the count of affected users goes into the admin message; the ids
                    // themselves appear just in the info log above.
                    mes.add(LocalizedMessage.getCompoundMessage("CHECK_WEAK_PASSWORD_MESSAGE", new Format[]{null}, new Object[]{userCount}, false));   
                    // Addressed to "@support" and the admin group under the fixed name that the
                    // no-weak-password paths delete.
                    IMMessage.createMessage(mesName, mes, new String[] {"@support"}, new String[]{Group.ADMIN_GROUP_ID}, 10000000L, 1440L, false, true);
                } else {
                    System.out.println("The following users have weak passwords:");                    
                    for (int i = 0; i < found.size(); i++) 
                    {
                        DVCLEntity<AccessEntityEnum> rec = found.get(i);
                        String user = rec.getValue(AccessEntityEnum.userid);
                        System.out.println(user);
                    }                
                }
            } catch (SQLException e) {
                System.out.println("SQL Exception occured:" + Helper.throwable2String(e));
                System.exit(1);
            }
        }
        else
        {
            // Delete mode needs at least one user id after "-d"; otherwise the usage text is
            // printed and the process exits with status 1.
            if (args.length <= 1) {
                System.out.println("No user specified for 'delete weak password' mode");
                usage();
                System.exit(1);
            }
            System.out.println("Deleting the weak passwords for the given users:");            
            int i = 1;
            try {
                // Each user is handled and committed on its own, so an SQLException on one user
                // exits without processing the rest while earlier deletions stay committed.
                for (; i < args.length; ++i) {
                    System.out.println(" User: " + args[i]);
                    DVCLEntity<AccessEntityEnum> actRec = accessEntityManager.getEntity(args[i]);
                    if (actRec != null) {
                        String passwd = actRec.getValue(AccessEntityEnum.passwd);
                        // Only values under 113 characters are cleared; null passwords and long
                        // hashes are left untouched and reported with a warning.
                        if (passwd != null && passwd.length() < 113) { 
                            Helper.DEBUG("changingBUU");
                            actRec.setNullValue(AccessEntityEnum.passwd);
                            actRec.commit();
                            System.out.println("  Weak password successfully deleted.");
                            Helper.INFOLOG("The weak password of user '" + args[i] + "' has been deleted by checkWeakPassword script");
                        } else {
                            System.out.println("  WARNING: this user has strong password (or no password), so password is NOT deleted!");                                                
                        }
                    } else {
                        System.out.println("  WARNING: there is no such user!");                    
                    }
                }
            } catch (SQLException e) {
                System.out.println("SQL Exception occured:" + Helper.throwable2String(e));
                System.exit(1);
            }
        }
    }
    
    
}
