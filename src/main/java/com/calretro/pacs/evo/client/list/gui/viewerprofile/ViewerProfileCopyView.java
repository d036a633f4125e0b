/*
 * Runs the page that copies settings from one viewer profile (a user or a group) to chosen target
 * profiles. Construction builds the buttons, a hidden summary panel and two collapsible groups,
 * one for targets and one for settings, then asks the server for page data. The confirm button
 * works in two steps. The first click only switches to summary mode, and a click while in summary
 * mode sends one copyProfileSetting request per target. Each reply lands in a success or failure
 * list, and the result label and button state are set once replies have arrived for every request
 * sent.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.colidmapper.types.StringArrayConverter;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class ViewerProfileCopyView extends VerticalTabPageContent implements Refreshable {

    private static final DebugLogEnum debugLogger = DebugLogEnum.ViewerProfileCopyView;

    /**
     * Identifier of the profile being copied from; refresh reads it as a user or a group id
     * depending on sourceType.
     */
    private String sourceId;
    /**
     * Group of the source user; it is sent with every copy request and used as the group id when
     * loading page data for a user.
     */
    private String primaryGroupId = null;
    private UserType sourceType;
    private FlowPanel summaryMessages;
    private Group selectTargetsGroup;
    private Group selectSettingsGroup;
    private ProfileCopyTargets targets;
    private ProfileCopySettings settings;
    private boolean summaryMode = false;
    private ImageButton summaryButton;
    private ImageButton confirmButton;

    /**
     * Number of replies the current copy run waits for; it is set on each confirm so that repeated
     * runs start from zero.
     */
    private int copyCount = 0;
    private List<String> succeededTargetList = new ArrayList<String>();
    private List<String> failedTargetList = new ArrayList<String>();

    public ViewerProfileCopyView(String id, UserType type, String primaryGroupId) {
        this.sourceId = id;
        this.sourceType = type;
        this.primaryGroupId = primaryGroupId;
        makeContents(id, type, primaryGroupId);
    }

    /**
     * Returns until the success and failure lists together hold copyCount entries. With three
     * targets, the first two replies return early and the third builds the summary. Any failure
     * shows the failed target names and sets the button to FAILURE; otherwise it shows a success
     * note and sets SUCCESS.
     */
    private void updateConfirmButton() {
        if (succeededTargetList.size() + failedTargetList.size() < copyCount) {
            return;
        }
        summaryMessages.clear();
        if (failedTargetList.size() > 0) {
            StringArrayConverter converter = new StringArrayConverter(", ");
            // The failed names are passed to a converter built with a comma-and-space separator to
            // make the single text shown in the warning.
            String targetListText = converter.valueToString(failedTargetList.toArray(new String[failedTargetList.size()]));
            addSummaryLabel(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SUMMARY_FAILED(targetListText),"ViewerProfileWarning");
            confirmButton.setAjaxState(Button.AjaxState.FAILURE);
        } else {
            addSummaryLabel(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SUMMARY_SUCCESS(),"ViewerProfileInfo");
            confirmButton.setAjaxState(Button.AjaxState.SUCCESS);
        }
    }

    private void copySuccess(String targetId) {
        // Both callbacks lock the same interned string literal, so adding to a list and checking
        // for completion happen as one step.
        synchronized ("profile-copy") {
            succeededTargetList.add(targetId);
            updateConfirmButton();
        }
    }

    private void copyFailure(Throwable caught, String targetId) {
        synchronized ("profile-copy") {
            failedTargetList.add(targetId);
            updateConfirmButton();
        }
    }

    /**
     * Clears the button container first, so calling this again replaces the buttons instead of
     * adding a second pair.
     */
    private void initButtons() {
        getButtonContainer().clear();
        summaryButton = new ImageButton(ImageButtonType.VIEW_LIST_SIMPLE, Messages.INSTANCE.PROFILE_CPY_SUMMARY());
        summaryButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                toggleSummary();
            }
        });
        getButtonContainer().add(summaryButton);

        confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.CONFIRM());
        // Disabled until the modified handler in makeContents sees at least one target and one
        // selected setting.
        confirmButton.setEnabled(false);
        confirmButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (!isSummaryMode()) {
                    toggleSummary();
                } else {
                    // Setting NONE before WAITING resets the result left from an earlier run
                    // before the new one starts.
                    confirmButton.setAjaxState(Button.AjaxState.NONE);
                    confirmButton.setAjaxState(Button.AjaxState.WAITING);

                    copyCount = targets.getTargets().size();
                    // New lists per run keep results from an earlier confirm out of this run's
                    // count.
                    succeededTargetList =  new ArrayList<String>();
                    failedTargetList = new ArrayList<String>();

                    for (final ProfileType pt : targets.getTargets()) {
                        final SettingProfileParam profileParam = new SettingProfileParam(sourceType, primaryGroupId, sourceId, pt.getType(), pt.getName());
                        // The settings receive the parameter for both the copy and the reset
                        // action ids before it is sent.
                        settings.getTagsMarkedForAction(PCConsts.COPY_IMAGE_ID, profileParam);
                        settings.getTagsMarkedForAction(PCConsts.RESET_IMAGE_ID, profileParam);

                        debugLogger.console("Confirmed copy profile: " + profileParam.toString());
                        RPC.GENERAL_SERVICE.copyProfileSetting(profileParam, new AsyncCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                // Results are recorded by target name, which is the text shown in
                                // the failure summary.
                                copySuccess(pt.getName());
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                copyFailure(caught, pt.getName());
                            }
                        });
                    }
                }
            }
        });
        getButtonContainer().add(confirmButton);
    }

    /**
     * initButtons must run before the handler is created, because the handler enables
     * confirmButton. The handler reads the targets and settings fields only when it fires, after
     * both have been assigned.
     */
    private void makeContents(String sourceId, UserType sourceType, String sourcePrimaryGroupId) {
        setCaption(Messages.INSTANCE.VIEWERPROFILE_COPY());

        initButtons();

        summaryMessages = new FlowPanel();
        summaryMessages.setVisible(false);
        add(summaryMessages);

        ModifiedHandler handler = new ModifiedHandler() {
            @Override
            public void onModified(ModifiedEvent event) {
                confirmButton.setEnabled(
                        targets.isAnyAdded() &&
                        settings.isAnySelected()
                );
            }
        };

        targets = new ProfileCopyTargets(sourceId, sourceType, sourcePrimaryGroupId, handler);
        settings = new ProfileCopySettings(sourceId, sourceType, handler);

        setStyleName("Form " + ViewerProfileCssStyles.PROFILECOPY);

        selectTargetsGroup = FormsBuilder.FormGroup()
                .setCaption(Messages.INSTANCE.PROFILE_CPY_COPY_TO())
                .collapsable(true)
                .add(targets).build();
        add(selectTargetsGroup);
        selectTargetsGroup.getCaptionLabel().addStyleName(ViewerProfileCssStyles.PROFILECOPY_COPYTO);

        //divider
        FlowPanel separator = new FlowPanel();
        separator.addStyleName(ViewerProfileCssStyles.PROFILECOPY_SEPARATOR);
        add(separator);

        selectSettingsGroup = FormsBuilder.FormGroup()
                .setCaption(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SELECT())
                .collapsable(true)
                .add(settings).build();
        selectSettingsGroup.getCaptionLabel().addStyleName(ViewerProfileCssStyles.PROFILECOPY_COPYTO);
        add(selectSettingsGroup);

        refresh();
    }

    /**
     * Targets always receive a single fixed server-default entry whatever the data holds; the
     * loaded data goes only to the settings.
     */
    public void setData(ProfileCopyPageData data) {
        List<ProfileType> profileList = new ArrayList<ProfileType>();
        profileList.add(new ProfileType(UserType.SERVER, Messages.INSTANCE.PROFILE_CPY_SETTINGS_SERVER_DEFAULT(), null, false));

        targets.setData(profileList);
        settings.setData(data);
    }

    /**
     * Used when loading fails, so the settings area shows the error message instead of data.
     */
    public void setData(String message) {
        settings.setData(message);
    }

    public boolean isSummaryMode() {
        return summaryMode;
    }

    private void addSummaryLabel(String text, String style) {
        Label label = new Label();
        label.setText(text);
        label.setStyleName(style);
        summaryMessages.add(label);
    }

    /**
     * A reset note is needed only when reset is selected and a target belongs to a group other
     * than the source's.
     */
    private boolean isSummaryResetWarningNeeded() {
        return settings.isResetSelected() && targets.hasDifferentGroup();
    }

    /**
     * Rebuilds the warnings from scratch, so missing targets and missing settings can both appear
     * at once.
     */
    private void updateSummaryMessages() {
        summaryMessages.clear();

        boolean hasTargets = targets.isAnyAdded();
        boolean hasChangedSettings = settings.isAnySelected();

        if (!hasTargets) {
            addSummaryLabel(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SUMMARY_NO_TARGET(), "ViewerProfileWarning");
        }

        if (!hasChangedSettings) {
            addSummaryLabel(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SUMMARY_NO_SETTING(), "ViewerProfileWarning");
        }

        if (isSummaryResetWarningNeeded()) {
            addSummaryLabel(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SUMMARY_RESET_NOTE(), "ViewerProfileWarning");
        }
    }

    /**
     * In summary mode the caption gets a suffix, the warnings show, and both groups are expanded
     * and locked open. Leaving summary mode allows collapsing again but does not collapse the
     * groups.
     */
    public void toggleSummary() {
        summaryMode = !summaryMode;

        if (summaryMode) {
            setCaption(Messages.INSTANCE.VIEWERPROFILE_COPY() + " - " + Messages.INSTANCE.PROFILE_CPY_SUMMARY_TITLE());
        } else {
            setCaption(Messages.INSTANCE.VIEWERPROFILE_COPY());
        }
        updateSummaryMessages();
        summaryMessages.setVisible(summaryMode);

        if (summaryMode) {
            selectTargetsGroup.setCollapseState(false);
            selectSettingsGroup.setCollapseState(false);
        }

        selectTargetsGroup.setCollapsable(!summaryMode);
        selectSettingsGroup.setCollapsable(!summaryMode);

        targets.toggleSummary(summaryMode);
        settings.toggleSummary(summaryMode);
    }

    @Override
    public void refresh() {
        // For a USER source, user "u1" in primary group "g1" sends userId u1 and groupId g1. Any
        // other source type sends a null userId and its own id as the groupId.
        String userId = UserType.USER.equals(sourceType) ? sourceId : null;
        String groupId = UserType.USER.equals(sourceType) ? primaryGroupId : sourceId;
        RPC.GENERAL_SERVICE.getProfileCopyPageData(sourceType, userId, groupId, new AsyncCallback<ProfileCopyPageData>() {
            @Override
            public void onSuccess(ProfileCopyPageData result) {
                debugLogger.console("getProfileCopyPageData type: " + result.getType() +" userId: " + result.getUserId() + " groupId: " + result.getGroupId());
                setData(result);
            }

            @Override
            public void onFailure(Throwable caught) {
                debugLogger.error("Failed to load profile page data! Error: " + caught.getMessage());
                setData(caught.getMessage());
            }
        });
    }


}
