/*
 * Takes one received DICOM object from its temporary location and either drops it, diverts it, or
 * moves it into the study's repository directory. It then updates the study's store state and
 * reference counters and starts the follow-up child tasks: registration, storage commitment,
 * autoforward and autoretrieve. parseArguments turns the command-line flags into a Properties map
 * and computes the temp file path. runCommand reads that map and works through a fixed sequence:
 * resolve the sender, check for diversion and obsolescence, modify the store state, compare with
 * the stored copy, move the file and start the child tasks. cleanup releases the per-run
 * references unless told not to. The nested DcmFile class parses the object lazily and remembers
 * whether the temp copy or the repository copy is the one to read.
 */
package cases;

import com.calretro.pacs.intracom.cmds.StartStorescpReg;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.ConfigDB;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomElement;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.DicomTag;
import mellevex.dicom.RegisterDicomFile;
import mellevex.dicom.diff.DcmReader;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudyAttributes;
import mellevex.dotcom.multihub.MHInfo;
import mellevex.dotcom.multihub.MHNotifyTargetTask;
import mellevex.dotcom.multihub.MHUtils;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.Taskd;
import mellevex.util.BenchTimer;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Required environment vars: IMAGE_DATA, TMP compulsory parameters: -s studyUID
 * -f filename optional parameters: study (-s), file (-f), sender device (-H),
 * sender IP (-i), AE title (-a), reindex mode (NONE-r-x-e)
 */
public class StorescpReg extends IMScript {
  /**
   * Flag value stored in the properties by parseArguments; flags are always tested with
   * TRUE.equals, so an absent flag reads as false.
   */
  private static final String TRUE = "true";

  /**
   * Keys under which parseArguments stores option values; runCommand, cleanup and the display
   * methods read them back from the same Properties map.
   */
  private static final String STUDY = "study"; // required

  private static final String FILE = "file"; // required

  private static final String SENDERDEVICE = "senderDevice"; // optional

  private static final String SENDERADDR = "senderAddr"; // optional

  private static final String SENDERAE = "senderAE"; // optional

  private static final String STUDYDATE = "studyDate"; // optional

  private static final String TEMPFILENAME = "tempFileName"; // optional

  private static final String ISDIRECT = "isDirect"; // optional

  private static final String DOUBLECHECK = "doublecheck"; // optional

  private static final String ISFROMOBSOLETE = "isFromObsolete"; // optional

  private static final String HASPIXELS = "hasPixels"; // forwarded to dcreg

  private static final String DONTCLEANUP = "dontcleanup"; // optional

  private static final String ISLEGACYOPT = "legacyoptions"; // optional

  // the 'reindex' key and its values
  private static final String REINDEX = "reindex";

  /**
   * The three REINDEX values: NONE is set before options are parsed, -r sets FULL, and both -x and
   * -e set DATABASE; when several are given, the last one wins.
   */
  private static final String NONE = "NONE";

  private static final String FULL = "FULL";

  private static final String DATABASE = "DATABASE";

  /**
   * Set only by -x; runCommand then starts dcreg with the check-integrity delta instead of the PbR
   * delta.
   */
  private static final String DCFIXALL = "DcFixall";

  /**
   * MOUNT and HASH come from -m and -h; together with study and file they determine both the temp
   * file path and the store refcount id computed by StartStorescpReg.
   */
  private static final String MOUNT = "mount";

  private static final String HASH = "hash";

  /**
   * Set by -E; when a stored PbR or PbD copy exists, this flag alone is enough to mark the
   * forwarded object as having edit changes.
   */
  private static final String EDIT_CHANGES = "editChanges";

  private static final String WORMHOLE = "wormhole";

  /**
   * Logger shared by instance and static methods, including parseDicomObject, so it is created
   * once per class load.
   */
  private static Syslog GENLOGGER = new Syslog(StorescpReg.class.getSimpleName(), 0,
          IMEnvBase.getEnv("LOG_FACILITY"));

  /**
   * Last path segment of CASES_HOME, used as the class-name prefix of most child task commands;
   * for example "/a/b/cases" gives "cases", and a value without '/' is used whole.
   */
  private static final String CASES;

  static {
    String cases = IMEnvBase.getEnv("CASES_HOME");
    int pos = cases.lastIndexOf('/');
    if (pos != -1)
      cases = cases.substring(pos + 1);
    CASES = cases;
  }

  /**
   * runCommand copies this into a local flag that gates extra debug output and the extra
   * storeState.load() calls used only for logging.
   */
  private static boolean SHOULDDEBUG = false;

  /**
   * Holds one received object that lives in the temp location and may also exist in the study
   * directory. getPath points at the temp file until setRepoPath is called. The parser and the
   * DicomFile are cached on first use, so setRepoPath only changes which copy is parsed if it is
   * called before the first getParser.
   */
  static class DcmFile {
    /**
     * Constructs the file on the given path. Sets the repository path to null so
     * getPath will give the tmp file name.
     * @param fileName
     * @param tempPath
     */
    DcmFile(String fileName, String tempPath) {
      this.fileName = fileName;
      this.tempPath = tempPath;
      this.studyDir = null;
      this.repoPath = null;
      this.parser = null;
      // PbR objects are recognised purely by the "PbR." prefix of the file name.
      pbr = fileName.startsWith("PbR.");
    }

    boolean isPbR() {
      return pbr;
    }

    DicomParser getParser() {
      // parseDicomObject returns null on failure; a null result is not cached, so each later call
      // tries to parse again.
      if (parser == null) {
        parser = parseDicomObject(repoPath == null ? tempPath : repoPath);
      }
      return parser;
    }

    void setRepoPath(String path) {
      repoPath = path;
    }

    void setStudyDir(String studyDir) {
      this.studyDir = studyDir;
    }

    String getFileName() {
      return fileName;
    }

    String getTempPath() {
      return tempPath;
    }

    /**
     * Always checks the temp path, whereas exists checks whichever path getPath currently returns.
     */
    boolean tempExists() {
      return new File(tempPath).exists();
    }

    String getPath() {
      return repoPath == null ? tempPath : repoPath;
    }

    String getStudyDir() {
      return studyDir;
    }

    DicomFile getDicomFile() {
      if (dicomFile == null) {
        // Built from the cached parser, so it reflects the same copy (temp or repository) that
        // getParser read.
        dicomFile = DicomFile.createDicomFile(getParser());
      }
      return dicomFile;
    }

    boolean exists() {
      return new File(getPath()).exists();
    }

    String fileName;

    String tempPath;

    String studyDir;

    String repoPath;

    DicomParser parser;

    boolean pbr;

    DicomFile dicomFile;
  }

