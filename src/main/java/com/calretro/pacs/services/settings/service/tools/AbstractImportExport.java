/*
 * Base for command-line tools that export or import settings, chosen by the isExport flag. The
 * constructor resets the shared option state, calls the initDistinctFields hook, logs into the
 * user manager to get a system envelope and session, parses the arguments and, only if parsing
 * succeeds, builds the BackupFileProcessor. Subclasses supply the usage text and handle any option
 * not listed here through processDistinctArgument. Failures are recorded in isErrorOccurs instead
 * of being thrown, so callers check isHelpModeOrErrorOccurs and getExitStatus after construction.
 */
package com.calretro.pacs.services.settings.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.SettingsKeystoreParam;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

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
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractImportExport {
    /**
     * Prefix shared by every option string, so subclasses can build their own options the same
     * way.
     */
    protected static final String OPTION_MARK = "-";

    public static final String DMP_FILE_NAME = "ed.dmp";

    private static final String HELP_ARG = OPTION_MARK + "h";
    private static final String VERBOSE_ARG = OPTION_MARK + "v";
    private static final String FILE_ARG = OPTION_MARK + "f";

    private static final String LIST_DEVICES = OPTION_MARK + "l";
    private static final String EXCLUDE_DEVICE = OPTION_MARK + "e";

    /**
     * Starts empty; getDeviceIds turns it into a list of ids in the same order.
     */
    protected List<BaseDevice> devices;

    protected boolean isExport;
    protected boolean isVerboseMode;
    protected boolean isHelpMode;
    protected String backupFile;
    protected boolean isErrorOccurs;
    protected boolean isListDevices;
    /**
     * Each value following -e is appended as given, so repeats and order are kept.
     */
    protected List<String> excludeDeviceIds;

    /**
     * Stays null when login or argument parsing fails, because setBackupFile is only reached after
     * both succeed.
     */
    protected BackupFileProcessor backupFileProcessor = null;

    protected SettingsFacade settings;
    protected Envelope systemEnvelope;
    protected Session systemSession;

    /**
     * minNumOfArgs is the fewest arguments accepted; with zero, an empty or null args array skips
     * parsing but still needs a backup file from the hooks.
     */
    public AbstractImportExport(String[] args, int minNumOfArgs, boolean isExport) {
        this.isExport = isExport;
        isHelpMode = false;
        isVerboseMode = false;
        backupFile = null;

        isErrorOccurs = false;
        isListDevices = false;
        backupFileProcessor = null;
        excludeDeviceIds = new ArrayList<>();
        devices = new ArrayList<>();
        initDistinctFields();

        try {
            initSettingsAndSEnvelope();
        } catch (SessionException | KeyManagerException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | IOException | InvalidKeyException | SignatureException ex) {
            verboseErr(Helper.throwable2String(ex));
            isErrorOccurs = true;
        }
        // A login failure stops here, before any argument is read.
        if (isErrorOccurs) {
            return;
        }
        boolean bSuccess = processArguments(args, minNumOfArgs);
        if (bSuccess) {
            setBackupFile();
        } else {
            isErrorOccurs = true;
        }
    }

    protected void initDistinctFields() {
        // can be overriden by child classes
    }

    protected void setDistinctDefaultValues() {
        // can be overriden by child classes
    }

    protected abstract String getUsageMessage();

    /**
     * Contract used by processArguments: true means the argument was handled alone, null means
     * nextArg was consumed as its value and is skipped, false aborts parsing. nextArg is null when
     * currentArg is the last argument.
     */
    protected abstract Boolean processDistinctArgument(String currentArg, String nextArg);

    /**
     * The keystore parameter depends on export or import mode, and the session comes from a
     * signature check of the login envelope; any listed exception propagates to the constructor.
     */
    private void initSettingsAndSEnvelope() throws KeyManagerException, SessionException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException, InvalidKeyException, SignatureException {
        settings = ServiceContainer.getSettings();
        systemEnvelope = LoginServiceToolbox.loginService(ServiceContainer.getUserManager(), new SettingsKeystoreParam(isExport), null);
        systemSession = ServiceContainer.getUserManager().sessionSignatureCheck(systemEnvelope);
    }

    void verboseOut(Object message) {
        verboseOutOrErr(message, false);
    }

    void verboseErr(Object message) {
        verboseOutOrErr(message, true);
    }

    /**
     * Prints nothing for null messages or outside verbose mode, so messages produced before -v is
     * parsed are dropped.
     */
    private void verboseOutOrErr(Object message, boolean errorMessage) {
        if (!isVerboseMode || message == null) {
            return;
        }
        if (errorMessage) {
            System.err.println(message);
        } else {
            System.out.println(message);
        }
    }

    /**
     * The message always goes to stderr; the stack trace only in verbose mode.
     */
    protected void printException(Throwable e) {
        System.err.println(e.getMessage());
        if (isVerboseMode) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * true gives the one-line synopsis of the shared options, false gives the per-option
     * explanation block that starts with two newlines.
     */
    protected final String getCommonUsageMessagePart(boolean bMainRow) {
        StringBuilder sbUsageMessage = new StringBuilder();
        if (bMainRow) {
           sbUsageMessage.append("[").append(HELP_ARG).append("] [")
                    .append(VERBOSE_ARG).append("] [")
                    .append(LIST_DEVICES).append("] ").append(FILE_ARG)
                    .append(" < file> [").append(EXCLUDE_DEVICE)
                    .append(" <device>]...");
        } else {
            sbUsageMessage.append("\n\n")
                    .append(HELP_ARG).append("\t\t\t: prints help message\n")
                    .append(VERBOSE_ARG).append("\t\t\t: verbose mode - explain what is being done (debug messages)\n")
                    .append(LIST_DEVICES).append("\t\t\t: lists the devices\n")
                    .append(FILE_ARG).append(" < file>\t\t: the export file name\n")
                    .append(EXCLUDE_DEVICE).append(" <device>\t\t: exclude the given device id\n");
        }
        return sbUsageMessage.toString();
    }

    protected final boolean processArguments(String[] args, int minNumOfArgs) {
        // No arguments and none required: only the mandatory-file check and the subclass defaults
        // run.
        if ((args == null || args.length == 0) && (minNumOfArgs == 0)) {
            try {
                setDefaultValues();
                return true;
            } catch (Exception ex) {
                System.err.println(ex.getMessage() + ": ");
                ex.printStackTrace();
                return false;
            }
        }
        if ((args == null) || (args.length < minNumOfArgs)) {
            System.err.println(getUsageMessage());
            return false;
        }
        // Null or blank arguments are skipped, and the rest are trimmed before matching, but
        // option values read from args[i + 1] are not trimmed here.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }
            String strCurrArg = args[i].trim();
            if (strCurrArg.isEmpty()) {
                continue;
            }
            String strPossibleOption;
            verboseOut("process argument: " + strCurrArg);
            // Matching is exact, so "-v" selects verbose mode while "-verbose" falls to the
            // subclass handler.
            switch (strCurrArg) {
                case HELP_ARG:
                    isHelpMode = true;
                    System.out.println(getUsageMessage());
                    // Returns before setDefaultValues, so help needs no -f and the remaining
                    // arguments are ignored.
                    return true;
                case VERBOSE_ARG:
                    isVerboseMode = true;
                    // The flag is set first so this echo prints; options before -v were not
                    // echoed.
                    verboseOut("Added command line arguments:\n" + getCommandLineArgumentsString(args));
                    break;
                case LIST_DEVICES:
                    isListDevices = true;
                    if (isExport) {
                        // In export mode -l ends parsing and skips the mandatory-file check; in
                        // import mode parsing continues.
                        return true;
                    }
                    break;
                case FILE_ARG:
                    // A second -f is rejected, not overwritten.
                    if (backupFile != null) {
                        System.err.println("Conflicting options has been specified: file name\n" + getUsageMessage());
                        return false;
                    }
                    if (i + 1 >= args.length) {
                        System.err.println("After the '" + strCurrArg + "' command-line argument file name must be specified.\n" + getUsageMessage());
                        return false;
                    }
                    boolean bValid = true;
                    try {
                        setBackupFilePath(args[i + 1]);
                    } catch (Exception ex) {
                        verboseErr(Helper.throwable2String(ex));
                        bValid = false;
                    }
                    // getFilePath returns null for an empty value, so "-f" followed by "" ends
                    // here.
                    if (!bValid || backupFile == null) {
                        System.err.println("The " + args[i + 1] + " string is not a valid path.");
                        return false;
                    }
                    // Skips the file name so it is not parsed as an option.
                    i++;
                    break;
                case EXCLUDE_DEVICE:
                    if (i + 1 >= args.length) {
                        System.err.println("After the '" + strCurrArg + "' command-line argument device id must be specified.\n" + getUsageMessage());
                        return false;
                    }
                    // Whatever follows is taken as the id, e.g. "-e -v" excludes a device named
                    // "-v".
                    excludeDeviceIds.add(args[i + 1]);
                    i++;
                    break;
                default:
                    strPossibleOption = (i + 1 < args.length)
                            ? args[i + 1]
                            : null;
                    Boolean isValid = processDistinctArgument(strCurrArg, strPossibleOption);
                    
                    if(isValid == null) {
                        // null: the following argument was consumed as the option's value
                        i++;
                    } else if(isValid.equals(false)) {
                        return false;
                    }
                    break;
            }
        }
        // Runs after the loop so the file check sees every option, including one given by a
        // subclass.
        try {
            setDefaultValues();
            return true;
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            return false;
        }
    }

    /**
     * Null or empty backupFile fails with "Export file name is mandatory." or the import variant;
     * the subclass defaults run only after it passes.
     */
    private void setDefaultValues() throws Exception {
        if ((backupFile == null) || backupFile.isEmpty()) {
            throw new Exception((isExport ? "Export" : "Import") + " file name is mandatory.");
        }
        setDistinctDefaultValues();
    }

    /**
     * Joins the non-empty arguments with single spaces and ends with a newline, e.g. {"-v", null,
     * "-f", "a"} gives "-v -f a\n".
     */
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

    private void setBackupFilePath(String fileName) throws Exception {
        backupFile = getFilePath(fileName);
    }

    /**
     * Relative names are resolved against the working directory, absolute names are kept, and "."
     * and ".." are removed, e.g. user.dir /opt/app and "../b.dmp" give /opt/b.dmp. Trimming
     * happens after the empty check, so a blank name resolves to the working directory itself.
     */
    protected String getFilePath(String fileName) throws Exception {
        if ((fileName == null) || fileName.isEmpty()) {
            return null;
        }
        fileName = fileName.trim();
        Path userDir = Paths.get(System.getProperty("user.dir"));
        Path filePath = userDir.resolve(fileName);
        String strFilePath = filePath.normalize().toString();
        return strFilePath;
    }

    protected void setBackupFile() {
        // The processor gets the resolved path, the direction and the verbosity chosen during
        // parsing.
        backupFileProcessor = new BackupFileProcessor(backupFile, isExport, isVerboseMode);
    }

    protected boolean isHelpModeOrErrorOccurs() {
        if (isHelpMode || isErrorOccurs)
            return true;
        else
            return false;
    }

    protected void setErrorOccurs() {
        this.isErrorOccurs = true;
    }

    /**
     * 1 after any recorded error, otherwise 0; help alone exits with 0.
     */
    protected int getExitStatus() {
        if (isErrorOccurs) {
            return 1;
        }
        return 0;
    }

    protected List<String> getDeviceIds() {
        List<String> ids = new ArrayList<>();
        for (BaseDevice data : devices) {
            ids.add(data.getId());
        }
        return ids;
    }
    
    /**
     * Two columns left-justified to 24 characters, underlined by turning the padding spaces into
     * dashes.
     */
    protected void printListDeviceHeader() {
        System.out.println(String.format("%1$-24s", "device id") + "\t" +
            String.format("%1$-24s", "host name") + "\tdevice type");
        System.out.println(String.format("%1$-24s", "").replace(' ', '-') + "\t" +
            String.format("%1$-24s", "").replace(' ', '-') + "\t--------------");
    }

    /**
     * Values longer than 24 characters are not cut, so they push the following columns out of
     * line.
     */
    protected void printListDeviceDetail(BaseDevice device) {
        System.out.println(String.format("%1$-24s", device.getId()) + "\t" +
            String.format("%1$-24s", device.getHostname()) + "\t" +
            device.getType().getLabel());
    }
}
