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
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.ActiveStudyMgrIface;
import com.calretro.pacs.store.ActiveStudyMgrRMI;
import com.calretro.pacs.store.EPThread;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.visitors.TaskVisitor;
import mellevex.taskd.ws.WebSocketPublisher;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Taskd class is the main class of the task daemon system
 * It contains the main() method which starts and controls the whole daemon.
 */
public class Taskd
{
    /**
     * variables to hold the storage objects for the files and the database
     */
    private static FileStorage              fileStorage;
    private static MySQLStorage             dbStorage;

    /**
     * variable to hold the info collector object
     */
    private static InfoCollector           infoCollector = new InfoCollector();

    /**
     * session to affect UserManager
     */
    private static Session taskdSession = null;

    /**
     * server name read from config file
     */
    private static String   m_servername = null;


    static {
        // The server ID is read once, when the class is loaded. It goes into generated task and
        // job IDs, and when it is null those IDs have no server part.
        IMProperties serverPrp = new IMProperties();
        serverPrp.recRead(IMEnvBase.getEnv("CONF") + "/serverid.cfg");
        m_servername = serverPrp.getProperty("SELF_SERVER_ID");
    }


    /**
     * duplicate handler object
     */
    private static DuplicateHandler        duplicateHandler = new DuplicateHandler();

    /**
     * predefined value for the string which hold the action which is running now.
     * It is used for synchronization.
     */
    public static final String  m_useractions = "user";
    /**
     * predefined string for postcollapse task type, used in collapser
     */
    public static final String  m_postCollapse = "m_postCollapse";

    /**
     * variable which tells if any user action is running now. (schedule, suspend, delete)
     */
    public static String        m_userActionNow = null;

    /**
     * variable which tells if we are in the initialization phase (reading files from db to
     * the datastructures). Add tasks from TaskdFacade must wait till this is false!
     */
    public static boolean m_initialize = false;

    /**
     * variable which tells if any function is running in progress which is used to add tasks 
     */
    public static boolean m_addTaskNow = false;

    /**
     * constant to separate the information in the information strings
     */
    public static final char INFO_SEPARATOR = '\t';
    /**
     * number of tasks in a cycle for retry queue
     */
    public static final int TASKSATONCE_RETRY = 32;
    /**
     * number of tasks in a cycle for delay queue
     */
    public static final int TASKSATONCE_DELAY = 32; 
    /**
     * number of tasks in a cycle for future queue
     */
    public static final int TASKSATONCE_FUTURE = 32; 
    /**
     * milliseconds to sleep in the main loop for a cycle
     */
    public static final int WORKINGTHREADSLEEP = 30000;
    
    /**
     * how many minutes to wait between two jobtable cleaning
     */
    private static final int JOBTABLELOOKMINUTES = 10;

    /**
     * variable which tells if taskd is stopped/stopping
     */
    private static boolean IS_STOPPED = false;

    /**
     * maximum size for a directory to check tasks
     */
    public static final long CHECKDIR_MINDIRSIZE = 7680000L;
    /**
     * maximum task number to check
     */
    public static final long CHECKDIR_MAXTASKNUM = 16000L;
    /**
     * postfix for temporary directory to copy the directory's contents
     */
    public static final String CHECKDIR_TEMPPOSTFIX = ".copytemp";
    /**
     * The number of main loop cycles between two number-of-tasks checking
     */
    private static final int NOOFTASKSCOUNTER = 5;
    /**
     * Default number of tasks in taskd memory to be overloaded (if not true in config file)
     */
    private static final int DEFAULT_OVERLOAD_TRUE = 500000;
    /**
     * Default number of tasks in taskd memory to be unoverloaded (if not true in config file)
     */
    private static final int DEFAULT_OVERLOAD_FALSE = 450000;
    /**
     * Default mail group for overload mail (if not true in config file)
     */
    private static final String DEFAULT_OVERLOAD_MAILGROUP = "Admin";

    /**
     * seconds to write out info log if reach
     */
    public static final int DEFAULT_INFOLOG_SECONDS = 0; 

    /**
     * max suspended num to be returned to GUI
     */
    public static final int MAXSUSPENDEDNUM = 10000;
    
    /**
     * priority limit for critical tasks
     */
    public static final int CRITICAL_TASK_PRI = 200;
    /**
     * prefix for batch tasks
     */
    public static final String BATCH_PREFIX = "Batch.";

    /**
     * variable which tells if taskd is overloaded (too many tasks in memory, which does
     * not fit)
     */
    private static boolean m_isOverloaded = false;
    /**
     * Number of tasks in taskd memory to be overloaded
     */
    private static int m_overloadTrueNum = DEFAULT_OVERLOAD_TRUE;
    /**
     * Number of tasks in taskd memory to be unoverloaded
     */
    private static int m_overloadFalseNum = DEFAULT_OVERLOAD_FALSE;
    /**
     * Mail group for overload mail
     */
    private static String m_overloadMailGroup = DEFAULT_OVERLOAD_MAILGROUP;
    /**
     * seconds to write out info log if reach
     */
    private static int m_infologSeconds = DEFAULT_INFOLOG_SECONDS;

    /**
     * returns the MySQLStorage object (initalized)
     * 
     * @return MySQLStorage     database storage object for the application
     */
    public static MySQLStorage getStorage()
    {
        return dbStorage;
    }

    /**
     * returns the InfoCollector object, useful in DB based queries (suspend and return the
     * actual data from memory without DB access, and jobs attributes)
     * 
     * @return InfoCollector    initalized InfoCollector object for the application
     */
    public static InfoCollector getInfoCollector()
    {
        return infoCollector;
    }

    /**
     * returns the DuplicateHandler object, useful to create a proper instance of it
     * 
     * @return DuplicateHandler    initalized DuplicateHandler object for the application
     */
    public static DuplicateHandler getDuplicateHandler()
    {
        return duplicateHandler;
    }

    /**
     * returns UserManager Session to access services
     * 
     * @return Session
     * @throws KeyStoreException 
     * @throws NoSuchAlgorithmException 
     * @throws CertificateException 
     * @throws UnrecoverableEntryException 
     * @throws SignatureException 
     * @throws InvalidKeyException 
     * @throws IOException 
     * @throws SessionException 
     */
    static Session getSession() throws InvalidKeyException, SessionException, KeyStoreException,
                                       NoSuchAlgorithmException, CertificateException,
                                       UnrecoverableEntryException, SignatureException, IOException
    {
        // The session is created on the first call and reused afterwards.
        if (taskdSession == null) {
            UserManagerFacade userManager =
                (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);

            Envelope envelope =
                LoginServiceToolbox.loginService(userManager, new TaskdKeystoreParam(), null);

            taskdSession = userManager.sessionSignatureCheck(envelope);
        }

        return taskdSession;
    }

    /**
     * returns if taskd is stopped or stopping
     * 
     * @return boolean - true if stopped/stopping
     */
    public static boolean isStopped()
    {
        return IS_STOPPED;
    }

    /**
     * method to be called if taskd needs to stop
     */
    public static void stop()
    {
        // stop can be called many times. Only the first call is logged as such, and the flag is
        // never reset.
        Helper.TASKDINFOLOG("Taskd: stop called" + (IS_STOPPED?"":" for the first time"));
        IS_STOPPED = true;
    }

    /**
     * Sets the isOverloaded variable of taskd to true or false
     * 
     * @param ov
     */
    public static void setOverloaded( boolean ov ) {
        m_isOverloaded = ov;
    }

    /**
     * Gets the isOverloaded variable of taskd
     * 
     * @return m_isOverloaded
     */
    public static boolean isOverloaded() {
        return m_isOverloaded;
    }


