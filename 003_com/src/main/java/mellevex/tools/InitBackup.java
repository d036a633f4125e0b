/*
 * Command-line tool that reads its options, logs in as a system session, opens a JDBC connection
 * to a MySQL database built from environment settings, then reads every ID from the location,
 * access and groups tables and proliferates each one to peers. The constructor drives the whole
 * run: processCommandLineArguments must run first because it sets exitCode and
 * proliferateDirection, and any failure ends the JVM with exitCode. proliferate opens connDb, then
 * runs the per-table pass for locations, users and groups in that order, stopping after the first
 * pass that fails. Diagnostic output goes through the static verboseMode flag, which the -v option
 * sets.
 */
package mellevex.tools;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InitBackup
{
   /**
    * Used when -d is not followed by a value listed in DIRECTION_OPTIONS.
    */
   private static final String DEFAULT_DIRECTION = "backup";

   /**
    * Values accepted after -d; a following argument not in this list is not consumed and is parsed
    * as the next option.
    */
   private static final String[] DIRECTION_OPTIONS = {"backup"};
   
   private String proliferateDirection;
   private Connection connDb;
   /**
    * Set to 1 at the start of argument parsing, to 0 only when the arguments are valid, and back
    * to 1 by proliferate on failure; terminateJvm passes it to System.exit.
    */
   private int exitCode;
   
   /**
    * Static so the static verbose helpers can read it; a second -v on the command line is rejected
    * as redundant.
    */
   private static boolean verboseMode = false;
   
   public InitBackup(String[] args)
   {
      boolean proliferateNeeded = processCommandLineArguments(args);
      // False is also returned for -h, where exitCode is 0, so help exits the JVM with status 0.
      if (!proliferateNeeded) // invalid input arguments, the exitCode has non-zero value
         terminateJvm();
      
      if (verboseMode)
      {
         String proliferateNeededForMessage = getProliferateDirectionDebugMessage();
         verboseOut(proliferateNeededForMessage);
      }
      
      // initialize admin login information
      UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
      LoginWithKeyModule module = LoginWithKeyModule.INITBACKUP;
      InitBackupKeystoreParam param = new InitBackupKeystoreParam();

	   // get session
      Session session = null;
      // If login throws, the exception is only logged, session stays null and proliferation still
      // runs with it.
      try
      {
        Envelope env = LoginServiceToolbox.loginService(um, param, "@system");
        session = um.sessionSignatureCheck(env);
      }
      catch (InvalidKeyException | SessionException | KeyStoreException
            | NoSuchAlgorithmException | CertificateException
            | UnrecoverableEntryException | SignatureException
            | IOException ex)
      {
        Helper.EXCEPTIONLOG(ex);
      }
      
      boolean proliferateSucceeded = proliferate(session);
      if (!proliferateSucceeded)
         terminateJvm();
  
      // On success the JVM is not exited explicitly; the constructor returns and main ends.
      verboseOut(getExitCodeAsString());
   }
   
   /**
   * This method creates connection to local database and proliferates users, groups 
   * and locations.
   * Before this method is called, the processCommandLineArguments has to be successfully 
   * called as well to read the command line arguments.
   */
   private boolean proliferate(Session session)
   {
	   boolean result = true;

      try
      {
         this.connDb = createDBconnection();
      }
      catch (SQLException sqle)
      {
         verboseErr(Helper.throwable2String(sqle));
         result = false;
      }
   
      // createDBconnection either returns a connection or throws, so reaching here with result
      // true means connDb is set.
      if ( this.connDb == null || ! result )
      {
         verboseErr("Connection to database was unsuccessful.");
         this.exitCode = 1;
         return false;
      }

      try
      {
         verboseOut("Start to proliferate locations, users, and groups.");
         // A failed location pass skips users and groups; a failed user pass returns at once; the
         // group pass decides the final result.
         result = proliferateAllUsersOrAllGroupsOrLocations(session,
                     "LOCATIONID", IMEnvBase.getEnv("LOCATIONTBL"));
         if (result) 
         {
            result = proliferateAllUsersOrAllGroupsOrLocations(session,
                     "USERID", IMEnvBase.getEnv("ACCESSTBL"));
            if (!result)
            {
         		this.exitCode = 1;
               return false;
            }
            
            result = proliferateAllUsersOrAllGroupsOrLocations(session,
                  "ID", IMEnvBase.getEnv("GROUPSTBL"));
         }
      }
      catch (Exception sqle)
      {
         // The error text is printed only when verbose mode is on.
         verboseErr(Helper.throwable2String(sqle));
      }
      
      if ( ! result )
      {
   		this.exitCode = 1;
      }

   	return result;
      
   }

   private Connection createDBconnection() throws SQLException
   {
      Connection conn = null;
      try
      {
         // Host defaults to localhost and the port is appended after a colon, for example
         // MYSQL_HOST "db1" and port "3306" give "db1:3306".
         String mysqlHost = IMEnvBase.getENV().getProperty( "MYSQL_HOST", "localhost" ) +
               ":" + IMEnvBase.getENV().getProperty( "MYSQL_TCP_PORT" );
         String iMedDB_URL = "jdbc:mysql://" + mysqlHost
               + "/imagemedical"
               + "?dontTrackOpenResources=true"
               + "&jdbcCompliantTruncation=false";
   
         // The driver class is loaded by the name held in the environment before DriverManager is
         // asked for a connection.
         Class.forName(IMEnvBase.getEnv("MYSQL_JDBC_DRIVER")).newInstance();
         conn = DriverManager.getConnection(
                  iMedDB_URL,
                  IMEnvBase.getEnv("USER"), null);
         
         String dbName = IMEnvBase.getEnv("DBNAME");
         verboseOut(dbName);
         // The catalog is switched to DBNAME after connecting, so later queries run against that
         // database rather than the one named in the URL.
         conn.setCatalog(dbName);
         
         return conn;
      }
      catch (Throwable e)
      {
         // Any Throwable, such as a missing environment value or driver class, becomes this
         // SQLException with a fixed message and no cause attached.
         throw new SQLException("No Environment for SQL connection!");
      }
   }

   /**
    * Returns false when the input is invalid or when any single item fails with
    * IMUserAdminException; returns true once every row has been handled, which includes an empty
    * table. Other exceptions propagate to proliferate.
    */
   private boolean proliferateAllUsersOrAllGroupsOrLocations(Session session,
               String columnName, String tableName) throws Exception
   {
   	// Three-way flag: true for users, false for groups, null for locations.
   	Boolean user = false;
      String strAccessTableName = IMEnvBase.getEnv("ACCESSTBL");
      String strGroupsTableName = IMEnvBase.getEnv("GROUPSTBL");
      String strLocationTableName = IMEnvBase.getEnv("LOCATIONTBL");

      // Every item in every table is sent to the RmiPeerType.B peer set.
      Set<RmiPeerType> devTypesToCall = RmiPeerType.B;
      
      boolean isValid = (connDb != null && columnName != null);
      // The table name must equal one of the three configured table names, which keeps the
      // concatenated query below limited to those tables.
      isValid = isValid && tableName != null && 
      		(tableName == null 
      			|| tableName.equals(strAccessTableName) 
      			|| tableName.equals(strGroupsTableName)
      			|| tableName.equals(strLocationTableName));
      
      if (isValid)
      {
            // user: true for users, false for groups, null for locations
            if (tableName.equals(strAccessTableName)) {
            	user = true;
            } else {
              // Any other valid table, that is the groups table, leaves user false.
              if (tableName.equals(strLocationTableName)) {
              	user = null;
              }
            }
	         
            // The column name comes from fixed literals passed by proliferate, for example "SELECT
            // USERID from " followed by the access table name.
            String strQuery = "SELECT " + columnName + " from " + tableName;
            PreparedStatement psQuery = connDb.prepareStatement(strQuery);
            ResultSet rs = psQuery.executeQuery();
            
            while (rs.next())
            {
               String userId = rs.getString(columnName);
               // Rows with a null ID are skipped rather than treated as failures.
               if (userId == null)
                  continue;
               
               try
               {
               	if (user == null) {
                     proliferateLocation(session, userId, devTypesToCall);
               	} else {
               		if (user) {
                        MelviLorToolbox.proliferateUser(session, userId, true, devTypesToCall);
               		}	else {
                        MelviLorToolbox.proliferateGroup(session, userId, true, devTypesToCall);
               		}
               	}
               }
               catch (IMUserAdminException e)
               {
                  verboseErr( Helper.throwable2String(e) );
                  // One failed item aborts the rest of this table's rows.
                  return false;
               }
            }
            
            return true;
      }
      
      return false;
   }
   
  /**
   * Proliferate a single Location to targets.
   * 
   * @param session In-memory authentication.
   * @param locationID Location to proliferate
   * @param devTypesToCall Node types to proliferate to. RmiPeerType.PCB if null is passed in.
   * @throws Exception
   * @throws IMUserAdminException 
   */
   private static void proliferateLocation(Session session, 
         String locationID, Set<RmiPeerType> devTypesToCall)
          throws Exception, IMUserAdminException
   {
      // createEntryFromDB takes a list of row IDs, so the single location ID is wrapped in a
      // one-element list.
      List<String> rowIDs = new ArrayList<>();
      rowIDs.add(locationID);
      DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "location", rowIDs);
      
      // Null falls back to PCB; callers in this class always pass B.
      if (devTypesToCall == null)
      {
         devTypesToCall = RmiPeerType.PCB;
      }
      
      ProliferateEntry pro = new ProliferateEntry(entry, devTypesToCall);
      pro.proliferateOnly(session);
   }

   /**
    * This method reads command line arguments and based on them sets appropriate values
    * to instance variables, e.g. exitCode.
    * Method returns true if user has chosen some command line option. It reurns false
    * in case of erroneous input arguments, or if '-h' (help option) was specified. 
    *  
    * @param args String[] command line arguments.
    * @return boolean true if some option was specified, false otherwise.
    */
   private boolean processCommandLineArguments(String[] args)
   {
      String strUsageMessage = getUsageMessage();
      String strInvalidOptionPrefix = "Invalid option added( '";
      // Fields are reset so the outcome depends only on the given arguments.
      this.proliferateDirection = null;
      this.connDb = null;
      this.exitCode = 1; // the exit code will be set to 0 on successful completion
      
      // Missing arguments are an error and leave exitCode at 1.
      if (args == null || args.length < 1)
      {
         System.err.println("No command line argument added.\n" + strUsageMessage);
         return false;
      }
      
      for (int i = 0; i < args.length; i++)
      {
         String strArg = args[i].trim();
         
         if (strArg == null || strArg.equals(""))
            continue;
         
         // -h returns at once with exit code 0, and any later arguments are not checked.
         if (strArg.equals("-h"))
         {
            System.out.println(strUsageMessage);
            this.exitCode = 0;
            return false;
         }
         
         if (strArg.equals("-v")) 
         {
            if (verboseMode)
            {
               String strErrorMessage = getRedundantOptionErrorMessage(
                        strInvalidOptionPrefix, strArg);
               System.err.println(strErrorMessage + strUsageMessage);
               return false;
            }
            
            verboseMode = true;
            continue;
         }
         
         // Traces: {"-d","backup"} sets "backup" and skips the value; {"-d","-v"} sets the default
         // and leaves "-v" for the next iteration; a second -d is rejected.
         if (strArg.equals("-d")) 
         {
            boolean validDirection = false;
            String strTmpArg = null;
            
            if (this.proliferateDirection != null)
            {
               String strErrorMessage = getRedundantOptionErrorMessage(
                        strInvalidOptionPrefix, strArg);
               System.err.println(strErrorMessage + strUsageMessage);
               return false;
            }
         
            if (i + 1 < args.length)
               strTmpArg = args[i + 1];
            
            for (String directionOption : DIRECTION_OPTIONS) 
            {
               if (strTmpArg != null && strTmpArg.equals(directionOption)) 
               {
                  validDirection = true;
                  break;
               }
               else 
               {
                  // With no argument after -d there is nothing to match, so the loop ends and the
                  // default direction is used.
                  if (strTmpArg == null)
                     break;
               }
            }
   
            if (validDirection)
            {
               this.proliferateDirection = strTmpArg;
               i++;
               continue;
            }
            
            this.proliferateDirection = DEFAULT_DIRECTION;
            continue;
         }
         
         // For an unknown "-x" this prints "Invalid option added( '-x' ).\n" followed by the usage
         // text, with exitCode still 1.
         strInvalidOptionPrefix += strArg + "' ).\n";
         System.err.println(strInvalidOptionPrefix + strUsageMessage);
         return false;
      }

      // the option '-d' has to be specified for initBackup
      if (this.proliferateDirection == null)
      { 
         System.err.println
            ("The '-d' proliferate option should be specified on command line.\n" 
                        + strUsageMessage);
         return false;
      }
      
      // Reached only when -d was given and no option was invalid or repeated.
      this.exitCode = 0;
      return true;
   }
   
   /**
    * For "-v" this builds "Invalid option added( '-v' ). More '-v' options occurred.\n"; it
    * returns an empty string if either input is null.
    */
   private String getRedundantOptionErrorMessage
                           (String strInvalidOptionMessagePrefix, String strArg)
   {
      StringBuffer sbResult = new StringBuffer();
      
      if (strInvalidOptionMessagePrefix == null || strArg == null)
         return "";
      
      sbResult.append(strInvalidOptionMessagePrefix).
                  append(strArg).
                  append("' ). More '").append(strArg).append("' options occurred.\n");
      
      return sbResult.toString();
   }

   private String getUsageMessage()
   {
      StringBuffer sbUsageMessage = new StringBuffer();
      sbUsageMessage.append("Usage:\nInitBackup [-h] [-v] -d [<direction>]").
                     append("\n\n-h\t\t: prints help message\n").
                     append("-v\t\t: verbose mode - explain what is being done " +
                              "(debug messages)\n").
                     append("-d [<direction>]: direction of locations, users and groups " +
                        "proliferation - default is ").
                     append(DEFAULT_DIRECTION).append("\n");
      
      return sbUsageMessage.toString();
   }

   /**
    * Returns "Proliferate is not needed." when no direction is set or it is empty; otherwise the
    * direction prefixed with a label.
    */
   private String getProliferateDirectionDebugMessage()
   {
      StringBuffer sbProliferate = new StringBuffer();
      if (this.proliferateDirection != null)
         sbProliferate.append(this.proliferateDirection);
      
      if (sbProliferate.length() == 0)
         return "Proliferate is not needed.";
      
      sbProliferate.insert(0, "The direction of users and groups proliferation: ");
      return sbProliferate.toString();
   }

	/**
	 * Print <code>message</code> or its code line output to STDOUT if in verbose mode
	 * 
	 * @param message
	 */
	static void verboseOut(Object message)
	{
		verboseOutOrErr(message, false);
	}

	/**
	 * Print <code>message</code> or its code line output to ERR out if verbose mode
	 * 
	 * @param message
	 */
   static void verboseErr(Object message)
   {
      verboseOutOrErr(message, true);
   }

   /**
	 * Prints <code>message</code> or its code line output to STDOUT ot ERR if <code>errorMessage</code>
	 * if in verbose mode.
	 * 
	 * @param message
    */
   private static void verboseOutOrErr(Object message, boolean errorMessage)
   {
      // Nothing is printed unless -v was given, for normal and error messages alike.
      if (verboseMode)
      {
         if (errorMessage)
         {
            System.err.println(message);
         }
         else
         {
            System.out.println(message);
         }
      }
   }

   /**
    * Never returns: prints the exit code in verbose mode, then ends the JVM with exitCode.
    */
   private void terminateJvm()
   {
      verboseOut( getExitCodeAsString());
      System.exit(this.exitCode);
   }

   private String getExitCodeAsString()
   {
      String strResult = "exitCode: " + this.exitCode;
      return strResult;
   }
   
   public static void main(String[] args)
   {
   	// All the work, including any call to System.exit, happens inside the constructor.
   	new InitBackup(args);
   }
}
