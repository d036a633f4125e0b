/*
 * Lays out one schedule row: a title label followed, where the descriptor has them, by a choice
 * list for the schedule type, a caption, a text box for the time and a trailing caption. The
 * select and text widgets are kept in fields so getValue can read them back; the title and
 * captions are not returned.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionScheduleData;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ActionWidgetSchedule extends ActionWidget<ActionScheduleData> {



    /**
     * Either field stays null when the descriptor lacks that part, and getValue then leaves the
     * matching property unset.
     */
    private ActionWidgetSelect schedType;
    private ActionWidgetText   schedTime;



    @SuppressWarnings("unchecked")
    public ActionWidgetSchedule(ActionScheduleData actionData, Label warningLine) {
        super(actionData, warningLine);
    } // constructor



    @Override
    protected Widget createWidget(ActionScheduleData actionData, Label warningLine) {
        FlowPanel schedule = new FlowPanel();

        schedule.add(new Label(actionData.getTitle() + ": "));

        if (actionData.getId() != null) {
            schedule.getElement().setId(actionData.getId());
        }

        if (actionData.getScheduleType() != null) {
            schedule.add(schedType = new ActionWidgetSelect(actionData.getScheduleType(), warningLine));
        }
        if (actionData.getText1() != null) {
            schedule.add(new Label(" " + actionData.getText1() + ": "));
        }
        if (actionData.getScheduleTime() != null) {
            schedule.add(schedTime = new ActionWidgetText(actionData.getScheduleTime(), warningLine));
            schedTime.addStyleName("ScheduleTime");
        }
        if (actionData.getText2() != null) {
            schedule.add(new Label(actionData.getText2()));
        }
        // setStyleName replaces earlier styles before "Row" is added, giving "Schedule Row".
        schedule.setStyleName("Schedule");
        schedule.addStyleName("Row");
        return schedule;
    } // createWidget



    /**
     * Builds a fresh descriptor holding only the name, type and time, so the title and captions
     * are absent from the result.
     */
    @Override
    public ActionScheduleData getValue() {
        ActionScheduleData sch = new ActionScheduleData(getName(), null);
        if (schedType != null) {
            sch.setScheduleType(schedType.getValue());
        }
        if (schedTime != null) {
            sch.setScheduleTime(schedTime.getValue());
        }
        return sch;
    } // getValue



}
