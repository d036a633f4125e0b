/*
 * Pulls one study's objects from a source hub into local storage and then queues the follow-up
 * child tasks. createTask writes the STUDY and SOURCE options into a command string, and every
 * override reads them back from the parsed Properties. runCommand checks the options and the meta
 * directory, locks the study, loads the info file and runs MHFetchAndStore. It then records the
 * pending objects and, for the main source, the stored flag, and saves the file. Only a
 * main-source fetch creates shortcut studies and queues a CWL notification, while
 * delete-from-source tasks are queued for each listed hub; 0 is returned when finished or invalid,
 * 1 on a lock timeout or any thrown error.
 */
package mellevex.dotcom.multihub;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.FolderToolbox;
import mellevex.meta.Meta;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;
import mellevex.util.LockedResource;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHStoreObjectsTask extends IMNetScript implements Collapsible {
  /**
   * Passed as the first argument of createChildTask when this task is scheduled.
   */
  static final String TASK_PRIORITY_ID = "MH_STORE_OBJECTS";

  /**
   * Each constant pairs a one-letter command flag with whether it takes a value, and both take
   * one; the enum declares no toString, so name() and toString() give the same Properties key.
   */
  public static enum Option implements TaskOption {
      STUDY("s", true),
      SOURCE("h", true);

      String optChar;
      boolean argument;

      Option(String optChar, boolean argument) {
          this.optChar = optChar;
          this.argument = argument;
      }

      public String getOpt() { return optChar; }
      public boolean hasArg() { return argument; }
  }

  static Logger logger = LogManager.getLogger(MHStoreObjectsTask.class);

  /**
   * The command is this class's canonical name followed by the study and source options in that
   * order; the result is whatever createChildTask reports.
   */
  public static boolean createTask(IMScriptContext context, String study, String source) {
    logger.debug("Schedule task for " + study);
    StringBuilder sbCmd = new StringBuilder(256);
    sbCmd.append(MHStoreObjectsTask.class.getCanonicalName());
    TaskOption.appendTo(sbCmd, Option.STUDY, study);
    TaskOption.appendTo(sbCmd, Option.SOURCE, source);
    return context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
  }

  /**
   * Built from the Option enum for each instance and handed to TaskOption.parseArguments together
   * with the enum itself.
   */
  protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);

  @Override
  protected boolean parseArguments(String[] argv, Properties args) {
    return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
  }

  @Override
  protected String getPeer(Properties args) {
    return args.getProperty(Option.SOURCE.name());
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Fetch and store objects from source hub for settling study";
  }

  @Override
  protected List<String> getResources(Properties args) {
    // Claims the shared StoreObjects resource and, when a source is set, one per peer; source HUB2
    // gives System.MULTIHUB.StoreObjects and System.NET.HUB2.
    ArrayList<String> resources = new ArrayList<String>();
    resources.add("System.MULTIHUB.StoreObjects");

    String peer = getPeer(args);
    if (peer != null) {
      resources.add("System.NET."+peer);
    }
    return resources;
  }

  @Override
  protected String toPrintString(Properties args) {
    String study = args.getProperty(Option.STUDY.name());
	  return "Fetch and store objects from "+getPeer(args)+" for settling "+study;
  }

  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    String study = args.getProperty(Option.STUDY.toString());
    String source = args.getProperty(Option.SOURCE.toString());
    // Source H1 with study 1.2.3 gives mhstore_H1_1.2.3; a missing property is concatenated as the
    // text null.
    return new TaskDuplicate("mhstore_" + source + "_" + study, 0);
  }

  @Override
  protected int runCommand(Properties args, int retry, IMScriptContext context) {
    // check study
    String study = args.getProperty(Option.STUDY.toString());
    // A missing argument ends the task with 0 rather than 1, since these arguments do not change
    // between runs.
    if (study == null) {
      logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
      return 0;
    }

    String source = args.getProperty(Option.SOURCE.toString());
    if (source == null) {
      logger.error("Missing mandatory option " + Option.SOURCE.toString() + " source");
      return 0;
    }

    // get metadir location and info file
    Meta meta = Meta.getMeta(study, false);
    // Meta is looked up with false as its second argument, and a missing directory also ends the
    // task with 0.
    if (!meta.exists()) {
      logger.error("Meta directory does not exist - study " + study + " cannot be settled");
      return 0;
    }
    
    // register child task IDs with the scheduler
    context.setChildID("STORESCP_REG", 1);
    context.setChildID("MH_DELETE_FROM_SOURCE", 2);
    context.setChildID("MH_NOTIFY_CWL", 3);

    // load info file
    MHInfo info = new MHInfo(Paths.get(meta.getLocation()).resolve(MHUtils.INFO_FILE_NAME));

    try {
       // lock study
      try (LockedResource lock = MHUtils.lockResource(study, 50L)) {
        // The lock is requested through MHUtils with a timeout of 50, keyed by the study, and the
        // try-with-resources releases it on every exit, including this early return with 1.
        if (!lock.isLocked()) {
          logger.debug("Study " + study + " could not be locked for fetching objects from " + source + "; retry");
          return 1;
        }

        // The info file is loaded only while the study lock is held, so its read, update and save
        // cannot interleave with another holder of the same study lock.
        info.load();

        MHFetchAndStore store = new MHFetchAndStore(getTaskdSession(), context, study, source, info);
        store.getFrom();

        // The fetch's pending objects replace the object list recorded in the info file.
        info.setObjects(store.getPendingObjects().stream().collect(Collectors.toList()));

        // Only a fetch that reports the main source marks this source as stored.
        if (store.isMain()) {
          info.setStored(source, true);
        }

        // save info file
        info.save();

        // CWL and 'links' may only be notified once main source has been stored
        logger.debug("Is notify CWL needed?: " + store.isMain());
        // Shortcut studies are created and fetched before the CWL task is queued, so the
        // notification follows both the main study and its shortcuts.
        if (store.isMain()) {
          Map<String, String> shortcuts = info.getShortcuts(source);
          if (!shortcuts.isEmpty()) {
            logger.debug("Store shortcuts");
            getShortcuts(context, study, source, shortcuts);
          }

          logger.debug("Notify CWL");
          MHNotifyCWLTask.createTask(context, study, MHStatus.OK);
        }

        // we are done - send final signal to source hub(s)
        for (String sourceHub : info.getSources()) {
          // This runs for every source in the info file, not only the current one, and whether or
          // not this source was the main one.
          MHDeleteFromSourceTask.createTask(context, study, sourceHub);
        }
      }
    } catch (Throwable th) {
      // The lock has already been closed by the inner try-with-resources when this catch runs, so
      // a retry starts unlocked.
      logger.catching(th);
      return 1;
    }

    return 0;
  }

  /**
   * Creates each distinct non-empty folder, then for each shortcut marks its store state as an
   * owned shortcut derived from the study, adds a link reference and fetches its objects from the
   * same source; returns 0 on success and 1 if anything throws.
   */
  int getShortcuts(IMScriptContext context, String study, String source, Map<String, String> shortcuts) {
    try {
      if (shortcuts.isEmpty()) {
        logger.debug("No shortcuts to fetch for "+study);
        return 0;
      }

      // The TreeSet drops repeated folders, so shortcuts {a→F1, b→F1, c→""} yield F1 and the empty
      // string, and only F1 is created.
      Set<String> folders = new TreeSet<String>(shortcuts.values());
      for (String folder : folders) {
        if (!folder.isEmpty()) {
          logger.debug("Create folder "+folder);
          FolderToolbox.createFolder(getTaskdSession(), folder, true);
        }
      }

      // Read from self.rec in the CONF directory, falling back to Process; it is read once and
      // used for every shortcut.
      String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process");
      for (Map.Entry<String, String> e : shortcuts.entrySet()) {
        String shortcut = e.getKey();
        String folder = e.getValue();

        StoreState storestate = new StoreState(shortcut);
		      storestate.setMode(0);

        Vector<String> mod = new Vector<String>();
        mod.add("--sourcestudy");
        mod.add(study);

        // Shortcut becomes owned with drvd=shortcut
        mod.add("--owner");
        mod.add("yes");

        mod.add("--processmode");
        mod.add(processMode);

        // Indicate this study is derived
        mod.add("--derived");
        // The value shortcut here is what MHUtils.getStudyInfo tests for when it reports a study
        // as a shortcut.
        mod.add("shortcut");

        // The folder option is added only when the folder is non-empty, the same condition under
        // which the loop above created it.
        if (!folder.isEmpty()) {
          mod.add("--folder");
          mod.add(e.getValue());
        }

        storestate.modify(mod);

        // setup link
        ReferenceCounter.createReference("STUDYDB", study, "link_"+shortcut);

        // Only fetch objects and do not notify CWL in this task
        MHFetchAndStore store = new MHFetchAndStore(getTaskdSession(), context, shortcut, source, null);
        // A throw here skips every remaining shortcut, because the catch lies outside the loop.
        store.getFrom();
      }

      return 0;
    } catch (Throwable th) {
      logger.catching(th);
    }
    // Reached only through the catch.
    return 1;
  }
}
