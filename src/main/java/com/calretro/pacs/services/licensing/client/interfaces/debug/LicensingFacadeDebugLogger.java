/*
 * Licensing-specific logger type, with all behaviour inherited from BaseDebugLogger.
 */
package com.calretro.pacs.services.licensing.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

public class LicensingFacadeDebugLogger extends BaseDebugLogger<LicensingFacadeDebugLogger> {

}
