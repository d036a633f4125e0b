package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionScheduleData widget.
 */
public class ActionScheduleData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
