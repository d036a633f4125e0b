/*
 * Collects studies keyed by syui, each with keep-report and immediate flags, plus forceDelete and
 * noDelete switches that apply to the whole request.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeleteStudyParams implements Serializable {

	public static class Record implements Serializable {
		
		public boolean keepReport ;
		public boolean immediate ;
		
		/**
		 * Leaves both flags false.
		 */
		public Record() { }
		public Record ( boolean keepReport, boolean immediate) {
			this.keepReport = keepReport;
			this.immediate = immediate;
		}
	}

	private Map<String,Record> studies = new HashMap<String,Record>() ;

	private boolean forceDelete;
	
	private boolean noDelete;
	
	/**
	 * Because put replaces an existing entry, adding the same syui twice keeps only the latest
	 * flags; the entry goes into whichever map setStudies last installed.
	 */
	public void addStudy ( String syui, boolean keepReport, boolean immediate) {
		this.studies.put(syui,new Record(keepReport,immediate));
	}
	
	public Map<String,Record> getStudies() {
		return this.studies;
	}

	public void setStudies(Map<String,Record> syuis) {
		this.studies = syuis;
	}
	
	public boolean isForceDelete() {
		return forceDelete;
	}
	
	public void setForceDelete(boolean forceDelete) {
		this.forceDelete = forceDelete;
	}
	
	public boolean isNoDelete() {
		return noDelete;
	}
	
	public void setNoDelete(boolean noDelete) {
		this.noDelete = noDelete;
	}
	
	
}
