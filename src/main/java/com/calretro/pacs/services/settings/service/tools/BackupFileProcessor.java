package com.calretro.pacs.services.settings.service.tools;

import com.jamesmurty.utils.XMLBuilder2;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RunCommandResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.transform.OutputKeys;

/**
 * Create, read, delete and more TAR file
 */
public class BackupFileProcessor {
    public static final String WORK_DIR = IMEnvBase.getEnv("TMP");
    public static final String IMPORT_DEVICES = "importdevices";
    public static final String EXPORT_DEVICES = "exportdevices";
    private String fullWorkDirPath;
    private String backupFile;
    private boolean verboseMode;
    public enum ProcessType {
        V72,
        V8,
        ERROR
    }

    /**
     * Constructor
     * @param backupFile A tar file that contains files or backup file
     * @param bUsedForExport If true then the work directory will be something like "/tmp/exportdevices" else "/tmp/importdevices"
     * @param verboseMode If true then makes the code running in verbose mode, else don't
     */
    public BackupFileProcessor(String backupFile, boolean bUsedForExport, boolean verboseMode) {
        this.backupFile = backupFile;

        if (bUsedForExport) {
            fullWorkDirPath = WORK_DIR + "/" + EXPORT_DEVICES;
        } else {
            fullWorkDirPath = WORK_DIR + "/" + IMPORT_DEVICES;
        }

        this.verboseMode = verboseMode;
    }

    /**
     * Get full work directory that corresponding the given parameter
     * @param bUsedForExport Whether the work directory is used for export
     * @return If true then the work directory will be something like "/tmp/exportdevices" else "/tmp/importdevices"
     */
    public static String getWorkDir(boolean bUsedForExport) {
        if (bUsedForExport) {
            return WORK_DIR + "/" + EXPORT_DEVICES;
        } else {
            return WORK_DIR + "/" + IMPORT_DEVICES;
        }
    }

    /**
     * Unpack the backup file in the working directory
     * @return Unpack and process status
     */
    public ProcessType processBackupFile () {
        ProcessType type = ProcessType.V8;

        // Make the necessary dirs
        boolean isOk = makeDirs("");

        if (!isOk) {
            return ProcessType.ERROR;
        }

        // Unpack the backup file
        verboseOut ("Unpack backup file " + backupFile);
        // tar xf backup.tar -C workdir
        int exitCode = extractTarball("");

        if (exitCode != 0) {
            // On a failed unpack the whole work directory is removed, so a partial extraction
            // never reaches a caller as a usable tree.
            cleanup(backupFile + " could not be unpacked.");
            return ProcessType.ERROR;
        }

        // Check V7 specific files:
        File f = new File(fullWorkDirPath + "/ed.dmp");

        // An ed.dmp file at the top of the unpacked tree marks the archive as V72; any other
        // successful unpack is reported as V8.
        if (f.exists()) {
            type = ProcessType.V72;
        }

        return type;
    }

    /**
     * Create a XML files and the necessary metadata file in the working directory and put them into a TAR file
     * @param xmls Map that contains the file relative path (e.g: /c/0.xml) and a XMLBuilder2 object in every items. The builder object could be empty.
     * @param deviceDataIds List of device IDs
     * @throws Exception If an XML file could not be written
     */
    public void createBackupFile(Map<String, XMLBuilder2> xmls, List<String> deviceDataIds) throws Exception {
        // Make the necessary dirs
        if (!makeDirs(null)) {
            // No error is logged here; makeDirs has already printed the reason to standard error.
            return;
        }

        // Create the appropriate xml files
        for (String fileName : xmls.keySet()) {
            // A failed XML write is logged and the archive is still created with the remaining
            // files.
            if (!writeToXmlFile(fileName, xmls.get(fileName))) {
                Helper.ERRORLOG("Failed to create XML file: " + fileName);
            }
        }

        // Create the necessary metadata file
        createInfoMetaFile(deviceDataIds);

        // Put them into a TAR file / Create the backup file
        int exitCode = createTarball();

        if (exitCode != 0) {
            Helper.ERRORLOG( backupFile + " could not be created.");
        }
    }

