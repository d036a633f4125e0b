/*
 * Builds an admin preferences form with three collapsible groups (source picker, target picker,
 * settings list), a hidden summary message panel and two header buttons. Changing the source
 * disables the view and calls refresh, which loads that source's preferences over RPC and feeds
 * them through setData into the panels. Changing targets or settings only recomputes whether
 * confirm is enabled. The summary button, or a confirm click in config mode, switches into summary
 * mode; a confirm click in summary mode adds changed setting ids and targets to the last loaded
 * pageData and sends it in a save RPC, whose callbacks rewrite the summary messages and re-enable
 * the buttons.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.HeaderedContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This is the main viewer for the admin preferences. It has all sub-panels as its members. Includes most of 
 * functionality about setting up,modifying and accounting for current view action. 
 * 
 */
public class AdminPrefsView extends HeaderedContent implements AdminPrefsPresenter.AdminPrefsDisplay {
    private static final DebugLogEnum debugLogger = DebugLogEnum.AdminPrefs;
    
    /**
     * Holds the data from the last successful load; getUpdatedData writes into this same object
     * rather than a copy, and a failed load sets it to null.
     */
    private AdminPrefsPageData pageData;
    private FlowPanel summaryMessages;
    private Group selectSourceGroup, selectTargetsGroup, selectSettingsGroup;
    private AdminPrefsSourcePanel sourcePanel;
    private AdminPrefsTargetsPanel targetsPanel;
    private AdminPrefsSettingsPanel settings;
    
    private ImageButton summaryButton, confirmButton;
    


    /**
     * Changed only by toggleSummary; while true, setEnabled leaves the three panels alone and a
     * confirm click saves instead of toggling.
     */
    private boolean summaryMode = false; // false: config mode, true: summary mode
    private AdminPrefsPopup parentPopup; // notified on load success when the view is shown in a popup

    /**
     * Builds every widget and starts the first preference load through makeContents, so an RPC is
     * already in flight when construction returns.
     */
    public AdminPrefsView(AdminPrefsPopup parentPopup, String sourceId, UserType sourceType, String sourcePrimaryGroupId) {
        super(false);
        this.parentPopup = parentPopup;
        makeContents(sourceId, sourceType, sourcePrimaryGroupId);
    }

    /**
     * Appends to the inherited contentHolder, so sections appear in the order makeContents adds
     * them.
     */
    private void add(Widget w) {
        contentHolder.add(w);
    }
    
    public boolean isSummaryMode() {
        return summaryMode;
    }

    /**
     * Add a message label to summary panel
     * 
     */
    private void addSummaryLabel(String text, String style) {
        Label l = new Label();
        l.setText(text);
        // setStyleName replaces any existing style names, so each label carries exactly the given
        // class.
        l.setStyleName(style);
        summaryMessages.add(l);
    }
    
    /**
     * Check if the time zone setting is applied to the server default
     */
    private boolean isServerTimeChanged() {
        // True only when the server default is among the targets and the time zone setting is
        // selected; this produces the informational label, not a warning.
        return targetsPanel.isServerDefaultSelected() && settings.isTimezoneSelected();
    }
    
    /**
     * Check if any selected target is different from the default source
     */
    private boolean hasDifferentDefault() {
        // The source values are read at call time, so they reflect the current source panel
        // choice, not the constructor arguments.
        UserType sourceType = sourcePanel.getSourceType();
        String sourceId = sourcePanel.getSourceId(); 
        String sourcePrimaryGroupId = sourcePanel.getSourcePrimaryGroupId();
        debugLogger.console("check for different default value of source { Type=" + sourceType + ", ID=" + sourceId + ", PGroup=" + sourcePrimaryGroupId + " }");
        
        if (UserType.USER.equals(sourceType)) {
            // failed if
            // 1) any group is selected
            // 2) server default is selected
            // 3) any user with different primary group
            if (targetsPanel.isServerDefaultSelected() || targetsPanel.getGroups().size() > 0) {
                return true;
            } else {
                // Example: source user with primary group g1 and target users in g1 and g2; the g2
                // user makes this return true.
                for (PrefOwnerType user : targetsPanel.getUsers()) {
                    if (!sourcePrimaryGroupId.equals(user.getPrimaryGroupId())) {
                        return true;
                    }
                }
            }
        } else if (UserType.GROUP.equals(sourceType)) {
            // failed if any user is selected
            if (targetsPanel.getUsers().size() > 0) {
                return true;
            }
        } else if (UserType.SERVER.equals(sourceType)) {
            // failed if
            // 1) server default is not selected
            // 2) more than one user or any group is selected
            if (!targetsPanel.isServerDefaultSelected() ||
                targetsPanel.getUsers().size() > 1 ||
                targetsPanel.getGroups().size() > 0) {
                return true;
            }
        }
        
        // Reached when no mismatch rule fired, or when the source type is none of USER, GROUP or
        // SERVER.
        return false;
    }
    
