/*
 * Publishes a cloud sync facade over RMI: the publisher receives a server object bound to the
 * facade given at construction, registered under a fixed name.
 */
package com.calretro.pacs.services.cloudsync.service;

import com.calretro.pacs.connector.Exporter;
import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;
import com.calretro.pacs.services.cloudsync.client.interfaces.rmi.CloudSyncFacadeRMIServer;

import java.rmi.Remote;

public class CloudSyncExporter implements Exporter<CloudSyncFacade> {
    private CloudSyncFacade facade;

    public CloudSyncExporter(CloudSyncFacade facade){
        this.facade = facade;
    }

    @Override
    public Remote createRMIImpl() {
        return new CloudSyncFacadeRMIServer(facade);
    }

    @Override
    public String getRegistryName() {
        return "CloudSyncFacade";
    }
}
