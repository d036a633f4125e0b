/*
 * Callbacks for the actions offered on a device; ping also receives the button that triggered it,
 * so the handler can act on that button.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;

public interface DeviceOperationHandler
{
	void onDeviceEnable ( BaseDevice device );

	void onDeviceDelete ( BaseDevice device );

	void onDeviceEdit ( BaseDevice device );

    void onDevicePing ( BaseDevice device, ImageButton button );
}
