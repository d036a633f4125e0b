/*
 * Holds one queued task: the fields encoded in its stored file name (priority, scheduled time,
 * job, subjob and task ids, retry count, type) plus data that is loaded later from the task's
 * stored content. The stored content is read through Taskd.getStorage() by
 * generateCommandFromQueue or generateDataFromQueue, and loadFromTaskContent splits it into a
 * command line and job info. generateScriptNameAndArgumentsFromCommand then turns the command into
 * a script class name and arguments. generateTaskSpecificData asks either the Java script or
 * runshellcmd.sh -A for resources, display name, duplicate id and properties. Renames and moves
 * rebuild the file name from the current fields with generateFileName and keep m_origFileName
 * equal to the name in storage. The remaining methods answer field-id queries for listings,
 * filters and per-job aggregation, and give priority or date orderings.
 */
package mellevex.taskd;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.BillingToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RunCommandResult;
import mellevex.util.ValTokenizer2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Two names are tracked: m_origFileName must always match the entry in storage and is the source
 * name in every storage call here, while m_actFileName is the name the task should get on its next
 * rename or move.
 */
public class TaskObject {
    /**
     * Sentinel equal to Integer.MAX_VALUE, the same value that copyFromSubjobObj treats as an
     * unknown relative priority.
     */
    public static final int PRIORITY_UNDEFINED = Integer.MAX_VALUE;

    /**
     * String forms of the time types; the normal type is the empty string.
     */
    public static final String TIMETYPE_NORMAL = "";
    public static final String TIMETYPE_DELAY = "delay";
    public static final String TIMETYPE_FUTURE = "future";
    public static final String TIMETYPE_POST = "post";
    public static final String TIMETYPE_DELAYPOST = "delaypost";
    public static final String TIMETYPE_FUTUREPOST = "futurepost";

    // m_priority is m_basePriority + m_relPriority.
    private int m_priority;
    /**
     * Written into the file name as a zero-padded four-digit number.
     */
    private int m_basePriority;
    // If m_relPriority changes, m_priority is recalculated as well.
    private int m_relPriority;
    // Scheduled run time in yyyyMMddHHmmss format.
    private String m_dateTime;
    /**
     * Chooses between the JavaClass path (IMScript calls) and the ShellScript path (runshellcmd.sh
     * calls) in most methods below.
     */
    private TaskType m_type;
    /**
     * Filled by generateTaskSpecificData and reported for field 1RES; replaced as a whole there,
     * never merged.
     */
    private List<String> m_origResourceNames;
    // First line of the task content; cleared once parsed into script name and arguments.
    private String m_command;
    private String m_jobID;
    private String m_subjobID;
    // Job info read from the #colid=value records of the task content.
    private Properties m_jobInfo;
    /**
     * Display name; set from the script, from the shell -A output or from the subjob object.
     */
    private String m_subjobName;
    // m_duplicate is filled either for ShellScript tasks (runShellscript -A) and JavaClass tasks.
    private TaskDuplicate m_duplicate;
    /**
     * Its first 14 characters are read as a yyyyMMddHHmmss creation time by getTaskCreationDate,
     * and it is the last tie-break in compareByPriority.
     */
    private String m_taskID;
    // Task retry counter, also stored in the "_number" part of the file name.
    private int m_retry;
    // m_origFileName is the name of the task file as it is currently stored in the queue.
    private String m_origFileName;
    // m_actFileName is the current name of the task
    private String m_actFileName;
    /**
     * Non-null means the command has already been parsed;
     * generateScriptNameAndArgumentsFromCommand and generateCommandFromQueue use this to skip
     * repeat work.
     */
    private String m_scriptClassName;
    /**
     * Stays null, not an empty array, when the command has no arguments after the class name.
     */
    private String[] m_scriptArguments;
    /**
     * Sorted set, so createScheduledTreeName joins the names in a stable order.
     */
    private TreeSet<String> m_resourceNames;
    private String m_scheduledTreeName;
    /**
     * Value of System.nanoTime, so it only means something as the start of a difference.
     */
    private long m_runStart;
    private TimeType m_timetype;
    // Stores the properties of the script, for shellscripts read from the result of -A
    private IMProperties m_scriptProperties;
    /**
     * Passed to Taskd.getClassnameOldFormat, so it changes the last part of the generated file
     * name.
     */
    private boolean m_postCollapse = false;
    /**
     * Derived from a resource named "Batch.<id>" in addToResources, or set directly.
     */
    private String m_batchID;
    // Set when a duplicate merged into this task but its stored content could not be rewritten.
    private volatile boolean m_modifiedContent = false;

    /**
     * Creates a task object from the data encoded in its file name.
     *
     * @param origFileName
     * @param basePriority
     * @param date
     * @param type
     * @param jobID
     * @param subJobID
     * @param relPriority
     * @param taskID
     * @param retry
     * @param timeType
     * @param postCollapsed
     */
    public TaskObject(String origFileName, int basePriority, String date, TaskType type, String jobID,
    		String subJobID, int relPriority, String taskID, int retry, TimeType timeType, boolean postCollapsed) {
        // Both names start equal because the object is built from a name that already exists in
        // storage.
        m_origFileName = origFileName;
        m_actFileName = m_origFileName;
        m_basePriority = basePriority;
        m_relPriority = relPriority;
        // The total is computed once here; setRelPriority recomputes it, while setBasePriority and
        // setPriority do not.
        m_priority = m_basePriority + m_relPriority;
        m_dateTime = date;
        m_type = type;
        m_origResourceNames = new ArrayList<String>();
        m_command = null;
        m_jobID = jobID;
        m_subjobID = subJobID;
        m_jobInfo = new Properties();
        m_taskID = taskID;
        m_retry = retry;
        m_subjobName = "";
        m_duplicate = null;
        m_scriptClassName = null;
        m_scriptArguments = null;
        m_resourceNames = new TreeSet<String>();
        m_scheduledTreeName = "";
        m_timetype = timeType;
        m_postCollapse = postCollapsed;
    }

    public boolean isPostCollapse() {
        return m_postCollapse;
    }

    public void setPostCollapse(boolean postCollapse) {
        m_postCollapse = postCollapse;
    }

    public int getTaskPriority() {
        return m_priority;
    }

    /**
     * Overwrites the total alone; the next setRelPriority recomputes it as base plus relative.
     */
    public void setPriority(int mPriority) {
        m_priority = mPriority;
    }

