/*
 * Lists the device kinds, each with a one-character code, a label and the DicomService set that is
 * mandatory for it. A static map links three two-sided pairs: child and parent, backup target and
 * source, and media creator and media PACS. getInvertedDeviceType returns the counterpart from
 * that map, and null for every other type. Lookups by code string or by constant name fall back to
 * UNKNOWN instead of null, and isMandatory tests membership in the type's set.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DeviceType {
	BACKUP_SOURCE('S', "Backup Source", EnumSet.of(DicomService.StrU)),
	BACKUP_TARGET('B', "Backup Target", EnumSet.of(DicomService.StrU, DicomService.StrP)),			
	CHILD('C', "Child", EnumSet.of(DicomService.StrU, DicomService.StrP, DicomService.QR_U)),		
	DICOM('D', "Dicom", EnumSet.noneOf(DicomService.class)),			
	ORIGIN('O', "Origin", EnumSet.noneOf(DicomService.class)),
	MEDIA_CREATOR('M', "Media Creator", EnumSet.of(DicomService.StrP, DicomService.QR_U)),	
	MEDIA_PACS('A', "Media PACS", EnumSet.of(DicomService.StrU, DicomService.QR_P)),	
	PARENT('P', "Parent", EnumSet.of(DicomService.StrU, DicomService.StrP, DicomService.QR_U, DicomService.AFwd)),		
	REPLICA('R', "Replica", EnumSet.noneOf(DicomService.class)),			
	VIEWER('V', "Viewer", EnumSet.noneOf(DicomService.class)),
	WEB_SERVICE('W', "Web service", EnumSet.noneOf(DicomService.class)),
	GCP_DICOM_STORE('G', "GCP DICOM Store", EnumSet.noneOf(DicomService.class)),
	GCP_STORAGE_BUCKET('K', "GCP Storage Bucket", EnumSet.noneOf(DicomService.class)),
	CLOUD('L', "Cloud", EnumSet.noneOf(DicomService.class)),
	
	UNKNOWN('-', "Unknown", EnumSet.noneOf(DicomService.class));
	
	/**
	 * Filled in the static block, which runs after every constant is constructed, so the
	 * constructor cannot use this map.
	 */
	private static final Map<DeviceType, DeviceType> DEV_TYPE_INVERTER = new HashMap<DeviceType, DeviceType>();
	static {
		DEV_TYPE_INVERTER.put(CHILD,  PARENT);
		DEV_TYPE_INVERTER.put(PARENT, CHILD);
		DEV_TYPE_INVERTER.put(BACKUP_TARGET, BACKUP_SOURCE);
		DEV_TYPE_INVERTER.put(BACKUP_SOURCE, BACKUP_TARGET);
		DEV_TYPE_INVERTER.put(MEDIA_CREATOR, MEDIA_PACS);
		DEV_TYPE_INVERTER.put(MEDIA_PACS, MEDIA_CREATOR);
	}
	
	public static DeviceType getInvertedDeviceType(DeviceType deviceType) {
		return DEV_TYPE_INVERTER.get(deviceType);
	}
	
	private char code;
	private String codeStr;
	private String label;
	private EnumSet<DicomService> services;
	
	DeviceType(char code, String label, EnumSet<DicomService> services){
		this.code = code;
		this.label = label;
		// Kept as a String so getByCodeStr can compare it directly against its argument.
		this.codeStr = String.valueOf(code);
		this.services = services;
	}

	public char getCode() {
		return code;
	}

	public String getCodeStr(){
		return codeStr;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Returns the stored EnumSet itself, which is shared by all users of the constant, so callers
	 * must not modify it.
	 */
	public EnumSet<DicomService> getMandatoryServices(){
		return this.services;
	}
	
	/**
	 * Determines whether a service is mandatory for this device type.
	 * @param ds The Dicom service to check
	 * @return True if the service is mandatory for this device type
	 */
	public boolean isMandatory(DicomService ds) {
		if (ds == null){
			return false;
		} else {
			return this.services.contains(ds);
		}
	}
	
	/**
	 * Resolves the code first. If that yields null, the null check in the other overload makes the
	 * answer false.
	 */
	public boolean isMandatory(String serviceCode) {
		final DicomService ds = DicomService.getByServiceCode(serviceCode);
		
		return this.isMandatory(ds);
	}

	/**
	 * Compares against each one-character code: "P" gives PARENT, while "p", null or an unknown
	 * code gives UNKNOWN. "-", UNKNOWN's own code, also gives UNKNOWN.
	 */
	public static DeviceType getByCodeStr(String s) {
        for (DeviceType dt : DeviceType.values()) {
            if (dt.getCodeStr().equals(s)) {
                return dt;
            }
        }

        return DeviceType.UNKNOWN;
    }

    public static DeviceType getByName(String s) {
        for (DeviceType dt : DeviceType.values()) {
            if (dt.name().equals(s)) {
                return dt;
            }
        }

        return DeviceType.UNKNOWN;
    }
}
