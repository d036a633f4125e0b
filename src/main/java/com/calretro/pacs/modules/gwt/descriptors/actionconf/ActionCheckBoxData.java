package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * A check box of the action popup: its state, whether it may be changed, its value and a warning shown when it is set.
 */
public class ActionCheckBoxData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private boolean checked;
    private boolean disabled;
    private String value;
    private String warning;

    public ActionCheckBoxData() {
    }

    public ActionCheckBoxData(String name, String title) {
        super(name, title);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getWarning() {
        return warning;
    }
}
