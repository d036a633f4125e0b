/*
 * Serializable description of what a viewer should open: studies, a series, or an image with frame
 * and report index, plus a list, an incremental context, a relevant-studies flag, an access map
 * and request parameters. Every setter sets the dirty flag, which
 * SessionStore.setViewerOpenContext reads to decide whether to rewrite the file and clears before
 * writing. The two map getters return read-only views; every other getter returns the stored
 * object itself.
 */
package com.calretro.pacs.common.libs;

import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewerOpenContext implements Serializable {
	/**
	 * Files written by SessionStore can only be read back while this stays compatible with the
	 * stored class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Not transient, so it is serialized too.
	 */
	private boolean dirty;
	private String contextId;
	private List<String> studyList;
	private Map<String, String> accessMap;
	private String seriesUID;
	private String imageID;
	private String frameNumber;
	private String reportIndex;
	private boolean isPrevNext;
	private ListElem theList;
	private IncrementalContext incrementalContext;
	private boolean openRelev;
	private Map<String, String[]> parameterMap;

	/**
	 * accessMap starts as an empty TreeMap, so getAccessMap returns an empty view rather than null
	 * until setAccessMap replaces it; contextId stays null until set.
	 */
	public ViewerOpenContext() {
		dirty = false;
		accessMap = new TreeMap<String, String>();
		isPrevNext = false;
		parameterMap = null;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void clearDirty() {
		dirty = false;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		dirty = true;
		this.contextId = contextId;
	}

	public List<String> getStudyList() {
		return studyList;
	}

	public void setStudyList(List<String> studyList) {
		dirty = true;
		this.studyList = studyList;
	}

	/**
	 * Replaces the list with a new one holding only this UID; seriesUID, imageID, frameNumber and
	 * reportIndex keep whatever they held.
	 */
	public void setSingleStudy(String studyUID) {
		dirty = true;
		studyList = new ArrayList<String>();
		studyList.add(studyUID);
	}

	/**
	 * Earlier image fields are not cleared, so calling this after setStudyImage leaves imageID,
	 * frameNumber and reportIndex set alongside the new seriesUID.
	 */
	public void setStudySeries(String studyUID, String seriesUID) {
		dirty = true;
		setSingleStudy(studyUID);
		this.seriesUID = seriesUID;
	}

	/**
	 * Likewise keeps any seriesUID set earlier.
	 */
	public void setStudyImage(String studyUID, String imageID, String frameNumber, String reportIndex) {
		dirty = true;
		setSingleStudy(studyUID);
		this.imageID = imageID;
		this.frameNumber = frameNumber;
		this.reportIndex = reportIndex;
	}

	public String getSeriesUID() {
		return seriesUID;
	}

	public String getImageID() {
		return imageID;
	}

	public String getFrameNumber() {
		return frameNumber;
	}

	public String getReportIndex() {
		return reportIndex;
	}

	public boolean isPrevNext() {
		return isPrevNext;		
	}

	public void setPrevNext(boolean isPrevNext) {
		dirty = true;
		this.isPrevNext = isPrevNext;
	}

	public ListElem getTheList() {
		return theList;
	}
	
	public void setTheList(ListElem theList) {
		dirty = true;
		this.theList = theList;
	}

	public IncrementalContext getIncrementalContext() {
		return incrementalContext;
	}

	public void setIncrementalContext(IncrementalContext incrementalContext) {
		dirty = true;
		this.incrementalContext = incrementalContext;
	}

	public void setOpenWithRelevants(boolean openRelev) {
		dirty = true;
		this.openRelev = openRelev;
	}

	public boolean isOpenWithRelevants() {
		return openRelev;
	}

	/**
	 * The view wraps the stored map, so later changes to a map passed to setAccessMap still show
	 * through it; setAccessMap(null) makes this return null.
	 */
	public Map<String, String> getAccessMap() {
		if (accessMap == null) {
			return null;
		}
		return Collections.unmodifiableMap(accessMap);
	}

	public void setAccessMap(Map<String, String> accessMap) {
		dirty = true;
		this.accessMap = accessMap;
	}

	public void setParameterMap(Map<String, String[]> map) {
		dirty = true;
		this.parameterMap = map;
	}

	/**
	 * Null until setParameterMap is called, since the constructor leaves it null.
	 */
	public Map<String, String[]> getParameterMap() {
		if (parameterMap == null) {
			return null;
		}
		return Collections.unmodifiableMap(parameterMap);
	}

}
