/*
 * Supplies the CLOUDSYNC module's three ways to reach a CloudSyncFacade: a local instance set from
 * outside, a remote RMI client built from a host and port, and a debug wrapper around any facade
 * it is given.
 */
package com.calretro.pacs.services.cloudsync.client;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;
import com.calretro.pacs.services.cloudsync.client.interfaces.debug.CloudSyncFacadeDebug;
import com.calretro.pacs.services.cloudsync.client.interfaces.rmi.CloudSyncFacadeRMIClient;

public class CloudSyncCaller implements Caller<CloudSyncFacade> {

    /**
     * Stays null until setLocal is called, so getLocal returns null before that.
     */
    private CloudSyncFacade cloudSyncFacade = null;

    public void setLocal(CloudSyncFacade cloudSyncFacade) {
        this.cloudSyncFacade = cloudSyncFacade;
    }

    public ModuleType getModuleType() {
        return ModuleType.CLOUDSYNC;
    }

    @Override
    public CloudSyncFacade getLocal() {
        return cloudSyncFacade;
    }

    @Override
    public CloudSyncFacade createRemoteFacade(int configurationVersion, String serviceHost, int servicePort, boolean isSSL) {
        // Only host and port reach the RMI client; the configuration version and SSL flag are not
        // passed on.
        return new CloudSyncFacadeRMIClient(serviceHost, servicePort);
    }

    @Override
    public CloudSyncFacade createDebugFacade(CloudSyncFacade target) {
        return new CloudSyncFacadeDebug(target);
    }
}
