/*
 * Decorator that wraps another SessionValidatorFacade and logs each check call. The method name
 * and envelope are recorded on a debug logger before the wrapped facade runs. The result or thrown
 * error is then recorded and passed back unchanged.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;

public class SessionValidatorFacadeDebug implements SessionValidatorFacade {
    
    private SessionValidatorFacade facade;
    
    public SessionValidatorFacadeDebug(SessionValidatorFacade facade) {
        this.facade = facade;
    }

    @Override
    public Session check(Envelope envelope) throws SessionException {
        try(UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("SessionValidatorFacade.check").param(envelope).call()) {
            try {
                Session ret = this.facade.check(envelope);
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                // Rethrowing the caught Throwable compiles with only SessionException declared,
                // because Java rethrows it with its precise type. The try-with-resources still
                // closes the logger on this path.
                throw th;
            }
        } 
    }
    

}
