/*
 * Hands out AkacFacade instances to the connector. It always returns the one Akac created with
 * this caller: an RMI request gets that same local object, and debug wrapping returns the given
 * facade unchanged.
 */
package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.akac.Akac;

public class AkacCaller implements Caller<AkacFacade> {

    private AkacFacade akacFacade = new Akac();

    public ModuleType getModuleType() {
        return ModuleType.AKAC;
    }

    @Override
    public AkacFacade getLocal() {
        return akacFacade;
    }

    @Override
    public AkacFacade createRmiFacade(String rmiRegistryHost, int rmiRegistryPort) {
        // no RMI facade; the local instance is used
        return getLocal();
    }

    @Override
    public AkacFacade createDebugFacade(AkacFacade facade) {
        return facade;
    }
}
