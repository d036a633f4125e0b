/*
 * Adds nothing to BaseDebugLogger; its type argument names itself, giving TaskdFacadeDebug a
 * logger type of its own.
 */
package com.calretro.pacs.common.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

public class TaskdFacadeDebugLogger extends BaseDebugLogger<TaskdFacadeDebugLogger> {

}
