/*
 * Holds study and transfer-job details as plain strings so they can be carried with events and
 * copied. Every value, including size and the task counts, is a String, so no numeric checks or
 * conversions take place here. Callers fill the object through its setters and can take an
 * independent copy with createClone.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import java.io.Serializable;

/**
 * Serializable with a public no-argument constructor. Every field starts as null until a setter is
 * called.
 */
public class StudyLogInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public StudyLogInfo(){
		
	}
	
	
	/**
	 * Makes a field-by-field copy of all 25 fields into a new instance. Strings are immutable, so
	 * the copy and the source can later be changed through setters without affecting each other. A
	 * new field must be added here as well, or clones will leave it null.
	 */
	public StudyLogInfo createClone(){
		StudyLogInfo res = new StudyLogInfo();
		
		res.filename = filename;
		
		res.studyUid  =   studyUid  ;
		res.patientName  =   patientName  ;
		res.modality  =   modality  ;
		
		res.host  =   host  ;
		res.size  =   size  ;
		
		res.bodypart  =   bodypart  ;
		res.derived  =   derived  ;
		res.reserved3  =   reserved3  ;
		
		res.partial  =   partial  ;
		res.patientId  =   patientId  ;
		res.accno  =   accno  ;
		
		res.studyDate  =   studyDate  ;
		res.institution = institution;
		res.description  =   description  ;
		
		res.movetarget  =   movetarget  ;
		res.status  =   status  ;
		res.displayPatientName = displayPatientName;
		res.displayStatus = displayStatus;
		res.jobid = jobid;
		res.tasksall = tasksall;
		res.taskssucc = taskssucc;
		res.tasksfail = tasksfail;
		res.tasksretry = tasksretry;
		res.tasksproblem = tasksproblem;
		return res;
	}
	
	
	/**
	 * Declared apart from the study fields. It is still copied by createClone like every other
	 * field.
	 */
	protected String filename;
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}


	/**
	 * Study descriptors, held as given. Nothing here checks their format or whether they are
	 * present.
	 */
	protected String studyUid ;
	protected String patientName ;
	protected String modality ;
	
	protected String host ;
	/**
	 * Kept as text, so any unit or format is whatever the caller supplied.
	 */
	protected String size ;
	
	protected String bodypart ;
	protected String derived ;
	protected String reserved3 ;
	
	protected String partial ;
	protected String patientId ;
	protected String accno ;
	
	protected String studyDate ;
	protected String institution ;
	protected String description ;
	
	protected String movetarget ;
	protected String status ;
	
	
	public String getStudyUid() {
		return studyUid;
	}
	public void setStudyUid(String studyUid) {
		this.studyUid = studyUid;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getModality() {
		return modality;
	}
	public void setModality(String modality) {
		this.modality = modality;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getBodypart() {
		return bodypart;
	}
	public void setBodypart(String bodypart) {
		this.bodypart = bodypart;
	}
	public String getDerived() {
		return derived;
	}
	public void setDerived(String derived) {
		this.derived = derived;
	}
	public String getReserved3() {
		return reserved3;
	}
	public void setReserved3(String reserved3) {
		this.reserved3 = reserved3;
	}
	public String getPartial() {
		return partial;
	}
	public void setPartial(String partial) {
		this.partial = partial;
	}
	public String getPatientId() {
		return patientId;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public String getAccno() {
		return accno;
	}
	public void setAccno(String accno) {
		this.accno = accno;
	}
	public String getStudyDate() {
		return studyDate;
	}
	public void setStudyDate(String studyDate) {
		this.studyDate = studyDate;
	}
	
	public String getInstitution() {
		return institution;
	}
	public void setInstitution(String institution) {
		this.institution = institution;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getMovetarget() {
		return movetarget;
	}
	public void setMovetarget(String movetarget) {
		this.movetarget = movetarget;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}



	/**
	 * Job identifier and task tallies, all stored as strings. No check ties the tallies together;
	 * for example, tasksall is never compared with the sum of the others.
	 */
	protected String jobid ;
	protected String tasksall ;
	protected String taskssucc ;
	protected String tasksfail ;
	protected String tasksretry ;
	protected String tasksproblem ;


	public String getJobid() {
		return jobid;
	}
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	public String getTasksall() {
		return tasksall;
	}
	public void setTasksall(String tasksall) {
		this.tasksall = tasksall;
	}
	public String getTaskssucc() {
		return taskssucc;
	}
	public void setTaskssucc(String taskssucc) {
		this.taskssucc = taskssucc;
	}
	public String getTasksfail() {
		return tasksfail;
	}
	public void setTasksfail(String tasksfail) {
		this.tasksfail = tasksfail;
	}
	public String getTasksretry() {
		return tasksretry;
	}
	public void setTasksretry(String tasksretry) {
		this.tasksretry = tasksretry;
	}
	public String getTasksproblem() {
		return tasksproblem;
	}
	public void setTasksproblem(String tasksproblem) {
		this.tasksproblem = tasksproblem;
	}

	/**
	 * Display variants kept apart from patientName and status. The setters do not derive one from
	 * the other.
	 */
	protected String displayPatientName;
	protected String displayStatus;
	

	public String getDisplayPatientName() {
		return displayPatientName;
	}
	public void setDisplayPatientName(String displayPatientName) {
		this.displayPatientName = displayPatientName;
	}
	public String getDisplayStatus() {
		return displayStatus;
	}
	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}



}
