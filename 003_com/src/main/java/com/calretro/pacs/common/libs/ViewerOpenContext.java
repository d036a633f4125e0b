/*
 * Mutable holder for the state needed to open a viewer. It carries a context id, a study list, an
 * access map, a list element, an incremental context, request parameters and two flags. It does no
 * work of its own: whoever builds it fills it through setters, and readers take the values back
 * unchanged.
 */
package com.calretro.pacs.common.libs;

import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewerOpenContext {
    private String contextId;
    private List<String> studyList;
    /**
     * Starts as an empty TreeMap, so its keys come back in sorted order and the getter returns a
     * non-null map. That holds unless setAccessMap stores null.
     */
    private  Map<String, String> accessMap = new TreeMap<String, String>();
    private boolean isPrevNext = false;
    private ListElem theList;
    private IncrementalContext incrementalContext;
    private boolean openRelev;

    /**
     * Stays null until setParameterMap is called, so readers must allow for a missing map.
     */
    private Map<String, String[]> parameterMap = null;


    public String getContextId() {
        return contextId;
    }

    public void setContextId(String id) {
        this.contextId = id;
    }

    public List<String> getStudyList() {
        return studyList;
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to that list
     * show through here.
     */
    public void setStudyList(List<String> studyList) {
        this.studyList = studyList;
    }

    public boolean isPrevNext() {
        return isPrevNext;
    }

    public void setPrevNext(boolean isPrevNext) {
        this.isPrevNext = isPrevNext;
    }

    public ListElem getTheList() {
        return theList;
    }

    public void setTheList(ListElem theList) {
        this.theList = theList;
    }

    public IncrementalContext getIncrementalContext() {
        return incrementalContext;
    }

    public void setIncrementalContext(IncrementalContext incrementalContext) {
        this.incrementalContext = incrementalContext;
    }

    /**
     * Backs the openRelev field, which is false until set.
     */
    public void setOpenWithRelevants(boolean openRelev) {
        this.openRelev = openRelev;
    }

    public boolean isOpenWithRelevants() {
        return openRelev;
    }

    public Map<String, String> getAccessMap() {
        return accessMap;
    }

    public void setAccessMap(Map<String, String> accessMap) {
        this.accessMap = accessMap;
    }

    public void setParameterMap(Map<String, String[]> map) {
        this.parameterMap = map;
    }
    public Map<String, String[]> getParameterMap() {
        return parameterMap;
    }
}
