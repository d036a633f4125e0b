package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.rmisubstitute.param.RmiScriptContext;

import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Job context carried by a script and inherited by the tasks it creates; it can be passed to
 * another VM through HTTP headers, a JobContext or an RmiScriptContext.
 */
public class IMScriptContext implements Serializable
{
	private static final long serialVersionUID = -5995023731015434664L;

	public static class JobInfo implements Serializable
	{
	    private static final long serialVersionUID = 8978564549992443880L;
	    
	    String m_user;
	    String m_displayName;
	    
	    public JobInfo(String user, String displayName)
	    {
	                m_user = user;
	                m_displayName = displayName;
	    }
	    
	    /**
	     * Builds a "#1USE=...#1JNA=..." string, for example user "u" and name "n" give
	     * "#1USE=u#1JNA=n"; returns null when both are null instead of an empty string.
	     */
	    public String getJobInfo()
	    {
	    	StringBuffer jobInfo = new StringBuffer(256);
	    	
	    	if(m_user != null)
	    		jobInfo.append("#1USE=").append(m_user);
	    	
	    	if(m_displayName != null)
	    		jobInfo.append("#1JNA=").append(m_displayName);
	    	
	    	if(jobInfo.length() == 0)
	    		return null;
	    	
	    	return jobInfo.toString();  
	    }	    
	}

	private static class ChildType implements  Serializable
	{
		private static final long serialVersionUID = 612304645756040229L;
		private final int m_childNum;
		ChildType(int num)
		{
			m_childNum = num;
		}
		
		int getChildNum()
		{
			return m_childNum;
		}
	}
	
	/**
	 * Child numbers start at 1 and are assigned per task type in order of first use, so the first
	 * three distinct types get 1, 2 and 3.
	 */
	ChildType getChildType(String taskType)
	{
		ChildType childType = m_childMap.get(taskType);
		if(childType == null)
		{
			childType = new ChildType(m_childMap.size()+1);
			m_childMap.put(taskType, childType);
		}
		return childType;
	}
	
	/**
	 * An existing number for the type is never overwritten.
	 */
	public void setChildID(String taskType, int id)
	{
		ChildType childType = m_childMap.get(taskType);
		if(childType == null)
		{
			childType = new ChildType(id);
			m_childMap.put(taskType, childType);
		}
	}

	private String m_jobID = null; /** JobID for related Tasks. Inherited by Tasks created using the current context */
	private String m_subJobID = null; /** hierarchical JobID for related Tasks. Inherited by Tasks created using the current context */
	private String m_peerJobInfo; /** job info for peer tasks for the same reason */
	private int m_peerRelativePriority;
	private JobInfo m_jobInfo; /** totally transient, by reference transfer, better not use it */
	private final HashMap<String, ChildType> m_childMap;	

	/** Creates a IMScriptContext for a new Task with new JobID
	 */
	public IMScriptContext()
	{
		this(0);
	}

	/** Creates a IMScriptContext for a new Task with new JobID and relative priority
	 */
	public IMScriptContext(int relativePriority)
	{
		m_childMap = new HashMap<String, ChildType>();
		generateNewJobID();
		m_subJobID = null;
		m_jobInfo = null;//cannot be used remotely next to rmisc
		m_peerJobInfo = null;
		m_peerRelativePriority = relativePriority;
	}

	/** Creates a IMScriptContext for a new Task having siblings referred by passed JobID
	 */
	public IMScriptContext(String jobId, String subJobId)
	{
		m_jobID = jobId;
		m_subJobID = subJobId;	
		m_childMap = new HashMap<String, ChildType>();
		m_peerJobInfo =null;
		m_peerRelativePriority = 0;
	}

	/** Creates a IMScriptContext for a new Task having jobinfo, with new JobID
	 */
	public IMScriptContext(JobInfo jobInfo)
	{
		this();
		m_jobInfo = jobInfo;
	}

	/** Creates a IMScriptContext for a new Task having jobinfo, with new JobID and priority
	 */
	public IMScriptContext(JobInfo jobInfo, int relativePriority)
	{
		this(relativePriority);
		m_jobInfo = jobInfo;
	}

	/**
	 * Used when the context arrives from another VM, where jobInfo is already the flattened
	 * string.
	 */
	IMScriptContext(String jobId, String jobInfo, int relativePriority)
	{
		m_jobID = jobId;
		m_peerJobInfo = jobInfo;
		m_peerRelativePriority = relativePriority;
		m_childMap = new HashMap<String, ChildType>();
	}

	/** Reads JOB context from HTTP request
	 */
	public static IMScriptContext readJobContextFrom(HttpServletRequest request)
	{
		Helper.DEBUG("jobcontext", "Reading JOB context from HTTP request");
		
		String jobId = request.getHeader("IMJobID");
		
		if(jobId == null)
		{
			Helper.DEBUG("jobcontext", "There is no JOB context in the HTTP request");
			return new IMScriptContext();
		}
		
		String jobInfo = request.getHeader("IMJobInfo");
		
		int priority=0;
		
		try {
			// A missing or non-numeric priority header leaves the priority at 0.
			priority = Integer.parseInt(request.getHeader("IMJobRelativePriority"));
		} catch (Throwable e) { }
		
		Helper.DEBUG("jobcontext", "JOB context read from HTTP request : " + jobId + " [" + jobInfo + "; " + priority + "] " );
		
		return new IMScriptContext(jobId,jobInfo,priority);
	}
	
