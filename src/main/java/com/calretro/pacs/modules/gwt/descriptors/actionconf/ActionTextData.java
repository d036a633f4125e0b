package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * A text field of the action popup and its value.
 */
public class ActionTextData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private String value;

    public ActionTextData() {
    }

    public ActionTextData(String name) {
        super(name);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
