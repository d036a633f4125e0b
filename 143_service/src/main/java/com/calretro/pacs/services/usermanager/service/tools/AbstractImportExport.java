package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.util.Helper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Abstract class for import-export tools which contains the common methods
 */
public abstract class AbstractImportExport {

  // error messages
  protected static final String ERRMESSAGE_CONFLICTING_OPTION = "Conflicting option has been specified: ";

  // marks and codes
  protected static final String OPTION_MARK = "-";
  public static final String GROUP_MARK = "#"; // flag of group id
  // default values
  private final static String DEF_BACKUP_FILE_NAME = "eu.tar";
  // path and file names constants
  public final static String XML_FILE_NAME = "usermanager.xml"; //xml file
  public final static String DMP_FILE_NAME = "eu.dmp"; // database file
  public final static String LOCATION_XML_FILE_NAME = "locations.xml";

  // arguments - options
  private static final String HELP_ARG = OPTION_MARK + "h";
  private static final String VERBOSE_ARG = OPTION_MARK + "v";
  private static final String FILE_ARG = OPTION_MARK + "f";


  // system user id
  public static final String SYSTEM_USER = "@system";
  public static final String SUPPORT_USER = "@support";

  // arguments
  // false if at least one of: group, user (with or without dependencies) specified
  protected boolean bEmptyUserSet = true;
  // help message will be shown
  private boolean bHelpMode = false;
  // true if user specified -v argument on command line (verbose output)
  private boolean bVerboseMode = false;
  // path to backup file
  private String backupFile = null;

  // groups which will be exported/imported
  protected Set<GroupXmlData> groupsSet = new HashSet<>();
  // users which will be exported/imported
  protected Set<UserXmlData> usersSet = new HashSet<>();

  private boolean bErrorOccurs = false;

  // common objects
  // processor of the backup file, initialized in the method setBackupFile
  protected BackupFileProcessor backupFileProcessor = null;
  // UserManager facade
  protected UserManagerFacade userManager;
  protected Envelope systemEnvelope;

  protected Set<Location> getLocations(boolean bGetAllLocation) throws NotFoundException {
    Set<Integer> locationIds = new HashSet<Integer>();
    if (bGetAllLocation) {
      verboseOut("Get all locations.");
      try {
        return new HashSet<>(userManager.getAllLocations(systemEnvelope));
      } catch (InsufficientRightsException | SessionException e) {
        verboseErr(Helper.throwable2String(e));
      }
    } else {
      verboseOut("Get locations for users.");
      if (usersSet == null || usersSet.isEmpty()) {
        return new HashSet<>();
      } else {
        for (UserXmlData user : usersSet) {
          locationIds.addAll(user.getLocationIds());
        }
      }
    }
    return userManager.getLocationByIds(locationIds);
  }

  /**
   * Get a set which contains ids of all users and groups, which export/import for
   */
  protected Set<String> getGroupUserIdsSet(boolean bIncludeSystemUser, boolean bIncludeSupportUser) {
    Set<String> groupAndUserIdsSet = new TreeSet<String>();

    if (usersSet != null && !usersSet.isEmpty()) {
      for (UserXmlData user : usersSet) {
        if (user == null) {
          continue;
        }
        groupAndUserIdsSet.add(user.getUserId());
      }
    }

    if (groupsSet != null && !groupsSet.isEmpty()) {
      for (GroupXmlData group : groupsSet) {
        if (group == null) {
          continue;
        }
        groupAndUserIdsSet.add(AbstractImportExport.GROUP_MARK + group.getId());
      }
    }

    if (bIncludeSupportUser) {
      groupAndUserIdsSet.add(AbstractImportExport.SUPPORT_USER);
    }

    if (bIncludeSystemUser) {
      groupAndUserIdsSet.add(AbstractImportExport.SYSTEM_USER);
    }

    return groupAndUserIdsSet;
  }

  /**
   * We should stop processing if help mode or error occurs
   */
  protected boolean isHelpModeOrErrorOccurs() {
    if (bHelpMode || bErrorOccurs) {
      return true;
    }
    return false;
  }

  /**
   * Only raises the error flag; a false value never clears it
   */
  protected void setErrorOccurs(boolean bErrorOccurs) {
    if (!bErrorOccurs) {
      return;
    }
    this.bErrorOccurs = bErrorOccurs;
  }

  protected int getExitStatus() {
    if (bErrorOccurs) {
      return 1;
    }
    return 0;
  }

  public AbstractImportExport(String[] args, int minNumOfArgs) {
    initDistinctFields();

    // as the first step we should create and initialize the userManager and system envelope
    try {
      initUManagerAndSEnvelope();
    } catch (SessionException | KeyManagerException ex) {
      verboseErr(Helper.throwable2String(ex));
      bErrorOccurs = true;
    }

    if (!bErrorOccurs) {
      boolean bSuccess = processArguments(args, minNumOfArgs);
      if (!bSuccess) {
        bErrorOccurs = true;
      }
    }
  }

