package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionCheckBoxData widget.
 */
public class ActionCheckBoxData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
