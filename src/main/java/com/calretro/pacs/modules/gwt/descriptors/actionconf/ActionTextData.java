package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionTextData widget.
 */
public class ActionTextData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
