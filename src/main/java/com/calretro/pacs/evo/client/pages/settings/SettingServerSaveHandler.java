/*
 * Save handler for server settings content. A click puts the save button into its waiting state
 * and copies the ranges from the section's states editor back into its SettingStates setting.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateEditor;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingStates;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class SettingServerSaveHandler extends SettingSaveHandler implements ClickHandler {

	private GeneralServiceAsync rpc;

    public SettingServerSaveHandler(ServerSettingsContent serverSettingsContent, GeneralServiceAsync rpc) {
        this.rpc = rpc;
        setSettingsContent(serverSettingsContent);
    }

    @Override
    public void onClick(ClickEvent event) {
        // The handler must be attached to an ImageButton; any other event source makes this cast
        // throw.
        ImageButton saveButton = (ImageButton) event.getSource();
        saveButton.setAjaxState(Button.AjaxState.WAITING);

        for (SimpleEntry<String, SettingType> entry : getSettingsContent().getSection().getSettings()) {
            if (entry == null) {
                continue;
            }
            SettingType setting = entry.getValue();
            if (setting != null && setting instanceof SettingStates) {
                // Looks the editor up by the entry key, which is the key SettingsContentBase uses
                // for ordinary rows; the form item found there must be a StateEditor.
                StateEditor stateEditor = (StateEditor) getSettingsContent().getFormGroup().getFormItem(entry.getKey());
                ((SettingStates) setting).setValue(stateEditor.getAllEpRanges(), true, new int[]{stateEditor.getRangeMinimum(), stateEditor.getRangeMaximum()});
                ((SettingStates) setting).setValue(stateEditor.getAllHl7Ranges(), false, new int[]{});
                // Only the first SettingStates entry in the section is handled.
                break;
            }
        }
    }
    
}
