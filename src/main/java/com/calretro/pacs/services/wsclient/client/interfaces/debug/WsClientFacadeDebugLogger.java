/*
 * Typed logger for WsClientFacadeDebug, with all behaviour inherited from BaseDebugLogger.
 */
package com.calretro.pacs.services.wsclient.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

public class WsClientFacadeDebugLogger extends BaseDebugLogger<WsClientFacadeDebugLogger> {

}
