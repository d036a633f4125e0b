/*
 * Brings the Hermes module up and down: Start takes the Hermes instance, wraps it in a debug
 * facade when tracing is on, sets it as the local caller and publishes it over RMI through
 * HermesExporter. The instance start and stop delegate to the static methods.
 */
package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.hermes.client.interfaces.debug.HermesFacadeDebug;

public class HermesService extends Service {

    public static void Start() throws Exception {
        Hermes hermes=Hermes.getHermes();
        HermesFacade facade=hermes;
        if(Connector.isTracing()) {
            // Wrapping comes before setLocal and export, so local and RMI callers both reach the
            // same traced facade.
            facade=new HermesFacadeDebug((HermesFacade)facade);
        }
        HermesFacade.Caller.setLocal(facade);

        HermesExporter exporter=new HermesExporter(facade);

        RMIPublisher.getInstance().export(exporter);
    }

    public static void Stop() {
        Hermes.getHermes().stop();
    }

    @Override
    public void start() throws Exception {
        Start();
    }

    @Override
    public void stop() throws Exception {
        Stop();
    }

    @Override
    public ModuleType getType() {
        return ModuleType.HERMES;
    }
}
