/*
 * Serializable snapshot of Hermes queue sizes, idle thread count, a thread state change log and
 * per-request-type averages, built through setters and read back through getters.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HermesStats implements Serializable {

	private static final long serialVersionUID = 1L;
	private int totalInQueue;
	private int totalInProcessedQueue;
	private int idleThreads;
	/**
	 * Set separately from logEntries; nothing here keeps it equal to that list's size.
	 */
	private int logCount;
	private List<HermesThreadStateChangeEntry> logEntries;
	private Map<HermesRequestType, Long> averages;
	private boolean isDebug;
	
	public int getTotalInQueue() {
		return totalInQueue;
	}
	public void setTotalInQueue(int totalInQueue) {
		this.totalInQueue = totalInQueue;
	}
	public int getIdleThreads() {
		return idleThreads;
	}
	public void setIdleThreads(int idleThreads) {
		this.idleThreads = idleThreads;
	}
	public List<HermesThreadStateChangeEntry> getLogEntries() {
		return logEntries;
	}
	/**
	 * Stores the list reference as given; the averages setter does the same with its map.
	 */
	public void setLogEntries(List<HermesThreadStateChangeEntry> logEntries) {
		this.logEntries = logEntries;
	}
	public int getLogCount() {
		return logCount;
	}
	public void setLogCount(int logCount) {
		this.logCount = logCount;
	}
	public Map<HermesRequestType, Long> getAverages() {
		return averages;
	}
	public void setAverages(Map<HermesRequestType, Long> averages) {
		this.averages = averages;
	}
	public int getTotalInProcessedQueue() {
		return totalInProcessedQueue;
	}
	public void setTotalInProcessedQueue(int totalInProcessedQueue) {
		this.totalInProcessedQueue = totalInProcessedQueue;
	}
	public boolean isDebug() {
		return isDebug;
	}
	/**
	 * Accessors are isDebug and setDebug, so bean tools see a property named debug.
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	

	
}
