/*
 * Holds an ordered list of string values and a count of mandatory values as one setting; the count
 * starts at zero.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SettingMultiValue extends SettingType implements Serializable {

    private static final long serialVersionUID = 1L;
    List<String> values = new LinkedList<String>();
    int mandatoryCount = 0;

    public SettingMultiValue() {
    }

    public SettingMultiValue(String id) {
        super(id);
    }

    /**
     * Clears the existing list and copies the elements into it, so later changes to the passed
     * collection do not reach this setting; values must be non-null.
     */
    public void setValues(Collection<String> values) {

        this.values.clear();

        for (String v : values) {
            this.values.add(v);
        }

    }

    public void addValue(String value) {

        values.add(value);
    }

    public List<String> getValues() {

        return values;
    }

    public void setMandatoryCount(int count) {
        mandatoryCount = count;
    }

    public int getMandatoryCount() {
        return mandatoryCount;
    }
}
