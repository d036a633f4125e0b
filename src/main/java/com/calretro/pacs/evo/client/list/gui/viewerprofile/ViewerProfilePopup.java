/*
 * Shows a popup holding the viewer profile tab page for a given id and type. The constructor makes
 * sure the needed stylesheets are injected, keeps the popup open after confirming, and adds the
 * tab page. The title uses the name when one is given and the id otherwise. init reports the load
 * to the callback, sizes the page to the notification height limit and hides the popup's own
 * confirm button.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class ViewerProfilePopup extends BasePopup {

    private ViewerProfileVerticalTabPage view;
    private String id;
    private String name = null;

    /**
     * Passes null for name and group, so the title falls back to the id-only text and the views
     * get no primary group.
     */
    public ViewerProfilePopup(BasePanel basePanel, String id, UserType type) {
        this(basePanel, id, null, null, type);
    }


    public ViewerProfilePopup(BasePanel basePanel, String id, String name, String group, UserType type) {
        // The stylesheets are injected before any widget is built, so their classes apply from the
        // first render.
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        Resources.INSTANCE.cssTopBar().ensureInjected();
        Resources.INSTANCE.cssList().ensureInjected();
        com.calretro.pacs.modules.gwt.nyui.client.resources.Resources.INSTANCE.cssVerticalTabPage().ensureInjected();
        com.calretro.pacs.evo.client.list.gui.viewerprofile.resources.Resources.INSTANCE.cssViewerProfile().ensureInjected();

        this.id = id;
        this.name = name;

        // Keeps the popup open after confirming.
        confirmButtonParams.autoClose = false;

        makeContents(id, type, group);
    }

    @Override
    public String getTitleText() {
        if (name != null && !name.isEmpty()) {
            return Messages.INSTANCE.VIEWERPROFILE_TITLE(name, id);
        } else {
            return Messages.INSTANCE.VIEWERPROFILE_TITLE_NONAME(id);
        }
    }

    @Override
    public void init() {
            loadCompleted = true;
            if (callback != null) {
                callback.onSuccess(notf);
            }

            // The page height is capped at the notification widget height limit, in pixels.
            int maxHeight = NotificationManager.getNotificationWidgetHeightLimit();

            view.setHeight(maxHeight);
            // The popup's own confirm button is hidden.
            confirmButton.setVisible(false);
    }

    private void makeContents(String sourceId, UserType sourceType, String sourcePrimaryGroupId) {
        // The group argument becomes the primary group id of the copy and backup views.
        view = new ViewerProfileVerticalTabPage(sourceId, sourceType, sourcePrimaryGroupId);
        add(view);
    }
}
