/*
 * Performs start-up initialization and records its progress as files in the RUN directory. start
 * clears the completion mark, writes its process id and copies System.out into a log. It then logs
 * into the user manager and works through settings migration, obsolete tables, plugin limits,
 * groups, device settings, a timeout timer, effective rights, the session timeout and user ids
 * containing spaces. The completion mark is written only when every step returns. isInitCompleted,
 * checkInitPID and getInitLog read those same files, and the static console and initLog fields
 * carry the redirected output from startInitFiles to endInitFiles.
 */
package com.calretro.pacs.services.initservice.service;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.UserDirsManager;
import com.calretro.pacs.viewer.xml.migrate.XMLMigrate;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.MlacExpiryConfig;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.SecurityRecKey;
import mellevex.util.Helper;

import mellevex.imsession.IMEnvBase;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InitService extends Service {


    @Override
    public ModuleType getType() {
        return ModuleType.INIT;
    }

    @Override
    public void start() throws Exception {
        
        // The web server follows the init through its files in RUN (see isInitCompleted).
        startInitFiles();
        // An exception from any step below skips every remaining step and is printed. It also
        // leaves initservice.completed unwritten, so isInitCompleted then reports false.
        try {
            
            UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
            SettingsFacade settings = (SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller);
            
            // The envelope from this service login is passed to every user manager call below that
            // acts on behalf of a user.
            Envelope envelope = LoginServiceToolbox.loginService(userManager, new InitServiceKeystoreParam(), null);

            /*
             *   Settings administration
             */
            
            System.out.println();
            System.out.println("- Settings initialization...");
            
            System.out.println("  Checking xml settings...");
            XMLMigrate.startMigrate();
            System.out.println("  Checking xml settings finished");
            System.out.println();

            /*
             *   Check obsolite tables
             */
            
            System.out.println("  Check obsolite tables... ");
            // Each listed table is dropped only when it holds no rows, so data left in an obsolete
            // table is never discarded here.
            for (String tableName : IMBaseFieldManagerImpl.OBSOLETETABLES) {
                deleteTableIfEmpty(tableName);
            }
            System.out.println("  Check obsolite tables finished. ");
            System.out.println();
            
            /*
             *   Plugins
             */
            
            System.out.println("  Checking plugins...");
            // A null plugin list skips the whole loop, and a name whose plugin cannot be loaded is
            // reported and passed over.
            String[] plugins = PluginToolbox.getAllPlugins();
            
            if(plugins != null) {
                for(String pluginName : plugins) {
                    System.out.print("   - "+pluginName+"... ");

                    Plugin plugin = PluginToolbox.getPluginByName(pluginName);
                    if(plugin != null) {
                        
                        System.out.print("limit: "+plugin.getMaxUser()+" ...");
                        // A plugin with no user limit gets no usage right at all.
                        if(plugin.getMaxUser() == null) {
                            System.out.println(" skip");
                        } else {
                            // The usage right is keyed by the plugin's short name, with the full
                            // name passed as both of the two name arguments.
                            userManager.addMaxUsageRight(
                              plugin.getShortName(),
                              plugin.getMaxUser(),
                              plugin.getName(),
                              plugin.getName(),
                              Right.RightType.PLUGIN
                            );
                            System.out.println(" done");
                        }
                        
                    } else {
                        System.out.println(" failed, because no plx file found!");
                    }
                }
            }
            System.out.println("  Checking plugins finished");
            
            /*
             *   Groups
             */
            
            System.out.println("  Checking groups...");
            List<Group> groups = userManager.getAllGroups(envelope);
            
            // Default groups are created only when no group exists at all. Otherwise only the
            // Everyone group and its memberships are repaired below.
            if(groups.size() == 0) {
                
                System.out.println("  - Creating default groups:");
                
                Group group = new Group("Admin");
                AccessList accessList = group.getAccessList();
                // Admin is allowed the fourteen rights listed here, while Physician, Radiologist
                // and Technologist start with an empty access list.
                accessList.allow(PacsRight.Admin);
                accessList.allow(PacsRight.Archive);
                accessList.allow(PacsRight.Billing);
                accessList.allow(PacsRight.Correction);
                accessList.allow(PacsRight.Delete);
                accessList.allow(PacsRight.Edit);
                accessList.allow(PacsRight.ForwardExport);
                accessList.allow(PacsRight.Open);
                accessList.allow(PacsRight.Report);
                accessList.allow(PacsRight.Transcribe);
                accessList.allow(PacsRight.DicomPrint);
                accessList.allow(PacsRight.Scheduling);
                accessList.allow(PacsRight.ViewModify);
                accessList.allow(PacsRight.SeeLog);
                // The list returned by getAllGroups is empty here and is reused to collect the six
                // new groups, so the loop below adds exactly those six.
                groups.add(group);

                groups.add(new Group("Physician"));
                groups.add(new Group("Radiologist"));
                groups.add(new Group("Technologist"));

                group = new Group("Transcriptionist");
                group.getAccessList().allow(PacsRight.Transcribe);
                groups.add(group);
                
                group = new Group("Everyone");
                group.getAccessList().allow(PacsRight.AllowMultipleSessions);
                groups.add(group);

                // Every default group opens on the dashboard and is handed to the user manager
                // wrapped as edit data.
                for (Group g : groups) {
                    g.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
                    userManager.addGroup(envelope, groupEditData(g));
                    System.out.println("   - "+g.getId());
                }
                
                System.out.println("  Checking groups finished");
                
            } else {
                
                boolean found = false;
                for(Group g : groups) {
                    if("Everyone".equals(g.getId())) {
                        found = true;
                        break;
                    }
                }
                
                if(!found) {

                    System.out.print("    Everyone group not found, creating... ");
                    
                    Group group = new Group("Everyone");
                    group.getAccessList().allow(PacsRight.AllowMultipleSessions);
                    group.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
                    userManager.addGroup(envelope, groupEditData(group));
                    
                    System.out.println("finished");
                }
                
                // getNobody never returns null, so the loop below is safe even when the query
                // fails.
                List<String> userIdList = this.getNobody();
                Group everyone = null;
                // The Everyone group is fetched only when some user needs it.
                if(userIdList != null && userIdList.size()>0) {
                    everyone = userManager.getGroupByGroupId(envelope, "Everyone");
                }
                // A failure for one user is printed and the loop moves on to the next user.
                for(String userId : userIdList) {
                    System.out.print("    "+userId+" user without group "+"Everyone"+" found! Adding group to user... ");
                    try {
                        UserEditData userEditData = userManager.getUserEditData(envelope, userId);
                        userEditData.getUserInfo().getGroups().add(everyone);
                        userEditData.setUserPreferences(null);
                        userEditData.setConfirmTargetList(null);
                        userManager.editUser(envelope, userEditData, null, false);
                        System.out.println("done");
                        
                    } catch(Exception e) {
                        System.out.println(" failed, because:");
                        e.printStackTrace();
                    } 

                }

                System.out.println("  Checking groups finished");
            }

            /*
            *   Viewer
            */

            System.out.println("  Move viewer device ae title to workstation id...");
            settings.doDeviceInit();
            System.out.println("  Move viewer device ae title to workstation id finished");
            
            System.out.print("  Starting timeout timer... ");  
            // The timer thread is a daemon, so it does not keep the JVM alive. It first calls
            // handleTimeouts 60 seconds after scheduling and then every 60 seconds, long after
            // start has returned.
            Timer timeoutTimer = new Timer("UMTimeoutTimer", true);
            timeoutTimer.schedule(
                new TimerTask() {
                   @Override
                   public void run() {
                      userManager.handleTimeouts();
                   }
                },
                60000,
                60000);
            System.out.println("ok");
            
            System.out.println("  Checking userEffectiveRights...");
            userManager.checkInitUserEffectiveRights();
            System.out.println("  Checking userEffectiveRights finished");
            
            System.out.println("  Checking session timeout ... ");

            // The timeout defaults to "60" when the security record has no value for it.
            String serverLougoutTime = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optTimeout.toString(), "60");
            // Only the exact string "0" triggers the correction, and only when some user holds the
            // multiple-session right.
            if (serverLougoutTime.equals("0") && userManager.hasUserWithMultipleSessionRight(envelope)) {
                System.out.println("    Session timeout cannot be 0 as there are users with multiple session right. Setting to 1 week.");
                String secure = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optSecure.toString());
                String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
                String mlacConfig = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMlacExpiryInSec.toString(), MlacExpiryConfig.getConfigFileValue(2592000));
                // Saves the security record again with the secure, auth type and MLAC expiry
                // values just read and the fixed value 25200.
                DicomSrvToolbox.saveSecurityRec(secure, "25200", authTypes, mlacConfig);

                // The "#Admin" target addresses the broadcast to administrators, sent under the
                // session resolved from the service envelope.
                List<String> targets = new ArrayList<>();
                targets.add("#Admin");
                Session session = userManager.sessionSignatureCheck(envelope);
                SystemBroadcast.systemBroadcast(session, "Init service", targets, "Session timeout cannot be 0 as there are users with multiple session right. It is set to 1 week.", false);

            }

            System.out.println("  Checking session timeout finished");
            
            System.out.println("  Checking user and group ids ... ");

            for (BaseUser baseUser : userManager.getAllBaseUsers(envelope, false)) {
                String userId = baseUser.getUserId();
                // A user id with spaces gets each space replaced by an underscore, so "ward 3
                // desk" becomes "ward_3_desk".
                if (userId.contains(" ")) {
                    String newUserId = userId.replace(' ', '_');
                    try {
                        // Used as an existence probe: a return means the new id is taken, and
                        // NotFoundException means the rename can go ahead.
                        userManager.getBaseUser(envelope, newUserId, false);
                        //the target id is already taken
                        System.out.println("    User "+userId+" cannot be renamed to "+newUserId+" because this user already exists. Sending broadcast to admins. ");
                        List<String> targets = new ArrayList<>();
                        targets.add("#Admin");
                        Session session = userManager.sessionSignatureCheck(envelope);
                        SystemBroadcast.systemBroadcast(session, "Init service", targets, "User " + userId + " won't be able to login as he/she cannot be renamed to " + newUserId + " because this user already exists. ", false);
                        Helper.ERRORLOG("User "+userId+" won't be able to login as he/she cannot be renamed to "+newUserId+" because this user already exists. ");
                    } catch (NotFoundException nfe) {
                        System.out.println("    Rename user " + userId + " to " + newUserId);
                        try {
                            // A failed rename is printed and the loop continues with the next
                            // user.
                            updateUserId(userId, newUserId);
                        } catch (SQLException sqle) {
                            System.out.println("   failed, because:");
                            sqle.printStackTrace();
                        }
                    }
                }
            }
            
            System.out.println("  Checking user and group ids finished");
            // An empty file is enough, because isInitCompleted checks only whether it exists.
            Files.write(initFile("initservice.completed"), new byte[0]);
            
        } catch(Exception e) {
            System.out.println(" failed, because:");
            e.printStackTrace();
        } finally {
            // Restores System.out and removes the pid file even after a failure. It is not reached
            // if startInitFiles itself threw, since that call sits outside the try.
            endInitFiles();
        }
    }

    /** What the login page shows when the init of an earlier start ended without completing. */
    public static final String PREV_INIT_FAILED_MSG = "The previous initialization did not complete.";

    /**
     * The System.out that was in place before startInitFiles, needed to restore it afterwards.
     */
    private static PrintStream console;
    /**
     * The log file stream that receives a copy of every byte printed during the init.
     */
    private static PrintStream initLog;

    private static Path initFile(String name) {
        // Every init file lives in the directory named by the RUN environment setting.
        return Paths.get(IMEnvBase.getEnv("RUN"), name);
    }

    /** Whether the last init completed (it leaves its mark in RUN). */
    public static boolean isInitCompleted() {
        return Files.exists(initFile("initservice.completed"));
    }

    /** Whether an init still runs: the process whose id it wrote in RUN lives. */
    public static boolean checkInitPID() {
        try {
            // A missing pid file or one that does not hold a number yields false. ProcessHandle.of
            // is empty for an unknown pid, which also yields false.
            long pid = Long.parseLong(new String(Files.readAllBytes(initFile("initservice.pid"))).trim());
            return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    /** The lines the init has printed so far. */
    public static List<String> getInitLog() {
        try {
            // A missing or unreadable log yields an empty list rather than an exception.
            return Files.readAllLines(initFile("initservice.log"));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** Writes the init's process id and copies what it prints to its log, both in RUN. */
    private static void startInitFiles() throws IOException {
        // Deleted first so that, while this run is in progress and after it fails, isInitCompleted
        // reports false.
        Files.deleteIfExists(initFile("initservice.completed"));
        Files.write(initFile("initservice.pid"), Long.toString(ProcessHandle.current().pid()).getBytes());
        // Autoflush is on, so readers of the log see printed lines without waiting for close.
        initLog = new PrintStream(new FileOutputStream(initFile("initservice.log").toFile()), true);
        console = System.out;
        // Each byte printed goes to both the original console and the log file, in that order.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                initLog.write(b);
            }
        }, true));
    }

    private static void endInitFiles() throws IOException {
        // The original stream is restored before the log is closed, so later prints never reach a
        // closed stream.
        System.setOut(console);
        initLog.close();
        Files.deleteIfExists(initFile("initservice.pid"));
    }

    private void deleteTableIfEmpty(final String tableName) {
        System.out.print("    " + tableName);

        try {
            // The count comes back as a single row, so first() positions on it before reading the
            // sum column.
            ResultSet rs = IMEnv.getDB().createStatement().executeQuery("SELECT count(*) as sum from " + tableName);
            rs.first();
            int count = rs.getInt("sum");

            if (count > 0) {
                System.out.println(" not empty, skipping ");
                return;
            }

            IMEnv.getDB().createStatement().execute("DROP TABLE " + tableName);
            System.out.println(" dropped ");

        } catch (SQLException sqle) {
            // Any SQLException, whether from the count or from the DROP, is reported as "not
            // exists".
            System.out.println(" not exists ");
        }

    }
    
    private void updateUserId(String oldId, String newId) throws SQLException {
        
        Statement stmt = IMEnv.getDB().createStatement();

        // escape quotes for the SQL string literals below
        String oldIdSql = oldId.replace("'", "''");
        // Quotes are doubled for SQL literals: "o'hara" becomes "o''hara".
        String newIdSql = newId.replace("'", "''");
        
        //UserId
        final String[] updateTables1 = new String[] {
            "Access",
            "UserGroup",
            "UserRights",
            "UserLocation",
            "UserPractice",
            "Session",
            "SearchAcknowledgement",
            "SearchUserEffectiveRights",
            "UserWorkstation"
        };
        
        // All 19 UPDATE statements are only queued here and run together at executeBatch.
        for (final String tableName : updateTables1) {
            String query = "UPDATE "+tableName+" SET userid = '"+newIdSql+"' " +
                "WHERE userid = '"+oldIdSql+"'";
            stmt.addBatch(query);
        }
        
        //SenderID
        final String[] updateTables2 = new String[] {
            "MsgElement",
            "MsgBroadcast"
        };
        
        for (final String tableName : updateTables2) {
            String query = "UPDATE "+tableName+" SET SenderID = '"+newIdSql+"' " +
                "WHERE SenderID = '"+oldIdSql+"'";
            stmt.addBatch(query);
        }
        
        //other tables
        final String[] updateTables3 = new String[] {
            "MsgThreadToUsers",
            "MsgElementToTarget",
            "MsgElementAcknowledged",
            "MsgElementNew",
            "MsgElementDeleted",
            "MsgBroadcastToUsers",
            "MsgBroadcastAcknowledged"
        };
        
        for (final String tableName : updateTables3) {
            String query = "UPDATE "+tableName+" SET USERID = '"+newIdSql+"' " +
                "WHERE USERID = '"+oldIdSql+"'";
            stmt.addBatch(query);
        }
        
        //Other special table
        String query = "UPDATE WebViewerSettings SET USERID = '"+newIdSql+"' " +
            "WHERE USERID = '"+oldIdSql+"'";
        stmt.addBatch(query);
        
        Path oldPath = UserDirsManager.getDir(oldId);
        // User files are moved only when the old user has a directory. If the move fails, the old
        // directory is kept and a message printed.
        if(oldPath != null) {
            Path newPath = UserDirsManager.createDir(newId);
            
            if(Helper.moveFiles(oldPath.toFile(), newPath.toFile())) {
                UserDirsManager.deleteDir(oldId);
            } else {
                System.out.println("    Cannot move user files!");
            }
        }
        
        // The batch runs after the file move regardless of whether the move succeeded, and an
        // SQLException from it propagates to start.
        stmt.executeBatch();
    }
    
    @Override
    public void stop() throws Exception {
        
    }
    
    /**
     * Returns ids found in Access that have no UserGroup row for Everyone. The LEFT JOIN leaves
     * b.id NULL for exactly those users.
     */
    private List<String> getNobody() {
        final String query = "SELECT DISTINCT a.userid FROM (select DISTINCT userid from Access) a " +
            "LEFT JOIN (select userid, id FROM UserGroup WHERE id=\"Everyone\") b " +
            "ON a.userid=b.userid WHERE b.id IS NULL;";
        
        List<String> userList = new ArrayList<>();
        ResultSet rs = null;
        try{
            rs = IMEnv.getDB().createStatement().executeQuery(query);
            while(rs.next()){
                // JDBC column labels are case-insensitive, so "USERID" matches the selected userid
                // column.
                String userId = rs.getString("USERID");
                userList.add(userId);
            }
        }catch(SQLException sqle){
            // On a query error the error is logged, and the ids collected so far, possibly none,
            // are returned.
            Helper.ERRORLOG("InitService.getNobody", Helper.throwable2String(sqle));
        }finally{
            try{
                if(rs != null)rs.close();
            }catch(SQLException sqle){}
        }
        return userList;
    }

    /** The user manager takes a new group as its edit data. */
    private static GroupEditData groupEditData(Group group) {
        GroupEditData data = new GroupEditData();
        data.setGroup(group);
        return data;
    }
}