  /**
   * Fills prpArgs from the command line. In the option string, letters followed by ':' take an
   * argument (f, s, i, a, D, H, m, h) and all the others are plain flags. An unknown option or a
   * GetOpt error makes the result false, but parsing continues, and the temp path is still
   * computed afterwards.
   */
  @Override
  protected boolean parseArguments(String[] argv, Properties prpArgs) {

    if (argv == null) {
      Helper.DEBUG("StorescpReg.parseArguments", "argv is null");
      return false;
    }

    boolean bReturn = true;
    String study = null;
    String file = null;

    // The default is stored first, so later getProperty(REINDEX) calls always find a value unless
    // an option overrides it.
    prpArgs.setProperty(REINDEX, NONE);

    try {
      GetOpt go = new GetOpt(argv, "nleErxdcpof:s:i:a:D:H:m:Wh:");
      String opt = null;
      while (null != (opt = go.getNextOption())) {
        if ("s".equals(opt)) {
          study = go.getArgument();
          prpArgs.setProperty(STUDY, study);
        } else if ("f".equals(opt)) {
          file = go.getArgument();
          prpArgs.setProperty(FILE, file);
        } else if ("H".equals(opt)) {
          String val = go.getArgument();
          prpArgs.setProperty(SENDERDEVICE, val);
        } else if ("i".equals(opt)) {
          String val = go.getArgument();
          prpArgs.setProperty(SENDERADDR, val);
        } else if ("a".equals(opt)) {
          String val = go.getArgument();
          prpArgs.setProperty(SENDERAE, val);
        } else if ("D".equals(opt)) {
          String val = go.getArgument();
          prpArgs.setProperty(STUDYDATE, val);
        } else if ("r".equals(opt)) {
          prpArgs.setProperty(REINDEX, FULL);
        } else if ("x".equals(opt)) {
          // -x means database-only reindex plus the integrity check that DCFIXALL later selects
          // for dcreg.
          prpArgs.setProperty(REINDEX, DATABASE);
          prpArgs.setProperty(DCFIXALL, TRUE);
        } else if ("e".equals(opt)) {
          prpArgs.setProperty(REINDEX, DATABASE);
        } else if ("d".equals(opt)) {
          prpArgs.setProperty(ISDIRECT, TRUE);
        } else if ("c".equals(opt)) {
          prpArgs.setProperty(DOUBLECHECK, TRUE);
        } else if ("o".equals(opt)) {
          prpArgs.setProperty(ISFROMOBSOLETE, TRUE);
        } else if ("p".equals(opt)) {
          prpArgs.setProperty(HASPIXELS, TRUE);
        } else if ("n".equals(opt)) {
          prpArgs.setProperty(DONTCLEANUP, TRUE);
        } else if ("l".equals(opt)) {
          prpArgs.setProperty(ISLEGACYOPT, TRUE);
        } else if ("m".equals(opt)) {
          String mount = go.getArgument();
          prpArgs.setProperty(MOUNT, mount);
        } else if ("h".equals(opt)) {
          String hash = go.getArgument();
          prpArgs.setProperty(HASH, hash);
        } else if ("E".equals(opt)) {
          prpArgs.setProperty(EDIT_CHANGES, TRUE);
        } else if ("W".equals(opt)) {
          prpArgs.setProperty(WORMHOLE, TRUE);
        } else {
          bReturn = false;
        }
      }
      if (0 != go.getError()) {
        bReturn = false;
      }
    } catch (Throwable th) {
      Helper.DEBUG("StorescpReg.parseArguments Exception " + Helper.throwable2String(th));
      bReturn = false;
    }

    // Runs even when option parsing failed; an exception here is only logged, which leaves
    // TEMPFILENAME unset without changing the return value.
    try {
      if (TRUE.equals(prpArgs.getProperty(ISLEGACYOPT))) {
        String tempDir = IMEnvBase.getEnv("REPOSITORY_DATA_DICOM") + "/tmp";
        prpArgs.setProperty(TEMPFILENAME, tempDir + "/" + file);
      } else {
        // Current layout: the path is derived from mount, hash, study and file, any of which may
        // be null if the option was not given.
        Path tempFile = StartStorescpReg.calcTempFilePath(prpArgs.getProperty(MOUNT),
                prpArgs.getProperty(HASH), study, file);

        prpArgs.setProperty(TEMPFILENAME, tempFile.toString());
      }
    } catch (Throwable th) {
      Helper.DEBUG("StorescpReg.parseArguments Exception " + Helper.throwable2String(th));
    }

    return bReturn;
  }

