/*
 * Starts the application's local services when the web application starts and stops them when it
 * shuts down, with a Connector obtained once on each path. Startup creates each class in the
 * service list through its no-argument constructor, in list order. A service is started and
 * recorded in the shared instances map only when the connector reports its type as local and not
 * disabled. Shutdown first stops the RMI publisher, then walks the same list backwards and stops
 * only the recorded instances. If the connector cannot be obtained at startup, nothing is
 * recorded, so shutdown logs every service as not running.
 */
package com.calretro.pacs;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.services.eventdispatcher.service.EventDispatcherService;
import com.calretro.pacs.services.hermes.service.HermesService;
import com.calretro.pacs.services.initservice.service.InitService;
import com.calretro.pacs.services.licensing.service.LicensingService;
import com.calretro.pacs.services.logger.service.Logger;
import com.calretro.pacs.services.media.service.MediaService;
import com.calretro.pacs.services.serviceobserver.service.ServiceObserver;
import com.calretro.pacs.services.settings.service.SettingsService;
import com.calretro.pacs.services.usermanager.service.UserManagerService;
import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.CataLogActionEnum;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the local services when the web application starts and stops them
 * in reverse order when it shuts down.
 */
public class PacsServletContextListener implements ServletContextListener {
	
	/**
	 * Order matters: startup starts these front to back and shutdown stops them back to front, so
	 * InitService starts last and stops first.
	 */
	List<Class< ? extends Service>> services = Arrays.asList(
			EventDispatcherService.class,
			LicensingService.class,
			UserManagerService.class,
			SettingsService.class,
			HermesService.class,
			MediaService.class,
			Logger.class,
			ServiceObserver.class,
			InitService.class);
	
	/**
	 * Filled during startup and read during shutdown; a class is absent here if it was skipped as
	 * non-local or disabled, or if its construction failed.
	 */
	Map<Class<?extends Service>, Service> instances = new HashMap<>();
	
	private static final CataLogActionEnum LOG_ACTION_START = CataLogActionEnum.Startup; 
	private static final CataLogActionEnum LOG_ACTION_STOP =  CataLogActionEnum.Shutdown; 
	
	@Override
	public void contextInitialized(ServletContextEvent arg0) {
		// Any failure getting the connector aborts startup before any service is created.
		Connector c;
		
		// Init connector
		try{
			CataLog.start(LOG_ACTION_START, "Starting Connector... ", 0);
			
			c=Connector.getInstance();

			CataLog.end("ok");
		}
		catch (Exception e){
			CataLog.end("Connector startup failed, because: " + e.getMessage());
			e.printStackTrace();
			return;
		}

		CataLog.log(LOG_ACTION_START, "Starting local services, and exporting to RMI...", 0);
		for (Class< ? extends Service> ServiceClass : services){
			startService(c, ServiceClass);
		}
	}
	

	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
		Connector c;
		
		c=Connector.getInstance();
		
		CataLog.start(LOG_ACTION_STOP, "Stopping RMI... ", 0);
		try {
			// A failure here is logged and shutdown continues, so local services are still stopped
			// even if RMI could not be.
			RMIPublisher.getInstance().stop();
			CataLog.end("ok");
		} catch (RemoteException | NotBoundException | ConnectorConfigException e) {
			CataLog.end("failed, because: " + e.getMessage());
			e.printStackTrace();
			// Let's try to continue the shutdown, so no return here
		}
		
		CataLog.log(LOG_ACTION_STOP, "Stopping local services...", 0);
		// Stop services in reverse order
		for (int i=services.size()-1; i>=0; i--){
			stopService(c, services.get(i));
		}
	}

	private void startService(Connector c, Class<? extends Service> ServiceClass){
		Service service;
		// Removes every "Service" occurrence for the log label, e.g. "EventDispatcherService"
		// becomes "EventDispatcher", while "Logger" stays unchanged.
		String serviceName = ServiceClass.getSimpleName().replace("Service", "");
		try{
			// Any reflection failure, such as no no-argument constructor, lands in the catch below
			// and only this service is skipped.
			service = ServiceClass.getDeclaredConstructor().newInstance();
			// Services whose type is not local are skipped without any log line.
			if (c.isLocal(service.getType())){
				if (c.isDisabled(service.getType())){
					CataLog.log(LOG_ACTION_START, "- " + serviceName + ": disabled", 0);
				}
				else{
					// The instance is recorded before start(), so a service whose start() throws
					// is still stopped at shutdown.
					instances.put(ServiceClass, service);
					service.start();				
					CataLog.log(LOG_ACTION_START, "- " + serviceName + ": ok", 0);
				}
			}
		}
		catch (Exception e){
			CataLog.log(LOG_ACTION_START, "- " + serviceName + " startup failed, because: " + e.getMessage(), 0);
			e.printStackTrace();
		}
	}
	
	private void stopService(Connector c, Class<? extends Service> ServiceClass){
		Service service;
		String serviceName = ServiceClass.getSimpleName().replace("Service", "");

		// A class with no recorded instance is only logged, so shutdown never creates or stops a
		// service that startup skipped.
		if ((service=instances.get(ServiceClass))!=null){
			try{
				service.stop();
				CataLog.log(LOG_ACTION_STOP, "- " + serviceName + ": stopped", 0);
			}
			catch (Exception e){
				CataLog.log(LOG_ACTION_STOP, "- stopping " + serviceName + " failed, because: " + e.getMessage(), 0);
				e.printStackTrace();
			}
		}
		else {
			CataLog.log(LOG_ACTION_STOP, "- " + serviceName + ": not running", 0);
		}
	}

}
