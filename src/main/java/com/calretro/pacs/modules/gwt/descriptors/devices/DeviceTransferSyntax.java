/*
 * Pairs seven DICOM transfer syntax UIDs with display labels, and maps a UID back to its constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public enum DeviceTransferSyntax {
	LITTLE_ENDIAN_EXPLICIT("1.2.840.10008.1.2.1", "Little Endian Explicit"),
	EXPLICIT_VR_BIG_ENDIAN("1.2.840.10008.1.2.2", "Explicit VR Big Endian"),
	JPEG_BASELINE_PROCESS_1("1.2.840.10008.1.2.4.50", "JPEG Baseline Process 1"),
	JPEG_LOSSLESS("1.2.840.10008.1.2.4.57", "JPEG Lossless"),
	JPEG_2000_LOSSLESS_ONLY("1.2.840.10008.1.2.4.90", "JPEG 2000 Lossless Only"),
	JPEG_2000("1.2.840.10008.1.2.4.91", "JPEG 2000"),
	RLE_LOSSLESS("1.2.840.10008.1.2.5", "RLE Lossless");
	
	private final String value;
	private final String displayName;

	private DeviceTransferSyntax(String value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Exact string match on the UID in declaration order, so "1.2.840.10008.1.2.4.91" gives
	 * JPEG_2000. A UID not in the list, or null, returns null, so callers must handle a missing
	 * match.
	 */
	public static DeviceTransferSyntax getDeviceTransferSyntax(String value) {
		for (final DeviceTransferSyntax ss : DeviceTransferSyntax.values()) {
			if (ss.getValue().equals(value)) {
				return ss;
			}
		}
		
		return null;
	}
}