  protected void setBackupFile(boolean bUsedForExport) {
    this.backupFileProcessor = new BackupFileProcessor(backupFile, bUsedForExport, bVerboseMode);
  }

  private void initUManagerAndSEnvelope() throws KeyManagerException, SessionException {
    this.userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
    this.systemEnvelope = userManager.loginService("system");
  }

  protected boolean isGroupOrUserSpecified() {
    if ((groupsSet != null && !groupsSet.isEmpty()) || (usersSet != null && !usersSet.isEmpty())) {
      return true;
    }
    return false;
  }

  // execution of core methods
  protected final boolean processArguments(String[] args, int minNumOfArgs) {

    // if no argument specified
    // load default settings for file processing
    if ((args == null || args.length == 0) && minNumOfArgs == 0) {
      try {
        setDefaultValues();
        return true;
      } catch (Exception ex) {
        System.err.println(ex.getMessage() + ": ");
        ex.printStackTrace();
        return false;
      }
    }

    if (args == null || args.length < minNumOfArgs) {
      System.err.println("Number of command line arguments is less than the possible minimum.\n" + getUsageMessage());
      return false;
    }

    // declaration of current argument
    String strCurrArg;
    String strPossibleOption;
    Boolean bValid;

    for (int i = 0; i < args.length; i++) {

      if (args[i] == null) {
        continue;
      }
      strCurrArg = args[i].trim();
      if (strCurrArg.isEmpty()) {
        continue;
      }
      // verbose output of current argument
      verboseOut("process argument: " + strCurrArg);

      // processing of common arguments
      if (strCurrArg.equals(HELP_ARG) && bEmptyUserSet) {
        this.bHelpMode = true;
        // we just print help text and return
        System.out.println(getUsageMessage());
        return true;
      } else if (strCurrArg.equals(VERBOSE_ARG) && bEmptyUserSet) {
        this.bVerboseMode = true;
        verboseOut("Added command line arguments:\n" + getCommandLineArgumentsString(args));
        continue;
      } else if (strCurrArg.equals(FILE_ARG) && bEmptyUserSet) {
        bValid = true;
        if (this.backupFile != null) {
          System.err.println("Conflicting options has been specified: file name\n" + getUsageMessage());
          return false;
        }
        // file name argument has been specified
        // next argument must be file name
        if ((i + 1) >= args.length) {
          System.err.println("After the '" + strCurrArg + "' command-line argument file name must be specified.\n" + getUsageMessage());
          return false;
        } else {
          try {
            // path processing
            setBackupFilePath(args[i + 1]);
          } catch (Exception ex) {
            verboseErr(Helper.throwable2String(ex));
            bValid = false;
          }
          if (!bValid || backupFile == null) {
            System.err.println("The " + args[i + 1] + " string is not a valid path.");
            return false;
          }
        }
        // skip the next filename argument
        i += 1;
        continue;
      }

      // if we reach this point, the current argument is not one of the common ones
      // and is passed to the processing of distinct arguments
      strPossibleOption = (i + 1 < args.length) ? args[i + 1] : null;
      bValid = processDistinctArgument(strCurrArg, strPossibleOption);
      // if bValid == null, the next argument has been consumed and is skipped
      if (bValid == null) {
        i += 1;
      } else if (bValid.equals(false)) {
        return false;
      }
    }

    // set the default values
    try {
      setDefaultValues();
      return true;
    } catch (Exception ex) {
      System.err.println(ex.getMessage());
      return false;
    }

  }

  /**
   * Set the default values for backup file and other settings
   */
  private void setDefaultValues() throws Exception {
    // set default filename if it wasn't specified
    if (backupFile == null || backupFile.isEmpty()) {
      try {
        setBackupFilePath(DEF_BACKUP_FILE_NAME);
      } catch (Exception ex) {
        verboseErr(Helper.throwable2String(ex));
      }
      if (backupFile == null) {
        throw new Exception("Failed to set default value for backup file.");
      }
    }

    // set default values of distinct fields
    setDistinctDefaultValues();
  }

  protected String getFilePath(String fileName) throws Exception {
    if (fileName == null || fileName.isEmpty()) {
      return null;
    }
    fileName = fileName.trim();
    Path userDir = Paths.get(System.getProperty("user.dir"));
    Path filePath = userDir.resolve(fileName);
    String strFilePath = filePath.normalize().toString();
    return strFilePath;
  }

  private void setBackupFilePath(String fileName) throws Exception {
    this.backupFile = getFilePath(fileName);
  }

