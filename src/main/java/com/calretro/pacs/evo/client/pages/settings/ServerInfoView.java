/*
 * Vertical tab page listing the server-information sections. The constructor requests them over
 * RPC; on success it fills the tab structure and the section map, marks initialization done and
 * runs any pending switch. A switchTo that arrives earlier is stored in afterPageLoaded. Each
 * selected tab gets a fresh ServerInfoContent built from the section stored under its id.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingsSectionId;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPage;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabSelectorItem;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

public class ServerInfoView extends VerticalTabPage<String> implements ServerInfoPresenter.ServerInfoDisplay {
    private abstract class ContentCallback {
        public abstract void onContentLoaded();
    }

    /**
     * Both collections are static and shared by all instances; the list is recreated on each
     * successful load, while the map is never cleared, so entries are only overwritten by key.
     */
    static KeyValueList<String, String> sectionList;
    static Map<String, SettingSection> settings = new HashMap<String, SettingSection>();
    private final App app;
    /**
     * Set only in onSuccess; if the RPC fails it stays false and a deferred switch never runs.
     */
    private boolean initFinished = false;
    /**
     * Holds at most one pending switch; a later switchTo before loading finishes replaces the
     * earlier one.
     */
    private ContentCallback afterPageLoaded;

    public ServerInfoView(final App app) {
        super(Messages.INSTANCE.MELVILOR_SRVINFO_TITLE());
        this.app = app;
        Resources.INSTANCE.cssSettings().ensureInjected();
        RPC.GENERAL_SERVICE.getServerInfo(new AsyncCallback<SettingList>() {
            @Override
            public void onSuccess(SettingList result) {
                sectionList = new KeyValueList<String, String>();
                for (SimpleEntry<SettingsSectionId, SettingSection> setting : result.getSections()) {
                    sectionList.add(setting.getKey().getLegacyName(), setting.getValue().getLocalizedLabel());
                    settings.put(setting.getKey().getLegacyName(), setting.getValue());
                }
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
    public void trySetContent(VerticalTabSelectorItem<String> selector) {
        super.trySetContent(selector);
        // The section is looked up by the selector's type; a key not in the map passes null to the
        // constructor.
        setContentWidget(new ServerInfoContent(app, settings.get(selector.getType())));
    }

    @Override
    public void switchTo(final String actTab) {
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
}