    /**
     * Check if we need to display the warning message in the summary pane
     */
    private boolean isSummaryDefaultWarningNeeded() {
        // Requires both a selected default-valued setting and a target that does not match the
        // source, per hasDifferentDefault.
        return settings.hasDefaultSelected() && hasDifferentDefault();
    }
    
    /**
     *  Update the summary messages in summary pane
     */
    private void updateSummaryMessages() {
        // Cleared first so repeated toggles do not pile up labels.
        summaryMessages.clear();

        boolean hasTargets = targetsPanel.isAnyAdded();
        boolean hasChangedSettings = settings.isAnySelected();

        // The four checks are independent, so several labels can appear together; the first three
        // use the warning style, the last the info style.
        if (!hasTargets) {
            addSummaryLabel(Messages.INSTANCE.ADMINPREFS_SETTINGS_SUMMARY_NO_TARGET(), "ViewerProfileWarning");
        }

        if (!hasChangedSettings) {
            addSummaryLabel(Messages.INSTANCE.ADMINPREFS_SETTINGS_SUMMARY_NO_SETTING(), "ViewerProfileWarning");
        }

        if (isSummaryDefaultWarningNeeded()) {
            addSummaryLabel(Messages.INSTANCE.ADMINPREFS_SETTINGS_SUMMARY_DEFAULT_NOTE(), "ViewerProfileWarning");
        }

        if (isServerTimeChanged()) {
            addSummaryLabel(Messages.INSTANCE.ADMINPREFS_SETTINGS_SERVERTZ_CHANGED(), "ViewerProfileInfo");
        }
    }
    
    /**
     * Toggle summary pane
     */
    public void toggleSummary() {
        
        // Each call flips the mode, so the same method both enters and leaves summary mode.
        summaryMode = !summaryMode;
        if (summaryMode) {
            setCaption(Messages.INSTANCE.ADMINPREFS_PAGETITLE() + " - " + Messages.INSTANCE.ADMINPREFS_SUMMARY_TITLE());
        } else {
            setCaption(Messages.INSTANCE.ADMINPREFS_PAGETITLE());
        }
        
        // Messages are rebuilt on every toggle, even when leaving summary mode, where the panel is
        // then hidden.
        updateSummaryMessages();
        summaryMessages.setVisible(summaryMode);
        
        // Groups are expanded before being made non-collapsible, so nothing stays hidden in
        // summary mode; leaving summary restores collapsibility but not the earlier collapse
        // state.
        if (summaryMode) {
            selectTargetsGroup.setCollapseState(false);
            selectSettingsGroup.setCollapseState(false);
        }
        selectTargetsGroup.setCollapsable(!summaryMode);
        selectSettingsGroup.setCollapsable(!summaryMode);
        selectSourceGroup.setVisible(!summaryMode);
        
        // Each panel switches its own rendering to match the mode.
        targetsPanel.toggleSummary(summaryMode);
        settings.toggleSummary(summaryMode);
    }
    
    /**
     * AsyncCallback handler to invoke success after save RPC
     */
    private void saveSuccess(Map<PrefOwnerType, String> errorMessages) {
        // The result maps target owners to error texts; a null or empty map is treated as full
        // success.
        summaryMessages.clear();
        
        if (errorMessages != null && errorMessages.size() != 0) {
            for (Map.Entry<PrefOwnerType, String> entry: errorMessages.entrySet()) {
                // Each failed owner gets one label of the form "type id: message".
                addSummaryLabel(entry.getKey().getType() + " " + entry.getKey().getId() + ": " + entry.getValue(), "ViewerProfileWarning");
            }
            confirmButton.setAjaxState(Button.AjaxState.FAILURE);
        } else {
            addSummaryLabel(Messages.INSTANCE.ADMINPREFS_SETTINGS_SUMMARY_SUCCESS(), "ViewerProfileInfo");
            confirmButton.setAjaxState(Button.AjaxState.SUCCESS);
        }
        // Only the buttons are re-enabled, since summaryMode is still true and setEnabled skips
        // the panels.
        setEnabled(true);
    }

