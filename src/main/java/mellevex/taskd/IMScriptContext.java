package mellevex.taskd;

import com.calretro.pacs.connector.config.RoleType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.rmisubstitute.param.RmiScriptContext;

import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * The context in which an IMScript is run. This includes a JobId and user,
 * both for IMScripts called directly by Workflow, and those called by an IMScript.
 */
public class IMScriptContext implements Serializable {
    private static final long serialVersionUID = -5995023731015434664L;
    
    /** The JobInfo of a job is a set of colid/value pairs.  These should not be null. */
    public static class JobInfo implements Serializable {
        private static final long serialVersionUID = 8978564549992443880L;
        
        /** 1USE and 1JNA are the two job properties used here */
        public enum PropName {
            User("1USE"), JobName("1JNA");
            
            String colid;
            
            PropName(String colid) {this.colid = colid;}
            public String getColid() {return colid;}
        };
        
        Properties m_props = new Properties();
        
        /** @param jobUser May be null */
        public JobInfo(String jobUser, String jobName) {
            if (jobUser != null) setProperty(PropName.User, jobUser);
            else removeProperty(PropName.User);
            if (jobName != null) setProperty(PropName.JobName, jobName);
            else removeProperty(PropName.JobName);
        }
        
        /** @param props If null, then no properties will be returned by getJobInfo. */
        public JobInfo(Properties props) {
            // Null props are kept as null. getJobInfo then returns null, but setProperty,
            // removeProperty and getProperty would throw NullPointerException.
            if (props == null) m_props = null;
            else {
                m_props = new Properties();
                // The entries are copied, so later changes to the caller's Properties do not
                // affect this JobInfo.
                m_props.putAll(props);
            }
        }
        
        /** Value following a PropName should never be null. */
        @SuppressWarnings("null")
        public void setProperty(PropName prop, String value) {
            m_props.setProperty(prop.getColid(), value);
        }
        
        @SuppressWarnings("null")
        public void setProperty(String colid, String value) {
            m_props.setProperty(colid, value);
        }
        
        @SuppressWarnings("null")
        public void removeProperty(PropName prop) {
            m_props.remove(prop.getColid());
        }
        
        public String getProperty(PropName prop) {
            return m_props.getProperty(prop.getColid());
        }
        
        @SuppressWarnings("null")
        public String getJobInfo() {
            // Pairs are concatenated as "#colid=value#colid=value". Their order follows Properties
            // key iteration and is not fixed.
            StringBuffer jobInfo = new StringBuffer(256);
            if (m_props != null) {
                for (Object colidObj : m_props.keySet()) {
                    String colid = colidObj.toString();
                    if (m_props.getProperty(colid) != null) {
                        jobInfo.append("#" + colid + "=" + m_props.getProperty(colid));
                    }
                }
            }
            // Empty or null properties give null rather than "", so callers can test with null.
            if (jobInfo.length() == 0) return null;
            return jobInfo.toString();
        }
    }
    
    // Class that contains the child ID
    private static class ChildType implements Serializable {
        private static final long serialVersionUID = 612304645756040229L;
        private final int m_childNum;
        ChildType(int num) { m_childNum = num; }
        int getChildNum() { return m_childNum; }
    }

    ///////////////////////////
    // Private Data Members //
    ///////////////////////////
    private String  m_jobID = null;
    private String  m_subJobID = null;  // m_jobID and sub job ID define the context
    private String  m_peerJobInfo; // job info received from a peer
    private int     m_peerRelativePriority; // relative priority passed on to created tasks
    private JobInfo m_jobInfo;
    private final HashMap<String, ChildType> m_childMap;

    ////////////////////////////////////////
    // Returns the child type of a task type, numbering new ones in order of first use
    ChildType getChildType(String taskType) {
        // Numbers are 1-based and follow the map size. For example, the first new task type gets 1
        // and the second gets 2. Once assigned, a number is reused for later lookups of the same
        // task type.
        ChildType childType = m_childMap.get(taskType);
        if (childType == null) {
            childType = new ChildType(m_childMap.size()+1);
            m_childMap.put(taskType,childType);
        }
        return childType;
    }
    /**
     * This only sets a number for a task type not yet seen. An existing entry is left unchanged,
     * so a second call with a different id has no effect. It can also make later getChildType
     * numbers collide, since those are based on map size.
     */
    public void setChildID(String taskType,int id) {
        ChildType childType = m_childMap.get(taskType);
        if (childType == null) {
            childType = new ChildType(id);
            m_childMap.put(taskType,childType);
        }
    }
    ////////////////////////////////////////

