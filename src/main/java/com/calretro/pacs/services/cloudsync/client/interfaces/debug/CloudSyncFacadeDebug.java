/*
 * Wraps another CloudSyncFacade so that each call is logged through a DebugLogger scope, which is
 * opened before delegating and closed by try-with-resources once the call returns or throws.
 */
package com.calretro.pacs.services.cloudsync.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;

public class CloudSyncFacadeDebug implements CloudSyncFacade {

    private CloudSyncFacade facade;

    public CloudSyncFacadeDebug(CloudSyncFacade CloudSyncFacade) {
        this.facade = CloudSyncFacade;
    }

    @Override
    public void startListeningToCloud() {
        // The inner catch runs before the logger is closed, so a failure is recorded while the
        // call's scope is still open.
        try (CloudSyncFacadeDebugLogger p = DebugLogger.Get(CloudSyncFacadeDebugLogger.class).method("CloudSyncFacade.startListeningToCloud").call()) {
            try {
                facade.startListeningToCloud();
            } catch (Throwable ex) {
                // Records the failure, then rethrows the same throwable. The rethrow compiles
                // without a throws clause because the delegate declares no checked exceptions.
                p.exception(ex);
                throw ex;
            }
        }
    }

    @Override
    public void stopListeningToCloud() {
        try (CloudSyncFacadeDebugLogger p = DebugLogger.Get(CloudSyncFacadeDebugLogger.class).method("CloudSyncFacade.stopListeningToCloud").call()) {
            try {
                facade.stopListeningToCloud();
            } catch (Throwable ex) {
                p.exception(ex);
                throw ex;
            }
        }
    }
}
