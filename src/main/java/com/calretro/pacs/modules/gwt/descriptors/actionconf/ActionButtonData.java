package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionButtonData widget.
 */
public class ActionButtonData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
