package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionTableData widget.
 */
public class ActionTableData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
