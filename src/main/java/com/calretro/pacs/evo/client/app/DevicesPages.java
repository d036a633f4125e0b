/*
 * Lists the device administration pages, each with an optional category and a localized label that
 * is read from Messages when the enum is initialised; a vertical tab page can group the pages by
 * getCategory.
 */
package com.calretro.pacs.evo.client.app;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.HasCategories;

public enum DevicesPages implements HasCategories {
    /**
     * A null group leaves these three pages without a category, while pages that share a group
     * string, such as the two DICOM Settings entries, fall under the same category.
     */
    Devices(null, Messages.INSTANCE.EPSERV_DEVICES_DEVICES()),
    Categories(null, Messages.INSTANCE.EPSERV_DEVICES_CATEGORIES()),
    Farm(null, Messages.INSTANCE.EPSERV_DEVICES_FARM()),
    DicomServices("DICOM Settings", Messages.INSTANCE.EPSERV_DEVICES_DICOMSERVICES()),
    DicomPrinterConfig("DICOM Settings", Messages.INSTANCE.EPSERV_DEVICES_DICOMPRINTERCONFIG()),
    PrecedingGlobalData("Global Coercion", Messages.INSTANCE.EPSERV_DEVICES_PRECEDINGGLOBALDATA()),
    TrailingGlobalData("Global Coercion", Messages.INSTANCE.EPSERV_DEVICES_TRAILINGGLOBALDATA()),
    PrecedingOutGlobalData("Global Coercion", Messages.INSTANCE.EPSERV_DEVICES_OUTPRECEDINGGLOBALDATA()),
    TrailingOutGlobalData("Global Coercion", Messages.INSTANCE.EPSERV_DEVICES_OUTTRAILINGGLOBALDATA()),
    ViewerGlobalData("Global Coercion", Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DATA_COERCION_RULES()),
    ;

    private String groupLabel;
    private String localizedLabel;

    @Override
    public String getCategory() {
	return groupLabel;
    }
    @Override
    public String getLocalizedLabel() {
	return localizedLabel;
    }

    /**
     * The group string is returned as is by getCategory, so the spelling must match exactly for
     * pages to group together.
     */
    private DevicesPages(String group, String localizedLabel) {
	this.groupLabel = group;
	this.localizedLabel = localizedLabel;
    }

}
