/*
 * Shows the server settings page as vertical tabs, one for each settings section from the server
 * that has at least one setting, and swaps the content on the right when a tab is chosen. The
 * constructor starts an asynchronous load that fills the static section list and settings map and
 * then builds the tab structure. A tab requested through switchTo before that load completes is
 * parked in afterPageLoaded and run once the load finishes. Tab changes go through trySetContent,
 * which asks for confirmation when the current content has unsaved edits, and then setContent,
 * which creates the content widget and records a history token for the section.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.settings.callbackhook.CallbackHookListView;
import com.calretro.pacs.evo.client.pages.settings.ldap.LdapConfigurationView;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingsSectionId;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPage;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabSelectorItem;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

public class ServerSettingsView extends VerticalTabPage<String> implements SettingsPresenter.SettingsDisplay {

    /**
     * Static, so the list is shared by all instances and replaced by each successful load; it
     * pairs legacy section names with localized labels, in server order.
     */
    static KeyValueList<String, String> sectionList;

    /**
     * Static cache of sections keyed by legacy name; the load and the security refresh add or
     * overwrite entries, and nothing here removes them.
     */
    static Map<String, SettingSection> settings = new HashMap<>();
    /**
     * Legacy name of the last selected tab, which the security callback reads to tell whether the
     * user has moved on.
     */
    private String currentSectionId;
    private VerticalTabPageContent currentContent;

    /**
     * Holds the most recent discard-changes confirmation popup.
     */
    ConfirmationBubblePopup cbp;

    /**
     * Deferred action that runs once the section list has arrived; it is a non-static inner class.
     */
    public abstract class ContentCallback {
        public abstract void onContentLoaded();
    }

    /**
     * Only one pending action is kept, so a later switchTo made before the load ends replaces an
     * earlier one.
     */
    private ContentCallback afterPageLoaded;

    private final App app;

    /**
     * Set only after a successful load; if the load fails it stays false and a parked switchTo
     * never runs.
     */
    boolean initFinished = false;

    public ServerSettingsView(final App app) {
        super(Messages.INSTANCE.MELVILOR_DICOMSRV_TITLE());
        Resources.INSTANCE.cssSettings().ensureInjected();

        this.app = app;

        RPC.GENERAL_SERVICE.getServerSettings(new AsyncCallback<SettingList>() {
            @Override
            public void onSuccess(SettingList result) {
                sectionList = new KeyValueList<>();
                
                for (SimpleEntry<SettingsSectionId, SettingSection> setting : result.getSections()) {
                    // A section with no settings gets neither a tab nor a map entry.
                    if (!setting.getValue().getSettings().isEmpty()) {
                        sectionList.add(setting.getKey().getLegacyName(), setting.getValue().getLocalizedLabel());
                        settings.put(setting.getKey().getLegacyName(), setting.getValue());
                    }
		}
                    
                // The structure is set before initFinished and before the deferred action runs, so
                // the replayed tab switch finds its tab.
                setStructure(sectionList);
                
                initFinished = true;
                
                if (afterPageLoaded != null) {
                    afterPageLoaded.onContentLoaded();
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    @Override
    public void trySetContent(final VerticalTabSelectorItem<String> selector) {
        // Without asking, a page with no content yet, or with content that reports no pending
        // edits, is switched at once.
        if (currentContent != null && !currentContent.canNavigateAway()) {
            cbp = new ConfirmationBubblePopup("Discard unsaved changes on current page", selector);
            cbp.start(selector.getElement(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Confirming discards the edits by replacing the content directly, skipping
                    // the check above.
                    setContent(selector);
                }
            });
        } else {
            setContent(selector);
        }
    }

    protected void setContent(final VerticalTabSelectorItem<String> selector) {
        // Lets the base page handle the selector before this view replaces the content widget.
        super.trySetContent(selector);
        currentSectionId = selector.getType();
        // The LDAP and callback hook tabs get dedicated views instead of the generic form built
        // from the cached section.
        if (ServerSettingsSection.LDAP.equals(selector.getType())) {
            currentContent = new LdapConfigurationView();
            setContentWidget(currentContent);
            // Passing false records the token in browser history without firing a history change
            // event, so this page is not entered again.
            History.newItem(ArgumentTokenizer.getNavString(EPMenuContent.SERVER_SETTINGS.getPrefix(), selector.getType()), false);
        } else if (ServerSettingsSection.CALLBACKHOOK.equals(selector.getType())) {
            currentContent = new CallbackHookListView();
            setContentWidget(currentContent);
            History.newItem(ArgumentTokenizer.getNavString(EPMenuContent.SERVER_SETTINGS.getPrefix(), selector.getType()), false);
        } 
        else if (ServerSettingsSection.SECURITY.getLegacyName().equals(currentSectionId)) {
            // On each selection the security section is fetched again instead of taken from the
            // startup cache, and the widget appears only when the reply arrives.
            RPC.GENERAL_SERVICE.getSecuritySetting(new AsyncCallback<SettingSection>() {
                @Override
                public void onSuccess(SettingSection result) {
                    settings.put (ServerSettingsSection.SECURITY.getLegacyName(), result);
                    // only show it if the user is still on the security tab
                    if (ServerSettingsSection.SECURITY.getLegacyName().equals(currentSectionId)) {
                        currentContent = new ServerSettingsContent(app, settings.get(selector.getType()), RPC.GENERAL_SERVICE);
                        setContentWidget(currentContent);
                        History.newItem(ArgumentTokenizer.getNavString(EPMenuContent.SERVER_SETTINGS.getPrefix(), selector.getType()), false);
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    NotificationManager.exception(caught);
                }
            });
            
        } else {
            // Any other tab builds the generic form from the section cached under its legacy name
            // at load time.
            currentContent = new ServerSettingsContent(app, settings.get(selector.getType()), RPC.GENERAL_SERVICE);
            setContentWidget(currentContent);
            History.newItem(ArgumentTokenizer.getNavString(EPMenuContent.SERVER_SETTINGS.getPrefix(), selector.getType()), false);
        }
    }

    @Override
    public void setSaveHandler(SettingSaveHandler saveHandler) {
    }

    @Override
    public void switchTo(final String actTab) {
        // Before the load completes no tabs exist, so the request is deferred instead of dropped.
        if (initFinished) {
            setContent(actTab);
        } else {
            afterPageLoaded = new ContentCallback() {
                @Override
                public void onContentLoaded() {
                    setContent(actTab);                    
                }
            };
        }
    }

    @Override
    public boolean canNavigateAway() {
        // True while no content has been shown yet.
        return currentContent == null || currentContent.canNavigateAway();
    }

}