	/** Adds JOB context to HTTP request
	 */
	public static void addJobContextTo(String jobId, Properties requestHeaders)
	{
		if(jobId == null)
			return;
		
		requestHeaders.setProperty("IMJobID",jobId);

		// Job info and priority can only be looked up inside the taskd VM; elsewhere only the job
		// ID header is sent.
		if(!TaskToolbox.isInTaskdVM())
			return;
		
		String jobInfo = Taskd.getJobInfo(jobId);
		String relativePriority = Taskd.getRelPriority(jobId);
		
		Helper.DEBUG("jobcontext", "Adding JOB context to HTTP request: " + jobId + " [" + jobInfo + "; " + relativePriority+"] " );
		
		// Headers are left out when they hold the defaults, an empty job info or priority "0", so
		// the reader falls back to its own defaults.
		if(!"".equals(jobInfo))
			requestHeaders.setProperty("IMJobInfo",jobInfo);
		
		if(!"0".equals(relativePriority))
			requestHeaders.setProperty("IMJobRelativePriority",relativePriority);		
	}
	
	/** Reads JOB context from passed JobContext object
	 */
	public static IMScriptContext readJobContextFrom(JobContext jc)
	{
		if(jc == null || jc.m_jobId == null)
			return new IMScriptContext();
		Helper.DEBUG("jobcontext", "JOB context read from HTTP request : " + jc.m_jobId + " [" + jc.m_jobInfo + "; " + jc.m_priority + "] " );
		return new IMScriptContext(jc.m_jobId, jc.m_jobInfo, jc.m_priority);
	}
	
	/** Returns current JOB context as a JobContext object.
	 * @return JobContext containing the current job information. This object
	 * can be passed to readJobContextFrom() in another VM.  
	 */
	public JobContext getJobContext()
	{
		if(m_jobID == null)
			return new JobContext(null,null,0);
		
		// A local JobInfo takes precedence over the peer job info string.
		return new JobContext(m_jobID, (m_jobInfo != null ? m_jobInfo.getJobInfo() : m_peerJobInfo), m_peerRelativePriority);		
	}
	
	/** Container for current JOB context data
	 */
	public static class JobContext implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public final String m_jobId;
		public final String m_jobInfo;
		public final int m_priority;
		