    /**
     * Main information gathering function, this returns all task-related information
     * for active (running) tasks. The tab separated fields are the columns of the
     * task table.
     * 
     * @return     the header line and one line per running task
     */
    public static String infoCommand()
    {
        Helper.DEBUG("NewTaskd: infoCommand called");
        TableBrokerFacade tb =
            (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        Set<String> mainFields = tb.getColidSet(IMEnvBase.getEnv("TASKTBL"));

        String[] fields = mainFields.toArray(new String[0]);
        StringBuffer ret = new StringBuffer();
        String fieldNames = "";
        for (int i = 0; i < fields.length; i++)
        {
            fieldNames += ("\t" + fields[i]);
        }
        if (fieldNames.length() > 0)
        {
            fieldNames = fieldNames.substring(1);
        }
        ret.append(fieldNames + "\n");
        // The header is built from the task table's column set, and every task line uses the same
        // field order.
        synchronized (m_threads)
        {
            Enumeration<TaskThread> eThread = m_threads.elements();
            while (eThread.hasMoreElements())
            {
                TaskThread thread = eThread.nextElement();
                TaskObject actTaskObj = thread.getTaskObj();
                if (actTaskObj != null)
                {
                    try
                    {
                        // getInfo lines start with INFO_SEPARATOR, as addToInfo appends a
                        // separator before each field. The first character is cut so the columns
                        // line up with the header.
                        String line = actTaskObj.getInfo(fields, Queue.RUNNING);
                        if (line != null && line.length() > 0)
                        {
                            line = line.substring(1);
                            ret.append(line + "\n");
                        }
                    }
                    catch (Throwable e)
                    {
                        Helper.ERRORLOG("NewTaskd.infoCommand",
                                        "EXCEPTION: " + Helper.toString(e));
                        Helper.ERRORLOG("NewTaskd.infoCommand", "filename: " + actTaskObj.generateFileName());
                    }
                }
            }
        }
        return ret.toString();
    }

    /**
     * not yet implemented function
     *
     */
    public static void checkDirsCommand()
    {
        Helper.DEBUG("You have called checkdirs(), currently unavailable.");
    }

    /**
     * returns whether aggregated view is needed for info for the given field
     * 
     * @param field
     * @return     true if aggregated view is needed
     */
    public static boolean isAggregated(String field)
    {
        // Every field except "1RPR" needs the aggregated view.
        return !"1RPR".equals(field);
    }


    /**
     * returns whether aggregated view is needed for any field of the given array
     * 
     * @param fields
     * @return     true if aggregated view is needed
     */
    public static boolean isThereAggregated(String[] fields)
    {
        for (int i = 0; i < fields.length; i++)
        {
            if (isAggregated(fields[i]))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Concatenates jobID and subjobID into one, which can be used in Hashtable
     *
     */
    public static String createfullID(String jobID, String subjobID){
        if(jobID == null || subjobID == null){
            return null;
        }
        // The separator "__$$__" must not appear inside a job ID, or getJobIDFromFullID and
        // getSubJobIDFromFullID split at the wrong place. Returns null if either part is null.
        return jobID + "__$$__" + subjobID;
    }

    /**
     * Gets the jobID part of a full id which is jobID+__$$__+subjobID
     *
     */
    public static String getJobIDFromFullID(String ID){
        int delimPos = ID.indexOf("__$$__");
        if(delimPos == -1){
            return ID;
        }
        return ID.substring(0,delimPos);
    } 

    /**
     * Gets the subjobID part of a full id which is jobID+__$$__+subjobID
     *
     */
    public static String getSubJobIDFromFullID(String ID){
        int delimPos = ID.indexOf("__$$__");
        if(delimPos == -1){
            return "";
        }
        // 6 is the length of "__$$__". An ID without the separator has an empty subjob part.
        return ID.substring(delimPos+6);
    } 



    /**
     * Creates a TaskObject from the string representation (task name)
     * This function parses the string, and fills the task object variables
     * with the corresponding values. It can be called with any task name.
     *
     * @param taskName
     * @return     TaskObject created from the taskname, null in case of error
     */
    public static TaskObject createTaskObjectFromName(String taskName){
        // Parses a task name of the form PPPP?DDDDDDDDDDDDDD followed by optional "_retry.",
        // jobID, "S"subjob, "T"task, "R"relpri and type parts. The parts are separated by '.', and
        // the last part is the type, such as "class_future_30". A name shorter than 5 characters,
        // or with fewer than 14 characters after the first 5, gives null. Priority, retry and
        // relative priority that are not numeric become 0.
        Helper.DEBUG("NewTaskd", "MAINLOG Reading from file: " + taskName);
        if(taskName.length() < 5){
            return null;
        }
        // The first four characters are the priority. The character at index 4 is a separator and
        // is skipped by substring(5).
        String priorityStr = taskName.substring(0,4);
        int priority = 0;
        try{
            priority = Integer.parseInt(priorityStr);
        }catch(Throwable e){}
        String workName = taskName.substring(5);
        if(workName.length() < 14){
            return null;
        }
        String date = workName.substring(0,14);
        workName = workName.substring(14);
        int retry = 0;
        // With "_", the text up to the first '.' is the retry count. Without it, one separator
        // character is skipped.
        if(workName.startsWith("_")){
            int point = workName.indexOf('.');
            if(point != -1){
                String retryStr = workName.substring(1,point);
                try{
                    retry = Integer.parseInt(retryStr);
                }catch(Throwable e){}
                workName = workName.substring(point+1);
            }
        }else{
            workName = workName.substring(1);
        }
        String jobID = "";
        if(!"".equals(workName)){
            int point = workName.indexOf('.');
            if(point == -1){
                jobID += workName;
                workName = "";
            }else{
                jobID += workName.substring(0,point);
                workName = workName.substring(point+1);
            }
        }
        String subjobID = "0";
        // Subjob, task and relative priority are each optional, but they must appear in the order
        // S, T, R to be recognized. A missing subjob becomes "0".
        if(workName.startsWith("S")){
            int point = workName.indexOf('.');
            if(point == -1){
                subjobID = workName.substring(1);
                workName = "";
            }else{
                subjobID = workName.substring(1,point);
                workName = workName.substring(point+1);
            }
        }
        String taskID = "";
        if(workName.startsWith("T")){
            int point = workName.indexOf('.');
            if(point == -1){
                taskID = workName.substring(1);
                workName = "";
            }else{
                taskID = workName.substring(1,point);
                workName = workName.substring(point+1);
            }
        }
        int relPriority = 0;
        if(workName.startsWith("R")){
            int point = workName.indexOf('.');
            String relPriorStr = "";
            if(point == -1){
                relPriorStr = workName.substring(1);
                workName = "";
            }else{
                relPriorStr = workName.substring(1,point);
                workName = workName.substring(point+1);
            }
            try{
                relPriority = Integer.parseInt(relPriorStr);
            }catch(Throwable e){}
        }
        TaskType type = TaskType.ShellScript;
        String timeTypeStr = "";
        int secs = -1;
        // Only the text after the last '.' is kept as the type part. Example:
        // "J1.S0.T5.R3.class_delay_30" leaves "class_delay_30".
        int point = workName.indexOf(".");
        while(point != -1){
            workName = workName.substring(point + 1);
            point = workName.indexOf(".");
        }
        // The type part is split at underscores into the type, the time mode and the seconds.
        // Example: "class_delay_30" gives type "class", mode "delay" and 30 seconds. "x_future"
        // gives mode "future" with the default of 10 seconds.
        int under = workName.indexOf("_");
        String suptype = workName;
        if(under != -1){
            suptype = workName.substring(0,under);        
            timeTypeStr = workName.substring(under + 1);
            int under2 = timeTypeStr.indexOf("_");
            if(under2 != -1){
                try{
                    secs = Integer.parseInt(timeTypeStr.substring(under2 + 1));
                }catch(NumberFormatException ex){Helper.defaultCatch(ex);}
                timeTypeStr = timeTypeStr.substring(0,under2);
            }
        }
        boolean postCollapse = false;
        TimeType newtt = new TimeType(TimeType.TimeMode.normal);
        if("delay".equals(timeTypeStr)){
            newtt.setTimeMode(TimeType.TimeMode.delay);
        }else if("delaypost".equals(timeTypeStr)){
            newtt.setTimeMode(TimeType.TimeMode.delay);
            postCollapse = true;
        }else if("future".equals(timeTypeStr)){
            newtt.setTimeMode(TimeType.TimeMode.future);
        }else if("futurepost".equals(timeTypeStr)){
            newtt.setTimeMode(TimeType.TimeMode.future);
            postCollapse = true;
        }else if("post".equals(timeTypeStr)){
            postCollapse=true;
        }
        // Without explicit seconds, a future task defaults to 10 and every other mode to 4.
        if(secs == -1){
            if(newtt.getTimeMode().equals(TimeType.TimeMode.future)){
                secs = 10;
            }else{
                secs = 4;
            }
        }
        newtt.setSeconds(secs);
        // Only "class" selects JavaClass. Any other type keeps the ShellScript default.
        if("class".equals(suptype)){
            type = TaskType.JavaClass;
        }
        Helper.DEBUG("task time type:" + timeTypeStr + " seconds:" + secs);
        return new TaskObject(taskName, priority, date, type, jobID, subjobID, relPriority, taskID, retry,newtt,postCollapse);
    }  

    

    /**
     * adds the active task into the job table, generates new job or subjob object in the table
     * if needed, and puts the task into the scheduled, delay or future queue (based on the given 
     * appropriate queue parameter
     * @param taskObj    the task to be put in the job table and delayed if necessary
     * @param actualQueue: the queue where the task will be after this function is finished
     * @param fromQueue: the queue where the task was before (if the file is not really moved in this function)
     *
     */
    private static void processTaskObj(TaskObject taskObj, Queue actualQueue, Queue fromQueue){
        try {
            taskObj.generateCommandFromQueue(actualQueue);
            taskObj.generateTaskSpecificData();
            synchronized(m_jobIDTable){
                JobIDTableObject jobObj = (JobIDTableObject) m_jobIDTable.get(taskObj.getJobID());
                if(jobObj != null){
                    // A temporary job object takes its job info from this task. An established job
                    // object instead overwrites the task's job data through copyFromJobObj, so all
                    // tasks of one job share the job table's values, such as relative priority.
                    if (jobObj.isTemporary()){
                        jobObj.setJobInfo(taskObj.getJobInfo());
                        jobObj.setTemporary(false);
                    }else{
                        taskObj.copyFromJobObj(jobObj);
                    }
                    jobObj.countTask();
                    SubjobIDTableObject subjobObj = jobObj.getSubjobObj(taskObj.getSubjobID());
                    if(subjobObj != null){
                        Helper.DEBUG("NewTaskd", "JOB & SUBJOB found");
                        taskObj.copyFromSubjobObj(subjobObj);
                    }else{
                        Helper.DEBUG("NewTaskd", "JOB found, SUBJOB created");
                        jobObj.createNewSubjobObj(taskObj);
                    }
                }else{
                    Helper.DEBUG("NewTaskd", "JOB & SUBJOB created");
                    jobObj = new JobIDTableObject(taskObj.getJobInfo(),taskObj.getTaskRelPriority());
                    jobObj.createNewSubjobObj(taskObj);
                    m_jobIDTable.put(taskObj.getJobID(),jobObj);
                }
            }
        } catch (Throwable th) {
            Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in GENERATING DATA FOR NEW OBJECT: " + Helper.throwable2String(th));
            moveToFailed(taskObj, actualQueue);
            deleteFromJobTable(taskObj);
            taskObj = null;
        }

        try{
            if(taskObj != null){
                TreeSet<String> longResourceNames = new TreeSet<String>();
                List<String> actres = taskObj.getTaskOrigResourceNames();
                for(int i=0; i< actres.size(); i++){
                    String res = (String)actres.get(i);
                    Helper.DEBUG( "NewTaskd","getting ResourceThreadObjects for: " + res);
                    List<ResourceThreadObject> rtObjects = ResourceManager.getResourceThreadObjects(res);
                    // A resource name without thread objects is not limited. Its name becomes the
                    // task's batch ID, which getNewObjectForTask uses to keep tasks of the same
                    // batch together.
                    if (rtObjects == null || rtObjects.size() == 0){
                        Helper.DEBUG("NewTaskd","rtObjects is empty for: " + res);
                        taskObj.setBatchID(res);
                        continue;
                    }
                    longResourceNames.add((rtObjects.get(0)).getName());
                    Helper.DEBUG( "NewTaskd","rtObjects for: " + (String)actres.get(i));
                    for(int j = 0; j < rtObjects.size(); j++){
                        String resName = (rtObjects.get(j)).getName();
                        synchronized(m_resourceThreadTable){
                            // Only the first ResourceThreadObject registered under a name is kept.
                            // Its thread counters are shared by every task using that resource, so
                            // it must not be replaced.
                            if (m_resourceThreadTable.get(resName) == null){
                                m_resourceThreadTable.put(resName,rtObjects.get(j));
                            } 
                        }
                        taskObj.addToResources(resName);
                    }
                }
                // The original resource names are consumed here. From this point the task only
                // uses the long names added through addToResources.
                taskObj.setOrigResourceNames(null);
                Helper.DEBUG("longResourceNames:" + Helper.toString(longResourceNames));
                // Tasks with the same set of long resource names share one scheduled tree. The
                // TreeSet keeps the names sorted, so the tree name does not depend on the order in
                // which resources were listed.
                taskObj.createScheduledTreeName(longResourceNames);
                taskObj.createDuplicateID();

                // A task read back from the retry queue goes into the retry tree regardless of
                // actualQueue, because its retry time is kept in its name and checked by
                // checkAndStartFromTree.
                if(fromQueue == Queue.RETRY){
                    synchronized(m_retryTree){
                        m_retryTree.add(taskObj);
                    }
                    Helper.DEBUG("NewTaskd", "MAINLOG Added to retry tree: " + taskObj.getActFileName());
                }else if (actualQueue == Queue.DELAY){
                    // A delayed task whose time already passed, for example while taskd was down,
                    // is moved straight to SCHEDULED instead of waiting for the next delay-tree
                    // cycle.
                    if(taskObj.timeOver()){
                        if(!taskObj.moveFile(actualQueue, Queue.SCHEDULED, true)){
                            throw new Throwable("couldn't rename " + actualQueue.getName() + "/" + taskObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + taskObj.getActFileName());
                        }
                        startOrPutIntoScheduledTree(taskObj);
                    }else{
                        synchronized(m_delayTree){
                            m_delayTree.add(taskObj);
                        }
                        Helper.DEBUG("NewTaskd", "MAINLOG Added to delay tree: " + taskObj.getActFileName());
                    }
                }else if (actualQueue == Queue.FUTURE){
                    // delaySelf is checked before timeOver, so a future task that asks to wait
                    // longer stays in the future tree even if its time has passed.
                    if(taskObj.delaySelf()){
                        synchronized(m_futureTree){
                            m_futureTree.add(taskObj);
                        }
                        Helper.DEBUG("NewTaskd", "MAINLOG insta delayself, Added to future tree: " + taskObj.getActFileName());
                    }else if(taskObj.timeOver()){
                        if(!taskObj.moveFile(actualQueue, Queue.SCHEDULED, true)){
                            throw new Throwable("couldn't rename " + actualQueue.getName() + "/" + taskObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + taskObj.getActFileName());
                        }
                        startOrPutIntoScheduledTree(taskObj);
                    }else{
                        synchronized(m_futureTree){
                            m_futureTree.add(taskObj);
                        }
                        Helper.DEBUG("NewTaskd", "MAINLOG Added to future tree: " + taskObj.getActFileName());
                    }
                }else{
                    startOrPutIntoScheduledTree(taskObj);
                }
            }
        }catch(Throwable th2){
            Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in RESOURCE HANDLING/STARTING: " + Helper.throwable2String(th2));
            moveToFailed(taskObj, actualQueue);
            deleteFromJobTable(taskObj);
            deleteFromScheduled(taskObj);
            Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG The Object may cause problems about Resource handling!");
            taskObj = null;
        }
    }



    /**
     * method to read the Unprocessed tasks and put them into the daemon
     * @param limit the maximum number of tasks to read for processing
     * @return true if there was something in the unprocessed tasks
     */
    private static boolean addTasksFromUnprocessed(int limit){
        // The unprocessed batch is read under m_useractions, so it cannot interleave with a user
        // action. Each task is deleted from UNPROCESSED before being added again, so a failing add
        // is not retried forever.
        synchronized (m_useractions)
        {
            String[] taskNames = null;
                taskNames = dbStorage.getTaskNamesFromQueue(Queue.UNPROCESSED, limit, true);
                if (taskNames == null || taskNames.length < 1)
                {
                    return false;
                }
                for (int k = 0; k < taskNames.length && !isStopped(); k++){
                    String tname = taskNames[k];
                    try{
                        String content = dbStorage.readTask(Queue.UNPROCESSED, tname);
                        dbStorage.deleteTask(Queue.UNPROCESSED, tname);
                        addTask(tname,content);
                    }catch(Throwable th){
                        Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in GETTING TASK FROM UNPROCESSED DB: " + Helper.throwable2String(th));
                    }
                }

            
        return true;
        }
    }

    /**
     * puts into tree all tasks that are in the fromQueue queue
     * Returns false if there was no tasks in fromQueue
     * @param fromQueue    the queue to be read for processing
     * @param moveToOtherQueue if true it will move the tasks from fromQueue to the Queue.SCHEDULED queue
     * @param limit the maximum number of tasks to read for processing
     * @return   boolean value which is true if there was something in fromQueue
     */
    private static boolean processTasksFromQueue(Queue fromQueue, boolean moveToOtherQueue, int limit)
    {
        boolean didSomething = false;
        Queue toQueue = Queue.SCHEDULED;
        if (!moveToOtherQueue)
        {
            toQueue = fromQueue;
        }


       // The queue is read under m_useractions, so user actions cannot move these tasks meanwhile.
       // Reading stops early when taskd is being stopped.
       synchronized (m_useractions)
        {
            String[] taskNames = null;
                taskNames = dbStorage.getTaskNamesFromQueue(fromQueue, limit, true);
   
            if (taskNames == null || taskNames.length < 1)
            {
                return false;
            }

            TaskObject taskObj = null;
            for (int k = 0; k < taskNames.length && !isStopped(); k++)
            {
                String fileName = taskNames[k];
                Queue actualQueue = toQueue;
                taskObj = null;
                try
                {
                    taskObj = getTaskObjectFromQueue(fromQueue, fileName, moveToOtherQueue);
                    if (moveToOtherQueue)
                    {
                        // The target queue follows the task's time mode only when moving.
                        // Otherwise the task stays in fromQueue.
                        if (TimeType.TimeMode.delay.equals(taskObj.getTimetype().getTimeMode()))
                        {
                            actualQueue = Queue.DELAY;
                        }
                        else if (TimeType.TimeMode.future.equals(taskObj.getTimetype()
                                .getTimeMode()))
                        {
                            actualQueue = Queue.FUTURE;
                        }
                    }
                }
                catch (Throwable th)
                {
                    Helper.ERRORLOG("NewTaskd.main loop",
                                    "MAINLOG EXCEPTION in GETTING NEW OBJECT: "
                                            + Helper.throwable2String(th));
                    if (taskObj != null)
                    {
                        moveToFailed(taskObj, fromQueue);
                    }
                    taskObj = null;
                }
                if (taskObj != null)
                {
                    didSomething = true;
                    processTaskObj(taskObj, actualQueue, fromQueue);
                }
            }
            return didSomething;
        }

    }

    /**
     * returns a task object from the fromQueue queue, without running it
     * if moveToOtherQueue is true, moves the task from fromQueue to the Queue.SCHEDULED queue
     *
     * @param fromQueue    the queue to be read for processing
     * @param taskName    the taskName of the task in the given queue (abstraction of filename in db)
     * @param moveToOtherQueue if true it will move the tasks from fromQueue to the Queue.SCHEDULED queue
     * @return   TaskObject the object created for the task, to be used if necessary.
     */
    public static TaskObject getTaskObjectFromQueue(Queue fromQueue,
                                                    String taskName, boolean moveToOtherQueue) throws IOException
    {
        TaskObject taskObj = createTaskObjectFromName(taskName);

        if (taskObj == null)
        {
            // A name that cannot be parsed is moved to FAILED so it is not read again on every
            // cycle.
            if(dbStorage.moveTask(fromQueue, taskName, Queue.FAILED, taskName)){
                Helper.ERRORLOG("PROBLEM in NewTaskd.getTaskObjectFromDir",
                                "INVALID FILENAME (file moved to .failed) :" + taskName + " in folder:" +
                                fromQueue.getName());

            }else{
                Helper.ERRORLOG("ERROR in NewTaskd.getTaskObjectFromDir",
                                "INVALID FILENAME (COULDN'T move to .failed !!!) :" + taskName + " in folder:" +
                                fromQueue.getName());

            }
            return null;
        }
        
        if (moveToOtherQueue)
        {
            Queue toQueue = Queue.SCHEDULED;
            boolean generateName = false;
            // Delay and future tasks get their run time computed now, and their name is
            // regenerated to include it before the move.
            if (TimeType.TimeMode.delay.equals(taskObj.getTimetype().getTimeMode()))
            {
                toQueue = Queue.DELAY;
                taskObj.calcFutureRunningTime(taskObj.getTimetype().getSeconds());
                generateName = true;
            }
            else if (TimeType.TimeMode.future.equals(taskObj.getTimetype().getTimeMode()))
            {
                toQueue = Queue.FUTURE;
                taskObj.calcFutureRunningTime(taskObj.getTimetype().getSeconds());
                generateName = true;
            }
                        
            if (!taskObj.moveFile(fromQueue, toQueue, generateName))
            {
                Helper.ERRORLOG("ERROR in NewTaskd.getTaskObjectFromDir", "couldn't rename "
                                + fromQueue.getName() + "/" + taskName + " to "
                                + Queue.SCHEDULED.getName() + "/" + taskName);
                return null;
            }
        }

        return taskObj;
    }

    /**
     * creates a TaskObject from every task which is in the fromQueue queue, and if the job ID 
     * condition is satisfied, adds this object to the values Hashtable (where every task is 
     * aggregated )
     * 
     * @param session the session for this call
     * @param values  the hashtable which will hold the aggreagted values from different jobs and tasks
     * @param fromQueue the handle of the folders which will be read
     * @param fields    the task attribute (field names) which have to be added
     * @param type      the aggregatedinfo type (e.g. job, subjob)
     * @param jobID     the job id for the aggregated info, null means all jobs
     * @param lineCou   the actual line counter
     * @param limit     the maximum number of values which is to be fetched
     * @param filters   e.g. status, jobid, etc (filtering parameters)
     * @return int the next line number to read 
     */
    public static int getAggregatedInfoFromDir(Session session,
							                   Hashtable<String, Hashtable<String, Set<String>>> values, 
                                               Queue fromQueue, 
                                               String[] fields, 
                                               String type, 
                                               String jobID, 
                                               int lineCou, 
                                               int limit, 
                                               Properties filters)
    {
        String fileName;
        TaskObject taskObject;
        String[] fileNames = dbStorage.getTaskNamesFromQueue(fromQueue);
   
        if (fileNames == null || fileNames.length < 1)
        {
            return lineCou;
        }
        
        int num = fileNames.length;
        // At most limit minus lineCou names are examined, so the total across several queues stays
        // within limit. Example: lineCou 90, limit 100 and 30 names means only 10 are read. Names
        // that cannot be parsed or belong to another job are skipped but still use up a slot,
        // while filtered-out tasks still advance lineCou.
        if (lineCou + num >= limit)
        {
            num = limit - lineCou;
        }

        for (int i = 0; i < num && !isStopped(); i++)
        {
            fileName = fileNames[i];
            try
            {
                taskObject = createTaskObjectFromName(fileName);

                if (taskObject == null) continue;
                
                if (jobID != null && !jobID.equals(taskObject.getJobID())) continue;

                taskObject.generateDataFromQueue(fromQueue);
                taskObject.generateTaskSpecificData();
                if (taskObject.checkFilters(session, filters, fromQueue))
                {
                    taskObject.getAggregatedInfo(values, fields, fromQueue, type);
                }
                lineCou ++;
            }
            catch (Throwable e)
            {
                Helper.ERRORLOG("NewTaskd.getAggregatedInfoFromDir",
                        "EXCEPTION : "
                                + Helper.toString(e));
                Helper.ERRORLOG("NewTaskd.getAggregatedInfoFromDir",
                                "filename: " + fileName);
            }
        }

        return lineCou;
    }

    /**
     * creates an info string from every none-aggregated task which is in the fromQueue queue. 
     * This info string can be given to the ProcessingTable
     * @param session    the session for this call
     * @param fromQueue the handle of the folder which will be read
     * @param fields    the task attribute (field names) which have to be added
     * @param lineCou   the actual line counter
     * @param limit     the maximum number of values which is to be fetched
     * @param filters   e.g. status, jobid, etc (filtering parameters)
     * @return InfoResultObject which contains the info string and the next line number to read 
     */
    public static InfoResultObject getInfoFromDir(Session session, 
                                                  Queue fromQueue, 
                                                  String[] fields, 
                                                  int lineCou, 
                                                  int limit, 
                                                  Properties filters)
    {
        String fileName;
        InfoResultObject res = new InfoResultObject("", lineCou);
        StringBuffer content;
        TaskObject taskObject;
        String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue);

        if (taskNames == null || taskNames.length < 1)
        {
            return res;
        }
        
        content = new StringBuffer();
        int num = taskNames.length;
        // The same limit rule as getAggregatedInfoFromDir applies. lineCou counts every parsed
        // task, including those dropped by the filters.
        if (lineCou + num >= limit)
        {
            num = limit - lineCou;
        }

        for (int i = 0; i < num && !isStopped(); i++)
        {
            fileName = taskNames[i];
            try
            {
                taskObject = createTaskObjectFromName(fileName);
                if(taskObject == null){
                    continue;
                }

                taskObject.generateDataFromQueue(fromQueue);
                taskObject.generateTaskSpecificData();
                if (taskObject.checkFilters(session, filters, fromQueue))
                {
                    content.append(taskObject.getInfo(fields, fromQueue) + "\n");
                }
                lineCou ++;
            }
            catch (Throwable e)
            {
                Helper.ERRORLOG("NewTaskd.getInfoFromDir",
                        "EXCEPTION: "
                                + Helper.toString(e));
                Helper.ERRORLOG("NewTaskd.getInfoFromDir",
                                "filename: " + fileName);
            }
        }

        res.setContent(content.toString());
        res.setLineCou(lineCou);

        return res;
    }

    /**
     * checks to see if a given task has all of its resources with free thread slots
     * @param taskObj     the task to be checked if it can be started
     * @return     boolean which is true if all resource needed for the task to be run do have free thread slots
     */
    public static boolean isThreadCanBeStarted(TaskObject taskObj){
        synchronized(m_resourceThreadTable){
            Helper.DEBUG("NewTaskd", "isThreadCanBeStarted runs, obj file: " + taskObj.getActFileName());

            Iterator<String> resIter = taskObj.getResourceNames().iterator();
            while(resIter.hasNext()){
                String res = (String)resIter.next();
                ResourceThreadObject rtObject;
                Helper.DEBUG("NewTaskd","isThreadCanBeStarted examines resource: " + res);
                if ((rtObject= (ResourceThreadObject)m_resourceThreadTable.get(res))!=null){
                    Helper.DEBUG("NewTaskd","isThreadCanBeStarted max: " + rtObject.getMaxThreadNum() + ", act: " + rtObject.getActThreadNum());
                    // -1 means the resource has no thread limit. A resource missing from the table
                    // does not limit the task.
                    if (rtObject.getMaxThreadNum() != -1 && rtObject.getActThreadNum() >= rtObject.getMaxThreadNum()){
                        return false;
                    }
                }
                else{
                    Helper.DEBUG("isThreadCanBeStarted rtObject is null for res:" + res + " (not a problem)");
                }
            }
        }
        return true;
    }

    /**
     * increases thread counter for each of the resources which is used by the given task
     * @param taskObj task which is to be run or moved to running queue
     */
    public static void countThreadForResources(TaskObject taskObj){
        synchronized(m_resourceThreadTable){
            Iterator<String> resIter = taskObj.getResourceNames().iterator();
            while(resIter.hasNext()){
                String res = (String)resIter.next();
                ResourceThreadObject rtObject = (ResourceThreadObject)m_resourceThreadTable.get(res);
                // Every name in getResourceNames was put into m_resourceThreadTable by
                // processTaskObj, so the lookup is expected to succeed.
                rtObject.countThread();
            }
        }
    }
    /**
     * converts the day time given in GregorianCalendar into YYYYMMDDhhmmss format
     *
     * @param cal    the day and time value to be converted into string in the given format
     *
     * @return String    the string representation of the GregorianCalendar class, in the given format
     *
     */
    public static String calcDayTimeStr(GregorianCalendar cal){
        // Calendar.MONTH is 0-based, hence the increment. Every field except the year is padded to
        // two digits. Example: 5 March, 9:04:07 gives month "03", day "05" and time "090407" after
        // the year.
        String dayStr = "" + cal.get(Calendar.DAY_OF_MONTH);
        if (dayStr.length() == 1)
            dayStr = "0" + dayStr;

        int month = (int)cal.get(Calendar.MONTH);
        month++;
        String monthStr = "" + month;
        if (monthStr.length() == 1)
            monthStr = "0" + monthStr;

        String hourStr = "" + cal.get(Calendar.HOUR_OF_DAY);
        if (hourStr.length() == 1)
            hourStr = "0" + hourStr;

        String minStr = "" + cal.get(Calendar.MINUTE);
        if (minStr.length() == 1)
            minStr = "0" + minStr;

        String secStr = "" + cal.get(Calendar.SECOND);
        if (secStr.length() == 1)
            secStr = "0" + secStr;

        return (cal.get(Calendar.YEAR) + monthStr + dayStr + hourStr + minStr + secStr);
    }

    /**
     * Returns a time which is calculated by adding the parameter seconds to now.
     *
     * @param seconds    the number of seconds to add to now
     *
     * @return String    now + seconds , in string representation (finally generated by the calcDayTimeStr function)
     */
    public static String addSecondsToNow(int seconds){
        GregorianCalendar cal = new GregorianCalendar();
        cal.add(Calendar.SECOND,seconds);
        return calcDayTimeStr(cal);
    }

    /**
     * puts the object in the appropriate scheduled tree, generates the tree if necessary
     *
     * @param taskObj    the task object to be put in a scheduled tree
     */
    public static void putIntoScheduledTree(TaskObject taskObj) throws Throwable{
        synchronized(m_scheduledTrees){
            ScheduledTree actTree;
            TaskObject first;
            if((actTree = m_treeHash.get(taskObj.getScheduledTreeName()))==null){
                actTree = new ScheduledTree();
                if (!actTree.m_tree.add(taskObj)){
                    Helper.ERRORLOG("couldn't add object (new):" + taskObj.getActFileName() + " to tree:" + taskObj.getScheduledTreeName());
                }
                m_treeHash.put(taskObj.getScheduledTreeName(),actTree);
                m_scheduledTrees.add(actTree);
                Helper.DEBUG("NewTaskd", "Scheduled tree name: "  + taskObj.getScheduledTreeName());
            }else{
                Helper.DEBUG("NewTaskd", "Put into scheduled tree, task name:" + taskObj.getActFileName() + " priority:" + taskObj.getTaskPriority() + " Tree Name:" + taskObj.getScheduledTreeName());
                first = (TaskObject)actTree.m_tree.first();
                // Only a new head changes this tree's position in m_scheduledTrees. In that case
                // the tree is removed while its old head still matches the stored order, the task
                // is added, and the tree is re-inserted under its new head. Adding behind the head
                // leaves the order unchanged, so no re-insert is needed.
                boolean update = first != null && taskObj.compareByPriority(first)<0;
                if (update)
                {
                    Helper.DEBUG("NewTaskd", "Re-arrange scheduled tree, because priority on top is:" + first.getTaskPriority() + " and object's priority is:" + taskObj.getTaskPriority());
                    // This removal must happen before actTree.m_tree.add. Once the head has
                    // changed, remove would search with the new key and miss the stored entry.
                    m_scheduledTrees.remove(actTree);
                }
                if (!actTree.m_tree.add(taskObj)){
                    Helper.ERRORLOG("couldn't add object (existing):" + taskObj.getActFileName() + " to tree:" + taskObj.getScheduledTreeName());
                }
                if (update)
                {
                    m_scheduledTrees.add(actTree);
                }
            }
        }
    }
    
    
    /**
     * starts or puts into the scheduled tree depending on the resource availability
     * @param taskObj the task object to be run or put into the scheduled trees
     */
    public static void startOrPutIntoScheduledTree(TaskObject taskObj) throws Throwable{
        // The capacity check and the thread-count increase in willBeStarted happen under one
        // m_resourceThreadTable lock. This way two callers cannot both see the last free slot.
        boolean willStart = false;
        synchronized(m_resourceThreadTable){
            willStart = isThreadCanBeStarted(taskObj);
            if(willStart){
                willBeStarted(taskObj);
            }
        }
        if(willStart){
            synchronized(m_threads){
                Helper.DEBUG("NewTaskd", "MAINLOG Thread started for: " + taskObj.getActFileName());
                // A thread reported by findSleepingTaskThread is waiting in a timed sleep with no
                // task. reinit gives it the task, and interrupt ends the sleep early so it starts
                // now.
                TaskThread taskThread = findSleepingTaskThread();
                if(taskThread != null){
                    taskThread.reinit(taskObj);
                    taskThread.m_thread.interrupt();
                    Helper.DEBUG( "NewTaskd","MAINLOG Existing (sleeping) Thread name: " + taskThread.getName() + " object:" + taskObj.getActFileName());
                }else{
                    // New TaskThreads are registered by addThread before start, so the thread
                    // already has its unique "MyThread-n" name and is visible in m_threads when it
                    // begins running.
                    taskThread = new TaskThread(taskObj);
                    EPThread thread = new EPThread(null,taskThread,taskThread.getName());
                    taskThread.m_thread = thread;
                    addThread(taskThread);
                    thread.start();
                    Helper.DEBUG( "NewTaskd","MAINLOG New Thread name: " + taskThread.getName());
                }
            }
        }else{
            putIntoScheduledTree(taskObj);
            Helper.DEBUG("NewTaskd", "MAINLOG Put to scheduled tree: " + taskObj.getActFileName());
        }
    }

    /**
     * Returns the IMScript object for the given taskName (script object name/class name)
     */
    public static IMScript getScript(String taskName) throws ClassNotFoundException,
                                                             InstantiationException,
                                                             IllegalAccessException
    {
        synchronized (m_loadedTaskObjects)
        {
            IMScript cached = (IMScript) m_loadedTaskObjects.get(taskName);
            if (cached == null)
            {
                Class<?> taskClass = Class.forName(taskName);
                cached = (IMScript) taskClass.newInstance();
                m_loadedTaskObjects.put(taskName, cached);
            }
            return cached;
        }
    }

    /**
     * method to delete (not allocate) a task from the scheduled tree
     *
     * @param oldTaskObj the task object to be deleted (not allocated)
     */
    public static boolean deleteFromScheduled(TaskObject oldTaskObj){
        boolean removed = false;
        synchronized(m_scheduledTrees){
            ScheduledTree actTree;
            TreeSet<TaskObject> t;
            if((actTree = (ScheduledTree)m_treeHash.get(oldTaskObj.getScheduledTreeName()))!= null
               && actTree.m_tree != null && actTree.m_tree.size() > 0){
                // When this is the tree's last task, the tree is dropped from both
                // m_scheduledTrees and m_treeHash. If the task was not actually in the tree, both
                // entries are restored so the tree is not lost.
                if(actTree.m_tree.size() ==1){
                   boolean suc = m_scheduledTrees.remove(actTree);
                    if (!suc){
                        Helper.TASKDINFOLOG("Couldn't remove from scheduled trees, task name:" + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
                    }
                    m_treeHash.remove(oldTaskObj.getScheduledTreeName());
                    Helper.DEBUG("NewTaskd", "Remove from scheduled tree (1), task name:" + oldTaskObj.getActFileName() +  " priority:" + oldTaskObj.getTaskPriority() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
                    removed = actTree.m_tree.remove(oldTaskObj);
                    if(!removed){
                        Helper.DEBUG("This task is not in the scheduled tree (1): " + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
                        m_treeHash.put(oldTaskObj.getScheduledTreeName(), actTree);
                        m_scheduledTrees.add(actTree);
                    }
                }else{
                    t = actTree.m_tree;
                    TaskObject first = null;
                    if (t != null && !t.isEmpty()){
                        first = (TaskObject)t.first();
                    }
                    // Removing the head changes this tree's sort key. Taking the tree out first
                    // and re-adding it afterwards keeps m_scheduledTrees consistent, as in
                    // putIntoScheduledTree.
                    boolean update = first != null && oldTaskObj.compareByPriority(first)==0;
                    if (update)
                    {
                        Helper.DEBUG("NewTaskd","Re-arrange scheduled tree (Remove), because we removed the first item, priority on top is:" + first.getTaskPriority() + " and object's priority is:" + oldTaskObj.getTaskPriority());
                        boolean suc = m_scheduledTrees.remove(actTree);
                        if (!suc){
                            Helper.ERRORLOG("NewTaskd", "remove ERROR at Remove from scheduled trees, task name:" + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
                        }
                    }
                    Helper.DEBUG("NewTaskd", "Remove from scheduled tree (2), task name:" + oldTaskObj.getActFileName() +  " priority:" + oldTaskObj.getTaskPriority() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
                    removed = actTree.m_tree.remove(oldTaskObj);
                    if(!removed){
                        Helper.DEBUG("This task is not in the scheduled tree (2): " + oldTaskObj.getActFileName() + " Tree Name:" + oldTaskObj.getScheduledTreeName());
                    }
                    if (update)
                    {
                        m_scheduledTrees.add(actTree);
                    }
                }
            }else{
                Helper.DEBUG("NewTaskd MAINLOG Acttree is NULL! for tree name:" + oldTaskObj.getScheduledTreeName()); 
            } 
        }
        if(!removed){
            Helper.DEBUG("NewTaskd MAINLOG Removing from scheduled tree failed for task:" + oldTaskObj.getActFileName());
        }
        return removed;
    }

    /**
     * method to decrease the task counter in the job table
     *
     * @param oldTaskObj the task object which is to be run (which is over)
     */
    public static void deleteFromJobTable(TaskObject oldTaskObj){
        synchronized(m_jobIDTable){
            JobIDTableObject jobObj = (JobIDTableObject)m_jobIDTable.get(oldTaskObj.getJobID());
            if(jobObj != null){
                jobObj.taskOver();
            }
        }
    }

    /**
     * method to decrease thead counter for all resources used by the given task
     *
     * @param TaskObject the task which is over
     */
    public static void threadOverForResources(TaskObject taskObj){
        synchronized(m_resourceThreadTable){
            Iterator<String> resIter = taskObj.getResourceNames().iterator();
            while(resIter.hasNext()){
                String res = (String)resIter.next();
                ResourceThreadObject rtObject = (ResourceThreadObject)m_resourceThreadTable.get(res);
                // This must be paired with the countThreadForResources call made in willBeStarted
                // for the same task, or the resource's free slots drift.
                rtObject.threadOver();
            }
        }
    }

    /**
     * prepares the given task for running: counts a thread for its resources,
     * generates its command and script name and marks the start of the run
     *
     * @param actTaskObj the task which will be started
     */
    public static void willBeStarted(TaskObject actTaskObj)  throws Throwable{
        // The thread slots are counted before the command is built, so the caller's capacity check
        // and this reservation happen under the same lock.
        countThreadForResources(actTaskObj);
                        
        actTaskObj.generateCommandFromQueue(Queue.SCHEDULED);
        actTaskObj.generateScriptNameAndArgumentsFromCommand();
        actTaskObj.setRunStart();
    }    


    
    /**
     * generates and puts into run state a new tasks to be run from the shceduled Tree
     *
     * @return true if a task was started
     */
    public static boolean startNewThreadFromScheduled()  throws Throwable{
        if(isStopped()){
            Helper.DEBUG("Taskd is stopped, no starting from Scheduled");
            return false;
        }
        synchronized(m_scheduledTrees){
            TreeSet<TaskObject> actTree;
            TaskObject actTaskObj;
            boolean willStart;
            Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
            while(treeIter.hasNext()){
                actTree = ((ScheduledTree)treeIter.next()).m_tree;
                if(!actTree.isEmpty()){
                    actTaskObj = (TaskObject)actTree.first();
                    willStart = false;
                    synchronized(m_resourceThreadTable){
                        willStart = isThreadCanBeStarted(actTaskObj);
                        if(willStart){
                            willBeStarted(actTaskObj);
                        }
                    }
                    if(willStart){
                        synchronized(m_threads){
                            TaskThread taskThread = findSleepingTaskThread();
                            if(taskThread != null){
                                taskThread.reinit(actTaskObj);
                                taskThread.m_thread.interrupt();
                                Helper.DEBUG( "NewTaskd","MAINLOG startNewThreadFromScheduled Existing (sleeping) Thread name: " + taskThread.getName() + " object:" + actTaskObj.getActFileName());
                            }else{
                                TaskThread thread = new TaskThread(actTaskObj);
                                EPThread javaThread = new EPThread(null, thread, thread.getName());
                                thread.m_thread = javaThread;
                                addThread(thread);
                                javaThread.start();
                                Helper.DEBUG("NewTaskd", "MAINLOG startNewThreadFromScheduled - Thread started for: " + actTaskObj.getActFileName());
                                Helper.DEBUG( "NewTaskd","MAINLOG Thread name: " + thread.getName());
                            }
                            // The task is removed from the scheduled tree only after it is handed
                            // to a thread. The method returns after starting one task, so the
                            // caller can loop until nothing more starts.
                            deleteFromScheduled(actTaskObj);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }


    /**
     * gets the next task to be run and returns the task object for it
     *
     * @param TaskObject the task which is over (if thread running to accpet it is none, null)
     * @return TaskObject the next task object to be run, null if taskd is stopped or nothing can be started.
     */
    public static TaskObject getNewObjectForTask(TaskObject oldTaskObj, int result, int retrySec)  throws Throwable{
        // The result code decides what happens to the finished task. 0 deletes it as done, a
        // negative value moves it to FAILED, and a positive value sends it to RETRY after retrySec
        // seconds with its retry counter increased. After that, the freed slots are used to choose
        // the next task for this thread.
        Helper.DEBUG( "NewTaskd","getNewObjectForTask runs");
        String content = dbStorage.readTask(Queue.SCHEDULED, oldTaskObj.getActFileName());
        content = content.replaceAll("(\\r|\\n)","");
        // Only the first 200 characters of the content, with line breaks removed, are logged. This
        // keeps a large task from flooding the log.
        if(content.length()>200){
            content = content.substring(0,200) +"[...]";
        }
        long rtnanosec = oldTaskObj.getTaskRunningTime();
        String toWrite = "TASK RUNNINGTIME(nanosec):" + rtnanosec + " Script Class Name:" + oldTaskObj.getTaskScriptClassName() + " RESULT:" + result + " Task Content:" + content + " Task Actual Name:" + oldTaskObj.getActFileName()+ " Rel.Priority:" + oldTaskObj.getTaskRelPriority();
        // Only successful runs shorter than m_infologSeconds go to the debug log. With the default
        // of 0, no run is shorter, so every success goes to the info log. Failures and retries are
        // always logged there.
        if(rtnanosec/1000000000L < m_infologSeconds && result == 0){
            Helper.DEBUG( "INFO MESSAGE (NOT error)! - " + toWrite);
        }else if(result == 0){
            Helper.TASKDINFOLOG( "INFO MESSAGE (NOT error)! - " + toWrite);
        }else {
            Helper.TASKDINFOLOG(toWrite);
        }
        TaskObject taskObjFound = null;
        // The old task's resource slots are released before searching, so the next task can reuse
        // them, including slots shared with the old task.
        threadOverForResources(oldTaskObj);
        
        if(result == 0){
            getInfoCollector().taskCompleted(oldTaskObj);
            if(!oldTaskObj.deleteFile(Queue.SCHEDULED)){
                throw new Throwable("getNewObjectForTask: File cannot be deleted: " + oldTaskObj.getActFileName());
            }
            deleteFromJobTable(oldTaskObj);
            
        }
        else if (result < 0){
            getInfoCollector().removeTask(oldTaskObj, Queue.RUNNING);
            if(!oldTaskObj.moveFile(Queue.SCHEDULED, Queue.FAILED, true)){
                throw new Throwable("getNewObjectForTask: File cannot be moved: " + oldTaskObj.getActFileName());
            }
            deleteFromJobTable(oldTaskObj);
        }else{
            getInfoCollector().removeTask(oldTaskObj, Queue.RUNNING);
            // The retry name carries the new retry count and run time. The file is moved under the
            // original name to the new one, and both names on the object are then updated to
            // match. Example: retrySec 60 gives a date-time one minute from now in the name.
            oldTaskObj.setRetry(oldTaskObj.getTaskRetry() + 1);
            oldTaskObj.setDateTime(addSecondsToNow(retrySec));
            boolean success = false;
            String newName = oldTaskObj.generateFileName();
            success = dbStorage.moveTask(Queue.SCHEDULED, oldTaskObj.getOrigFileName(), Queue.RETRY, newName);
            if(!success){
                throw new Throwable("getNewObjectForTask: File cannot be moved: " + oldTaskObj.getActFileName());
            }
            oldTaskObj.setActFileName(newName);
            oldTaskObj.setOrigFileName(newName);
            updatePriority(oldTaskObj);
            getDuplicateHandler().putTaskObject(oldTaskObj);
            synchronized(m_retryTree){
                m_retryTree.add(oldTaskObj);
            }
            Helper.DEBUG( "NewTaskd","MAINLOG Added to retry tree, task id is:" + oldTaskObj.getTaskID() + " , name is:" + oldTaskObj.getActFileName());
        }
        if(isStopped()){
            return null;
        }
        synchronized(m_scheduledTrees){
            TreeSet<TaskObject> actTree;
            Iterator<TaskObject> objIter;
            TaskObject actTaskObj;
            boolean willStart;
            String batchID = oldTaskObj.getBatchID();
            int oldPri = oldTaskObj.getTaskPriority();
            Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
            while(treeIter.hasNext()){
                Helper.DEBUG("NewTaskd", "getNewObjectForTask found a tree");
                actTree = ((ScheduledTree)treeIter.next()).m_tree;
                if(!actTree.isEmpty()){
                    actTaskObj = actTree.first();
                    if(actTaskObj != null){
                        Helper.DEBUG("NewTaskd", "getNewObjectForTask found an object, filename: " + actTaskObj.getActFileName());
                        willStart = false;
                        synchronized(m_resourceThreadTable){
                            willStart = isThreadCanBeStarted(actTaskObj);
                        }
                        Helper.DEBUG("NewTaskd", "BATCHLOG getNewObjectForTask Batch id old:" + batchID + " new:" + actTaskObj.getBatchID() + ", old pri:" + oldPri + " new:" +
                                actTaskObj.getTaskPriority());
                        // Batch handling: when the best candidate belongs to a different batch and
                        // is not more urgent than the finished task, the same tree is searched for
                        // a startable task of the finished task's batch. This keeps a batch
                        // running together instead of switching to another one.
                        if(willStart && batchID != null && !batchID.equals(actTaskObj.getBatchID()) &&
                           actTaskObj.getTaskPriority() >= oldPri){
                            Helper.DEBUG("NewTaskd","BATCHLOG getNewObjectForTask Batch detection starts");
                            ScheduledTree batchTree;
                            if((batchTree = m_treeHash.get(oldTaskObj.getScheduledTreeName())) != null){
                                objIter = batchTree.m_tree.iterator();
                                while(objIter.hasNext()){
                                    TaskObject batchObj = (TaskObject)objIter.next();
                                    // The search stops at the first task whose priority differs
                                    // from the old one and is not part of the batch. Tasks beyond
                                    // that point would not be next by priority.
                                    if(batchID.equals(batchObj.getBatchID()) && batchObj.getTaskPriority() <= oldPri){
                                        Helper.DEBUG( "NewTaskd","BATCHLOG getNewObjectForTask Batch detection found an object, filename: " + batchObj.getActFileName());
                                        boolean batchStart = false;
                                        synchronized(m_resourceThreadTable){
                                            batchStart = isThreadCanBeStarted(batchObj);
                                            if(batchStart){
                                                willStart = true;
                                                actTaskObj = batchObj;
                                                break;
                                            }
                                        }
                                    }else if(batchObj.getTaskPriority() != oldPri){
                                        Helper.DEBUG("NewTaskd","BATCHLOG getNewObjectForTask Batch detection stopped because of priority: " + batchObj.getActFileName());
                                        break;
                                    }
                                }
                            }
                        }
                        if(willStart){
                            synchronized(m_resourceThreadTable){
                                willBeStarted(actTaskObj);
                            }
                            Helper.DEBUG("NewTaskd","getNewObjectForTask can give the object to thread");
                            if(deleteFromScheduled(actTaskObj)){
                                Helper.DEBUG("deleteFromScheduled OK for task:" + actTaskObj.getActFileName());
                            }
                            taskObjFound = actTaskObj;
                            break;
                        }   
                    }
                }
            }
            if(taskObjFound != null){
                // The found task runs on the calling thread. Any other tasks that fit in the free
                // slots are started on separate threads here.
                while(startNewThreadFromScheduled()){}
            }
            return taskObjFound;
        }
    }

    /**
     * method to print the retry tree to the debug log with both the date and the actFileName
     */
    private static void dumpRetryTree(){
        synchronized(m_retryTree){
            TaskObject actObj;
            Helper.DEBUG("NewTaskd", "MAINLOG dumpRetryTree STARTS -----------------------------");
            Iterator<TaskObject> iter = m_retryTree.iterator();
            while(iter.hasNext()){
                actObj = (TaskObject)iter.next();
                Helper.DEBUG("NewTaskd", "MAINLOG dumpRetryTree, obj date: " + actObj.getDateTime() + ", actfilename: " + actObj.getActFileName());
            }
            Helper.DEBUG("NewTaskd", "MAINLOG dumpRetryTree -----------------------------  ENDS");
        }
    }    
    
    /**
     * updates the task's relative priority, if the job table contains a different
     * value for its job or subjob, and stores the new value.
     *
     * @param taskObj    the task whose priority is to be upated if necessary
     */
    public static void updatePriority(TaskObject taskObj){
        synchronized(m_jobIDTable){
            JobIDTableObject jobObj = (JobIDTableObject)m_jobIDTable.get(taskObj.getJobID());
            if(jobObj != null){
                int newpri = jobObj.getRelPriority();
                if(newpri != taskObj.getTaskRelPriority()){
                    // The job-level priority is applied first. A subjob priority, when set,
                    // overrides it, and Integer.MAX_VALUE marks a subjob without its own priority.
                    // Each change is also written to storage.
                    taskObj.setRelPriority(newpri);
                    getStorage().changeRelPri(newpri,null,null,taskObj.getTaskID(),null);
                }
                SubjobIDTableObject subjobObj = jobObj.getSubjobObj(taskObj.getSubjobID());
                if(subjobObj != null && subjobObj.getRelPriority() != Integer.MAX_VALUE){
                    newpri = subjobObj.getRelPriority();
                    if(newpri != taskObj.getTaskRelPriority()){
                        taskObj.setRelPriority(newpri);
                        getStorage().changeRelPri(newpri,null,null,taskObj.getTaskID(),null);
                    }
                } 
            }
        }
    }

    /**
     * copies files from fromQueue to toQueue if the jobid, subjobid and taskid are equal to 
     * the parameters given.
     *
     * @param fromQueue    the queue name (directory) to move files from
     * @param toQueue      the queue name (directory) to move files to
     * @param jobID        id of the job to be copied. cannot be null.
     * @param subjobID     id of the subjob to be copied. can be null, means all subjobs.
     * @param taskID       id of the task to be copied. can be null, means all tasks.
     */
    public static void moveFiles(Queue fromQueue, Queue toQueue, 
            String jobID, String subjobID, String taskID) throws Throwable{
        TaskObject taskObj;
        String taskName;
        String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue);
        if(taskNames == null){
            return;
        }
        for(int i=0; i<taskNames.length; i++){
            taskName = taskNames[i];
            if((taskObj = createTaskObjectFromName(taskName))!= null){
                if(jobID.equals(taskObj.getJobID()) && 
                   (subjobID == null || subjobID.equals(taskObj.getSubjobID())) &&
                   (taskID == null || taskID.equals(taskObj.getTaskID()))){
                    taskObj.moveFile(fromQueue, toQueue);
                }
            }
        }
    }

    /**
     * cleans a directory, copies all legal files to the TEMPPOSTFIX + dir in the same level
     * then deletes the directory with all its contents, and copies the files back from the 
     * temporary directory to the old location.
     * returns true if everything with the directory cleanup went fine, and false if something
     * had to be left in tghe damaged directory. Thats not real error, if any illegal or
     * erroneous file was left in the dir (it will be there in this case), the directory is OK.
     *
     * @param dir    the name of the directory to be cleaned
     *
     * @return boolean    tells if everything was fine with the directory cleanup. can be false
     *                    if there was some illegal file left in the dir.
     *
     */
    public static boolean cleanDir(String dir) throws IOException
    {
        // Files are moved to a sibling "dir.copytemp" directory, the original directory is
        // removed, and the files are moved back. A failure in the first three steps leaves the
        // files wherever they are at that moment. A failure to remove the temp directory is only
        // logged, and the method still returns true.
        String temp = dir + CHECKDIR_TEMPPOSTFIX;
        boolean success = Helper.renameAllFiles(dir, temp);
        if(!success){
            Helper.ERRORLOG("Couldn't copy from dir: " + dir + " to temp: " + temp);
            return false;
        }
        success = Helper.removeDirectoryRecursively(dir);
        if(!success){
            Helper.ERRORLOG("Couldn't remove dir: " + dir);
            return false;
        }
        success = Helper.renameAllFiles(temp, dir);
        if(!success){
            Helper.ERRORLOG("Couldn't copy from temp: " + temp + " to dir: " + dir);
            return false;
        }
        success = Helper.removeDirectoryRecursively(temp);
        if(!success){
            Helper.ERRORLOG("Couldn't remove temp: " + temp);
        }
        return true;
    }

    /**
     * executes runcleanup of all tasks in the given queue if their studyUID is the same as
     * the given studyUID in the parameter. This function is used by deleteTasksForStudy.
     *
     * @param fromQueue The queue(name,folder) to be fetched files from
     * @param studyUID  The studyUID to be checked for equality
     *
     */
    public static void runCleanupByStudy(Queue fromQueue, String studyUID) 
                                         throws Throwable{
        TaskObject taskObj;
        String fileName;
        String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue, 0, false, studyUID);
        if(taskNames == null){
            return;
        }
        for(int i=0; i<taskNames.length; i++){
            fileName = taskNames[i];
            if((taskObj = createTaskObjectFromName(fileName))!= null){
                Helper.DEBUG("running cleanup in Q:" + fromQueue + " , taskname:" + fileName);
                taskObj.generateCommandFromQueue(fromQueue);
                taskObj.generateScriptNameAndArgumentsFromCommand();
                taskObj.runCleanup();
                // Only FAILED and SUSPENDED tasks are tracked in the info collector at this point,
                // so only those are removed from it.
                if(Queue.FAILED == fromQueue || Queue.SUSPENDED == fromQueue){
                    getInfoCollector().removeTask(taskObj, fromQueue);
                }
            }
        }
    }

    /**
     * executes runcleanup of all tasks in the given queue  which match the given jobid, subjobid,
     * taskid in the parameters
     *
     * @param fromQueue    the queue name to be read
     * @param jobID        id of the job to be run cleanup.
     * @param subjobID     id of the subjob to be run cleanup. can be null, means all subjobs.
     * @param taskID       id of the task to be run cleanup. can be null, means all tasks.
     */
    public static void runCleanup(Queue fromQueue, 
                                  String jobID, String subjobID, String taskID) 
                                  throws Throwable{
        TaskObject taskObj;
        String fileName;
        String[] taskNames = dbStorage.getTaskNamesFromQueue(fromQueue);
        if(taskNames == null){
            return;
        }
        for(int i=0; i<taskNames.length; i++){
            fileName = taskNames[i];
            if((taskObj = createTaskObjectFromName(fileName))!= null){
                // Subjob matching uses isDerivedFrom, so cleanup covers derived subjobs as well.
                // moveFiles and the in-memory matches compare subjobs by exact equality.
                if(jobID.equals(taskObj.getJobID()) && 
                   (subjobID == null || isDerivedFrom(taskObj.getSubjobID(), subjobID)) &&
                   (taskID == null || taskID.equals(taskObj.getTaskID()))){
                    taskObj.generateCommandFromQueue(fromQueue);
                    taskObj.generateScriptNameAndArgumentsFromCommand();
                    taskObj.runCleanup();
                    if(Queue.FAILED == fromQueue || Queue.SUSPENDED == fromQueue){
                        getInfoCollector().removeTask(taskObj, fromQueue);
                    }
                }
            }
        }
    }

    /**
     * resets the relative priority to the given value (in the parameters) for the running,
     * delayed and scheduled tasks and directories if the jobid, subjobid, taskid for
     * the task (or folder) are equal to the parameters given.
     *
     * @param jobID        id of the job to be changed. not null.
     * @param relPri       the new relative priority
     * @param subjobID     id of the subjob to be changed. can be null, means all subjobs.
     * @param taskID       id of the task to be changed. can be null, means all tasks.
     */
    public static boolean changeRelPriority(String jobID, int relPri, String subjobID, 
                                   String taskID){
        // The loop waits until no addTaskCommonPart call is in progress. m_userActionNow then
        // makes any add that starts afterwards write to the UNPROCESSED queue instead of the
        // in-memory trees. Those tasks are picked up later by addTasksFromUnprocessed.
        while(m_addTaskNow){
            try{
                Helper.DEBUG( "changeRelPriority sleeps 100 ms, jobID: " + jobID + 
                              " subjobID: " + subjobID + " taskID: " + 
                              taskID + " relpri: " + relPri);
                Thread.sleep(100);
            }catch(InterruptedException e){Helper.defaultCatch(e);}
        }
        m_userActionNow = "relpri";

        try
        {

            // The lock order here is m_useractions, m_retryTree, m_delayTree, m_futureTree,
            // m_scheduledTrees, m_jobIDTable, m_resourceThreadTable, with m_threads taken
            // innermost. suspend, delete and deleteTasksForStudy use the same order, and schedule
            // uses a subset of it in the same sequence. Any new nested lock must keep this order,
            // or two user actions can deadlock.
            synchronized (m_useractions)
            {
                synchronized (m_retryTree)
                {
                    synchronized (m_delayTree)
                    {
                        synchronized (m_futureTree)
                        {
                            synchronized (m_scheduledTrees)
                            {
                                synchronized (m_jobIDTable)
                                {
                                    synchronized (m_resourceThreadTable)
                                    {
                                        Helper.DEBUG("NewTaskd", "MAINLOG RelPri is changing for Job: "
                                                + jobID + ", Subjob: " + subjobID + ", Task: "
                                                + taskID + " to: " + relPri);
                                        if(jobID == null){
                                            Helper.ERRORLOG("changeRelPriority called with JobID null (not doing anything)");
                                            m_userActionNow = null;
                                            return false;
                                        }
                                        // A subjob of "0" is the default subjob that addTask
                                        // assigns. It is treated here as the whole job, so the
                                        // change applies to every subjob.
                                        if ("0".equals(subjobID)){
                                            subjobID = null;
                                        }
                                        
                                        getInfoCollector().setRelPriority(relPri, jobID, subjobID);
                                        
                                        JobIDTableObject jobObj;
                                            // With a taskID, only the matching tasks change and
                                            // the job table is left alone. Without one, the job or
                                            // subjob priority is stored so that tasks added later
                                            // inherit it through processTaskObj and
                                            // updatePriority.
                                            if(taskID == null){    
                                                if((jobObj = (JobIDTableObject)m_jobIDTable.get(jobID)) == null){
                                                    // The job object created here carries only the
                                                    // priority. processTaskObj fills in the job info
                                                    // from the first real task of this job when the
                                                    // object is marked temporary.
                                                    jobObj = new JobIDTableObject(relPri);
                                                    m_jobIDTable.put(jobID,jobObj);
                                                }else{
                                                    if(subjobID == null){
                                                        jobObj.setRelPriority(relPri);
                                                        Enumeration<String> eSubjobID = jobObj.getSubjobIDTable().keys();
                                                        SubjobIDTableObject actSubjob;
                                                        while(eSubjobID.hasMoreElements()){
                                                            String actSubjobID = (String)eSubjobID.nextElement();
                                                            if((actSubjob = 
                                                                (SubjobIDTableObject)
                                                                jobObj.getSubjobIDTable().get(actSubjobID)) != null){
                                                                actSubjob.setRelPriority(relPri);
                                                            }
                                                        }
                                                    }else{
                                                        Enumeration<String> eSubjobID = jobObj.getSubjobIDTable().keys();
                                                        SubjobIDTableObject actSubjob;
                                                        String actSubjobID;
                                                        while(eSubjobID.hasMoreElements()){
                                                            actSubjobID = (String)eSubjobID.nextElement();
                                                            if((subjobID == null || subjobID.equals(actSubjobID))){
                                                                if((actSubjob =
                                                                    (SubjobIDTableObject)
                                                                    jobObj.getSubjobIDTable().get(actSubjobID)) != null){
                                                                        actSubjob.setRelPriority(relPri);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        synchronized(m_threads){
                                            Enumeration<TaskThread> eThread = m_threads.elements();
                                            while(eThread.hasMoreElements()){
                                                TaskThread thread = (TaskThread)eThread.nextElement();
                                                TaskObject actTaskObj = thread.getTaskObj();
                                                if(actTaskObj != null){
                                                    if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) &&
                                                       (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                                                        actTaskObj.setRelPriority(relPri);
                                                    }
                                                }
                                            }
                                        }

                                        TreeSet<TaskObject> actTree;
                                        Iterator<TaskObject> jobIter;
                                        TaskObject actTaskObj;
                                        // Matches are collected first and moved afterwards,
                                        // because removing from and re-adding to the trees while
                                        // iterating them would break the iterators.
                                        ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                                        Iterator<TaskObject> tmpIter;
                                        Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
                                        while(treeIter.hasNext()){
                                            actTree = ((ScheduledTree)treeIter.next()).m_tree;
                                            if(!actTree.isEmpty()){
                                                jobIter = actTree.iterator();
                                                while(jobIter.hasNext()){
                                                    actTaskObj = (TaskObject)jobIter.next();
                                                    if((jobID.equals(actTaskObj.getJobID()))&& (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) &&(taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                                                        tmpList.add(actTaskObj);
                                                    }
                                                }
                                            }
                                        }
                                        tmpIter = tmpList.iterator();
                                        while(tmpIter.hasNext()){
                                            actTaskObj = (TaskObject)tmpIter.next();
                                            // The task is removed under its old relative priority
                                            // and re-inserted under the new one. Changing the
                                            // priority in place would corrupt both the task tree's
                                            // order and the order of m_scheduledTrees.
                                            deleteFromScheduled(actTaskObj);
                                            actTaskObj.setRelPriority(relPri);
                                            putIntoScheduledTree(actTaskObj);
                                        }

                                        

                                        Iterator<TaskObject> iter = m_delayTree.iterator();
                                        while(iter.hasNext()){
                                            actTaskObj = (TaskObject)iter.next();
                                            if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                                                actTaskObj.setRelPriority(relPri);
                                            }
                                        }


                                        iter = m_futureTree.iterator();
                                        while(iter.hasNext()){
                                            actTaskObj = (TaskObject)iter.next();
                                            if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                                                actTaskObj.setRelPriority(relPri);
                                            }
                                        }
                                        
                                        iter = m_retryTree.iterator();
                                        while(iter.hasNext()){
                                            actTaskObj = (TaskObject)iter.next();
                                            if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                                                actTaskObj.setRelPriority(relPri);
                                            }
                                        }

                                        getStorage().changeRelPri(relPri, jobID, subjobID,taskID, null);

                                        Helper.DEBUG( "NewTaskd", "MAINLOG RelPri change Done for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID + " to: " + relPri);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(Throwable th){
            Helper.defaultCatch(th);
            m_userActionNow = null;
            return false;
        }
        m_userActionNow = null;
        return true;
    }

    /**
     * suspends all tasks which mathc the given jobid, subjobid, taskid in the parameters in the given tree.
     *
     * @param tree      the tree where the tasks are
     * @param queue     the queue (retry/delay/future) which the tree is for
     * @param jobID        id of the job to be suspended. not null.
     * @param subjobID     id of the subjob to be suspended. can be null, means all subjobs.
     * @param taskID       id of the task to be suspended. can be null, means all tasks.
     *
     */
    public static void suspendFromTree(InfoTreeSet<TaskObject> tree, Queue queue, String jobID, String subjobID, String taskID){
        Iterator<TaskObject> iter;
        TaskObject actTaskObj;
        // Matches are collected first and removed afterwards, to keep the tree's iterator valid.
        ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
        Iterator<TaskObject> tmpIter;
        tmpList.clear();
        iter = tree.iterator();
        while(iter.hasNext()){
            actTaskObj = (TaskObject)iter.next();
            if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                getInfoCollector().moveTask(actTaskObj, queue, Queue.SUSPENDED);
                getDuplicateHandler().removeTaskObject(actTaskObj);
                tmpList.add(actTaskObj);
            }
        }
        tmpIter = tmpList.iterator();
        while(tmpIter.hasNext()){
            actTaskObj = (TaskObject)tmpIter.next();
            tree.remove(actTaskObj);
            deleteFromJobTable(actTaskObj);
        }
    }


    /**
     * suspends all tasks which have jobid, subjobid and taskid equal to the parameters given,
     * both in memory and in the scheduled, retry, delay and future queues. Running tasks
     * are not touched.
     *
     * @param jobID        id of the job to be suspended. not null.
     * @param subjobID     id of the subjob to be suspended. can be null, means all subjobs.
     * @param taskID       id of the task to be suspended. can be null, means all tasks.
     */
    public static boolean suspend(String jobID, String subjobID, String taskID){
        while(m_addTaskNow){
            try{
                Helper.TASKDINFOLOG( "Suspend sleeps");
                Thread.sleep(200);
            }catch(InterruptedException e){Helper.defaultCatch(e);}
        }
        m_userActionNow = "suspend";
        synchronized(m_useractions){
        synchronized(m_retryTree){
        synchronized(m_delayTree){
        synchronized(m_futureTree){
        synchronized(m_scheduledTrees){
        synchronized(m_jobIDTable){
        synchronized(m_resourceThreadTable){
            try{
                Helper.DEBUG( "NewTaskd", "MAINLOG suspend is running for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID);
                if(jobID == null){
                    Helper.ERRORLOG("suspend called with JobID null (not doing anything)");
                    m_userActionNow = null;
                    return false;
                }

                TreeSet<TaskObject> actTree;
                Iterator<TaskObject> jobIter;
                TaskObject actTaskObj;
                ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                Iterator<TaskObject> tmpIter;
                Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
                while(treeIter.hasNext()){
                    actTree = ((ScheduledTree)treeIter.next()).m_tree;
                    if(!actTree.isEmpty()){
                        jobIter = actTree.iterator();
                        while(jobIter.hasNext()){
                            actTaskObj = (TaskObject)jobIter.next();
                            if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                                getInfoCollector().moveTask(actTaskObj, Queue.SCHEDULED, Queue.SUSPENDED);
                                getDuplicateHandler().removeTaskObject(actTaskObj);
                                tmpList.add(actTaskObj);
                            }
                        }
                    }
                }

                // The tasks are removed from the scheduled trees after the scan, because removal
                // can re-sort m_scheduledTrees while it is being iterated.
                tmpIter = tmpList.iterator();
                while(tmpIter.hasNext()){
                    actTaskObj = (TaskObject)tmpIter.next();
                    deleteFromScheduled(actTaskObj);
                    deleteFromJobTable(actTaskObj);
                }
                suspendFromTree(m_retryTree, Queue.RETRY, jobID, subjobID, taskID);
                suspendFromTree(m_delayTree, Queue.DELAY, jobID, subjobID, taskID);
                suspendFromTree(m_futureTree, Queue.FUTURE, jobID, subjobID, taskID);

                synchronized(m_threads){
                    // Running tasks are excluded from the storage move, so a running task's entry
                    // stays where its thread expects it.
                    List<String> except = getRunningTaskIDList();
                    String[] fromQueues = {Queue.SCHEDULED.getName(),
                                           Queue.RETRY.getName(),
                                           Queue.DELAY.getName(),
                                           Queue.FUTURE.getName()};
                    getStorage().move(jobID, subjobID, taskID, except, fromQueues, Queue.SUSPENDED);
                }
            } catch (Throwable e) {
                Helper.ERRORLOG("NewTaskd",
                        "MAINLOG Exception at suspend: "
                                + Helper.throwable2String(e));
                m_userActionNow = null;
                return false;
            }
        }}}}}}}
        m_userActionNow = null;
        return true;
    }


    /**
     * schedules the tasks of the job, subjob and task of the given task name
     *
     * @param taskName     taskName (filename abstraction) of the task to be scheduled.
     */
    public static boolean schedule(String taskName){
        if(isStopped()){
            return false;
        }
        while(m_addTaskNow){
            try{
                Helper.DEBUG( "schedule sleeps 100 ms, taskName: " + taskName);
                Thread.sleep(100);
            }catch(InterruptedException e){Helper.defaultCatch(e);}
        }
        TaskObject obj = createTaskObjectFromName(taskName);
        if(obj != null){
            return schedule(obj.getJobID(),obj.getSubjobID(),obj.getTaskID());
        }
        return false;
    }

    /**
     * moves the matching retry tasks to the scheduled queue, and the matching tasks in the
     * failed and suspended queues to the unprocessed queue (jobid, subjobid, taskid). 
     *
     * @param jobID        id of the job to be scheduled. not null.
     * @param subjobID     id of the subjob to be scheduled. can be null, means all subjobs.
     * @param taskID       id of the task to be scheduled. can be null, means all tasks.
     */
    public static boolean schedule(String jobID, String subjobID, String taskID){
        if(isStopped()){
            return false;
        }
        while(m_addTaskNow){
            try{
                Helper.DEBUG( "schedule sleeps 100 ms, jobID: " + jobID + " subjobID: " + subjobID + " taskID: " + taskID);
                Thread.sleep(100);
            }catch(InterruptedException e){Helper.defaultCatch(e);}
        }
        m_userActionNow = "schedule";
        synchronized(m_useractions){
        synchronized(m_retryTree){
        synchronized(m_scheduledTrees){
        synchronized(m_jobIDTable){
        synchronized(m_resourceThreadTable){
            try{
                Helper.DEBUG( "NewTaskd", "MAINLOG schedule is running for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID);
                if(jobID == null){
                    Helper.ERRORLOG("schedule called with JobID null (not doing anything)");
                    m_userActionNow = null;
                    return false;
                }

                
                TaskObject actTaskObj;
                ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                Iterator<TaskObject> tmpIter;
                
                Iterator<TaskObject> iter = m_retryTree.iterator();
                while(iter.hasNext()){
                    actTaskObj = (TaskObject)iter.next();
                    if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) &&(taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                        // Retry tasks whose file cannot be moved are dropped from the retry tree.
                        // Moved ones are started or scheduled after the scan, to keep the iterator
                        // valid.
                        if(actTaskObj.moveFile(Queue.RETRY, Queue.SCHEDULED, true)){
                            tmpList.add(actTaskObj);
                        }else{
                            m_retryTree.remove(actTaskObj);
                        }
                    }
                }
                tmpIter = tmpList.iterator();
                while(tmpIter.hasNext()){
                    TaskObject retryObj = (TaskObject)tmpIter.next();
                    m_retryTree.remove(retryObj);
                    startOrPutIntoScheduledTree(retryObj);
                }

                // FAILED and SUSPENDED tasks go back through UNPROCESSED, so they are parsed and
                // added again like new tasks.
                moveFiles(Queue.FAILED, Queue.UNPROCESSED, jobID, subjobID, taskID);
                moveFiles(Queue.SUSPENDED, Queue.UNPROCESSED, jobID, subjobID, taskID);
            } catch (Throwable e) {
                Helper.ERRORLOG("NewTaskd",
                        "MAINLOG Exception at schedule: "
                                + Helper.throwable2String(e));
                m_userActionNow = null;
                return false;
            }
        }}}}}
        m_userActionNow = null;
        return true;
    }

    /**
     * deletes the tasks of the job, subjob and task of the given task name
     *
     * @param taskName        taskName  (filename abstraction) of the task to be deleted.
     */
    public static boolean delete(String taskName){
        if(isStopped()){
            return false;
        }
        TaskObject obj = createTaskObjectFromName(taskName);
        if(obj != null){
            return delete(obj.getJobID(),obj.getSubjobID(),obj.getTaskID());
        }
        return false;
    }

    /**
     * returns the IDs of the running tasks in a task list
     *
     */
    public static List<String> getRunningTaskIDList(){
        List<String> res = new Vector<String>();
        Enumeration<TaskThread> eThread = m_threads.elements();
        while(eThread.hasMoreElements()){
            TaskThread thread = (TaskThread)eThread.nextElement();
            TaskObject actTaskObj = thread.getTaskObj();
            if(actTaskObj != null){
                res.add(actTaskObj.getTaskID());
            }
        }
        return res;
    }

    /**
     * deletes all tasks in the given tree which match the given parameters 
     *
     * @param tree      the tree from which the tasks are going to be deleted
     * @param jobID        id of the job to be deleted. not null.
     * @param subjobID     id of the subjob to be deleted. can be null, means all subjobs.
     * @param taskID       id of the task to be deleted. can be null, means all tasks.
     */
    public static void deleteFromTree(InfoTreeSet<TaskObject> tree, String jobID, String subjobID, String taskID){
        Iterator<TaskObject> iter;
        TaskObject actTaskObj;
        ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
        Iterator<TaskObject> tmpIter;
        tmpList.clear();
        iter = tree.iterator();
        while(iter.hasNext()){
            actTaskObj = (TaskObject)iter.next();
            if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID())) && (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                actTaskObj.runCleanup();
                getDuplicateHandler().removeTaskObject(actTaskObj);
                tmpList.add(actTaskObj);
            }
        }
        tmpIter = tmpList.iterator();
        while(tmpIter.hasNext()){
            actTaskObj = (TaskObject)tmpIter.next();
            tree.remove(actTaskObj);
            deleteFromJobTable(actTaskObj);
        }
    }

    /**
     * deletes from the given tree those tasks which have the same studyUID as in the given parameter
     * This function is used by deleteTasksForStudy.
     *
     * @param tree      the tree to be cleaned from the tasks
     * @param studyUID  the studyuid for which the tasks are to be removed from the tree.
     *
     */
    public static void deleteFromTreeByStudy(InfoTreeSet<TaskObject> tree, String studyUID){
        Iterator<TaskObject> iter;
        TaskObject actTaskObj;
        ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
        Iterator<TaskObject> tmpIter;
        tmpList.clear();
        iter = tree.iterator();
        while(iter.hasNext()){
            actTaskObj = (TaskObject)iter.next();
            if(actTaskObj.getTaskStudyId() != null && actTaskObj.getTaskStudyId().equals(studyUID)){
                actTaskObj.runCleanup();
                tmpList.add(actTaskObj);
            }
        }
        tmpIter = tmpList.iterator();
        while(tmpIter.hasNext()){
            actTaskObj = (TaskObject)tmpIter.next();
            tree.remove(actTaskObj);
            deleteFromJobTable(actTaskObj);
        }
    }    
    
    /**
     * deletes the matching tasks completely (from memory and from db etc..) and runs
     * the cleanup on them; running tasks are kept
     *
     * @param jobID        id of the job to be deleted. not null.
     * @param subjobID     id of the subjob to be deleted. can be null, means all subjobs.
     * @param taskID       id of the task to be deleted. can be null, means all tasks.
     */
    public static boolean delete(String jobID, String subjobID, String taskID){
        while(m_addTaskNow){
            try{
                Helper.TASKDINFOLOG( "Delete sleeps");
                Thread.sleep(200);
            }catch(InterruptedException e){Helper.defaultCatch(e);}
        }
        m_userActionNow = "delete";
        synchronized(m_useractions){
        synchronized(m_retryTree){
        synchronized(m_delayTree){
        synchronized(m_futureTree){
        synchronized(m_scheduledTrees){
        synchronized(m_jobIDTable){
        synchronized(m_resourceThreadTable){
            try{
                Helper.DEBUG( "NewTaskd", "MAINLOG delete is running for Job: " + jobID + ", Subjob: " + subjobID + ", Task: " + taskID);
                if(jobID == null){
                    Helper.ERRORLOG("delete called with JobID null (not doing anything)");
                    m_userActionNow = null;
                    return false;
                }
               
                TreeSet<TaskObject> actTree;
                Iterator<TaskObject> jobIter;
                TaskObject actTaskObj;
                ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                Iterator<TaskObject> tmpIter;
                Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
                while(treeIter.hasNext()){
                    actTree = ((ScheduledTree)treeIter.next()).m_tree;
                    if(!actTree.isEmpty()){
                        jobIter = actTree.iterator();
                        while(jobIter.hasNext()){
                            actTaskObj = (TaskObject)jobIter.next();
                            if((jobID.equals(actTaskObj.getJobID())) && (subjobID == null || subjobID.equals(actTaskObj.getSubjobID()))&& (taskID == null || taskID.equals(actTaskObj.getTaskID()))){
                                tmpList.add(actTaskObj);
                                // Cleanup runs during the scan, but the removal from the trees
                                // happens afterwards, to keep the iterator valid.
                                actTaskObj.runCleanup();
                                getDuplicateHandler().removeTaskObject(actTaskObj);
                            }
                        }
                    }
                }
                    

                tmpIter = tmpList.iterator();
                while(tmpIter.hasNext()){
                    actTaskObj = (TaskObject)tmpIter.next();
                    deleteFromScheduled(actTaskObj);
                    deleteFromJobTable(actTaskObj);
                }
                deleteFromTree(m_retryTree, jobID, subjobID, taskID);
                deleteFromTree(m_delayTree, jobID, subjobID, taskID);
                deleteFromTree(m_futureTree, jobID, subjobID, taskID);

                runCleanup(Queue.SUSPENDED, jobID, subjobID, taskID);
                runCleanup(Queue.FAILED, jobID, subjobID, taskID);

                synchronized(m_threads){
                    List<String> except = getRunningTaskIDList();
                    // Running tasks are excluded from deletion, so their threads still find their
                    // entries when they finish.
                    getStorage().delete(jobID, subjobID, taskID, except);
                }
                getInfoCollector().removeJobIfNeeded(jobID);
            } catch (Throwable e) {
                Helper.ERRORLOG("NewTaskd",
                        "Exception at delete: " + Helper.throwable2String(e));
                m_userActionNow = null;
                return false;
            }
        }}}}}}}
        m_userActionNow = null;
        return true;
    }

    /**
     * deletes all tasks which have the same StudyUID as the parameter of this function,
     * from memory and from the storage; running tasks are kept
     *
     * @param studyUID        the studyUID which is to be removed from the db and memory.
     * @return the number of deleted taskfiles
     */
    public static int deleteTasksForStudy(String studyUID) throws IMException
    {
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

            synchronized (m_retryTree) {
                synchronized (m_delayTree) {
                    synchronized (m_futureTree) {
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

                                        TreeSet<TaskObject> actTree;
                                        Iterator<TaskObject> studyIter;
                                        TaskObject actTaskObj;
                                        ArrayList<TaskObject> tmpList = new ArrayList<TaskObject>();
                                        Iterator<TaskObject> tmpIter;
                                        Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
                                        while (treeIter.hasNext()) {
                                            actTree = ((ScheduledTree) treeIter.next()).m_tree;
                                            if (!actTree.isEmpty()) {
                                                studyIter = actTree.iterator();
                                                while (studyIter.hasNext()) {
                                                    actTaskObj = (TaskObject) studyIter.next();
                                                    if (actTaskObj.getTaskStudyId() != null && actTaskObj.getTaskStudyId().equals(studyUID)) {
                                                        tmpList.add(actTaskObj);
                                                        getDuplicateHandler().removeTaskObject(actTaskObj);
                                                        actTaskObj.runCleanup();
                                                    }
                                                }
                                            }
                                        }

                                        tmpIter = tmpList.iterator();
                                        while (tmpIter.hasNext()) {
                                            actTaskObj = (TaskObject) tmpIter.next();
                                            deleteFromScheduled(actTaskObj);
                                            deleteFromJobTable(actTaskObj);
                                        }
                                        deleteFromTreeByStudy(m_retryTree, studyUID);
                                        deleteFromTreeByStudy(m_delayTree, studyUID);
                                        deleteFromTreeByStudy(m_futureTree, studyUID);

                                        runCleanupByStudy(Queue.SUSPENDED, studyUID);
                                        runCleanupByStudy(Queue.FAILED, studyUID);

                                        synchronized (m_threads) {
                                            List<String> except = getRunningTaskIDList();
                                            deleted = getStorage().deleteByStudy(studyUID, except);
                                        }
                                    } catch (Throwable e) {
                                        m_userActionNow = null;
                                        Helper.ERRORLOG("NewTaskd", "Exception at delete: "
                                                + Helper.throwable2String(e));
                                        // The error is thrown again to the caller as an
                                        // IMException. m_userActionNow is cleared first so adds
                                        // are not diverted forever.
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
     * checks whether childID is derived from parentID. The ids have the form
     * level_rest: the child's level must be at least the parent's level, and the
     * child's rest must start with the parent's rest (an empty parent rest matches all).
     * @param childID the child id
     * @param parentID the parent id
     * @return if childID is derived from parentID
     */ 
    public static boolean isDerivedFrom(String childID, String parentID ){
        // IDs have the form level_rest. A level that is not numeric counts as 0. Example: child
        // "3_ab1" with parent "2_ab" gives true, and child "1_ab" with parent "2" gives false
        // because the level is lower.
        int childLevelPos = childID.indexOf('_');
        String childLevelStr, childOther;
        if(childLevelPos == -1){
            childLevelStr = childID;
            childOther = "";
        }else{
            childLevelStr = childID.substring(0,childLevelPos);
            childOther = childID.substring(childLevelPos + 1);
        }
        int childLevel = 0;
        try{
            childLevel = Integer.parseInt(childLevelStr);
        }catch(Throwable th){}

        int parentLevelPos = parentID.indexOf('_');
        String parentLevelStr, parentOther;
        if(parentLevelPos == -1){
            parentLevelStr = parentID;
            parentOther = "";
        }else{
            parentLevelStr = parentID.substring(0,parentLevelPos);
            parentOther = parentID.substring(parentLevelPos + 1);
        }
        int parentLevel = 0;
        try{
            parentLevel = Integer.parseInt(parentLevelStr);
        }catch(Throwable th){}
        if(childLevel < parentLevel){
            return false;
        }else if("".equals(parentOther)){
            return true;
        }else if(childOther.startsWith(parentOther)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * returns a task thread which is already constructed but not running a task at the moment,
     * so that it can be reused
     * 
     */
    public static TaskThread findSleepingTaskThread(){
        Enumeration<TaskThread> eThread = m_threads.elements();
        while(eThread.hasMoreElements()){
            TaskThread taskThread = (TaskThread)eThread.nextElement();
            // A thread counts as reusable only while it is in a timed wait and holds no task. A
            // thread that is blocked or between tasks in any other state is not handed work.
            if(taskThread.m_thread != null &&
               taskThread.m_thread.getState() == Thread.State.TIMED_WAITING &&
               taskThread.getTaskObj() == null){
                return taskThread;
            }
        }    
        return null;
    }

    /**
     * these variables are used to synchronize threads (for keys and other var)
     */
    private static Hashtable<String,ScheduledTree> m_treeHash;
    public static TreeSet<ScheduledTree> m_scheduledTrees;
    public static InfoTreeSet<TaskObject> m_retryTree;
    public static Hashtable<String,JobIDTableObject> m_jobIDTable;
    private static Hashtable<String,ResourceThreadObject> m_resourceThreadTable;
    private static Hashtable<String,TaskThread> m_threads;
    private static HashMap<String,TaskThreadResource> m_taskThreadResources = new HashMap<String,TaskThreadResource>();
    public static InfoTreeSet<TaskObject> m_delayTree;
    public static InfoTreeSet<TaskObject> m_futureTree;
    
    /**
     * returns if this (current) thread is managed by Taskd.
     * 
     * @return true, if this thread is managed by Taskd
     */
    public static boolean isThisThreadManaged()
    {
        // m_threads is null until main's initialization creates it. In that case no thread counts
        // as managed.
        if(m_threads == null)
        {//if this is during initializing
            return false;
        }
        String threadName = Thread.currentThread().getName();
        boolean managed;
        synchronized(m_threads){
            managed = (null != m_threads.get(threadName));
        }
        return managed;
    }
    

    /**
     * registers the given resource for the current thread. A resource which was
     * registered before for this thread is released.
     *
     * @param rs the resource
     */
    public static boolean addThreadResource(TaskThreadResource rs)
    {
        String threadName = Thread.currentThread().getName();
        TaskThreadResource oldRes = null;
        synchronized( m_taskThreadResources ) {
            // A thread holds at most one registered resource. A previous one is released outside
            // the lock.
            oldRes = m_taskThreadResources.put(threadName, rs);
        }
        if( oldRes != null )
            oldRes.releaseResource();
        return true;
    }


    /**
     * returns the resource registered for the current thread.
     *
     * @return TaskThreadResource: the resource of the current thread, or null
     */
    public static TaskThreadResource getThreadResource()
    {
        String threadName = Thread.currentThread().getName();
        TaskThreadResource res = null;
        synchronized( m_taskThreadResources ) {
            res = m_taskThreadResources.get(threadName);
        }
        return res;
    }

    /**
     * removes and releases the resource registered for the current thread.
     */
    public static void removeThreadResource()
    {
        String threadName = Thread.currentThread().getName();
        TaskThreadResource res = null;
        synchronized( m_taskThreadResources ) {
            res = m_taskThreadResources.get(threadName);
            m_taskThreadResources.remove(threadName);
        }
        if( res != null )
            res.releaseResource();
    }


    /**
     * removes and releases the resource registered for the thread with the given name.
     *
     * @param tName: the name of the thread.
     */
    public static void removeThreadResource(String tName)
    {
        TaskThreadResource res = null;
        synchronized( m_taskThreadResources ) {
            res = m_taskThreadResources.get(tName);
            m_taskThreadResources.remove(tName);
        }
        if( res != null )
            res.releaseResource();
    }

    


    /**
     * adds a thread (to the main list, for synch)
     *
     * @param thread
     */
    public static void addThread(TaskThread thread){
        synchronized(m_threads){
            String name = "MyThread-" + m_threadCounter;
            m_threads.put(name,thread);
            thread.setName(name);
            // The counter is reset before it reaches Integer.MAX_VALUE, so the names never become
            // negative. After the reset, names repeat from "MyThread-0". This is only unique while
            // older threads with the same number are gone.
            if(m_threadCounter >= 2147483646){
                m_threadCounter = 0;
            }else{
                m_threadCounter ++ ;
            }
        }
    }

    /**
     * removes a thread (from the main list, for synch) and releases its
     * registered resource.
     *
     * @param name: the name of the thread.
     */
    public static void removeThread(String name){
        // The resource is released before the thread leaves m_threads.
        removeThreadResource(name);
        synchronized(m_threads){
            m_threads.remove(name);
        }
    }

    /**
     * Adds the given string value to the info StringBuffer: appends a tab char
     * and then the sql encoded string; only the tab if the string is null.
     *
     * @param info: the Stringbuffer whose value to modify
     * @param toadd: the string to add (can be null).
     */
    public static void addToInfo(StringBuffer info, String toadd)
    {
        if( toadd == null ){
            info.append(INFO_SEPARATOR);
        }else{
            info.append(INFO_SEPARATOR + Helper.sqlEncode(toadd));
        }
    }
    


    /**
     * reads and returns all running tasks in a list
     *
     * @return tasks in a list
     */
    public static List<TaskObject> getRunningTasks()
    {
        List<TaskObject> tasks = new ArrayList<TaskObject>();
        synchronized (m_threads)
        {
            for (TaskThread thread : m_threads.values())
            {
                TaskObject actTaskObj = thread.getTaskObj();
                if (actTaskObj != null)
                {
                    tasks.add(actTaskObj);
                }
            }
        }
        return tasks;
    }



    /**
     * passes all running tasks to the Visitor, which can execute its taskVisitor
     * operation on them
     * 
     * @param visitor
     */
    public static void visitRunningTasks(TaskVisitor visitor) {
        synchronized (m_threads)
        {
            for (TaskThread thread : m_threads.values())
            {
                TaskObject actTaskObj = thread.getTaskObj();
                if (actTaskObj != null)
                {
                    visitor.visitTask(actTaskObj);
                }
            }
        }
        
    }
    
    /**
     * reads and returns all scheduled tasks in a list
     *
     * @return tasks in a list
     */
    public static List<TaskObject> getScheduledTasks()
    {
        List<TaskObject> tasks = new ArrayList<TaskObject>();
        synchronized (m_scheduledTrees)
        {
            for (ScheduledTree actTree : m_scheduledTrees)
            {
                if (!actTree.m_tree.isEmpty())
                {
                    tasks.addAll(actTree.m_tree);
                }
            }
        }
        return tasks;
    }


    /**
     * reads and returns all tasks from a tree in a list
     *
     * @param tree: the tree to read from
     * @return tasks in a list
     */
    private static List<TaskObject> getTasksFromTree(TreeSet<TaskObject> tree)
    {
        List<TaskObject> tasks = new ArrayList<TaskObject>();
        synchronized (tree)
        {
            tasks.addAll(tree);                
        }
        return tasks;
    }


    /**
     * reads and returns all retry tasks in a list
     *
     * @return tasks in a list
     */
    public static List<TaskObject> getRetryTasks()
    {
        return getTasksFromTree(m_retryTree);
    }


    /**
     * gets the job information for a given job  from the real job table
     *
     * @param jobID is the id of the job whose information is needed from the dbtable
     * @return String which contains all information about the job for the items in the dbtable
     */
    public static String getJobInfo(String jobID){
        String jobInfo = "";
        try{
            JobIDTableObject jobObj;
            synchronized(m_jobIDTable){
                if((jobObj = (JobIDTableObject)m_jobIDTable.get(jobID))!=null){
                    Properties props = jobObj.getJobInfo();
                    if(props != null){     
                        Enumeration<?> eProps = props.keys();
                        String actProp, value;
                        while(eProps.hasMoreElements()){
                            actProp = (String)eProps.nextElement();
                            if((value = props.getProperty(actProp))!=null){
                                jobInfo += "#" + actProp + "=" +  value;
                            }
                        }
                    }     
                }
            }
        }catch(Exception ex){
            Helper.ERRORLOG("Taskd.getJobInfo", "EXCEPTION: " + Helper.throwable2String(ex));
        }

        return jobInfo;
    }

    /**
     * gets the relative pri  for a given job  from the real job table
     *
     * @param jobID is the id of the job whose information is needed from the dbtable
     * @return String which contains the relative priority value
     */
    public static String getRelPriority(String jobID){
        int relPri = 0;
        JobIDTableObject jobObj;
        synchronized(m_jobIDTable){
            if((jobObj = (JobIDTableObject)m_jobIDTable.get(jobID))!=null){
                relPri = jobObj.getRelPriority();
            }
        }

        return ""+relPri;
    }

    /**
     * move a task to failed queue
     */
    public static void moveToFailed(TaskObject taskObj, Queue fromQueue){
       Helper.ERRORLOG("NewTaskd.main loop", "File: " + taskObj.getOrigFileName() + " moved to FAILED");
      try{
        if(!taskObj.moveFile(fromQueue, Queue.FAILED, true)){
            Helper.ERRORLOG("NewTaskd.main loop", "getNewObjectForTask: File cannot be moved: " + taskObj.getActFileName());
        }
      } catch (IOException e) {
        Helper.ERRORLOG("NewTaskd.main loop", 
					    "getNewObjectForTask: File cannot be moved: " + taskObj.getActFileName() + 
						" EXCEPTION: " + Helper.throwable2String(e));
      }
    }

    /**
     * takes at most limit tasks from the beginning of the given tree whose time is over
     * (or all, if withoutCheck) and starts them or puts them into the scheduled trees
     *
     * @return true if any task was taken from the tree
     */
    private static boolean checkAndStartFromTree(TreeSet<TaskObject> tree, Queue fromQueue, boolean withoutCheck, int limit){
        if(isStopped()){
            Helper.DEBUG("Taskd is stopped, no starting from queue:" + fromQueue.getName());
            return false;
        }
        boolean made = false;
        try{
            synchronized(tree){
                if(!tree.isEmpty()){
                    TaskObject actObj;
                    try{
                        actObj = (TaskObject)tree.first();
                    }catch(NoSuchElementException nse){
                       Helper.DEBUG("NoSuchElementException EXCEPTION in " + fromQueue.getName() +
                                    " tree HANDLING: " + Helper.throwable2String(nse));
                        return made;
                    }
                    // At most limit tasks are handled per call, so one long queue cannot block the
                    // main loop. The loop always looks at the tree's current first element,
                    // because the tree is sorted by date.
                    for(int i=0; i<limit && actObj != null; i++){
                        int wantdelay = 0;
                        GregorianCalendar now = new GregorianCalendar();
                        if(fromQueue == Queue.FUTURE){
                            // Only future tasks may ask to be pushed back. A positive answer is
                            // the number of seconds to wait from now.
                            wantdelay = actObj.wantTodelaySelf(now);
                        }
                        if(wantdelay > 0){
                            // The task is removed before its time changes and re-added afterwards.
                            // The tree is ordered by date, so changing the key in place would lose
                            // the element.
                            boolean removed = tree.remove(actObj);
                            if(removed){
                                Helper.DEBUG("delayself - removed from " + fromQueue.getName() + " tree: " + actObj.getActFileName());
                                actObj.calcFutureRunningTime(wantdelay);
                                tree.add(actObj);
                                Helper.DEBUG("delayself - added to " + fromQueue.getName() + " tree: " + actObj.getActFileName());
                                
                            }else{
                                Helper.ERRORLOG("delayself - NOT removed from " + fromQueue.getName() + " tree: " + actObj.getActFileName());
                            }
                            // When this task was the only element, the loop stops instead of
                            // getting the same pushed-back task again in this call.
                            if(tree.size()>1){
                                actObj = (TaskObject)tree.first();
                            }else{
                                actObj = null;
                            }
                        }else if(withoutCheck || actObj.timeOver(now)){
                            made = true;
                            Helper.TASKDINFOLOG("MAINLOG Got task from " + fromQueue.getName() + ": " + actObj.getActFileName());
                           
                            actObj = tree.pollFirst();
                            Helper.DEBUG("MAINLOG Got task from (pollfirst) " + fromQueue.getName() + ": " + actObj.getActFileName());
                            if(Queue.RETRY.equals(fromQueue)){
                                
                                // A task coming back from retry goes through the duplicate check
                                // again. 0 means it is merged into an existing task and its file
                                // is dropped. 2 means its content was merged and must be written
                                // back before the task is scheduled.
                                int add = Taskd.getDuplicateHandler().checkTaskObject(actObj, false);
                                if (add == 0)
                                {
                                    Helper.TASKDINFOLOG("Task (" + actObj.getTaskID() + ") is collapsed when coming back from retry: ");
                                    deleteFromJobTable(actObj);
                                    actObj.deleteFile(Queue.RETRY);
                                    Taskd.getDuplicateHandler().cleanupIfNeeded(actObj);
                                }
                                else
                                {
                                    if (add == 2)
                                    {
                                        String newcont = actObj.generateContent();
                                        getStorage().modifyContent(actObj.getActFileName(), newcont);
                                        Helper.DEBUG("collapse: new content generated (task:"
                                                        + actObj.getActFileName() + ") : " + newcont);
                                    }
                                    if(!actObj.moveFile(fromQueue, Queue.SCHEDULED, true)){
                                        throw new Throwable("couldn't rename " + fromQueue.getName() + "/" + actObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + actObj.getActFileName());
                                    }
                                    startOrPutIntoScheduledTree(actObj);
                                }
                            }else{
                                if(!actObj.moveFile(fromQueue, Queue.SCHEDULED, true)){
                                    throw new Throwable("couldn't rename " + fromQueue.getName() + "/" + actObj.getActFileName() + " to " + Queue.SCHEDULED.getName() + "/" + actObj.getActFileName());
                                }
                                startOrPutIntoScheduledTree(actObj);
                            }
                            if(!tree.isEmpty()){
                                try{
                                    actObj = (TaskObject)tree.first();
                                }catch(NoSuchElementException nse){
                                    Helper.DEBUG("NoSuchElementException EXCEPTION in " + fromQueue.getName() +
                                                 " tree HANDLING: " + Helper.throwable2String(nse));
                                    actObj = null;
                                }
                            }else{
                                actObj = null;
                            }
                        }
                    }
                }
            }
        }catch(Throwable th){
            Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in " + fromQueue.getName() + " tree HANDLING: " + Helper.throwable2String(th));
        }
        return made;
    }

    /**
     * convert task type and collapsetype to the old way, with a string
     */
    public static String getClassnameOldFormat(TaskType taskType, TimeType timeType, boolean isPostCollapse)
    {
        // This is the reverse of the type part parsed by createTaskObjectFromName. Example:
        // JavaClass, future, post and 30 gives the type's string form plus "_futurepost_30".
        // normal plus post gives "_post".
        String name = taskType.getStringRep();
        if (!TimeType.TimeMode.normal.equals(timeType.getTimeMode()))
        {
            name += "_" + timeType.getTimeMode().name();
            if (isPostCollapse)
            {
                name += "post";
            }
            if (timeType.getSeconds() != -1)
            {
                name += "_" + timeType.getSeconds();
            }
        }
        else if (isPostCollapse)
        {
            name += "_post";
        }
        return name;        
    }
    
    /**
     * Creates a task object from the given parameters and hands it with its content
     * (command and job information lines) to the common add part.
     * The priority is read from priorities.cfg for priorityType, increased by the
     * value for deltaType, and limited to 0..9999.
     * @return    String the name of the task object that has been created within this function, null on error
     */
    public static String addTask(String priorityType,
                                 String command,
                                 TaskType taskType,
                                 TimeType timeType,
                                 TaskCollapseType collType,
                                 String deltaType,
                                 String jobID,
                                 String subjobID,
                                 String jobInfo,
                                 int relPriority) throws ClassNotFoundException,
                                                         InstantiationException,
                                                         IllegalAccessException
    {
        // Adds wait while main is still initializing the trees and tables, which would otherwise
        // be null or incomplete.
        while (m_initialize)
        {
            try {
                Helper.DEBUG("Addtask sleeps");
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Helper.defaultCatch(e);
            }
        }
        if (taskType == null)
            taskType = TaskType.JavaClass;
        if (timeType == null)
            timeType = new TimeType(TimeType.TimeMode.normal);
        if (collType == null)
            collType = TaskCollapseType.Normal;

        DualPropsConfigReader priCfg =
            new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/priorities.cfg",
                                      IMEnvBase.getEnv("TASKD_HOME") + "/priorities.cfg");
        IMProperties priProps = priCfg.getProperties();

        // The priority is the base value for priorityType plus the delta for deltaType, limited to
        // 0..9999. A missing or non-numeric base gives 9999, and a missing or non-numeric delta
        // adds nothing. Example: base 100 with delta -20 gives 80, and base 9990 with delta 50
        // gives 9999.
        int priority = 9999;
        if( priorityType != null ){
            String basePri = priProps.getProperty(priorityType, "9999");
            try {
                priority = Integer.parseInt(basePri);
            }catch( NumberFormatException e ){
                Helper.ERRORLOG("Strange priority for " + priorityType + " :" + basePri);
            }
        }

        if (deltaType != null ){
            String deltaPri = priProps.getProperty(deltaType);
            if( deltaPri != null ){
                try {
                    priority += Integer.parseInt( deltaPri );
                }catch( NumberFormatException e ){
                    Helper.ERRORLOG("Strange delta priority for " + deltaType + " :" + deltaPri);
                }
            }
        }
        if (priority > 9999)
            priority = 9999;
        else if (priority < 0)
            priority = 0;

        long dateMilli = System.currentTimeMillis();
        String date = Helper.longToDateTime(dateMilli);
        String taskID;
        // The task ID is built from the current date-time, "-D", a running counter and, when set,
        // the server ID. This keeps IDs unique within one process and separates them between
        // servers.
        synchronized(m_taskidCouSynch){
            taskID = date + "-D" + m_taskidCou++;
            if(m_servername != null){
                taskID += "-" + m_servername;
            }
        }
        if(jobID ==  null){
            // A generated job ID holds the epoch milliseconds and a running counter, prefixed with
            // the server ID when that is set.
            synchronized(m_jobidCouSynch){
                jobID = "JD" + dateMilli + "-" + m_jobidCou++;
            }
            if(m_servername != null){
                jobID = m_servername + "-" + jobID;
            }
            Helper.DEBUG("Generated jobid:" + jobID);
        }
        // "0" is the default subjob. changeRelPriority treats it as the whole job.
        if(subjobID == null){
            subjobID = "0";
        }
        
        TaskObject taskObject = new TaskObject("",
                                               priority,
                                               date,
                                               taskType,
                                               jobID,
                                               subjobID,
                                               relPriority,
                                               taskID,
                                               0,
                                               timeType,
                                               TaskCollapseType.Post.equals(collType));
        taskObject.generateAndSetFileName();


        String taskContent = "";
        if (command != null)
        {
            taskContent += command + "\n";
        }
        if (jobInfo != null)
        {
            taskContent += jobInfo + "\n";
        }

        return addTaskCommonPart(taskObject, taskContent);
    }



    /**
     * adds a task given by its task name and its content
     *
     * @param taskName    the name of the task, the task object is created from it
     * @param taskContent the content of the task
     */
    public static void addTask(String taskName, String taskContent) throws ClassNotFoundException,
                                                                           InstantiationException,
                                                                           IllegalAccessException
    {
        while (m_initialize){
            try{
                Helper.DEBUG("Addtask (2) sleeps");
                Thread.sleep(500);
            }catch(InterruptedException e){Helper.defaultCatch(e);}
        }
        TaskObject taskObject = createTaskObjectFromName(taskName);
        if (taskObject == null)
        {
            Helper.ERRORLOG("Couldn't create task object from the name '" + taskName + "'");
            return;
        }
        addTaskCommonPart(taskObject, taskContent);
    }



    /**
     * the usual part which is needed no matter if the task is from outside, or from db etc..
     */
    private static String addTaskCommonPart(TaskObject taskObject, String taskContent)
    {
        // m_addTaskNow makes user actions wait until this add finishes. It is cleared on both the
        // success and the error path.
        m_addTaskNow = true;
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
        try
        {
            taskObject.generateScriptNameAndArgumentsFromCommand();

            // The indexed fields are filled only for MySQLStorage. Otherwise they stay null or 0
            // when passed to addTask.
            if (getStorage() instanceof MySQLStorage)
            {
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
			// The log gets at most 200 characters of content without line breaks. The stored
			// content is not changed.
			String contentWrite = taskContent.replaceAll("(\\r|\\n)","");
			if(contentWrite.length()>200){
				contentWrite = contentWrite.substring(0,200) +"[...]";
			}
            Helper.TASKDINFOLOG(" TASK ADDED TO TASKD: Script Class Name:" +
                             scriptName + " Task Content:" + contentWrite + " Task Actual Name:" + taskName + " Rel.Priority:" + taskObject.getTaskRelPriority());

            // Tasks are put into memory only when taskd is not overloaded, stopped or running a
            // user action. Otherwise they are only stored in the UNPROCESSED queue and read in
            // later by the main loop.
            if (!isOverloaded() && m_userActionNow == null && !isStopped())
            {
                // Duplicate check result: 0 means the task is merged into an existing one and is
                // not stored, 2 means its content changed by merging and is regenerated, and any
                // other non-zero value means it is kept as it is.
                int add = getDuplicateHandler().checkTaskObject(taskObject, true);
                if (add != 0)
                {
                    if ( add == 2 ){
                       taskContent = taskObject.generateContent();
                       Helper.DEBUG("collapse: new content generated (task:" +
                           taskObject.getActFileName() + ") : " + taskContent);
                    }
                    Queue toQueue = Queue.SCHEDULED;
                    if (TimeType.TimeMode.delay.equals(taskObject.getTimetype().getTimeMode()))
                    {
                        toQueue = Queue.DELAY;
                        taskObject.calcFutureRunningTime(taskObject.getTimetype().getSeconds());
                    }
                    else if (TimeType.TimeMode.future.equals(taskObject.getTimetype()
                                    .getTimeMode()))
                    {
                        toQueue = Queue.FUTURE;
                        taskObject.calcFutureRunningTime(taskObject.getTimetype().getSeconds());
                    }
                    
                    // The flag is cleared before storing, so a merge into this task by a duplicate
                    // during storage can be noticed afterwards and its content rewritten.
                    taskObject.setModifiedContent(false);
                    getStorage().addTask(toQueue,
                                         taskName,
                                         taskContent,
                                         scriptName,
                                         syui,
                                         peer,
                                         jobid,
                                         subjobid,
                                         taskid,
                                         pname,
                                         pid,
                                         accno,
                                         pri,
                                         relpri);

                    if(taskObject.isModifiedContent()){
                        taskObject.setModifiedContent(false);
                        String newcont = taskObject.generateContent();
                        Helper.DEBUG("collapse: changed in the meantime, update (task:" +
                           taskObject.getActFileName() + ") : " + newcont);
                        if (!getStorage().modifyContent(taskObject.getActFileName(),
                                                        newcont))
                        {
                            Helper.TASKDINFOLOG("collapse: could not modify content after creation, task is : "
                                            + taskObject.getActFileName());
                        }
                    }
                    processTaskObj(taskObject, toQueue,toQueue);
                }else{
                    Helper.TASKDINFOLOG("Task (" + taskObject.getTaskID() + ") collapsed at birth (not really added): " + taskContent);
                    Taskd.getDuplicateHandler().cleanupIfNeeded(taskObject);
                }
            }
            else
            {
                Helper.DEBUG("user action / overload / stopped happens while adding task, action:"
                                + m_userActionNow
                                + " overload:"
                                + isOverloaded()
                                + " stopped:"
                                + isStopped());
                getStorage().addTask(Queue.UNPROCESSED,
                                     taskName,
                                     taskContent,
                                     scriptName,
                                     syui,
                                     peer,
                                     jobid,
                                     subjobid,
                                     taskid,
                                     pname,
                                     pid,
                                     accno,
                                     pri,
                                     relpri);
            }

        }
        catch (Throwable ex)
        {
            Helper.defaultCatch(ex);
            m_addTaskNow = false;
            return null;
        }
        m_addTaskNow = false;
        return taskName;
    }

    /**
     * calculates how many tasks are in memory (retry, delay, future and scheduled trees and threads)
     *
     * @return the number of tasks in taskd memory
     */
    public static int calcNoOfTasksInMemory(){
        TreeSet<TaskObject> actTree;
        int num = 0;
        num+=m_retryTree.size();
        num+=m_delayTree.size();
        num+=m_futureTree.size();
        num+=m_threads.size();
        synchronized(m_scheduledTrees){
            Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
            while(treeIter.hasNext()){
                actTree = ((ScheduledTree)treeIter.next()).m_tree;
                num+=actTree.size();
            }
        }
        return num;
    }

	/**
	 * constant to hold the static count (increased after every addtask) for taskid
	 */
	private static long m_taskidCou = 0;
	/**
	 * These strings serve only as lock objects for the counters.
	 */
	private static String m_taskidCouSynch = "";
	
	/**
	 * constant to hold the static count (increased after every addjob) for JobID
	 */
	private static long m_jobidCou = 0;
	private static String m_jobidCouSynch = "";

    /** main class of the Taskd daemon programme, stops itself in the while loop.
	 * first phase: initalize
	 * second phase: main loop
	 */
    public static void main(String[] argv)
    {
        Helper.TASKDINFOLOG("---------------------------------------   Runs  ujbuu46 ----------------------------------------");
        Helper.DEBUG("D---------------------------------------   Runs  ujbuu46 ----------------------------------------");
		try{
			
			m_initialize = true;

            fileStorage = new FileStorage();
            dbStorage = new MySQLStorage();
            TaskdFacade taskdFacade = new TaskdFacadeImpl();
            if (Connector.isTracing())
            {
                taskdFacade = new TaskdFacadeDebug(taskdFacade);
            }
            TaskdFacade.Caller.setLocal(taskdFacade);
            try
            {
                RMIPublisher.getInstance().export(new TaskdExporter(taskdFacade));
                System.out.println("Taskd exported to RMI");                
            }
            catch (Exception ex)
            {
                System.err.println("Can't export taskd to RMI... exiting");
                ex.printStackTrace();
                System.exit( -1);
            }
            
            try
            {
                WebSocketPublisher.getInstance();
                System.out.println("Taskd exported to WebSocket"); 
            }
            catch (Exception ex)
            {
                System.err.println("Can't export taskd to WebSocket... exiting");
                ex.printStackTrace();
                System.exit( -1);
            }
            String strTaskdRc = IMEnvBase.getEnv("TASKD_CONF");
            IMProperties RC = new IMProperties();
            if (strTaskdRc != null)
                RC.recRead(strTaskdRc);
                
			try{
				ResourceManager.initFromFile("resources.cfg");
				ResourceManager.initFromFile("deviceResources.cfg");
				try{
					m_overloadTrueNum =  Integer.parseInt(RC.getProperty("OVERLOAD_TRUE"));
					Helper.DEBUG("overload true number in taskd.cfg:" + m_overloadTrueNum);

				}catch( Throwable e ){}

				try{
					m_overloadFalseNum =  Integer.parseInt(RC.getProperty("OVERLOAD_FALSE"));
					Helper.DEBUG("overload false number in taskd.cfg:" + m_overloadFalseNum);
				}catch( Throwable e ){}

				if(RC.getProperty("OVERLOAD_MAILGROUP") != null){
					m_overloadMailGroup =  RC.getProperty("OVERLOAD_MAILGROUP");
					Helper.DEBUG("overload mail group in taskd.cfg:" + m_overloadMailGroup);
				}
				try
				{
					m_infologSeconds = Integer.parseInt(RC.getProperty("INFOLOG_SECONDS", "" + DEFAULT_INFOLOG_SECONDS));
				} catch (NumberFormatException e)
				{
					Helper.defaultCatch(e);
				}
				m_treeHash = new Hashtable<String,ScheduledTree>();
				m_scheduledTrees = new TreeSet<ScheduledTree>(COMPARATORTREEPRI);
				m_retryTree = new InfoTreeSet<TaskObject>(COMPARATORDATE, Queue.RETRY);
				m_delayTree = new InfoTreeSet<TaskObject>(COMPARATORDATE, Queue.DELAY);
				m_futureTree = new InfoTreeSet<TaskObject>(COMPARATORDATE, Queue.FUTURE);
				m_jobIDTable = new Hashtable<String,JobIDTableObject>();
				m_resourceThreadTable = new Hashtable<String,ResourceThreadObject>();
				m_threads = new Hashtable<String,TaskThread>();
				
				// The first job-table cleanup happens JOBTABLELOOKMINUTES after startup.
				m_nextJobTableLook = new GregorianCalendar();
				m_nextJobTableLook.add(Calendar.MINUTE,JOBTABLELOOKMINUTES);

                TaskInfoObject.main(null);
                RmiSubstituteIfaceObject.main(null);

				//Listener init
                new Thread(new TaskdListener()).start();

				// On startup, scheduled, delay and future tasks are moved back to UNPROCESSED so
				// the main loop reads them again and rebuilds the in-memory trees. Retry tasks
				// stay where they are and are loaded directly below.
				String[] fromQueues = { Queue.SCHEDULED.getName(),
										Queue.DELAY.getName(),
										Queue.FUTURE.getName(),};
				getStorage().move(null, null, null, null, fromQueues, Queue.UNPROCESSED);
				
			}catch(Throwable e){
				Helper.ERRORLOG("NewTaskd.main init", "MAINLOG EXCEPTION: " + Helper.toString(e));
			}
            // This is cleared even after an initialization error, so waiting addTask calls can
            // continue.
            m_initialize = false;

			//queue filling
			try{			
				// Limit 0 is passed through to getTaskNamesFromQueue for the whole retry queue at
				// startup.
				processTasksFromQueue(Queue.RETRY, false, 0);
				int suspendedLimit = MAXSUSPENDEDNUM;
				try{
					suspendedLimit =  Integer.parseInt(RC.getProperty("MAX_SUSPENDED_GUI"));
					Helper.DEBUG("suspendedLimit number in taskd.cfg:" + suspendedLimit);

				}catch( Throwable e ){}
				if (!getStorage().fillInfoObjects(suspendedLimit))
				{
				    Helper.ERRORLOG("Initial filling of info objects failed!");
				}
			}catch(Throwable e){
				Helper.ERRORLOG("NewTaskd.main init (part 2)", "MAINLOG EXCEPTION: " + Helper.toString(e));
			}

			boolean wasStopped = false;
            while(!wasStopped){
                if(isStopped()){
                    // While stopping, the loop polls every 500 ms for running tasks. It gives up
                    // after 240 polls, which is about 120 seconds.
                    m_stopCounter++;
                    if(m_stopCounter >= 240){
                        wasStopped = true;
                        Helper.TASKDINFOLOG("Taskd: Enough waiting for threads, Finished working");
                    }else{
                        try{
                            Helper.TASKDINFOLOG("Taskd: Stopped");
                            synchronized(m_threads){
                                if(m_threads.isEmpty()){
                                    wasStopped = true;
                                    Helper.TASKDINFOLOG("Taskd: Finished working");
                                }else{
                                    boolean runs = false;
                                    Enumeration<TaskThread> eThread = m_threads.elements();
                                    while(eThread.hasMoreElements()){
                                        TaskThread thread = (TaskThread)eThread.nextElement();
                                        TaskObject actTaskObj = thread.getTaskObj();
                                        if(actTaskObj != null){
                                            runs = true;
                                            Helper.TASKDINFOLOG("Taskd: Thread still running: " + 
                                                             thread.getName() + 
                                                             ", taskname: " + 
                                                             actTaskObj.getActFileName() + 
                                                             ", command:" + 
                                                             actTaskObj.getTaskCommand() + 
                                                             ", study:" + 
                                                             actTaskObj.getScriptProperty("1PST"));
                                            Helper.TASKDINFOLOG("Taskd: Thread's RUNNINGTIME(sec):" + actTaskObj.getTaskRunningTime()/1000000000L);
                                        }else{
                                            Helper.TASKDINFOLOG("Taskd: Thread still running (but no task object!): " + 
                                                             thread.getName());
                                        }
                                    }
                                    if(!runs){
                                        wasStopped = true;
                                        Helper.TASKDINFOLOG("Taskd: Finished working(2)");
                                    }
                                }
                            }
                            if(!wasStopped){
                                Thread.sleep(500);
                            }
                        }catch(Throwable th){
                            Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in STOP HANDLING: " + Helper.throwable2String(th));
                        }
                    }
                }else{
                    boolean readmade = false;
					if(!isOverloaded()){
                        // read tasks from the file storage and add them into taskd
                        try{
                            // At most 512 tasks per cycle are taken from file storage, and 512
                            // from the UNPROCESSED queue. A file is deleted only after its add
                            // returned without throwing.
                            int filesAtOnce = 512;
                            String[] unschedTasks;
                            unschedTasks = fileStorage.getUnscheduledTaskNames(filesAtOnce);       
                            if(unschedTasks != null && unschedTasks.length > 0){
                                readmade = true;
                            }
                            String taskContent;
                            for (int t = 0; t < unschedTasks.length; t++)	{
                                String taskName = unschedTasks[t];
                                try{		
                                    taskContent = (String)fileStorage.readUnscheduledTask(taskName);
                                    addTask(taskName,taskContent);
                                    fileStorage.deleteUnscheduledTask(taskName);
                                }catch(Throwable th){
                                    Helper.ERRORLOG("MAINLOG EXCEPTION when adding task: " + taskName + " - " + Helper.throwable2String(th));
                                }
                            }
                        }catch(Throwable e){
                            Helper.ERRORLOG("MAINLOG EXCEPTION when adding tasks: " + Helper.throwable2String(e));
                        }
						
						// read Tasks from taskd database and add them into taskd
						if(addTasksFromUnprocessed(512)){
							readmade = true;
						}
					}


                    boolean retryMade = checkAndStartFromTree(m_retryTree, Queue.RETRY, false, TASKSATONCE_RETRY); 
                    boolean futureMade = checkAndStartFromTree(m_futureTree, Queue.FUTURE, false, TASKSATONCE_FUTURE);


                    boolean runs = false;
                    synchronized(m_threads){
                        TaskThread thread;
                        TaskObject actTaskObj;
                        Enumeration<TaskThread> eThread = m_threads.elements();
                        while(eThread.hasMoreElements()){
                            thread = (TaskThread)eThread.nextElement();
                            actTaskObj = thread.getTaskObj();
                            if(actTaskObj != null){
                                runs = true;
                                break;
                            }
                        }
                    }        
                    // When no task is running, delayed tasks start without waiting for their time.
                    boolean delayMade = checkAndStartFromTree(m_delayTree, Queue.DELAY, !runs, TASKSATONCE_DELAY); 
                    


                    try{
                        JobIDTableObject jobObj;
                        // The job table is cleaned and empty scheduled trees are removed every
                        // JOBTABLELOOKMINUTES minutes.
                        if(m_nextJobTableLook.before(new GregorianCalendar())){
                            m_nextJobTableLook.add(Calendar.MINUTE,JOBTABLELOOKMINUTES);
                            synchronized(m_jobIDTable){
                                Enumeration<String> eJobID = m_jobIDTable.keys();
                                while(eJobID.hasMoreElements()){
                                    String jobID = (String)eJobID.nextElement();
                                    if((jobObj = (JobIDTableObject)m_jobIDTable.get(jobID))!=null){
                                        if(jobObj.isOld()){
                                            m_jobIDTable.remove(jobID);
                                            Helper.DEBUG( "NewTaskd", "MAINLOG Job table object removed: " + jobID);
                                        }
                                    }
                                }
                            }

                            synchronized(m_scheduledTrees){
                                TreeSet<TaskObject> actTree;
                                Iterator<ScheduledTree> treeIter = m_scheduledTrees.iterator();
                                while(treeIter.hasNext()){
                                    actTree = ((ScheduledTree)treeIter.next()).m_tree;
                                    if(actTree.isEmpty()){
                                        Helper.DEBUG("empty tree removed from scheduled trees");
                                        treeIter.remove();
                                    }
                                }
                                
                                Iterator<Map.Entry<String,ScheduledTree>> it = m_treeHash.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String,ScheduledTree> act = (Map.Entry<String,ScheduledTree>)it.next();
                                    if(act.getValue() != null && ((ScheduledTree)act.getValue()).m_tree.isEmpty()){
                                        Helper.DEBUG("empty tree removed from treehash");
                                        it.remove();
                                    }
                                }
                                
                            }
                        }
                        // The loop sleeps only when no tree started anything. It waits 50 ms after
                        // reading new tasks, and otherwise WORKINGTHREADSLEEP/60, which is 500 ms.
                        if(!retryMade && !futureMade && !delayMade){
                            if(readmade){
                                Thread.sleep(50);
                            }else{
                                Thread.sleep(WORKINGTHREADSLEEP / 60);
                            }
                        }
                    }catch(Throwable th){
                        Helper.ERRORLOG("NewTaskd.main loop", "MAINLOG EXCEPTION in KILLING JOB/SLEEPING: " + Helper.throwable2String(th));
                    }
                    // The memory count is done every NOOFTASKSCOUNTER+1 cycles, which is 6.
                    // Overload starts above m_overloadTrueNum and ends only below
                    // m_overloadFalseNum. With the defaults, the state turns on above 500000 and
                    // off below 450000, so it does not flip back and forth near one limit.
                    if(++m_noOfTasksCou > NOOFTASKSCOUNTER)
                    {
                        m_noOfTasksCou = 0;
                        int actualTaskNo = calcNoOfTasksInMemory();
                        if( actualTaskNo > m_overloadTrueNum)
                        {
                            if( !isOverloaded() )
                            {
                                // The admin broadcast is sent only when the state first changes to
                                // overloaded. A failure while sending is logged and does not
                                // affect the state.
                                setOverloaded(true);
                                Helper.DEBUG("overloaded set to true, tasknum:" + actualTaskNo);
                                try
                                {
                                    UserManagerFacade userManager = ServiceContainer.getUserManager();
    
                                    Envelope envelope =
                                        LoginServiceToolbox.loginService(userManager,
                                                                         new TaskdKeystoreParam(),
                                                                         null);
                                    Session session = userManager.sessionSignatureCheck(envelope);
                                    
                                    String message = "Taskd is overloaded." + " Number of tasks in memory is " + actualTaskNo + ".";
                                    
                                    userManager.sendBroadcastToAdmins(session,
                                                                      "Taskd Overload",
                                                                      message,
                                                                      true);
                                }catch(Throwable th)
                                {
                                        Helper.defaultCatch(th);
                                }
                            }
                        }
                        else if( actualTaskNo < m_overloadFalseNum && isOverloaded())
                        {
                            setOverloaded(false);
                            Helper.DEBUG("overloaded set to false, tasknum:" + actualTaskNo);
                        }
                    }
                }
            }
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
		}catch(Throwable th){
			Helper.ERRORLOG("Uncought exception in taskd:" + Helper.throwable2String(th));
		}
		System.exit(0);
    }

    /**
     * variable to hold all loaded script objects
     */
    private static Hashtable<String,IMScript> m_loadedTaskObjects = new Hashtable<String,IMScript>();

    /**
     * variable holding the next date and time to be examined in job table for emptiness (to delete old objects). is set in the init section.
     */
    private static GregorianCalendar m_nextJobTableLook;
    /**
     * variable to hold the times the stop command found active threads
     */
    private static int m_stopCounter = 0;
    /**
     * thread counter to give unique names
     */
    private static int m_threadCounter = 0;
    /**
     * counts the main loop cycles between two checks of the number of tasks in memory
     */
    private static int m_noOfTasksCou = 0;

    private static final Comparator<TaskObject> COMPARATORDATE = new Comparator<TaskObject>(){
        public int compare(TaskObject arg0, TaskObject arg1){
            return (arg0.compareByDate(arg1));
        }
        public boolean equals(TaskObject arg0, TaskObject arg1)
        {
            return arg0.equalsByDate(arg1);
        }
    }; 

    /**
     * Orders the scheduled trees by the task at the head of each tree, so the first tree in
     * m_scheduledTrees always holds the most urgent startable candidate. Trees with the same m_id
     * compare as equal, empty trees sort after non-empty ones, and two empty trees compare as 0.
     * Because the ordering depends on a tree's first element, a tree must be taken out of
     * m_scheduledTrees before its head changes and put back afterwards. Otherwise the TreeSet can
     * no longer find it.
     */
    private static final Comparator<ScheduledTree> COMPARATORTREEPRI = new Comparator<ScheduledTree>(){
        public int compare(ScheduledTree arg0, ScheduledTree arg1){
            if(arg0.m_id == arg1.m_id){
                return 0;
            }
            TreeSet<TaskObject> tree0, tree1;
            tree0 = arg0.m_tree;
            tree1 = arg1.m_tree;
            if(tree0.isEmpty() && tree1.isEmpty()){
                return 0;
            }else if(tree0.isEmpty()){
                return 1;
            }else if(tree1.isEmpty()){
                return -1;
            }

            TaskObject obj0, obj1;
            obj0 = (TaskObject)tree0.first();
            obj1 = (TaskObject)tree1.first();
            return obj0.compareByPriority(obj1);
        } 
        public boolean equals(ScheduledTree arg0, ScheduledTree arg1)
        {
            return arg0.m_id == arg1.m_id;
        }
    }; 

    public static ActiveStudyMgrIface   activeStudies;

    /**
     * Init of previous static variables.
     */
    static
    {
        // The active-study manager is local when running inside the taskd VM and an RMI client
        // otherwise.
        activeStudies = TaskToolbox.isInTaskdVM() ? new ActiveStudyMgr() : new ActiveStudyMgrRMI(); 
    }
}