    /**
     * Create the necessary metadata file in the working directory
     * @param deviceDataIds List of device IDs
     * @return Operation status
     */
    private boolean createInfoMetaFile(List<String> deviceDataIds) {
        String serveridConfPath = IMEnvBase.getEnv("CONF") + "/serverid.cfg";
        StringBuilder sbInfo = new StringBuilder();
        File fSelfId = new File(serveridConfPath);

        if (!fSelfId.isFile()) {
            Helper.ERRORLOG ("The " + serveridConfPath + " config file is not exists or is not a normal file.");
            return false;
        }

        IMProperties idprp = new IMProperties();
        idprp.recRead(fSelfId.getAbsolutePath());

        String hostname = null;
        String datetime = null;
        String selfId = idprp.getProperty("SELF_SERVER_ID");

        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            Helper.ERRORLOG(Helper.throwable2String(uhe));
        }

        if (hostname == null || hostname.isEmpty()) {
            hostname = selfId;
        }

        Date date = new Date();
        // The timestamp uses the local time zone, for example "20240131 174502".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        datetime = sdf.format(date);

        // All three fields must be present or no .info file is written; hostname already falls
        // back to the server id, so in practice only a missing SELF_SERVER_ID stops it.
        if ((selfId != null && !selfId.isEmpty()) && (datetime != null && !datetime.isEmpty()) && (hostname != null && !hostname.isEmpty())) {
            sbInfo.append("ServerId=\"" + selfId + "\"\n");
            sbInfo.append("ServerHostName=\"" + hostname + "\"\n");
            sbInfo.append("DateTime=\"" + datetime + "\"\n");
        } else {
            return false;
        }

        // The device line is written without a trailing newline, and null or empty IDs are skipped
        // without leaving a stray separator, for example ["a", "", "b"] gives "Devices: a, b".
        // With no usable IDs the line is left out entirely.
        if (deviceDataIds != null && !deviceDataIds.isEmpty()) {
            boolean bFirst = true;

            for (String deviceDataId : deviceDataIds) {
                if (deviceDataId != null && !deviceDataId.isEmpty()) {
                    if (bFirst) {
                        sbInfo.append("Devices: ");
                        bFirst = false;
                    } else {
                        sbInfo.append(", ");
                    }

                    sbInfo.append(deviceDataId);
                }
            }
        }

        verboseOut(sbInfo.toString());

