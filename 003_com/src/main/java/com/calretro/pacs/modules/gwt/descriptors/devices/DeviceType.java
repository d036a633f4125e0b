/*
 * Enumerates device roles, each with a one-character code, a display label and the set of
 * DicomService values it must support. getByCodeStr maps a code back to a role and falls back to
 * UNKNOWN. A static table pairs each role with its opposite, and isMandatory checks a service
 * against the role's set.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DeviceType
{
    BACKUP_SOURCE('S', "Backup Source", EnumSet.of(DicomService.StrU)),
    BACKUP_TARGET('B', "Backup Target", EnumSet.of(DicomService.StrU, DicomService.StrP)),
    CHILD('C', "Child", EnumSet.of(DicomService.StrU, DicomService.StrP, DicomService.QR_U)),
    DICOM('D', "Dicom", EnumSet.noneOf(DicomService.class)),
    MEDIA_CREATOR('M', "Media Creator", EnumSet.of(DicomService.StrP, DicomService.QR_U)),
    MEDIA_PACS('A', "Media PACS", EnumSet.of(DicomService.StrU, DicomService.QR_P)),
    PARENT('P', "Parent", EnumSet.of(DicomService.StrU, DicomService.StrP, DicomService.QR_U, DicomService.AFwd)),
	VIEWER('V', "Viewer", EnumSet.noneOf(DicomService.class)),
	WEB_SERVICE('W', "Web service", EnumSet.noneOf(DicomService.class)),
	UNKNOWN('-', "Unknown", EnumSet.noneOf(DicomService.class));

    /**
     * Holds three symmetric pairs with both directions stored; the static block runs after every
     * constant exists, so no key is null.
     */
    private final static Map<DeviceType, DeviceType> DEV_TYPE_INVERTER;
    static
    {
        DEV_TYPE_INVERTER = new HashMap<DeviceType, DeviceType>();
        DEV_TYPE_INVERTER.put(CHILD, PARENT);
        DEV_TYPE_INVERTER.put(PARENT, CHILD);
        DEV_TYPE_INVERTER.put(BACKUP_TARGET, BACKUP_SOURCE);
        DEV_TYPE_INVERTER.put(BACKUP_SOURCE, BACKUP_TARGET);
        DEV_TYPE_INVERTER.put(MEDIA_CREATOR, MEDIA_PACS);
        DEV_TYPE_INVERTER.put(MEDIA_PACS, MEDIA_CREATOR);
    }

    public static DeviceType getInvertedDeviceType(DeviceType deviceType)
    {
        // Returns null for types outside the three pairs, such as VIEWER or UNKNOWN, and for a
        // null argument.
        return DEV_TYPE_INVERTER.get(deviceType);
    }

    private char code;
    private String codeStr;
    private String label;
    private EnumSet<DicomService> services;

    DeviceType(char code, String label, EnumSet<DicomService> services)
    {
        this.code = code;
        this.label = label;
        this.codeStr = String.valueOf(code);
        this.services = services;
    }

    public char getCode()
    {
        return code;
    }

    public String getCodeStr()
    {
        return codeStr;
    }

    public String getLabel()
    {
        return label;
    }

    public EnumSet<DicomService> getMandatoryServices()
    {
        // Returns the constant's own set rather than a copy, so a change made through it would
        // alter the role for every later caller.
        return services;
    }

    public boolean isMandatory(DicomService service)
    {
        return service == null ? false : services.contains(service);
    }

    public boolean isMandatory(String serviceCode)
    {
        return isMandatory(DicomService.getByServiceCode(serviceCode));
    }
    
    public static DeviceType getByCodeStr(String s)
    {
    	// Linear scan in declaration order: getByCodeStr("P") returns PARENT, while null or "X"
    	// matches nothing and falls through to UNKNOWN.
    	for(DeviceType t : values())
    	{
    		if(t.getCodeStr().equals(s))
    			return t;
    	}
    	
    	return DeviceType.UNKNOWN;
    }
}
