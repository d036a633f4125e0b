/*
 * Runs a task daemon: main() opens the file and database task storage, publishes a facade over RMI
 * and WebSocket, and moves interrupted work back to the UNPROCESSED queue. It then loops: it reads
 * new tasks, releases due tasks from the date-ordered retry, future and delay trees, and watches
 * for overload. Each task is parsed from its name into a TaskObject and stored in a database
 * queue. In memory, a task either starts at once on a worker thread, when every resource it needs
 * has a free slot, or waits in a per-resource scheduled tree that is ordered by priority. When a
 * worker finishes, getNewObjectForTask settles the result (delete, fail or retry) and hands that
 * thread its next task. User actions (relative priority, suspend, schedule, delete) nest the
 * static locks in the same order and set m_userActionNow, so tasks added meanwhile are parked in
 * UNPROCESSED.
 */
package mellevex.taskd;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.common.interfaces.debug.TaskdFacadeDebug;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.visitors.TaskVisitor;
import mellevex.taskd.ws.WebSocketPublisher;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.enumeration.IMTypequ;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMStringTokenizer;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Every member is static, so one copy of the queues, trees and counters is shared by the main
 * loop, the worker threads and the facade callers that reach these methods.
 */
public class Taskd {

  // used when reading unscheduled task files from the task dir
  private static FileStorage fileStorage;
  // used when adding tasks via addTask() (task added to db)
  private static MySQLStorage dbStorage;
  /**
   * Created eagerly. It is notified when tasks complete, fail, retry, move between queues or
   * change relative priority, so its view must be updated next to every queue change made here.
   */
  private static InfoCollector infoCollector = new InfoCollector();

  /**
   * Filled on the first call to getSession and then reused for the life of the process.
   */
  private static Session taskdSession = null;

  public static MySQLStorage getStorage() {
    return dbStorage;
  }

  public static InfoCollector getInfoCollector() {
    return infoCollector;
  }

  /**
   * Created in the static initializer, so it exists before main runs. Its checkTaskObject result
   * decides whether a new or retried task survives (non-zero), is collapsed into another (0), or
   * survives with rewritten content (2).
   */
  private static DuplicateHandler duplicateHandler;

  public static DuplicateHandler getDuplicateHandler() {
    return duplicateHandler;
  }

  /**
   * A string literal used only as a lock object. The language interns literals, so any code
   * anywhere that synchronizes on the same literal "user" shares this monitor. Queue reading and
   * all user actions serialize on it.
   */
  public static final String m_useractions = "user";

  public static final String m_postCollapse = "m_postCollapse";
  /**
   * Non-null while a user action (relpri, suspend, schedule, delete) runs. addTaskCommonPart then
   * writes new tasks straight to UNPROCESSED instead of processing them in memory, so no tree
   * changes under the action.
   */
  public static String m_userActionNow = null;
  /**
   * True while main initializes. Both addTask overloads sleep in 500 ms steps until it clears, so
   * no task enters before the trees and tables exist.
   */
  public static boolean m_initialize = false;
  /**
   * Set by addTaskCommonPart for the length of one add. User actions poll it with short sleeps
   * before taking their locks, so they do not start halfway through an add.
   */
  public static boolean m_addTaskNow = false;

  /**
   * addToInfo writes this tab in front of every field, so each info line starts with a separator;
   * readers drop the first character with substring(1).
   */
  public static final char INFO_SEPARATOR = '\t';

  /**
   * Upper bounds on how many due tasks checkAndStartFromTree releases from the retry, delay and
   * future trees in one pass of the main loop, so one tree cannot starve the rest of the loop.
   */
  public static final int TASKSATONCE_RETRY = 32;
  public static final int TASKSATONCE_DELAY = 32;
  public static final int TASKSATONCE_FUTURE = 32;
  public static final int WORKINGTHREADSLEEP = 30000;

  /**
   * Minutes between two clean-up passes of the main loop, which drop old job entries and empty
   * scheduled trees.
   */
  private static final int JOBTABLELOOKMINUTES = 10;
  /**
   * Set once by stop() and never cleared. Once set, the loop stops reading and starting tasks and
   * waits for workers to finish.
   */
  private static boolean IS_STOPPED = false;
  public static final long CHECKDIR_MINDIRSIZE = 7680000;
  public static final long CHECKDIR_MAXTASKNUM = 16000;
  /**
   * cleanDir renames a directory's files into a sibling directory with this suffix, for example
   * "queue" to "queue.copytemp".
   */
  public static final String CHECKDIR_TEMPPOSTFIX = ".copytemp";

  /**
   * The loop increments the counter and checks overload only when it exceeds 5. The count then
   * resets to 0, so memory is counted on every sixth pass.
   */
  private static final int NOOFTASKSCOUNTER = 5;
  /**
   * Overload hysteresis: above 500000 tasks in memory the daemon becomes overloaded, and it clears
   * only when the count drops below 450000. Values between the two leave the state unchanged.
   * TASKD_CONF can override both values.
   */
  private static final int DEFAULT_OVERLOAD_TRUE = 500000;
  private static final int DEFAULT_OVERLOAD_FALSE = 450000;

  private static final String DEFAULT_OVERLOAD_MAILGROUP = "Admin";
  /**
   * With the default 0, the check (seconds < 0) in getNewObjectForTask never holds for a real
   * running time, so every successful task is logged at info level. A positive value moves shorter
   * successful runs to debug output.
   */
  public static final int DEFAULT_INFOLOG_SECONDS = 0;

  /**
   * Default line limit for in-memory queues in writeInfo, and default count of suspended entries
   * loaded into the info objects at startup when MAX_SUSPENDED_GUI is not set.
   */
  public static final int MAXSUSPENDEDNUM = 10000;
  public static final int CRITICAL_TASK_PRI = 200;

  /**
   * Read at class load. When it is set, it prefixes the job IDs that addTask generates, so
   * generated IDs carry this server's id.
   */
  private static String m_servername = null;

  public final static String BATCH_PREFIX = "Batch.";
  static {
    // Runs at class load, before main. It reads serverid.cfg from the CONF environment directory;
    // when the key is missing, m_servername stays null and generated job IDs have no prefix.
    IMProperties serverPrp = new IMProperties();
    serverPrp.recRead(IMEnvBase.getEnv("CONF") + "/serverid.cfg");
    m_servername  = serverPrp.getProperty("SELF_SERVER_ID");
    duplicateHandler = new DuplicateHandler();
  }
  /**
   * When true, the main loop skips reading new tasks, and addTaskCommonPart stores any incoming
   * task in UNPROCESSED instead of processing it.
   */
  static private boolean m_isOverloaded = false;
  /**
   * These four start at their defaults and are replaced in main from TASKD_CONF when the keys
   * parse.
   */
  static private int m_overloadTrueNum = DEFAULT_OVERLOAD_TRUE;
  static private int m_overloadFalseNum = DEFAULT_OVERLOAD_FALSE;
  static private String m_overloadMailGroup = DEFAULT_OVERLOAD_MAILGROUP;
  static private int m_infologSeconds = DEFAULT_INFOLOG_SECONDS;

  /**
   * Maps a scheduled tree name, built from a task's resolved resource names, to its tree. It must
   * hold the same trees as m_scheduledTrees, and both are changed only under the m_scheduledTrees
   * lock.
   */
  private static Hashtable<String, ScheduledTree> m_treeHash;
  /**
   * Ordered by COMPARATORTREEPRI, that is, by the priority of each tree's first task. A tree's
   * place in the set depends on its head, so a tree must be taken out before its head changes and
   * put back after. putIntoScheduledTree and deleteFromScheduled do exactly that.
   */
  public static TreeSet<ScheduledTree> m_scheduledTrees;
  /**
   * Tasks waiting for a retry, ordered by date through COMPARATORDATE, so the earliest due task is
   * first.
   */
  public static InfoTreeSet<TaskObject> m_retryTree;
  /**
   * Maps a job ID to its job entry, which counts the job's live tasks (countTask/taskOver), holds
   * the job's relative priority and subjob entries, and may start out temporary.
   */
  public static Hashtable<String, JobIDTableObject> m_jobIDTable;
  /**
   * Maps a resource name to the object that counts its running threads against a maximum. Entries
   * are added lazily in processTaskObj; the first object registered for a name stays.
   */
  private static Hashtable<String, ResourceThreadObject> m_resourceThreadTable;
  /**
   * Every worker, busy or idle, is registered here by name. An idle one has no task object and can
   * be reused by findSleepingTaskThread.
   */
  private static Hashtable<String, TaskThread> m_threads; // key: thread name

  // delay ---> take out when the time is over, or earlier if there's no other task running
  public static InfoTreeSet<TaskObject> m_delayTree;
  // future ---> take out when the time is over
  public static InfoTreeSet<TaskObject> m_futureTree;

  /**
   * Holds one script instance per class name for the life of the process; every getScript caller
   * for that name gets the same instance.
   */
  private static Hashtable<String, IMScript> m_loadedTaskObjects = new Hashtable();

  /**
   * The time of the next job table and empty tree clean-up. The loop moves it forward by
   * JOBTABLELOOKMINUTES each time it passes.
   */
  private static GregorianCalendar m_nextJobTableLook;

  /**
   * Counts stop-handling passes. Each pass sleeps 500 ms, so after 240 passes (about 120 seconds)
   * main gives up waiting for busy workers.
   */
  private static int m_stopCounter = 0;
  /**
   * Suffix for the next worker name. addThread wraps it to 0 just below Integer.MAX_VALUE instead
   * of letting it overflow.
   */
  private static int m_threadCounter = 0;
  private static int m_noOfTasksCou = 0;

  /**
   * Counters behind generated task and job IDs. Each is read and incremented inside a block on its
   * companion lock object, so two adds in the same millisecond still get different IDs.
   */
  private static long m_taskidCou = 0;
  private static String m_taskidCouSynch = "";
  private static long m_jobidCou = 0;
  private static String m_jobidCouSynch = "";

  // orders the retry, delay and future trees by date:
  private static final Comparator<TaskObject> COMPARATORDATE = new Comparator<TaskObject>() {

    @Override
    public int compare(TaskObject left, TaskObject right) {
      return left.compareByDate(right);
    }

    public boolean equals(TaskObject left, TaskObject right) {
      return left.equalsByDate(right);
    }

  };

  /**
   * Orders trees by the priority of their first tasks. Any non-empty tree sorts before an empty
   * one, and two distinct empty trees compare as 0, so the set treats them as one element. A tree
   * with the same id always compares equal to itself.
   */
  private static final Comparator<ScheduledTree> COMPARATORTREEPRI = new Comparator<ScheduledTree>() {

    @Override
    public int compare(ScheduledTree left, ScheduledTree right) {
      if (left.m_id == right.m_id) {
        return 0;
      }
      TreeSet<TaskObject> tree0 = left.m_tree;
      TreeSet<TaskObject> tree1 = right.m_tree;
      if (tree0.isEmpty() && tree1.isEmpty()) {
        return 0;
      }
      if (tree0.isEmpty()) {
        return 1;
      }
      if (tree1.isEmpty()) {
        return -1;
      }
      TaskObject obj0 = tree0.first();
      TaskObject obj1 = tree1.first();
      return obj0.compareByPriority(obj1);

    }

    public boolean equals(ScheduledTree left, ScheduledTree right) {
      return left.m_id == right.m_id;
    }
  };

  /**
   * The first call logs in with the daemon's keystore parameters through the user manager and
   * checks the returned envelope. Later calls return the cached session without logging in again.
   */
  static Session getSession() throws InvalidKeyException, SessionException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, SignatureException, IOException {
    if (taskdSession == null) {
      UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
      Envelope envelope = LoginServiceToolbox.loginService(userManager, new TaskdKeystoreParam(), null);
      taskdSession = userManager.sessionSignatureCheck(envelope);
    }
    return taskdSession;
  }

  public static boolean isStopped() {
    return IS_STOPPED;
  }

  /**
   * Can be called more than once; only the first call's log line says "for the first time", and
   * the flag stays set afterwards.
   */
  public static void stop() {
    Helper.TASKDINFOLOG("Taskd: stop called"+(IS_STOPPED?"":" for the first time"));
    IS_STOPPED = true;
  }

  public static void setOverloaded(boolean ov) {
    m_isOverloaded = ov;
  }

  public static boolean isOverloaded() {
    return m_isOverloaded;
  }

  /**
   * Builds a tab-separated text: a header of the task table's column ids, then one line per worker
   * that holds a task. Each getInfo line starts with a separator, which substring(1) removes. A
   * task whose info fails is logged and left out, so one bad task does not end the listing.
   */
  public static String infoCommand() {
    Helper.DEBUG("NewTaskd: infoCommand called");
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    Set<String> mainFields = tb.getColidSet(IMEnvBase.getEnv("TASKTBL"));

    String[] fields = mainFields.toArray(new String[0]);
    StringBuffer ret = new StringBuffer();
    String fieldNames = "";
    for (int i = 0; i < fields.length; i++) {
      fieldNames += "\t" + fields[i];
    }
    if (fieldNames.length() > 0) {
      fieldNames = fieldNames.substring(1);
    }
    ret.append(fieldNames + "\n");

    synchronized (m_threads) {
      for (Enumeration<TaskThread> eThread = m_threads.elements(); eThread.hasMoreElements();) {
        TaskThread thread = eThread.nextElement();
        TaskObject actTaskObj = thread.getTaskObj();
        if (actTaskObj != null) {
          try {
            String line = actTaskObj.getInfo(fields, Queue.RUNNING);
            if (line != null && line.length() > 0) {
              line = line.substring(1);
              ret.append(line + "\n");
            }
          } catch (Throwable e) {
            Helper.ERRORLOG("NewTaskd.infoCommand", "EXCEPTION: " + Helper.toString(e));
            Helper.ERRORLOG("NewTaskd.infoCommand", "filename: " + actTaskObj.generateFileName());
          }
        }
      }
    }

    return ret.toString();
  }

  public static void checkDirsCommand() {
    Helper.DEBUG("You have called checkdirs(), currently unavailable.");
  }

