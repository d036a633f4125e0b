/*
 * Lists device elements usable wherever a ValidationElement is expected.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.exception.validation.ValidationElement;

public enum DeviceValidationElement implements ValidationElement
{
	DEVICEID,
	COERCION,
	AETITLE,
	COERCIONOUT,
	HOSTNAME;
}
