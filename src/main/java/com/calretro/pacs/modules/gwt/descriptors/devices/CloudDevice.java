/*
 * Describes a device fixed to the CLOUD type that carries one mutable URL string.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public class CloudDevice extends BaseServiceDevice {
    private static final long serialVersionUID = 1L;

    protected String url;

    public CloudDevice() {
        // The URL stays null until setUrl is called; nothing here checks it.
        super(DeviceType.CLOUD);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
