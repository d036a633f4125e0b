package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionSelectData widget.
 */
public class ActionSelectData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