    //////////////////
    // Constructors //
    //////////////////
    /** Create a new context */
    public IMScriptContext() { this(0); }

    /** Uses the given job ID, or generates a new one if it is null or empty */
    public IMScriptContext(String jobid) {
        m_childMap = new HashMap<>();
        // An empty or null job ID triggers generation. If generation fails, m_jobID stays null.
        if ((jobid == null) || (jobid.length() == 0)) {
            // Create a new one
            generateNewJobID();
        }
        else {
            // Trust that referenced Job exists. We don't double check
            m_jobID = jobid;
        }
    }

    /** Create a new context with a newly generated job ID.
     * JobInfo is set to null.
     * @param relativePriority is the relative priority of the created task
     */
    public IMScriptContext(int relativePriority) {
        m_childMap = new HashMap<>();
        // create a jobId then create a context local to it
        generateNewJobID();
        m_subJobID = null;
        m_jobInfo = null;
        m_peerJobInfo = null;
        // The sub job ID is null, so child tasks created from this context get a null sub job ID.
        m_peerRelativePriority = relativePriority;
    }

    public IMScriptContext(String jobId, String subJobId) {
        m_jobID          = jobId;
        m_subJobID       = subJobId;
        m_childMap       = new HashMap<>();
        m_peerJobInfo = null;
        m_peerRelativePriority = 0;
    }

    public IMScriptContext(String jobId, String subJobId, Properties jobInfoProps) {
        m_jobID          = jobId;
        m_subJobID       = subJobId;
        m_childMap       = new HashMap<>();
        m_peerJobInfo = null;
        m_peerRelativePriority = 0;
        m_jobInfo = new JobInfo(jobInfoProps);
    }
    /**
     * @param jobInfo is a non null JobInfo. If JobInfo.m_props is null, getJobInfo will yield null.
     */
    public IMScriptContext(JobInfo jobInfo) {
        // This runs the relative priority 0 constructor, so a new job ID is generated.
        this();
        m_jobInfo = jobInfo;
    }
    /**
     * @param jobInfo is a non null JobInfo. If JobInfo.m_props is null, getJobInfo will yield null.
     */
    public IMScriptContext(JobInfo jobInfo, int relativePriority) {
        this(relativePriority);
        m_jobInfo = jobInfo;
    }
    /**
     * This is used when reading a context received from a peer. The job info is kept as a raw
     * string and m_subJobID stays null.
     */
    IMScriptContext(String jobId, String jobInfo, int relativePriority) {
        m_jobID          = jobId;
        m_peerJobInfo = jobInfo;
        m_peerRelativePriority = relativePriority;
        m_childMap       = new HashMap<>();
    }

    ////////

    /** Reads the job context from the headers of an HTTP request.
     * @param request Never null
     * @returns The context of a job. Always return a context, maybe a new one. */
    public static IMScriptContext readJobContextFrom(HttpServletRequest request) {
        Helper.DEBUG("jobcontext", "Reading JOB context from HTTP request");
        // A missing IMJobID header means there is no job context, so a fresh context with a newly
        // generated job ID is returned.
        String jobId = request.getHeader("IMJobID");
        if (jobId == null) {
            Helper.DEBUG("jobcontext", "There is no JOB context in the HTTP request");
            return new IMScriptContext();
        }
        String jobInfo = request.getHeader("IMJobInfo");
        int priority = 0;
        try {
            // A missing or non-numeric priority header leaves the priority at 0. parseInt(null)
            // throws and is caught here.
            priority = Integer.parseInt(request.getHeader("IMJobRelativePriority"));
        }
        catch (Throwable t) {
        }
        
        Helper.DEBUG("jobcontext", "JOB context read from HTTP request : "+jobId+" ["+jobInfo+"; "+priority+"] ");
        return new IMScriptContext(jobId, jobInfo, priority);
    }

