/*
 * Brings the user manager module up and exposes it locally and over RMI. Start reads the key
 * manager from UserManagerFacade.Caller and refuses to continue without a private key. It then
 * builds a UserManager, wraps it in a debug facade when connector tracing is on, registers it as
 * the local facade and exports it through UserManagerExporter. The instance start and stop just
 * call the static Start and Stop, so the Service lifecycle and Standalone run the same path. Stop
 * does nothing.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.usermanager.client.KeyManager;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.debug.UserManagerFacadeDebug;

public class UserManagerService extends Service
{
    public static void Start() throws Exception
    {

        KeyManager keyManager = UserManagerFacade.Caller.getKeyManager();
        // Checked before anything is built or exported, so a missing key aborts startup with
        // nothing registered.
        if(null == keyManager.getPrivateKey())
        {
            throw new ConnectorConfigException("No private key found in KeyManager!");
        }
        UserManagerFacade um = new UserManager(keyManager);
        // add debug wrappers
        if(Connector.isTracing())
        {
           um = new UserManagerFacadeDebug(um);
        }

        // The local registration and the RMI export get the same object, so both see the debug
        // wrapper when tracing is on.
        UserManagerFacade.Caller.setLocal(um);
        RMIPublisher.getInstance().export(new UserManagerExporter(um));
    }

    public static void Stop()
    {
    }

    @Override
    public void start() throws Exception
    {
        Start();
    }

    @Override
    public void stop() throws Exception
    {
        Stop();
    }

    @Override
    public ModuleType getType()
    {
        return ModuleType.USERMANAGER;
    }
}