    public int getTaskBasePriority() {
        return m_basePriority;
    }

    /**
     * Only the base field changes; m_priority and the stored name are brought in line the next
     * time setRelPriority runs, since it sums the two and rebuilds the name.
     */
    public void setBasePriority(int mBasePriority) {
        m_basePriority = mBasePriority;
    }

    public int getTaskRelPriority() {
        return m_relPriority;
    }

    /**
     * Sets RelPriority, recalculates Priority, renames the task file
     * after.
     *
     * @param mRelPriority
     */
    public void setRelPriority(int mRelPriority) {
        // Example: base 10 and a new relative value of 5 give a priority of 15 and a name
        // containing "0010." at the start and ".R0005." near the end.
        m_relPriority = mRelPriority;
        m_priority = m_basePriority + m_relPriority;
        // The new name embeds the new relative priority, so it differs from the stored name
        // whenever that value changed.
        setActFileName(generateFileName());

        // The storage rename happens only when the name actually differs, so an unchanged priority
        // costs no storage call.
        if (!getActFileName().equals(getOrigFileName())) {
            Taskd.getStorage().renameTask(getOrigFileName(), getActFileName());
        }
        // After the rename the stored name is the new one; without this step later reads, moves
        // and deletes would look for the old name.
        setOrigFileName(getActFileName());
    }

    public String getDateTime() {
        return m_dateTime;
    }

    public void setDateTime(String mDateTime) {
        m_dateTime = mDateTime;
    }

    /**
     * Returns the yyyyMMdd part of a 14-character stamp; a value shorter than 8 characters, or
     * null, is returned unchanged.
     */
    public String getDate() {
        String dateTime = getDateTime();
        if (dateTime == null) {
            return dateTime;
        }
        if (dateTime.length() >= 8) {
            return dateTime.substring(0, 8);
        }
        return dateTime;
    }

    /**
     * Returns everything from character 8 on (HHmmss for a 14-character stamp); a shorter value is
     * returned whole, so an 8-character value comes back as the date.
     */
    public String getTime() {
        String dateTime = getDateTime();
        if (dateTime == null) {
            return dateTime;
        }
        if (dateTime.length() >= 14) {
            return dateTime.substring(8);
        }
        return dateTime;
    }

    public TaskType getTaskType() {
        return m_type;
    }

    public void setType(TaskType mType) {
        this.m_type = mType;
    }

    public TimeType getTimetype() {
        return m_timetype;
    }

    public void setTimetype(TimeType m_timetype) {
		this.m_timetype = m_timetype;
	}

    public String getTaskCommand() {
        return m_command;
    }

    public void setCommand(String mCommand) {
        this.m_command = mCommand;
    }

    public String getJobID() {
        return m_jobID;
    }

    public void setJobID(String mJobId) {
        this.m_jobID = mJobId;
    }

    public String getSubjobID() {
        return m_subjobID;
    }

    public void setSubjobID(String mSubjobId) {
        this.m_subjobID = mSubjobId;
    }

    public Properties getJobInfo() {
        return m_jobInfo;
    }

    public void setJobInfo(Properties mJobInfo) {
        m_jobInfo = mJobInfo;
    }

    /**
     * Returns null when the id was never loaded; getJobName and getTaskInitiatingUser map that to
     * "".
     */
    public String getJobInfoProp(String colid) {
        return m_jobInfo.getProperty(colid);
    }

    public String getSubjobName() {
        return m_subjobName;
    }

    public void setSubjobName(String mSubjobName) {
        this.m_subjobName = mSubjobName;
    }

    public TaskDuplicate getDuplicate() {
        return m_duplicate;
    }

    public String getTaskID() {
        return m_taskID;
    }

    public void setTaskID(String mTaskId) {
        this.m_taskID = mTaskId;
    }

    public int getTaskRetry() {
        return m_retry;
    }

    public void setRetry(int mRetry) {
        this.m_retry = mRetry;
    }

    public String getOrigFileName() {
        return m_origFileName;
    }

    public void setOrigFileName(String mOrigFileName) {
        this.m_origFileName = mOrigFileName;
    }

    public String getActFileName() {
        return m_actFileName;
    }

    public void setActFileName(String mActFileName) {
        this.m_actFileName = mActFileName;
    }

    public List<String> getTaskOrigResourceNames() {
        return m_origResourceNames;
    }

    public void setOrigResourceNames(List<String> mOrigResourceNames) {
        this.m_origResourceNames = mOrigResourceNames;
    }

    public TreeSet<String> getResourceNames() {
        return m_resourceNames;
    }

    public void setResourceNames(TreeSet<String> mResourceNames) {
        this.m_resourceNames = mResourceNames;
    }

    public String getScheduledTreeName() {
        return m_scheduledTreeName;
    }

    public void setScheduledTreeName(String mScheduledTreeName) {
        this.m_scheduledTreeName = mScheduledTreeName;
    }

    public String getTaskScriptClassName() {
        return m_scriptClassName;
    }

    public void setScriptClassName(String mScriptClassName) {
        this.m_scriptClassName = mScriptClassName;
    }

    public String[] getScriptArguments() {
        return m_scriptArguments;
    }

    public void setScriptArguments(String[] mScriptArguments) {
        this.m_scriptArguments = mScriptArguments;
    }

    public long getRunStart() {
        return m_runStart;
    }

    /**
     * Must be called when the task starts running; getTaskRunningTime measures from this point.
     */
    public void setRunStart() {
        m_runStart = System.nanoTime();
    }

    /**
     * Every name is kept in the sorted resource set; names with the "Batch." prefix also set the
     * batch id.
     */
    public void addToResources(String name) {
        m_resourceNames.add(name);
        if (name.startsWith("Batch.")) {
            // The prefix is 6 characters long, so "Batch.x7" gives the id "x7"; a later Batch
            // resource overwrites an earlier one.
            m_batchID = name.substring(6);
        }
    }

    public String getBatchID() {
    	return m_batchID;
    }

    public void setBatchID(String batchID) {
        m_batchID = batchID;
    }

    public boolean isModifiedContent() {
        return m_modifiedContent;
    }

    public void setModifiedContent(boolean modifiedContent) {
        m_modifiedContent = modifiedContent;
    }

    /**
     * Same as the two-argument form with no extra parameter after the option.
     */
    public RunCommandResult runShellscript(String mainOption) {
        return runShellscript(mainOption, null);
    }

