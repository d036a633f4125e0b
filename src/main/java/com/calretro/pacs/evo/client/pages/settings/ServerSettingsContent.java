/*
 * Editable server settings section with save and reset buttons that stay disabled until the form
 * reports a modification. Saving is delegated to ServerSettingsSaveHandler, which calls
 * onSettingsSaved once the server accepts the section. That marks the current values as original
 * and disables both buttons again. Reset resets the form group and disables both buttons.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class ServerSettingsContent extends SettingsContentBase {
    private final Button saveButton;
    private final Button resetButton;
    private App app;
    private GeneralServiceAsync rpc;

    public ServerSettingsContent(App app, SettingSection section, GeneralServiceAsync rpc) {
        super(app, section);
        this.app = app;
        this.rpc = rpc;

        saveButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.ALT_TEXT_SAVE());
        saveButton.addStyleName("Button Save");
        // Both buttons start disabled because a freshly loaded form has no pending changes.
        saveButton.setEnabled(false);

        resetButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_RESET_FORM());
        resetButton.addStyleName("Button Reset");
        resetButton.setEnabled(false);

        getButtonContainer().add(saveButton);
        getButtonContainer().add(resetButton);

        // The handler gets this content so it can read the section and form group and call
        // onSettingsSaved after the RPC succeeds.
        saveButton.addClickHandler(new ServerSettingsSaveHandler(this, rpc));
        resetButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // After the reset nothing is pending, so both buttons are disabled again.
                getFormGroup().reset();
                saveButton.setEnabled(false);
                resetButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onModified(ModifiedEvent event) {
        Debug.console("devuser: modified caught");
        super.onModified(event);
        saveButton.setEnabled(true);
        resetButton.setEnabled(true);
    }

    @Override
    public void onSettingClick(SettingType source) {
        super.onSettingClick(source);

    }

    @Override
    public void onSettingsSaved() {
        super.onSettingsSaved();
        // Making the saved values the new original state means a later reset goes back to them
        // rather than to the values loaded first.
        getFormGroup().setAsOriginal();
        saveButton.setEnabled(false);
        resetButton.setEnabled(false);
    }
}
