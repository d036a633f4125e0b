package mellevex.tools;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.InitBackupKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.exception.IMUserAdminException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.Helper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The InitBackup program proliferates all locations, users,
 * and groups to the backup server.
 */
public class InitBackup {
    private static final String DEFAULT_DIRECTION = "backup";
       
    private static final String[] DIRECTION_OPTIONS = { DEFAULT_DIRECTION }; 

    private String proliferateDirection;
       
    private int exitCode;
    
    private static boolean verboseMode = false; 

    /**
     * Constructor that processes command line arguments, initializes proliferation 
     * with a keystore key and calls proliferation methods.
     * 
     * @param args - command line arguments
     */
    public InitBackup(String[] args) {
        // retrieve the command line arguments
        boolean proliferateNeeded = processCommandLineArguments(args);
        // Also reached for -h, where exitCode is 0, so help exits successfully.
        if (!proliferateNeeded) {
            terminateJvm();
        }
        
        // If verbose mode, print out the arguments to confirm their contents.
        if (verboseMode) {
            String proliferateNeededForMessage = getProliferateDirectionDebugMessage();
            verboseOut(proliferateNeededForMessage);
        }
        
        // Initialize UserManagerFacade and Envelope objects for proliferation.
        UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
        LoginWithKeyModule module=LoginWithKeyModule.INITBACKUP;
        InitBackupKeystoreParam param = new InitBackupKeystoreParam();
        Session session = null;
        try {
            // On a login failure the error is logged and session stays null; proliferation still
            // runs with a null session.
            Envelope envelope = LoginServiceToolbox.loginService(um, param, "@system");

            session = um.sessionSignatureCheck(envelope);

        } catch (InvalidKeyException | SessionException | KeyStoreException | 
                NoSuchAlgorithmException | CertificateException | 
                UnrecoverableEntryException | SignatureException | IOException e) {
            Helper.EXCEPTIONLOG(e);
        }
        
        // Call all proliferate methods, 
        //   which will do the actual proliferation of locations, users, and groups.
        boolean proliferateSucceeded = proliferate(session);
        if (!proliferateSucceeded) {
            terminateJvm();
        }

        // Successful exit (returns exit code 0 to OS).
        verboseOut(getExitCodeAsString());
    }
    
    private boolean proliferate(Session session) {
        boolean result = true;
        try{
            // Location Proliferation.
            verboseOut("Start to proliferate locations, users, and groups.");
            // Proliferate locations:
            result = proliferateAllUsersOrAllGroupsOrLocations(session, "LOCATIONID", IMEnvBase.getEnv("LOCATIONTBL"));
            if (result) {
                // Proliferate users:
                result = proliferateAllUsersOrAllGroupsOrLocations(session, "USERID", IMEnvBase.getEnv("ACCESSTBL"));
                if (!result) {
                    exitCode = 1;
                    return false;
                }
                // Proliferate groups:
                result = proliferateAllUsersOrAllGroupsOrLocations(session, "ID", IMEnvBase.getEnv("GROUPSTBL"));
            }
                  
    	} catch (Exception sqle) {
            verboseErr(Helper.throwable2String(sqle));
    	}
        if (!result){
            exitCode = 1; 
        }
        return result;
    }

