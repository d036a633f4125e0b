/*
 * Holds nine task counters and converts them to and from a HashMap of Integer values keyed by the
 * field names. fromRmiCompatible and toRmiForm use the same nine keys, so a map produced by one
 * reads back fully through the other. The remaining methods are plain accessors.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.HashMap;

public class UpdateResultTasksSM implements Serializable{
	/**
	 * These map keys are shared by both conversion methods, and each matches its field name; a
	 * renamed key must still agree with whatever produces or reads the map.
	 */
	private static String TOTALJOBS = "totalJobs";
	private static String TOTALSUBJOBS = "totalSubJobs"; 
	private static String TOTALTASKS = "totalTasks";
	private static String SCHEDULEDTASKS = "scheduledTasks";
	private static String FAILEDTASKS = "failedTasks";
	private static String COMPLETEDTASKS = "completedTasks";
	private static String RETRYTASKS = "retryTasks";
	private static String SUSPENDEDTASKS = "suspendedTasks";
	private static String DELAYEDTASKS = "delayedTasks";
	
	/**
	 * Primitive ints, so a new instance starts with every counter at zero until set.
	 */
	private int totalJobs;
	private int totalSubJobs;
	private int totalTasks;
	private int scheduledTasks;
	private int failedTasks;
	private int completedTasks;
	private int retryTasks;
	private int suspendedTasks;
	private int delayedTasks;
	
	public static UpdateResultTasksSM fromRmiCompatible(HashMap<String, Integer> rmiRes){
		
		UpdateResultTasksSM res = new UpdateResultTasksSM();
		
		// Each get result is auto-unboxed into an int, so a key that is missing or mapped to null
		// throws NullPointerException here instead of yielding zero.
		res.totalJobs = rmiRes.get(TOTALJOBS);
		res.totalSubJobs = rmiRes.get(TOTALSUBJOBS); 
		res.totalTasks = rmiRes.get(TOTALTASKS);
		res.scheduledTasks = rmiRes.get(SCHEDULEDTASKS);
		res.failedTasks = rmiRes.get(FAILEDTASKS);
		res.completedTasks = rmiRes.get(COMPLETEDTASKS);
		res.retryTasks = rmiRes.get(RETRYTASKS);
		res.suspendedTasks = rmiRes.get(SUSPENDEDTASKS);
		res.delayedTasks = rmiRes.get(DELAYEDTASKS);
		
		return res;
	}
	
	public HashMap<String, Integer> toRmiForm(){
		HashMap<String, Integer> res = new HashMap<String, Integer>();
		
		// Each int is autoboxed, so the map always holds all nine keys with non-null values, even
		// for counters never set.
		res.put(TOTALJOBS, totalJobs);
		res.put(TOTALSUBJOBS, totalSubJobs);
		res.put(TOTALTASKS, totalTasks);
		res.put(SCHEDULEDTASKS, scheduledTasks);
		res.put(FAILEDTASKS, failedTasks);
		res.put(COMPLETEDTASKS, completedTasks);
		res.put(RETRYTASKS, retryTasks);
		res.put(SUSPENDEDTASKS, suspendedTasks);
		res.put(DELAYEDTASKS, delayedTasks);
		
		return res;
	}
	
	public int getTotalJobs() {
		return totalJobs;
	}

	public void setTotalJobs(int totalJobs) {
		this.totalJobs = totalJobs;
	}

	public int getTotalSubJobs() {
		return totalSubJobs;
	}

	public void setTotalSubJobs(int totalSubJobs) {
		this.totalSubJobs = totalSubJobs;
	}

	public int getTotalTasks() {
		return totalTasks;
	}

	public void setTotalTasks(int totalTasks) {
		this.totalTasks = totalTasks;
	}

	public int getScheduledTasks() {
		return scheduledTasks;
	}

	public void setScheduledTasks(int scheduledTasks) {
		this.scheduledTasks = scheduledTasks;
	}

	public int getFailedTasks() {
		return failedTasks;
	}

	public void setFailedTasks(int failedTasks) {
		this.failedTasks = failedTasks;
	}

	public int getCompletedTasks() {
		return completedTasks;
	}

	public void setCompletedTasks(int completedTasks) {
		this.completedTasks = completedTasks;
	}

	public int getRetryTasks() {
		return retryTasks;
	}

	public void setRetryTasks(int retryTasks) {
		this.retryTasks = retryTasks;
	}

	public int getSuspendedTasks() {
		return suspendedTasks;
	}

	public void setSuspendedTasks(int suspendedTasks) {
		this.suspendedTasks = suspendedTasks;
	}

	public int getDelayedTasks() {
		return delayedTasks;
	}

	public void setDelayedTasks(int delayedTasks) {
		this.delayedTasks = delayedTasks;
	}
}
