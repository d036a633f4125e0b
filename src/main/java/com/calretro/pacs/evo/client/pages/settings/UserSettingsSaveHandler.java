/*
 * Handles save clicks for a user settings tab. It puts the clicked button into a waiting state,
 * validates each ValueWidget of the section, and copies every widget's value into its setting. If
 * all widgets are valid, it sends the section through SaveSection. On success it runs any
 * registered live-change callbacks, marks the form as original, shows success and reloads the
 * page. A failed call or failed validation leaves the button in the failure state.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * ClickHandler for "SaveSetting" RPC button.
 *
 */
public class UserSettingsSaveHandler extends SettingSaveHandler implements ClickHandler {

  private GeneralServiceAsync rpc;

  public UserSettingsSaveHandler(UserSettingsContent userSettingsContent, GeneralServiceAsync rpc) {
    this.rpc = rpc;
    setSettingsContent(userSettingsContent);
  }

  @Override
  public void onClick(ClickEvent event) {

    // gather Settings from Widget instances
    final ImageButton saveButton = (ImageButton) event.getSource();
    saveButton.setAjaxState(Button.AjaxState.WAITING);
    boolean validationSuccess = true;
    for (SimpleEntry<String, SettingType> entry : getSettingsContent().getSection().getSettings()) {
      final Widget settingWidget = getSettingsContent().getFormGroup().getFormItem(entry.getKey());
      // Widgets that are not ValueWidgets skip validation, but their values are still copied
      // below.
      if (settingWidget instanceof ValueWidget) {
        final List<String> result = ((ValueWidget) settingWidget).validate();
        if (!result.isEmpty()) {
          validationSuccess = false;
          ErrorBubblePopup tbp = new ErrorBubblePopup(result);
          tbp.showRelativeToElement(settingWidget.getElement(), "Right", null);
          ((ValueWidget) settingWidget).flash();
        }
      }
      final SettingType setting = entry.getValue();
      // Values are copied even when validation failed; in that case the section object holds the
      // new values, but nothing is sent.
      SettingUIType.updateSettingFromWidget(setting, settingWidget);
    }

    // if input is valid, call service and save the settings, otherwise draw attention to the errors
    if (validationSuccess) {
      // store data remotely
      rpc.SaveSection(getSettingsContent().getSection(), new AsyncCallback<String>() {
        @Override
        public void onSuccess(String result) {
          for (SimpleEntry<String, SettingType> setting : getSettingsContent().getSection().getSettings()) {
            if (UserSettingCallback.getCallback(setting.getKey()) != null) {
              UserSettingCallback.getCallback(setting.getKey()).onSuccess(setting.getValue().getStringValue());
            }
            // These three steps are inside the loop, so they run for each setting. If the section
            // has no settings, none of them run, including the reload.
            getSettingsContent().getFormGroup().setAsOriginal();
            saveButton.setAjaxState(Button.AjaxState.SUCCESS);
            Window.Location.reload(); // if success -> reload browser
          }
        }

        @Override
        public void onFailure(Throwable caught) {
          NotificationManager.exception(caught);
          saveButton.setAjaxState(Button.AjaxState.FAILURE);
        }
      });
    } else {
      // Validation failed, so no request is sent; the error bubbles shown above point to the
      // invalid fields.
      saveButton.setAjaxState(Button.AjaxState.FAILURE);
    }
  }
}
