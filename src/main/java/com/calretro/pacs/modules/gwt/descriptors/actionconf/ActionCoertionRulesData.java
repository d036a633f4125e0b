package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * Data of the action popup's ActionCoertionRulesData widget.
 */
public class ActionCoertionRulesData extends BaseActionData {
    private static final long serialVersionUID = 1L;
}
