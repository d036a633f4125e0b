/*
 * Base click handler for save buttons; it keeps the settings content to save, and subclasses
 * supply onClick.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.google.gwt.event.dom.client.ClickHandler;

public abstract class SettingSaveHandler implements ClickHandler {

    private SettingsContentBase settingsContent;

    public SettingsContentBase getSettingsContent() {
        return settingsContent;
    }

    public void setSettingsContent(SettingsContentBase settingsContent) {
        this.settingsContent = settingsContent;
    }

}
