/*
 * Carries the settings of a stop-sending-updates action: the chosen targets as one string and the
 * list of possible targets, with the type fixed to STOP_SENDING_UPDATES. ActionType marks that
 * kind as requiring the ForwardExport right and as not supporting priors.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.ArrayList;
import java.util.List;

public class ActionStopSendingUpdatesEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected String targets;
    protected List<String> possibleTargets;

    public ActionStopSendingUpdatesEditData() {
        setType(ActionType.STOP_SENDING_UPDATES);
    }

    public ActionStopSendingUpdatesEditData(String listOwner, String listName) {
        super(ActionType.STOP_SENDING_UPDATES, listOwner, listName);
    }

    public String getTargets() {
        return targets;
    }

    public void setTargets(String targets) {
        this.targets = targets;
    }

    public void setPossibleTargets(List<String> possibleTargets) {
        this.possibleTargets = possibleTargets;
    }

    /**
     * Never returns null; a null field is replaced by an empty ArrayList, which is kept and
     * returned live.
     */
    public List<String> getPossibleTargets() {
        if (possibleTargets == null) {
            possibleTargets = new ArrayList<>();
        }

        return possibleTargets;
    }
}
