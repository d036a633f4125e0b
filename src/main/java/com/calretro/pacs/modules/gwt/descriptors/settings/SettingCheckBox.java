/*
 * Boolean setting that mirrors its value into the inherited string value as "true" or "false", so
 * code reading the string form sees the same state as getValue.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingCheckBox extends SettingType implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    private boolean value;

    /**
     * Sets no id and does not call setValue, so value stays false and no string value is written.
     */
    protected SettingCheckBox() {
    }

    /**
     * Like the no-argument constructor, this skips setValue, so the string value is not set to
     * "false" even though value is false.
     */
    public SettingCheckBox(String name) {
        super(name);
    }

    public SettingCheckBox(String name, boolean value) {
        super(name);
        this.setValue(value);
    }

    public SettingCheckBox(ServerSetting ss) {
        this(ss.name());
    }

    public SettingCheckBox(ServerSetting ss, boolean value) {
        this(ss.name(), value);
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
        // Keeps the string form in step with the boolean: setValue(true) stores "true".
        this.setStringValue(value ? TRUE : FALSE);
    }
}
