/*
 * Supplies the licensing facade in three forms: one set locally through setLocal, an RMI client
 * for a remote host and port, or a debug wrapper that logs calls made to another facade. getLocal
 * returns null until setLocal has been called.
 */
package com.calretro.pacs.services.licensing.client;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.licensing.client.interfaces.debug.LicensingFacadeDebug;
import com.calretro.pacs.services.licensing.client.interfaces.rmi.LicensingFacadeRMIClient;

public class LicensingCaller implements Caller<LicensingFacade> {
    private LicensingFacade licensingFacade = null;

    public void setLocal(LicensingFacade licensingFacade){
        this.licensingFacade = licensingFacade;
    }

    public ModuleType getModuleType() {
        return ModuleType.LICENSING;
    }

    @Override
    public LicensingFacade getLocal() { return licensingFacade; }

    @Override
    public LicensingFacade createRemoteFacade(int locality, String remoteHost, int remotePort, boolean secure) {
        // The client looks up the remote object on this host and port under the registry name of
        // LicensingFacadeRMI.
        return new LicensingFacadeRMIClient(remoteHost, remotePort);
    }

    @Override
    public LicensingFacade createDebugFacade(LicensingFacade facade) {
        return new LicensingFacadeDebug(facade);
    }

}