  private String getCommandLineArgumentsString(String[] args) {
    StringBuilder sbCommandlineArgs = new StringBuilder();
    if (args == null || args.length == 0) {
      return "";
    }
    for (String strCurrArg : args) {
      if (strCurrArg == null || strCurrArg.isEmpty()) {
        continue;
      }
      if (sbCommandlineArgs.length() != 0) {
        sbCommandlineArgs.append(" ");
      }
      sbCommandlineArgs.append(strCurrArg);
    }
    sbCommandlineArgs.append("\n");
    return sbCommandlineArgs.toString();
  }

  protected boolean processUserOrGroupArgument(String userOrGroupId, boolean bGetUsersFromGroup) throws ExportImportException {
    boolean bGroupId = false;

    if (userOrGroupId == null || userOrGroupId.isEmpty()) {
      // user or group id must be not null
      verboseErr("User or group id is blank.");
      return false;
    }

    userOrGroupId = userOrGroupId.trim();

    // process specific character before argument
    if (userOrGroupId.startsWith(GROUP_MARK)) {
      userOrGroupId = userOrGroupId.substring(GROUP_MARK.length());
      bGroupId = true;
    }

    // an explicitly specified user or group makes the user set non-empty
    if (!bGetUsersFromGroup && this.bEmptyUserSet) {
      this.bEmptyUserSet = false;
    }

    if (bGroupId) {
      GroupXmlData group = userManager.getGroupXmlData(systemEnvelope, userOrGroupId);
      if (group == null) {
        verboseErr("Group not found: " + userOrGroupId);
        return false;
      }

      if (bGetUsersFromGroup) {
        Set<UserXmlData> userList = userManager.getUsersXmlDataInGroup(systemEnvelope, group.getId());
        this.usersSet.addAll(userList);
      }
      this.groupsSet.add(group);

      Set<String> visibleGroupIds = group.getVisibleGroupIdsForMessaging();
      if (visibleGroupIds == null) {
        visibleGroupIds = new HashSet<>();
      }

      for (String visibleGroupId : visibleGroupIds) {
        if (visibleGroupId == null || visibleGroupId.isEmpty()) continue;
        boolean found = false;
        for (GroupXmlData groupXmlData : groupsSet) {
          if (visibleGroupId.equals(groupXmlData.getId())) {
            found = true;
            break;
          }
        }
        if (!found) {
          GroupXmlData visibleGroup = userManager.getGroupXmlData(systemEnvelope, visibleGroupId);
          if (visibleGroup == null) {
            verboseErr("Group not found: " + visibleGroupId);
            return false;
          }
          boolean bOk = processUserOrGroupArgument("#" + visibleGroupId, false);
          if (!bOk) {
            return false;
          }
        }
      }


    } else {
      UserXmlData user = userManager.getUserXmlData(systemEnvelope, userOrGroupId);
      if (user == null) {
        verboseErr("User not found: " + userOrGroupId);
        return false;
      }
      this.usersSet.add(user);

      Set<String> userGroupIds = user.getGroupIds();
      if (userGroupIds == null) {
        userGroupIds = new HashSet<>();
      }
      for (String groupId : userGroupIds) {
        boolean bOk = processUserOrGroupArgument(GROUP_MARK + groupId, false);
        if (!bOk) {
          return false;
        }
      }
    }

    return true;
  }


  // common output methods
  void verboseOut(Object message) {
    verboseOutOrErr(message, false);
  }

  void verboseErr(Object message) {
    verboseOutOrErr(message, true);
  }

  private void verboseOutOrErr(Object message, boolean errorMessage) {
    if (!bVerboseMode || message == null) {
      return;
    }

    if (errorMessage) {
      System.err.println(message);
    } else {
      System.out.println(message);
    }
  }

  protected void printException(Exception e) {
    System.err.println(e.getMessage());
    if (bVerboseMode) {
      e.printStackTrace(System.err);
    }
  }

  /*
   * Methods which must be overridden in child classes
   */
  protected abstract void initDistinctFields();

  protected void setDistinctDefaultValues() {
  }

  protected abstract String getUsageMessage();

  // if the returned Boolean is null, the next argument has been consumed as an option
  // and is skipped; if it is false, argument processing stops with failure
  protected abstract Boolean processDistinctArgument(String strCurrArg, String strPossibleOption);

  /*
   * Common methods for usage message
   */
  protected final String getCommonUsageMessagePart(boolean bMainRow) {
    StringBuilder sbUsageMessage = new StringBuilder();

    if (bMainRow) {
      sbUsageMessage.append("[").append(HELP_ARG).append("] ").append("[").append(VERBOSE_ARG).append("] ").append("[").append(FILE_ARG).append(" < file>").append("]");
    } else {
      sbUsageMessage.append("\n\n").append(HELP_ARG).append("\t\t\t: " + "prints help message\n").append(VERBOSE_ARG).append("\t\t\t: " + "verbose mode - explain what is being done (debug messages)\n").append(FILE_ARG).append(" < file>").append("\t\t: " + "the export file name (default: ").append(DEF_BACKUP_FILE_NAME).append(")\n");
    }
    return sbUsageMessage.toString();
  }

}