    /**
     * Runs runshellcmd.sh with the given option for the script of this task.
     *
     * @param mainOption
     * @param mainParam
     * @return
     */
    public RunCommandResult runShellscript(String mainOption, String mainParam) {
        // Builds the argument list TASKD_HOME/runshellcmd.sh -r <retry> <option> [param] [-j job
        // -u subjob] <script> [args...] and runs it.
        RunCommandResult result;
        List<String> cmd = new ArrayList<String>();

        cmd.add(IMEnvBase.getEnv("TASKD_HOME") + "/runshellcmd.sh");
        cmd.add("-r");
        cmd.add("" + this.getTaskRetry());
        cmd.add(mainOption);
        if (mainParam != null) {
            cmd.add(mainParam);
        }
        // Only the -R option passes the job and subjob ids to the shell command.
        if ("-R".equals(mainOption)) {
            cmd.add("-j");
            cmd.add(this.getJobID());
            cmd.add("-u");
            cmd.add(this.getSubjobID());
        }
        // The script name must already be parsed by generateScriptNameAndArgumentsFromCommand; the
        // command is built from that field, not from m_command.
        cmd.add(this.getTaskScriptClassName());
        if (m_scriptArguments != null) {
            for (int i = 0; i < m_scriptArguments.length; i++) {
                cmd.add(m_scriptArguments[i]);
            }
        }

        Helper.DEBUG("NewTaskd", "MAINLOG runShellscript command: " + Helper.toString(cmd));
        result = Helper.runCommandEx(cmd.toArray(new String[0]));
        // A null result is returned as is, and callers see it unchanged.
        if (result != null) {
            // Error logging needs both a non-zero exit code and error text; a failure without
            // error text is logged as plain debug output when there is output.
            if (result.getExitCode() != 0 && result.getError() != null) {
                Helper.ERRORLOG("NewTaskd", "MAINLOG runShellscript error: " + result.getError());
                Helper.ERRORLOG("NewTaskd", "MAINLOG runShellscript command was: " + Helper.toString(cmd));
                if (result.getOutput() != null) {
                    Helper.ERRORLOG("NewTaskd", "MAINLOG runShellscript output is: " + result.getOutput());
                }
            } else if (result.getOutput() != null) {
                Helper.DEBUG("NewTaskd", "MAINLOG runShellscript output: " + result.getOutput());
            }
        }

        return result;
    }

    /**
     * Keeps the current m_actFileName as the target name.
     */
    public boolean moveFile(Queue fromQueue, Queue toQueue) throws IOException {
        return moveFile(fromQueue, toQueue, false);
    }

    /**
     * This function moves the files physically. It moves a file that has the
     * OrigName, if and only if it succeeds, then it sets the OrigFileName and
     * ActFileName to that. If generateName is set, a new file name is
     * generated for the target.
     *
     * @param fromQueue
     * @param toQueue
     * @param generateName
     * @return
     * @throws IOException
     */
    public boolean moveFile(Queue fromQueue, Queue toQueue, boolean generateName) throws IOException {
        // The source is looked up by the stored name; when it is missing, tasks with the same task
        // id are logged to help trace where the file went.
        if (Taskd.getStorage().isTaskExists(fromQueue, m_origFileName) == false) {
            Helper.ERRORLOG("Couldn't move this file:" + fromQueue.getName() + "/" + m_origFileName
                    + " to the directory:" + toQueue.getName() + " , because it doesn't exist!");
            Taskd.getStorage().logSimilarTaskInfo(getTaskID());
            return false;
        }
        // A generated name reflects the current fields, for example a new retry count or a shifted
        // date, instead of the name already held in m_actFileName.
        if (generateName) {
            String newName = generateFileName();
            if (Taskd.getStorage().moveTask(fromQueue, m_origFileName, toQueue, newName)) {
                // The info collector only tracks the FAILED and SUSPENDED queues: entering one
                // adds the task, leaving one removes it, and a move between the two does both.
                if (Queue.FAILED == toQueue || Queue.SUSPENDED == toQueue) {
                    Taskd.getInfoCollector().addTask(this, toQueue);
                }
                if (Queue.FAILED == fromQueue || Queue.SUSPENDED == fromQueue) {
                    Taskd.getInfoCollector().removeTask(this, fromQueue);
                }
                // The in-memory names are changed only after storage reports success, so on
                // failure they still match the old stored entry.
                setActFileName(newName);
                setOrigFileName(newName);
                return true;
            } else
            {
                return false;
            }
        } else {
            // The target uses m_actFileName, which can differ from the stored name if
            // setActFileName was called earlier.
            if (Taskd.getStorage().moveTask(fromQueue, m_origFileName, toQueue, m_actFileName)) {
                if (Queue.FAILED == toQueue || Queue.SUSPENDED == toQueue) {
                    Taskd.getInfoCollector().addTask(this, toQueue);
                }
                if (Queue.FAILED == fromQueue || Queue.SUSPENDED == fromQueue) {
                    Taskd.getInfoCollector().removeTask(this, fromQueue);
                }
                // The stored name now equals the name chosen as target.
                setOrigFileName(m_actFileName);
                return true;
            } else
            {
                return false;
            }
        }
    }

    /**
     * @param fromQueue
     * @return
     */
    public boolean deleteFile(Queue fromQueue) {
        // The info collector entry is removed before the delete and whatever the delete returns.
        if ((Queue.FAILED == fromQueue) || (Queue.SUSPENDED == fromQueue)) {
            Taskd.getInfoCollector().removeTask(this, fromQueue);
        }

        return Taskd.getStorage().deleteTask(fromQueue, m_origFileName);
    }

    /**
     * Job info is replaced with the job object's info, then the relative priority is synced from
     * the job.
     */
    public void copyFromJobObj(JobIDTableObject jobObj) {
        setJobInfo(jobObj.getJobInfo());
        int newpri = jobObj.getRelPriority();
        // Only a changed value renames the file and updates the priority record with job, subjob
        // and task ids.
        if (newpri != getTaskRelPriority()) {
            setRelPriority(newpri);
            Taskd.getStorage().changeRelPri(newpri, getJobID(), getSubjobID(), getTaskID(), null);
        }
    }

    public void copyFromSubjobObj(SubjobIDTableObject subjobObj) {
        setSubjobName(subjobObj.getSubjobName());
        // Integer.MAX_VALUE means the relative priority is not known
        if (subjobObj.getRelPriority() != Integer.MAX_VALUE) {
            int newpri = subjobObj.getRelPriority();
            if (newpri != getTaskRelPriority()) {
                setRelPriority(newpri);
                // Unlike the job variant, only the task id is passed for the priority record.
                Taskd.getStorage().changeRelPri(newpri, null, null, getTaskID(), null);
            }
        }
    }

