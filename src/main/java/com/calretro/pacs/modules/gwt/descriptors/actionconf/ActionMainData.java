package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionMainData widget.
 */
public class ActionMainData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
