/*
 * Device typed VIEWER whose only data of its own is a station identifier, null until setStationId
 * stores one.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

/**
 * Class representing viewer devices.
 */
public class ViewerDevice extends BaseDevice {
  private static final long serialVersionUID = 1L;

  protected String stationId;

  public ViewerDevice() {
    super(DeviceType.VIEWER);
  }

  public String getStationId() {
    return stationId;
  }

  public void setStationId(String worklistStationId) {
    this.stationId = worklistStationId;
  }
}