  /**
   * @brief Passes the study ownership away from a parent or child device which
   *        sent an object of the study. If the device isn't staged yet, it is
   *        added to the staged devices (and referenced as a child of the study
   *        if needed), then a SetStudyPrp passownership task is started.
   * @param rdbc internal database connector
   * @param context IMScriptContext instance
   * @param study
   * @param device the device ID which introduced this instance, could be null
   * @param senderType the type (P,C,D) of the introducer device. Must be set!
   * @param checkNeither true: nothing is done if the device is already staged.
   * @return 0.
   * @throws SQLException
   */
  private int fixSimilarOwnership(RegistrationDBConnector rdbc, IMScriptContext context,
          String study, String device, String senderType, boolean checkNeither,
          boolean ss_studyOwner, StoreState storeState) throws IMException, SQLException {
    // Exits early, in this order, when the device is unset, its type is neither P nor C, or it
    // already is the study's OwnerDevice. Only a staged device with checkNeither set also returns
    // without changes; every other path ends by queueing a passownership task.
    GENLOGGER.syslog(7, "fixSimilarOwnership " + study + " " + device + " " + senderType);

    if (!isValSet(device))
      return 0;

    if (!(senderType.equals("P") || senderType.equals("C")))
      return 0;

    if (device.equals(storeState.getAttribute("OwnerDevice")))
      return 0;

    boolean isStaged = storeState.getStagedDevices().contains(device);

    if (isStaged && checkNeither)
      return 0;

    if (!isStaged) {
      GENLOGGER.syslog(6, "fixSimilarOwnership adds " + device + " to Staged [" + study
              + "]");
      Vector<String> vector = new Vector<String>();
      vector.add("--setstaged");
      vector.add(device);
      // Mode 1 is the mode used for every store-state modification after the initial one in
      // runCommand, which uses mode 0.
      storeState.setMode(1);
      storeState.modify(rdbc.nativeDB(), vector);

      // The child reference and the attribute synchronisation are skipped when the device is the
      // one next to the study top as seen from this server's own device.
      if (!device.equals(storeState.getNextToStudyTop(DotcomConfig.selfDevice()))) {
        GENLOGGER.syslog(6, "fixSimilarOwnership adds child_" + device + " to study ["
                + study + "]");
        ReferenceCounter.addReference(rdbc.nativeDB(),
                "STUDYDIR", study, "child_" + device);
        GENLOGGER.syslog(6, "fixSimilarOwnership synchronizes attributes of study ["
                + study + "] to " + device);
        StudyAttributes.synchronizeAttributesToDevice(context, study, device, true);
      }
    }
    GENLOGGER.syslog(6, "fixSimilarOwnership removes ownership from " + device
            + " for " + study);
    // Unlike most child commands, this one is prefixed with the converted full CASES_HOME path
    // rather than CASES.
    String taskCmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))
            + ".SetStudyPrp -s \"" + study + "\" -o passownership -H \"" + device + "\"";
    context.createChildTask("SET_STUDY_PROPERTY", taskCmd);

    return 0;
  }

  /**
   * @brief Returns true if a valid moveto flag exists for the study. An empty
   *        moveto flag is always valid.
   *
   * @param study
   * @return true if a valid moveto flag was found
   */
  private boolean hasMoveto(String study) {
    // A moveto flag counts as valid when the study meta exists and its "moveto" file exists. It
    // must then either be empty, or name a NewStudyUID whose meta holds both movehere.uids and
    // movehere.mod.
    Meta meta = Meta.getMeta(study, true);
    if (!meta.exists())
      return false;

    Path movetoFile = Paths.get(meta.getLocation()).resolve("moveto");

    if (!Files.exists(movetoFile))
      return false;

    // empty "moveto" file means we can drop everything
    try {
      // If the size cannot be read, the file is still parsed below, so an unreadable moveto file
      // is judged by its content instead.
      if (Files.size(movetoFile) == 0)
        return true;
    } catch (IOException e) {
      // continue, maybe we'll have some success anyhow
    }

    IMProperties prp = new IMProperties();
    prp.recRead(movetoFile.toString());
    // Each missing piece throws, so the catch logs the specific reason and treats the flag as
    // invalid by returning false.
    try {
      String targetStudy = prp.getProperty("NewStudyUID");
      if (targetStudy == null || targetStudy.isEmpty())
        throw new Throwable("Missing NewStudyUID attribute");
      Meta targetMeta = Meta.getMeta(targetStudy, true);
      if (!targetMeta.exists())
        throw new Throwable("Missing meta or tempMeta resource for target study "
                + targetStudy);
      Path targetMetaDir = Paths.get(targetMeta.getLocation());
      Path uidsFile = targetMetaDir.resolve("movehere.uids");
      if (!Files.exists(uidsFile))
        throw new Throwable("UIDFile '" + uidsFile.toString() + "' does not exist");
      Path modFile = targetMetaDir.resolve("movehere.mod");
      if (!Files.exists(modFile))
        throw new Throwable("ModFile '" + modFile.toString() + "' does not exist");
    } catch (Throwable th) {
      GENLOGGER.syslog(3, "moveto flag was found for " + study
              + " but is invalid [" + th.getMessage() + "]; discarding");
      return false;
    }
    GENLOGGER.syslog(6, "moveto flag was found for " + study);
    return true;
  }

  private void startMoveLateObjects(RegistrationDBConnector rdbc, IMScriptContext context,
          Properties args) {
    // Queues a MoveLateObject task for this file. The -m and -h arguments are passed only when
    // present; the sender is given as a device (-H) or, failing that, as address and AE together,
    // and is omitted if either of those is missing.
    String study = args.getProperty("study");
    String file = args.getProperty("file");
    // Computed the same way cleanup computes the id for its "stored" reference, so both reference
    // the same STORESCPREG entry.
    String storeRefcountId = StartStorescpReg.calcStoreRefcountId(
            args.getProperty(MOUNT), args.getProperty(HASH), study, file);

    StringBuilder taskCmd = new StringBuilder(256);
    taskCmd.append(CASES).append(".MoveLateObject").append(" -f \"").append(file)
            .append("\" -s \"").append(study).append("\"");
    if (args.containsKey(MOUNT)) {
      taskCmd.append(" -m \"").append(args.getProperty(MOUNT)).append("\"");
    }
    if (args.containsKey(HASH)) {
      taskCmd.append(" -h \"").append(args.getProperty(HASH)).append("\"");
    }
    if (args.containsKey(SENDERDEVICE)) {
      taskCmd.append(" -H \"").append(args.get(SENDERDEVICE)).append("\"");
    } else {
      if (args.containsKey(SENDERADDR) && args.containsKey(SENDERAE)) {
        taskCmd.append(" -i \"").append(args.get(SENDERADDR)).append("\"");
        taskCmd.append(" -a \"").append(args.get(SENDERAE)).append("\"");
      }
    }
    // The move_late_object references are taken before the child task is created, so the store
    // entry and the study directory are already held when it starts.
    ReferenceCounter.addReference(rdbc.nativeDB(),
            "STORESCPREG", storeRefcountId, "move_late_object");
    ReferenceCounter.addReference(rdbc.nativeDB(),
            "STUDYDIR", study, "move_late_object");
    context.createChildTask("MOVE_LATE_OBJECT", taskCmd.toString());
  }

  /**
   * Checks if the file to be processed is moved to another study or is
   * obsolete / invalidated. If obsolete, then: 1. Moves the temp file to
   * tmp/obsolete. 2. Commits the child sender device, if specified.
   *
   * @param rdbc Internal database connection for mysql queries.
   * @param context IMScriptContext instance.
   * @param args original arguments.
   * @param study UID of the given study.
   * @param dcmFile the object to check.
   * @param senderDevice sending device.
   * @param senderType type of the sending device.
   * @return true if the object must not be registered.
   * @throws InterruptedException
   * @throws IOException
   */
  private boolean isNuked(RegistrationDBConnector rdbc, IMScriptContext context,
          Properties args, String study, DcmFile dcmFile, String senderDevice, String senderType)
          throws IOException, InterruptedException {

    // Decision order: a valid moveto flag diverts the object (except a study-level PbR), a
    // non-order PbR is never obsolete, and otherwise the obsolescence check decides. The method
    // runs twice in runCommand, before and after the store-state changes.
    final String TMP = IMEnvBase.getEnv("TMP");

    if (hasMoveto(study)) {
      // With a moveto flag but no temp file, there is nothing to divert and the object is just
      // skipped.
      if (!dcmFile.tempExists())
        return true;
      if (dcmFile.isPbR()) {
        // The parse is cached in dcmFile, so runCommand later reuses this parse of the temp file.
        DicomParser parser = dcmFile.getParser();
        // if it's a PbR of the study, let the object go
        if (parser != null
                && "STUDY".equals(parser.getDataset().getElementValue(61973, 4165))) {
          GENLOGGER.syslog(6,
                  dcmFile.getFileName() + " contains obsolescence information for " + study
                          + " - treat as not nuked");
          return false;
        }
      }
      startMoveLateObjects(rdbc, context, args);
      return true;
    }

    // PbR objects are checked for obsolescence only if the study is an order
    if (dcmFile.isPbR() && !StudyToolbox.isOrder(study)) {
      return false;
    }

    // When no temp file exists, for example during a reindex, the copy already in the study
    // directory is checked instead.
    String dicomFile = dcmFile.tempExists() ? dcmFile.getTempPath() : dcmFile
            .getStudyDir() + "/" + dcmFile.getFileName();

    if (ObsolescenceInfo.isDicomFileObsolete(study, dicomFile)) {

      GENLOGGER.syslog(6, "nuke flag found and no moveto flag for "
              + study);
      try {
        // A failed move is only logged; the method still returns true, so the object is not
        // registered either way.
        new File(TMP + "/obsolete/" + study).mkdirs();
        Helper.renameTo(new File(dcmFile.getTempPath()),
                new File(TMP + "/obsolete/" + study + "/" + dcmFile.getFileName()));
      }
      catch (IOException ioEx) {
        Helper.ERRORLOG("StorescpReg", "Error moving nuked/obsolete file "
                + dcmFile.getTempPath() + " to tmp/obsolete: " + ioEx.getMessage());
      }

      // Only a child (C) sender gets a commitment for the discarded object; other sender types get
      // nothing here.
      if (senderDevice != null && "C".equals(senderType)) {
        Helper.DEBUG("StorescpReg", "Commit child " + senderDevice
                + " for obsolete/invalidated file " + study + "/" + dcmFile.getFileName());
        try {
          CommitChild.startCommitChild(context, study, dcmFile.getFileName(), senderDevice);
        }
        catch (SQLException e) {
          Helper.ERRORLOG("StorescpReg", "Commit child " + senderDevice
                  + " for obsolete/invalidated file " + study + "/" + dcmFile.getFileName()
                  + ": " + Helper.throwable2String(e));
        }
      }
      return true;
    }

    return false;
  }

  private void sendCommit(IMScriptContext context, String study, String file,
          String receivedFrom, boolean forced) {
    // Nothing is sent when the sender is unknown. runCommand passes forced=true for dropped
    // objects (identical or older) and false after a normal store.
    if (!isValSet(receivedFrom))
      return;
    String forceParam = forced ? " -f" : "";
    String command = CASES + ".CommitmentSender" + forceParam + " -s \"" + study + "\" -o \""
            + file + "\" -H \"" + receivedFrom + "\"";
    context.createChildTask("COMMITMENT_SENDER", command);
  }

  private void startAutoForward(RegistrationDBConnector rdbc, IMScriptContext context,
          String study, String file, String receivedFrom, String senderAddr,
          boolean hasEditChanges, BenchTimer bt) {
    // The autofwd reference on the stored object is taken before the forward task is queued.
    ReferenceCounter.addReference(rdbc.nativeDB(),
            "OBJECTFILE", study + "/" + file, "autofwd");
    bt.benchTime(11);

    // Peer resolution: a known sender gives -H "<sender>", an unknown sender arriving from archive
    // gives -H "archive", and anything else leaves -H NULL.
    String peerDevice = "-H NULL"; // NULL means the sender device is not known
    if (isValSet(receivedFrom)) {
      peerDevice = "-H \"" + receivedFrom + "\"";
    } else if ("archive".equals(senderAddr)) {
      peerDevice = "-H \"archive\"";
    }

    String delta = null;
    // PbR objects are queued with their own delta value; all other objects pass null.
    if (file.startsWith("PbR.")) {
      delta = "DELTA_AUTO_FORWARD_PbR";
    }

    String editFlag = hasEditChanges ? " -E" : "";

    String command = CASES + ".DcAutoForward" + editFlag + " -f \"" + file + "\" -s \"" + study
            + "\" " + peerDevice;

    context.createChildTask("AUTO_FORWARD", command, TaskType.JavaClass,
            new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, delta);
  }

  /**
   * Triggers autoretrieve for the study, at most once per run.
   *
   * @param context
   * @param study
   * @param reIndexMode
   * @param senderAddr
   * @param prpArgs
   * @param storeState
   * @param studyDir
   * @throws IMException
   */
  private void startAutoRetrieve(IMScriptContext context, String study, String reIndexMode,
          String senderAddr, Properties prpArgs, StoreState storeState, String studyDir)
          throws IMException {

    // The guards run in this order, and any one of them suppresses autoretrieve. The property
    // checked first is set at the end of this method, so the second call in runCommand (after
    // dcreg, for PbR files) does nothing if the first call already triggered.
    if (TRUE.equals(prpArgs.getProperty("wasAutoretrieveTriggered")))
      return;
    else if ("yes".equals(storeState.getAttribute("Retrieved")))
      return;
    else if (isValSet(storeState.getAttribute("Folder")))
      return;
    else if (DATABASE.equals(reIndexMode))
      return;
    else if ("archive".equals(senderAddr))
      return;

    try {
      // The doAutoRetrieve flag file is created before the AutoRetrieve setting is read, so on a
      // parent-db-only configuration it appears even when autoretrieve is off; failures to create
      // it are ignored.
      if (DotcomConfig.isParentDbOnly()) {
        Meta meta = Meta.getMeta(study, false);
        if (meta.exists())
          new File(meta.getLocation() + "/doAutoRetrieve").createNewFile();
      }
    }

    catch (IOException e) {
    }
    catch (IMException e) {
    }

    // AutoRetrieve is read from CONF/self.rec; when it is absent, the default comes from the
    // server role, encoded as "yes" or "no".
    if (!"yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "AutoRetrieve",
            ServerRole.get().defaultAutoRetrieve() ? "yes" : "no")))
      return;

    PriorToolbox.startAutoretrieving(context, study, storeState);

    // Besides the toolbox call, the autoretrieve script is run with the study and "start".
    Helper.runCommand(new String[] {
            IMEnvBase.getEnv("PRIOR_HOME") + "/autoretrieve.sh",
            study,
            "start"
    });

    // autoretrieve is triggered only once for this task
    prpArgs.setProperty("wasAutoretrieveTriggered", TRUE);
  }

  private static boolean isValSet(String val) {
    // Null and the empty string are both treated as unset throughout this class.
    return val != null && val.length() > 0;
  }

  private boolean isEnvVarSet(String envVar) {
    return isValSet(IMEnvBase.getEnv(envVar));
  }

  /*
   * Converts an archive device to the name used in its archive get reference.
   * A device without '@' gets an '@' prefix. If the device is the ExternalStore
   * of its server's archive settings, the server's ExternalRetrieve device is
   * used instead.
   *
   * @param archiveDevice
   *
   * @return the reference device name
   */
  String convertArchiveDevice2GetReference(String archiveDevice) {
    // Examples: "arch1" becomes "@arch1". "store@srv" becomes "ret@srv" when srv's archive
    // settings have ExternalStore "store" and ExternalRetrieve "ret". An unknown server, missing
    // settings or a different ExternalStore leave the name unchanged.
    int p = archiveDevice.indexOf('@');
    if (p == -1)
      return "@" + archiveDevice;

    String server = archiveDevice.substring(p + 1);
    String dev = archiveDevice.substring(0, p);

    DotcomDevice serverDev = DotcomConfig.getConfig().getDevice(server);
    if (serverDev == null)
      return archiveDevice;

    IMProperties archiveSettings = serverDev.getArchiveSettings();
    if (archiveSettings == null)
      return archiveDevice;

    if (!dev.equals(archiveSettings.getProperty("ExternalStore")))
      return archiveDevice;

    // When ExternalRetrieve is missing, the result is just "@" plus the server name.
    return archiveSettings.getProperty("ExternalRetrieve", "") + "@" + server;
  }

  /**
   * If the study was retrieved or staged, clears the stage state and removes
   * the archive get reference of the archive device from the study.
   *
   * @param rdbc
   * @param study
   * @param storeState
   * @return false if the store state could not be modified
   */
  boolean checkAndRemoveArchiveGetReference(RegistrationDBConnector rdbc, String study,
          StoreState storeState) {
    // Nothing to undo unless the study was retrieved or staged; returning true here lets callers
    // treat this case as success.
    if (!"yes".equals(storeState.getAttribute("Retrieved"))
            && !"Staged".equals(storeState.getAttribute("StageState")))
      return true;

    String archDev = storeState.getArchiveDevice();

    // if staged to TOP, we want to remove the ref, but it's not there
    if ("@TOP".equals(archDev))
      return true;

    // Only a staged study has its stage state cleared; a retrieved but unstaged study keeps its
    // state and only loses the reference below. This modify call does not pass the native
    // database, unlike the other modify calls in this class.
    if ("Staged".equals(storeState.getAttribute("StageState"))) {
      // change stage state back to "not staged"
      Vector<String> modVec = new Vector<String>();
      modVec.add("--stagestate");
      modVec.add("");
      storeState.setMode(1);
      try {
        storeState.modify(modVec);
      }
      catch (IMException e) {
        GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
        return false;
      }
    }

    // if staged to target archive => remove ref
    if (archDev != null) {
      // The reference name wraps the converted device, e.g. archive device "arch1" gives
      // "archive_@arch1_get".
      String refDevice = convertArchiveDevice2GetReference(archDev);

      GENLOGGER.syslog(7, "Removing archive_" + refDevice
              + "_get reference from STUDYDIR for " + study);
      ReferenceCounter.removeReference(rdbc.nativeDB(),
              "STUDYDIR", study, "archive_" + refDevice + "_get");
    }

    return true;
  }

  private boolean isStudyMoving(IMScriptContext context, String study, DcmFile dcmFile)
          throws IOException {
    // The study counts as being moved to another hub exactly when the MH info file exists; a true
    // result makes runCommand stop with 0.
    Path infoFile = MHUtils.getInfoFile(study);
    if (!Files.exists(infoFile))
      return false;

    Logger logger = LogManager.getLogger(StorescpReg.class);

    if (!dcmFile.tempExists()) {
      logger.debug("Study " + study
              + " is being moved to another hub, but no temp file received (reindex)");
      return false;
    }

    // Parsing here fills the dcmFile parser cache from the temp file.
    if (dcmFile.isPbR()) {
      DicomParser parser = dcmFile.getParser();
      // a PbR with obsolescence information of the study is not moved
      if (parser != null
              && "STUDY".equals(parser.getDataset().getElementValue(61973, 4165))) {
        GENLOGGER.syslog(6,
                dcmFile.getFileName() + " contains obsolescence information for " + study
                        + " - do not move to target HUB");
        return false;
      }
    }

    try {
      MHInfo info = new MHInfo(infoFile);
      info.load();
      // Touching the info file marks the move as still active while late objects keep arriving.
      info.touch();

      logger.debug("Study " + study + " is being moved to " + info.getTarget());
      Path lateObjectDir = MHUtils.getLateObjectDir(study);

      if (!Files.isDirectory(lateObjectDir)) {
        Files.createDirectories(lateObjectDir);
      }

      Path targetFile = lateObjectDir.resolve(dcmFile.getFileName());
      // The file is first renamed under a ".tmp_<counter>_" name and then atomically moved,
      // replacing any existing file. This way a file with the final name only ever appears
      // complete in the late-object directory.
      Path targetTempFile = lateObjectDir.resolve(".tmp_" + Helper.getCounter() + "_"
              + dcmFile.getFileName());

      Helper.renameTo(new File(dcmFile.getTempPath()), targetTempFile.toFile());
      Files.move(targetTempFile, targetFile, StandardCopyOption.ATOMIC_MOVE,
              StandardCopyOption.REPLACE_EXISTING);

      MHNotifyTargetTask.createTask(context, study, info.getTarget());

    }
    catch (IOException e) {
      // The exception is logged and rethrown; runCommand's outer catch turns it into return code
      // 1.
      logger.catching(e);
      throw e;
    }

    return true;
  }

  @Override
  protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {

    // Return codes: 125 for bad environment, parameters or a missing file, 1 for failures the
    // caller may retry, 0 for success and for every deliberate drop or diversion.
    BenchTimer bt = new BenchTimer();

    Helper.DEBUG("StorescpReg.runCommand", "entry " + prpArgs.toString());

    // Child IDs are registered before anything else, so every createChildTask below maps to a
    // numbered child.
    setChildIDs(context);

    boolean shouldDebug = SHOULDDEBUG;

    // The connector is closed on every return path, including the early ones.
    try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
      if (shouldDebug)
        Helper.DEBUG("StorescpReg.runCommand", "starting " + prpArgs.toString());

      // check environment
      if (!(isEnvVarSet("REPOSITORY_DICOM_DATA") && isEnvVarSet("REPOSITORY_PROCESSED") && isEnvVarSet("REPOSITORY_CACHE"))) {
        GENLOGGER.syslog(3, "Error in environment");
        return 125;
      }

      String study = prpArgs.getProperty(STUDY);
      if (!isValSet(study)) {
        GENLOGGER.syslog(3, "Error in parameters: Study missing");
        return 125;
      }

      String file = prpArgs.getProperty(FILE);
      if (!isValSet(file)) {
        GENLOGGER.syslog(3, "Error in parameters: File missing");
        return 125;
      }

      Session taskdSession = getTaskdSession();

      // With a mount, the existing study directory is only located; without one it is created, or
      // found if it already exists.
      String studyDir = null;
      String mount = prpArgs.getProperty(MOUNT);
      if (isValSet(mount)) {
        studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study, mount);
      } else {
        studyDir = StudyRepositoryWrapper.createDirectory(Repository.DICOM, study, false);
      }

      if (!isValSet(studyDir)) {
        GENLOGGER.syslog(3, "Study could not be created/located in repository");
        return 125;
      }

      if (shouldDebug)
        Helper.DEBUG("StorescpReg.runCommand", "studyDir = " + studyDir);

      String tempFileName = prpArgs.getProperty(TEMPFILENAME);
      String reIndexMode = prpArgs.getProperty(REINDEX, NONE);
      bt.benchTime(1);
      DcmFile dcmFile = new DcmFile(file, tempFileName);
      dcmFile.setStudyDir(studyDir);

      // A diverted object returns before any sender lookup or store-state change.
      if (isStudyMoving(context, study, dcmFile))
        return 0;

      bt.benchTime(2);

      String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec",
              "ProcessMode", "Process");

      boolean ss_unEdit = false;
      boolean ss_syncDev = false;
      String type = null;

      // obtain sender device
      String senderAE = prpArgs.getProperty(SENDERAE);
      String senderAddr = prpArgs.getProperty(SENDERADDR);
      String senderDevice = prpArgs.getProperty(SENDERDEVICE);

      String receivedFrom = "";

      if (shouldDebug)
        Helper.DEBUG("StorescpReg.runCommand", "Check sender " + prpArgs.toString());

      if (null == senderDevice) { // deduce by AE Title and sender IP
        if (isValSet(senderAddr) && !"NULL".equals(senderAddr)
                && !"archive".equals(senderAddr)) {
          // Not from local or archive => query device
          try {
            ConfigDB.DeviceInfo di;
            di = rdbc.cDB().getDeviceIDandType(senderAddr, senderAE);
            if (di != null) {
              senderDevice = di.id;
              type = di.dt;
            } else {
              receivedFrom = senderAddr + ":" + senderAE;
            }
          }
          catch (IMException sqlEx) {
            GENLOGGER.syslog(3,
                    "Could not get device ID for \"" + senderAddr + ":" + senderAE
                            + "\" when registering " + study + "/" + file + ": "
                            + Helper.throwable2String(sqlEx));
            return 1;
          }
        }
      } else {
        // Check to see if the device ID is valid
        try {
          ConfigDB.DeviceInfo di = rdbc.cDB().getDeviceInfo(senderDevice);
          if (di != null) {
            type = di.dt;
          } else {
            GENLOGGER.syslog(3, "Unrecognized device ID (" + senderDevice
                    + ") was specified as sender for " + study + "/" + file
                    + " - treating as UNKNOWN dicom device");
          }
        }
        catch (IMException sqlEx) {
          GENLOGGER.syslog(3,
                  "Could not get device TYPE for " + senderDevice + " when registering " + study
                          + "/" + file + ": " + Helper.throwable2String(sqlEx));
          return 1;
        }
      }

      Set<String> deviceServices = null;

      // When the sender is known, receivedFrom becomes the device ID, and its services decide the
      // unedit (UnEd) and sync (Sync) behaviour used later.
      if (senderDevice != null) {
        receivedFrom = senderDevice;
        try {
          deviceServices = rdbc.cDB().getDeviceServices(senderDevice);
          ss_unEdit = deviceServices.contains(DicomService.UnEd.getServiceCode());
          ss_syncDev = deviceServices.contains(DicomService.Sync.getServiceCode());
        }
        catch (IMException sqlEx) {
          GENLOGGER.syslog(3, "Could not get device services for "
                  + senderDevice + " when registering " + study + "/" + file + ": "
                  + Helper.throwable2String(sqlEx));
          return 1;
        }
      }

      bt.benchTime(3);

      if (!isValSet(type)) {
        type = "D";
      }

      // Ownership rule: a P sender sets neither owner device nor study owner. A C sender not from
      // archive makes receivedFrom the owner device. Any other type, or any sender with address
      // "archive", makes this server the study owner.
      boolean ss_studyOwner = false;
      String ss_ownerDevice = receivedFrom;

      if (shouldDebug)
        Helper.DEBUG("StorescpReg.runCommand", "0 - ss_ownerDevice = " + ss_ownerDevice);

      if ("P".equals(type)) {
        if (shouldDebug)
          Helper.DEBUG("StorescpReg.runCommand", "1 - type=P");
        ss_ownerDevice = null;
      } else if (!("C".equals(type)) || "archive".equals(senderAddr)) {
        if (shouldDebug)
          Helper.DEBUG("StorescpReg.runCommand", "2 - argh");
        ss_ownerDevice = null;
        ss_studyOwner = true;
      }

      // check for nuked objects
      if (isNuked(rdbc, context, prpArgs, study, dcmFile, senderDevice, type)) {
        return 0;
      }

      bt.benchTime(4);

      Vector<String> storeStateParams = new Vector<String>();
      storeStateParams.add("--processmode");
      storeStateParams.add(processMode);
      if (ss_studyOwner) {
        storeStateParams.add("--owner");
        storeStateParams.add("yes");
      }
      if (isValSet(ss_ownerDevice)) {
        storeStateParams.add("--setowner");
        storeStateParams.add(ss_ownerDevice);
      }
      if (ss_syncDev) {
        storeStateParams.add("--fwddevice");
        storeStateParams.add(senderDevice);
      }

      // The initial modification uses mode 0; all later ones in this class switch to mode 1.
      StoreState storeState = new StoreState(study);
      storeState.setMode(0);

      if (shouldDebug)
        Helper.DEBUG("StorescpReg.runCommand", "modifying storestate with "
                + Helper.array2String(storeStateParams.toArray()));

      try {
        // When modify returns true, the child owner reference is created and autoretrieve is
        // tried. Otherwise the existing state is loaded so that the attribute reads below have
        // data.
        if (storeState.modify(rdbc.nativeDB(), storeStateParams)) {
          Helper.DEBUG("StorescpReg.runCommand", "modifying storestate succeeded");
          Helper.DEBUG("StorescpReg.runCommand", "-1 - OwnerDevice="
                  + storeState.getAttribute("OwnerDevice"));
          if (isValSet(ss_ownerDevice)) {
            ReferenceCounter.createReference(rdbc.nativeDB(),
                    "STUDYDIR", study, "child_" + ss_ownerDevice);
          }

          // real autoretrieve trigger.
          startAutoRetrieve(context, study, reIndexMode, senderAddr, prpArgs, storeState,
                  studyDir);

        } else {
          storeState.load();
        }
      }
      catch (IMException ime) {
        GENLOGGER.syslog(3, "Study " + study + ": " + ime.getMessage());
        return 1;
      }

      if (shouldDebug) {
        storeState.load();
        Helper.DEBUG("StorescpReg.runCommand", "0 - OwnerDevice="
                + storeState.getAttribute("OwnerDevice"));
      }

      bt.benchTime(5);

      boolean hasEditChanges = false;

      // a PbR is handled as an order only if the "order" flag isn't present yet
      boolean orderFlagExists = false;
      // The order flag file lives in the study meta directory; when the meta does not exist, the
      // flag counts as absent.
      Meta meta = Meta.getMeta(study, false);
      if (meta.exists()) {
        orderFlagExists = new File(meta.getLocation() + "/order").exists();
      }

      // This check uses the prefix "PbR" without the dot, while DcmFile.isPbR requires "PbR.".
      if (file.startsWith("PbR") && !orderFlagExists) {

        // In reindex modes the stored copy is the one to parse; this only takes effect if
        // isStudyMoving or isNuked has not already cached a parse of the temp file.
        if (!NONE.equals(reIndexMode)) {
          dcmFile.setRepoPath(studyDir + "/" + file);
        }

        DicomParser objParser = dcmFile.getParser();
        // A parse failure returns 0 when the file has disappeared and 1, so that the task is
        // retried, when it still exists.
        if (objParser == null) {
          if (!dcmFile.exists()) {
            GENLOGGER.syslog(3, "Parsing " + dcmFile.getPath()
                    + " failed - the file has gone");
            return 0;
          }
          GENLOGGER.syslog(3, "Parsing " + dcmFile.getPath() + " failed");
          return 1;
        }

        // The string from element 61973, 4098 is only logged and tested for a leading "-", which
        // is what triggers the order handling below.
        String statStr = objParser.getDataset().getElementValue(new DicomTag(61973, 4098));
        GENLOGGER.syslog(6, "STATUS READ FROM PBR: " + statStr);
        if (statStr != null && statStr.startsWith("-")) {
          // A retrieved order is not stored; only the archive get reference is cleaned up.
          if ("yes".equals(storeState.getAttribute("Retrieved"))) {
            GENLOGGER.syslog(6, "Dropping order (" + study
                    + ") retrieved from " + receivedFrom);

            return checkAndRemoveArchiveGetReference(rdbc, study, storeState) ? 0 : 1;
          }

          try {
            // createNewFile returns false without throwing when the flag already exists, so only a
            // real I/O error reaches the catch.
            if (meta.exists()) {
              new File(meta.getLocation() + "/order").createNewFile();
            }
          }

          catch (IOException e) {

            // The flag could not be created. If the study is obsolete and its directory is gone,
            // the store is cancelled with 0 and the sender's reference is released; otherwise the
            // result is 1.
            if (ObsolescenceInfo.isStudyObsolete(study)
                    && !(new File(studyDir)).exists()) {
              StringBuilder logMsg = new StringBuilder(256);

              logMsg.append("Order got nuked while being stored; cancel store");

              if (isValSet(receivedFrom)) { // release the sender of the order
                logMsg.append(" and notify " + receivedFrom);
                String opTask = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))
                        + ".SetStudyPrp -s \"" + study + "\" -o removereference -H "
                        + receivedFrom;
                context.createChildTask("SET_STUDY_PROPERTY", opTask);
              }

              GENLOGGER.syslog(6, logMsg.toString());
              return 0;
            } else {
              GENLOGGER.syslog(3, "could not create flag file "
                      + meta.getLocation() + "/order");
              return 1;
            }
          }

          // When orders with this status are not propagated to the parent, the parent is removed
          // from the staged devices, if it is listed there.
          if (!DotcomConfig.propagateOrdersToParent(statStr)) {
            String parent = DotcomConfig.selfParent();
            Set<String> stagedDevs = storeState.getStagedDevices();
            if (stagedDevs.contains(parent)) {
              Vector<String> mod = new Vector<String>();
              mod.add("--removedevice");
              mod.add(parent);
              storeState.setMode(1);
              storeState.modify(rdbc.nativeDB(), mod);
            }
          }

        } // end of PbR handling.
      }

      if (shouldDebug) {
        storeState.load();
        Helper.DEBUG("StorescpReg.runCommand", "1 - OwnerDevice="
                + storeState.getAttribute("OwnerDevice"));
      }

      bt.benchTime(6);

      Vector<String> additionalProperties = new Vector<String>();

      // An archive delivery claims study ownership only if there is no owner device (the stored
      // string "NULL") and the study is not already owned here.
      if ("archive".equals(senderAddr)
              && "NULL".equals(storeState.getAttribute("OwnerDevice"))
              && (!"yes".equals(storeState.getAttribute("StudyOwner")))) {
        additionalProperties.add("--owner");
        additionalProperties.add("yes");
      }

      // A retrieved study sent by an unedit-service device is marked dontedit once; an existing
      // "yes" is not written again.
      if ("yes".equals(storeState.getAttribute("Retrieved"))
              && !"yes".equals(storeState.getAttribute("DontEdit")) && ss_unEdit) {
        additionalProperties.add("--dontedit");
        additionalProperties.add("yes");
      }

      if (ss_syncDev) {
        String forwardDevices = storeState.getAttribute("ForwardDevices", "");

        boolean found = false;
        if (!forwardDevices.isEmpty()) {
          // ForwardDevices is split on whitespace; e.g. "devA devB" with sender devB counts as
          // found, so it is not added twice.
          StringTokenizer fwds = new StringTokenizer(forwardDevices);
          while (fwds.hasMoreTokens()) {
            String afwdDev = fwds.nextToken();
            if (afwdDev.equals(senderDevice)) {
              found = true;
              break;
            }
          }
        }
        if (!found) {
          additionalProperties.add("--fwddevice");
          additionalProperties.add(senderDevice);
        }
      }

      // The store state is modified only when at least one property pair was collected.
      if (additionalProperties.size() > 0) {
        storeState.setMode(1);
        try {
          storeState.modify(rdbc.nativeDB(), additionalProperties);
        }
        catch (IMException e) {
          GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
          return 1;
        }
      }

      if (shouldDebug) {
        storeState.load();
        Helper.DEBUG("StorescpReg.runCommand", "3 - OwnerDevice="
                + storeState.getAttribute("OwnerDevice"));
      }

      bt.benchTime(13);

      // compare with existing files
      if (NONE.equals(reIndexMode)) {

        // a file left in IMAGE_DATA is moved into the study directory
        File imageDataFile = new File(IMEnvBase.getEnv("IMAGE_DATA") + "/" + file);
        File studyDirFile = new File(studyDir + "/" + file);

        // The IMAGE_DATA copy is used only when the study directory has no copy yet, so an
        // existing stored file is never overwritten here.
        if (!studyDirFile.exists() && (imageDataFile.exists())) {
          Helper.renameTo(imageDataFile, studyDirFile);
        }

        if (!(dcmFile.tempExists())) {
          GENLOGGER.syslog(3, dcmFile.getTempPath() + " is missing [" + study
                  + "]");
          // Without a temp file, the run succeeds if the study directory has the file (for
          // example, just moved from IMAGE_DATA) and fails with 125 otherwise.
          return studyDirFile.exists() ? 0 : 125;
        }

        bt.benchTime(14);

        boolean identical = false;

        try {
          identical = DcmReader.areTheSame(Paths.get(dcmFile.getTempPath()),
                  studyDirFile.toPath());

          // an identical file resent after invalidation must not be dropped
          if (identical) {
            ObsolescenceInfo.InvalidateInfo info = ObsolescenceInfo.getObsInfoForStudy(
                    study).getInvalidateInfoFromSeries(dcmFile.getDicomFile());

            // Identity is overruled only when the series has invalidation info, that info is not
            // itself an invalidation, and the stored copy is obsolete.
            if (info.hasInfo()
                    && !info.isInvalidated()
                    && ObsolescenceInfo.isDicomFileObsolete(study,
                            studyDirFile.getAbsolutePath())) {

              GENLOGGER.syslog(6, file + " [" + study
                      + "] considered identical; but resent after invalidation");
              identical = false;
            }
          }
        }
        catch (IOException e1) {
          GENLOGGER.syslog(3, "comparing files " + dcmFile.getTempPath() + " and "
                  + studyDirFile.getAbsolutePath() + " failed");
          return 1;
        }

        bt.benchTime(15);

        // Identical objects are not moved. The sender still gets a forced commitment unless it is
        // "archive" or "unknown", C and P senders get the ownership fix even when already staged,
        // and the archive get reference is cleaned up.
        if (identical) {
          GENLOGGER.syslog(6, file + " [" + study + "] (Similar - dropped)");
          if (isValSet(receivedFrom) && !"archive".equals(receivedFrom)
                  && !"unknown".equals(receivedFrom)) {
            sendCommit(context, study, file, receivedFrom, true);
          }

          if ("C".equals(type) || "P".equals(type)) {
            try {
              fixSimilarOwnership(rdbc, context, study, receivedFrom, type, false,
                      ss_studyOwner, storeState);
            }
            catch (IMException e) {
              GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
              return 1;
            }
          }

          return checkAndRemoveArchiveGetReference(rdbc, study, storeState) ? 0 : 1;
        } else { // else not identical

          // For a changed object, the ownership fix is skipped if the sender is already staged.
          try {
            fixSimilarOwnership(rdbc, context, study, receivedFrom, type, true,
                    ss_studyOwner, storeState);
          }
          catch (IMException e) {
            GENLOGGER.syslog(3, "Study " + study + ": " + e.getMessage());
            return 1;
          }

          bt.benchTime(16);

          // Derived images of the previous stored copy are deleted before it is replaced.
          if (studyDirFile.exists()) {
            clearCacheAndProcessed(study, file);
          }

          bt.benchTime(17);

          // PbR / PbD: compare with the stored one to detect older objects
          // and edit changes
          if (dcmFile.isPbR() || dcmFile.getFileName().startsWith("PbD.")) {
            if (studyDirFile.exists() && dcmFile.tempExists()) {
              DicomParser objParser = dcmFile.getParser();

              DicomParser sdParser = parseDicomObject(studyDirFile.getAbsolutePath());

              CompareResult res = compareObjs(objParser, sdParser, file.startsWith("PbR."));
              // An older object is dropped without moving it; archive deliveries get no commitment
              // for it.
              if (res == CompareResult.OLDER) {
                // It's older - drop it
                GENLOGGER.syslog(6, file + " [" + study
                        + "] (Has a newer one - dropped)");
                if (isValSet(receivedFrom) && !"archive".equals(senderAddr)) {
                  sendCommit(context, study, file, receivedFrom, true);
                }
                return 0;
              }
              // The literal "editChanges" is the same key as EDIT_CHANGES, so -E forces edit
              // changes here.
              hasEditChanges = TRUE.equals(prpArgs.getProperty("editChanges"))
                      || res == CompareResult.EDITCHANGE;
            } else if (dcmFile.isPbR() && dcmFile.tempExists()) {
              // A PbR with no stored copy has edit changes exactly when its edit sequence has a
              // non-empty first item.
              DicomParser objParser = dcmFile.getParser();

              // Its a new one
              hasEditChanges = hasEditChanges(objParser);
            }
          }

          if (shouldDebug) {
            storeState.load();
            Helper.DEBUG("StorescpReg.runCommand", "4 - OwnerDevice="
                    + storeState.getAttribute("OwnerDevice"));
          }

          // checking for nuked objects again after database modifications
          if (isNuked(rdbc, context, prpArgs, study, dcmFile, senderDevice, type)) {

            if (shouldDebug)
              Helper.DEBUG("StorescpReg.runCommand", "isNuked=true");

            if (StudyToolbox.isOrder(study)) {
              GENLOGGER.syslog(6,
                      "Order got nuked while being stored; cancel store and release study directory");

              context.createChildTask("RELEASE_REFERENCES",
                      "cases.OnStudydirReleased -t STUDYDIR -e RELEASED -i " + study);
            }

            return 0;
          }

          bt.benchTime(18);

          // Must be computed before the move, since the file always exists afterwards.
          boolean needRefCount = !studyDirFile.exists();

          bt.benchTime(20);

          // The third argument passes the -c double-check flag to the rename; a failed move
          // returns 1 so that the task is retried.
          if (!Helper.renameTo(new File(dcmFile.getTempPath()), studyDirFile, TRUE
                  .equals(prpArgs.getProperty(DOUBLECHECK)))) {
            GENLOGGER.syslog(3, "Couldn't move " + file + " to " + studyDir);
            if (shouldDebug)
              Helper.DEBUG("StorescpReg.runCommand", "moving " + file
                      + " to it's final place failed.");
            return 1;
          }

          if (shouldDebug)
            Helper.DEBUG("StorescpReg.runCommand", "moving " + file
                    + " to it's final place succeeded.");

          bt.benchTime(21);
          // a file new in the study directory adds a "file" reference to the study
          if (needRefCount) {
            // Only a file that is new in the study directory adds a "file" reference; replacing a
            // file keeps the existing count. The result is only logged.
            boolean result = ReferenceCounter.addReference(rdbc.nativeDB(),
                    "STUDYDIR", study, "file");
            bt.benchTime(22);
            if (shouldDebug)
              Helper.DEBUG("StorescpReg.runCommand", "reference added: " + result);
          } else {
            if (shouldDebug)
              Helper.DEBUG("StorescpReg.runCommand", "needRefCount=false");
          }

        } // end else not identical

        String logReceivedFrom = isValSet(receivedFrom) ? " [received from [" + receivedFrom + "]"
                : "";
        GENLOGGER.syslog(6, file + " [" + study + "] moved to " + studyDir
                + "/" + logReceivedFrom);

        // The normal store path ends with the archive get reference cleanup, and its failure fails
        // the task.
        if (!checkAndRemoveArchiveGetReference(rdbc, study, storeState))
          return 1;
      } else {
        // reindexing
        ReferenceCounter.createReference(rdbc.nativeDB(),
                "STUDYDIR", study, "file");
      } // end of REINDEX != NONE

      bt.benchTime(7);
      // An "SRt." object supersedes the matching "SR" object; e.g. "SRt.1.2.3" looks for
      // "SR.1.2.3" in the study directory.
      File SRFile = file.startsWith("SRt.") ? new File(studyDir + "/SR"
              + file.substring(3)) : null;

      if (SRFile != null && SRFile.exists()) {
        GENLOGGER.syslog(6, "SR. file found for " + study + "/" + file
                + ": removed");

        File SRBackupDir = new File(IMEnvBase.getEnv("VAR") + "/srbackup");
        SRBackupDir.mkdirs();

        try {
          // The SR file is backed up before its database entry is removed; a failed copy stops the
          // run before anything is deleted.
          Helper.copy(SRFile, new File(SRBackupDir, SRFile.getName()));
        }
        catch (IOException e) {
          GENLOGGER.syslog(3, "Copying SR file " + SRFile.getAbsolutePath()
                  + " to SR backup directory failed.");
          return 1;
        }

        try {
          rdbc.oDB().removeObject(SRFile.getName(), study);
        }
        catch (IMException se) {
          GENLOGGER.syslog(3, "MySQL error occurred while deleting from "
                  + ObjectDB.MAPPEDOBJTABLE + " \"" + study + "/" + file + "\"");
          return 1;
        }

        // Only the database entry and its "database" reference are removed here; the SR file
        // itself stays in the study directory.
        ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE",
                study + "/" + SRFile.getName(), "database");

        if (shouldDebug) {
          storeState.load();
          Helper.DEBUG("StorescpReg.runCommand", "5 - OwnerDevice="
                  + storeState.getAttribute("OwnerDevice"));
        }
      }

      // The normal, unforced commitment is sent only for real stores; reindexing never sends one.
      if (NONE.equals(reIndexMode)) {
        sendCommit(context, study, file, receivedFrom, false);
      }

      bt.benchTime(8);

      // start DcReg
      String delta = null;
      // DCFIXALL takes precedence, so a PbR reindexed with -x uses the integrity-check delta.
      if (TRUE.equals(prpArgs.getProperty(DCFIXALL))) {
        delta = "DELTA_DCREG_CHECKINTEGRITY";
      } else if (dcmFile.isPbR()) {
        delta = "DELTA_DCREG_PbR";
      }

      // The reindex argument is true for FULL and DATABASE; the direct, obsolete, pixels,
      // study-date and wormhole values are passed through from the options.
      RegisterDicomFile.startDcreg(taskdSession, context, study, file, null, !NONE.equals(reIndexMode),
              receivedFrom, TRUE.equals(prpArgs.getProperty(ISDIRECT)),
              TRUE.equals(prpArgs.getProperty(ISFROMOBSOLETE)), delta, TRUE.equalsIgnoreCase(prpArgs.getProperty(HASPIXELS)), prpArgs.getProperty(STUDYDATE), TRUE.equals(prpArgs.getProperty(WORMHOLE)));

      bt.benchTime(9);

      // PbR files get a second autoretrieve attempt unless the study's ProcessMode is "Deleted";
      // the triggered property makes it a no-op after an earlier success.
      if (!"Deleted".equals(storeState.getAttribute("ProcessMode")) && file.startsWith("PbR.")) {
        startAutoRetrieve(context, study, reIndexMode, senderAddr, prpArgs, storeState, studyDir);
      }

      bt.benchTime(10);

      // no autoforward on database-only reindexing
      if (!DATABASE.equals(reIndexMode)) {
        // FULL reindexing still forwards; only DATABASE is excluded.
        startAutoForward(rdbc, context, study, file, receivedFrom, senderAddr, hasEditChanges, bt);
      }

      bt.benchTime(12);

      Helper.INFOLOG("StorescpReg runCommand " + study + " " + file + " times(nanosec): ;" + bt.getNumbers());
    }

    catch (Throwable th) {
      Helper.ERRORLOG("StorescpReg.runCommand", Helper.throwable2String(th));
      return 1;
    }

    return 0;
  }

  /**
   * Removes the images derived from one object. The globs match the file name followed by
   * anything, e.g. file "CT.1" matches "CT.1.jpg" and "CT.1_2.jpg". A deletion error stops the
   * loop for that repository only and is logged; the other repository is still cleared.
   */
  void clearCacheAndProcessed(String study, String file) {

    // delete processed jpgs
    String strDirProcessed = StudyRepositoryWrapper.createDirectory(Repository.PROCESSED, study, false);
    String strDirCache = StudyRepositoryWrapper.createDirectory(Repository.CACHE, study, false);

    try (DirectoryStream<Path> ds = Helper.getDirectoryStream(strDirProcessed, file + "*.jpg")) {
      if (ds != null) {
        for (Path p : ds) {
          Files.delete(p);
        }
      }
    }
    catch (IOException ioe) {
      Helper.ERRORLOG("ImageDicomFile", "Clearing processed repository was not successful. ["
              + ioe.getMessage() + "]");
    }

    try (DirectoryStream<Path> ds = Helper.getDirectoryStream(strDirCache, file + "*.{jpg,sph}")) {
      if (ds != null) {
        for (Path p : ds) {
          Files.delete(p);
        }
      }
    }
    catch (IOException ioe) {
      Helper.ERRORLOG("ImageDicomFile", "Clearing cache repository was not successful. ["
              + ioe.getMessage() + "]");
    }
  }

  /**
   * @brief Releases the references held for the stored file and the study
   *        activity, unless dontcleanup is set.
   */
  @Override
  protected void cleanup(Properties args) {
    BenchTimer bt = new BenchTimer();
    // With -n nothing is released, and the references taken for this run stay in place.
    if (TRUE.equals(args.getProperty(DONTCLEANUP))) {
      return;
    }

    String study = args.getProperty("study");
    String file = args.getProperty("file");

    // Without both study and file, no reference id can be formed, so nothing is released.
    if (!isValSet(study) || !isValSet(file))
      return;

    bt.benchTime(1);

    try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
      // The storescp_reg references on the object and the study are released in every reindex
      // mode.
      ReferenceCounter.removeReference(rdbc.nativeDB(),
              "OBJECTFILE", study + "/" + file, "storescp_reg");
      bt.benchTime(2);
      ReferenceCounter.removeReference(rdbc.nativeDB(),
              "STUDYDIR", study, "storescp_reg");
      bt.benchTime(3);

      // The "stored" reference is released only for normal stores; its id is computed the same way
      // as in startMoveLateObjects.
      if (NONE.equals(args.getProperty(REINDEX))) {
        String storeRefcountId = StartStorescpReg.calcStoreRefcountId(args.getProperty(MOUNT), args.getProperty(HASH), study, file);
        ReferenceCounter.removeReference(rdbc.nativeDB(),
                "STORESCPREG", storeRefcountId, "stored");
      }

      bt.benchTime(4);
      try {
        // The study's STORESCPREG activity is removed after the references; an interruption here
        // is only printed.
        Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.STORESCPREG);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    bt.benchTime(5);

    Helper.INFOLOG("StorescpReg cleanup " + study + " " + file + " times(nanosec): ;" + bt.getNumbers());
  }

  @Override
  protected String toPrintString(Properties args) {

    String reIndexMode = args.getProperty(REINDEX, NONE);
    String study = args.getProperty(STUDY);
    String file = args.getProperty(FILE);
    StringBuffer PrintMsg = new StringBuffer("Pre-register DICOM file " + file
            + " of study " + study);

    if (FULL.equals(reIndexMode)) {
      PrintMsg.append(" {Reindex with autoforward, put to archive, ...}");
    } else if (DATABASE.equals(reIndexMode)) {
      PrintMsg.append(" {Simple reindex}");
    }

    String senderAddr = args.getProperty(SENDERADDR);
    String senderAE = args.getProperty(SENDERAE);
    if (isValSet(senderAddr)) {

      PrintMsg.append(" [Received from " + senderAddr);
      if (isValSet(senderAE)) {
        PrintMsg.append("; AETitle: " + senderAE);
      }
      PrintMsg.append("]");
    }

    if (TRUE.equals(args.getProperty(ISDIRECT))) {
      PrintMsg.append(" (Call dcreg directly)");
    }

    return PrintMsg.toString();
  }

  @Override
  protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
    String study = args.getProperty(STUDY);
    String id = "storescpreg." + study;
    String message = "Can't pre-register " + study;
    // -1 yields a FAILED message with id "storescpreg.<study>.failed". Positive codes yield an
    // ERROR message only on retries 0, 10, 20 and so on, e.g. retry 20 gives id
    // "storescpreg.<study>.20". Anything else, including 0, yields null.
    if (returnCode == -1) {
      return new DrWatson(id + ".failed", 1, 0, "FAILED: "
              + message);
    } else if (returnCode > 0 && (retry % 10 == 0)) {
      return new DrWatson(id + "." + retry, 1, 0, "ERROR: "
              + message + " [Retry #" + retry + "]");
    }
    return null;
  }

  /**
   * Result of compareObjs: OLDER means the received object is dated before the stored one;
   * EDITCHANGE means their first edit-sequence items differ.
   */
  enum CompareResult {
    OLDER, NOCHANGE, EDITCHANGE
  };

  private String getDeviceResource(Properties args) {
    // Resource name for the sender: the -H device if given, otherwise "@ARCHIVE" for address
    // "archive", "@UNREGISTERED" for any other non-empty address (including "NULL"), and "@LOCAL"
    // when no address is set.
    String deviceResource = args.getProperty(SENDERDEVICE);
    if (deviceResource == null) {
      String senderAddr = args.getProperty(SENDERADDR);
      if ("archive".equals(senderAddr)) {
        deviceResource = "@ARCHIVE";
      } else {
        if (isValSet(senderAddr)) {
          deviceResource = "@UNREGISTERED";
        } else {
          deviceResource = "@LOCAL";
        }
      }
    }
    return deviceResource;
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Moves DICOM object to repository and start registering";
  }

  @Override
  protected String getProperty(String property, Properties args) {
    // Answers two property codes locally: 1PST gives the study, defaulting to "Unknown study", and
    // 1PPE gives the sender resource; all other codes go to the superclass.
    if ("1PST".equals(property)) {
      return args.getProperty(STUDY, "Unknown study");
    } else if ("1PPE".equals(property)) {
      return getDeviceResource(args);
    } else {
      return super.getProperty(property, args);
    }
  }

  @Override
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<String>();

    // Every run claims the disk resource plus a per-sender registration resource, e.g.
    // "System.REG.Process.@LOCAL" for a local store.
    resources.add("System.DISK");
    resources.add("System.REG.Process." + getDeviceResource(args));
    return resources;
  }

  static void setChildIDs(IMScriptContext context) {
    // Maps each child task kind created by this class and its helpers to a fixed number;
    // runCommand calls this before creating any child task.
    context.setChildID("DCREG", 1);
    context.setChildID("AUTO_FORWARD", 2);
    context.setChildID("AUTO_RETRIEVE", 3);
    context.setChildID("SET_STUDY_PROPERTY", 4);
    context.setChildID("COMMITMENT_SENDER", 5);
    context.setChildID("STEAL_STUDY_OWNERSHIP", 6);
    context.setChildID("MOVE_LATE_OBJECT", 7);
    context.setChildID("DCREGIMAGES", 8);
  }

  /**
   * @param fileName
   *          fully qualified file name of the DICOM file
   * @return The dicom parser of the input file or null on error
   */
  static DicomParser parseDicomObject(String fileName) {
    try {
      // Any Throwable from the cache, not only parse errors, is logged and turned into null, so
      // callers only need to check for null.
      return DicomCache.getDicomDump(fileName);
    }
    catch (Throwable th) {
      GENLOGGER.syslog(3, "Exception while parsing " + fileName + ": "
              + Helper.throwable2String(th));
    }
    return null;
  }

  static double getDouble(DicomParser obj, int group, int element) {
    // A missing element or a value that does not parse as a number yields 0.0, so an object
    // lacking these elements compares as dated zero.
    double v = 0.0;
    try {
      v = Double.parseDouble(obj.getDataset().getElement(group, element).getValue());
    }
    catch (Throwable e) {
      // v is set
    }
    return v;
  }

  static CompareResult compareObjs(DicomParser recObj, DicomParser curObj,
          boolean checkEditChange) {

    // Compares the date element (4117) first and the time element (4118) only on a tie. For
    // example, received 5/10 against stored 5/20 is OLDER; equal values are not, so a re-sent
    // object with the same stamp is never dropped as older.
    double recDA = getDouble(recObj, 61973, 4117);
    double recTM = getDouble(recObj, 61973, 4118);
    double curDA = getDouble(curObj, 61973, 4117);
    double curTM = getDouble(curObj, 61973, 4118);
    if ((recDA < curDA) || ((recDA == curDA) && (recTM < curTM)))
      return CompareResult.OLDER;

    // Callers pass false for non-PbR objects, which then never report an edit change.
    if (!checkEditChange)
      return CompareResult.NOCHANGE;

    // check edit->string changes

    DicomItem recItem = null;
    DicomItem curItem = null;
    try {
      // Only the first item of the edit sequence at 61973, 4194 is compared; a missing element, a
      // non-sequence element or an empty sequence leaves the item null.
      recItem = (DicomItem) ((DicomSequence) recObj.getDataset()
              .getElement(61973, 4194)).getItems().firstElement();
    }
    catch (Throwable e) {
    }
    try {
      curItem = (DicomItem) ((DicomSequence) curObj.getDataset()
              .getElement(61973, 4194)).getItems().firstElement();
    }
    catch (Throwable e) {
    }

    // Exactly one missing item counts as an edit change; both missing counts as no change.
    if (recItem == null)
      return (curItem == null ? CompareResult.NOCHANGE : CompareResult.EDITCHANGE);
    if (curItem == null) {
      return CompareResult.EDITCHANGE;
    }

    Iterator<DicomElement> recIter = recItem.iterator();
    Iterator<DicomElement> curIter = curItem.iterator();

    // Elements are compared pairwise in iteration order by equality, VR and value, with two null
    // values counting as equal; the first difference returns EDITCHANGE.
    while (recIter.hasNext() && curIter.hasNext()) {
      DicomElement recElem = recIter.next();
      DicomElement curElem = curIter.next();

      if (!recElem.equals(curElem))
        return CompareResult.EDITCHANGE;

      if (!recElem.getVR().equals(curElem.getVR()))
        return CompareResult.EDITCHANGE;

      String recV = recElem.getValue();
      String curV = curElem.getValue();

      if (!((recV != null && recV.equals(curV)) || (recV == null && curV == null)))
        return CompareResult.EDITCHANGE;
    }

    // All pairs matched, so the items differ only if one has more elements than the other.
    if (recIter.hasNext() == curIter.hasNext())
      return CompareResult.NOCHANGE;

    return CompareResult.EDITCHANGE;
  }

  static boolean hasEditChanges(DicomParser pbrObj) {
    DicomItem editItem = null;
    try {
      editItem = (DicomItem) ((DicomSequence) pbrObj.getDataset()
              .getElement(61973, 4194)).getItems().firstElement();
    }
    catch (Throwable e) {
    }
    // An edit sequence that is missing or has an empty first item means no edit changes.
    return !(editItem == null || editItem.isEmpty());
  }

}
