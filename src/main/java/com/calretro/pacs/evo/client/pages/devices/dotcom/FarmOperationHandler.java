/*
 * Callback the farm list uses to report that the user asked to enable or disable one farm server.
 */
package com.calretro.pacs.evo.client.pages.devices.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.FarmServer;

public interface FarmOperationHandler {

    public abstract void onDeviceEnable(FarmServer device);

}
