/*
 * Wraps one record of the common action table, with a typed getter and setter for each column
 * keyed by ActionCommonEntityEnum. Type, status and the dropped-studies mode are stored as strings
 * and converted on read, and String overloads write raw values directly. The settings group
 * (schedule, hour, chunk size, priors and, for copying and logging, the dropped-studies mode) is
 * cleared, copied into a fresh entity or compared against an older copy as a unit.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.modules.gwt.descriptors.action.ProcessingDroppedStudies;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.layout.datasource.DBLDSRecord;

import java.util.Date;

public class ActionCommonEntity extends DVCLEntity<ActionCommonEntityEnum> {
    /**
     * Shared by every instance; the no-argument constructor and duplicateSettings get their new
     * records and entities from it.
     */
    public static final ActionCommonEntityManager MANAGER = new ActionCommonEntityManager();

    /**
     * Starts from a new record created by MANAGER rather than one read from the database.
     */
    public ActionCommonEntity() {
        this(MANAGER.createNewRecord());
    }

    public ActionCommonEntity(DBLDSRecord rec) {
        super(rec);
    }

    public String getId() {
        return getValue(ActionCommonEntityEnum.id);
    }

    public void setId(String val) {
        setValue(ActionCommonEntityEnum.id, val);
    }

    /**
     * Whenever ActionType.convert returns null for the stored string, UNKNOWN is returned instead,
     * so this getter never yields null; getPureType gives the raw column value.
     */
    public ActionType getType() {
        ActionType at = ActionType.convert(getValue(ActionCommonEntityEnum.type));
        return at != null ? at : ActionType.UNKNOWN;
    }

    public String getPureType() {
        return getValue(ActionCommonEntityEnum.type);
    }


    /**
     * Stores the enum's toString form; a null type clears the column.
     */
    public void setType(ActionType val) {
        setType(val == null ? null : val.toString());
    }

    public void setType(String val) {
        setValue(ActionCommonEntityEnum.type, val);
    }

    public String getListOwner() {
        return getValue(ActionCommonEntityEnum.listowner);
    }

    public void setListOwner(String val) {
        setValue(ActionCommonEntityEnum.listowner, val);
    }

    public String getListName() {
        return getValue(ActionCommonEntityEnum.listname);
    }

    public void setListName(String val) {
        setValue(ActionCommonEntityEnum.listname, val);
    }

    public String getSchedule() {
        return getValue(ActionCommonEntityEnum.schedule);
    }

    public void setSchedule(String val) {
        setValue(ActionCommonEntityEnum.schedule, val);
    }

    public Integer getScheduleHour() {
        return getIntObjValue(ActionCommonEntityEnum.schedulehour);
    }

    public void setScheduleHour(Integer val) {
        setValue(ActionCommonEntityEnum.schedulehour, val);
    }

    public Date getLastScheduled() {
        return getDateValue(ActionCommonEntityEnum.lastscheduled);
    }

    public void setLastScheduled(Date val) {
        setValue(ActionCommonEntityEnum.lastscheduled, val);
    }

    public Integer getChunkSize() {
        return getIntObjValue(ActionCommonEntityEnum.chunksize);
    }

    public void setChunkSize(Integer val) {
        setValue(ActionCommonEntityEnum.chunksize, val);
    }

    public String getPriors() {
        return getValue(ActionCommonEntityEnum.priors);
    }

    public void setPriors(String val) {
        setValue(ActionCommonEntityEnum.priors, val);
    }

    public Date getCreationTime() {
        return getDateValue(ActionCommonEntityEnum.creationtime);
    }


    public void setCreationTime(Date val) {
        setValue(ActionCommonEntityEnum.creationtime, val);
    }

    /**
     * Returns null when no code is stored and skips the conversion; otherwise the result is
     * whatever EntityStatus.convert makes of the code.
     */
    public EntityStatus getStatus() {
        String stat = getStatusCode();
        if (stat == null) {
            return null;
        }
        return EntityStatus.convert(stat);
    }

    public String getStatusCode() {
        return getValue(ActionCommonEntityEnum.status);
    }

    /**
     * Stores the status code from getCode, not the enum name; null clears the column.
     */
    public void setStatus(EntityStatus status) {
        setStatus(status == null ? null : status.getCode());
    }

    public void setStatus(String val) {
        setValue(ActionCommonEntityEnum.status, val);
    }

    public String getServerId() {
        return getValue(ActionCommonEntityEnum.serverid);
    }

    public void setServerId(String val) {
        setValue(ActionCommonEntityEnum.serverid, val);
    }

    public Date getLastModifyDate() {
        return getDateValue(ActionCommonEntityEnum.lastModifyDate);
    }

    public void setLastModifyDate(Date val) {
        setValue(ActionCommonEntityEnum.lastModifyDate, val);
    }

    /**
     * Unlike getType there is no fallback here: the result is whatever
     * ProcessingDroppedStudies.convert returns for the stored string.
     */
    public ProcessingDroppedStudies getProcessDroppedStudies() {
        return ProcessingDroppedStudies.convert(getValue(ActionCommonEntityEnum.droppedStudies));
    }

    public void setProcessDroppedStudies(ProcessingDroppedStudies val) {
        setProcessDroppedStudies(val == null ? null : val.toString());
    }

    public void setProcessDroppedStudies(String val) {
        setValue(ActionCommonEntityEnum.droppedStudies, val);
    }

    /**
     * Resets four settings to null; the dropped-studies mode and the identity, list, status and
     * time fields keep their values.
     */
    public void clearSettings() {
        setSchedule(null);
        setScheduleHour(null);
        setChunkSize(null);
        setPriors(null);
    }

    /**
     * Copies the five settings into a new entity from MANAGER; id, type, list owner and name,
     * status, server id and times are left for the caller to set.
     */
    public ActionCommonEntity duplicateSettings() {
        ActionCommonEntity ret = MANAGER.createNewEntity();

        ret.setSchedule(getSchedule());
        ret.setScheduleHour(getScheduleHour());
        ret.setChunkSize(getChunkSize());
        ret.setPriors(getPriors());
        ret.setProcessDroppedStudies(getProcessDroppedStudies());

        return ret;
    }

    /**
     * Passes each of the same five settings to LogToolbox.appendIfChangedValue under a field
     * label, with oldPart's value first and this entity's value second; oldPart must not be null.
     */
    public void appendChanged(AutoActionEvent event, ActionCommonEntity oldPart) {
        LogToolbox.appendIfChangedValue(event, "schedule", oldPart.getSchedule(), getSchedule());
        LogToolbox.appendIfChangedValue(event, "scheduleHour", oldPart.getScheduleHour(), getScheduleHour());
        LogToolbox.appendIfChangedValue(event, "chunkSize", oldPart.getChunkSize(), getChunkSize());
        LogToolbox.appendIfChangedValue(event, "priors", oldPart.getPriors(), getPriors());
        LogToolbox.appendIfChangedValue(event, "droppedStudies", oldPart.getProcessDroppedStudies(), getProcessDroppedStudies());
    }
}
