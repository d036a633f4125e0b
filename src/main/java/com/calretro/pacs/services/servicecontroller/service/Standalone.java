/*
 * Starts this host's local services and its farm-facing gRPC servers in one process, and stops
 * them when the JVM shuts down. main calls init, which gets the Connector singleton and builds
 * each listed service class by reflection. Services the Connector marks local and not disabled are
 * started and recorded in instances; then IntraCom and the HyperDirector server start. A shutdown
 * hook runs destroy, which stops RMI, both gRPC servers, and then each recorded service in reverse
 * list order. A failure in one service or in a gRPC server is logged and does not abort startup.
 */
package com.calretro.pacs.services.servicecontroller.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.intracom.rpc.IntraCom;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.rpc.HyperDirectorService;
import com.calretro.pacs.services.eventdispatcher.service.EventDispatcherService;
import com.calretro.pacs.services.hermes.service.HermesService;
import com.calretro.pacs.services.licensing.service.LicensingService;
import com.calretro.pacs.services.logger.service.Logger;
import com.calretro.pacs.services.media.service.MediaService;
import com.calretro.pacs.services.serviceobserver.service.ServiceObserver;
import com.calretro.pacs.services.settings.service.SettingsService;
import com.calretro.pacs.services.usermanager.service.UserManagerService;
import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.CataLogActionEnum;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.ServerInterceptors;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Standalone 
{
	/**
	 * This order is the startup order, and destroy walks it backwards, so EventDispatcherService
	 * starts first and stops last.
	 */
	List<Class<? extends Service>> services = Arrays.asList(
			EventDispatcherService.class,
			LicensingService.class,
			UserManagerService.class,
			SettingsService.class,
			HermesService.class,
			MediaService.class,
			Logger.class,
			ServiceObserver.class
	);

	/**
	 * Keyed by class and filled only with services that passed the local and enabled checks, so a
	 * missing key tells stopService to report "not running".
	 */
	Map<Class<? extends Service>, Service> instances = new HashMap<>();

	/** The server-role (HyperDirector) gRPC server of this host, null while it does not run. */
	private Server hyperDirector;

	private static final CataLogActionEnum LOG_ACTION_START = CataLogActionEnum.Startup;
	private static final CataLogActionEnum LOG_ACTION_STOP = CataLogActionEnum.Shutdown;

	Standalone()
	{
	}

	/**
	 * Returns false only when the Connector cannot be obtained, and then no service is started; a
	 * gRPC startup failure still yields true.
	 */
	boolean init()
	{
		Connector c;

		try
		{
			CataLog.start(LOG_ACTION_START, "Starting Connector... ", 0);
			c = Connector.getInstance();
			CataLog.end("ok");
		}
		catch(Exception e) 
		{
			CataLog.end("Connector startup failed, because: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		CataLog.log(LOG_ACTION_START, "Starting local services, and exporting to RMI...", 0);

		for(Class<? extends Service> ServiceClass: services)
			startService(c, ServiceClass);

		// The gRPC servers through which the other hosts of the farm reach this one: IntraCom
		// (INTRACOM_SERVICE_PORT) and the server-role service (SERVERROLE_SERVICE_PORT).
		try
		{
			IntraCom.start();
			CataLog.log(LOG_ACTION_START, "- IntraCom: ok", 0);
			// start throws IOException if the port cannot be bound; IntraCom may then already be
			// running, and hyperDirector stays null, so destroy skips its shutdown.
			hyperDirector = ServerBuilder.forPort(ServerRole.SERVERROLE_SERVICE_PORT)
					.addService(ServerInterceptors.intercept(new HyperDirectorService(), new HyperDirectorService.MyIpInterceptor()))
					.build().start();
			CataLog.log(LOG_ACTION_START, "- HyperDirector: ok", 0);
		}
		catch(IOException e)
		{
			CataLog.log(LOG_ACTION_START, "- gRPC server startup failed, because: " + e.getMessage(), 0);
			e.printStackTrace();
		}

		return true;
	}

	void destroy()
	{
		Connector c = Connector.getInstance();

		CataLog.start(LOG_ACTION_STOP, "Stopping RMI... ", 0);
		// A failure here is only logged, and shutdown goes on to the gRPC servers and services.
		try 
		{
			RMIPublisher.getInstance().stop();
			CataLog.end("ok");
		} 
		catch(RemoteException | NotBoundException | ConnectorConfigException e) 
		{
			CataLog.end("failed, because: " + e.getMessage());
			e.printStackTrace();
		}

		IntraCom.stop();
		CataLog.log(LOG_ACTION_STOP, "- IntraCom: stopped", 0);
		if(hyperDirector != null)
		{
			hyperDirector.shutdown();
			CataLog.log(LOG_ACTION_STOP, "- HyperDirector: stopped", 0);
		}

		// services are stopped in reverse order of startup
		CataLog.log(LOG_ACTION_STOP, "Stopping local services...", 0);
		for(int i = services.size() - 1; i >= 0; --i)
			stopService(c, services.get(i));
	}

	private void startService(Connector c, Class<? extends Service> ServiceClass)
	{
		// Removes every "Service" from the simple name for log text, so EventDispatcherService
		// gives EventDispatcher and Logger stays Logger.
		String serviceName = ServiceClass.getSimpleName().replace("Service", "");
		try 
		{
			// A class without a no-argument constructor, or one whose constructor throws, is
			// logged as failed and never enters instances.
			Service service = (Service) ServiceClass.getDeclaredConstructor().newInstance();

			// A service that is not local to this host is neither started nor logged.
			if(c.isLocal(service.getType())) 
			{
				if(c.isDisabled(service.getType()))
				{
					CataLog.log(LOG_ACTION_START, "- " + serviceName + ": disabled", 0);
				}
				else
				{
					// The instance is recorded before start, so if start throws it stays in
					// instances and destroy will still call stop on it.
					instances.put(ServiceClass, service);
					service.start();
					CataLog.log(LOG_ACTION_START, "- " + serviceName + ": ok", 0);
				}
			}
		} 
		catch(Exception e) 
		{
			CataLog.log(LOG_ACTION_START, "- " +serviceName + " startup failed, because: " + e.getMessage(), 0);
			e.printStackTrace();
		}
	}

	private void stopService(Connector c, Class<? extends Service> ServiceClass)
	{
		String serviceName = ServiceClass.getSimpleName().replace("Service", "");
		Service service;

		if((service = instances.get(ServiceClass)) != null)
		{
			try {
				service.stop();
				CataLog.log(LOG_ACTION_STOP, "- " + serviceName + ": stopped", 0);
			} 
			catch(Exception e) 
			{
				CataLog.log(LOG_ACTION_STOP, "- stopping " + serviceName + " failed, because: " + e.getMessage(), 0);
				e.printStackTrace();
			}
		} 
		else
		{
			CataLog.log(LOG_ACTION_STOP, "- " + serviceName + ": not running", 0);
		}
	}

	public static void main(String[] args) 
	{
		Standalone vm = new Standalone();

		// Exits before the hook is registered, so destroy never runs after a failed init.
		if(!vm.init())
			System.exit(1);

		// The hook runs destroy when the JVM shuts down, for example on normal exit or a
		// termination signal; main itself returns right after registering it.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				System.out.print("Stopping ...");
				try {
					vm.destroy();
				} catch(Exception ex) {
					System.out.println("failed, because:");
					ex.printStackTrace();
				}
				System.out.println("ok");
			}
		}); 
	}
}
