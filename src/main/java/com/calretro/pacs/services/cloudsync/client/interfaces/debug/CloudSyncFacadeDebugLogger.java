/*
 * Gives the cloud-sync debug wrapper its own logger type; its behaviour is inherited from
 * BaseDebugLogger.
 */
package com.calretro.pacs.services.cloudsync.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

public class CloudSyncFacadeDebugLogger extends BaseDebugLogger<CloudSyncFacadeDebugLogger> {
}
