/*
 * Builds a two-field editor for a pending password change: an old-password text input and a
 * new-password input, each in a labelled row styled with its sub-setting's id. Values move between
 * the inputs and a SettingPendingPassword through loadFromSetting and updateToSetting. The dirty,
 * empty, reset and validation checks combine both inputs. Edits in either input are re-fired as
 * one modified event from this widget, and both inputs are hidden whenever the setting is pending.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingPassword;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

public class PendingPasswordWidget extends PendingFieldsWidget<SettingPendingPassword> {
    private SettingPendingPassword setting;
    private TextWidget oldPasswordWidget;
    private PasswordWidget newPasswordWidget;

    public PendingPasswordWidget(SettingPendingPassword setting) {
        super(OpToConfirmEnum.PW_CHANGE);
        setValue(setting);
        // makeContents must run before loadFromSetting, because loadFromSetting dereferences the
        // input fields that makeContents creates.
        makeContents(setting);
        loadFromSetting(setting);
    }

    private void makeContents(SettingPendingPassword setting) {
        FlowPanel editorPanel = new FlowPanel();

        oldPasswordWidget = new TextWidget(true);
        // Inputs start hidden when a change is already pending; setPending keeps this visibility
        // in step afterwards.
        oldPasswordWidget.setVisible(!setting.isPending());

        KeyValuePair kvp = new KeyValuePair(setting.getSettingOld().getLocalizedLabel(), oldPasswordWidget, true);
        kvp.addStyleName(setting.getSettingOld().getId());
        editorPanel.add(kvp);

        newPasswordWidget = new PasswordWidget();
        newPasswordWidget.setVisible(!setting.isPending());

        kvp = new KeyValuePair(setting.getSettingNew().getLocalizedLabel(), newPasswordWidget, true);
        kvp.addStyleName(setting.getSettingNew().getId());
        editorPanel.add(kvp);

        // One shared handler re-fires either input's event with this widget as the source, so
        // listeners on the composite hear edits to both fields.
        ModifiedHandler mh = new ModifiedHandler() {
            @Override
            public void onModified(ModifiedEvent event) {
                ModifiedEvent.fire(PendingPasswordWidget.this, event);
            }
        };
        oldPasswordWidget.addModifiedHandler(mh);
        newPasswordWidget.addModifiedHandler(mh);

        makeContents(editorPanel);
    }

    public void loadFromSetting(SettingPendingPassword setting) {
        oldPasswordWidget.setValue(setting.getSettingOld().getValue());
        newPasswordWidget.setValue(setting.getSettingNew().getNewPassword());
    }

    public void updateToSetting(SettingPendingPassword setting) {
        // Writes into the passed setting in place, the inverse of loadFromSetting.
        setting.getSettingOld().setValue(oldPasswordWidget.getValue());
        setting.getSettingNew().setNewPassword(newPasswordWidget.getValue());
    }

    @Override
    public void resetToOriginal() {
        oldPasswordWidget.resetToOriginal();
        newPasswordWidget.resetToOriginal();
    }

    @Override
    public void setAsOriginal() {
        oldPasswordWidget.setAsOriginal();
        newPasswordWidget.setAsOriginal();
    }

    @Override
    public boolean isDirty() {
        return oldPasswordWidget.isDirty() || newPasswordWidget.isDirty();
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // Focus and blur listeners attach only to the old-password input; the new-password input
        // never reports to them.
        return oldPasswordWidget.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return oldPasswordWidget.addBlurHandler(handler);
    }

    @Override
    public SettingPendingPassword getValue() {
        return setting;
    }

    @Override
    public boolean isEmpty() {
        // True if either input is empty, so the pair counts as filled only when both are.
        return oldPasswordWidget.isEmpty() || newPasswordWidget.isEmpty();
    }

    @Override
    public List<String> validate() {
        // Messages from the old-password input come first; an empty list means both inputs passed.
        List<String> result = new ArrayList<String>();
        result.addAll(oldPasswordWidget.validate());
        result.addAll(newPasswordWidget.validate());
        return result;
    }

    @Override
    protected void setPending(boolean pending) {
        super.setPending(pending);
        // Hiding both inputs while pending stops edits to a change that is awaiting confirmation.
        oldPasswordWidget.setVisible(!pending);
        newPasswordWidget.setVisible(!pending);
    }

}
