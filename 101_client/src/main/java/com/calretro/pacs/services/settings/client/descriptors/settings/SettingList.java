/*
 * Groups setting sections in a KeyValueList keyed by each section's id and finds a section again
 * by that id.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;

import java.io.Serializable;

public class SettingList implements Serializable {
    private KeyValueList<String,SettingSection> settings = new KeyValueList<String, SettingSection>();

    public void addSection(SettingSection section) {
        // The section's id must be set before adding, because it is read once here and becomes the
        // lookup key.
        settings.add(section.getId(), section);
    }

    /**
     * Scans entries in iteration order and returns the section of the first key equal to
     * sectionId, or null if none matches.
     */
    public SettingSection getSection(String sectionId) {
        for (SimpleEntry<String, SettingSection> entry : settings) {
            if (entry.getKey().equals(sectionId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public KeyValueList<String, SettingSection> getSections() {
        return settings;
    }
}
