/*
 * Adapts a user manager facade for RMIPublisher. createRMIImpl wraps the facade in
 * UserManagerFacadeRMIServer, and getRegistryName supplies the name "UserManagerFacade".
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.connector.Exporter;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.rmi.UserManagerFacadeRMIServer;

import java.rmi.Remote;

public class UserManagerExporter implements Exporter<UserManagerFacade>
{
    private UserManagerFacade facade;

    public UserManagerExporter(UserManagerFacade facade)
    {
        this.facade = facade;
    }

    @Override
    public Remote createRMIImpl()
    {
        return new UserManagerFacadeRMIServer(facade);
    }

    @Override
    public String getRegistryName()
    {
        // Clients must look up this exact string.
        return "UserManagerFacade";
    }
}