		public JobContext(String jobId, String jobInfo, int relPriority)
		{
			m_jobId = jobId;
			m_jobInfo = jobInfo;
			m_priority = relPriority;
		}
	}	
	
	/** Adds current JOB context to HTTP request
	 */
	public void addJobContextTo(Properties requestHeaders)
	{
		addJobContextTo(m_jobID, requestHeaders);
	}
	
	/** 
	 * Gets the JobID.
	 * @return <code>String</code> containing the JobID. 
	 */
	public String getJobId()
	{
		return m_jobID;
	}
	
	/**
	 * Creates a Child task, one subjob level below the current one.
	 *
	 * @param command - the entire command string of the task.
	 * @param childId - child ID appended to the subjob ID; computed per priority type if null.
	 * 
	 * @return <code>true</code> on success.
	 */
	public boolean createChildTask(String priorityType,String command,TaskType type, TimeType tt, TaskCollapseType tct,
		String duplType, String jobInfo, String childId)
	{
		if(priorityType == null || command == null)
		{
			Helper.ERRORLOG("IMScript.createChildScript", "No priorityType or command!");
			return false;
		}
		if(childId == null)
		{ 
			ChildType childType = getChildType(priorityType);
			// Numbering only moves on for a type that has not been seen before, so all children of
			// the same priority type share one number.
			childId = ""+childType.getChildNum(); // Compute new child ID only if not set by caller
		}
		String subjobID =null;
		// A context with no sub job ID gives children a null sub job ID as well.
		if(m_subJobID != null)
		{
			// The sub job ID is "level" followed by "_id" parts; the level goes up by one and the
			// child ID is appended. For example "2_1" with child ID "3" gives "3_1_3".
			int limitPos = m_subJobID.indexOf('_');
			String levelStr,otherPart="";
			if(limitPos == -1)
				levelStr = m_subJobID;
			else
			{
				levelStr = m_subJobID.substring(0,limitPos); //all numbers before 1st "_"
				otherPart =  m_subJobID.substring(limitPos);
			}
			int level=0;
			// A level that cannot be parsed counts as 0, so the child gets level 1.
			try {
				level = Integer.parseInt(levelStr);
			} catch (Throwable e) { }
			
			level++;
			if(childId != null) /**if non-null, we have siblings, append this to name*/ 
				otherPart = otherPart + "_" + childId; 

			subjobID = level+otherPart;
		}
		
		if(jobInfo == null)
		{
			// The peer string comes first here, which is the reverse of the order used in
			// getJobContext.
			if(m_peerJobInfo != null)
				jobInfo = m_peerJobInfo;
			else if(m_jobInfo != null)
				jobInfo = m_jobInfo.getJobInfo();
		}
		
		return CreateTaskFile.createTask(priorityType, command, type, tt, tct, duplType, m_jobID, subjobID, jobInfo, m_peerRelativePriority) == 0;
	}

	public boolean createChildTask(String priorityType, String command)
	{ return createChildTask(priorityType, command, null, null, null, null, null, null); }
	
	public boolean createChildTask(String priorityType, String command, TaskType type)
	{ return createChildTask(priorityType, command, type, null, null, null, null, null); }

	public boolean createChildTask(String priorityType, String command, TaskType type, TimeType tt)
	{ return createChildTask(priorityType, command, type, tt, null, null, null, null); }

	public boolean createChildTask(String priorityType, String command, TaskType type, TimeType tt, TaskCollapseType tct)
	{ return createChildTask(priorityType, command, type, tt, tct, null, null, null); }

	public boolean createChildTask(String priorityType, String command, TaskType type, TimeType tt, TaskCollapseType tct, String duplType)
	{ return createChildTask(priorityType, command, type, tt, tct, duplType, null, null); }

	public boolean createChildTask(String priorityType, String command, TaskType type, TimeType tt, TaskCollapseType tct, String duplType, String jobInfo)
	{ return createChildTask(priorityType, command, type, tt, tct, duplType, jobInfo, null); }
	
	
	/** Creates a new Task that is a sibling of the current Task
	 */
	public boolean createBrotherTask(String priorityType, String command)
	{ return createBrotherTask(priorityType, command, null, null, null); }


	public boolean createBrotherTask(String priorityType, String command, TaskType type, TimeType tt, TaskCollapseType tct)
	{
		Helper.DEBUG("createBrotherTask caled, command: "+ command + " type: " + Helper.toString(type) + " timetype: " + Helper.toString(tt) + " colltype: " + Helper.toString(tct) + " jobid: " + m_jobID + " subjobid: " + m_subJobID + " prior: " + m_peerRelativePriority);
		String jobInfo =null;
		if(m_peerJobInfo != null)
		{
			jobInfo = m_peerJobInfo;
		}
		else if(m_jobInfo != null)
		{
			jobInfo = m_jobInfo.getJobInfo();
		}
		// A brother keeps the same sub job ID, so it sits on the same level as the current task.
		return CreateTaskFile.createTask(priorityType, command, type, tt, tct, null, m_jobID, m_subJobID, jobInfo, m_peerRelativePriority) == 0;
	}

	/** 
	 * Generates a new JobID using native function
	 */
	public void generateNewJobID()
	{
		String jobID = CreateTaskFile.generateJobIDNative();
		// On failure the previous job ID stays; in a new context it is still null.
		if(jobID == null)
			Helper.ERRORLOG("IMScriptContext","Job ID generated is null");
		else
			m_jobID = jobID;
	}
	
	/**
	 * A null child map on the remote side stays null here, so getChildType and setChildID would
	 * throw on such a context.
	 */
	public IMScriptContext(RmiScriptContext rsc)
	{
		if(rsc.m_user == null && rsc.m_displayName == null)
			m_jobInfo = null;
		else
			m_jobInfo = new JobInfo(rsc.m_user,rsc.m_displayName);
		if(rsc.m_childMap != null)
		{
			m_childMap = new HashMap<String,ChildType>();
			
			for(String key : rsc.m_childMap.keySet())
				m_childMap.put(key,new ChildType(rsc.m_childMap.get(key)));
		}
		else
			m_childMap = null; 
		m_jobID = rsc.m_jobID;
		m_subJobID = rsc.m_subJobID;
		m_peerJobInfo = rsc.m_peerJobInfo;
		m_peerRelativePriority = rsc.m_peerRelativePriority;
	}
	
	public RmiScriptContext toRmiSC()
	{
		String user = m_jobInfo == null ? null : m_jobInfo.m_user;
		String displayName = m_jobInfo == null ? null : m_jobInfo.m_displayName;
		HashMap<String, Integer> childMap = null;
		if(m_childMap != null)
		{
			childMap = new HashMap<String, Integer>();
			for(String key : m_childMap.keySet())
				childMap.put(key,m_childMap.get(key).m_childNum);
		}
			
		return new RmiScriptContext(m_jobID, m_subJobID, m_peerJobInfo, m_peerRelativePriority, user, displayName, childMap);
	}
	
	public static IMScriptContext fromRmiSC(RmiScriptContext rsc)
	{
		return rsc == null ? new IMScriptContext() : new IMScriptContext(rsc);
	}
	
	public int getRelativePriority()
	{
		return m_peerRelativePriority;
	}
	
	public void lookupRelativePriority()
	{
		try {
			m_peerJobInfo = Taskd.getJobInfo(m_jobID);
			// If the lookup or parse fails, the earlier values are kept; the job info may already
			// have been replaced before the parse fails.
			m_peerRelativePriority = Integer.parseInt(Taskd.getRelPriority(m_jobID));
		} catch (Throwable e) { }
	}
}
