/*
 * Describes a job: its id and name, creation and update times, the studies, patients, accession
 * numbers, priorities, peer and script names it covers, and its task counts. Counts are kept both
 * as overall totals and per TaskQueue, separately for normal and critical tasks. addTaskToQueue
 * and addTaskToCritQueue change a queue entry and its total together, while the setters replace
 * either side alone. Child jobs are held by job id, and the parent link is set only through the
 * one-argument constructor. Getters hand out the stored collections themselves, so callers that
 * add to them change the job.
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Job implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String	 		jobId;
	private String	 		jobName;
	private Set<String>		m_studyUids  = new HashSet<String>();
	private Date			jobCreationTime;
    private Date			lastUpdateTime;
    /**
     * Relative priorities; being a set, adding a value twice keeps one copy.
     */
    private Set<Integer>	m_relPriorities	= new HashSet<Integer>();
    private String			m_peer;
    private Set<String>		m_scriptNames	= new HashSet<String>();
    private int	 			taskCount;
    private int	 			critTaskCount;
    /**
     * Created in the no-arg constructor, which the parent-job constructor also runs first, so
     * these maps are non-null on any new job.
     */
    private Map<TaskQueue, Integer> taskCountByQueue;
    private Map<TaskQueue, Boolean> taskCountLimitedByQueue;
    private Map<TaskQueue, Integer> critTaskCountByQueue;
    /**
     * Child jobs, keyed by the id each had when addSubjob was called.
     */
    private Map<String,Job>	subjobBySubjobId;
    private Set<String>		m_patientNames	= new HashSet<String>();
    private Set<String>		m_patientIDs	= new HashSet<String>();
    private Set<String>		m_accNos	    = new HashSet<String>();
    private Job				m_parentJob		= null;
    
    /**
     * Both timestamps start at construction time; id, name and peer stay null until set.
     */
    public Job(){
		jobCreationTime = new Date();
		lastUpdateTime = new Date();
		
		taskCount = 0;
		critTaskCount = 0;
		
		taskCountByQueue = new HashMap<TaskQueue, Integer>();
		taskCountLimitedByQueue = new HashMap<TaskQueue, Boolean>();
		critTaskCountByQueue = new HashMap<TaskQueue, Integer>();
		
		subjobBySubjobId = new HashMap<String, Job>();
    }
    
    public Job( Job parentjob ){
    	this();
    	m_parentJob = parentjob;
    }
    
    public Job getParentJob(){ return m_parentJob; }
    
    public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public void addStudyUid(String studyUid) {
		m_studyUids.add(studyUid);
	}
    public Set<String> getStudyUids() {
		return m_studyUids;
	}
    public void addPatientName( String data ){ m_patientNames.add(data); }
    public Set<String> getPatientNames(){ return m_patientNames; }
    public void addPatientID( String data ){ m_patientIDs.add(data); }
    public Set<String> getPatientIDs(){ return m_patientIDs; }
    public void addAccNo( String data ){ m_accNos.add(data); }
    public Set<String> getAccNos(){ return m_accNos; }
	public Date getJobCreationTime() {
		return jobCreationTime;
	}
	public void setJobCreationTime(Date jobCreationTime) {
		this.jobCreationTime = jobCreationTime;
	}
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public int getTaskCount() {
		return taskCount;
	}
	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}
	public int getCritTaskCount() {
		return critTaskCount;
	}
	public void setCritTaskCount(int critTaskCount) {
		this.critTaskCount = critTaskCount;
	}
	public Map<TaskQueue, Integer> getTaskCountByQueue() {
		return taskCountByQueue;
	}
	public void setTaskCountByQueue(Map<TaskQueue, Integer> taskCountByQueue) {
		this.taskCountByQueue = taskCountByQueue;
	}
	public Map<TaskQueue, Integer> getCritTaskCountByQueue() {
		return critTaskCountByQueue;
	}
	public void setCritTaskCountByQueue(Map<TaskQueue, Integer> critTaskCountByQueue) {
		this.critTaskCountByQueue = critTaskCountByQueue;
	}
	/**
	 * A queue with no entry counts as 0.
	 */
	public int getTaskCountInQueue(TaskQueue queue){
		Integer count = taskCountByQueue.get(queue);
		if(count == null)
			return 0;
		else
			return count;
	}
	/**
	 * A queue with no entry counts as not limited.
	 */
	public boolean getTaskCountLimitedInQueue(TaskQueue queue){
	    Boolean b = taskCountLimitedByQueue.get(queue);
	    if (b == null)
		return false;
	    else
		return b;
	}
	public int getCritTaskCountInQueue(TaskQueue queue){
		Integer count = critTaskCountByQueue.get(queue);
		if(count == null)
			return 0;
		else
			return count;
	}
	
	/**
	 * Adds diff, which may be negative, to the queue's count and to the overall total; e.g.
	 * SCHEDULED at 3 with diff -1 becomes 2 and taskCount drops by 1. An absent queue starts from
	 * 0.
	 */
	public void addTaskToQueue(TaskQueue queue, int diff){
		Integer n = taskCountByQueue.get(queue);
		if( n == null )
			n = 0;
		taskCountByQueue.put(queue, n+diff);
		taskCount+=diff;
	}
	
	/**
	 * Same bookkeeping as addTaskToQueue, applied to the critical counters and critTaskCount.
	 */
	public void addTaskToCritQueue(TaskQueue queue, int diff){
		Integer n = critTaskCountByQueue.get(queue);
		if( n == null )
			n = 0;
		critTaskCountByQueue.put(queue, n+diff);
		critTaskCount+=diff;
	}
	
	/**
	 * Returns the same value as serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return 1l;
	}
	
	/**
	 * Builds a new JobInfo listing the child jobs in HashMap iteration order, which is
	 * unspecified; its total count and more flags keep their defaults.
	 */
	public JobInfo getSubJobInfo(){
		JobInfo subJobInfo = new JobInfo();
		for(Map.Entry<String,Job> entry : subjobBySubjobId.entrySet())
			subJobInfo.add(entry.getValue());
		return subJobInfo;
	}
	
	public Job getSubjob(String subJobId){
		return subjobBySubjobId.get(subJobId);
	}
	
	/**
	 * The id must be set before adding: the key is read now, a later id change does not rekey, and
	 * a child with an equal id replaces the earlier one.
	 */
	public void addSubjob(Job subJob){
		subjobBySubjobId.put(subJob.getJobId(), subJob);
	}

	public Set<Integer> getRelPriorities(){ return m_relPriorities; }
	public void addRelPriority(int relPriority){ m_relPriorities.add(relPriority); }
	/**
	 * Leaves exactly one priority, unlike addRelPriority, which accumulates.
	 */
	public void setRelPriority(int relPriority){ m_relPriorities.clear(); m_relPriorities.add(relPriority); }

	public String getPeer(){ return m_peer; }
	public void setPeer(String peer) { m_peer=peer; }

	public Set<String> getScriptNames(){ return m_scriptNames; }
	public void addScriptName(String scriptName){	m_scriptNames.add(scriptName); }
	
	public Map<String,Job> getSubjobBySubjobId() {return subjobBySubjobId; }
	public void setSubjobBySubjobId(Map<String, Job> subjobBySubjobId) { this.subjobBySubjobId = subjobBySubjobId; }
	
	public Map<TaskQueue, Boolean> getTaskCountLimitedByQueue() { return taskCountLimitedByQueue; }
	public void setTaskCountLimitedByQueue(Map<TaskQueue,Boolean> taskCountLimitedByQueue) { this.taskCountLimitedByQueue = taskCountLimitedByQueue; }
}
