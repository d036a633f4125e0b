/*
 * Tab content for one user settings section. Every section except the scanner section gets a save
 * button and a reset button. Both start disabled and are enabled by the first modification the
 * form reports. Save clicks go to a UserSettingsSaveHandler, and reset restores the form group and
 * disables both buttons again.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.UserSettingsSection;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

/**
 * Content for user preferences tabs.
 *
 */
public class UserSettingsContent extends SettingsContentBase {

  private Button saveButton;

  private Button resetButton;

  public UserSettingsContent(App app, SettingSection section) {
    super(app, section);

    // no save button needed on scanner tabs
    if (UserSettingsSection.SCANNER != section.getId()) {
      // Registers one handler instance as the content's save handler. The click handler added
      // below is a separate instance built with the same arguments.
      setSaveHandler(new UserSettingsSaveHandler(this, RPC.GENERAL_SERVICE));
      saveButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.ALT_TEXT_SAVE());

      saveButton.addStyleName("Button Save");

      // disable save button on default
      saveButton.setEnabled(false);

      resetButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_RESET_FORM());
      resetButton.addStyleName("Button Reset");
      resetButton.setEnabled(false);

      getButtonContainer().add(saveButton);
      getButtonContainer().add(resetButton);

      saveButton.addClickHandler(new UserSettingsSaveHandler(this, RPC.GENERAL_SERVICE));
      resetButton.addClickHandler(new ClickHandler() {

        @Override
        public void onClick(ClickEvent event) {
          // Puts the form fields back to their original values; with nothing left to save, both
          // buttons are disabled again.
          getFormGroup().reset();
          saveButton.setEnabled(false);
          resetButton.setEnabled(false);

        }
      });
    }
  }

  @Override
  public void onModified(final ModifiedEvent event) {
    // The base class handles the event first; then any change makes save and reset available.
    super.onModified(event);
    saveButton.setEnabled(true);
    resetButton.setEnabled(true);
  }

  @Override
  public void onSettingClick(SettingType source) {
    super.onSettingClick(source);
  }

}
