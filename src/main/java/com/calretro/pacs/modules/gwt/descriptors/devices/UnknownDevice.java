/*
 * Device typed UNKNOWN that keeps the reported type as a raw string in deviceType, which stays
 * null until setDeviceType is called.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

/**
 * Class representing unknown devices.
 */
public class UnknownDevice extends BaseDevice {
  private static final long serialVersionUID = 1L;

  private String deviceType;

  public UnknownDevice() {
    super(DeviceType.UNKNOWN);
  }

  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }
}
