/*
 * Builds the form for the copy dialog from two collapsible groups, one for target profiles and one
 * for the settings to copy. Both sections share one modification handler, so a change in either
 * re-checks whether a copy is possible and passes the result to the popup's callback. setData
 * splits the loaded data between the sections, and the popup reads targets and chosen tags through
 * the package-private accessors.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.profilecopy.ProfileCopySettings;
import com.calretro.pacs.evo.client.list.gui.profilecopy.ProfileCopyTargets;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Callback;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

public class ProfileCopyView extends FlowPanel {

    private Group selectTargetsGroup;
    private Group selectSettingsGroup;
    private ProfileCopyTargets targets;
    private ProfileCopySettings settings;

    /**
     * Receives true when confirming is possible and false otherwise; this class never calls its
     * onFailure.
     */
    private Callback<Boolean, Throwable> confirmCallback;

    public ProfileCopyView(String id, UserType type, Callback<Boolean, Throwable> popupCallback) {
        confirmCallback = popupCallback;
        makeContents(id, type);
    }

    /**
     * Fills the given parameter object in place with the tags chosen in the settings section
     * instead of returning them.
     */
    void getSelectedTags(SettingProfileParam selList) {
        settings.getSelectedTags(selList);
    }

    void reloadSettings() {
        settings.getProfileXML();
    }

    List<ProfileType> getTargets() {
        return targets.getTargets();
    }

    private void makeContents(String id, UserType type) {
        // Created before both sections so that each can fire it.
        ModifiedHandler handler = new ModifiedHandler() {
            @Override
            public void onModified(ModifiedEvent event) {
                checkConfirm();
            }};
        targets = new ProfileCopyTargets(id, type, handler);
        settings = new ProfileCopySettings(id, type, handler);
        setStyleName("Form UserEdit");

        selectTargetsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.PROFILE_CPY_COPY_TO()).collapsable(true).add(targets).build();
        add(selectTargetsGroup);
        selectTargetsGroup.getCaptionLabel().addStyleName("profile-copy-copyto");

        FlowPanel separator = new FlowPanel();
        separator.addStyleName("profile-copy-separator");
        add(separator);

        selectSettingsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SELECT()).collapsable(true).add(settings).build();
        selectSettingsGroup.getCaptionLabel().addStyleName("profile-copy-copyto");
        add(selectSettingsGroup);
    }

    private void checkConfirm() {
        // True only when at least one target is added and at least one setting is selected; a
        // target with no settings keeps confirm disabled.
        confirmCallback.onSuccess(targets.isAnyAdded() && settings.isAnySelected());
    }

    /**
     * The profile list goes to the targets section and the profile setting goes to the settings
     * section.
     */
    void setData(SettingProfileType data) {
        targets.setData(data.getProfileList());
        settings.setData(data.getProfileSetting());
    }

}
