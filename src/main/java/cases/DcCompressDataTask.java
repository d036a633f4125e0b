package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.CreateTaskFile;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * <b>Description:</b><br>
 * Given the study id, object and destination transfer syntax, the task will convert the DICOM object
 * to the provided transfer syntax
 */

public class DcCompressDataTask extends IMScript {
  /**
   * A leading dot together with the suffix, timestamp and counter keeps each temporary output name
   * unique and hidden inside the working directory.
   */
  private final static String TEMPFILE_PREFIX = ".";
  private final static String TEMPFILE_POSTFIX = "_TMPFL";
  /**
   * File names with this prefix are converted with the SR flag and ignore compression type,
   * override rule and gain rate.
   */
  private final static String SRT_FILE_PREFIX = "SRt";
  /**
   * This is resolved once, when the class loads, from UTILS_HOME.
   */
  private static final String CONVERT_TOOL_PATH = IMEnvBase.getEnv("UTILS_HOME") + "/bin/convert";

  @SuppressWarnings("boxing")
  protected boolean parseArguments(String[] argv, Properties prpArgs) {

    if (argv == null) {
      return false;
    }

    boolean bReturn = true;
    try {

      GetOpt go = new GetOpt(argv, "s:f:t:o:g:u:");
      String opt = null;
      while (null != (opt = go.getNextOption())) {

        if ("s".equals(opt)) {
          prpArgs.setProperty("study", go.getArgument());
        } else if ("f".equals(opt)) {
          prpArgs.setProperty("fileName", go.getArgument());
        } else if ("t".equals(opt)) {
          prpArgs.setProperty("compType", go.getArgument());
        } else if ("o".equals(opt)) {
          prpArgs.setProperty("overrideRule", go.getArgument());
        } else if ("g".equals(opt)) {
          prpArgs.setProperty("gainRate", go.getArgument());
        } else if ("u".equals(opt)) {
          // if we have multiple user parameter, it will pass the last one.
          String user = go.getArgument();
          prpArgs.setProperty("userId", user);
        } else {
          bReturn = false;
        }
      }

      if (0 != go.getError()) {
        bReturn = false;
      }
    }

    catch (Throwable th) {
      Helper.defaultCatch(th);
      bReturn = false;
    }

    return (bReturn);
  }

  @SuppressWarnings("boxing")
  protected int runCommand(Properties prpArgs, int retry, IMScriptContext taskContext) {

    Syslog s = new Syslog("compress", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    String study = prpArgs.getProperty("study");
    String fileName = prpArgs.getProperty("fileName");
    String compressionType = prpArgs.getProperty("compType");
    String overrideRule = prpArgs.getProperty("overrideRule");
    String gainRate = prpArgs.getProperty("gainRate");
    @SuppressWarnings("unused")
    String userId = prpArgs.getProperty("userId");
    // create working directory with unique name
    String directoryPathString = IMEnvBase.getEnv("TMP") + "/compress." + System.currentTimeMillis() + "." + Helper.getCounter();
    try {
      Files.createDirectories(Paths.get(directoryPathString));
    } catch (IOException ex) {
      s.syslog(3, "Compress task error: could not create working directory for " + study + ": " + ex.getMessage());
      return (1);
    }
    s.syslog(6, "Compress task processing started for " + study + "/" + fileName);

    // prepare convert utility command line parameters
    ArrayList<String> command = new ArrayList<String>(16);

    String filePathString = directoryPathString + File.separator + fileName;
    // The instance UID is the part after the first dot of the file name; with no dot the whole
    // name is used.
    int dotIndex = fileName.indexOf('.');
    String instanceUID = fileName.substring(dotIndex + 1);
    // retrieve the specified instance from cloud for compress
    try {
      CloudAccess cloud = new CloudAccess();
      CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study);
      // look up the series of the instance by its instance UID
      String series = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, instanceUID);
      // The instance is downloaded into the working directory under its original file name, and
      // that file becomes the convert source.
      try (FileOutputStream fos = new FileOutputStream(filePathString)) {
        dicomStore.retrieveInstance(study, series, instanceUID, fos);
      }
    } catch (Exception ex) {
      s.syslog(3, "Compress task error: could not retrieve " + study + ": " + ex.getMessage());
      return (1);
    }

