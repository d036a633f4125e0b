/*
 * Starts settling a multihub study on this hub for a comma-separated list of source hubs.
 * createTask queues the task as a brother task under MH_INIT_SETTLE. runCommand then checks the
 * options and stops with a NUKED notification to CWL if a nuked flag file exists. Otherwise it
 * makes sure the study directory and its .info folder exist, and under the study lock registers or
 * resets each source in multihub.info. Last, it deletes a leftover multihub.<study> work directory
 * and queues one MHPrepareSettleTask per listed source.
 */
package mellevex.dotcom.multihub;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.DirectoryRemover;
import mellevex.util.LockedResource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHInitSettleTask extends IMScript {
  final static String TASK_PRIORITY_ID = "MH_INIT_SETTLE";

  /**
   * Command-line options, each a one-letter flag that takes a value; runCommand reads every parsed
   * value back from the properties by the constant's name, which for this enum is also what
   * toString returns.
   */
  public enum Option implements TaskOption {
    STUDY("s", true),
    SOURCES("h", true),
    OPER("o", true);

    String optChar;
    boolean argument;
    Option(String optChar, boolean argument) {
      this.optChar = optChar;
      this.argument = argument;
    }

    @Override
    public String getOpt() {
      return optChar;
    }

    @Override
    public boolean hasArg() {
      return argument;
    }
  }

  static Logger logger = LogManager.getLogger(MHInitSettleTask.class); 

  /**
   * Builds the command line as this class's canonical name followed by the three options, then
   * asks the context to queue it as a brother task under MH_INIT_SETTLE; the returned boolean is
   * the context's answer.
   */
  public static boolean createTask(IMScriptContext context, String study, String sources, String oper) {
    logger.debug("Schedule task for " + study + ", " + sources + ":" + oper);
    StringBuilder sbCmd = new StringBuilder(256);
    sbCmd.append(MHInitSettleTask.class.getCanonicalName());
    TaskOption.appendTo(sbCmd, Option.STUDY, study);
    TaskOption.appendTo(sbCmd, Option.SOURCES, sources);
    TaskOption.appendTo(sbCmd, Option.OPER, oper);
    return context.createBrotherTask(TASK_PRIORITY_ID, sbCmd.toString());
  }

  /**
   * Derived from the Option enum for each instance and handed to the shared parser together with
   * the enum class.
   */
  protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);
  @Override
  protected boolean parseArguments(String args[], java.util.Properties props) {
    return TaskOption.parseArguments(Option.class, cmdOptionsString, args, props);
  }

  @Override
  protected String getDisplayName(java.util.Properties props) {
    return "Initializes settling a multihub study";
  }

  @Override
  protected java.util.List<String> getResources(java.util.Properties props) {
    java.util.ArrayList<String> resources = new java.util.ArrayList<>();
    resources.add("System.MULTIHUB.InitSettle");
    return resources;
  }

  @Override
  protected String toPrintString(java.util.Properties props) {
    String study = props.getProperty(Option.STUDY.name());
    return "Initializes settling " + study;
  }  
  
  @Override
  protected int runCommand(java.util.Properties props, int runCount, IMScriptContext context) {
    // Missing options end the task with 0, the same code as success; 1 is returned only for an
    // IOException raised inside the study-lock block.
    String study = props.getProperty(Option.STUDY.toString());
    if (study == null) {
      logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
      return 0;
    }
    String sources = props.getProperty(Option.SOURCES.toString());
    if (sources == null) {
      logger.error("Missing mandatory option " + Option.SOURCES.toString() + " sources");
      return 0;
    }
    
    Path tempDir = Paths.get(IMEnvBase.getEnv("TMP"));
    // A file named nuked.<study> in the TMP directory blocks settling: CWL is told the study is
    // NUKED and nothing else is done.
    Path nukedFile = tempDir.resolve("nuked." + study);
    if (Files.exists(nukedFile)) {
      logger.info("Nuked flag file exists for " + study + "; reject move");
      MHNotifyCWLTask.createTask(context, study, MHStatus.NUKED);
      return 0;
    }
    
    String studyLocation = RepositoryHandler.getLocation(Repository.DICOM, study);
    if (studyLocation == null) {
      // A missing study directory is fatal only when the operation resolves to CLEANUP; for any
      // other operation the directory is created together with an .info subfolder.
      MHOper oper = MHOper.fromString(props.getProperty(Option.OPER.toString()), MHOper.CLEANUP);
      if (oper == MHOper.CLEANUP) {
        logger.error("Study directory does not exist - study " + study + " cannot be settled");
        return 0;
      }
      logger.debug("Create study directory for " + study);
      studyLocation = RepositoryHandler.createDirectory(Repository.DICOM, study, false);
      if (studyLocation == null) {
        logger.error("Study directory could not be created - study " + study + " cannot be settled");
        return 0;
      }
      
      logger.debug("Create .info for " + study + " in '" + studyLocation + "'");
      Path studyDir = Paths.get(studyLocation); 
      // A failure to create .info, for example because it already exists, is only logged, and the
      // task goes on.
      try {
        Files.createDirectory(studyDir.resolve(".info"));
      } catch (IOException e) {
        logger.catching(e);
      }
      logger.debug("Study dir " + studyDir + " exists:" + Files.exists(studyDir));
      logger.debug("Info dir " + studyDir.resolve(".info") + " exists:" + Files.exists(studyDir.resolve(".info")));
    }
    
    context.setChildID(MHPrepareSettleTask.TASK_PRIORITY_ID, 1);
    
    java.util.List<String> newSources = new java.util.LinkedList<>(); 
    Path infoPath = Paths.get(studyLocation).resolve(".info").resolve("multihub.info"); 
    MHInfo infoFile = new MHInfo(infoPath);
    try (LockedResource lock = MHUtils.lockResource(study, 50L)) {
      // A missing multihub.info is not an error: the info stays empty and every listed source then
      // counts as new.
      try {
        infoFile.load();
      } catch (FileNotFoundException e) {
      }
      java.util.List<String> infoSources = infoFile.getSources();
      // Every listed source ends up in newSources: unknown ones are added to the info, known ones
      // are reset. With sources "A,B" and A already recorded, A is reset, B is added, and both get
      // a prepare task.
      for(String source : sources.split(",")) {
        if (!infoSources.contains(source)) {
          infoFile.addSource(source);
          newSources.add(source);
        } else {
          // Known source: treat as a resend and start over for it
          logger.debug("Source " + source + " already exists in info file; might have been resent after nuke/multihub temp dir removed. Clearing info from source");
          infoFile.resetSource(source);
          newSources.add(source);
        }
      }
      if (!newSources.isEmpty())
        infoFile.save();
      
      // multihub.<study> under TMP is the work directory that MHPrepareSettleTask.rmiPrepareSource
      // creates; a stale copy is removed before the new prepare round starts.
      Path oldWorkDir = tempDir.resolve("multihub." + study); 
      if (Files.exists(oldWorkDir)) {
        logger.debug("Working directory of a former move/cleanup was found for " + study + "; removing");
        DirectoryRemover deleter = new DirectoryRemover();
        deleter.remove(oldWorkDir, false);
      }
      
      // Prepare tasks are queued while the lock is still held; a failed scheduling is only logged
      // and does not change the return code.
      for(String source : newSources) {
        boolean success = MHPrepareSettleTask.createTask(context, study, source);
        if (!success) {
          logger.error("Scheduling MHPrepareSettleTask for " + study + "/" + source + " failed");
        }
      }
    } catch (IOException e) {
      logger.catching(e);
      return 1;
    }
    return 0;
  }
}
