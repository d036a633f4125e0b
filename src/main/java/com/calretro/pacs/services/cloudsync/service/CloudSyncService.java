/*
 * Cloud sync service lifecycle: start creates the facade and begins listening, wraps it in a debug
 * facade when tracing, registers it for local callers, then exports it over RMI; stop asks that
 * same static facade to stop listening.
 */
package com.calretro.pacs.services.cloudsync.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;
import com.calretro.pacs.services.cloudsync.client.interfaces.debug.CloudSyncFacadeDebug;

public class CloudSyncService extends Service {
    private static CloudSyncFacade cloudSync;

    public CloudSyncService(){}

    public static void Start() throws Exception{
        cloudSync = new CloudSync();
        cloudSync.startListeningToCloud();
        if(Connector.isTracing()){
            // The wrap comes after listening has started, so the start call goes to the unwrapped
            // instance, while the local registration and the RMI export both get the wrapper.
            cloudSync = new CloudSyncFacadeDebug(cloudSync);
        }

        CloudSyncFacade.Caller.setLocal(cloudSync);

        RMIPublisher.getInstance().export(new CloudSyncExporter(cloudSync));
        
    }

    public static void Stop(){

        if(null != cloudSync)
            cloudSync.stopListeningToCloud();

    }

    @Override
    public ModuleType getType() { return ModuleType.CLOUDSYNC; }

    public void start() throws Exception { Start(); }

    public void stop() throws Exception { Stop(); }
    
    
}
