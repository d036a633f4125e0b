/*
 * Carries the data for a move-study dialog: the hubs that studies can go to, study rows, ordered
 * header names and a map from strings to integer lists. Header names and study rows start empty
 * and are appended to in call order, while the target hubs and hubRows stay null until their
 * setters run.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MoveStudyWidgetData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> targetHubs; // a list of the hubs which studies can be moved to
	private List<StudyRecordRow> studyTable = new ArrayList<StudyRecordRow>();
	private List<String> headerNames = new LinkedList<String>();
	/**
	 * Explicitly null rather than empty, so getHubRows returns null until setHubRows runs and
	 * readers must check for it.
	 */
	private Map<String, List<Integer>> hubRows = null;

	public MoveStudyWidgetData() {
		
	}

	public List<String> getTargetHubs() {
		return targetHubs;
	}
	
	public void setTargetHubs(List<String> hubs) {
		this.targetHubs = hubs;
	}

	public List<StudyRecordRow> getStudyTable() {
		return studyTable;
	}
	
	public void setStudyTable(List<StudyRecordRow> table) {
		this.studyTable = table;
	}

	public List<String> getHeaderNames() {
		return headerNames;
	}
	
	public void addHeaderName(String headerName) {
		headerNames.add(headerName);
	}

	public Map<String, List<Integer>> getHubRows() {
		return hubRows;
	}

	public void setHubRows(Map<String, List<Integer>> hubRows) {
		this.hubRows = hubRows;
	}
}
