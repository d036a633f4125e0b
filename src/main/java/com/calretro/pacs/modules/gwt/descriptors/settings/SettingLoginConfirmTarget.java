/*
 * Keeps a list of login confirmation targets, each with a selected flag, and converts the
 * selection to and from a comma-separated string of target ids. setValues must supply the list
 * before any selection method runs, because those methods iterate it without a null check;
 * getStringValue alone returns "" when it is null.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingLoginConfirmTarget extends SettingType {

    private static final long serialVersionUID = 1L;
    public static final String LIST_SEPARATOR = ",";
    private List<LoginConfirmationTarget> settingData;

    public SettingLoginConfirmTarget() {
    }

    public SettingLoginConfirmTarget(String id) {
        super(id);
    }

    public void setValues(List<LoginConfirmationTarget> settingData) {
        this.settingData = settingData;
    }

    public List<LoginConfirmationTarget> getValues() {
        return settingData;
    }

    public void setAllSelected(boolean selected) {
        for (LoginConfirmationTarget item : settingData) {
            item.setSelected(selected);
        }
    }

    /**
     * Duplicates collapse, so {"2","2","5"} gives a set of two strings.
     */
    public static Set<String> setOfValues(String[] values) {
        Set<String> set = new HashSet<String>();

        for (String value : values) {
            set.add(value);
        }

        return set;
    }

    /**
     * Compares each target's id text with the chosen set, and targets not named keep their state:
     * with ids 1, 2 and 3, chosen {"1","3"} and selected true, only 1 and 3 change.
     */
    public void setValuesSelected(String[] chosenValues, boolean selected) {

        Set<String> valueSet = setOfValues(chosenValues);

        for (int i = 0; i < settingData.size(); i++) {
            if (valueSet.contains(settingData.get(i).getId().toString())) {
                settingData.get(i).setSelected(selected);
            }
        }
    }

    @Override
    public void setStringValue(String valuelist) {
        setStringValue(valuelist, true);
    }

    /**
     * A null list is ignored; value is the state given to the listed ids, so setStringValue("2,3",
     * false) deselects targets 2 and 3.
     */
    public void setStringValue(String valuelist, boolean value) {
        if (valuelist == null) {
            return;
        }
        String[] chosenValues = valuelist.split(LIST_SEPARATOR);

        setValuesSelected(chosenValues, value);
    }

    /**
     * Joins, in list order, the ids of targets whose flag equals value, then drops the trailing
     * separator: flags true,false,true on ids 1,2,3 give "1,3" for true and "2" for false.
     */
    public String getStringValue(boolean value) {

        String valuelist = "";

        if (settingData == null) {
            return valuelist;
        }

        for (int i = 0; i < settingData.size(); i++) {
            if (settingData.get(i).isSelected() == value) {
                valuelist += settingData.get(i).getId().toString() + LIST_SEPARATOR;
            }
        }

        if (valuelist.length() > 0) {
            valuelist = valuelist.substring(0, valuelist.length() - LIST_SEPARATOR.length());
        }

        return valuelist;
    }

    @Override
    public String getStringValue() {
        return getStringValue(true);
    }
}
