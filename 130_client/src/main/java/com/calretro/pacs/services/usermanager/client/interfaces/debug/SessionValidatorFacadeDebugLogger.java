/*
 * Defines a debug logger that adds nothing and inherits everything from BaseDebugLogger.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

/**
 * Passes itself as the base's type argument.
 */
public class SessionValidatorFacadeDebugLogger extends BaseDebugLogger<SessionValidatorFacadeDebugLogger> {

}
