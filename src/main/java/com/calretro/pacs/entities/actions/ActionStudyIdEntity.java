/*
 * Plain data holder for one link between an action and a study id, with the time the link was
 * added and a processed flag.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntity;

import java.util.Date;

public class ActionStudyIdEntity extends BaseEntity {
    protected String actionId;
    protected String studyId;
    protected Date addDate;
    /**
     * Stored as "Y" or "N" by ActionStudyIdEntityManager and read back as true only for "Y".
     */
    protected boolean processed;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
