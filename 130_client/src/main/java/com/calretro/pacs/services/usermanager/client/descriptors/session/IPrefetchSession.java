/*
 * Marker type for prefetch sessions that adds nothing to the viewer contract.
 */
package com.calretro.pacs.services.usermanager.client.descriptors.session;

public interface IPrefetchSession extends IViewerSession{

}
