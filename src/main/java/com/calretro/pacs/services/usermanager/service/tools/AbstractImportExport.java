/*
 * Base for a command-line user and group export/import tool. The constructor opens a timestamped
 * log file, runs the subclass setup hook, logs into the user manager with a system envelope, and
 * then parses the arguments. The common -h, -v and -f options are handled here, and every other
 * argument goes to processDistinctArgument. User and group ids resolved through
 * processUserOrGroupArgument build groupsSet and usersSet, pulling in related groups recursively.
 * All messages go to the log file, while the console output depends on verbose mode. Any failure
 * sets a sticky error flag, which getExitStatus turns into the process exit code.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.UserManagerKeystoreParam;
import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public abstract  class AbstractImportExport {
    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    protected static final String ERRMESSAGE_CONFLICTING_OPTION= "Conflicting option has been specified: ";

    /**
     * Prefix shared by all built-in options, so HELP_ARG, VERBOSE_ARG and FILE_ARG are "-h", "-v"
     * and "-f".
     */
    protected static final String OPTION_MARK = "-";
    /**
     * Marks an id as a group, both in command-line arguments and in the ids built by
     * getGroupUserIdsSet.
     */
    public static final String GROUP_MARK = "#";
    public static final String XML_FILE_NAME = "usermanager.xml";
    public static final String DMP_FILE_NAME = "eu.dmp";
    public static final String DMP_DIR_NAME = "DBDUMPS";
    public static final String LOCATION_XML_FILE_NAME = "locations.xml";

    /////////////////////////////////////////////////////////////////////////////////////////
    private static final  String HELP_ARG = OPTION_MARK + "h";
    private static final String VERBOSE_ARG = OPTION_MARK + "v";
    private static final  String FILE_ARG = OPTION_MARK + "f";
    /////////////////////////////////////////////////////////////////////////////////////////


    public static final String SYSTEM_USER = "@system";
    public static final String SUPPORT_USER = "@support";

    /**
     * Stays true until the first explicit user or group argument is processed; while it is true,
     * the common options are recognised.
     */
    protected boolean bEmptyUserSet;
    private boolean bHelpMode;
    private boolean bVerboseMode;
    /**
     * Absolute, normalised path taken from the -f argument; null until -f is parsed.
     */
    private String backupFile;

    protected Set<GroupXmlData> groupsSet;
    protected Set<UserXmlData> usersSet;

    /**
     * Set by the constructor or by setErrorOccurs(true) and never reset, so
     * isHelpModeOrErrorOccurs and getExitStatus report any earlier failure.
     */
    private boolean bErrorOccurs;

    protected BackupFileProcessor backupFileProcessor;

    /**
     * Both are filled by initUManagerAndSEnvelope; every lookup in processUserOrGroupArgument
     * needs systemEnvelope.
     */
    protected UserManagerFacade userManager = null;
    protected Envelope systemEnvelope = null;

    protected boolean isExport;
    /**
     * Built as the LOG environment directory plus UserExport/UE_ or UserImport/UI_ and a timestamp
     * with one-second resolution, for example UE_20240101_120000.log.
     */
    protected String logFileName;
    private static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    //////////////////////////////////////////////////////////////////

    protected Set<String> getGroupUserIdsSet(boolean bIncludeSystemUser, boolean bIncludeSupportUser) {
        // TreeSet sorts and removes duplicates; with user u1, group admins and both flags set, the
        // result is [#admins, @support, @system, u1], because '#' and '@' sort before letters.
        Set<String> groupAndUserIdsSet = new TreeSet<>();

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

                // Group ids get the "#" prefix so that they cannot collide with user ids in the
                // same set.
                groupAndUserIdsSet.add(GROUP_MARK + group.getId());
            }
        }

        if (bIncludeSupportUser) {
            groupAndUserIdsSet.add(SUPPORT_USER);
        }

        if (bIncludeSystemUser) {
            groupAndUserIdsSet.add(SYSTEM_USER);
        }

        return groupAndUserIdsSet;
    }

    /**
     * True when -h was processed or any step failed, so the caller can skip the real work.
     */
    protected boolean isHelpModeOrErrorOccurs() {
        if (!bHelpMode && !bErrorOccurs) {
            return false;
        }

        return true;
    }

    protected void setErrorOccurs(boolean bErrorOccurs) {
        // Passing false is ignored, so a recorded error cannot be cleared.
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

    /////////////////// constructor ////////////////////////////////////////
    public AbstractImportExport(String[] args, int minNumOfArgs, boolean isExport) {
        this.isExport = isExport;

        bEmptyUserSet = true;
        bHelpMode = false;
        bVerboseMode = false;
        backupFile = null;
        groupsSet = new HashSet<>();
        usersSet = new HashSet<>();
        bErrorOccurs = false;
        backupFileProcessor = null;

        if (isExport) {
            // The log name depends on isExport, which must be assigned before this point.
            logFileName = IMEnvBase.getEnv("LOG") + "/UserExport/UE_" + LocalDateTime.now().format(dateFormatter) + ".log";
        } else {
            logFileName = IMEnvBase.getEnv("LOG") + "/UserImport/UI_" + LocalDateTime.now().format(dateFormatter) + ".log";
        }

        // Creates or empties the log file before any message is appended to it by printOutOrErr.
        Helper.writeTextFile(logFileName, "");

        // The subclass hook runs before login and argument parsing, so distinct fields are ready
        // for processDistinctArgument.
        initDistinctFields();

        try {
            // Login comes first because argument parsing can call processUserOrGroupArgument,
            // which needs userManager and systemEnvelope.
            initUManagerAndSEnvelope();
        } catch (SessionException | KeyManagerException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | IOException | InvalidKeyException | SignatureException ex) {
            verboseErr(Helper.throwable2String(ex));
            bErrorOccurs = true;
        }

        // If login failed, arguments are not parsed and backupFileProcessor stays null.
        if (!bErrorOccurs) {
            boolean bSuccess = processArguments(args, minNumOfArgs);

            if (!bSuccess) {
                bErrorOccurs = true;
            } else {
                setBackupFile();
            }
        }
    }
    ////////////////////////////////////////////////////
    protected void setBackupFile(){
        // Uses backupFile and bVerboseMode as they are after parsing, so it must run only after
        // processArguments.
        backupFileProcessor = new BackupFileProcessor(backupFile, isExport, bVerboseMode);
    }
    ///////////////////////////////////////////////////

    private void initUManagerAndSEnvelope() throws KeyManagerException, SessionException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException, InvalidKeyException, SignatureException {
        userManager = ServiceContainer.getUserManager();
        systemEnvelope = LoginServiceToolbox.loginService(userManager, new UserManagerKeystoreParam(isExport), null); //throws SessionException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException, InvalidKeyException, SignatureException
    }

    protected boolean isGroupOrUserSpecified() {
        // Null-safe check on both sets; one non-empty set is enough.
        if ((groupsSet != null && !groupsSet.isEmpty()) || (usersSet != null && !usersSet.isEmpty())) {
            return true;
        }

        return false;
    }

    protected final boolean processArguments(String[] args, int minNumOfArgs) {
        // Without arguments, when none are required, the defaults are applied directly;
        // setDefaultValues still fails if no backup file is set.
        if ((args == null || args.length == 0) && minNumOfArgs == 0) {
            try {
                setDefaultValues();
                return true;
            } catch (Exception ex) {
                printException(ex);

                return false;
            }
        }

        if (args == null || args.length < minNumOfArgs) {
            printError(getUsageMessage());

            return false;
        }

        verboseOut("Added command line arguments:" + "\n" + getCommandLineArgumentsString(args));

        // Index loop instead of for-each, because options that take a value advance i past that
        // value.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }

            String strCurrArg = args[i].trim();

            if (strCurrArg.isEmpty()) {
                continue;
            }

            verboseOut("process argument: " + strCurrArg);

            // The common options count only before any user or group argument has cleared
            // bEmptyUserSet; after that, "-h" and the others go to processDistinctArgument.
            if (strCurrArg.equals(HELP_ARG) && bEmptyUserSet) {
                bHelpMode = true;

                printOut(getUsageMessage());

                // Help stops parsing at once and reports success, so later arguments are ignored.
                return true;
            } else if (strCurrArg.equals(VERBOSE_ARG) && bEmptyUserSet) {
                bVerboseMode = true;
            } else if (strCurrArg.equals(FILE_ARG) && bEmptyUserSet) {
                boolean bValid = true;

                // A second -f is rejected instead of replacing the first path.
                if (backupFile != null) {
                    printError("Conflicting options has been specified: file name" + "\n" + getUsageMessage());

                    return false;
                }

                if (i + 1 >= args.length) {
                    printError("After the '" + strCurrArg + "' command-line argument file name must be specified." + "\n" + getUsageMessage());

                    return false;
                }

                try {
                    setBackupFilePath(args[i + 1]);
                } catch (Exception ex) {
                    verboseErr(Helper.throwable2String(ex));

                    bValid = false;
                }

                if (!bValid || backupFile == null) {
                    printError("The " + args[i + 1] + " string is not a valid path.");

                    return false;
                }

                // Skips the file name that was just used, so it is not parsed as an argument.
                i++;
            } else {
                // The next argument, or null at the end, is offered as a possible option value.
                String strPossibleOption = (i + 1 < args.length) ? args[i + 1] : null;

                Boolean bValid = processDistinctArgument(strCurrArg, strPossibleOption);

                // The hook returns a three-state result: null means it used the next argument, so
                // it is skipped; FALSE stops parsing with failure; TRUE moves on to the next
                // argument.
                if (bValid == null) {
                    i++;
                } else if (bValid.equals(Boolean.FALSE)) {
                    return false;
                }
            }
        }

        // Runs after the loop, so a missing -f is reported only when all arguments are done.
        try {
            setDefaultValues();
            return true;
        } catch (Exception ex) {
            printError(ex.getMessage());

            return false;
        }
    }

    private void setDefaultValues() throws Exception {
        // A backup file is required in every mode; setDistinctDefaultValues runs only once it is
        // present.
        if (backupFile == null || backupFile.isEmpty()) {
            throw new Exception("Export file name is mandatory.");
        }

        setDistinctDefaultValues();
    }

    /**
     * Get full path to the given file name
     */
    protected String getFilePath(String fileName) throws Exception {
        // Null or empty input gives null; setBackupFilePath then leaves backupFile null, and the
        // -f handling reports an invalid path.
        if ((fileName == null) || fileName.isEmpty()) {
            return null;
        }

        fileName = fileName.trim();

        Path userDir = Paths.get(System.getProperty("user.dir"));
        // Relative names are resolved against the working directory, and normalize removes dot
        // segments: with user.dir /work, "../out/u.xml" becomes /out/u.xml. An absolute input
        // keeps its own root.
        Path filePath = userDir.resolve(fileName);
        String strFilePath = filePath.normalize().toString();

        return strFilePath;
    }

    private void setBackupFilePath(String fileName) throws Exception {
        backupFile = getFilePath(fileName);
    }

    private String getCommandLineArgumentsString(String[] args) {
        StringBuilder sbCommandlineArgs = new StringBuilder();

        if (args == null || args.length == 0) {
            return "";
        }

        for (String strCurrArg : args) {
            // Null and empty entries are left out, and the rest are joined with single spaces and
            // end with a newline for the verbose log.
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

    /**
     * Resolves one id, with an optional "#" for a group, into groupsSet and usersSet, and
     * recursively adds related groups. Returns false on a blank id or on any id not found; partial
     * additions are kept.
     */
    protected boolean processUserOrGroupArgument(String userOrGroupId, boolean bGetUsersFromGroup) throws ExportImportException {
        boolean bGroupId = false;

        if (userOrGroupId == null || userOrGroupId.isEmpty()) {
            verboseErr("User or group id is blank.");

            return false;
        }

        userOrGroupId = userOrGroupId.trim();

        if (userOrGroupId.startsWith(GROUP_MARK)) {
            userOrGroupId = userOrGroupId.substring(GROUP_MARK.length());
            bGroupId = true;
        }

        // Nested calls always pass false, so any group reached through membership or visibility
        // also clears bEmptyUserSet.
        if (!bGetUsersFromGroup && bEmptyUserSet) {
            bEmptyUserSet = false;
        }

        if (bGroupId) {
            GroupXmlData group = userManager.getGroupXmlData(systemEnvelope, userOrGroupId);

            if (group == null) {
                verboseErr("Group" + " not found: " + userOrGroupId);

                return false;
            }

            // Only the top-level call can ask for the group's members; the recursion pulls in
            // groups, not their members.
            if (bGetUsersFromGroup) {
                Set<UserXmlData> userList = userManager.getUsersXmlDataInGroup(systemEnvelope, group.getId());
                usersSet.addAll(userList);
            }

            // The group is added before its visible groups are visited, so a cycle such as A sees
            // B and B sees A stops when B finds A already in groupsSet.
            groupsSet.add(group);

            //  getVisibleGroupIdsForMessaging() can return null
            Set<String> visibleGroupIds = group.getVisibleGroupIdsForMessaging();

            if (visibleGroupIds == null) {
                visibleGroupIds = new HashSet<>();
            }

            for (String visibleGroupId : visibleGroupIds) {
                if (visibleGroupId == null || visibleGroupId.isEmpty()) {
                    continue;
                }

                boolean found = false;
                // Matches by id rather than relying on the set's equality, and skips groups that
                // are already collected.
                for (GroupXmlData groupXmlData : groupsSet) {
                    if (visibleGroupId.equals(groupXmlData.getId())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // The group is looked up once here only to report a missing id before
                    // recursing; the nested call looks it up again.
                    GroupXmlData visibleGroup = userManager.getGroupXmlData(systemEnvelope, visibleGroupId);

                    if (visibleGroup == null) {
                        verboseErr("Group" + " not found: " + visibleGroupId);

                        return false;
                    }

                    boolean bOk = processUserOrGroupArgument(GROUP_MARK + visibleGroupId, false);

                    if (!bOk) {
                        return false;
                    }
                }
            }

        } else {

            UserXmlData user = userManager.getUserXmlData(systemEnvelope, userOrGroupId);

            if (user == null) {
                verboseErr("User" + " not found: " + userOrGroupId);

                return false;
            }

            usersSet.add(user);

            Set<String> userGroupIds = user.getGroupIds();

            if (userGroupIds == null) {
                userGroupIds = new HashSet<>();
            }

            // Every group of the user is pulled in through a nested call, which also adds that
            // group's visible groups.
            for (String groupId : userGroupIds) {
                boolean bOk = processUserOrGroupArgument(GROUP_MARK + groupId, false);

                if (!bOk) {
                    return false;
                }
            }
        }

        return true;
    }

    public void verboseOut(String message) {
        printOutOrErr(message, false, true);
    }

    public void verboseErr(String message) {
        printOutOrErr(message, true, true);
    }

    public void printOut(String message) {
        printOutOrErr(message, false, false);
    }

    public void printError(String message) {
        printOutOrErr(message, true, false);
    }

    private void printOutOrErr(String message, boolean isError, boolean isVerbose) {
        if (message == null || message.isEmpty()) {
            return;
        }

        // Every non-empty message is written to the log with a timestamp, including verbose ones,
        // even when verbose mode is off.
        Helper.appendTextFile(logFileName, LocalDateTime.now().format(CataLog.dateTimeformatter) + ": " + message);
        // Verbose messages reach the console only under -v; normal messages always do, on stderr
        // for errors and on stdout otherwise.
        if (isVerbose && (!bVerboseMode)) {
            return;
        }

        if (isError) {
            System.err.println(message);
        } else {
            System.out.println(message);
        }
    }

    /**
     * The short message is always shown, and the full stack trace only in verbose mode, though
     * both are logged.
     */
    protected void printException(Throwable e) {
        printError(e.getMessage());

        verboseErr(Helper.throwable2String(e));
    }

    final protected String getCommonUsageMessagePart(boolean bMainRow) {
        StringBuilder sbUsageMessage = new StringBuilder();

        // True builds the one-line synopsis of the common options; false builds the detail block,
        // starting with a blank line, with one description per option.
        if (bMainRow) {
            sbUsageMessage.append("[").append(HELP_ARG).append("] ").
                   append("[").append(VERBOSE_ARG).append("] ").
                    append(FILE_ARG).append(" < file>");
        } else {
            sbUsageMessage.append("\n\n").
                         append(HELP_ARG).append("\t\t\t: prints help message" + "\n").
                            append(VERBOSE_ARG).append("\t\t\t: verbose mode - explain what is being done (debug messages)" + "\n").
                            append(FILE_ARG).append(" < file>").append("\t\t: the export file name" + "\n");
        }

        return sbUsageMessage.toString();
    }

    /////////////////// abstract methods ////////////////////////////////////////
    abstract protected void initDistinctFields();

    /**
     * Optional hook run by setDefaultValues after the backup file check; empty by default.
     */
    protected void setDistinctDefaultValues() {
    }

    abstract protected String getUsageMessage();

    /**
     * Receives an argument that the common options did not claim, plus the next argument or null;
     * the result is read as described in processArguments.
     */
    abstract protected Boolean processDistinctArgument(String strCurrArg, String strPossibleOption);
}
