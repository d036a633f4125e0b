package com.calretro.pacs;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.services.eventdispatcher.service.EventDispatcherService;
import com.calretro.pacs.services.hermes.service.HermesService;
import com.calretro.pacs.services.licensing.service.LicensingService;
import com.calretro.pacs.services.logger.service.Logger;
import com.calretro.pacs.services.serviceobserver.service.ServiceObserver;
import com.calretro.pacs.services.settings.service.SettingsService;
import com.calretro.pacs.services.usermanager.service.UserManagerService;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * This class is implements the ServletContextListener interface, to
 * notify events of starting and stopping the application
 *
 */
public class PacsServletContextListener implements ServletContextListener {

	/* Service Classes as list which going to be started */

    List<Class<? extends Service>> services = Arrays.asList(
            EventDispatcherService.class,
            LicensingService.class,
            UserManagerService.class,
            SettingsService.class,
            HermesService.class,
            Logger.class,
            ServiceObserver.class
    );

    Map<Class<? extends Service>, Service> instances = new HashMap<>();
    
    /**
     * Event triggered when starting the application, and
     * starts the local services, in accordance with the Connector service
     */
    public void contextInitialized(ServletContextEvent sce) {
        Connector c;
        try {
            System.out.print("Starting Connector...");
            c = Connector.getInstance();
        } catch (Exception e) {
            System.out.println("Connector startup failed, because");
            e.printStackTrace();
            return;
        }

        System.out.println("Starting local services, and exporting to RMI...");

        for (Class<? extends Service> ServiceClass : services) {
            startService(c, ServiceClass);
        }
    }


    /**
     * Event triggered when stopping the application, and
     * run the stop methods of local services, in opposite order
     */
    public void contextDestroyed(ServletContextEvent sce) {
        Connector c = Connector.getInstance();
        System.out.print("Stopping RMI...");

        try {
            RMIPublisher.getInstance().stop();
            System.out.println("ok");
        } catch (RemoteException | NotBoundException | ConnectorConfigException e) {
            System.out.println("failed, because");
            e.printStackTrace();
        }


        System.out.println("Stopping local services...");

        for (int i = services.size() - 1; i >= 0; i--) {
            Class<? extends Service> ServiceClass = services.get(i);
            stopService(c, ServiceClass);
        }
    }

    /**
     * Start local service, if it needs  
     * @param c Connector service
     * @param ServiceClass The service which needs to be started 
     */
    private void startService(Connector c, Class<? extends Service> ServiceClass) {
        String serviceName = ServiceClass.getSimpleName().replace("Service", "");

        try {
            Service service = ServiceClass.newInstance();
            if (c.isLocal(service.getType())) {
                if (c.isDisabled(service.getType())) {
                    System.out.println("- " + serviceName + "... disabled");
                } else {
                    instances.put(ServiceClass, service);
                    service.start();
                    System.out.println("- " + serviceName + "... ok");
                }
            }

        } catch (Exception e) {
            System.out.println("- " + serviceName + " startup failed, because");
            e.printStackTrace();
        }
    }
    
    /**
     * Stop local service, if it is running 
     * @param c Connector service
     * @param ServiceClass The service which needs to be stoped 
     */
    private void stopService(Connector c, Class<? extends Service> ServiceClass) {
        String serviceName = ServiceClass.getSimpleName().replace("Service", "");
        Service service;

        if ((service = instances.get(ServiceClass)) != null) {
            try {
                service.stop();
                System.out.println("- " + serviceName + "... stopped");
            } catch (Exception e) {
                System.out.println("- stopping " + serviceName + " failed, because");
                e.printStackTrace();
            }

        } else {
            System.out.println("- " + serviceName + "... not running");
        }
    }

}