    String tmpFileName = TEMPFILE_PREFIX + fileName + TEMPFILE_POSTFIX + "." + System.currentTimeMillis() + "."
        + Helper.getCounter();
    String tmpFilePathString = directoryPathString + File.separator + tmpFileName;
    Path tmpFilePath = null;
    // Use the convert utility to convert the object into a temporary file
    command.add(CONVERT_TOOL_PATH); // convert command
    command.add("+c");
    if (fileName.startsWith(SRT_FILE_PREFIX)) {
      command.add("+s"); // for SR type
    }
    // other objects get the requested compression type and override rule
    else {
      // Both values are passed as they are; if either is missing, the list gets a null entry.
      command.add(compressionType);
      command.add(overrideRule);
      // the gain rate is passed only when it is not "0"
      if (!"0".equals(gainRate)) {
        command.add("+gr");
        command.add(gainRate);
      }
    }
    // remove a leftover temporary file before the operation
    tmpFilePath = Paths.get(tmpFilePathString);
    try {
      Files.deleteIfExists(tmpFilePath);
    } catch (IOException e) {
      // proceed further
    }
    // source and target files of the convert command
    command.add(filePathString);
    command.add(tmpFilePathString);

    Helper.DEBUG("DcCompressData::compress() command: " + String.join(" ", command));
    Path filePath = Paths.get(filePathString);
    FileTime lastMod = null;
    FileTime lastAcc = null;
    // The original timestamps are saved so they can be restored after the converted file replaces
    // the source.
    try {
      BasicFileAttributes attrs = Files.readAttributes(filePath, BasicFileAttributes.class);
      lastMod = attrs.lastModifiedTime();
      lastAcc = attrs.lastAccessTime();
    } catch (NoSuchFileException ex) {
      s.syslog(6, "Compress task processing finished (the study not exists) for study: " + study);
      // A missing source counts as success, so the task is not retried.
      return (0); // this is not an error in fact
    } catch (IOException e1) {
      Helper.defaultCatch(e1);
    }
    // Convert writes to the temporary path; the source is left untouched until the run succeeds.
    RunCommandResult res = Helper.runCommandEx(command.toArray(new String[command.size()]), null);
    if (res.getExitCode() != 0) {
      s.syslog(3, "Converting '" + fileName + "' file failed. Exit code : " + res.getExitCode() + "; output: '"
          + res.getOutput() + "'; error: '" + res.getError() + "'");
      return (1);
    } else if (Files.exists(tmpFilePath)) {
      // on success, move the generated file over the original one
      try {
        // The atomic move means readers see either the old file or the new one, never a partial
        // write; it works because both paths are in the same directory.
        Files.move(tmpFilePath, Paths.get(filePathString), StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE);
        filePath = Paths.get(filePathString);
        if (lastAcc != null)
          Files.setAttribute(filePath, "lastAccessTime", lastAcc);
        if (lastMod != null)
          Files.setLastModifiedTime(filePath, lastMod);
        // Upload the compressed object to cloud.
        String cmd = "cases.UploadInstanceToCloud -f \"" + filePathString + "\"" ;
        // The upload is queued only after a successful move, so the uploaded file is always the
        // converted one.
        CreateTaskFile.createTask ("UPLOAD_STUDY", cmd, TaskType.JavaClass);
      } catch (Exception ex) {
        s.syslog(3, "Moving/renaming '" + tmpFileName + "' to " + filePathString + " failed.");
        return (1);
      } finally {
        try {
          // This runs on both success and failure, so no temporary output is left behind.
          Files.deleteIfExists(tmpFilePath);
        } catch (IOException e) {
          // proceed further
        }
      }
    }
    // a missing output file after a successful convert run is tolerated
    s.syslog(6, "Compress task processing finished for " + study + "/" + fileName);
    return (0);
  }

  @Override
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<>();
    resources.add("System.CPU");
    resources.add("System.DISK");
    String fileName = args.getProperty("fileName");
    // Large files also claim a memory resource, which limits how many heavy conversions run at
    // once.
    if (Helper.needsLotsOfMemory(fileName)) {
      resources.add("System.MEM"); // If the file is 'large' also a Mem resource per file is created
    }
    return resources;
  }

  protected String getDisplayName(Properties args) {
    return "Converts the DICOM objects to a compressed TS";
  }

}
