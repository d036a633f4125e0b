/*
 * Carries the settings of a forward action: the chosen targets as one string and a list of
 * possible targets. It also holds flags for no updates, report only, prefetch lite and wlServer,
 * with the type fixed to FORWARD.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.ArrayList;
import java.util.List;

public class ActionForwardEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as one string while possibleTargets is a list; this class does not convert between the
     * two forms.
     */
    protected String targets;
    protected boolean noupdates;
    protected boolean reportonly;
    protected boolean prefetchlite;
    protected List<String> possibleTargets;
    protected boolean wlServer;

    public ActionForwardEditData() {
        setType(ActionType.FORWARD);
    }

    public ActionForwardEditData(String listOwner, String listName) {
        super(ActionType.FORWARD, listOwner, listName);
    }

    public String getTargets() {
        return targets;
    }

    public void setTargets(String targets) {
        this.targets = targets;
    }

    public boolean isNoupdates() {
        return noupdates;
    }

    public void setNoupdates(boolean noupdates) {
        this.noupdates = noupdates;
    }

    public boolean isReportonly() {
        return reportonly;
    }

    public void setReportonly(boolean reportonly) {
        this.reportonly = reportonly;
    }

    public boolean isPrefetchlite() {
        return prefetchlite;
    }

    public void setPrefetchlite(boolean prefetchlite) {
        this.prefetchlite = prefetchlite;
    }

    public void setPossibleTargets(List<String> possibleTargets) {
        this.possibleTargets = possibleTargets;
    }

    /**
     * Never returns null. A missing list is replaced by an empty ArrayList, which is kept and
     * returned live for callers to fill.
     */
    public List<String> getPossibleTargets() {
        if (possibleTargets == null) {
            possibleTargets = new ArrayList<>();
        }

        return possibleTargets;
    }

    public boolean isWlServer() {
        return wlServer;
    }

    public void setWlServer(boolean wlServer) {
        this.wlServer = wlServer;
    }

}
