/*
 * Command-line tool for passwords stored with short hashes in the Access table, run as "crontab",
 * "-c" (the default) or "-d user...". Check mode skips all work while the noWeakPassword flag file
 * exists. Otherwise it selects users whose PASSWD is between 1 and 112 characters long and counts
 * each user's sessions from the last 30 days and from before that. It clears the password of users
 * judged inactive and reports the remaining ones on the console, or in crontab mode as a log entry
 * plus a message to the admin group. Delete mode clears the password only for named users whose
 * stored value is shorter than 113 characters. The lastUserImport flag file's age decides whether
 * users with no sessions at all count as inactive.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.store.BasicDbConnector;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class checkWeakPasswords
{
    /**
     * Created when a check finds no weak passwords, after which every check skips the database
     * query. Nothing in this class removes it.
     */
    private static final String flagFile= IMEnvBase.getEnv("DATA") + "/update_flags/noWeakPassword";
    //If the lastUserImport file is older than 30 days,
    //weak passwords of users without any session are cleared too
    private static final File LASTIMPORTFLAG= new File(IMEnvBase.getEnv("DATA") + "/update_flags/lastUserImport");

    /**
     * Sets the import flag's time to now, creating the file if needed. This restarts the 30-day
     * window in which users without sessions keep their passwords.
     */
    public static void touchLastImportFlagFile()
    {
        if (LASTIMPORTFLAG.exists())
            LASTIMPORTFLAG.setLastModified(System.currentTimeMillis());
        else
        {
            try
            {
                LASTIMPORTFLAG.createNewFile();
            }
            catch (IOException e)
            {
                Helper.defaultCatch(e);
            }
        }
    }
    
    public static void usage()
    {
        System.out.println("Usage:");
        System.out.println("checkWeakPasswords.sh [-c | -d user1 user2 ...]");
        System.out.println(" \t\t-c                \t     : checks and displays users with weakly hashed passwords. This is the default mode.");
        System.out.println(" \t\t-d user1 user2 ...\t\t\t : deletes the password for the given users");
    }

    public static void main(String[] args)
    {
        Helper.DEBUG("called, args:" + Helper.toString(args));
        
        // A newly created flag has the current time, so on a fresh system users with no sessions
        // are not cleared for the next 30 days.
        if (!LASTIMPORTFLAG.exists()) // ensure that this file exists...
        {
            try
            {
                LASTIMPORTFLAG.createNewFile();
            }
            catch (IOException e)
            {
                Helper.defaultCatch(e);
            }
        }
        
        boolean checkMode= true; // this is the default mode
        boolean crontabMode= false;
        // Only args[0] selects the mode. "crontab" leaves checkMode true and just changes how
        // results are reported, and any other value exits with status 1.
        if (args!=null && args.length> 0)
        {
            final String mode= args[0];
            if ("crontab".equals(mode))
                crontabMode= true;
            else if ("-c".equals(mode))
                checkMode= true;
            else if ("-d".equals(mode))
                checkMode= false;
            else 
            {
                System.out.println("Invalid mode parameter: \'" + mode + '\'');
                usage();
                System.exit(1);
            }
        }

        //
        //<CHECK>
        //
        
            if (checkMode)   // in check mode, ignore second and subsequent args
            {
                final var mesName= "weak-passwords";
                System.out.println("Checking weak passwords for all users.");
                boolean noWeakPasswords= (new File(flagFile)).exists();
                if (noWeakPasswords)
                {
                    // In crontab mode any pending admin message is removed, because the flag says
                    // there is nothing to report.
                    System.out.println("As flagFile "+flagFile+" exists, it\'s stated that are no users having weak password.");
                    if (crontabMode)
                        IMMessage.delete(mesName);
                }   
                else 
                { 
                    // A hash length of 113 or more counts as strong. The "> 0" condition excludes
                    // empty values, and NULL passwords drop out because CHAR_LENGTH(NULL) compares
                    // as unknown.
                    final String userSelect= "select USERID from Access where CHAR_LENGTH(PASSWD) < 113 AND CHAR_LENGTH(PASSWD) > 0";
                    // OLD counts the user's sessions last seen more than 30 days ago and NEW
                    // counts those seen since. For a user with no sessions both SUMs are SQL NULL,
                    // which getInt reads as 0.
                    final String sessionSelect= "select SUM(IF(LASTSEEN < DATE_ADD(NOW(), INTERVAL -30 DAY), 1, 0)) AS OLD, SUM(IF(LASTSEEN >= DATE_ADD(NOW(), INTERVAL -30 DAY), 1, 0)) AS NEW from Session WHERE USERID=?";
                    final String passWipe= "update Access set PASSWD=NULL where USERID=?";

                    // The statements and the user result set are closed automatically when the
                    // block ends, including when a SQLException is thrown.
                    try (var userSps= BasicDbConnector.getNonCachedSps(userSelect); 
                        var userRs= userSps.executeQuery();
                        var sessionSps= BasicDbConnector.getNonCachedSps(sessionSelect);
                        var clearSps= BasicDbConnector.getNonCachedSps(passWipe))
                    {    
                        // An empty result means no weak hashes remain. Writing the flag file lets
                        // later runs skip the query entirely.
                        if (!userRs.next())
                        { 
                            try
                            {
                                (new File(flagFile)).createNewFile();
                            }
                            catch (IOException e)
                            {
                                Helper.defaultCatch(e);
                            }
                            if (crontabMode)
                                IMMessage.delete(mesName);
                            else
                                System.out.println("No users found having weak password.");
                        }
                        else 
                        { 
                            List<String> remaining= new LinkedList<>();
                            List<String> cleared= new LinkedList<>();
                         
                            // The L suffix makes the product a long. As an int, 30 * 86400000 =
                            // 2,592,000,000 would overflow.
                            long before30days= System.currentTimeMillis() - 30 * 86400000L; // now-30 days            
                            long flagLastMod= LASTIMPORTFLAG.lastModified();
                            // True when the last user import is more than 30 days old. Only then
                            // are users without any session cleared.
                            boolean clearUnknown=  (flagLastMod < before30days);
                            
                            do
                            {
                                String userid= userRs.getString("USERID");
                                sessionSps.setStringArg(1,userid);
                                
                                try (var sessionRs=sessionSps.executeQuery())
                                {
                                    // The aggregate query returns one row even when the user has
                                    // no sessions, so next() is not checked.
                                    sessionRs.next();
                                    int nyu= sessionRs.getInt("NEW"); 
                                    int old= sessionRs.getInt("OLD"); 

                                    // NEW > 0 keeps the password. With NEW = 0 and OLD = 3 it is
                                    // cleared. With NEW = 0 and OLD = 0 it is cleared only when
                                    // clearUnknown is true.
                                    if (nyu>0 || (old==0 && !clearUnknown))
                                        remaining.add(userid);
                                    else // This user is inactive
                                    {
                                        clearSps.setStringArg(1,userid);
                                        clearSps.executeUpdate();
                                        cleared.add(userid);
                                    }
                                }
                            }
                            while (userRs.next());
                            
                            if (crontabMode)
                            {
                                if (!remaining.isEmpty())                            
                                {
                                    // The list is built with a leading comma that substring(1)
                                    // strips, for example ",a,b" becomes "a,b". The isEmpty check
                                    // guarantees at least one entry.
                                    int userCount=0;
                                    String users="";
                                    for(String user:remaining)
                                    {
                                        users+=","+user;
                                        userCount++;
                                    }
                                    users=users.substring(1);
                                    Helper.INFOLOG("crontab check found users with weak hashed passwords:"+users);

                                    List<String> mes = new ArrayList<>();
                                    // The message text is localised and carries only the count of
                                    // users, not their names, which go to the info log above.
                                    mes.add(LocalizedMessage.getCompoundMessage("CHECK_WEAK_PASSWORD_MESSAGE", new Format[] {null}, new Object[] {Integer.valueOf(userCount)}, false));
                                    IMMessage.createMessage(mesName, mes, new String[]{"@support"}, new String[]{Group.ADMIN_GROUP_ID}, 10000000, (24*60), false, true);
                                }
                                if (!cleared.isEmpty())
                                {
                                    String users="";
                                    for(String user:cleared)
                                        users+=","+user;
                                    users=users.substring(1);
                                    Helper.INFOLOG("crontab check found and cleared weak password hashes for the following inactive users: "+users);
                                }
                            }
                            else 
                            {
                                if (!cleared.isEmpty())
                                {
                                    String users="";
                                    System.out.println("Weak password hashes have been removed for the following inactive users:");
                                    for(String user:cleared)
                                    {
                                        System.out.println(user);
                                        users+=","+user;
                                    }
                                    users=users.substring(1);
                                    Helper.INFOLOG("manual check found and cleared weak password hashes for the following inactive users: "+users);
                                }
                                if (!remaining.isEmpty())
                                {
                                    System.out.println("The following users have weak passwords:");
                                    for(String user:remaining)
                                        System.out.println(user);
                                }
                            }
                        }
                    }
                    catch (SQLException e)
                    {
                        System.out.println("SQL Exception occured:" + Helper.throwable2String(e));
                        System.exit(1);
                    }
                }
            }
        
        
        //
        // <DELETE>
        //
        
            // 'delete mode' - parameter '-d'
            else // NOT check_mode
            {
                // At least one user name must follow "-d", or the tool prints usage and exits with
                // status 1.
                if (args.length<=1)
                {
                    System.out.println("No user specified for 'delete weak password' mode");
                    usage();
                    System.exit(1);
                }
                System.out.println("Deleting the weak passwords for the given users:");

                try
                {
                    // Unlike check mode, this uses IMEnv.getDB and plain prepared statements,
                    // which are not closed in this method.
                    Connection dbConnection= IMEnv.getDB();

                    final String weakDelete= "update Access set PASSWD=NULL where USERID=?";
                    final String checkQuery= "select CHAR_LENGTH(PASSWD) from Access where USERID=?";
                    PreparedStatement checkPs= dbConnection.prepareStatement(checkQuery);
                    PreparedStatement deletePs= dbConnection.prepareStatement(weakDelete);

                    for(int i=1; i<args.length; i++)
                    {
                        System.out.println(" User: "+args[i]);

                        //first check if the corresponding user PW is weak at all
                        Helper.DEBUG("checkQuery:"+checkQuery+" ["+args[i]+"]");
                        checkPs.setString(1, args[i]);
                        ResultSet rs= checkPs.executeQuery();
                        boolean toDelete=false;
                        // No row means the user ID is unknown, so nothing is deleted for it.
                        if (rs.next())
                        {
                            int pwlen= rs.getInt(1);
                            // This is the same 113-character threshold as in check mode. A NULL
                            // password reads as 0 and is therefore "deleted" again, setting it to
                            // NULL once more.
                            if (pwlen>=113) // ok, this must be a strong PW, don't delete it!!! rather print a helpful error message
                            {
                                System.out.println("  WARNING: this user has strong password, so password is NOT deleted!");
                            }
                            else
                            {
                                toDelete= true;
                            }
                        }
                        else
                        {
                            System.out.println("  WARNING: there is no such user!");
                        }
                        if (toDelete)
                        {
                            Helper.DEBUG("weakDelete:"+weakDelete+" ["+args[i]+"]");
                            deletePs.setString(1, args[i]);
                            // The update count is 0 only if the user row vanished between the
                            // check query and this update.
                            int ch= deletePs.executeUpdate();
                            if (ch==0)
                                System.out.println("  WARNING: there is no such user (when trying to delete)!");
                            else 
                            {
                                System.out.println("  Weak password successfully deleted.");
                                Helper.INFOLOG("The weak password of user \'"+args[i]+"\' has been deleted by checkWeakPassword script");
                            }
                        }
                    }
                }
                catch (SQLException e)
                {
                    System.out.println("SQL Exception occured:" + Helper.throwable2String(e));
                    System.exit(1);
                }
            }
    }
}
