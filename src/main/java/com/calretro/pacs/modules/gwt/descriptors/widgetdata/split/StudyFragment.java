/*
 * Describes one piece of a study split: its Type, a from/to index pair, an accession number,
 * whether reports are copied, and a set of fill strings. The full constructor routes every value
 * through the setters. The no-arg constructor leaves from and to at -1 and type null.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.split;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class StudyFragment implements Serializable {
	
	
	private static final long serialVersionUID = 1L;

	public static enum Type { SERIES, OBJECT, EXTRAS }
	
	
	
	private int from = -1;
	private int to = -1;
	private String accessionNo;
	private boolean copyReports = false;
	
	private Type type;

	private Set<String> fillSet = new HashSet<String>();


	
	public StudyFragment() {}
	public StudyFragment(Type type, int from, int to, String exam, boolean copyReports)
	{
		setFrom(from);
		setTo(to);
		setAccessionNo(exam);
		setCopyReports(copyReports);
		setType(type);
	}
	
	
	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public String getAccessionNo() {
		return accessionNo;
	}

	public void setAccessionNo(String accessionNo) {
		this.accessionNo = accessionNo;
	}

	
	public boolean isCopyReports()
	{
		return copyReports;
	}

	public void setCopyReports(boolean copyReports)
	{
		this.copyReports = copyReports;
	}

	

	public Type getType()
	{
		return this.type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}
	public void setFillSet(Set<String> fillSet) {
		// Copies into a new HashSet, so later edits to the caller's set don't reach this fragment;
		// a null argument throws NullPointerException. getFillSet, by contrast, returns the live
		// set.
		this.fillSet = new HashSet<String>(fillSet);
	}


	/**
	 * @return the fillSet
	 */
	public Set<String> getFillSet() {
		return fillSet;
	}



	
	
}
