/*
 * Groups two nested popup elements, a choice for the schedule kind and a text field for the time,
 * with two fixed strings. The elements can be replaced through setters, but the strings have
 * getters only.
 */
package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * When an action runs: the kind of schedule, the time, and the texts shown around them.
 */
public class ActionScheduleData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private ActionSelectData scheduleType;
    private ActionTextData scheduleTime;
    private String text1;
    private String text2;

    public ActionScheduleData() {
    }

    public ActionScheduleData(String name, String title) {
        super(name, title);
    }

    public ActionSelectData getScheduleType() {
        return scheduleType;
    }

    /**
     * Replaces the whole nested element; a null makes getScheduleType return null.
     */
    public void setScheduleType(ActionSelectData scheduleType) {
        this.scheduleType = scheduleType;
    }

    public ActionTextData getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(ActionTextData scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }
}
