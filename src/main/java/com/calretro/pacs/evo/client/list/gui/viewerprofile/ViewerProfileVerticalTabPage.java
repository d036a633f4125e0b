/*
 * Builds the vertical tab page with two sections, profile copy and profile backup. Both views are
 * created once in the constructor and are swapped into the content area when a tab is selected.
 * The backup view is reloaded each time its tab is shown. The copy view loads its own data when it
 * is built and keeps its state between tab switches.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPage;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabSelectorItem;

public class ViewerProfileVerticalTabPage extends VerticalTabPage<ViewerProfileSectionsEnum> {

    private ViewerProfileCopyView profileCopyView;
    private ViewerProfileBackupView profileBackupView;

    public ViewerProfileVerticalTabPage(String sourceId, UserType sourceType, String primaryGroupId) {
        super(null);

        profileCopyView = new ViewerProfileCopyView(sourceId, sourceType, primaryGroupId);
        profileBackupView = new ViewerProfileBackupView(sourceId, sourceType, primaryGroupId);

        KeyValueList<ViewerProfileSectionsEnum, String> sectionList = new KeyValueList<ViewerProfileSectionsEnum, String>();
        sectionList.add(ViewerProfileSectionsEnum.PROFILE_COPY, Messages.INSTANCE.VIEWERPROFILE_COPY());
        sectionList.add(ViewerProfileSectionsEnum.PROFILE_BACKUP, Messages.INSTANCE.VIEWERPROFILE_BACKUP());

        // Registers the two sections with their localized titles, in the order they are listed.
        setStructure(sectionList);
    }

    @Override
    public void trySetContent(VerticalTabSelectorItem<ViewerProfileSectionsEnum> selectedItem) {
        // The base handling runs before the content is replaced.
        super.trySetContent(selectedItem);
        switch (selectedItem.getType()) {
            case PROFILE_COPY:
                setContentWidget(profileCopyView);
            break;
            case PROFILE_BACKUP:
                setContentWidget(profileBackupView);
                // Reloads the backup view on every selection so it shows the current server state.
                profileBackupView.refresh();
            break;
            default:
                // Any other key gets an empty page captioned with its name.
                VerticalTabPageContent vtbc = new VerticalTabPageContent();
                vtbc.setCaption(selectedItem.getType().toString() +  " test");
                setContentWidget(vtbc);
            break;
        }
    }

    /**
     * Sets the element's inline CSS height in pixels.
     */
    public void setHeight(int height) {
        getElement().getStyle().setPropertyPx("height", height);
    }
}