    public void loadFromTaskContent(String content) {
    	// StringTokenizer returns no empty tokens, so blank lines are skipped and the first
    	// non-empty line becomes the command.
    	StringTokenizer contentlines = new StringTokenizer(content, "\n");
    	// Empty content leaves the command and job info as they were.
    	if (!contentlines.hasMoreTokens()) {
    		return;
    	}
    	this.setCommand(contentlines.nextToken());
    	// other lines hold #colid=value job info records
    	while (contentlines.hasMoreTokens()) {
    		String line = contentlines.nextToken();
    		// Lines without a leading '#' after the first are ignored.
    		if (line != null && line.startsWith("#")) {
    			// Both '#' and '=' split the record: "#A=1#B=2" gives the tokens A, 1, B, 2 and so
    			// A=1 and B=2; a trailing id without a value, as in "#A=", is dropped.
    			StringTokenizer infos = new StringTokenizer(line.substring(1), "#=");
    			while (infos.hasMoreTokens()) {
    				String colid = infos.nextToken();
    				if (infos.hasMoreTokens()) {
    					String value = infos.nextToken();
    					// Keys are merged into the existing job info; an id already present is
    					// overwritten, others are kept.
    					m_jobInfo.setProperty(colid, value);
    				}
    			}
    		}
    	}	
    }

    /**
     * To get m_command from the stored task content. It should be called e.g. before
     * generateTaskSpecificData.
     *
     * @param fromQueue
     * @throws Throwable
     */
    public void generateCommandFromQueue(Queue fromQueue) throws Throwable {
        // The read is skipped when the command or the parsed script name is already present, so
        // calling this before every use costs at most one storage read.
        if (null == m_command && null == m_scriptClassName) {
            String content = Taskd.getStorage().readTask(fromQueue, m_origFileName);
            if (content == null) {
                // Missing content is raised as a plain Throwable, so callers must catch Throwable
                // and not only Exception.
                throw new Throwable("generateCommandFromFile, content is null for: "
                        + fromQueue + "/" + m_origFileName);
            }
            loadFromTaskContent(content);
        }
    }

    /**
     * Loads the command and the job info from the stored task content.
     *
     * @param fromQueue
     * @throws Throwable
     */
    public void generateDataFromQueue(Queue fromQueue) throws Throwable {
        // Unlike generateCommandFromQueue this always reads storage, resets the command and merges
        // the job info again.
        String content = null;
        content = Taskd.getStorage().readTask(fromQueue, m_origFileName);

        if (null == content) {
            throw new Throwable("generateDataFromFile, content is null for: " + fromQueue.toString()
                    + "/" + m_origFileName);
        }
        loadFromTaskContent(content);
    }

    /**
     * Sets m_scriptClassName, m_scriptArguments from m_command, and for Java
     * tasks the script properties. Sets m_command to null afterwards.
     *
     * @throws Throwable
     */
    public void generateScriptNameAndArgumentsFromCommand() throws Throwable {
        // Runs once: after the script name is set, later calls return at once.
        if (null == m_scriptClassName) {
            if (null == m_command) {
                Helper.ERRORLOG("generateScriptNameAndArgumentsFromCommand", " command is null for: " + getActFileName());
            }
            Vector<String> cmd = IMScript.parseCommandLine(m_command);
            // A command that parses to nothing, or whose first token is null, is rejected.
            if (null == cmd || cmd.isEmpty() || null == cmd.firstElement()) {
                throw new Throwable("Error when parsing commandline, filename: " + getActFileName());
            }
            // The first token is the script class name, and the remaining tokens become the
            // arguments.
            m_scriptClassName = cmd.remove(0);
            if (!cmd.isEmpty()) {
                m_scriptArguments = cmd.toArray(new String[0]);
            }
            Helper.DEBUG("NewTaskd", "MAINLOG script name: " + m_scriptClassName);
            if (null != m_scriptArguments) {
                Helper.DEBUG("NewTaskd", "MAINLOG script arguments: " + m_scriptArguments[0]);
            }
            // The script properties need the parsed arguments.
            if (TaskType.JavaClass.equals(m_type)) {
                IMScript script = Taskd.getScript(m_scriptClassName);
                m_scriptProperties = script.getAllProperties(m_scriptArguments);
            }
            // Clearing the command leaves the parsed name as the only marker that the data is
            // loaded, which the guards in the other generate methods also check.
            m_command = null;
        }
    }

