package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionTextListData widget.
 */
public class ActionTextListData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
