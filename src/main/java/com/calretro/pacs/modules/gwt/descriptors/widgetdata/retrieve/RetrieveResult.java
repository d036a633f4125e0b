/*
 * Gathers the outcome of a retrieve: a map from study key to its RetrieveLocation, plus lists of
 * success and skipped strings. The add methods append to these collections. The getters return
 * them directly, so callers see and can change the live contents.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.RetrieveLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetrieveResult implements Serializable
{
	private static final long serialVersionUID = 1;
	
	Map<String, RetrieveLocation> localStudies = new HashMap<String, RetrieveLocation>();
	
	List<String> successMessages = new ArrayList<String>();
	List<String> skippedMessages = new ArrayList<String>();
	
	
	public RetrieveResult() {}
	

	
	/**
	 * Keys are unique in the HashMap, so adding the same study again replaces its earlier
	 * location.
	 */
	public void addLocalStudy(String study, RetrieveLocation retrieveLocation) {
		localStudies.put(study, retrieveLocation);
	}
	
	public void addSuccess(String study) {
		successMessages.add(study);
	}
	
	public void addSkipped(String study) {
		skippedMessages.add(study);
	}
	
	/**
	 * Empties only the location map; the success and skipped lists are kept.
	 */
	public void clearLocalStudies() {
		this.localStudies.clear();
	}


	/**
	 * @return the localStudies
	 */
	public Map<String, RetrieveLocation> getLocalStudies() {
		return localStudies;
	}



	/**
	 * @return the successMessages
	 */
	public List<String> getSuccessMessages() {
		return successMessages;
	}



	/**
	 * @return the skippedMessages
	 */
	public List<String> getSkippedMessages() {
		return skippedMessages;
	}



	
}
