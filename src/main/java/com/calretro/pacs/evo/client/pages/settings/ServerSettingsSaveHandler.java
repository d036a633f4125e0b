package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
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

public class ServerSettingsSaveHandler extends SettingSaveHandler implements ClickHandler {
    private GeneralServiceAsync rpc;

    public ServerSettingsSaveHandler(ServerSettingsContent serverSettingsContent, GeneralServiceAsync rpc) {
        this.rpc = rpc;
        setSettingsContent(serverSettingsContent);
    }

    @Override
    public void onClick(ClickEvent event) {
        // The cast relies on the handler being attached to an ImageButton, as
        // ServerSettingsContent does with its save button.
        final ImageButton saveButton = (ImageButton) event.getSource();
        // WAITING is shown during validation and the RPC, and is later replaced by SUCCESS or
        // FAILURE.
        saveButton.setAjaxState(Button.AjaxState.WAITING);
        boolean validationSuccess = true;
        // The loop continues past the first failure, so every invalid field gets its bubble in a
        // single click.
        for (SimpleEntry<String, SettingType> entry : getSettingsContent().getSection().getSettings()) {
            Widget settingWidget = getSettingsContent().getFormGroup().getFormItem(entry.getKey());
            // Items that are not ValueWidgets, including a null from a missing key, are not
            // validated.
            if (settingWidget instanceof ValueWidget) {
                List<String> result = ((ValueWidget) settingWidget).validate();
                if (!result.isEmpty()) {
                    validationSuccess = false;
                    ErrorBubblePopup tbp = new ErrorBubblePopup(result);
                    tbp.showRelativeToElement(settingWidget.getElement(), "Right", null);
                    ((ValueWidget) settingWidget).flash();
                }
            }
        }

        if (validationSuccess) {

            // Every setting is updated from its widget before the section object is sent, so the
            // RPC carries all current values.
            for (SimpleEntry<String, SettingType> entry : getSettingsContent().getSection().getSettings()) {
                Widget settingWidget = getSettingsContent().getFormGroup().getFormItem(entry.getKey());
                SettingType setting = entry.getValue();
                SettingUIType.updateSettingFromWidget(setting, settingWidget);
            }

            rpc.saveServerSection(getSettingsContent().getSection(), new AsyncCallback<ServerSettingResult>() {
                @Override
                public void onSuccess(ServerSettingResult result) {
                    // Content state is updated before the possible reload below, so the save and
                    // reset buttons are already disabled if no reload happens.
                    getSettingsContent().onSettingsSaved();
                    saveButton.setAjaxState(Button.AjaxState.SUCCESS, false);
                    DeviceUtils.handleTodosGUI(result.getTodos());
                    if (result.getWarning() != null) {
                        NotificationManager.warning(result.getWarning());
                    }
                    if (result.isReload()) {
                        Window.Location.reload();
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    NotificationManager.exception(caught);
                    // On RPC failure the form keeps its modified state and buttons, so the user
                    // can retry the save.
                    saveButton.setAjaxState(Button.AjaxState.FAILURE);
                }
            });
        } else {
            saveButton.setAjaxState(Button.AjaxState.FAILURE);
        }
    }
}
