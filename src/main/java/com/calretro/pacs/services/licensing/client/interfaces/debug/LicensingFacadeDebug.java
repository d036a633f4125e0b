/*
 * Wraps another LicensingFacade so that each call is logged. A logger records the method name and
 * its parameters, the call is passed to the wrapped facade, and any throwable is logged and then
 * rethrown unchanged.
 */
package com.calretro.pacs.services.licensing.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;

public class LicensingFacadeDebug implements LicensingFacade {

    private LicensingFacade facade;

    public LicensingFacadeDebug(LicensingFacade facade) {
        this.facade = facade;
    }

    @Override
    public void validateUserCreation(int addedUsers) throws LicenseException {
        // The logger is closed by try-with-resources when the call ends, whether it returns or
        // throws.
        try (LicensingFacadeDebugLogger logger = DebugLogger.Get(LicensingFacadeDebugLogger.class)
                .method("LicensingFacade.validateUserCreation")
                .param(addedUsers)
                .call()) {
            try {
                facade.validateUserCreation(addedUsers);
            } catch (Throwable e) {
                logger.exception(e);
                // Rethrowing a Throwable compiles because precise rethrow narrows it to what the
                // delegate can throw: LicenseException or unchecked throwables.
                throw e;
            }
        }
    }

    @Override
    public void checkLicense() throws LicenseException {
        try (LicensingFacadeDebugLogger logger = DebugLogger.Get(LicensingFacadeDebugLogger.class)
                .method("LicensingFacade.checkLicense")
                .call()) {
            try {
                facade.checkLicense();
            } catch (Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }
}
