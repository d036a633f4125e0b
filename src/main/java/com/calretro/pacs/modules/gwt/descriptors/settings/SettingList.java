/*
 * Groups settings sections in one serializable list, each keyed by its own section id; addSection
 * appends and getSection finds a section by id.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;

import java.io.Serializable;

public class SettingList implements Serializable {

    private static final long serialVersionUID = 1L;

    private KeyValueList<SettingsSectionId, SettingSection> settings = new KeyValueList<SettingsSectionId, SettingSection>();

    public SettingList() {
    }

    public void addSection(final SettingSection section) {
        if (section == null) {
            return;
        }
        this.settings.add(section.getId(), section);
    }

    /**
     * Scans entries in order and returns the first whose key equals sectionId, or null when none
     * matches; if several sections share an id, the earlier one wins.
     */
    public SettingSection getSection(final SettingsSectionId sectionId) {
        for (SimpleEntry<SettingsSectionId, SettingSection> entry : settings) {
            if (entry.getKey().equals(sectionId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the field itself, so changes made through it change this object.
     */
    public KeyValueList<SettingsSectionId, SettingSection> getSections() {
        return settings;
    }

}
