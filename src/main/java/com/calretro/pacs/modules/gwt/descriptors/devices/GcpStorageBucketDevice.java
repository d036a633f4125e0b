package com.calretro.pacs.modules.gwt.descriptors.devices;

/**
 * A Google Cloud Storage bucket used as a device.
 */
public class GcpStorageBucketDevice extends BaseServiceDevice {
    private static final long serialVersionUID = 1L;

    public GcpStorageBucketDevice() {
        super(DeviceType.GCP_STORAGE_BUCKET);
    }
}
