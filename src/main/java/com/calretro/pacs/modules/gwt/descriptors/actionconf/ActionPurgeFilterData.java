package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionPurgeFilterData widget.
 */
public class ActionPurgeFilterData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
