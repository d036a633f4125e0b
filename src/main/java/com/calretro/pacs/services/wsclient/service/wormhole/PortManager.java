package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.iface.wormhole.WormholeService;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.wormhole.WormholeException;

import mellevex.imsession.IMEnvBase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one port per device id. This class never removes entries, so a cached port keeps the
 * endpoint it was created with.
 */
public class PortManager {
	final HashMap<String, WormholePortType> ports = new HashMap<String, WormholePortType>();

	/**
	 * Package level access. Only the WormholeClient class should need to talk to
	 * this one. Its only job is to handle opening wormhole ports and caching
	 * them per device.
	 *
	 */
	PortManager() {
	}

	/**
	 * Return a WS port so we can actually communicate with the remote app
	 *
	 * @param device    - The device being contacted
	 * @return a com.calretro.iface.wormhole.WormholePortType instance pointing to the
	 *         proper server address.
	 */
	public WormholePortType getPort(ReplicaDevice device) throws WormholeException {
		/*
		 * Check the cache and return the instance. If it's not in the cache, open a new
		 * one. The cache keys on the device id.
		 */
		WormholePortType port = ports.get(device.getId());

		// The fast path reads without the lock, and only a cache miss takes it.
		if (port == null) {
			// Be prepared for a bit of overhead by only syncing when
			// we think it matters.
			synchronized (ports) {
				// Double-check that the cache is empty as another thread
				// could have beaten us to it.
				port = ports.get(device.getId());
				// Re-read under the lock so that concurrent misses for the same id create and
				// store a single port.
				if (port == null) {
					port = createPort(device);
					ports.put(device.getId(), port);
				}
			}
		}
		return port;

	}

	/**
	 * Create a new wormhole port object and pre-initialize the endpoint.
	 *
	 * @param device - The device being contacted
	 * @return a port addressed to the device's wormhole endpoint
	 * @throws WormholeException if the port could not be opened
	 */
	WormholePortType createPort(ReplicaDevice device) throws WormholeException {
		/*
		 * open a port to the wormhole service... it will always be in the same place
		 */
		Logger logger = LogManager.getLogger(WormholeClient.class);

		WormholePortType port = null;
		try {
			URL url = createURL(device, "/epws/wormhole");
			logger.debug("Endpoint URL for " + device + " is " + url);

			WormholeService service = new WormholeService();
			port = service.getWormholePort();
			logger.debug("WSDL location: " + service.getWSDLDocumentLocation());
			/*
			 * Point the port at the device's endpoint.
			 */
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
					url.toString());
		} catch (Throwable th) {
			// Any failure, including a malformed URL, is reported as a WormholeException naming
			// the device id.
			throw new WormholeException(String.format("Opening a wormhole port to '%s' failed", device.getId()), th);
		}

		return port;
	}

	/**
	 *
	 * @param device - The device being contacted
	 * @param path   - The path of the service on the device
	 * @return URL appropriate for addressing the device
	 */
	URL createURL(ReplicaDevice device, String path) throws MalformedURLException {
		String host = device.getHostname();
		String scheme = "http";
		int port = device.getPort();

		// Any other protocol keeps the http scheme and the device's own port.
		switch (device.getProtocol()) {
		case TCP:
			scheme = "http";
			// The web service is not reached on the DICOM ports 104 and 2762, so the HTTP port
			// from the environment is used instead. A zero or negative value falls back to 80.
			if (port == 104 || port == 2762) {
				// DICOM ports... use the normal TCP port assigned to HTTP.
				// The environment may not set it, so default appropriately.

				try {
					port = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT"));
				} catch (Throwable exc) {
				}

				if (port <= 0) {
					port = 80;
				}
			}
			break;
		case TLS:
			scheme = "https";
			// Same substitution for TLS. A zero or negative HTTPS_PORT falls back to 443.
			if (port == 104 || port == 2762) {
				// DICOM ports... use the normal SSL/TLS port assigned to HTTPS.
				// The environment may not set it, so default appropriately.

				try {
					port = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT"));
				} catch (Throwable exc) {
				}
				if (port <= 0) {
					port = 443;
				}
			}
			break;
		}
		return new URL(scheme, host, port, path);
	}
}
