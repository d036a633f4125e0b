/*
 * Callbacks that the router list view invokes for a row's router.
 */
package com.calretro.pacs.evo.client.pages.devices.router;

import com.calretro.pacs.modules.gwt.descriptors.devices.Router;

public interface RouterOperationHandler {
	public void onRouterEdit(Router router);
	public void onRouterDelete(Router router);
}
