/*
 * Debug logger adding no members to BaseDebugLogger, which it extends with itself as the type
 * argument.
 */
package com.calretro.pacs.services.settings.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

public class SettingsFacadeDebugLogger extends BaseDebugLogger<SettingsFacadeDebugLogger> {}
