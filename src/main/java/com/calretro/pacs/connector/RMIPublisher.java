package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.SystemConfig;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that publishes Remote objects on the RMI registry configured for this machine.
 * <p/>
 * DO NOT TRY TO CONTACT THE RMI REGISTRY YOURSELF!
 * <p/>
 * Publish only implementations from the {@link Exporter} interface.
 * <p/>
 * DO NOT TRY TO EXPORT YOURSELF as this might lead to unexpected results.
 */
public class RMIPublisher {

	private static RMIPublisher publisher;

    class ExportedInfo {
        private Remote impl;
        private Remote stub;
        private String registryName;

        public ExportedInfo(Remote impl, Remote stub, String registryName) {
            this.impl = impl;
            this.stub = stub;
            this.registryName = registryName;
        }

        public Remote getImpl() {
            return impl;
        }

        public Remote getStub() {
            return stub;
        }

        public String getRegistryName() {
            return registryName;
        }
    }

    private List<ExportedInfo> exportedInfos = new ArrayList<>();

    public static synchronized RMIPublisher getInstance() throws ConnectorConfigException {
		if (publisher == null) {
			SystemConfig defaultConfig = SystemConfig.load(Connector.DEFAULT_MODULES_XML, true);
			SystemConfig config = SystemConfig.load(Connector.MODULES_XML, false);

			publisher = new RMIPublisher(defaultConfig, config);
		}
		return publisher;
	}

	private String registryHost;
	private int registryPort;

	private Registry registry;

	/**
	 * The machine id is looked up in the site config first and in the defaults only if missing
	 * there.
	 */
	protected RMIPublisher(SystemConfig defaultConfig, SystemConfig config) {
		String myMachineId = System.getProperty("pacs.self.machine", "local");
		if (config != null) {
			MachineConfig selfMachine = config.findMachine(myMachineId);
			if (selfMachine == null) {
				selfMachine = defaultConfig.findMachine(myMachineId);
			}
			// If no machine matches, host stays null and port 0, and the registry reference is
			// built from those values.
			if (null != selfMachine) {
				registryHost = selfMachine.getHostname();
				registryPort = selfMachine.getRmiRegistryPort();
			}
		}
		else {
			MachineConfig selfMachine = defaultConfig.findMachine(myMachineId);
			if (null != selfMachine) {
				registryHost = selfMachine.getHostname();
				registryPort = selfMachine.getRmiRegistryPort();
			}
		}
		try {
			// No connection is made here; a wrong host or port surfaces later at rebind or unbind.
			registry = LocateRegistry.getRegistry(registryHost, registryPort);
		} catch (RemoteException e) {
			throw new ConnectorException("RMI registry reference (" + registryHost + ":" + registryPort + ") could not be created", e);
		}
	}

    public void stop() throws AccessException, RemoteException, NotBoundException {
        // Every program holds its own settings service and exports it under the same name, so
        // another program may have unbound a name already; this program's objects are unexported
        // all the same. The list is not cleared.
        for (ExportedInfo ei : exportedInfos) {
            try {
                registry.unbind(ei.getRegistryName());
            } catch (NotBoundException e) {
                // unbound by another program that exports the same name
            }
            UnicastRemoteObject.unexportObject(ei.getImpl(), true);
        }
    }

	public <T> void export(Exporter<T> exporter) throws AccessException, RemoteException {
		Remote impl = exporter.createRMIImpl();
		// Port 0 lets the RMI runtime choose an anonymous port for the exported object.
		Remote stub = UnicastRemoteObject.exportObject(impl, 0);
		// rebind replaces any object already bound under the same name, so exporting twice under
		// one name silently overrides the earlier binding.
		registry.rebind(exporter.getRegistryName(), stub);
        ExportedInfo ei = new ExportedInfo(impl, stub, exporter.getRegistryName());
        // The impl is kept so stop can unexport it; exportedInfos is not synchronized, so export
        // and stop must not run concurrently.
        exportedInfos.add(ei);
	}
}
