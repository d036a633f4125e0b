/*
 * A device record of type Viewer that adds only a station id to the BaseDevice data. stationId
 * stays null until setStationId is called.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

public class ViewerDevice extends BaseDevice {

    private static final long serialVersionUID = 1L;
    
    protected String stationId;

    public ViewerDevice() {
        super(DeviceType.Viewer);
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
