/*
 * Holds an ordered list of text settings as one setting.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingMultiText extends SettingType implements Serializable {

    List<SettingText> items = new ArrayList<SettingText>();

    public SettingMultiText() {
    }

    public SettingMultiText(String id) {

        super(id);
    }

    /**
     * Replaces the current items with the given ones in argument order; with no arguments the list
     * ends up empty.
     */
    public void setItems(SettingText ... settingTexts) {

        this.items.clear();

        for(SettingText settingText : settingTexts){
            items.add(settingText);
        }

    }

    public void addItem(SettingText item) {

        items.add(item);
    }

    public List<SettingText> getItems() {
        return items;
    }
}