    /**
     * Produces stored content only for Java tasks with a parsed script name; all other cases
     * return null.
     */
    public String generateContent() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (!TaskType.JavaClass.equals(m_type)) {
            return null;
        }
        if (null == m_scriptClassName) {
            return null;
        }
        StringBuffer ret = new StringBuffer();
        // The command line is rebuilt from the class and arguments and stored back in m_command,
        // so m_command is non-null again after this call.
        String command = IMScript.createCommandLine(m_scriptClassName, m_scriptArguments);
        this.setCommand(command);
        ret.append(command);
        if (null != m_jobInfo) {
            // Each job info entry becomes a "\n#colid=value" line, the form loadFromTaskContent
            // reads back; the line order follows the Properties key order.
            Enumeration<?> colids = m_jobInfo.keys();
            while (colids.hasMoreElements()) {
                String colid = (String) colids.nextElement();
                String value = m_jobInfo.getProperty(colid);
                if (null != value) {
                    ret.append("\n#" + colid + "=" + value);
                }
            }
        }
        Helper.DEBUG("collapsed new content generated: " + ret);
        return ret.toString();
    }

    /**
     * This function is the main data generator for a task. It sets the
     * resources, the display name and, for shellscripts, the duplicate ID and
     * the script properties.
     *
     * @throws Throwable
     */
    public void generateTaskSpecificData() throws Throwable {
        // One of the two sources must exist; callers load the content first with
        // generateCommandFromQueue or generateDataFromQueue.
        if ((null == m_command) && (null == m_scriptClassName)) {
            throw new Throwable("m_command == null && m_scriptClassName == null in generateTaskSpecificData");
        }
        // preparing the script name and arguments
        generateScriptNameAndArgumentsFromCommand();
        if (TaskType.JavaClass.equals(m_type)) {
            IMScript script = Taskd.getScript(m_scriptClassName);
            // For Java tasks the script object supplies the resources and display name for the
            // parsed arguments.
            m_origResourceNames = script.getResources(m_scriptArguments);
            m_subjobName = script.getDisplayName(m_scriptArguments);
        } else if (TaskType.ShellScript.equals(m_type)) {
            // Shellscript: -A returns the resources, displayname, duplicateid
            // and properties sections separated by ###.
            RunCommandResult commandResult = runShellscript("-A");
            // The -A output is tokenized on "###" and each keyword is followed by its value token,
            // for example "resources###R1 R2###displayname###N###duplicateid###D 5".
            String allInfo = commandResult.getOutput();
            if (null != allInfo) {
                allInfo = allInfo.trim();
                Helper.DEBUG("Shellscript allinfo:" + allInfo);
                ValTokenizer2 st = new ValTokenizer2(allInfo, "###");
                while (st.hasMoreTokens()) {
                    // A token that matches no keyword is skipped on its own, so the token after it
                    // is read as the next keyword.
                    String act = st.nextToken().trim();
                    if ("resources".equals(act)) {
                        if (st.hasMoreTokens()) {
                            // Space separated resource names till next ###
                            String result = st.nextToken().trim();
                            Helper.DEBUG("resources:" + result);
                            // The resource list is replaced, so only the last resources section
                            // counts.
                            m_origResourceNames = new ArrayList<String>();
                            StringTokenizer resources = new StringTokenizer(result, " ");
                            while (resources.hasMoreTokens()) {
                                String resource = resources.nextToken();
                                if (!"".equals(resource)) {
                                    m_origResourceNames.add(resource);
                                }
                            }
                        }
                    } else if ("displayname".equals(act)) {
                        if (st.hasMoreTokens()) {
                            m_subjobName = st.nextToken().trim();
                            Helper.DEBUG("subjobName:" + m_subjobName);
                        }
                    } else if ("duplicateid".equals(act)) {
                        if (st.hasMoreTokens()) {
                            // The form is: DupID<space>Priority.
                            String duplicate = st.nextToken().trim();
                            // Examples: "D17 5" gives id D17 and priority 5; "D17" gives priority
                            // 0; "D17 x" or "D17 5 6" also give 0 because the parse after the
                            // first space fails.
                            int spacePos = duplicate.indexOf(" ");
                            String dupID = "";
                            int pri = 0;
                            if (spacePos != -1) {
                                dupID = duplicate.substring(0, spacePos);
                                try {
                                    pri = Integer.parseInt(duplicate.substring(spacePos + 1));
                                } catch (NumberFormatException ex) {
                                }
                            } else {
                                dupID = duplicate;
                            }
                            Helper.DEBUG("duplicateid:" + dupID);
                            m_duplicate = new TaskDuplicate(dupID, pri);
                        }
                    } else if ("properties".equals(act)) {
                        if (st.hasMoreTokens()) {
                            // Properties as PROP=VALUE lines.
                            String props = st.nextToken().trim();
                            // Each line is split at its first '=', so "A=b=c" sets A to "b=c";
                            // lines without '=' are skipped.
                            StringTokenizer st2 = new StringTokenizer(props, "\n");
                            while (st2.hasMoreTokens()) {
                                String line = st2.nextToken().trim();
                                int eqpos = line.indexOf('=');
                                if (eqpos != -1) {
                                    String prop = line.substring(0, eqpos);
                                    String val = line.substring(eqpos + 1);
                                    Helper.DEBUG("Property:" + prop + " value:" + val);
                                    // The properties object is created lazily and merged, so
                                    // values from a Java script are kept unless a key is
                                    // overwritten.
                                    if (m_scriptProperties == null) {
                                        m_scriptProperties = new IMProperties();
                                    }
                                    m_scriptProperties.setProperty(prop, val);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * This function generates the duplicate ID from the script for Java
     * tasks.
     *
     * @throws Throwable
     */
    public void createDuplicateID() throws Throwable {
        // For Java tasks the script name must already be parsed, because the lookup uses
        // m_scriptClassName directly.
        if ((null == m_command) && (null == m_scriptClassName)) {
            throw new Throwable("m_command and m_scriptClassName == null in createDuplicateID");
        }
        // Shell tasks get their duplicate during generateTaskSpecificData, so for them this only
        // logs what is already set.
        if (TaskType.JavaClass.equals(m_type)) {
            IMScript script = Taskd.getScript(m_scriptClassName);
            m_duplicate = script.getDuplicateID(m_scriptArguments);
        }
        if (null != m_duplicate) {
            Helper.DEBUG("NewTaskd", "MAINLOG duplicate ID: " + m_duplicate.getDuplicateID()
                    + " priority: " + m_duplicate.getPriority());
        }
    }

    /**
     * Creates the scheduled tree name as the concatenation of the given
     * resource names, separated by '_'.
     *
     * @param longResourceNames
     */
    public void createScheduledTreeName(TreeSet<String> longResourceNames) {
        // A TreeSet iterates in sorted order, so {"B","A"} always gives "A_B"; an empty set gives
        // "".
        Iterator<String> resIter = longResourceNames.iterator();
        m_scheduledTreeName = "";
        while (resIter.hasNext()) {
            if (!"".equals(m_scheduledTreeName)) {
                m_scheduledTreeName += "_";
            }
            m_scheduledTreeName += resIter.next();
        }
    }

    /**
     * Layout is BBBB.<datetime>[_retry].<job>.S<subjob>.T<task>.R<rel>.<type suffix>; base 7,
     * retry 2, job J, subjob 3, task T1 and relative priority 12 give
     * "0007.<datetime>_2.J.S3.T1.R0012.<suffix>".
     */
    public String generateFileName() {
        String name = "";
        // %04d pads to four characters including a sign, so -1 becomes "-001", and larger numbers
        // make the field wider.
        name += String.format("%04d", getTaskBasePriority()) + "." + getDateTime();
        // Retry 0 adds no "_n" part, so a task's first name has no retry marker.
        if (getTaskRetry() > 0) {
            name += "_" + getTaskRetry();
        }
        name += "." + getJobID() + ".S" + getSubjobID() + ".T" + getTaskID() + ".R" + String.format("%04d", getTaskRelPriority()) + "." + Taskd.getClassnameOldFormat(m_type, m_timetype, isPostCollapse());
        return name;
    }

    /**
     * Only the in-memory names change; the stored entry is not renamed here, so the caller must
     * make storage match.
     */
    public void generateAndSetFileName() {
        String newName = generateFileName();
        setActFileName(newName);
        setOrigFileName(newName);
    }

    public boolean timeOver() {
        GregorianCalendar cal = createCalendarFromDate();
        // A scheduled time that cannot be parsed counts as due.
        if (cal == null) {
            return true;
        }

        // The check is strict: a task scheduled for the current instant is not yet due.
        return cal.before(new GregorianCalendar());
    }

    /**
     * Lets a caller check many tasks against one fixed instant.
     */
    public boolean timeOver(GregorianCalendar now) {
        GregorianCalendar cal = createCalendarFromDate();
        if (cal == null) {
            return true;
        }

        return cal.before(now);
    }

    /**
     * Returns the delay in seconds without changing the task, or 0 when the task is not due, is
     * not a Java task, has no script, the script asks for no delay, or the lookup throws.
     */
    public int wantTodelaySelf(GregorianCalendar now) {
        GregorianCalendar cal = createCalendarFromDate();
        if (cal == null) {
            return 0;
        }

        if (cal.before(now)) {
            try {
                if (!TaskType.JavaClass.equals(
                        getTaskType())) {
                    return 0;
                }

                IMScript script = Taskd.getScript(getTaskScriptClassName());
                if (script == null) {
                    return 0;
                }

                // The retry count is passed along with the arguments when asking the script for a
                // delay.
                int delaySeconds = script.delayRunnig(getScriptArguments(),
                        getTaskRetry());
                if (delaySeconds <= 0) {
                    return 0;
                }
                return delaySeconds;
            } catch (Exception e) {
                Helper.defaultCatch(e);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Asks the script whether the task should be delayed, and if so moves
     * the scheduled run time into the future.
     *
     * @return true if the task was delayed
     */
    public boolean delaySelf() {
        // Same decision as wantTodelaySelf against the current time, but it also moves m_dateTime;
        // the file name is not regenerated here.
        GregorianCalendar cal = createCalendarFromDate();
        if (cal == null) {
            return false;
        }

        if (cal.before(new GregorianCalendar())) {
            try {
                if (!TaskType.JavaClass.equals(
                        getTaskType())) {
                    return false;
                }

                IMScript script = Taskd.getScript(getTaskScriptClassName());
                if (script == null) {
                    return false;
                }

                int delaySeconds = script.delayRunnig(getScriptArguments(),
                        getTaskRetry());
                if (delaySeconds <= 0) {
                    return false;
                }
                // The delay is added to the old scheduled time, not to now: scheduled 10:00:00,
                // checked at 10:05 with a 60 second delay, gives 10:01:00, which is still in the
                // past.
                calcFutureRunningTime(delaySeconds);

                return true;
            } catch (Exception e) {
                Helper.defaultCatch(e);
                return false;
            }
        }
        return false;
    }

    public GregorianCalendar createCalendarFromDate() {
        int startYear = 0, startMonth = 0, startDay = 0;
        int startHour = 0, startMin = 0, startSecond = 0;
        try {
            // A null, short or non-numeric stamp throws inside the try and yields null, which the
            // callers treat as due or not delayable.
            startYear = Integer.parseInt(m_dateTime.substring(0, 4));
            // GregorianCalendar months are zero-based, so "01" becomes 0.
            startMonth = Integer.parseInt(m_dateTime.substring(4, 6)) - 1;
            startDay = Integer.parseInt(m_dateTime.substring(6, 8));
            startHour = Integer.parseInt(m_dateTime.substring(8, 10));
            startMin = Integer.parseInt(m_dateTime.substring(10, 12));
            startSecond = Integer.parseInt(m_dateTime.substring(12, 14));

        } catch (Throwable th) {
            return null;
        }
        return new GregorianCalendar(startYear, startMonth, startDay, startHour,
                startMin, startSecond);
    }

    /**
     * Parses the command first, so Java properties are built on demand; shell properties exist
     * only after generateTaskSpecificData ran -A.
     */
    public String getScriptProperty(String property) throws Throwable {
        if ((m_command == null) && (m_scriptClassName == null)) {
            Helper.ERRORLOG("m_command == null in getScriptProperty, returning null. Task is:" + getActFileName());
            return null;
        }
        generateScriptNameAndArgumentsFromCommand();
        if (m_scriptProperties == null) {
            Helper.INFOLOG("m_scriptProperties == null in getScriptProperty, returning null. Task is:" + getActFileName());
            return null;
        }
        return m_scriptProperties.getProperty(property);
    }

    /**
     * Returns the value of the info field, multiple values joined by "; ".
     * "" is returned if info was not found.
     *
     * @param field
     * @return String
     */
    public String getInfo(String field, Queue queue) throws Throwable {
    	// Values are joined with "; ", so ["a","b"] gives "a; b"; a single value has no separator,
    	// and no value gives "".
    	String[] infoArray = getInfoArray(field, queue);

    	if (infoArray == null) {
    		return "";
    	}
    	String info = "";
    	for (int j = 0; j < infoArray.length; j++) {
    		info += infoArray[j];
    		/* we need separator between multiple values */
    		if (j != infoArray.length - 1) {
    			info += "; ";
    		}
    	}
    	return info;
    }

    /**
     * Gets the creation date and time from the task ID.
     * Format: yyyyMMddHHmmss
     */
    public GregorianCalendar getTaskCreationDate() {
        // Parts that are missing or not numeric stay 0 (a parse failure prints a stack trace and
        // goes on), and the lenient calendar normalizes them.
        String value = getTaskID();
        int seconds = 0;
        int minute = 0;
        int hour = 0;
        int day = 0;
        int month = 0;
        int year = 0;

        if (value.length() >= 8) {
            String dateString = value.substring(0, 8);
            try {
                year = Integer.parseInt(dateString.substring(0, 4));
                month = Integer.parseInt(dateString.substring(4, 6));
                day = Integer.parseInt(dateString.substring(6, 8));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        if (value.length() >= 14) {
            String timeString = value.substring(8, 14);
            try {
                hour = Integer.parseInt(timeString.substring(0, 2));
                minute = Integer.parseInt(timeString.substring(2, 4));
                seconds = Integer.parseInt(timeString.substring(4, 6));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        // The month was parsed one-based from the id, so one is taken off for the calendar.
        GregorianCalendar gc = new GregorianCalendar(year, month - 1, day, hour, minute, seconds);
        return gc;
    }

    public String getTaskRetryDate(Queue queue) {
        String value;
        // Only tasks in the RETRY queue report their scheduled time, as "<date>_<time>".
        if (queue == Queue.RETRY) {
            value = getDate()+"_"+getTime();
        } else {
            value = ""; // When task is not on the retry, the date is empty
        }

        return value;
    }

    /**
     * Empty string instead of null, so listings never print a null job name.
     */
    public String getJobName() {
        String value = this.getJobInfoProp("1JNA");
        if (value == null) {
            value = "";
        }
        return value;
    }

    public String getTaskInitiatingUser() {
        String value = getJobInfoProp("1USE");
        if (value == null) {
            value = "";
        }
        return value;
    }

    public String getTaskStudyId() {
        String value = "";
        try {
            // Any Throwable is swallowed and gives ""; a property that is simply missing returns
            // null instead.
            value = this.getScriptProperty("1PST");
        } catch (Throwable th) {

        }
        return value;
    }

    public String getTaskPeer() {
        String value = "";
        try {
            value = this.getScriptProperty("1PPE");
        } catch (Throwable th) {

        }
        return value;
    }

    /**
     * @return nanoseconds since the run start
     */
    public long getTaskRunningTime() {
        // Nanoseconds since setRunStart; meaningful only once the run has started.
        return System.nanoTime() - getRunStart();
    }

    /**
     * Returns the values of the info field, or null if there is none.
     *
     * @param field
     * @return
     */
    public String[] getInfoArray(String field, Queue queue) throws Throwable {
        // Maps a field id to its value or values; null means the task has no value for that field,
        // including ids not listed here.
        String value = null;
        if ("1JID".equals(field)) {
            value = this.getJobID();
        } else if ("1JNA".equals(field)) {
            value = getJobName();
        } else if ("1SNO".equals(field)) {
            // 1SNO and 1SID both report the subjob id.
            value = this.getSubjobID();
        } else if ("1SID".equals(field)) {
            value = this.getSubjobID();
        } else if ("1SNA".equals(field)) {
            value = this.getSubjobName();
        } else if ("1PRI".equals(field)) {
            value = "" + this.getTaskPriority();
        } else if ("1TID".equals(field)) {
            value = this.getTaskID();
        } else if ("1DAT".equals(field)) {
            GregorianCalendar start = this.getTaskCreationDate();
            if (start == null) {
                return null;
            }
            // Formats the creation time as the toolbox date followed by HH-mm-ss, each part padded
            // to two digits.
            value = BillingToolbox.getDateFromCalendar(start) + " " + Helper.getIntWithZeros(start.get(Calendar.HOUR_OF_DAY), 2) + "-" + Helper.getIntWithZeros(start.get(Calendar.MINUTE), 2) + "-" + Helper.getIntWithZeros(start.get(Calendar.SECOND), 2);
        } else if ("1RTI".equals(field)) {
            value = this.getTaskRetryDate(queue);
        } else if ("1USE".equals(field)) {
            value = getTaskInitiatingUser();
        } else if ("1SCN".equals(field)) {
            value = getTaskScriptClassName();
        } else if ("1COM".equals(field)) {
            value = getTaskCommand();
        } else if ("1TYP".equals(field)) {
            value = getTaskType().getStringRep();
        } else if ("1BPR".equals(field)) {
            value = "" + getTaskBasePriority();
        } else if ("1RPR".equals(field)) {
            value = "" + getTaskRelPriority();
        } else if ("1RET".equals(field)) {
            value = "" + getTaskRetry();
        } else if ("1RES".equals(field)) {
            List<String> res = getTaskOrigResourceNames();
            if (res == null) {
                return null;
            }
            return res.toArray(new String[0]);
        } else if ("1PST".equals(field)) {
            value = getTaskStudyId();
        } else if ("1PPE".equals(field)) {
            value = getTaskPeer();
        } else if ("1TRT".equals(field) && Queue.RUNNING == queue) {
            value = "" + getTaskRunningTime();
        }
        if (value == null) {
            return null;
        }

        return new String[]{value};
    }

    public boolean checkFilters(Session session, Properties filters, Queue queue) throws Throwable {
    	// Only the field ids in this array are checked, whatever other keys the filters hold.
    	String [] checkedFields = new String[] {"1PST"};
        // The table broker is fetched on every call, before filters are checked for null.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    	
    	if (filters != null) {
            for (int i = 0; i < checkedFields.length; i++) {
                String field = checkedFields[i];
		    	String filter = filters.getProperty(field);
		    	if (filter != null && !"".equals(filter)) {                    
                    // filter is not empty, check if it matches the field value
                    String[] values = getInfoArray(field, queue);
                    // A task with no value for the field passes, and only the first value is
                    // matched.
                    if (values != null && values.length > 0) {
                        String value = values[0];
                        // check if value is matching the filter
                        if (!tb.getDefaultFieldManager().isMatching(session, field, filter, value, false)) {
                            return false;
                        }
                    }
		    	}
            }
    	}
    	return true;
    }

    /**
     * @param fields requested fields, array of 4 character identifiers
     */
    public String getInfo(String[] fields, Queue queue) throws Throwable {
        StringBuffer info = new StringBuffer(1024);
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            // The queue name is handled here because getInfoArray has no case for 1QUE.
            if ("1QUE".equals(field)) {
                Taskd.addToInfo(info, queue.getName());
            } else {
                String value = getInfo(field, queue);
                // Values are appended in the order the fields were requested.
                Taskd.addToInfo(info, value);
            }
        }
        return info.toString();
    }

    /**
     * Adds one value under values[fullID][field], creating the inner map and set on demand; the
     * HashSet drops duplicate values.
     */
    public void putInfo(Hashtable<String, Hashtable<String, Set<String>>> values,
            String fullID, String field, String value) {
        Hashtable<String, Set<String>> valSetJob = values.get(fullID);
        if (valSetJob == null) {
            valSetJob = new Hashtable<String, Set<String>>();
        }
        Set<String> valSet = valSetJob.get(field);
        if (valSet == null) {
            valSet = new HashSet<String>();
        }
        valSet.add(value);
        valSetJob.put(field, valSet);
        // The put-backs are needed so that newly created maps and sets get stored.
        values.put(fullID, valSetJob);
    }

    /**
     *
     * @param values, this object will collect the values, keyed by job or subjob id
     * @param fields, fields asked for
     * @param queue, this will be included if queue is present amongst fields
     * @param type, either Job or Subjob
     */
    public void getAggregatedInfo(Hashtable<String, Hashtable<String, Set<String>>> values,
            String[] fields, Queue queue, String type) throws Throwable {

        String jobID = this.getJobID();
        if (jobID != null) { //getjobid or subjobid can give null!

            // Values are grouped by job id, or by the combined job and subjob id for the "Subjob"
            // type when a subjob id exists.
            String ID = jobID;
            if ("Subjob".equals(type) && getSubjobID() != null) {
                ID = Taskd.createfullID(jobID, getSubjobID());
            }

            for (int i = 0; i < fields.length; i++) {
                String field = fields[i];
                // Fields that are not aggregated are skipped.
                if (Taskd.isAggregated(field)) {
                    String[] valueArray;
                    if ("1QUE".equals(field)) {
                        valueArray = new String[]{queue.getName()};
                    } else if ("1TNO".equals(field)) {

                        // Count of tasks per group: the single stored value is incremented and
                        // replaces the old one, so the first task gives "1", the next "2", and a
                        // non-numeric old value restarts at "1".
                        String value = "1"; // for new computation
                        Hashtable<String, Set<String>> valSetJob = values.get(ID);
                        if (valSetJob != null) {
                            Set<String> valSet = valSetJob.get(field);
                            if (valSet != null) {
                                Iterator<String> iter = valSet.iterator();
                                if (iter.hasNext()) {
                                    String oldVal = iter.next();
                                    try {
                                        int oldInt = Integer.parseInt(oldVal);
                                        value = "" + (oldInt + 1);
                                    } catch (Throwable th) {
                                        //nothing, the count starts from 1
                                    }
                                }
                                // removing old value
                                valSet.clear();
                            }
                        }
                        valueArray = new String[]{value};
                    } else {
                        valueArray = getInfoArray(field, queue);
                    }

                    if (valueArray != null) {
                        for (int j = 0; j < valueArray.length; j++) {
                            putInfo(values, ID, field, valueArray[j]);
                        }
                    }

                }
            }
        }
    }

    /**
     * Logs the fields decoded from the file name at debug level.
     */
    private void debugPrint() {
        Helper.DEBUG("NewTaskd", "m_origFileName: " + this.m_origFileName);
        Helper.DEBUG("NewTaskd", "m_basePriority: " + this.m_basePriority);
        Helper.DEBUG("NewTaskd", "m_relPriority: " + this.m_relPriority);
        Helper.DEBUG("NewTaskd", "m_priority: " + this.m_priority);
        Helper.DEBUG("NewTaskd", "m_date: " + this.m_dateTime);
        Helper.DEBUG("NewTaskd", "m_type: " + this.m_type);
        Helper.DEBUG("NewTaskd", "m_jobID: " + this.m_jobID);
        Helper.DEBUG("NewTaskd", "m_subJobID: " + this.m_subjobID);
        Helper.DEBUG("NewTaskd", "m_taskID: " + this.m_taskID);
        Helper.DEBUG("NewTaskd", "m_retry: " + this.m_retry);
    }

    /**
     * Lower total priority sorts first; ties are broken by the scheduled stamp, then by task id,
     * matching the three fields used in equalsByPriority.
     */
    public int compareByPriority(TaskObject other) {
        if (this.m_priority == other.m_priority) {
            // Comparing the stamps as strings gives time order because yyyyMMddHHmmss has a fixed
            // width with the largest unit first.
            int dateDiff = this.m_dateTime.compareTo(other.m_dateTime);
            if (dateDiff != 0) {
                return dateDiff;
            }
            return this.m_taskID.compareTo(other.m_taskID);
        }
        if (this.m_priority < other.m_priority) {
            return -1;
        }
        return 1;
    }

    public boolean equalsByPriority(TaskObject other) {
        return this.m_priority == other.m_priority
                && this.m_dateTime.equals(other.m_dateTime)
                && this.m_taskID.equals(other.m_taskID);
    }

    /**
     * Earlier scheduled time first; ties are broken by the stored file name.
     */
    public int compareByDate(TaskObject other) {
        int dateDiff = this.m_dateTime.compareTo(other.m_dateTime);
        if (dateDiff != 0) {
            return dateDiff;
        }
        return this.m_origFileName.compareTo(other.m_origFileName);
    }

    /**
     * Only the date is compared; unlike compareByDate, the file name is not used as a tie-break.
     */
    public boolean equalsByDate(TaskObject other) {
        return this.m_dateTime.equals(other.m_dateTime);
    }

    /**
     * Runs the cleanup of the task: IMScript.cleanup() for Java tasks,
     * runshellcmd.sh -C for shellscripts. Errors are logged, not thrown.
     */
    public void runCleanup() {
        // Java tasks call the script's cleanup with the arguments; shell tasks run runshellcmd.sh
        // -C; other types do nothing.
        try {
            if (TaskType.JavaClass.equals(getTaskType())) {
                IMScript script = Taskd.getScript(getTaskScriptClassName());
                Helper.DEBUG("Cleanup runs for: " + getActFileName() + " Script:" + getTaskScriptClassName() + " Args:" + getScriptArguments());
                script.cleanup(getScriptArguments());
            } else if (TaskType.ShellScript.equals(getTaskType())) {
                Helper.DEBUG("Cleanup runs for: " + getActFileName());
                runShellscript("-C");
            }

        } catch (Exception e) {
            Helper.ERRORLOG("NewTaskd.runCleanup", "Filename: " + getActFileName() + ", EXCEPTION: " + Helper.toString(e));
        }
    }

    /**
     * Converts the date string to a calendar, adds the seconds and converts
     * it back to the date string.
     *
     * @param secondsToAdd
     */
    public void calcFutureRunningTime(int secondsToAdd) {
        // An unparseable stamp is logged and left unchanged; no time is added.
        GregorianCalendar cal = createCalendarFromDate();
        if (cal == null) {
            Helper.ERRORLOG("Calendar not created, m_datetime:" + m_dateTime + " for file:" + getActFileName());
        } else {
            // The calendar carries overflow, so adding 90 seconds to HH:59:00 gives the next hour
            // at 00:30.
            cal.add(Calendar.SECOND, secondsToAdd);
            setDateTime(Taskd.calcDayTimeStr(cal));
            Helper.DEBUG("future time was set to: " + getDateTime() + " for task:" + getActFileName());
        }
    }

}
