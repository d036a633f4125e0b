package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.connector.Exporter;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.hermes.client.interfaces.rmi.HermesFacadeRMIServer;

import java.rmi.Remote;

/**
 * Exporter for Hermes
 */
public class HermesExporter implements Exporter<HermesFacade> {

    private HermesFacade facade;

    public HermesExporter(HermesFacade facade)
    {
        this.facade=facade;
    }

    /**
     * Creates an RMI interface to be used by the registry
     * @return A remote impl object
     */
    @Override
    public Remote createRMIImpl() {
        return new HermesFacadeRMIServer(this.facade);
    }

    /**
     * Returns the name affixed to the facade
     * @return The name
     */
    @Override
    public String getRegistryName() {
        return "HermesFacade";
    }
}