        try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(fullWorkDirPath + "/.info"), "utf-8"))) {
            writer.write(sbInfo.toString());
        } catch (IOException ioe) {
            Helper.ERRORLOG(Helper.throwable2String(ioe));
            return false;
        }

        return true;
    }

    /**
     * Create a XML file with the given XML builder
     * @param xmlFileName The file relative path (e.g: /equipments.xml)
     * @param xmlBuilder A XMLBuilder2 object
     * @return Operation status
     * @throws Exception If the file could not be written
     */
    private boolean writeToXmlFile (String xmlFileName, XMLBuilder2 xmlBuilder) throws Exception {
        if (xmlFileName == null || xmlFileName.isEmpty() || xmlBuilder == null) {
            return false;
        }

        xmlFileName = xmlFileName.trim();

        // Keys like "c/0.xml" and "/c/0.xml" map to the same file under the work directory. Their
        // parent directories must already exist, because only the work directory is created.
        if (!xmlFileName.startsWith("/")) {
            xmlFileName = "/" + xmlFileName;
        }

        Properties outProp = new Properties();
        outProp.put(OutputKeys.METHOD, "xml");
        outProp.put(OutputKeys.INDENT, "yes");
        // This output key is understood only by the Apache/JDK Xalan-based transformer; other
        // transformers ignore it, and indentation then uses their default width.
        outProp.put("{http://xml.apache.org/xslt}indent-amount", "2");
        outProp.put(OutputKeys.OMIT_XML_DECLARATION, "yes");
        String xmlFile = fullWorkDirPath + xmlFileName;
        // The FileOutputStream truncates any existing file. If toWriter throws, the writer is not
        // closed.
        PrintWriter writer = new PrintWriter(new FileOutputStream(xmlFile));
        xmlBuilder.toWriter(writer, outProp);
        writer.close();

        return true;
    }

    /**
     * Unpack the backup file into the workdir/relativePathFromWorkDir directory
     * @param relativePathFromWorkDir The file relative path from work directory (e.g: data)
     * @return The os command exit code
     */
    private int extractTarball (String relativePathFromWorkDir) {
       String[] cmd = new String[5];

       // An empty path becomes "/", so the archive is extracted straight into the work directory.
       if (!relativePathFromWorkDir.startsWith("/")) {
            relativePathFromWorkDir = "/" + relativePathFromWorkDir;
        }

        cmd[0] = "tar";
        cmd[1] = "xf";
        cmd[2] = backupFile;
        cmd[3] = "-C";
        cmd[4] = fullWorkDirPath + relativePathFromWorkDir;

        // The argument array is passed without a shell, so spaces in backupFile or in the path
        // need no quoting.
        RunCommandResult commandResult = Helper.runCommandEx(cmd);
        int exitCode = commandResult.getExitCode();
        String strStdErr = commandResult.getError();

        if (strStdErr != null && !strStdErr.equals("")) {
            System.err.println(strStdErr);
        }

        return exitCode;
    }

    /**
     * Pack the working directory contents into a tar file
     * @return The os command exit code
     */
    private int createTarball () {
	   String[] cmd = new String[6];

	   cmd[0] = "tar";
	   cmd[1] = "cf";
	   cmd[2] = backupFile;
	   cmd[3] = "-C";
	   cmd[4] = fullWorkDirPath;
	   // Archiving "." after -C stores entries relative to the work directory, so
	   // extractTarball("") rebuilds the same layout, and the hidden .info file is included.
	   cmd[5] = ".";

	   RunCommandResult commandResult = Helper.runCommandEx(cmd);
       int exitCode = commandResult.getExitCode();
       String strStdErr = commandResult.getError();

       if (strStdErr != null && !strStdErr.equals("")) {
           Helper.ERRORLOG(strStdErr);
       }

       return exitCode;
    }

    /**
     * Create the necessary directories under the workdir/relativePathFromWorkDir directory
     * @param relativePathFromWorkDir The file relative path from work directory (e.g: data)
     * @return Operation status
     */
    private boolean makeDirs(String relativePathFromWorkDir) {
        if (relativePathFromWorkDir == null) {
            relativePathFromWorkDir = "";
        }

        if (!relativePathFromWorkDir.startsWith("/")) {
            relativePathFromWorkDir = "/" + relativePathFromWorkDir;
        }

        File file = new File (fullWorkDirPath + relativePathFromWorkDir);

        if (file.exists()) {
            verboseOut ("Directory " + file.getAbsolutePath() + " is exists.");
            // An existing target is not reused: the whole work directory is removed first, so
            // files left by an earlier run never end up in a new archive or import. If that
            // removal fails, no directory is created.
            boolean isOk = cleanup();

            if (!isOk) {
                return false;
            }
        }

        // mkdirs also creates the work directory itself, because cleanup just removed it.
        boolean isDirCreated = file.mkdirs();

        if (!isDirCreated) {
            // When mkdirs fails but the work directory exists, only the subdirectory could not be
            // made, so the work directory is removed again before reporting failure.
            File testFile = new File (fullWorkDirPath);

            if (!testFile.exists()) {
                System.err.println("Working directory " + fullWorkDirPath + " could not be created");
                return false;
            }

            cleanup("Directory " + file.getAbsolutePath() + " could not be created");
            return false;
        }

        return true;
    }

    /**
     * Remove the full work directory recursively
     * @return Operation status
     */
    public boolean cleanup() {
        return cleanup(null);
    }

    /**
     * Remove the full work directory recursively and print out the given message if something went wrong
     * @param errorMessage Given message
     * @return Operation status
     */
    public boolean cleanup(String errorMessage) {

        String strErrMessageSubString = "Directory ( " + fullWorkDirPath + " ) ";
        StringBuffer sbErrMessage = new StringBuffer();
        File workDirFile = new File (fullWorkDirPath);
        boolean isSuccessful = true;
        boolean isDeleted = false;

        if (workDirFile.exists() && workDirFile.isDirectory()) {
            isDeleted = deleteRecursively(workDirFile);
        } else {
            sbErrMessage.append(strErrMessageSubString + "is not exists.");
        }

        // A missing directory is only reported, not treated as a failure; isSuccessful becomes
        // false only when an existing directory could not be deleted.
        if (!isDeleted && sbErrMessage.length() == 0) {
            sbErrMessage.append(strErrMessageSubString + "delete was not successful.");
            isSuccessful = false;
        }

        if (errorMessage != null) {
            if (sbErrMessage.length() != 0) {
                // The caller's message comes first and the directory status follows on its own
                // line, for example "x could not be unpacked.\nDirectory ( /tmp/importdevices ) is
                // not exists.".
                sbErrMessage.insert(0, "\n");
            }

            sbErrMessage.insert(0, errorMessage);
        }

        if (sbErrMessage.length() != 0) {
            System.err.println(sbErrMessage.toString());
        }

        return isSuccessful;
    }

    /**
     * Delete everything in the specified file recursively
     * @param file The File object
     * @return Operation status
     */
    private boolean deleteRecursively (File file) {
        if (file != null && file.exists()) {
            verboseOut ("Delete '" + file.getAbsolutePath() + "' recursively.");
            // The result reflects only what removeDirectoryRecursively reports.
            return Helper.removeDirectoryRecursively(file.getAbsolutePath());
        }

        return false;
    }

    /**
     * Get the full work directory path
     * @return Path
     */
    public String getFullDirWorkPath() {
        return fullWorkDirPath;
    }

    /**
     * Print out the message in verbose mode if the message is not null
     * @param message Message
     */
    void verboseOut (Object message) {
        verboseOutOrErr(message, false);
    }

    /**
     * Print out the message in error output mode in verbose mode if the message is not null
     * @param message Message
     */
    void verboseErr (Object message) {
        verboseOutOrErr(message, true);
    }

    /**
     * Print out the message to the standard or error output in verbose mode if the message is not null
     * @param message Message
     * @param errorMessage If true then the error output is used
     */
    private void verboseOutOrErr(Object message, boolean errorMessage) {
        if (verboseMode && message != null) {
            if (errorMessage) {
                System.err.println(message);
            } else {
                System.out.println(message);
            }
        } else {
            return;
        }
    }

    /**
     * Get all visible files directly in the working directory
     * @return Set of Files
     */
    public Set<File> getAllFiles() {
        // listFiles returns null when the work directory is missing or unreadable, and
        // Arrays.asList would then throw a NullPointerException, so processBackupFile or
        // createBackupFile must have run first.
        return new HashSet<>(Arrays.asList(listFiles(fullWorkDirPath + "/", null)));
    }

    /**
     * Return a list of all visible file name in the given path
     *
     * @param dir The directory
     * @param regex Regex without brackets
     * @return File array
     */
    private File[] listFiles (String dir, String regex) {
        File file = new File(dir);
        boolean isRegexNotNull = (regex != null) ? true : false;

        File[] files = file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File acceptFile = new File(dir.getAbsolutePath() + "/" + name);
                // Names starting with a dot are skipped, so the .info metadata file written by
                // createInfoMetaFile is never returned here.
                boolean isAcceptable = (acceptFile.exists() && !name.startsWith("."));

                if (isAcceptable && isRegexNotNull) {
                    // String.matches must match the whole name, so a regex like "c" accepts only a
                    // file named exactly c.
                    isAcceptable = name.matches(regex);
                }

                return isAcceptable;
            }
        });

        return files;
    }

}