    /**
     * Loads all users(groups or locations) from database and calls proliferates for
     * each of them.
     * @param session Session object.
     * @param columnName USERID, ID or LOCATIONID
     * @param tableName usertable(usertbl) or grouptable(group) or locationtable(location)
     * @return True if operation succeeded, else false.
     * @throws Exception 
     */
    private boolean proliferateAllUsersOrAllGroupsOrLocations(
            Session session, String columnName, String tableName) throws Exception {
        Boolean user = false;
        String strAccessTableName = IMEnvBase.getEnv("ACCESSTBL");
        String strGroupsTableName = IMEnvBase.getEnv("GROUPSTBL");
        String strLocationTableName = IMEnvBase.getEnv("LOCATIONTBL");
        
        // Only this peer set is used for every row; the PCB fallback in proliferateLocation
        // applies only when a null set is passed.
        Set<RmiPeerType> devTypesToCall = RmiPeerType.B;
        
        // only the access, groups and location tables are accepted
        if ((columnName == null) || (tableName == null) ||
                !((tableName == null) || tableName.equals(strAccessTableName)
                        || tableName.equals(strGroupsTableName)
                        || tableName.equals(strLocationTableName))) {
                return false;
        }
        
        // true: users, false: groups, null: locations
        if( tableName.equals(strAccessTableName) ){
            user = true;
        } else if( tableName.equals(strLocationTableName) ){
            user = null;
        }

        // User defined column name - USERID or ID(groups) or LOCATIONID(location)
        String strQuery = "SELECT " + columnName + " from " + tableName;
        
        try (SmartPreparedStatement psQuery = EPDBConnector.getCachedSps(strQuery); ResultSet rs = psQuery.executeQuery()){
            while (rs.next()) {
                String id = rs.getString(columnName);
                if( id != null ){ // skip null ids
                    try {
                        if( user == null ){
                            proliferateLocation(session, id, devTypesToCall);
                        } else if( user ){
                            MelviLorToolbox.proliferateUser(session, id, true, devTypesToCall);
                        } else {
                            MelviLorToolbox.proliferateGroup(session, id, true, devTypesToCall);
                        }
                    } catch (IMUserAdminException userAdminException) {
                        verboseErr(Helper.throwable2String(userAdminException));
                        // The first row that fails stops the whole table; later rows are not
                        // proliferated.
                        return false;
                    }
                }
            }
        }
 
        return true;
    }
    
    /**
     * Gets location from database and calls proliferate for it.
     * 
     * @param session Session object.
     * @param locationID Location from DB table.
     * @param devTypesToCall RmiPeer types.
     * @throws Exception
     * @throws IMUserAdminException 
     */
    private static void proliferateLocation(Session session, String locationID, 
            Set<RmiPeerType> devTypesToCall) throws Exception, IMUserAdminException {
        List<String> rowIDs = new ArrayList<>();
        rowIDs.add(locationID);

        DBLDSEntry entry = DBLDSEntry.createEntryFromDB("location", rowIDs);
        
        if (devTypesToCall == null) {
            devTypesToCall = RmiPeerType.PCB;
        }

        ProliferateEntry pro = new ProliferateEntry(entry, devTypesToCall);
        pro.proliferateOnly(session);
    }