    /** Adds the job context of the given job to HTTP request headers.
     * @param requestHeaders Headers that will be added to the request.
     * JobInfo and priority are only looked up when running in the Taskd VM */
    public static void addJobContextTo(String jobId, Properties requestHeaders) {
        if (jobId == null) return;
        requestHeaders.setProperty("IMJobID", jobId);
        // Outside the Taskd VM, only the job ID header is sent, with no info or priority.
        if (!TaskToolbox.isInTaskdVM()) return;
        
        String jobInfo = Taskd.getJobInfo(jobId);
        String relativePriority = Taskd.getRelPriority(jobId);
        Helper.DEBUG("jobcontext", "Adding JOB context to HTTP request: "+jobId+" ["+jobInfo+"; "+relativePriority+"] ");
        // An empty job info and a priority of "0" are treated as defaults and not sent. Missing
        // headers read back as null info and 0 priority.
        if (!"".equals(jobInfo))
            requestHeaders.setProperty("IMJobInfo", jobInfo);
        if (!"0".equals(relativePriority))
            requestHeaders.setProperty("IMJobRelativePriority", relativePriority);
    }

    /** Turn a JobContext back into an IMScriptContext. */
    public static IMScriptContext readJobContextFrom(JobContext jc) {
        // A missing job ID yields a fresh context with a new job ID rather than one with a null
        // ID.
        if (jc == null || jc.m_jobId == null) return new IMScriptContext();
        Helper.DEBUG("jobcontext", "JOB context read from HTTP request : "+jc.m_jobId+" ["+jc.m_jobInfo+"; "+jc.m_priority+"] ");
        return new IMScriptContext(jc.m_jobId, jc.m_jobInfo, jc.m_priority);
    }

    /** @returns a JobContext object, which is Serializable
     * Always return a JobContext, maybe an empty one */
    public JobContext getJobContext() {
        if (m_jobID == null) return new JobContext(null, null, 0);
        // A local JobInfo takes precedence over the info received from a peer. This is the reverse
        // of the order used when creating child tasks.
        return new JobContext(m_jobID, (m_jobInfo != null)?m_jobInfo.getJobInfo() : m_peerJobInfo, m_peerRelativePriority);
    }

    /** Returns the jobInfo string as "#colid=value" pairs.
     * @returns null if m_jobInfo is null or has no properties.
     */
    public String getJobInfo() {
        return (m_jobInfo == null)? null : m_jobInfo.getJobInfo();
    }
    
    /** Parses lines of "#colid=value" pairs into the job info; null clears it. */
    public void setJobInfo(String jobInfo) {
        if (jobInfo == null) {
            m_jobInfo = null;
            return;
        }
        // Each line may hold several pairs, for example "#1USE=bob#1JNA=scan". Tokens alternate
        // colid and value, and a trailing colid without a value is dropped. A value containing '#'
        // or '=' is split.
        StringTokenizer contentLines = new StringTokenizer(jobInfo, "\n");
        // A string with no lines leaves the existing job info unchanged instead of clearing it.
        // Only null clears it.
        if (!contentLines.hasMoreTokens()) return;
        while (contentLines.hasMoreTokens()) {
            String line = contentLines.nextToken();
            if (line != null && line.startsWith("#")) {
                    // The line's leading '#' is stripped before splitting on both '#' and '='.
                    StringTokenizer infos = new StringTokenizer(line.substring(1), "#=");
                    while (infos.hasMoreTokens()) {
                        String colid = infos.nextToken();
                        if (infos.hasMoreTokens()) {
                            String value = infos.nextToken();
                            // The JobInfo is created lazily with empty user and job name. Pairs
                            // are merged into any existing JobInfo rather than replacing it.
                            if (m_jobInfo == null)
                                m_jobInfo = new JobInfo("","");
                            m_jobInfo.setProperty(colid, value);
                        }
                    }
            }
        }
    }
    
