package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionSelectFilterData widget.
 */
public class ActionSelectFilterData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
