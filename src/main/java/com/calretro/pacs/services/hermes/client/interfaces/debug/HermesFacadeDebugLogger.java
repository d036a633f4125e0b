package com.calretro.pacs.services.hermes.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

/**
 * Binds BaseDebugLogger's self type so chained calls return HermesFacadeDebugLogger.
 */
public class HermesFacadeDebugLogger extends BaseDebugLogger<HermesFacadeDebugLogger>
{
}