    /** A Serializable form of the job context */ 
    public static class JobContext implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String m_jobId;
        public final String m_jobInfo;
        public final int    m_priority;
        public JobContext (String jobId, String jobInfo, int relPriority) {
            m_jobId = jobId;
            m_jobInfo = jobInfo;
            m_priority = relPriority;
        }
    }

    /** Adds the job context of this context's job to HTTP request headers. */
    public void addJobContextTo(Properties requestHeaders) {
        addJobContextTo(m_jobID, requestHeaders);
    }

    /** MAY RETURN NULL! */
    public String getJobId() {
        return m_jobID;
    }

    /** MAY RETURN NULL! */
    public String getSubJobID() { return m_subJobID; }
    public void setSubJobID(String m_subJobID) { this.m_subJobID = m_subJobID; }

    // Create a sub task.
    // deltaType is passed on for collapsing tasks.
    // If childId is null, it is automatically generated.
    public boolean createChildTask(String priorityType,
                            String command,
                            TaskType type,
                            TimeType timeType,
                            TaskCollapseType collType,
                            String deltaType,
                            String jobInfo,
                            String childId) {
        
        if ((priorityType == null) || (command == null)) {
            Helper.ERRORLOG("IMScript.createChildScript","No priorityType or command!");
            return false;
        }
        if (childId == null) {
            ChildType childType = getChildType(priorityType);
            childId = ""+childType.getChildNum();
        }
        
        // A null sub job ID gives the child a null sub job ID too; the level-and-path scheme
        // applies only under an existing sub job.
        String subjobID = null;
        if (m_subJobID != null) {
            // The sub job ID has the form "<level>_<path>". The child keeps the path, appends
            // "_childId" and gets level+1. For example, "2_1_3" with childId "4" gives "3_1_3_4",
            // and "0" with childId "1" gives "1_1".
            int limitPos = m_subJobID.indexOf('_');
            String levelStr;
            String otherPart = "";
            if (limitPos == -1) levelStr = m_subJobID;
            else {
                levelStr = m_subJobID.substring(0, limitPos);
                otherPart = m_subJobID.substring(limitPos);
            }
            // A level that does not parse as an int counts as 0, so the child gets level 1. For
            // example, "x_5" with childId "2" gives "1_5_2".
            int level = 0;
            try {
                level = Integer.parseInt(levelStr);
            }
            catch (Throwable t) {
            }
            level++;
            // childId is never null here, because it was generated above when absent.
            if (childId != null) otherPart = otherPart + "_" + childId;
            subjobID = level + otherPart;
        }
        // An explicit jobInfo wins. Otherwise the peer's job info is used ahead of the local
        // JobInfo. The else binds to the inner if, so the local JobInfo is used only when there is
        // no peer info.
        if (jobInfo == null)
            if (m_peerJobInfo != null) jobInfo = m_peerJobInfo;
            else if (m_jobInfo != null) jobInfo = m_jobInfo.getJobInfo();
                
        // CreateTaskFile.createTask returning 0 counts as success. The relative priority from this
        // context is passed on to every created task.
        return CreateTaskFile.createTask(priorityType, command, type, timeType, collType, deltaType, m_jobID, subjobID, jobInfo, m_peerRelativePriority) == 0;
    }
    
    // Create a task with the same job and sub job ID as this context.
    public boolean createCloneTask(String priorityType,
            String command,
            TaskType type,
            TimeType timeType,
            TaskCollapseType collType) {

        // create an equivalent task of the current one
        
        String jobInfo = null;
        // jobInfo is always null here, so the peer info, then the local JobInfo, is used.
        if (jobInfo == null)
            if (m_peerJobInfo != null) jobInfo = m_peerJobInfo;
            else if (m_jobInfo != null) jobInfo = m_jobInfo.getJobInfo();

        // The clone reuses this context's sub job ID unchanged and passes no deltaType.
        return CreateTaskFile.createTask(priorityType, command, type, timeType, collType, null, 
                m_jobID, m_subJobID, jobInfo, m_peerRelativePriority) == 0;
    }
    
    // Creates a new sub-task where the task runs on a specific subset of the machines.
    // deltaType is passed on for collapsing tasks.
    // If childId is null, it is automatically generated.
    public boolean createChildTaskOn(RoleType role, String[] machineId, String priorityType,
                               String command, TaskType type, TimeType timeType, 
                               TaskCollapseType collType, String deltaType, 
                               String jobInfo, String childId) {
        
        if ((priorityType == null) || (command == null)) {
            Helper.ERRORLOG("IMScript.createChildScript","No priorityType or command!");
            return false;
        }
        if (childId == null) {
            ChildType childType = getChildType(priorityType);
            childId = ""+childType.getChildNum();
        }
        
        String subjobID = null;
        if (m_subJobID != null) {
            int limitPos = m_subJobID.indexOf('_');
            String levelStr;
            String otherPart = "";
            if (limitPos == -1) levelStr = m_subJobID;
            else {
                levelStr = m_subJobID.substring(0, limitPos);
                otherPart = m_subJobID.substring(limitPos);
            }
            int level = 0;
            try {
                level = Integer.parseInt(levelStr);
            }
            catch (Throwable t) {
            }
            level++;
            if (childId != null) otherPart = otherPart + "_" + childId;
            subjobID = level + otherPart;
        }
        if (jobInfo == null)
            if (m_peerJobInfo != null) jobInfo = m_peerJobInfo;
            else if (m_jobInfo != null) jobInfo = m_jobInfo.getJobInfo();
        
        return CreateTaskFile.createTask(role, machineId, priorityType, command, type, timeType, collType, deltaType, m_jobID, subjobID, jobInfo, m_peerRelativePriority) == 0;
    }
    // Create a child task. 
    // The options not given are passed as null.
    public boolean createChildTask(String priorityType, String command) {
        return createChildTask(priorityType, command, null, null, null, null, null, null);
    }
    
    // Create a child task. 
    // The options not given are passed as null.
    public boolean createChildTask(String priorityType, String command, TaskType type) {
        return createChildTask(priorityType, command, type, null, null, null, null, null);
    }
    // Create a child task. 
    // The options not given are passed as null.
    public boolean createChildTask(String priorityType, String command, TaskType type, TimeType timeType) {
        return createChildTask(priorityType, command, type, timeType, null, null, null, null);
    }
    // Create a child task. 
    // The options not given are passed as null.
    public boolean createChildTask(String priorityType, String command, TaskType type, TimeType timeType,
                                 TaskCollapseType collType) {
        return createChildTask(priorityType, command, type, timeType, collType, null, null, null);
    }
    
    // Create a child task. 
    // The options not given are passed as null.
    public boolean createChildTask(String priorityType, String command, TaskType type, TimeType timeType,
                               TaskCollapseType collType, String deltaType) {
        return createChildTask(priorityType, command, type, timeType, collType, deltaType, null, null);
    }

    public boolean createChildTask(String priorityType, String command, TaskType type, TimeType timeType,
            TaskCollapseType collType, String deltaType, String jobInfo) {
    return createChildTask(priorityType, command, type, timeType, collType, deltaType, jobInfo, null);
    }

    public void generateNewJobID() {
        String jobID = CreateTaskFile.generateJobIDNative();
        // On failure, the previous job ID is kept, and it may be null.
        if (jobID == null) {
            Helper.ERRORLOG("IMScriptContext", "Job ID generated is null");
        }
        else {
            m_jobID = jobID;
        }
    }
    public void setJobInfo(JobInfo ji) {
        m_jobInfo = ji;
    }
    
    /*
     * These next converters are used to support IMScript RMI
     */
    
    public IMScriptContext(RmiScriptContext rsc) {
        // The JobInfo is built only when a user or display name is present. A null value is then
        // removed rather than stored.
        if (rsc.m_user == null && rsc.m_displayName == null) m_jobInfo = null;
        else m_jobInfo = new JobInfo(rsc.m_user, rsc.m_displayName);
        if (rsc.m_childMap != null) {
            m_childMap = new HashMap<String,ChildType>();
            for (String key : rsc.m_childMap.keySet()) m_childMap.put(key, new ChildType(rsc.m_childMap.get(key).intValue()));
        }
        else m_childMap = null;
        m_jobID = rsc.m_jobID;
        m_subJobID = rsc.m_subJobID;
        m_peerJobInfo = rsc.m_peerJobInfo;
        m_peerRelativePriority = rsc.m_peerRelativePriority;
    }
    
    public RmiScriptContext toRmiSC() {
        String user = m_jobInfo == null? null : m_jobInfo.getProperty(JobInfo.PropName.User);
        String displayName = m_jobInfo == null? null : m_jobInfo.getProperty(JobInfo.PropName.JobName);
        HashMap<String, Integer> childMap = null;
        if (m_childMap != null) {
            childMap = new HashMap<String, Integer>();
            // Child numbers are copied so the map can travel as plain Integer values.
            for (String key : m_childMap.keySet()) childMap.put(key, m_childMap.get(key).m_childNum);
        }
        return new RmiScriptContext(m_jobID, m_subJobID, m_peerJobInfo, m_peerRelativePriority, user, displayName, childMap);
    }
    
    /**
     * A null RMI context yields a fresh context with a new job ID.
     */
    public static IMScriptContext fromRmiSC(RmiScriptContext rsc) { return (rsc == null)? new IMScriptContext() : new IMScriptContext(rsc); }

    public int getRelativePriority() { return m_peerRelativePriority; }
    public void setRelativePriority(int relpri) { m_peerRelativePriority = relpri; }
    public void lookupRelativePriority() {

        // If either lookup throws or the priority does not parse, the remaining fields keep their
        // previous values. m_peerJobInfo may already have been updated when the parse fails.
        try {
            m_peerJobInfo = Taskd.getJobInfo(m_jobID);
            m_peerRelativePriority = Integer.parseInt(Taskd.getRelPriority(m_jobID));
        }
        catch (Throwable t) {
        }
    }
}
