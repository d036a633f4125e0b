/*
 * Holds a list of jobs together with a total count, two has-more flags and a Job carrying
 * per-queue totals. getCount reports the list's size, while countAll changes only through
 * setCountAll and is not tied to the list. All fields start empty, zero, false or null.
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int countAll;
	
	private List<Job> jobs;
	private boolean m_isThereMore;
	private boolean m_isThereMoreTotal;
	/**
	 * Stays null until setTotalPerQueue is called.
	 */
	private Job m_totals;
	
	public JobInfo(){
		countAll = 0;
		jobs = new ArrayList<Job>();
		m_isThereMore=false;
		m_isThereMoreTotal=false;
	}

	public int getCount(){
		return jobs.size();
	}
	
	public List<Job> getJobs() {
		return jobs;
	}
	
	public void add(Job job){
		jobs.add(job);
	}

	public int getCountAll() {
		return countAll;
	}

	public void setCountAll(int countAll) {
		this.countAll = countAll;
	}

	public boolean isThereMore() {
		return m_isThereMore;
	}

	public void setMore(boolean more) {
		m_isThereMore = more;
	}

	public boolean isThereMoreTotal() {
		return m_isThereMoreTotal;
	}

	public void setMoreTotal(boolean more) {
		m_isThereMoreTotal = more;
	}

	public void setTotalPerQueue(Job totals){ m_totals=totals; }

	public Job getTotalPerQueue(){ return m_totals; }

}
