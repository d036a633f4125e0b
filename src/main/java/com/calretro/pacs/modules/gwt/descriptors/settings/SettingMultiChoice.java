/*
 * Describes a multiple-choice setting: the available items as key/label pairs, whether a choice is
 * mandatory, and the set of chosen keys. The selection is read and written as a comma-separated
 * string.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SettingMultiChoice extends SettingType implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String ITEMLIST_SEPARATOR = ",";
    private KeyValueList<String, String> items;
    private Set<String> selected = new HashSet<String>();
    private boolean mandatory;

    protected SettingMultiChoice() {
    }

    public SettingMultiChoice(ServerSetting ss, KeyValueList<String, String> items, final boolean mandatory) {
        this(ss.name(), items, mandatory);
    }

    public SettingMultiChoice(String id, KeyValueList<String, String> items, final boolean mandatory) {
        super(id);
        this.items = items;
        this.mandatory = mandatory;
    }

    /**
     * Replaces the whole selection with the split parts, and valuelist must be non-null. An empty
     * string gives a set holding one empty string, because "".split returns one empty element.
     */
    @Override
    public void setStringValue(String valuelist) {
        final String[] chosenValues = valuelist.split(ITEMLIST_SEPARATOR);
        this.selected = new HashSet<String>(Arrays.asList(chosenValues));
    }

    /**
     * Joins the chosen keys with commas and strips the trailing one. The order follows HashSet
     * iteration, so it may differ from the order given to setStringValue; an empty selection gives
     * "".
     */
    @Override
    public String getStringValue() {
        final StringBuilder sb = new StringBuilder();
        for (String selecteItem : selected) {
            sb.append(selecteItem + ITEMLIST_SEPARATOR);
        }
        String result = sb.toString();
        if (result.length() > 0) {
            result = result.substring(0, result.length() - ITEMLIST_SEPARATOR.length());
        }
        return result;
    }

    public KeyValueList<String, String> getItems() {
        return items;
    }

    public Set<String> getSelected() {
        return selected;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    @Override
    public String toString() {
        return "SettingMultiChoice{" + "id=" + this.getId() + ",items=" + items + ",selected=" + selected + '}';
    }
}