  /**
   * Every field id except "1RPR" counts as aggregated. writeInfo merges aggregated fields over all
   * tasks of a job or subjob and reads "1RPR" from the job table.
   */
  public static boolean isAggregated(String field) {
    if ("1RPR".equals(field)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns true as soon as one field is aggregated; an empty array gives false.
   */
  public static boolean isThereAggregated(String[] fields) {
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];
      if (isAggregated(field)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Joins the two IDs with the "__$$__" marker; for example "J5" and "1" give "J5__$$__1". Returns
   * null if either part is null, so no half-formed key is built.
   */
  public static String createfullID(String jobID, String subjobID) {
    if (jobID == null || subjobID == null) {
      return null;
    } else {
      return jobID + "__$$__" + subjobID;
    }
  }

  /**
   * With no marker the whole string counts as a job ID, so a plain job ID passes through
   * unchanged.
   */
  public static String getJobIDFromFullID(String ID) {
    int delimPos = ID.indexOf("__$$__");
    if (delimPos == -1) {
      return ID;
    }
    return ID.substring(0, delimPos);
  }

  /**
   * 6 is the length of "__$$__", so "J5__$$__1" gives "1". With no marker the result is an empty
   * subjob ID.
   */
  public static String getSubJobIDFromFullID(String ID) {
    int delimPos = ID.indexOf("__$$__");
    if (delimPos == -1) {
      return "";
    }
    return ID.substring(delimPos + 6);
  }

  /**
   * Parses a task name laid out as priority(4), one separator, date(14), an optional "_retry.",
   * jobID, optional "S"subjob, "T"task and "R"relpri segments, then "kind[_timemode[_seconds]]"
   * after the last dot. For example "0100-DDDDDDDDDDDDDD_2.J5.S1.T9.R3.class_delay_30" gives
   * priority 100, retry 2, job J5, subjob 1, task 9, relpri 3, JavaClass, delay mode and 30
   * seconds. Names shorter than 19 characters return null. Number fields that fail to parse stay 0
   * without a message.
   */
  public static TaskObject createTaskObjectFromName(String taskName) { // filename without path

    Helper.DEBUG("NewTaskd", "MAINLOG Reading from file: " + taskName);
    // priority (4)
    if (taskName.length() < 5) {
      return null;
    }
    // The character at index 4 is skipped by substring(5), so any one separator character works
    // there.
    String priorityStr = taskName.substring(0, 4);
    int priority = 0;
    try {
      priority = Integer.parseInt(priorityStr);
    } catch (Throwable e) {
      // nothing here
    }
    // date (14)
    String workName = taskName.substring(5);
    if (workName.length() < 14) {
      return null;
    }
    String date = workName.substring(0, 14);
    workName = workName.substring(14);
    // retry (_+3+.)
    int retry = 0;
    // A leading "_" marks a retry count that runs up to the next dot; "_2." means the task has
    // been retried twice.
    if (workName.startsWith("_")) {
      int point = workName.indexOf('.');
      if (point != -1) {
        String retryStr = workName.substring(1, point);
        try {
          retry = Integer.parseInt(retryStr);
        } catch (Throwable e) {
          // nothing here
        }
        workName = workName.substring(point + 1);
      }
    } else {
      // Without a retry count, exactly one separator character after the date is dropped.
      workName = workName.substring(1);
    }

    String jobID = "";
    // The job ID runs up to the next dot, or to the end of the name. An empty rest leaves the job
    // ID empty.
    if (!"".equals(workName)) {
      int point = workName.indexOf('.');
      if (point == -1) {
        jobID += workName;
        workName = "";
      } else {
        jobID += workName.substring(0, point);
        workName = workName.substring(point + 1);
      }
    }

    // Subjob "0" is the default, which matches the "0" that addTask sets when no subjob is given.
    String subjobID = "0";
    if (workName.startsWith("S")) {
      int point = workName.indexOf('.');
      if (point == -1) {
        subjobID = workName.substring(1);
        workName = "";
      } else {
        subjobID = workName.substring(1, point);
        workName = workName.substring(point + 1);
      }
    }

    String taskID = "";
    if (workName.startsWith("T")) {
      int point = workName.indexOf('.');
      if (point == -1) {
        taskID = workName.substring(1);
        workName = "";
      } else {
        taskID = workName.substring(1, point);
        workName = workName.substring(point + 1);
      }
    }

    int relPriority = 0;
    if (workName.startsWith("R")) {
      int point = workName.indexOf('.');
      String relPriorStr = "";
      if (point == -1) {
        relPriorStr = workName.substring(1);
        workName = "";
      } else {
        relPriorStr = workName.substring(1, point);
        workName = workName.substring(point + 1);
      }
      try {
        relPriority = Integer.parseInt(relPriorStr);
      } catch (Throwable e) {
        // nothing here
      }
    }

    // jobtype (3 or 5) + .ID (0-10): .
    TaskType type = TaskType.ShellScript;
    String timeTypeStr = "";
    // Drops every segment up to the last dot. Only the kind and time suffix after it is read, so
    // unrecognized middle segments are ignored.
    int point = workName.indexOf(".");
    if (point != -1) {
      while (point != -1) {
        workName = workName.substring(point + 1);
        point = workName.indexOf(".");
      }
    }

    int under = workName.indexOf("_");
    String suptype = workName;
    int secs = -1;
    // For "class_future_60", suptype becomes "class", the time mode "future" and secs 60. With
    // only one underscore, as in "class_delay", secs stays -1 and takes the default below.
    if (under != -1) {
      suptype = workName.substring(0, under);
      timeTypeStr = workName.substring(under + 1);
      int under2 = timeTypeStr.indexOf("_");
      if (under2 != -1) {
        try {
          // A seconds value that does not parse is logged, and secs stays -1 so the default
          // applies.
          secs = Integer.parseInt(timeTypeStr.substring(under2 + 1));
        } catch (NumberFormatException ex) {
          Helper.defaultCatch(ex);
        }
        timeTypeStr = timeTypeStr.substring(0, under2);
      }

    }
    boolean postCollapse = false;
    TimeType newtt = new TimeType(TimeType.TimeMode.normal);
    // Any suffix not listed here, including none, keeps normal time mode without post-collapse.
    if ("delay".equals(timeTypeStr)) {
      newtt.setTimeMode(TimeType.TimeMode.delay);
    } else if ("delaypost".equals(timeTypeStr)) {
      newtt.setTimeMode(TimeType.TimeMode.delay);
      postCollapse = true;

    } else if ("future".equals(timeTypeStr)) {
      newtt.setTimeMode(TimeType.TimeMode.future);
    } else if ("futurepost".equals(timeTypeStr)) {
      newtt.setTimeMode(TimeType.TimeMode.future);
      postCollapse = true;
    } else if ("post".equals(timeTypeStr)) {
      postCollapse = true;
    }
    // Default wait when no seconds are given: 10 for future, 4 for every other mode, normal
    // included.
    if (secs == -1) {
      if (newtt.getTimeMode().equals(TimeType.TimeMode.future)) {
        secs = 10;
      } else {
        secs = 4;
      }
    }
    newtt.setSeconds(secs);
    // Only the kind "class" selects JavaClass. Any other kind, including an empty one, stays
    // ShellScript.
    if ("class".equals(suptype)) {

      type = TaskType.JavaClass;
    }
    Helper.DEBUG("task time type:" + timeTypeStr + " seconds:" + secs);

    // The full name given is kept as the object's name; the parsed parts sit beside it.
    return new TaskObject(taskName, priority, date, type, jobID, subjobID, relPriority, taskID, retry, newtt, postCollapse);
  }

  /**
   * Takes a freshly read task into memory in two phases. Each phase moves the task to FAILED on
   * failure and releases its job count. The first phase builds the command and task data and
   * merges the task into the job table. The second resolves resources, names the scheduled tree,
   * and routes the task to the retry, delay or future tree or toward a thread. actualQueue is the
   * queue the task's row is in now; fromQueue tells whether it came from RETRY.
   */
  private static void processTaskObj(TaskObject taskObj, Queue actualQueue, Queue fromQueue) {
    try {
      taskObj.generateCommandFromQueue(actualQueue);
      taskObj.generateTaskSpecificData();

      // Under the job table lock, a task either joins its job's entry or creates one.
      synchronized (m_jobIDTable) {
        JobIDTableObject jobObj = m_jobIDTable.get(taskObj.getJobID());
        if (jobObj != null) {
          // JOB to be checked
          if (jobObj.isTemporary()) {
            jobObj.setJobInfo(taskObj.getJobInfo());
            jobObj.setTemporary(false);
          } else {
            taskObj.copyFromJobObj(jobObj);
          }
          // Each countTask here is later balanced by taskOver through deleteFromJobTable when the
          // task completes, fails, is suspended, deleted or collapsed.
          jobObj.countTask();
          SubjobIDTableObject subjobObj = jobObj.getSubjobObj(taskObj.getSubjobID());
          if (subjobObj != null) {
            // SUBJOB to be checked
            Helper.DEBUG("NewTaskd", "JOB & SUBJOB found");
            taskObj.copyFromSubjobObj(subjobObj);
          } else {
            // create SUBJOB
            Helper.DEBUG("NewTaskd", "JOB found, SUBJOB created");
            jobObj.createNewSubjobObj(taskObj);
          }
        } else {
          // create JOB tree and SUBJOB
          Helper.DEBUG("NewTaskd", "JOB & SUBJOB created");
          // A new job entry takes its relative priority from the first task that names the job.
          jobObj = new JobIDTableObject(taskObj.getJobInfo(), taskObj.getTaskRelPriority());
          jobObj.createNewSubjobObj(taskObj);
          m_jobIDTable.put(taskObj.getJobID(), jobObj);
        }
      }
    } catch (Throwable th) {
      Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in GENERATING DATA FOR NEW OBJECT: " + Helper.throwable2String(th));
      // The task is moved to FAILED and its job count released. Setting taskObj to null makes the
      // second phase skip it.
      moveToFailed(taskObj, actualQueue);
      deleteFromJobTable(taskObj);
      taskObj = null;
    }
    try {
      if (taskObj != null) {
        // Collects, for each original resource name, the name of its first resolved thread object.
        // The sorted set makes the tree name the same for any order of the same resources.
        TreeSet<String> longResourceNames = new TreeSet<String>();
        List<String> actres = taskObj.getTaskOrigResourceNames();
        for (int i = 0; i < actres.size(); i++) {
          String res = actres.get(i);
          Helper.DEBUG("NewTaskd", "getting ResourceThreadObjects for: " + res);
          List<ResourceThreadObject> rtObjects = ResourceManager.getResourceThreadObjects(res);
          if ((rtObjects == null) || (rtObjects.size() == 0)) {
            Helper.DEBUG("NewTaskd", "rtObjects is empty for: " + res);
            // With nothing to resolve, the resource name is stored as the batch ID, and no slot is
            // counted for that resource.
            taskObj.setBatchID(res); // this should not be a critical problem (notice, that batchID is the same as resource, it is not a real batchid)
          } else {
            longResourceNames.add(rtObjects.get(0).getName());
            Helper.DEBUG("NewTaskd", "rtObjects for: " + actres.get(i));
            for (int j = 0; j < rtObjects.size(); j++) {
              String resName = rtObjects.get(j).getName();
              // The first object registered under a name stays. Later objects with that name are
              // ignored, so all slot counting for the name goes to one object.
              synchronized (m_resourceThreadTable) {
                if (m_resourceThreadTable.get(resName) == null) {
                  m_resourceThreadTable.put(resName, rtObjects.get(j));
                }
              }
              taskObj.addToResources(resName);
            }
          }
        }
        // The original names are cleared once resolved; from here on only the resolved resource
        // names are used.
        taskObj.setOrigResourceNames(null);
        Helper.DEBUG("longResourceNames:" + Helper.toString(longResourceNames));
        taskObj.createScheduledTreeName(longResourceNames);
        taskObj.createDuplicateID();
        // A task read back from the retry queue always goes to the retry tree, whatever its time
        // mode, and waits there for its retry date.
        if (fromQueue == Queue.RETRY) {
          // RETRY queue
          synchronized (m_retryTree) {
            m_retryTree.add(taskObj);
          }
          Helper.DEBUG("NewTaskd", "MAINLOG Added to retry tree: " + taskObj.getActFileName());
        } else {
          // NON-RETRY queue
          if (actualQueue == Queue.DELAY) {
            // A delayed or future task whose time has already passed skips its tree: its row moves
            // to SCHEDULED under a new name and it is started or queued at once.
            if (taskObj.timeOver()) {
              // return to SCHEDULED queue (needed Rel.Pri. & ResourceName-s are set)
              if (!taskObj.moveFile(actualQueue, Queue.SCHEDULED, true)) {
                throw new Throwable("couldn't rename " + actualQueue.getName() + "/" + taskObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + taskObj.getActFileName());
              }
              // try to start or put to Sch.tree
              startOrPutIntoScheduledTree(taskObj);
            } else {
              synchronized (m_delayTree) {
                m_delayTree.add(taskObj);
              }
              Helper.DEBUG("NewTaskd", "MAINLOG Added to delay tree: " + taskObj.getActFileName());
            }
          } else if (actualQueue == Queue.FUTURE) {
            if (taskObj.timeOver()) {
              // return to SCHEDULED queue (need Rel.Pri. & ResourceName-s are set)
              if (!taskObj.moveFile(actualQueue, Queue.SCHEDULED, true)) {
                throw new Throwable("couldn't rename " + actualQueue.getName() + "/" + taskObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + taskObj.getActFileName());
              }
              // try to start or put to sch.tree
              startOrPutIntoScheduledTree(taskObj);
            } else {
              synchronized (m_futureTree) {
                m_futureTree.add(taskObj);
              }
              Helper.DEBUG("NewTaskd", "MAINLOG Added to future tree: " + taskObj.getActFileName());
            }
          } else {
            // try to start or put to Sch.tree
            startOrPutIntoScheduledTree(taskObj);
          }
        }
      }
    } catch (Throwable th) {
      // The task may already sit in a scheduled tree when the failure happens, so it is also
      // removed from there, on top of the failure steps of the first phase.
      Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in RESOURCE HANDLING/STARTING: " + Helper.throwable2String(th));
      moveToFailed(taskObj, actualQueue);
      deleteFromJobTable(taskObj);
      deleteFromScheduled(taskObj);
      Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG The Object may cause problems about Resource handling!");
      taskObj = null;
    }
  }

  /**
   * Reads up to limit task names from UNPROCESSED. Each task's content is read, its row is
   * deleted, and it is added again through addTask, which may process it or park it again. Returns
   * true whenever names were found, even if every re-add failed, so the loop then sleeps only
   * briefly. Holding m_useractions keeps user actions out while the batch runs.
   */
  private static boolean addTasksFromUnprocessed(int limit) {
    synchronized (m_useractions) {
      String[] taskNames = null;
      taskNames = dbStorage.getTaskNamesFromQueue(Queue.UNPROCESSED, limit, true);

      if (taskNames == null || taskNames.length < 1) {
        return false;
      }
      for (int k = 0; k < taskNames.length && !isStopped(); k++) {
        String tname = taskNames[k];
        try {
          String content = dbStorage.readTask(Queue.UNPROCESSED, tname);
          dbStorage.deleteTask(Queue.UNPROCESSED, tname);
          addTask(tname, content);
        } catch (Throwable th) {
          Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in GETTING TASK FROM UNPROCESSED DB: " + Helper.throwable2String(th));
        }
      }
      return true;
    }
  }

  /**
   * Turns up to limit names from fromQueue into in-memory tasks. With moveToOtherQueue the rows
   * move to SCHEDULED, DELAY or FUTURE by time mode; without it, rows stay in fromQueue. Main
   * calls it once, for RETRY without moving, to reload the retry tree after a restart. Returns
   * true if at least one task object was built.
   */
  private static boolean processTasksFromQueue(Queue fromQueue, boolean moveToOtherQueue, int limit) {
    boolean didSomething = false;

    Queue toQueue = Queue.SCHEDULED;
    if (!moveToOtherQueue) {
      toQueue = fromQueue;
    }

    synchronized (m_useractions) {
      String[] taskNames = null;
      taskNames = dbStorage.getTaskNamesFromQueue(fromQueue, limit, true);

      if (taskNames == null || taskNames.length < 1) {
        return false;
      }
      TaskObject taskObj = null;
      for (int k = 0; k < taskNames.length && !isStopped(); k++) {
        String fileName = taskNames[k];
        Queue actualQueue = toQueue;
        taskObj = null;
        try {
          taskObj = getTaskObjectFromQueue(fromQueue, fileName, moveToOtherQueue);
          if (moveToOtherQueue) {
            if (TimeType.TimeMode.delay.equals(taskObj.getTimetype().getTimeMode())) {
              actualQueue = Queue.DELAY;
            } else if (TimeType.TimeMode.future.equals(taskObj.getTimetype().getTimeMode())) {
              actualQueue = Queue.FUTURE;
            }
          }
        } catch (Throwable th) {
          Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in GETTING NEW OBJECT: " + Helper.throwable2String(th));
          // Names that cannot be parsed are already moved to FAILED inside getTaskObjectFromQueue.
          // Only a task that was parsed is moved here.
          if (taskObj != null) {
            moveToFailed(taskObj, fromQueue);
          }
          taskObj = null;
        }
        if (taskObj != null) {
          didSomething = true;
          processTaskObj(taskObj, actualQueue, fromQueue);
        }
      }
      return didSomething;
    }
  }

  /**
   * Parses the name. An unparsable name is moved to FAILED under the same name, and the method
   * returns null. With moveToOtherQueue, a delayed or future task gets a run time its mode's
   * seconds ahead and a newly generated name; any other task keeps its name and goes to SCHEDULED.
   * Returns null if the move fails.
   */
  public static TaskObject getTaskObjectFromQueue(Queue fromQueue, String taskName, boolean moveToOtherQueue) throws IOException {
    TaskObject taskObj = createTaskObjectFromName(taskName);
    if (taskObj == null) {
      if (dbStorage.moveTask(fromQueue, taskName, Queue.FAILED, taskName)) {
        Helper.ERRORLOG("PROBLEM in NewTaskd.getTaskObjectFromDir", "INVALID FILENAME (file moved to .failed) :" + taskName + " in folder:" + fromQueue.getName());
      } else {
        Helper.ERRORLOG("ERROR in NewTaskd.getTaskObjectFromDir", "INVALID FILENAME (COULDN'T move to .failed !!!) :" + taskName + " in folder:" + fromQueue.getName());
      }
      return null;
    }

    if (moveToOtherQueue) {
      Queue toQueue = Queue.SCHEDULED;
      boolean generateName = false;
      if (TimeType.TimeMode.delay.equals(taskObj.getTimetype().getTimeMode())) {
        toQueue = Queue.DELAY;
        taskObj.calcFutureRunningTime(taskObj.getTimetype().getSeconds());
        generateName = true;
      } else if (TimeType.TimeMode.future.equals(taskObj.getTimetype().getTimeMode())) {
        toQueue = Queue.FUTURE;
        taskObj.calcFutureRunningTime(taskObj.getTimetype().getSeconds());
        generateName = true;
      }
      if (!taskObj.moveFile(fromQueue, toQueue, generateName)) {
        Helper.ERRORLOG("ERROR in NewTaskd.getTaskObjectFromDir", "couldn't rename " + fromQueue.getName() + "/" + taskName + " to " + Queue.SCHEDULED.getName() + "/" + taskName);
        return null;
      }
    }
    return taskObj;
  }

  /**
   * Merges stored tasks of one queue into the values table for the Job and Subjob views and
   * returns the updated line count. Only limit - lineCou names are examined; for example lineCou
   * 490, limit 500 and 30 names gives 10. A parsed name for the requested job counts one line even
   * if the filters reject it. Unparsable names use a slot but do not count.
   */
  public static int getAggregatedInfoFromDir(Session session, Hashtable<String, Hashtable<String, Set<String>>> values, Queue fromQueue, String[] fields, String type, String jobID,
     int lineCou, int limit, Properties filters) {
    String[] fileNames = dbStorage.getTaskNamesFromQueue(fromQueue);

    if (fileNames == null || fileNames.length < 1) {
      return lineCou;
    }

    int num = fileNames.length;
    if (lineCou + num >= limit) {
      num = limit - lineCou;
    }

    // Errors in one entry are logged with its name and skipped, so one damaged task does not stop
    // the listing.
    for (int i = 0; i < num && !isStopped(); i++) {
      String fileName = fileNames[i];
      try {
        TaskObject taskObject = createTaskObjectFromName(fileName);
        if (taskObject != null) {
          if (jobID == null || jobID.equals(taskObject.getJobID())) {
            taskObject.generateDataFromQueue(fromQueue);
            taskObject.generateTaskSpecificData();
            if (taskObject.checkFilters(session, filters, fromQueue)) {
              taskObject.getAggregatedInfo(values, fields, fromQueue, type);
            }
            lineCou++;
          }
        }
      } catch (Throwable e) {
        Helper.ERRORLOG("NewTaskd.getAggregatedInfoFromDir", "EXCEPTION : " + Helper.toString(e));
        Helper.ERRORLOG("NewTaskd.getAggregatedInfoFromDir", "filename: " + fileName);
      }
    }

    return lineCou;

  }

  /**
   * Same slot arithmetic as getAggregatedInfoFromDir, but it writes one info line per stored task
   * that passes the filters, with no job restriction. The content and the updated counter are
   * returned together in one result object.
   */
  public static InfoResultObject getInfoFromDir(Session session, Queue fromQueue, String[] fields, int lineCou, int limit, Properties filters) {
    InfoResultObject res = new InfoResultObject("", lineCou);
    String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue);

    if (taskNames == null || taskNames.length < 1) {
      return res;
    }
    StringBuffer content = new StringBuffer();
    int num = taskNames.length;
    if (lineCou + num >= limit) {
      num = limit - lineCou;
    }
    for (int i = 0; i < num && !isStopped(); i++) {
      String fileName = taskNames[i];
      try {
        TaskObject taskObject = createTaskObjectFromName(fileName);
        if (taskObject != null) {
          taskObject.generateDataFromQueue(fromQueue);
          taskObject.generateTaskSpecificData();
          if (taskObject.checkFilters(session, filters, fromQueue)) {
            content.append(taskObject.getInfo(fields, fromQueue) + "\n");
          }
          lineCou++;
        }
      } catch (Throwable e) {
        Helper.ERRORLOG("NewTaskd.getInfoFromDir", "EXCEPTION: " + Helper.toString(e));
        Helper.ERRORLOG("NewTaskd.getInfoFromDir", "filename: " + fileName);
      }
    }
    res.setContent(content.toString());
    res.setLineCou(lineCou);
    return res;
  }

  /**
   * Returns false as soon as one of the task's resources already runs its maximum number of
   * threads; a maximum of -1 means no limit. For example max 2 and act 2 blocks the task.
   * Resources with no registered object do not block.
   */
  public static boolean isThreadCanBeStarted(TaskObject taskObj) {
    synchronized (m_resourceThreadTable) {
      Helper.DEBUG("NewTaskd", "isThreadCanBeStarted runs, obj file: " + taskObj.getActFileName());
      for (Iterator<String> resIter = taskObj.getResourceNames().iterator(); resIter.hasNext();) {
        String res = resIter.next();
        Helper.DEBUG("NewTaskd", "isThreadCanBeStarted examines resource: " + res);
        ResourceThreadObject rtObject = m_resourceThreadTable.get(res);
        if (rtObject != null) {
          Helper.DEBUG("NewTaskd", "isThreadCanBeStarted max: " + rtObject.getMaxThreadNum() + ", act: " + rtObject.getActThreadNum());
          if (rtObject.getMaxThreadNum() != -1 && rtObject.getActThreadNum() >= rtObject.getMaxThreadNum()) {
            return false;
          }
        } else {
          Helper.DEBUG("isThreadCanBeStarted rtObject is null for res:" + res + " (not a problem)");
        }
      }
      return true;
    }
  }

  /**
   * Takes one slot on every resource of the task. threadOverForResources in getNewObjectForTask
   * gives the slots back when the task ends.
   */
  public static void countThreadForResources(TaskObject taskObj) {
    synchronized (m_resourceThreadTable) {
      for (Iterator<String> resIter = taskObj.getResourceNames().iterator(); resIter.hasNext();) {
        String res = resIter.next();
        ResourceThreadObject rtObject = m_resourceThreadTable.get(res);
        rtObject.countThread();

      }
    }
  }

  /**
   * Formats the time as year, month, day, hour, minute and second with no separators. Each part
   * except the year is padded to two digits, so day 5 becomes "05" and month index 0 becomes "01";
   * a four-digit year gives 14 characters.
   */
  public static String calcDayTimeStr(GregorianCalendar cal) {
    String dayStr = "" + cal.get(Calendar.DAY_OF_MONTH);
    if (dayStr.length() == 1) {
      dayStr = "0" + dayStr;
    }
    // months are zero-based:
    int month = cal.get(Calendar.MONTH) + 1;
    String monthStr = "" + month;
    if (monthStr.length() == 1) {
      monthStr = "0" + monthStr;
    }
    String hourStr = "" + cal.get(Calendar.HOUR_OF_DAY);
    if (hourStr.length() == 1) {
      hourStr = "0" + hourStr;
    }
    String minStr = "" + cal.get(Calendar.MINUTE);
    if (minStr.length() == 1) {
      minStr = "0" + minStr;
    }
    String secStr = "" + cal.get(Calendar.SECOND);
    if (secStr.length() == 1) {
      secStr = "0" + secStr;
    }
    return cal.get(Calendar.YEAR) + monthStr + dayStr + hourStr + minStr + secStr;
  }

  /**
   * For retrySec 60 this gives the timestamp one minute from now; it becomes the date part of a
   * retried task's new name.
   */
  public static String addSecondsToNow(int seconds) {
    GregorianCalendar cal = new GregorianCalendar();
    cal.add(Calendar.SECOND, seconds);
    return calcDayTimeStr(cal);
  }

  /**
   * Creates the task's tree on first use and registers it in both the hash and the set. For an
   * existing tree, when the new task outranks the current head (compareByPriority < 0), the tree
   * is removed from the set before the insert and added back after. This keeps the set sorted by
   * the new head. If the task does not outrank the head, the head stays and no re-sort is needed.
   */
  public static void putIntoScheduledTree(TaskObject taskObj) throws Throwable {
    synchronized (m_scheduledTrees) {
      ScheduledTree actTree = m_treeHash.get(taskObj.getScheduledTreeName());
      if (actTree == null) {
        actTree = new ScheduledTree();
        // add returns false when the tree already holds an element its comparator counts as equal;
        // the task is then logged and not stored.
        if (!actTree.m_tree.add(taskObj)) {
          Helper.ERRORLOG("couldn't add object (new):" + taskObj.getActFileName() + " to tree:" + taskObj.getScheduledTreeName());
        }

        m_treeHash.put(taskObj.getScheduledTreeName(), actTree);
        m_scheduledTrees.add(actTree);
        Helper.DEBUG("NewTaskd", "Scheduled tree name: " + taskObj.getScheduledTreeName());
      } else {
        Helper.DEBUG("NewTaskd", "Put into scheduled tree, task name:" + taskObj.getActFileName() + " priority:" + taskObj.getTaskPriority() + " Tree Name:" + taskObj.getScheduledTreeName());
        TaskObject first = actTree.m_tree.first();
        boolean update = false;
        if (first != null && taskObj.compareByPriority(first) < 0) {
          update = true;
          Helper.DEBUG("NewTaskd", "Re-arrange scheduled tree, because priority on top is:" + first.getTaskPriority() + " and object's priority is:" + taskObj.getTaskPriority());
          m_scheduledTrees.remove(actTree);
        }
        if (!actTree.m_tree.add(taskObj)) // add object even if the tree exists
        {
          Helper.ERRORLOG("couldn't add object (existing):" + taskObj.getActFileName() + " to tree:" + taskObj.getScheduledTreeName());
        }
        if (update) {
          m_scheduledTrees.add(actTree);
        }

      }
    }
  }

  /**
   * The resource check and the slot reservation in willBeStarted happen under one lock, so two
   * callers cannot both take the last free slot. An idle worker is reused by handing it the task
   * and interrupting its sleep. Otherwise a new worker is registered in m_threads before its
   * thread starts. A task that cannot start goes into its scheduled tree.
   */
  public static void startOrPutIntoScheduledTree(TaskObject taskObj) throws Throwable {
    boolean willStart = false;
    synchronized (m_resourceThreadTable) {
      willStart = isThreadCanBeStarted(taskObj);
      if (willStart) {
        willBeStarted(taskObj);
      }
    } // synch m_resourceThreadTable ends
    if (willStart) {
      synchronized (m_threads) {
        Helper.DEBUG("NewTaskd", "MAINLOG Thread started for: " + taskObj.getActFileName());
        TaskThread taskThread = findSleepingTaskThread();
        if (taskThread != null) {
          taskThread.reinit(taskObj);
          taskThread.m_thread.interrupt();
          Helper.DEBUG("NewTaskd", "MAINLOG Existing (sleeping) Thread name: " + taskThread.getName() + " object:" + taskObj.getActFileName());
        } else {
          taskThread = new TaskThread(taskObj);
          Thread thread = new Thread(null, taskThread, taskThread.getName());
          taskThread.m_thread = thread;
          addThread(taskThread);
          thread.start();
          Helper.DEBUG("NewTaskd", "MAINLOG New Thread name: " + taskThread.getName());
        }
      } // end of synch m_threads
    } // end of is started
    else {
      putIntoScheduledTree(taskObj);
      Helper.DEBUG("NewTaskd", "MAINLOG Put to scheduled tree: " + taskObj.getActFileName());
    }

  }

  /**
   * Loads a script class by name on first use and caches its instance, so later calls for the same
   * name share that object. newInstance needs a public no-argument constructor and passes its
   * failures to the caller.
   */
  public static IMScript getScript(String taskName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    IMScript script = null;
    synchronized (m_loadedTaskObjects) {
      script = (IMScript) m_loadedTaskObjects.get(taskName);
      if (script == null) {
        Class<?> c = Class.forName(taskName);
        script = (IMScript) c.newInstance();
        m_loadedTaskObjects.put(taskName, script);
      }
    }
    return script;
  }

  /**
   * Removes the task from its scheduled tree and keeps the set ordered. If the tree holds only
   * this task, the tree leaves the set and the hash first, and is put back if the task was not in
   * it. In a larger tree, when the task's priority equals the head's, the tree leaves the set and
   * is re-added after the removal so its place follows the new head. Returns true only if the task
   * was removed.
   */
  public static boolean deleteFromScheduled(TaskObject oldTaskObj) {
    boolean removed = false;
    synchronized (m_scheduledTrees) {
      ScheduledTree actTree = m_treeHash.get(oldTaskObj.getScheduledTreeName());
      if (actTree != null && actTree.m_tree != null && actTree.m_tree.size() > 0) {
        if (actTree.m_tree.size() == 1) {
          boolean suc = m_scheduledTrees.remove(actTree);
          if (!suc) {
            Helper.TASKDINFOLOG( "Couldn't remove from scheduled trees, task name:" + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
          }
          m_treeHash.remove(oldTaskObj.getScheduledTreeName());
          Helper.DEBUG("NewTaskd", "Remove from scheduled tree (1), task name:" + oldTaskObj.getActFileName() + " priority:" + oldTaskObj.getTaskPriority() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
          // removing part:
          removed = actTree.m_tree.remove(oldTaskObj);
          if (!removed) {
            Helper.DEBUG("This task is not in the scheduled tree (1): " + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
            m_treeHash.put(oldTaskObj.getScheduledTreeName(), actTree); // re-put
            m_scheduledTrees.add(actTree);
          }
        } else {
          TaskObject first = actTree.m_tree.first();
          boolean update = false;
          if (first != null && oldTaskObj.compareByPriority(first) == 0) {
            update = true;
            Helper.DEBUG("NewTaskd", "Re-arrange scheduled tree (Remove), because we removed the first item, priority on top is:" + first.getTaskPriority() + " and object's priority is:" + oldTaskObj.getTaskPriority());
            boolean suc = m_scheduledTrees.remove(actTree);
            if (!suc) {
              Helper.ERRORLOG("NewTaskd", "remove ERROR at Remove from scheduled trees, task name:" + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
            }
          }
          Helper.DEBUG("NewTaskd", "Remove from scheduled tree (2), task name:" + oldTaskObj.getActFileName() + " priority:" + oldTaskObj.getTaskPriority() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
          // removing part:
          removed = actTree.m_tree.remove(oldTaskObj);
          if (!removed) {
            Helper.DEBUG("This task is not in the scheduled tree (2): " + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
          }
          if (update) {
            m_scheduledTrees.add(actTree);
          }
        }
      } else {
        Helper.DEBUG("NewTaskd MAINLOG Acttree is NULL! for tree name:" + oldTaskObj.getScheduledTreeName());
      }
    }
    if (!removed) {
      Helper.DEBUG("NewTaskd MAINLOG Removing from scheduled tree failed for task:" + oldTaskObj.getActFileName());
    }
    return removed;
  }

  /**
   * Balances a countTask from processTaskObj. A job no longer in the table is ignored.
   */
  public static void deleteFromJobTable(TaskObject oldTaskObj) {
    synchronized (m_jobIDTable) {
      JobIDTableObject jobObj = m_jobIDTable.get(oldTaskObj.getJobID());
      if (jobObj != null) {
        jobObj.taskOver();
      }
    }
  }

  /**
   * Gives back one slot per resource, the counterpart of countThreadForResources, so a resource
   * blocked at its maximum can start another task.
   */
  public static void threadOverForResources(TaskObject taskObj) {
    synchronized (m_resourceThreadTable) {
      for (Iterator<String> resIter = taskObj.getResourceNames().iterator(); resIter.hasNext();) {
        String res = resIter.next();
        ResourceThreadObject rtObject = m_resourceThreadTable.get(res);
        rtObject.threadOver();

      }
    }
  }

  /**
   * Reserves the resource slots first, then builds the script name and arguments from the task's
   * SCHEDULED row and marks the run start. Callers hold the resource table lock around the check
   * and this call.
   */
  public static void willBeStarted(TaskObject actTaskObj) throws Throwable {
    countThreadForResources(actTaskObj);
    actTaskObj.generateCommandFromQueue(Queue.SCHEDULED);
    actTaskObj.generateScriptNameAndArgumentsFromCommand();
    actTaskObj.setRunStart();
  }

  /**
   * Starts (or wakes up) a thread for the first startable task of the
   * scheduled trees.
   *
   * @return true if a task has been started
   */
  public static boolean startNewThreadFromScheduled() throws Throwable {
    // A stopped daemon starts no new work, so the caller's start loop ends here.
    if (isStopped()) {
      Helper.DEBUG("Taskd is stopped, no starting from Scheduled");
      return false;
    }
    synchronized (m_scheduledTrees) {
      // Trees are visited in set order and only each tree's head is tried, so a blocked head keeps
      // the rest of its tree waiting.
      for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
        TreeSet<TaskObject> actTree = treeIter.next().m_tree;
        if (!actTree.isEmpty()) {
          TaskObject actTaskObj = actTree.first();
          boolean willStart = false;
          synchronized (m_resourceThreadTable) {
            willStart = isThreadCanBeStarted(actTaskObj);
            if (willStart) {
              willBeStarted(actTaskObj);
            }
          } // synch m_resourceThreadTable ends

          if (willStart) {
            synchronized (m_threads) {
              // search for a sleeping thread first:
              TaskThread taskThread = findSleepingTaskThread();
              if (taskThread != null) {
                taskThread.reinit(actTaskObj);
                taskThread.m_thread.interrupt();
                Helper.DEBUG("NewTaskd", "MAINLOG Existing (sleeping2) Thread name: " + taskThread.getName() + " object:" + actTaskObj.getActFileName());
              } else {
                TaskThread thread = new TaskThread(actTaskObj);
                Thread javaThread = new Thread(null,thread,thread.getName());
                thread.m_thread = javaThread;
                addThread(thread);
                javaThread.start();
                Helper.DEBUG("NewTaskd", "MAINLOG startNewThreadFromScheduled - Thread started for: " + actTaskObj.getActFileName());
                Helper.DEBUG("NewTaskd", "MAINLOG Thread name: " + thread.getName());
              }
              // This removal changes m_scheduledTrees while its iterator is open. The method
              // returns right after, so the iterator is never advanced again.
              deleteFromScheduled(actTaskObj);
            } // synch m_threads
            return true;
          }
        }
      } // search in the actual tree ends
      return false; // no thread is started --- from neither TreeSet
    } // synch m_scheduled trees ends
  }

  // result 0 ---> remove file, result > 0 ---> retry, result < 0 ---> fail file
  public static TaskObject getNewObjectForTask(TaskObject oldTaskObj, int result, int retrySec) throws Throwable {
    Helper.DEBUG("NewTaskd", "getNewObjectForTask runs");

    String content = dbStorage.readTask(Queue.SCHEDULED, oldTaskObj.getActFileName());

    // Line breaks are removed and the content cut to 200 characters plus "[...]", so one log line
    // shows the task.
    content = content.replaceAll("(\\r|\\n)","");
    if (content.length() > 200) {
      content = content.substring(0, 200) + "[...]";
    }

    long rtnanosec = oldTaskObj.getTaskRunningTime();
    String toWrite = "TASK RUNNINGTIME(nanosec):" + rtnanosec + " Script Class Name:" + oldTaskObj.getTaskScriptClassName() + " RESULT:" + result + " Task Content:" + content + " Task Actual Name:" + oldTaskObj.getActFileName()+" Rel.Priority:"+oldTaskObj.getTaskRelPriority();
    // Running time is in nanoseconds, divided down to whole seconds. With m_infologSeconds 10, a
    // success lasting 3.5 s (3 whole seconds) goes to debug output, while one lasting 12 s goes to
    // the info log. Failures and retries always go to the info log.
    if ((rtnanosec / 1000000000) < m_infologSeconds && result == 0)
    {
      Helper.DEBUG("INFO MESSAGE (NOT error)! - " + toWrite);
    }
    else if (result == 0)
    {
      Helper.TASKDINFOLOG("INFO MESSAGE (NOT error)! - " + toWrite);
    }
    else
    {
      Helper.TASKDINFOLOG(toWrite);
    }

    TaskObject taskObjFound = null;

    // Slots are returned before the next task is chosen, so the finished task's resources count as
    // free for that choice.
    threadOverForResources(oldTaskObj);
    if (result == 0) {
      // task sucessfully done

      getInfoCollector().taskCompleted(oldTaskObj);
      // If the row cannot be deleted, the method throws before releasing the job count.
      if (!oldTaskObj.deleteFile(Queue.SCHEDULED)) {
        // throw Exception (cannot be deleted)
        throw new Throwable("getNewObjectForTask: File cannot be deleted: " + oldTaskObj.getActFileName());
      }
      deleteFromJobTable(oldTaskObj);
    } else if (result < 0) {
      // run with ERROR
      getInfoCollector().removeTask(oldTaskObj, Queue.RUNNING);
      if (!oldTaskObj.moveFile(Queue.SCHEDULED, Queue.FAILED, true)) {
        // throw Exception (cannot be moved)
        throw new Throwable("getNewObjectForTask: File cannot be moved: " + oldTaskObj.getActFileName());
      }
      deleteFromJobTable(oldTaskObj);
    } else {
      // RETRY (result is a positive number)
      getInfoCollector().removeTask(oldTaskObj, Queue.RUNNING);
      // The retry count goes up by one and the date moves to retrySec seconds from now. Together
      // they give the new name the row is renamed to.
      oldTaskObj.setRetry(oldTaskObj.getTaskRetry() + 1);
      oldTaskObj.setDateTime(addSecondsToNow(retrySec));
      boolean success = false;
      // do not need to generate TASKID and copy it (for it is already given in oldTaskObj)
      // generate new name, rename file, put into RETRY tree:
      String newName = oldTaskObj.generateFileName();
      // The row is looked up by its original name and stored under the new one. Both name fields
      // then take the new name, so later moves find it.
      success = dbStorage.moveTask(Queue.SCHEDULED, oldTaskObj.getOrigFileName(), Queue.RETRY, newName);
      if (!success) {
        // throw Exception (cannot be moved)
        throw new Throwable("getNewObjectForTask: File cannot be moved: " + oldTaskObj.getActFileName());
      }
      oldTaskObj.setActFileName(newName);
      oldTaskObj.setOrigFileName(newName);
      // Brings the task up to date with any relative priority change made to its job or subjob
      // while it ran, then registers it again for duplicate checks before it waits in the retry
      // tree.
      updatePriority(oldTaskObj);
      getDuplicateHandler().putTaskObject(oldTaskObj);
      synchronized (m_retryTree) {
        m_retryTree.add(oldTaskObj);
      }
      Helper.DEBUG("NewTaskd", "MAINLOG Added to retry tree, task id is:" + oldTaskObj.getTaskID() + " , name is:" + oldTaskObj.getActFileName());
    }
    // A stopped daemon hands out no further work.
    if (isStopped()) {
      return null;
    }
    synchronized (m_scheduledTrees) {
      String batchID = oldTaskObj.getBatchID();
      int oldPri = oldTaskObj.getTaskPriority();
      for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
        Helper.DEBUG("NewTaskd", "getNewObjectForTask found a tree");
        TreeSet<TaskObject> actTree = treeIter.next().m_tree;
        if (actTree.isEmpty()) {
          continue;
        }
        TaskObject actTaskObj = actTree.first();
        if (actTaskObj == null) {
          continue;
        }
        Helper.DEBUG("NewTaskd", "getNewObjectForTask found an object, filename: " + actTaskObj.getActFileName());
        boolean willStart = false;
        synchronized (m_resourceThreadTable) {
          willStart = isThreadCanBeStarted(actTaskObj);
        }
        Helper.DEBUG("NewTaskd", "BATCHLOG getNewObjectForTask Batch id old:" + batchID + " new:" + actTaskObj.getBatchID() + ", old pri:" + oldPri + " new:" + actTaskObj.getTaskPriority());
        // Batch preference: when the finished task has a batch ID and the best startable head is
        // from another batch with priority >= the finished task's, the finished task's own tree is
        // searched. For example, a finished task of batch "B1" at priority 100 and a head of batch
        // "B2" at 100 lead to a search; a startable "B1" task at priority 100 or less is taken
        // instead.
        if (willStart && batchID != null && !batchID.equals(actTaskObj.getBatchID()) && (actTaskObj.getTaskPriority() >= (oldPri))) {
          Helper.DEBUG("NewTaskd", "BATCHLOG getNewObjectForTask Batch detection starts");
          ScheduledTree batchTree = m_treeHash.get(oldTaskObj.getScheduledTreeName());
          if (batchTree != null) {
            for (Iterator<TaskObject> objIter = batchTree.m_tree.iterator(); objIter.hasNext();) {
              TaskObject batchObj = objIter.next();
              // A same-batch task within the priority bound is taken only if its resources have
              // free slots. This break leaves the scan loop, not only the synchronized block.
              if (batchID.equals(batchObj.getBatchID()) && (batchObj.getTaskPriority() <= oldPri)) {
    Helper.DEBUG("NewTaskd", "BATCHLOG getNewObjectForTask Batch detection found an object, filename: " + batchObj.getActFileName());
                boolean batchStart = false;
                synchronized (m_resourceThreadTable) {
                  batchStart = isThreadCanBeStarted(batchObj);
                  if (batchStart) {
                    willStart = true;
                    actTaskObj = batchObj;
                    break;
                  }

                }
              } else {
                // A task from another batch with a different priority ends the scan. Ones with the
                // same priority are passed over.
                if (batchObj.getTaskPriority() != oldPri) {
                    Helper.DEBUG("NewTaskd", "BATCHLOG getNewObjectForTask Batch detection stopped because of priority: " + batchObj.getActFileName()); 
                  break;                                                                          
                }   
              }
            }

          } // end when batchTree != null
        } // end when Batch_based search in the same tree
        // The chosen task reserves its slots and leaves its tree. The break then ends the scan
        // before the modified set's iterator is used again.
        if (willStart) {
          synchronized (m_resourceThreadTable) {
            willBeStarted(actTaskObj);
          }

          Helper.DEBUG("NewTaskd", "getNewObjectForTask can give the object to thread");
          if (deleteFromScheduled(actTaskObj)) {
            Helper.DEBUG("deleteFromScheduled OK for task:" + actTaskObj.getActFileName());
          }
          taskObjFound = actTaskObj;
          break;
        }
      } // search in scheduled trees ends
      // Each call gets a fresh iterator over the scheduled trees, so the loop runs until no head
      // can start.
      if (taskObjFound != null) {
        // the current thread is occupied by taskObjFound.
        // start new threads for the other incoming/available tasks:
        while (startNewThreadFromScheduled()) {
        }
      }
      return taskObjFound;
    } // synch
  }

  /**
   * Logs each retry task's date and name in due order, under the retry tree lock.
   */
  private static void dumpRetryTree() {
    synchronized (m_retryTree) {
      Helper.DEBUG("NewTaskd", "MAINLOG dumpRetryTree STARTS -----------------------------");
      for (Iterator<TaskObject> iter = m_retryTree.iterator(); iter.hasNext();) {
        TaskObject actObj = iter.next();
        Helper.DEBUG("NewTaskd", "MAINLOG dumpRetryTree, obj date: " + actObj.getDateTime() + ", actfilename: " + actObj.getActFileName());
      }
      Helper.DEBUG("NewTaskd", "MAINLOG dumpRetryTree -----------------------------  ENDS" );
    }
  }

  /**
   * Copies the job's relative priority onto the task, then the subjob's unless the subjob holds
   * Integer.MAX_VALUE, which the code treats as unset. Each change is written to storage by task
   * ID, so a subjob value overrides the job value.
   */
  public static void updatePriority(TaskObject taskObj) {
    synchronized (m_jobIDTable) {
      JobIDTableObject jobObj = m_jobIDTable.get(taskObj.getJobID());
      if (jobObj != null) {
        int newpri = jobObj.getRelPriority();
        if (newpri != taskObj.getTaskRelPriority()) {
          taskObj.setRelPriority(newpri);
          getStorage().changeRelPri(newpri, null, null, taskObj.getTaskID(), null);
        }
        SubjobIDTableObject subjobObj = jobObj.getSubjobObj(taskObj.getSubjobID());
        if (subjobObj != null && subjobObj.getRelPriority() != Integer.MAX_VALUE) {
          newpri = subjobObj.getRelPriority();
          if (newpri != taskObj.getTaskRelPriority()) {
            taskObj.setRelPriority(newpri);
            getStorage().changeRelPri(newpri, null, null, taskObj.getTaskID(), null);
          }
        } // end of subjob
      } // end of if (job Obj exists)
    } // end of job table synchronization
  }

  /**
   * Moves every stored task of the job from one queue to another; subjobID or taskID null match
   * any. jobID must not be null. Names that cannot be parsed are skipped.
   */
  public static void moveFiles(Queue fromQueue, Queue toQueue, String jobID, String subjobID, String taskID) throws Throwable {
    String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue);

    if (taskNames == null) {
      return;
    }
    for (int i = 0; i < taskNames.length; i++) {
      String taskName = taskNames[i];
      TaskObject taskObj = createTaskObjectFromName(taskName);
      if (taskObj != null) {
        if (jobID.equals(taskObj.getJobID()) && (subjobID == null || subjobID.equals(taskObj.getSubjobID())) && (taskID == null || taskID.equals(taskObj.getTaskID()))) {
          taskObj.moveFile(fromQueue, toQueue);
        }
      }
    }
  }

  /**
   * Rebuilds a directory in four steps: rename its files to dir + ".copytemp", remove dir, rename
   * them back into a newly created dir, remove the temp. The first three steps return false on
   * failure. A temp directory that cannot be removed is only logged, and true is still returned.
   */
  public static boolean cleanDir(String dir) throws IOException {
    String temp = dir + CHECKDIR_TEMPPOSTFIX;

    // moves files to temp directory:
    boolean success = Helper.renameAllFiles(dir, temp);
    if (!success) {
      Helper.ERRORLOG("Couldn't copy from dir: " + dir + " to temp: " + temp);
      return false;
    }

    // remove (old) directory:
    success = Helper.removeDirectoryRecursively(dir);
    if (!success) {
      Helper.ERRORLOG("Couldn't remove dir: " + dir);
      return false;
    }

    // create same, entry directory (dir), and copy temp directory files to it:
    success = Helper.renameAllFiles(temp, dir);
    if (!success) {
      Helper.ERRORLOG("Couldn't copy from temp: " + temp + " to dir: " + dir);
      return false;
    }
    // removing of temp

    success = Helper.removeDirectoryRecursively(temp); // removing of temp!
    if (!success) {
      Helper.ERRORLOG("Couldn't remove temp: " + temp);
    }
    return true;

  }

  /**
   * Runs the script cleanup of every stored task of one study in the queue. For FAILED and
   * SUSPENDED the task is also dropped from the info collector, which tracks those queues.
   */
  public static void runCleanupByStudy(Queue fromQueue, String studyUID) throws Throwable {
    String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue,0,false,studyUID);
    if (taskNames == null) {
      return;
    }
    for (int i = 0; i < taskNames.length; i++) {
      String fileName = taskNames[i];
      TaskObject taskObj = createTaskObjectFromName(fileName); // actual file name!!!

      if (taskObj != null) {
        Helper.DEBUG("running cleanup in Q:" + fromQueue + " , taskname:" + fileName);
        taskObj.generateCommandFromQueue(fromQueue);
        taskObj.generateScriptNameAndArgumentsFromCommand();
        taskObj.runCleanup();
        if (Queue.FAILED == fromQueue || Queue.SUSPENDED == fromQueue) {
          getInfoCollector().removeTask(taskObj, fromQueue);
        }
      }
    }
  }

  /**
   * Like runCleanupByStudy but selects by job. A subjob matches when it is derived from subjobID
   * per isDerivedFrom, not only when it is equal.
   */
  public static void runCleanup(Queue fromQueue, String jobID, String subjobID, String taskID) throws Throwable {
    String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue);
    if (taskNames == null) {
      return;
    }
    for (int i = 0; i < taskNames.length; i++) {
      String fileName = taskNames[i];
      TaskObject taskObj = createTaskObjectFromName(fileName); // actual file
      // name!!!

      if (taskObj != null && jobID.equals(taskObj.getJobID()) && (subjobID == null || isDerivedFrom(taskObj.getSubjobID(), subjobID)) && (taskID == null || taskID.equals(taskObj.getTaskID()))) {
        taskObj.generateCommandFromQueue(fromQueue);
        taskObj.generateScriptNameAndArgumentsFromCommand();
        taskObj.runCleanup();
        if (Queue.FAILED == fromQueue || Queue.SUSPENDED == fromQueue) {
          getInfoCollector().removeTask(taskObj, fromQueue);
        }
      }
    }
  }

  /**
   * Sets a relative priority for a whole job (subjobID null or "0"), one subjob, or one task. It
   * first waits for a running add, marks the user action, and takes the shared locks in the common
   * order. It then updates the job table, running tasks, the scheduled trees, the date-ordered
   * trees and storage. Returns false for a null job ID or on any error, and clears m_userActionNow
   * on every return.
   */
  public static boolean changeRelPriority(String jobID, int relPri, String subjobID, String taskID) {
    // wait while a task is being added
    while (m_addTaskNow) {
      try {
        Helper.DEBUG("changeRelPriority sleeps 100 ms, jobID: " + jobID + " subjobID: " + subjobID + " taskID: " + taskID + " relpri: " + relPri);
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }

    m_userActionNow = "relpri";

    try {
      synchronized (m_useractions) {
        synchronized (m_retryTree) {
          synchronized (m_delayTree) {
            synchronized (m_futureTree) {
              synchronized (m_scheduledTrees) {
                synchronized (m_jobIDTable) {
                  synchronized (m_resourceThreadTable) {
                    Helper.DEBUG("NewTaskd", "MAINLOG RelPri is changing for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID + " to: " + relPri);
                    if (jobID == null) {
                      Helper.ERRORLOG("changeRelPriority called with JobID null (not doing anything)");
                      m_userActionNow = null;
                      return false;
                    }
                    // Subjob "0" is the default subjob, so it is treated as the whole job.
                    if ("0".equals(subjobID)) {
                      subjobID = null;
                    }
                    // change in job table:
                    getInfoCollector().setRelPriority(relPri, jobID, subjobID);
                    // Only job- or subjob-wide changes touch the job table; a single task's change
                    // leaves the job and subjob values as they were.
                    if (taskID == null) {
                      JobIDTableObject jobObj = m_jobIDTable.get(jobID);

                      if (jobObj == null) {
                        // A priority set for a job with no entry yet creates one, which the job's
                        // first task later joins in processTaskObj.
                        jobObj = new JobIDTableObject(relPri);
                        m_jobIDTable.put(jobID, jobObj);
                      } else {
                        // modify existing jobObj, subjobObj-s
                        if (subjobID == null) {
                          // new relpri for everyone
                          jobObj.setRelPriority(relPri);
                          for (Enumeration<String> eSubjobID = jobObj.getSubjobIDTable().keys(); eSubjobID.hasMoreElements();) {
                            String actSubjobID = eSubjobID.nextElement();

                            SubjobIDTableObject actSubjob = (SubjobIDTableObject) jobObj.getSubjobIDTable().get(actSubjobID);
                            if (actSubjob != null) {
                              actSubjob.setRelPriority(relPri);
                            }
                          }
                        } else {
                          // new relpri for only to the exact subjob object
                          for (Enumeration<String> eSubjobID = jobObj.getSubjobIDTable().keys(); eSubjobID.hasMoreElements();) {
                            String actSubjobID = eSubjobID.nextElement();

                            if (subjobID == null || subjobID.equals(actSubjobID)) {
                              SubjobIDTableObject actSubjob = (SubjobIDTableObject) jobObj.getSubjobIDTable().get(actSubjobID);
                              if (actSubjob != null) {
                                actSubjob.setRelPriority(relPri);
                              }
                            }
                          }
                        }
                      }
                    }
                    // set them in thread tasks
                    synchronized (m_threads) {
                      for (Enumeration<TaskThread> eThread = m_threads.elements(); eThread.hasMoreElements();) {
                        TaskThread thread = eThread.nextElement();
                        TaskObject actTaskObj = thread.getTaskObj();
                        if (actTaskObj != null && jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                          // A running task changes only in memory here; its row is updated by the
                          // storage call at the end.
                          actTaskObj.setRelPriority(relPri);
                        }
                      }
                    }
                    // change scheduled by deletion
                    ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();

                    for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
                      TreeSet<TaskObject> actTree = treeIter.next().m_tree;
                      if (actTree.isEmpty()) {
                        continue;
                      }
                      for (Iterator<TaskObject> jobIter = actTree.iterator(); jobIter.hasNext();) {
                        TaskObject actTaskObj = jobIter.next();
                        if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                          tmpList.add(actTaskObj); // it will be deleted and
                          // added again
                        }
                      }
                    }
                    for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
                      TaskObject actTaskObj = tmpIter.next();
                      deleteFromScheduled(actTaskObj);
                      actTaskObj.setRelPriority(relPri);
                      putIntoScheduledTree(actTaskObj);
                    }
                    // could be in trees already:
                    // DELAY TREE
                    for (Iterator<TaskObject> iter = m_delayTree.iterator(); iter.hasNext();) {
                      TaskObject actTaskObj = iter.next();
                      if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                        actTaskObj.setRelPriority(relPri);
                      }
                    } // end of "for" (delay queue)

                    // FUTURE TREE
                    for (Iterator<TaskObject> iter = m_futureTree.iterator(); iter.hasNext();) {
                      TaskObject actTaskObj = iter.next();
                      if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                        actTaskObj.setRelPriority(relPri);
                      }
                    } // end of "for" (future queue)

                    // RETRY TREE
                    for (Iterator<TaskObject> iter = m_retryTree.iterator(); iter.hasNext();) {
                      TaskObject actTaskObj = iter.next();
                      if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                        actTaskObj.setRelPriority(relPri);
                      }
                    } // end of "for" (retry queue)

                    getStorage().changeRelPri(relPri, jobID, subjobID, taskID, null);

                    Helper.DEBUG("NewTaskd", "MAINLOG RelPri change Done for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID + " to: " + relPri);
                  }
                }
              }
            }
          }

        }

      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
      m_userActionNow = null;
      return false;
    }
    m_userActionNow = null;
    return true;
  }

  /**
   * Marks matching tasks as suspended in the info collector and removes them from duplicate
   * checks. Removal from the tree happens in a second loop, so the iteration never sees its own
   * changes; each removed task also releases its job count.
   */
  public static void suspendFromTree(InfoTreeSet<TaskObject> tree, Queue queue, String jobID, String subjobID, String taskID) {
    ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
    tmpList.clear();

    for (Iterator<TaskObject> iter = tree.iterator(); iter.hasNext();) {
      TaskObject actTaskObj = iter.next();
      if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
        getInfoCollector().moveTask(actTaskObj, queue, Queue.SUSPENDED);
        getDuplicateHandler().removeTaskObject(actTaskObj);

        tmpList.add(actTaskObj);
      }
    }
    for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
      TaskObject actTaskObj = tmpIter.next();
      tree.remove(actTaskObj);
      deleteFromJobTable(actTaskObj);
    }
  }

  /**
   * Suspends the matching tasks of a job. It waits for a running add, marks the action, and takes
   * the shared locks in the common order. In-memory tasks leave the scheduled, retry, delay and
   * future trees, and their rows move to SUSPENDED in one storage call that skips running tasks.
   * Returns false for a null job ID or on any error.
   */
  public static boolean suspend(String jobID, String subjobID, String taskID) {
    // wait while a task is being added
    while (m_addTaskNow) {
      try {
        Helper.TASKDINFOLOG("Suspend sleeps");
        Thread.sleep(200);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }
    m_userActionNow = "suspend";
    synchronized (m_useractions) {
      synchronized (m_retryTree) {
        synchronized (m_delayTree) {
          synchronized (m_futureTree) {
            synchronized (m_scheduledTrees) {
              synchronized (m_jobIDTable) {
                synchronized (m_resourceThreadTable) {
                  try {
                    Helper.DEBUG("NewTaskd", "MAINLOG suspend is running for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID);
                    if (jobID == null) {
                      Helper.ERRORLOG("suspend called with JobID null (not doing anything)");
                      m_userActionNow = null;
                      return false;
                    }

                    // SCHEDULED TREE
                    ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                    for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
                      TreeSet<TaskObject> actTree = treeIter.next().m_tree;
                      if (actTree.isEmpty()) {
                        continue;
                      }
                      for (Iterator<TaskObject> jobIter = actTree.iterator(); jobIter.hasNext();) {
                        TaskObject actTaskObj = jobIter.next();
                        if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                          getInfoCollector().moveTask(actTaskObj, Queue.SCHEDULED, Queue.SUSPENDED);
                          getDuplicateHandler().removeTaskObject(actTaskObj);
                          tmpList.add(actTaskObj);
                        }
                      }

                    }
                    for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
                      TaskObject actTaskObj = tmpIter.next();
                      deleteFromScheduled(actTaskObj);
                      deleteFromJobTable(actTaskObj);
                    }

                    // RETRY TREE
                    suspendFromTree(m_retryTree, Queue.RETRY, jobID, subjobID, taskID);
                    // DELAY TREE
                    suspendFromTree(m_delayTree, Queue.DELAY, jobID, subjobID, taskID);
                    // FUTURE TREE
                    suspendFromTree(m_futureTree, Queue.FUTURE, jobID, subjobID, taskID);

                    // at this moment we can remove all non-relevant tasks
                    // from db, the remaining threads are from "scheduled"
                    // but it is not necessary to re-move the objects again,
                    // because all scheduled was moved
                    // RUNNING THREADS
                    synchronized (m_threads) {
                      // Rows of running tasks are excluded, so a running task keeps its row until
                      // its worker settles it. The value is null when no worker holds a task.
                      String except = getRunningTaskIDs();
                      String fromQueues = "'" + Queue.SCHEDULED.getName() + "', '" + Queue.RETRY.getName() + "', '" + Queue.DELAY.getName() + "', '" + Queue.FUTURE.getName() + "'";

                      getStorage().move(jobID, subjobID, taskID, except, fromQueues, Queue.SUSPENDED);
                    }
                  } catch (Throwable e) {
                    Helper.ERRORLOG("NewTaskd", "MAINLOG Exception at suspend: " + Helper.throwable2String(e));
                    m_userActionNow = null;
                    return false;
                  }
                }
              }
            }
          }
        }

      }
    }
    m_userActionNow = null;
    return true;
  }

  /**
   * Resolves the job, subjob and task IDs from a task name and schedules by them; returns false
   * for an unparsable name or a stopped daemon.
   */
  public static boolean schedule(String taskName) {
    if (isStopped()) {
      return false;
    }
    while (m_addTaskNow) {
      try {
        Helper.DEBUG("schedule sleeps 100 ms, taskName: " + taskName);
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }
    TaskObject obj = createTaskObjectFromName(taskName);
    if (obj != null) {
      return schedule(obj.getJobID(), obj.getSubjobID(), obj.getTaskID());
    } else {
      return false;
    }
  }

  /**
   * Makes the matching tasks eligible to run. Retry tasks move to SCHEDULED and are started or
   * queued at once; failed and suspended rows move to UNPROCESSED, where the main loop adds them
   * again. Delay and future trees are left alone, so their locks are not taken. Returns false when
   * stopped, for a null job ID, or on error.
   */
  public static boolean schedule(String jobID, String subjobID, String taskID) {
    if (isStopped()) {
      return false;
    }
    // wait while a task is being added
    while (m_addTaskNow) {
      try {
        Helper.DEBUG("schedule sleeps 100 ms, jobID: " + jobID + " subjobID: " + subjobID + " taskID: " + taskID);
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }
    m_userActionNow = "schedule";
    synchronized (m_useractions) {
      synchronized (m_retryTree) {
        // RETRY TREE
        synchronized (m_scheduledTrees) {
          synchronized (m_jobIDTable) {
            synchronized (m_resourceThreadTable) {
              try {
                Helper.DEBUG("NewTaskd", "MAINLOG schedule is running for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID);
                if (jobID == null) {
                  Helper.ERRORLOG("schedule called with JobID null (not doing anything)");
                  m_userActionNow = null;
                  return false;
                }

                ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                for (Iterator<TaskObject> iter = m_retryTree.iterator(); iter.hasNext();) {
                  TaskObject actTaskObj = iter.next();
                  if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                    // A retry task whose row cannot be moved is dropped from the tree. A moved one
                    // is collected and started after the scan.
                    if (actTaskObj.moveFile(Queue.RETRY, Queue.SCHEDULED, true)) {
                      tmpList.add(actTaskObj);
                    } else {
                      // file does not exist anymore for some reason,
                      // delete it from tree:
                      m_retryTree.remove(actTaskObj);
                    }
                  }
                }
                for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
                  TaskObject retryObj = tmpIter.next();
                  m_retryTree.remove(retryObj);
                  startOrPutIntoScheduledTree(retryObj);
                }

                moveFiles(Queue.FAILED, Queue.UNPROCESSED, jobID, subjobID, taskID);
                moveFiles(Queue.SUSPENDED, Queue.UNPROCESSED, jobID, subjobID, taskID);

              } catch (Throwable e) {
                Helper.ERRORLOG("NewTaskd", "MAINLOG Exception at schedule: " + Helper.throwable2String(e));
                m_userActionNow = null;
                return false;
              }
            }
          } // end of jobID table synchronized
        }
      }
    }
    m_userActionNow = null;
    return true;
  }

  /**
   * Resolves the IDs from a task name and deletes by them; returns false for an unparsable name or
   * a stopped daemon.
   */
  public static boolean delete(String taskName) {
    if (isStopped()) {
      return false;
    }
    TaskObject obj = createTaskObjectFromName(taskName);
    if (obj != null) {
      return delete(obj.getJobID(), obj.getSubjobID(), obj.getTaskID());
    } else {
      return false;
    }
  }

  /**
   * Builds a quoted list of running task IDs; for tasks a and b the buffer holds ", 'a', 'b'" and
   * substring(1) gives " 'a', 'b'". Returns null when no worker holds a task. It does not lock
   * m_threads itself, so callers hold that lock.
   */
  public static String getRunningTaskIDs() {
    StringBuffer runningTasks = new StringBuffer();

    for (Enumeration<TaskThread> eThread = m_threads.elements(); eThread.hasMoreElements();) {
      TaskThread thread = eThread.nextElement();
      TaskObject actTaskObj = thread.getTaskObj();
      if (actTaskObj != null) {
        runningTasks.append(", '").append(actTaskObj.getTaskID()).append("'");
      }
    }

    String IDs = null;
    if (runningTasks.length() > 0) {
      IDs = runningTasks.toString().substring(1);
    }
    return IDs;
  }

  /**
   * Runs the cleanup of matching tasks and removes them from duplicate checks. They leave the tree
   * in a second loop, which also releases their job count.
   */
  public static void deleteFromTree(InfoTreeSet<TaskObject> tree, String jobID, String subjobID, String taskID) {
    ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();

    tmpList.clear();

    for (Iterator<TaskObject> iter = tree.iterator(); iter.hasNext();) {
      TaskObject actTaskObj = iter.next();
      if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {

        actTaskObj.runCleanup();
        getDuplicateHandler().removeTaskObject(actTaskObj);
        tmpList.add(actTaskObj);
      }
    }
    for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
      TaskObject actTaskObj = tmpIter.next();
      tree.remove(actTaskObj);
      deleteFromJobTable(actTaskObj);
    }
  }

  /**
   * Same two-step removal as deleteFromTree, selecting tasks by study ID; tasks without a study ID
   * never match.
   */
  public static void deleteFromTreeByStudy(InfoTreeSet<TaskObject> tree, String studyUID) {
    ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
    tmpList.clear();

    for (Iterator<TaskObject> iter = tree.iterator(); iter.hasNext();) {
      TaskObject actTaskObj = iter.next();
      if (actTaskObj.getTaskStudyId()!= null && actTaskObj.getTaskStudyId().equals(studyUID)) {
        getDuplicateHandler().removeTaskObject(actTaskObj);
        actTaskObj.runCleanup();
        tmpList.add(actTaskObj);
      }
    }
    for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
      TaskObject actTaskObj = tmpIter.next();
      tree.remove(actTaskObj);
      deleteFromJobTable(actTaskObj);
    }
  }

  /**
   * Deletes the matching tasks. Scheduled, retry, delay and future tasks get their cleanup and
   * leave memory. Suspended and failed rows get their cleanup, and storage then deletes all
   * matching rows except those of running tasks. Finally the info collector may drop the job.
   * Running tasks are left to finish. Returns false for a null job ID or on any error.
   */
  public static boolean delete(String jobID, String subjobID, String taskID) {
    // wait while a task is being added
    while (m_addTaskNow) {
      try {
        Helper.TASKDINFOLOG("Delete sleeps");
        Thread.sleep(200);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }
    m_userActionNow = "delete";
    synchronized (m_useractions) {
      // RETRY TREE
      synchronized (m_retryTree) {
        // DELAY TREE
        synchronized (m_delayTree) {
          // FUTURE TREE
          synchronized (m_futureTree) {
            // SCHEDULED TREES
            synchronized (m_scheduledTrees) {
              synchronized (m_jobIDTable) {
                synchronized (m_resourceThreadTable) {
                  try {
                    Helper.DEBUG("NewTaskd", "MAINLOG delete is running for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID);
                    if (jobID == null) {
                      Helper.ERRORLOG("delete called with JobID null (not doing anything)");
                      m_userActionNow = null;
                      return false;
                    }

                    // SCHEDULED TREE
                    ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                    for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
                      TreeSet<TaskObject> actTree = treeIter.next().m_tree;
                      if (actTree.isEmpty()) {
                        continue;
                      }
                      for (Iterator<TaskObject> jobIter = actTree.iterator(); jobIter.hasNext();) {
                        TaskObject actTaskObj = jobIter.next();
                        if (jobID.equals(actTaskObj.getJobID()) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))) {
                          tmpList.add(actTaskObj);
                          actTaskObj.runCleanup();
                          getDuplicateHandler().removeTaskObject(actTaskObj);
                        }
                      }

                    }

                    for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
                      TaskObject actTaskObj = tmpIter.next();
                      deleteFromScheduled(actTaskObj);
                      deleteFromJobTable(actTaskObj);
                    }
                    // RETRY TREE
                    deleteFromTree(m_retryTree, jobID, subjobID, taskID);
                    // DELAY TREE
                    deleteFromTree(m_delayTree, jobID, subjobID, taskID);
                    // FUTURE TREE
                    deleteFromTree(m_futureTree, jobID, subjobID, taskID);
                    // SUSPENDED, FAILED
                    runCleanup(Queue.SUSPENDED, jobID, subjobID, taskID);
                    runCleanup(Queue.FAILED, jobID, subjobID, taskID);
                    // RUNNING
                    synchronized (m_threads) {
                      String except = getRunningTaskIDs();
                      getStorage().delete(jobID, subjobID, taskID, except);
                    }
                    getInfoCollector().removeJobIfNeeded(jobID);
                  } catch (Throwable e) {
                    Helper.ERRORLOG("NewTaskd", "Exception at delete: " + Helper.throwable2String(e));
                    m_userActionNow = null;
                    return false;
                  }
                }
              }
            }
          }
        }

      }
    }
    m_userActionNow = null;
    return true;
  }

  /**
   * Same steps as delete but selects tasks by study ID. Returns the number of rows storage reports
   * deleted, or 0 for a null study ID. Errors are logged and rethrown as IMException after the
   * user action mark is cleared.
   */
  public static int deleteTasksForStudy (String studyUID) throws IMException {
    // wait while a task is being added
    while (m_addTaskNow) {
      try {
        Helper.TASKDINFOLOG("Suspend sleeps");
        Thread.sleep(200);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }
    m_userActionNow = "delete";
    synchronized (m_useractions) {
      // RETRY TREE
      synchronized (m_retryTree) {
        // DELAY TREE
        synchronized (m_delayTree) {
          // FUTURE TREE
          synchronized (m_futureTree) {
            // SCHEDULED TREES
            synchronized (m_scheduledTrees) {
              synchronized (m_jobIDTable) {
                synchronized (m_resourceThreadTable) {
                  int deleted = 0;
                  try {
                    Helper.DEBUG("NewTaskd", "MAINLOG delete is running for Study: " + studyUID);

                    if (studyUID == null) {
                      Helper.ERRORLOG("deleteTasksForStudy called with studyUID == null, doing nothing");
                      m_userActionNow = null;
                      return 0;
                    }

                    // SCHEDULED TREE
                    ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                    for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
                      TreeSet<TaskObject> actTree = treeIter.next().m_tree;
                      if (actTree.isEmpty()) {
                        continue;
                      }
                      for (Iterator<TaskObject> studyIter = actTree.iterator(); studyIter.hasNext();) {
                        TaskObject actTaskObj = studyIter.next();
                        if (actTaskObj.getTaskStudyId() != null && actTaskObj.getTaskStudyId().equals(studyUID)) {
                          tmpList.add(actTaskObj);
                          getDuplicateHandler().removeTaskObject(actTaskObj);
                          actTaskObj.runCleanup();
                        }
                      }

                    }

                    for (Iterator<TaskObject> tmpIter = tmpList.iterator(); tmpIter.hasNext();) {
                      TaskObject actTaskObj = tmpIter.next();
                      deleteFromScheduled(actTaskObj);
                      deleteFromJobTable(actTaskObj);
                    }
                    // RETRY TREE
                    deleteFromTreeByStudy(m_retryTree, studyUID);
                    // DELAY TREE
                    deleteFromTreeByStudy(m_delayTree, studyUID);
                    // FUTURE TREE
                    deleteFromTreeByStudy(m_futureTree, studyUID);
                    // SUSPENDED, FAILED
                    runCleanupByStudy(Queue.SUSPENDED, studyUID);
                    runCleanupByStudy(Queue.FAILED, studyUID);
                    // RUNNING
                    synchronized (m_threads) {
                      String except = getRunningTaskIDs();
                      deleted = getStorage().deleteByStudy(studyUID, except);
                    }
                  } catch (Throwable e) {
                    m_userActionNow = null;
                    Helper.ERRORLOG("NewTaskd", "Exception at delete: " + Helper.throwable2String(e));
                    throw new IMException(Helper.throwable2String(e));
                  }
                  m_userActionNow = null;
                  return deleted;
                }
              }
            }
          }
        }

      }
    }

  }

  /**
   * A subjob ID is read as "level_rest". The child is derived from the parent when its level is at
   * least the parent's and its rest starts with the parent's rest, or the parent has no rest.
   * Parent "1_a" accepts child "2_ab" (2 >= 1, "ab" starts with "a") and rejects "0_ab". A level
   * that does not parse counts as 0.
   */
  public static boolean isDerivedFrom(String childID, String parentID) {
    int childLevelPos = childID.indexOf('_');
    String childLevelStr;
    String childOther;
    if (childLevelPos == -1) {
      childLevelStr = childID;
      childOther = "";
    } else {
      childLevelStr = childID.substring(0, childLevelPos);
      childOther = childID.substring(childLevelPos + 1);
    }
    int childLevel = 0;
    try {
      childLevel = Integer.parseInt(childLevelStr);
    } catch (Throwable e) {
      // nothing here
    }

    int parentLevelPos = parentID.indexOf('_');
    String parentLevelStr;
    String parentOther;
    if (parentLevelPos == -1) {
      parentLevelStr = parentID;
      parentOther = "";
    } else {
      parentLevelStr = parentID.substring(0, parentLevelPos);
      parentOther = parentID.substring(parentLevelPos + 1);
    }
    int parentLevel = 0;
    try {
      parentLevel = Integer.parseInt(parentLevelStr);
    } catch (Throwable e) {
      // nothing here
    }

    if (childLevel >= parentLevel) {
      // it's good for level...
      if ("".equals(parentOther) || (childOther.startsWith(parentOther))) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * An idle worker is one whose thread is in a timed sleep and holds no task. Callers hold
   * m_threads, since this method does not lock it.
   */
  public static TaskThread findSleepingTaskThread() {
    for (Enumeration<TaskThread> eThread = m_threads.elements(); eThread.hasMoreElements();) {
      TaskThread taskThread = eThread.nextElement();
      if (taskThread.m_thread != null && taskThread.m_thread.getState() == Thread.State.TIMED_WAITING && taskThread.getTaskObj() == null) {
        return taskThread;
      }
    }
    return null;
  }

  /**
   * Names the worker "MyThread-" plus the counter and registers it under that name; a worker keeps
   * its name for life.
   */
  public static void addThread(TaskThread thread) {
    synchronized (m_threads) {
      String name = "MyThread-" + m_threadCounter;
      m_threads.put(name, thread);
      thread.setName(name);
      if (m_threadCounter >= (Integer.MAX_VALUE - 1)) {
        m_threadCounter = 0;
      } else {
        m_threadCounter++;
      }
    }
  }

  public static void removeThread(String threadName) {
    synchronized (m_threads) {
      m_threads.remove(threadName);
    }
  }

  /**
   * A null value adds just the separator, an empty field; any other value is SQL-encoded, because
   * writeInfo later places it inside quoted INSERT values.
   */
  public static void addToInfo(StringBuffer info, String toadd) {
    if (toadd == null) {
      info.append(Taskd.INFO_SEPARATOR);
    } else {
      info.append(Taskd.INFO_SEPARATOR + Helper.sqlEncode(toadd));
    }
  }

  /**
   * Returns a snapshot list, so callers can walk it after the lock is released.
   */
  public static List<TaskObject> getRunningTasks() {
    final List<TaskObject> tasks = new ArrayList<TaskObject>();
    synchronized (m_threads) {
      for (TaskThread thread : m_threads.values()) {
        TaskObject actTaskObj = thread.getTaskObj();
        if (actTaskObj != null) {
          tasks.add(actTaskObj);
        }
      }
    }
    return tasks;
  }

  /**
   * The visitor runs while m_threads is locked, so a slow visitor delays thread starts and worker
   * handovers.
   */
  public static void visitRunningTasks(TaskVisitor visitor) {
    synchronized (m_threads) {
      for (TaskThread thread : m_threads.values()) {
        TaskObject actTaskObj = thread.getTaskObj();
        if (actTaskObj != null) {
          visitor.visitTask(actTaskObj);
        }
      }
    }
  }

  /**
   * Tasks come in tree order (by head priority) and, within a tree, in the tree's own order. The
   * list is a snapshot.
   */
  public static List<TaskObject> getScheduledTasks() {
    final List<TaskObject> tasks = new ArrayList<TaskObject>();
    synchronized (m_scheduledTrees) {
      for (ScheduledTree actTree : m_scheduledTrees) {
        if (!actTree.m_tree.isEmpty()) {
          tasks.addAll(actTree.m_tree);
        }
      }
    }
    return tasks;
  }

  /**
   * Copies the tree under its own lock; the copy can be read without holding the lock.
   */
  private static List<TaskObject> getTasksFromTree(TreeSet<TaskObject> tree) {
    final List<TaskObject> tasks = new ArrayList<TaskObject>();
    synchronized (tree) {
      tasks.addAll(tree);
    }
    return tasks;
  }

  /**
   * Returns a list of tasks: the RETRY queue
   */
  public static List<TaskObject> getRetryTasks() {
    return getTasksFromTree(m_retryTree);
  }

  @Deprecated
  public static int writeInfo(Session session, String[] fields, String type, Properties filters, String jobID) {
    boolean isComplete = true;
    String queueInString = filters.getProperty("1QUE");
    boolean matchAll = (queueInString == null);
    Queue queue = Queue.SCHEDULED;
    if (!matchAll) {
      if (queueInString.equals(IMTypequ.FAILED)) {
        queue = Queue.FAILED;
      } else if (queueInString.equals(IMTypequ.SUSPENDED)) {
        queue = Queue.SUSPENDED;
      } else if (queueInString.equals(IMTypequ.SCHEDULED)) {
        queue = Queue.SCHEDULED;
      } else if (queueInString.equals(IMTypequ.RUNNING)) {
        queue = Queue.RUNNING;
      } else if (queueInString.equals(IMTypequ.RETRY)) {
        queue = Queue.RETRY;
      }
    }
    //*** READ TASKLIMITS.CONF
    int limitMemory = MAXSUSPENDEDNUM;
    int limitFile = 500;
    String fileName = "tasklimits.conf";
    DualPropsConfigReader propsReader = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/" + fileName, IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileName);
    try {
      limitMemory = Integer.parseInt(propsReader.getProperty("limitmemory", "" + MAXSUSPENDEDNUM));
    } catch (Throwable th) {
      Helper.ERRORLOG("couldn't parse memory limit:" + propsReader.getProperty("limitmemory", "" + MAXSUSPENDEDNUM));
    }
    try {
      limitFile = Integer.parseInt(propsReader.getProperty("limitfile", "" + limitFile));
    } catch (Throwable th) {
      Helper.ERRORLOG("couldn't parse file limit:" + propsReader.getProperty("limitfile", "" + limitFile));
    }
    Helper.DEBUG("limitmemory:" + limitMemory + " ,limitfile:" + limitFile);

    int lineCou = 0;
    int lineCouFile = 0;

    String table = IMEnvBase.getEnv("JOBTBL");
    if ("Subjob".equals(type)) {
      table = IMEnvBase.getEnv("SUBJOBTBL");
    } else if ("Task".equals(type)) {
      table = IMEnvBase.getEnv("TASKTBL");
    }
    try {
      Statement st = IMEnv.getDB().createStatement();
      // The table is emptied before anything is read, so a failure later leaves it empty or partly
      // filled.
      st.executeUpdate("TRUNCATE TABLE " + table);
    } catch (SQLException sqlEx) {
      Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Deleting table " + table + "): " + Helper.throwable2String(sqlEx));
      return 2;
    }

    StringBuffer content = new StringBuffer();
    Helper.DEBUG("JobWrite type:" + type + " Queue filter:" + queue.getName());

    // In the Task view the memory cap is checked only after each group of queues is written. A
    // group that crosses it is still written in full, and the result is only marked incomplete.
    if ("Task".equals(type)) {
      if (matchAll || Queue.RUNNING == queue) {
        Helper.DEBUG("JobWrite Running matches");
        List<TaskObject> runningTasks = getRunningTasks();
        for (TaskObject actTaskObj : runningTasks) {
          try {
            if (actTaskObj.checkFilters(session, filters, Queue.RUNNING)) {
              content.append(actTaskObj.getInfo(fields, Queue.RUNNING) + "\n");
              lineCou++;
            }
          } catch (Throwable e) {
            Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Running): " + Helper.toString(e));
            Helper.ERRORLOG("NewTaskd.writeInfoFile", "filename: " + actTaskObj.generateFileName());
          }
        }
      }
      if (lineCou >= limitMemory) {
        isComplete = false;
      } else {
        if (matchAll || Queue.SCHEDULED == queue) {
          Helper.DEBUG("JobWrite Scheduled matches");
          List<TaskObject> scheduledTasks = getScheduledTasks();
          for (TaskObject actTaskObj : scheduledTasks) {
            try {
              if (actTaskObj.checkFilters(session, filters, Queue.SCHEDULED)) {
                content.append(actTaskObj.getInfo(fields, Queue.SCHEDULED) + "\n");
                lineCou++;
              }
            } catch (Throwable e) {
              Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Scheduled): " + Helper.toString(e));
              Helper.ERRORLOG("NewTaskd.writeInfoFile", "filename: " + actTaskObj.generateFileName());
            }
          }
        } // queue is Scheduled
        if (matchAll || Queue.RETRY == queue) {
          Helper.DEBUG("JobWrite Retry matches");
          List<TaskObject> retryTasks = getRetryTasks();
          for (TaskObject actObj : retryTasks) {
            try {
              if (actObj.checkFilters(session, filters, Queue.RETRY)) {
                content.append(actObj.getInfo(fields, Queue.RETRY) + "\n");
                lineCou++;
              }
            } catch (Throwable e) {
              Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Retry): " + Helper.toString(e));
              Helper.ERRORLOG("NewTaskd.writeInfoFile", "filename: " + actObj.generateFileName());
            }
          }
        } // queue is Retry
        if (lineCou >= limitMemory) {
          isComplete = false;
        }
      }
      // Stored queues share the file cap: failed rows count first, and suspended rows use what is
      // left.
      if ((matchAll || Queue.FAILED == queue) && lineCouFile < limitFile) {
        Helper.DEBUG("JobWrite Failed matches");
        InfoResultObject res = Taskd.getInfoFromDir(session, Queue.FAILED, fields, lineCouFile, limitFile, filters);
        content.append(res.getContent());
        lineCouFile = res.getLineCou();
      }
      if ((matchAll || Queue.SUSPENDED == queue) && lineCouFile < limitFile) {
        Helper.DEBUG("JobWrite Suspended matches");
        InfoResultObject res = Taskd.getInfoFromDir(session, Queue.SUSPENDED, fields, lineCouFile, limitFile, filters);
        content.append(res.getContent());
        lineCouFile = res.getLineCou();
      }
      if (lineCouFile >= limitFile) {
        isComplete = false;
      }

    } else {
      // that's JOB/SUBJOB type:
      Helper.DEBUG("Job/Subjob Write runs");

      // Keyed by job ID in the Job view and by the combined "job__$$__subjob" ID otherwise, as the
      // split below shows. Each key maps a field id to its set of distinct values.
      Hashtable<String, Hashtable<String, Set<String>>> values = new Hashtable<String, Hashtable<String, Set<String>>>();

      // With no aggregated field requested nothing is collected, and the Job or Subjob view writes
      // no lines.
      if (isThereAggregated(fields)) {
        if (matchAll || Queue.RUNNING == queue) {
          Helper.DEBUG("JobWrite Running matches");

          synchronized (m_jobIDTable) {
            synchronized (m_threads) {
              for (Enumeration<TaskThread> eThread = m_threads.elements(); eThread.hasMoreElements();) {
                TaskThread thread = eThread.nextElement();
                TaskObject actTaskObj = thread.getTaskObj();
                if (actTaskObj != null) {
                  if (jobID == null || jobID.equals(actTaskObj.getJobID())) {
                    try {
                      if (actTaskObj.checkFilters(session, filters, Queue.RUNNING)) {
                        actTaskObj.getAggregatedInfo(values, fields, Queue.RUNNING, type);
                        lineCou++;
                      }
                    } catch (Throwable e) {
                      Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Running): " + Helper.toString(e));
                      Helper.ERRORLOG("NewTaskd.writeInfoFile", "filename: " + actTaskObj.generateFileName());
                    }
                  }
                }
              }
            }
          }
        }
        if (lineCou >= limitMemory) {
          isComplete = false;
        } else {
          if (matchAll || Queue.SCHEDULED == queue) {
            Helper.DEBUG("JobWrite Scheduled matches");

            synchronized (m_scheduledTrees) {
              synchronized (m_jobIDTable) {
                // Unlike the Task view, these loops stop as soon as the memory cap is reached.
                for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext() && lineCou < limitMemory;) {
                  TreeSet<TaskObject> actTree = treeIter.next().m_tree;
                  if (actTree.isEmpty()) {
                    continue;
                  }
                  for (Iterator<TaskObject> objIter = actTree.iterator(); objIter.hasNext() && lineCou < limitMemory;) {
                    TaskObject actTaskObj = objIter.next();
                    if (jobID != null && !jobID.equals(actTaskObj.getJobID())) {
                      continue;
                    }
                    try {
                      if (actTaskObj.checkFilters(session, filters, Queue.SCHEDULED)) {
                        actTaskObj.getAggregatedInfo(values, fields, Queue.SCHEDULED, type);
                        lineCou++;
                      }
                    } catch (Throwable e) {
                      Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Scheduled): " + Helper.toString(e));
                      Helper.ERRORLOG("NewTaskd.writeInfoFile", "filename: " + actTaskObj.generateFileName());
                    }
                  }
                }
              }
            }
          }
          if (matchAll || Queue.RETRY == queue) {
            Helper.DEBUG("JobWrite Retry matches");

            synchronized (m_retryTree) {
              synchronized (m_jobIDTable) {
                for (Iterator<TaskObject> iter = m_retryTree.iterator(); iter.hasNext() && lineCou < limitMemory;) {
                  TaskObject actObj = iter.next();
                  if (jobID != null && !jobID.equals(actObj.getJobID())) {
                    continue;
                  }
                  try {
                    if (actObj.checkFilters(session, filters, Queue.RETRY)) {
                      actObj.getAggregatedInfo(values, fields, Queue.RETRY, type);
                      lineCou++;
                    }
                  } catch (Throwable e) {
                    Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Retry): " + Helper.toString(e));
                    Helper.ERRORLOG("NewTaskd.writeInfoFile", "filename: " + actObj.generateFileName());
                  }
                }
              }
            }
          }

          if (lineCou >= limitMemory) {
            isComplete = false;
          }
        }
        synchronized (m_jobIDTable) {
          // type is Job or Subjob!
          if ((matchAll || Queue.FAILED == queue) && lineCouFile < limitFile) {
            Helper.DEBUG("JobWrite Failed matches");
            lineCouFile = Taskd.getAggregatedInfoFromDir(session, values, Queue.FAILED, fields, type, jobID, lineCouFile, limitFile, filters);
          }
          if ((matchAll || Queue.SUSPENDED == queue) && lineCouFile < limitFile) {
            Helper.DEBUG("JobWrite Suspended matches");
            lineCouFile = Taskd.getAggregatedInfoFromDir(session, values, Queue.SUSPENDED, fields, type, jobID, lineCouFile, limitFile, filters);
          }
        } // job table synch ends
        if (lineCouFile >= limitFile) {
          isComplete = false;
        }

      }

      // One line per collected key. "1SNO" writes the number of distinct values, "1DAT" keeps the
      // smallest value in string order, other aggregated fields join their values with "; ", and
      // "1RPR" comes from the job table. For "1DAT" values "x2" then "x1": aggr becomes "x2; ",
      // then "x1" sorts before it, so aggr becomes "x1; ", and the trailing "; " is cut, giving
      // "x1".
      synchronized (m_jobIDTable) {
        for (Enumeration<String> eID = values.keys(); eID.hasMoreElements();) {
          String ID = eID.nextElement();
          Hashtable<String, Set<String>> valSetJob = values.get(ID);
          String actjobID;
          String subjobID;
          // get Data for the current job object:
          if ("Job".equals(type)) {
            actjobID = ID;
            subjobID = null;
          } else {
            actjobID = getJobIDFromFullID(ID);
            subjobID = getSubJobIDFromFullID(ID);
          }

          if (jobID != null && !jobID.equals(actjobID)) {
            continue;
          }
          JobIDTableObject jobObj = m_jobIDTable.get(actjobID);
          SubjobIDTableObject subjobObj = null;
          if (jobObj != null && subjobID != null) {
            subjobObj = (SubjobIDTableObject) jobObj.getSubjobIDTable().get(subjobID);
          }
          for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (isAggregated(field)) {
              int numValues = 0;
              String aggr = "";
              if (valSetJob != null) {
                Set<String> valSet = valSetJob.get(field);
                if (valSet != null) {
                  numValues = valSet.size();
                  if (!"1SNO".equals(field)) {
                    for (Iterator<String> iter = valSet.iterator(); iter.hasNext();) {
                      if ("1DAT".equals(field)) {
                        String value = iter.next();
                        if ("".equals(aggr) || (value.compareTo(aggr) < 0)) {
                          aggr = value + "; ";
                        }
                      } else {
                        aggr += (String) iter.next() + "; ";
                      }
                    } // aggregation of 1 value ends

                  } // the value is not 1SNO
                }
              } // end of "value is set" for jobstr
              if ("1SNO".equals(field)) {
                Taskd.addToInfo(content, "" + numValues);
              } else {
                // cut the last '; '
                if (aggr.length() >= 2) {
                  aggr = aggr.substring(0, aggr.length() - 2);
                }
                Taskd.addToInfo(content, aggr);
              }
            } // aggr. value
            else if ("1RPR".equals(field)) {
              // The subjob's relative priority wins unless it holds Integer.MAX_VALUE; otherwise
              // the job's is used, or 0 when the job is unknown.
              int relpri = 0;
              if (subjobObj != null && subjobObj.getRelPriority() != Integer.MAX_VALUE) {
                relpri = subjobObj.getRelPriority();
              } else if (jobObj != null) {
                relpri = jobObj.getRelPriority();
              }
              Taskd.addToInfo(content, "" + relpri);
            } // hard coded 1RPR
            else {
              Taskd.addToInfo(content, "Undefined");
            } // not aggregated values (when aggr. is not set / not a job)

          } // end of "for" (field)
          content.append("\n");
        } // end of "for" (jobID)

      } // job table synch ends
    }

    // end of "Job,Subjob " part

    try {
      // Every line becomes one INSERT with its values in single quotes, sent in batches of up to
      // 20 statements. 45 lines give batches of 20, 20 and 5. Date fields expand into two quoted
      // values from parseDateTime. Each line's leading separator is dropped before splitting on
      // tabs.
      boolean[] isDate = new boolean[fields.length];
      String update = " INSERT INTO " + table + " ( ";
      String fieldsStr = "";
      TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

      for (int i = 0; i < fields.length; i++) {
        fieldsStr += "," + tb.getDbName(fields[i]);
        isDate[i] = IMType.getTypeForColid(fields[i]) instanceof IMTypeDA_TM;

      }
      update += fieldsStr.substring(1) + ") values (";
      StringTokenizer lines = new StringTokenizer(content.toString(), "\n");
      while (lines.hasMoreTokens()) {
        Statement stat = IMEnv.getDB().createStatement();
        int k = 0;
        for (; k < 20 && lines.hasMoreTokens(); k++) {
          String line = lines.nextToken();
          if (line.length() < 1) {
            continue;
          }
          String command = update;
          line = line.substring(1);
          IMStringTokenizer values = new IMStringTokenizer(line, '\t');
          int fi = 0;
          while (values.hasMoreTokens()) {
            String value = values.nextToken();
            if (fi > 0) {
              command += ",";
            }
            if (fi < fields.length && isDate[fi]) {
              String[] datetime = IMTypeDA_TM.parseDateTime(value);
              command += "'" + datetime[0] + "','" + datetime[1] + "'";
            } else {
              command += "'" + value + "'";
            }
            fi++;
          }
          command += ")";
          Helper.DEBUG("NewTaskd writeInfo command:" + command);
          stat.addBatch(command);

        } // end of the for (k..)
        stat.executeBatch();

      } // end of the for (token lines)
    } catch (SQLException sqlEx) {
      Helper.ERRORLOG("NewTaskd.writeInfoFile (Job/Subjob)", "EXCEPTION (Writing table " + table + "): " + Helper.throwable2String(sqlEx));
      return 2;
    }

    // 1 tells the caller the listing was cut at one of the limits.
    if (isComplete) {
      return 0;
    } else {
      return 1;
    }

  }

  /**
   * Returns the job's stored properties as "#key=value" pairs in Properties enumeration order, or
   * an empty string for an unknown job or on error.
   */
  public static String getJobInfo(String jobID) {
    String jobInfo = "";
    try {
      synchronized (m_jobIDTable) {
        JobIDTableObject jobObj = (JobIDTableObject) m_jobIDTable.get(jobID);
        if (jobObj != null) {
          Properties props = jobObj.getJobInfo();
          if (props != null) {
            for (Enumeration<?> eProps = props.keys(); eProps.hasMoreElements();) {
              String actProp = (String) eProps.nextElement();
              String value = props.getProperty(actProp);
              if (value != null) {
                jobInfo += "#" + actProp + "=" + value;
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      Helper.ERRORLOG("Taskd.getJobInfo", "EXCEPTION: " + Helper.throwable2String(ex));
    }
    return jobInfo;
  }

  /**
   * An unknown job gives "0".
   */
  public static String getRelPriority(String jobID) {
    int relPri = 0;
    synchronized (m_jobIDTable) {
      JobIDTableObject jobObj = (JobIDTableObject) m_jobIDTable.get(jobID);
      if (jobObj != null) {
        relPri = jobObj.getRelPriority();
      }
    }
    return "" + relPri;
  }

  /**
   * Moves the row to FAILED under a newly generated name. A failed move is only logged, so callers
   * go on with their clean-up either way.
   */
  public static void moveToFailed(TaskObject taskObj, Queue fromQueue) {
    Helper.ERRORLOG("NewTaskd.main loop", "File: " + taskObj.getOrigFileName() + " moved to FAILED");
    try {
      if (!taskObj.moveFile(fromQueue, Queue.FAILED, true)) {
        Helper.ERRORLOG("NewTaskd.main loop", "getNewObjectForTask: File cannot be moved: " + taskObj.getActFileName());
      }
    } catch (IOException e) {
      Helper.ERRORLOG("NewTaskd.main loop", "getNewObjectForTask: File cannot be moved: " + taskObj.getActFileName() + " EXCEPTION: " + Helper.throwable2String(e));
    }
  }

  /**
   * Returns true if there is an item that was found to start.
   */
  private static boolean checkAndStartFromTree(TreeSet<TaskObject> tree, Queue fromQueue, boolean withoutCheck, int limit) {
    if (isStopped()) {
      Helper.DEBUG("Taskd is stopped, no starting from queue:" + fromQueue.getName());
      return false;
    }
    boolean made = false;
    try {
      synchronized (tree) {
        if (!tree.isEmpty()) {
          TaskObject actObj = tree.first();
          for (int i = 0; i < limit && actObj != null; i++) {
            // the tree is ordered by date, so if the first object's time is not over, no other's is
            if (!withoutCheck && !actObj.timeOver()) {
              actObj = null;
            } else {
              made = true;
              Helper.TASKDINFOLOG("MAINLOG Got task from " + fromQueue.getName() + ": " + actObj.getActFileName());
              // pollFirst takes the head out of the tree, so a task is released only once even if
              // a later step fails.
              actObj = tree.pollFirst();
              Helper.DEBUG("MAINLOG Got task from (pollfirst) " + fromQueue.getName() + ": " + actObj.getActFileName());
              if (Queue.RETRY.equals(fromQueue)) {
                int add = getDuplicateHandler().checkTaskObject(actObj, false);
                if (add != 0) {
                  if (add == 2) {
                    String newcont = actObj.generateContent();
                    getStorage().modifyContent(actObj.getActFileName(), newcont);
                    Helper.DEBUG("collapse: new content generated (task:" + actObj.getActFileName() + ") : " + newcont);
                  }
                  if (!actObj.moveFile(fromQueue, Queue.SCHEDULED, true)) {
                    throw new Throwable("couldn't rename " + fromQueue.getName() + "/" + actObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + actObj.getActFileName());
                  }
                  startOrPutIntoScheduledTree(actObj);
                } else {
                  Helper.TASKDINFOLOG("Task (" + actObj.getTaskID() + ") is collapsed when coming back from retry: ");
                  // delete from db
                  deleteFromJobTable(actObj);
                  actObj.deleteFile(Queue.RETRY);
                  getDuplicateHandler().cleanupIfNeeded(actObj);
                }

              } else {
                if (!actObj.moveFile(fromQueue, Queue.SCHEDULED, true)) {
                  throw new Throwable("couldn't rename " + fromQueue.getName() + "/" + actObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + actObj.getActFileName());
                }
                startOrPutIntoScheduledTree(actObj);
              }
              if (!tree.isEmpty()) {
                actObj = tree.first();
              } else {
                actObj = null;
              }
            }

          }// for ends
        } // end of if (tree is not empty);
      } // synch tree

    } catch (Throwable th) {
      Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in " + fromQueue.getName() + " tree HANDLING: " + Helper.throwable2String(th));

    }
    return made;
  }

  /**
   * Builds the name suffix that createTaskObjectFromName parses back: a JavaClass delayed 30 s
   * with post-collapse gives the kind's text plus "_delaypost_30", and a normal task with
   * post-collapse gives the kind's text plus "_post". Seconds of -1 are left out.
   */
  public static String getClassnameOldFormat(TaskType taskType, TimeType timeType, boolean isPostCollapse) {
    String name = taskType.getStringRep();
    if (!TimeType.TimeMode.normal.equals(timeType.getTimeMode())) {
      name += "_" + timeType.getTimeMode().name();
      if (isPostCollapse) {
        name += "post";
      }
      if (timeType.getSeconds() != -1) {
        name += "_" + timeType.getSeconds();
      }
    } else if (isPostCollapse) {
      name += "_post";
    }
    return name;
  }

  /**
   * Returns the taskName of the created task, or null if it couldn't be added.
   *
   * The priority is the value of <code>priorityType</code> in priorities.cfg (9999 if not set)
   * plus the value of <code>deltaType</code> in priorities.cfg, limited to [0..9999].
   */
  public static String addTask(String priorityType, String command, TaskType taskType, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo, int relPriority) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    while (m_initialize) {
      try {
        Helper.DEBUG("Addtask sleeps");
        Thread.sleep(500);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }

    if (taskType == null) {
      taskType = TaskType.JavaClass;
    }
    if (timeType == null) {
      timeType = new TimeType(TimeType.TimeMode.normal);
    }
    if (collType == null) {
      collType = TaskCollapseType.Normal;
    }

    // read priorities.cfg
    DualPropsConfigReader priCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/priorities.cfg", IMEnvBase.getEnv("TASKD_HOME") + "/priorities.cfg");
    IMProperties priProps = priCfg.getProperties();

    // calculate priority from cfg + delta - sum
    int priority = 9999;
    if (priorityType != null) {
      // if priorityType is not defined, the prio default value will be 9999
      String basePri = priProps.getProperty(priorityType, "9999");
      try {
        priority = Integer.parseInt(basePri);
      } catch (NumberFormatException e) {
        Helper.ERRORLOG("Strange priority for " + priorityType + " :" + basePri);
      }
    }

    if (deltaType != null) {
      String deltaPri = priProps.getProperty(deltaType);
      if (deltaPri != null) {
        try {
          priority += Integer.parseInt(deltaPri);
        } catch (NumberFormatException e) {
          Helper.ERRORLOG("Strange delta priority for " + deltaType + " :" + deltaPri);
        }
      }
    }

    if (priority > 9999) {
      priority = 9999;
    } else if (priority < 0) {
      priority = 0;
    }

    // calculate taskID (date)
    // for preventing unique contraint violation, should be same TaskID & JobID (sync)
    long dateMilli = System.currentTimeMillis();
    String date = Helper.longToDateTime(dateMilli);

    String taskID;
    // The task ID is the date followed by "-D" and a counter, so tasks created in the same
    // millisecond stay unique.
    synchronized (m_taskidCouSynch) {
      taskID = date + "-D" + m_taskidCou++;
    }

    // generated job id: JD<millis>-<counter>, prefixed with the server id if set
    if (jobID == null) {
      synchronized (m_jobidCouSynch) {
        jobID = "JD" + dateMilli + "-" + m_jobidCou++;
      }
      if (m_servername != null) {
        jobID = m_servername + "-" + jobID;
      }
      Helper.DEBUG("Generated jobid:" + jobID);
    }

    // set subjobID = 0 temparerly
    if (subjobID == null)
    {
      subjobID = "0";
    }

    // The task starts with an empty name and retry 0; the name is then generated from its fields,
    // so it is in the layout createTaskObjectFromName reads.
    TaskObject taskObject = new TaskObject("", priority, date, taskType, jobID, subjobID, relPriority, taskID, 0, timeType, (TaskCollapseType.Post.equals(collType)));

    // generate taskname, and set it in taskObject
    taskObject.generateAndSetFileName();

    // create taskcontent with jobinfo
    String taskContent = "";
    // The content is the command line followed by the job info line, each ended with a newline; a
    // null part is left out.
    if (command != null) {
      taskContent += command + "\n";
    }
    if (jobInfo != null) {
      taskContent += jobInfo + "\n";
    }
    return addTaskCommonPart(taskObject, taskContent);
  }

  /**
   * Rebuilds the task from its name and adds it with the given content. An unparsable name is
   * logged and the task dropped, and the method returns normally, so callers go on as if it were
   * added.
   */
  public static void addTask(String taskName, String taskContent) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    while (m_initialize) {
      try {
        Helper.DEBUG("Addtask (2) sleeps");
        Thread.sleep(500);
      } catch (InterruptedException e) {
        Helper.defaultCatch(e);
      }
    }
    TaskObject taskObject = Taskd.createTaskObjectFromName(taskName);
    if (taskObject == null) {
      Helper.ERRORLOG("Couldn't create task object from the name '" + taskName + "'");
      return;
    }
    addTaskCommonPart(taskObject, taskContent);
  }

  /**
   * Shared tail of both addTask forms. m_addTaskNow is set for the whole call, so user actions
   * wait. Normally the task passes the duplicate check, is stored in its SCHEDULED, DELAY or
   * FUTURE queue, and is taken into memory. When overloaded, stopped or during a user action, it
   * is only stored in UNPROCESSED for the main loop to add later. Returns the task name, or null
   * on any error.
   */
  private static String addTaskCommonPart(TaskObject taskObject, String taskContent) {
    m_addTaskNow = true;
    // load paarameters into taskObject
    taskObject.loadFromTaskContent(taskContent);
    String taskName = taskObject.getActFileName();

    String syui = null;
    String peer = null;
    String scriptName = null;
    String jobid = null;
    String subjobid = null;
    String taskid = null;
    String pname = null;
    String pid = null;
    String accno = null;
    int pri = 0;
    int relpri = 0;

    try {
      taskObject.generateScriptNameAndArgumentsFromCommand();

      // write into task db
      if (Taskd.getStorage() instanceof MySQLStorage) {
        syui = taskObject.getTaskStudyId();
        peer = taskObject.getTaskPeer();
        scriptName = taskObject.getTaskScriptClassName();

        jobid = taskObject.getJobID();
        subjobid = taskObject.getSubjobID();
        taskid = taskObject.getTaskID();
        pname = taskObject.getScriptProperty("1PNA");
        pid = taskObject.getScriptProperty("1PID");
        accno = taskObject.getScriptProperty("1ACC");
        pri = taskObject.getTaskPriority();
        relpri = taskObject.getTaskRelPriority();
      }

      String contentWrite = taskContent.replaceAll("(\\r|\\n)", "");
      if (contentWrite.length() > 200) {
        contentWrite = contentWrite.substring(0, 200) + "[...]";
      }
      Helper.TASKDINFOLOG(" TASK ADDED TO TASKD: Script Class Name:" + scriptName + " Task Content:" + contentWrite + " Task Actual Name:" + taskName+" Rel.Priority:"+taskObject.getTaskRelPriority());

      // if collapse is on and duplicate exists, or overload is on, or some user action
      if (!isOverloaded() && m_userActionNow == null && !isStopped()) {
        // modified content is set if tasks are modified while adding
        int add = getDuplicateHandler().checkTaskObject(taskObject, true);
        // 0 means the task collapsed into an existing one and is not stored; 2 means it survives
        // with content rebuilt from its merged state.
        if (add != 0) {
          if (add == 2) {
            taskContent = taskObject.generateContent();
            Helper.DEBUG("collapse: new content generated (task:" + taskObject.getActFileName() + ") : " + taskContent);
          }
          // calculate new Queue from timeType
          Queue toQueue = Queue.SCHEDULED;
          if (TimeType.TimeMode.delay.equals(taskObject.getTimetype().getTimeMode())) {
            toQueue = Queue.DELAY;
            taskObject.calcFutureRunningTime(taskObject.getTimetype().getSeconds());
          } else if (TimeType.TimeMode.future.equals(taskObject.getTimetype().getTimeMode())) {
            toQueue = Queue.FUTURE;
            taskObject.calcFutureRunningTime(taskObject.getTimetype().getSeconds());
          }

          // initialize modified flag
          taskObject.setModifiedContent(false);

          // here this taskcontent goes to a SCHEDULED/DELAY/FUTURE queue
          getStorage().addTask(toQueue, taskName, taskContent, scriptName, syui, peer, jobid, subjobid, taskid, pname, pid, accno, pri, relpri);

          // check if modified in the meantime...
          if (taskObject.isModifiedContent()) {
            taskObject.setModifiedContent(false);
            String newcont = taskObject.generateContent();
            Helper.DEBUG("collapse: changed in the meantime, update (task:" + taskObject.getActFileName() + ") : " + newcont);
            if (!getStorage().modifyContent(taskObject.getActFileName(), newcont)) {
              Helper.TASKDINFOLOG("collapse: could not modify content after creation, task is : " + taskObject.getActFileName());
            }
          }

          // 'processing in memory' begins here:
          processTaskObj(taskObject, toQueue, toQueue);


        } else {
          Helper.TASKDINFOLOG("Task (" + taskObject.getTaskID() + ") collapsed at birth (not really added): " + taskContent);
          getDuplicateHandler().cleanupIfNeeded(taskObject);
        }
      } else {
        Helper.DEBUG("user action / overload / stopped happens while adding task, action:" + m_userActionNow + " overload:" + isOverloaded() + " stopped:" + isStopped());
        // here this taskcontent goes to the UNPROCESSED queue
        getStorage().addTask(Queue.UNPROCESSED, taskName, taskContent, scriptName, syui, peer, jobid, subjobid, taskid, pname, pid, accno, pri, relpri);
      }
    } catch (Throwable ex) {
      Helper.defaultCatch(ex);
      m_addTaskNow = false;
      return null;
    }
    m_addTaskNow = false;
    return taskName;
  }

  // returns number of tasks in memory (used for overload detection):
  public static int calcNoOfTasksInMemory() {
    int num = 0;
    num += m_retryTree.size();
    num += m_delayTree.size();
    num += m_futureTree.size();
    // running tasks
    num += m_threads.size();
    synchronized (m_scheduledTrees) {
      for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
        TreeSet<TaskObject> actTree = treeIter.next().m_tree;
        num += actTree.size();
      }
    }
    return num;
  }

  public static void main(String argv[]) {
    try {
      Helper.DEBUG("NewTaskd.main", "---------------------------------------   Runs  ujbuu52 ----------------------------------------");
      // Keeps addTask callers waiting until the structures below exist.
      m_initialize = true;
      fileStorage = new FileStorage();
      try {
        // Without the database storage the daemon cannot run, so it exits with -1.
        dbStorage = new MySQLStorage();
      } catch (SQLException e) {
        Helper.ERRORLOG("couldn't create MYSQLStorage, exiting!");
        e.printStackTrace();
        System.exit(-1);
      }

      // create runjava queue
      try {
        new File(IMEnvBase.getEnv("TASKD_RUNJAVACMDQUEUE")).mkdirs();
      } catch (Throwable th) {
        Helper.defaultCatch(th);
      }

      // export taskd to other modules:
      TaskdFacade taskdFacade = new TaskdFacadeImpl();
      if (Connector.isTracing()) {
        taskdFacade = new TaskdFacadeDebug(taskdFacade);
      }
      TaskdFacade.Caller.setLocal(taskdFacade);
      try {
        RMIPublisher.getInstance().export(new TaskdExporter(taskdFacade));
        System.out.println("Taskd exported to RMI");
      } catch (Exception ex) {
        System.err.println("Can't export taskd to RMI... exiting");
        ex.printStackTrace();
        System.exit(-1);
      }
      try {
        WebSocketPublisher.getInstance().exportTaskdFacade(taskdFacade);
        System.out.println("Taskd exported to WebSocket");
      } catch (Exception ex) {
        System.err.println("Can't export taskd to WebSocket... exiting");
        ex.printStackTrace();
        System.exit(-1);
      }

      // TASKD_CONF may be unset, which leaves RC empty. Each parseInt below then throws on a null
      // value and the default stays.
      String strTaskdRc = IMEnvBase.getEnv("TASKD_CONF");
      IMProperties RC = new IMProperties();
      if (strTaskdRc != null) {
        RC.recRead(strTaskdRc);
      }
      Helper.DEBUG("CONNECTIONCOUNT:" + IMEnv.getConnectionCount());
      try {
        ResourceManager.initFromFile("resources.cfg");
        ResourceManager.initFromFile("deviceResources.cfg");

        try {
          m_overloadTrueNum = Integer.parseInt(RC.getProperty("OVERLOAD_TRUE"));
          Helper.DEBUG("overload true number in taskd.cfg:" + m_overloadTrueNum);
        } catch (Throwable e) {
          // nothing (use default value)
        }
        try {
          m_overloadFalseNum = Integer.parseInt(RC.getProperty("OVERLOAD_FALSE"));
          Helper.DEBUG("overload false number in taskd.cfg:" + m_overloadFalseNum);
        } catch (Throwable e) {
          // not so important
        }

        if (RC.getProperty("OVERLOAD_MAILGROUP") != null) {
          m_overloadMailGroup = RC.getProperty("OVERLOAD_MAILGROUP");
          Helper.DEBUG("overload mail group in taskd.cfg:" + m_overloadMailGroup);
        }

        try {
          m_infologSeconds = Integer.parseInt(RC.getProperty("INFOLOG_SECONDS", "" + DEFAULT_INFOLOG_SECONDS));
        } catch (NumberFormatException e) {
          Helper.defaultCatch(e);
        }

        // The trees, tables and thread map are created only here, so every method that touches
        // them depends on main having got this far.
        m_treeHash = new Hashtable<String, ScheduledTree>();
        m_scheduledTrees = new TreeSet<ScheduledTree>(COMPARATORTREEPRI);
        m_retryTree = new InfoTreeSet<TaskObject>(COMPARATORDATE, Queue.RETRY);
        m_delayTree = new InfoTreeSet<TaskObject>(COMPARATORDATE, Queue.DELAY);
        m_futureTree = new InfoTreeSet<TaskObject>(COMPARATORDATE, Queue.FUTURE);

        m_jobIDTable = new Hashtable<String, JobIDTableObject>();

        m_resourceThreadTable = new Hashtable<String, ResourceThreadObject>();

        m_threads = new Hashtable<String, TaskThread>();

        // The first clean-up of old jobs and empty trees is due JOBTABLELOOKMINUTES after start.
        m_nextJobTableLook = new GregorianCalendar();
        m_nextJobTableLook.add(Calendar.MINUTE, JOBTABLELOOKMINUTES);

        TaskInfoObject.main(null);
        RmiSubstituteIfaceObject.main(null);

        // recover taskd state:
        // scheduled, delay and future tasks go back to the unprocessed queue
        String fromQueues = "'" + Queue.SCHEDULED.getName() + "', '" + Queue.DELAY.getName() + "', '" + Queue.FUTURE.getName() + "'";
        getStorage().move(null, null, null, null, fromQueues, Queue.UNPROCESSED);

      } catch (Throwable e) {
        Helper.ERRORLOG("NewTaskd.main init", "MAINLOG EXCEPTION: " + Helper.toString(e));
      }
      // Initialization is over: addTask stops waiting, and the runjava command handler starts on
      // its own thread.
      m_initialize = false;
      new Thread(new TaskdRunjavacmdHandler()).start();
      try {
        // Reloads the retry tree from the RETRY queue without moving any rows.
        Taskd.processTasksFromQueue(Queue.RETRY, false, 0);
        int suspendedLimit = Taskd.MAXSUSPENDEDNUM;
        try {
          suspendedLimit = Integer.parseInt(RC.getProperty("MAX_SUSPENDED_GUI"));
          Helper.DEBUG("suspendedLimit number in taskd.cfg:" + suspendedLimit);
        } catch (Throwable e) {
          // nothing (use default value)
        }
        if (!getStorage().fillInfoObjects(suspendedLimit)) {
          Helper.ERRORLOG("Initial filling of info objects failed!");
        }
      } catch (Throwable e) {
        Helper.ERRORLOG("NewTaskd.main init (part 2)", "MAINLOG EXCEPTION: " + Helper.toString(e));
      }

      boolean wasStopped = false;
      // Each pass either handles a stop or does one round of work: read new tasks, release due
      // tasks, clean up periodically, sleep, and check overload.
      while (!wasStopped) {
        if (isStopped()) {
          // After 240 passes of about 500 ms each, main stops waiting for busy workers and shuts
          // down anyway.
          if (++m_stopCounter >= 240) {
            wasStopped = true;
            Helper.TASKDINFOLOG("Taskd: Enough waiting for threads, Finished working");
            continue;
          }
          try {
            Helper.TASKDINFOLOG("Taskd: Stopped");
            synchronized (m_threads) {
              if (m_threads.isEmpty()) {
                wasStopped = true;
                Helper.TASKDINFOLOG("Taskd: Finished working");
              } else {
                boolean runs = false;
                for (Enumeration<TaskThread> eThread = m_threads.elements(); eThread.hasMoreElements();) { 
                  TaskThread thread = eThread.nextElement();
                  TaskObject actTaskObj = thread.getTaskObj();
                  if (actTaskObj != null) { 
                    runs = true;
                    Helper.TASKDINFOLOG("Taskd: Thread still running: " + thread.getName() + ", taskname: " + actTaskObj.getActFileName()+", command:"+actTaskObj.getTaskCommand()+", study:"+actTaskObj.getScriptProperty("1PST"));
                    Helper.TASKDINFOLOG("Taskd: Thread's RUNNINGTIME(sec):" + actTaskObj.getTaskRunningTime() / 1000000000);
                    
                  } else {
                    Helper.TASKDINFOLOG("Taskd: Thread still running (but no task object!): " + thread.getName());
                  }
                }
                // Workers that are registered but hold no task do not delay shutdown.
                if (!runs) {
                  wasStopped = true;
                  Helper.TASKDINFOLOG("Taskd: Finished working(2)");
                }
              }
            }
            if (!wasStopped) {
              Thread.sleep(500);
            }
          } catch (Throwable th) {
            Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in STOP HANDLING: " + Helper.throwable2String(th));
          }
        } else {
          boolean retryMade = false;
          boolean futureMade = false;
          boolean delayMade = false;
          boolean readmade = false;

          // While overloaded, no new tasks are read; due tasks are still released below.
          if (!isOverloaded()) {
            try {
              int filesAtOnce = 512;
              String[] unschedTasks = fileStorage.getUnscheduledTaskNames(filesAtOnce);
              if (unschedTasks != null && unschedTasks.length > 0) {
                readmade = true;
              }

              // A file is deleted only after addTask returns without throwing. A file whose add
              // threw is logged and stays for the next pass.
              for (String taskName : unschedTasks) {
                try {
                  String taskContent = fileStorage.readUnscheduledTask(taskName);
                  Taskd.addTask(taskName, taskContent);
                  fileStorage.deleteUnscheduledTask(taskName);
                } catch (Throwable th) {
                  Helper.ERRORLOG("MAINLOG EXCEPTION when adding task: "+ taskName+" - "+ Helper.throwable2String(th));
                }
              }
            } catch (Throwable e) {
              Helper.ERRORLOG("MAINLOG EXCEPTION when adding tasks: " + Helper.throwable2String(e));
            }

            // Up to 512 parked tasks from UNPROCESSED are added again on each pass.
            if (addTasksFromUnprocessed(512)) {
              readmade = true;
            }
          }
          // Retry and future tasks are released only when due.
          retryMade = Taskd.checkAndStartFromTree(m_retryTree, Queue.RETRY, false, TASKSATONCE_RETRY);
          futureMade = Taskd.checkAndStartFromTree(m_futureTree, Queue.FUTURE, false, TASKSATONCE_FUTURE);
          // delayed tasks are started at once if no other task is running:
          boolean runs = false;
          synchronized (m_threads) {
            for (Enumeration<TaskThread> eThread = m_threads.elements(); eThread.hasMoreElements();) {
              TaskThread thread = eThread.nextElement();
              TaskObject actTaskObj = thread.getTaskObj();
              if (actTaskObj != null) {
                runs = true;
                break;
              }
            }
          }
          // Delayed tasks are released at once, ignoring their time, when no worker is running a
          // task.
          delayMade = Taskd.checkAndStartFromTree(m_delayTree, Queue.DELAY, !runs, TASKSATONCE_DELAY);

          try {
            // Every JOBTABLELOOKMINUTES the loop drops job entries that report themselves old,
            // then removes empty trees from both the set and the hash so the two stay in step.
            if (m_nextJobTableLook.before(new GregorianCalendar())) {
              m_nextJobTableLook.add(Calendar.MINUTE, JOBTABLELOOKMINUTES);
              synchronized (m_jobIDTable) {
                for (Enumeration<String> eJobID = m_jobIDTable.keys(); eJobID.hasMoreElements();) {
                  String jobID = eJobID.nextElement();
                  JobIDTableObject jobObj = m_jobIDTable.get(jobID);
                  if (jobObj != null && jobObj.isOld()) {
                    m_jobIDTable.remove(jobID);
                    Helper.DEBUG("NewTaskd", "MAINLOG Job table object removed: " + jobID);
                  }
                }
              } // end of jobIDTable synch
              // remove empty trees from tree set and tree hash:
              synchronized (m_scheduledTrees) {
                for (Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator(); treeIter.hasNext();) {
                  TreeSet<TaskObject> actTree = treeIter.next().m_tree;
                  if (actTree.isEmpty()) {
                    Helper.DEBUG("empty tree removed from scheduled trees");
                    treeIter.remove();
                  }
                } // for ends
                for (Iterator<Map.Entry<String, ScheduledTree>> it = m_treeHash.entrySet().iterator(); it.hasNext();) {
                  Map.Entry<String, ScheduledTree> act = it.next();
                  if (act.getValue() != null && act.getValue().m_tree.isEmpty()) {
                    Helper.DEBUG("empty tree removed from treehash");
                    it.remove();
                  }
                }
              }
            } //  times up
            // The loop sleeps only when nothing was released: 50 ms if tasks were read this pass,
            // 500 ms if not.
            if (!retryMade && !futureMade && !delayMade) {
              if (readmade) {
                Thread.sleep(50);
              } else {
                Thread.sleep(500);
              }
            }
          } catch (Throwable th) {
            Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in KILLING JOB/SLEEPING: " + Helper.throwable2String(th));
          }
          // counts how much tasks are in memory:
          if (++m_noOfTasksCou > NOOFTASKSCOUNTER) {
            m_noOfTasksCou = 0;
            int actualTaskNo = calcNoOfTasksInMemory();
            if (actualTaskNo > m_overloadTrueNum) {
              if (!isOverloaded()) {
                // setOverloaded means, filling is not allowed
                setOverloaded(true);
                Helper.DEBUG("overloaded set to true, tasknum:" + actualTaskNo);

                try {
                  UserManagerFacade userManager = ServiceContainer.getUserManager();
                  Envelope envelope = LoginServiceToolbox.loginService(userManager, new TaskdKeystoreParam(), null);
                  Session session = userManager.sessionSignatureCheck(envelope);
                  String message = "Taskd is overloaded. Number of tasks in memory is " + actualTaskNo + ".";
                  userManager.sendBroadcastToAdmins(session, "Taskd Overload", message, true);
                } catch (Throwable th) {
                  Helper.defaultCatch(th);
                }

              }
            } else if (actualTaskNo < m_overloadFalseNum && isOverloaded()) {
              setOverloaded(false);
              Helper.DEBUG("overloaded set to false, tasknum:" + actualTaskNo);
            }
          }
        }

      }

      // Stops all started worker thread:
      TaskInfoObject.stop();
      RmiSubstituteIfaceObject.stop();

      try {
        RMIPublisher.getInstance().stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        WebSocketPublisher.getInstance().stop();
      } catch (Exception e) {
        e.printStackTrace();
      }

      Helper.DEBUG("NewTaskd", "Main ENDED");
    } catch (Throwable th) {
      Helper.ERRORLOG("Uncought exception in taskd:" + Helper.throwable2String(th));
    }
    System.exit(0);
  }
}
