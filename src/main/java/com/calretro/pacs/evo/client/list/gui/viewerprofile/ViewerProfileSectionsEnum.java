package com.calretro.pacs.evo.client.list.gui.viewerprofile;

/**
 * Keys of the tab page's sections, one vertical tab each.
 */
public enum ViewerProfileSectionsEnum {
    PROFILE_COPY,
    PROFILE_BACKUP;
}