    /**
     * AsyncCallback handler to invoke failure after save RPC
     */
    private void saveFailed(Throwable caught) {
        summaryMessages.clear();
        
        // Any RPC failure shows one generic message; the exception text goes only to the debug
        // console.
        confirmButton.setAjaxState(Button.AjaxState.FAILURE);
        addSummaryLabel(Messages.INSTANCE.ADMINPREFS_SETTINGS_SUMMARY_UNEXPECTEDERROR(), "ViewerProfileWarning");
        debugLogger.console("Error during preference save: " + caught.getMessage()); 
        setEnabled(true);
    }
    
    /**
     * Initialize header buttons
     */
    private void initButtons() {
        // Cleared so the container holds only the two buttons added below.
        getButtonContainer().clear();
        
        summaryButton = new ImageButton(ImageButtonType.VIEW_LIST_SIMPLE, Messages.INSTANCE.ADMINPREFS_SUMMARY_BUTTON_HINT());
        summaryButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                toggleSummary();
            }
        });
        
        getButtonContainer().add(summaryButton);
        
        confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.CONFIRM());
        // Starts disabled; targetAndSettingHandler enables it once at least one target and one
        // setting are selected, and setEnabled also sets it.
        confirmButton.setEnabled(false);
        confirmButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // In config mode a click only opens the summary, so saving takes a second click
                // after the summary is shown.
                if (isSummaryMode()) {
                    // Waiting state and disabled buttons block a second save while this one is in
                    // flight.
                    confirmButton.setAjaxState(Button.AjaxState.WAITING);
                    setEnabled(false);
                    AdminPrefsPageData pageData = getUpdatedData();
                    RPC.GENERAL_SERVICE.saveAdminPrefs(pageData, new AsyncCallback<Map<PrefOwnerType,String>>() {
                        @Override public void onSuccess(Map<PrefOwnerType, String> result) { saveSuccess(result); }
                        @Override public void onFailure(Throwable caught) { saveFailed(caught); }
                    });
                } else {
                    toggleSummary();
                }
            }
        });
        getButtonContainer().add(confirmButton);
    }

    /**
     * Build Admin Preferences page from Preference related User service
     */
    private void makeContents(String sourceId, UserType sourceType, String sourcePrimaryGroupId) {
        // Style sheets are injected before any widget that uses their classes is built.
        Resources.INSTANCE.cssForm().ensureInjected();
        com.calretro.pacs.evo.client.pages.settings.resources.Resources.INSTANCE.cssSettings().ensureInjected();
        com.calretro.pacs.evo.client.list.gui.viewerprofile.resources.Resources.INSTANCE.cssViewerProfile().ensureInjected();
        com.calretro.pacs.evo.client.pages.adminprefs.resources.Resources.INSTANCE.cssAdminPrefs().ensureInjected();
        
        setCaption(Messages.INSTANCE.ADMINPREFS_PAGETITLE());
        // Buttons must exist before refresh, because the load callbacks call setEnabled, which
        // uses both buttons.
        initButtons();
        
        summaryMessages = new FlowPanel();
        summaryMessages.setVisible(false);
        add(summaryMessages);

        
        // A source change disables the view until the new source's preferences arrive; the refresh
        // callbacks re-enable it.
        ModifiedHandler sourceHandler = new ModifiedHandler() {
            @Override 
            public void onModified(ModifiedEvent event) {
                setEnabled(false);
                refresh();
            }
        };

        // Target and setting changes need no reload; they only gate the confirm button.
        ModifiedHandler targetAndSettingHandler = new ModifiedHandler() {
            @Override public void onModified(ModifiedEvent event) {
                confirmButton.setEnabled(targetsPanel.isAnyAdded() && settings.isAnySelected());
            }
        };
        
        // All three panels start from the same source identity passed to the constructor.
        sourcePanel = new AdminPrefsSourcePanel(sourceId, sourceType, sourcePrimaryGroupId, sourceHandler);
        targetsPanel = new AdminPrefsTargetsPanel(sourceId, sourceType, sourcePrimaryGroupId, targetAndSettingHandler);
        settings = new AdminPrefsSettingsPanel(sourceId, sourceType, targetAndSettingHandler);

        contentHolder.setStyleName("Form ProfileCopy");
        selectSourceGroup = FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.ADMINPREFS_SOURCE_TITLE())
            .collapsable(true)
            .add(sourcePanel)
            .build(); 
        selectSourceGroup.getCaptionLabel().addStyleName("profile-copy-copyto");
        add(selectSourceGroup);
        
        selectTargetsGroup = FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.ADMINPREFS_TARGETS_TITLE())
            .collapsable(true)
            .add(targetsPanel)
            .build(); 
        selectTargetsGroup.getCaptionLabel().addStyleName("profile-copy-copyto");
        add(selectTargetsGroup);

        
        FlowPanel separator = new FlowPanel();
        separator.addStyleName("profile-copy-separator");
        add(separator);

        selectSettingsGroup = FormsBuilder.FormGroup()
            .setCaption(Messages.INSTANCE.ADMINPREFS_SETTINGS_SELECT())
            .collapsable(true)
            .add(settings)
            .build(); 
        selectSettingsGroup.getCaptionLabel().addStyleName("profile-copy-copyto");
        add(selectSettingsGroup);
        
        // Initializes the source panel, then issues the first load for the current source.
        sourcePanel.initialize();
        refresh();
    }
    
    /**
     * Connector of source/admin views
     * Combine the preference list with owner type info
     */
    @Override
    public void setData(AdminPrefsPageData pageData) {
        // Replaces any previously held page data, dropping changed ids and targets set by an
        // earlier getUpdatedData.
        this.pageData = pageData;
        
        Set<PrefOwnerType> prefOwnerSet = new HashSet<PrefOwnerType>();
        // The only owner offered to the source and target panels is the server default, with a
        // localized label and no third value.
        prefOwnerSet.add(new PrefOwnerType(UserType.SERVER, Messages.INSTANCE.PROFILE_CPY_SETTINGS_SERVER_DEFAULT(), null));
        
        sourcePanel.setData(prefOwnerSet);
        targetsPanel.setData(prefOwnerSet);
        
        // A null page data or null setting list both reach the settings panel as null, with only a
        // console note to tell them apart.
        if (pageData == null) {
            Debug.console("Page data is null!");
            settings.setData((SettingList) null);
        } else if (pageData.getSettingList() == null) {
            Debug.console("Settings list is null!");
            settings.setData((SettingList) null);
        } else {
            settings.setData(pageData.getSettingList());
        }
    }
    
    /**
     * Error path used by a failed load: clears pageData and passes the message to the settings
     * panel instead of a list.
     */
    public void setData(String message) {
        pageData = null;
        settings.setData(message);
    }

    /**
     * Reload the current source settings
     */
    public void refresh() {
        // Source type and id are read when the request is sent; the success log reads them again
        // when the reply arrives.
        RPC.GENERAL_SERVICE.getPreferences(sourcePanel.getSourceType(), sourcePanel.getSourceId(), new AsyncCallback<SettingList>() {
            @Override
            public void onSuccess(SettingList result) {
                debugLogger.console("getPreferences(" + sourcePanel.getSourceType() + "," + sourcePanel.getSourceId() + ") call successful");
                // The reply is wrapped in a fresh page data object, so only the setting list is
                // carried over.
                AdminPrefsPageData data = new AdminPrefsPageData();
                data.setSettingList(result);
                setData(data);
                // The popup is told only about successful loads; the failure path does not notify
                // it.
                if (parentPopup != null) {
                    parentPopup.onViewLoadSuccess(true);
                }
                setEnabled(true);
            }

            @Override
            public void onFailure(Throwable caught) {
                debugLogger.error("Failed to load admin preferences page data! Error: " +caught.getMessage());
                // The failure message takes the place of the setting list, and the view is
                // re-enabled so another source can be picked.
                setData(caught.getMessage());
                setEnabled(true);
            }
        });
    }
    
    /**
     * Collect all settings that are need to update 
     * 
     * @return a wrapper object AdminPrefsPageData
     */
    public AdminPrefsPageData getUpdatedData() {
        // The settings panel fills this list with the ids of settings to update; it starts empty
        // on every call.
        List<String> changedSettingsIdList = new ArrayList<String>();
        settings.updatedData(changedSettingsIdList);
        pageData.setChangedSettingsIdList(changedSettingsIdList);
        // Targets are taken fresh from the panel each time, overwriting any earlier list on the
        // shared pageData.
        pageData.setTargetList(targetsPanel.getTargets());
        debugLogger.console("Add target list to page data: " + pageData.getTargetList());
        return pageData;
    }
    
    /**
     * Buttons always follow the flag; panels follow it only outside summary mode, so disabling
     * during a save leaves the summary panels untouched.
     */
    public void setEnabled(boolean enabled) {
        summaryButton.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
        
        if (!summaryMode) {
            sourcePanel.setEnabled(enabled);
            targetsPanel.setEnabled(enabled);
            settings.setEnabled(enabled);
        }
    }
}
