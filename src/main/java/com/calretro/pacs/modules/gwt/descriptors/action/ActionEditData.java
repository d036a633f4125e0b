/*
 * Forms the shared base of every action descriptor. It holds an id, the action type, the owning
 * list's owner and name, scheduling fields, a chunk size, priors, an entity status, a study count,
 * an edit type and two queue flags. Each subclass adds the fields of one action kind and fixes
 * type in both of its constructors. It does so either through setType or by passing the type to
 * the three-argument constructor here.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.io.Serializable;

public abstract class ActionEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Marks whether the descriptor creates, modifies or reactivates an action; of these, only
     * CREATE is ever set by this class.
     */
    public enum EditType {
        CREATE,
        MODIFY,
        REACTIVATE
    }

    protected String id;
    protected ActionType type;
    protected String listOwner;
    protected String listName;
    protected String schedule;
    /**
     * scheduleHour and chunkSize are boxed, so null marks an unset value apart from zero.
     */
    protected Integer scheduleHour;
    protected Integer chunkSize;
    protected String priors;
    protected EntityStatus status;
    /**
     * Private, unlike the fields around it, so subclasses reach it only through its accessors.
     */
    private int addStudyCount;
    protected EditType editType;
    protected boolean deleteQueue;
    protected boolean applyToCurrent;

    /**
     * Leaves every field at its default, including a null editType, in contrast to the
     * three-argument constructor.
     */
    public ActionEditData() {
    }

    /**
     * Sets editType to CREATE, so a descriptor built this way counts as new until setEditType
     * changes it.
     */
    public ActionEditData(ActionType type, String listOwner, String listName) {
        this.listOwner = listOwner;
        this.listName = listName;
        this.type = type;

        this.editType = EditType.CREATE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getListOwner() {
        return listOwner;
    }

    public void setListOwner(String listOwner) {
        this.listOwner = listOwner;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public Integer getScheduleHour() {
        return scheduleHour;
    }

    public void setScheduleHour(Integer scheduleHour) {
        this.scheduleHour = scheduleHour;
    }

    public Integer getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(Integer chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getPriors() {
        return priors;
    }

    public void setPriors(String priors) {
        this.priors = priors;
    }

    public EntityStatus getStatus() {
        return status;
    }

    public void setStatus(EntityStatus status) {
        this.status = status;
    }

    public int getAddStudyCount() {
        return addStudyCount;
    }

    public void setAddStudyCount(int addStudyCount) {
        this.addStudyCount = addStudyCount;
    }

    public EditType getEditType() {
        return editType;
    }

    public void setEditType(EditType editType) {
        this.editType = editType;
    }

    public boolean isDeleteQueue() {
        return deleteQueue;
    }

    public void setDeleteQueue(boolean deleteQueue) {
        this.deleteQueue = deleteQueue;
    }

    public boolean isApplyToCurrent() {
        return applyToCurrent;
    }

    public void setApplyToCurrent(boolean applyToCurrent) {
        this.applyToCurrent = applyToCurrent;
    }
}