    /**
     * Responsible for processing the command line arguments
     * the user has supplied to the tool.
     *
     * @param args - command line arguments
     * @return true if there was no error found, else false returned
     */
    private boolean processCommandLineArguments(String[] args) {
        String strUsageMessage = getUsageMessage();
        String strInvalidOptionPrefix = "Invalid option added( '";
        this.proliferateDirection = null;
        // exitCode starts at 1 so every early return caused by an error reports failure.
        this.exitCode = 1;
        
        if ((args == null) || (args.length < 1)) {
                System.err.println("No command line argument added.\n" + strUsageMessage);
                return false;
        } // end if
        
        for (int i = 0; i < args.length; i++)
        {
            // The null check below cannot trigger, because trim would already have thrown on a
            // null element.
            String strArg = args[i].trim();
            
            if (strArg == null) {
                continue;
            }
            
            if (strArg.equals("")) {
                continue;
            }

            if (strArg.equals("-h")) {
                System.out.println(strUsageMessage);
                // Normal exit (returns exit code 0 to OS).
                this.exitCode = 0;
                return false;
            } else if (strArg.equals("-v")) {
                if (verboseMode) {
                    String strErrorMessage = getRedundantOptionErrorMessage(strInvalidOptionPrefix, strArg);
                    System.err.println(strErrorMessage + strUsageMessage);
                    return false;
                }
                verboseMode = true;
            } else if (strArg.equals("-d")) {
                boolean validDirection = false;
                String strTmpArg = null;
                
                if (this.proliferateDirection != null) {
                    String strErrorMessage = getRedundantOptionErrorMessage(strInvalidOptionPrefix, strArg);
                    System.err.println(strErrorMessage + strUsageMessage);
                    return false;
                }
                if ((i + 1) < args.length) {
                    strTmpArg = args[i + 1];
                }
                
                // The value after -d is used only if it matches a known option; otherwise the
                // direction defaults to backup and that next argument is parsed as an option of
                // its own.
                for (String directionOption : DIRECTION_OPTIONS) {
                    if ((strTmpArg != null) && strTmpArg.equals(directionOption)) {
                        validDirection = true;
                        break;
                    } else if (strTmpArg == null) {
                        break;
                    }
                }
                
                if (validDirection) {
                    this.proliferateDirection = strTmpArg;
                    // skip parsing next arg - it has been parsed already
                    i++;
                } else {
                    this.proliferateDirection = DEFAULT_DIRECTION;
                }
            } else {
                // The prefix is changed in place, but the method returns right after, so the
                // change is never reused.
                strInvalidOptionPrefix = strInvalidOptionPrefix + strArg + "' ).\n";
                System.err.println(strInvalidOptionPrefix + strUsageMessage);
                return false;
            }
        } // end for


        if (this.proliferateDirection == null) {
            System.err.println("The '-d' proliferate option should be specified on command line.\n" + strUsageMessage);
            return false;
        }

        // Reaching here means -d was given once and every other argument was valid.
        this.exitCode = 0;
        return true;
    }
    

    
    private String getRedundantOptionErrorMessage(String strInvalidOptionMessagePrefix, String strArg) {
        StringBuffer sbResult = new StringBuffer();
        
        if ((strInvalidOptionMessagePrefix == null) || (strArg == null)) {
            return "";
        }
        
        sbResult.append(strInvalidOptionMessagePrefix).
                append(strArg).append("' ). More '").append(strArg).append
                ("' options occurred.\n");
        
        return sbResult.toString();
    }


    
    /**
     * Returns the usage message for this program.
     *
     * @return String usage message
     */
    private String getUsageMessage() {
        StringBuffer sbUsageMessage = new StringBuffer();
        
        sbUsageMessage.append
                ("Usage:\n" +
                "InitBackup [-h] [-v] -d [<direction>]").
                append("\n\n-h\t\t: prints help message\n").
                append(
                "-v\t\t: verbose mode - explain what is being done (debug messages)\n").
                append("" +
                "-d [<direction>]: direction of locations, users and groups proliferation" +
                " - default is ").append(DEFAULT_DIRECTION). append("\n");
        
        return sbUsageMessage.toString();
    }

    
    
    /**
     * Returns proliferate direction message.
     * @return Proliferate direction message.
     */
    private String getProliferateDirectionDebugMessage() {

        StringBuffer sbProliferate = new StringBuffer();

        if( this.proliferateDirection != null ){
            sbProliferate.append(this.proliferateDirection);
        }
               
        // Empty only when no direction was set.
        if (sbProliferate.length() == 0) {
            return "Proliferate is not needed.";
        }
        
        sbProliferate.insert(0, "The direction of users and groups proliferation: ");
        return sbProliferate.toString();
    }
     
    
    
    /**
     * Verbose Output Messages.
     * 
     * @param message - print message
     */
    static void verboseOut(Object message) {
        verboseOutOrErr(message, false);
    }

    /**
     * Verbose Error Messages.
     * 
     * @param message - print message
     */
    static void verboseErr(Object message) {
        verboseOutOrErr(message, true);
    }

    /**
     * Verbose Output/Error Messages.
     * 
     * @param message - print message
     * @param errorMessage - true to print to the error stream
     */
    private static void verboseOutOrErr(Object message, boolean errorMessage) {
        if (verboseMode) {
            if (errorMessage) {
                System.err.println(message);
            } else {
                System.out.println(message);
            }
        }
    }

    /**
     * Returns exit code as a string.
     */
    private String getExitCodeAsString() {
        String strResult = "exitCode: " + exitCode;
        
        return strResult;
    }        
    
    /** 
     * Calls System.exit.
     */
    private void terminateJvm() {
        // print exitCode (verbose mode only)
        verboseOut(getExitCodeAsString());
        
        // Both exit paths pass through here, so the verbose exit-code line is printed first.
        System.exit(this.exitCode);
    }
 
   
    public static void main(String[] args) {
        new InitBackup(args);
    }

    
}
