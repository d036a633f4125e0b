/*
 * Starts the user manager: it requires a private key in KeyManager, creates a UserManager facade
 * and wraps it in a debug facade when connector tracing is on. It then registers the facade as the
 * local caller and exports it over RMI. Stopping does nothing, and the instance start and stop
 * just call the static methods.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.debug.UserManagerFacadeDebug;

/**
 * This class is responsible for starting up the user manager service.
 *
 */
public class UserManagerService extends Service {

    public static void Start() throws Exception {
		// The check runs before anything is created or exported, so a missing key aborts startup
		// with ConnectorConfigException.
		if(null == KeyManager.getInstance().getPrivateKey()) {
			throw new ConnectorConfigException("No private key found in KeyManager!");
		}

        UserManagerFacade facade = new UserManager();

        if(Connector.isTracing())
        	facade = new UserManagerFacadeDebug(facade);

        UserManagerFacade.Caller.setLocal(facade);
        RMIPublisher.getInstance().export(new UserManagerExporter(facade));
    }

    public static void Stop() {
    }

    public void start() throws Exception {
        Start();
    }

    public void stop() throws Exception {
        Stop();
    }

    public ModuleType getType() {
        return ModuleType.USERMANAGER;
    }
}
