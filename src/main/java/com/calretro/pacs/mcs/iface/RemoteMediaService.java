/*
 * Wraps the generated MCS web-service port and points it at path /epws/mcs on the address that
 * HttpSettings builds for a device id. get keeps one instance in static fields for the last
 * requested device and builds a new one when a different device is asked for. reset clears that
 * cache. The three request methods log and forward to the port.
 */
package com.calretro.pacs.mcs.iface;

import com.calretro.iface.mcs.MCSPortType;
import com.calretro.iface.mcs.MCSService;
import com.calretro.iface.mctypes.CreateMediaRequest;
import com.calretro.iface.mctypes.CreateMediaResponse;
import com.calretro.iface.mctypes.DeleteMediaRequest;
import com.calretro.iface.mctypes.DeleteMediaResponse;
import com.calretro.iface.mctypes.ProgressInfoRequest;
import com.calretro.iface.mctypes.ProgressInfoResponse;

import mellevex.dotcom.HttpSettings;
import mellevex.exception.IMException;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteMediaService {

	static Logger logger = LogManager.getLogger(RemoteMediaCreator.class);

	private static String theDevice = null;
	private static RemoteMediaService theService = null;

	public static RemoteMediaService get(String device) throws SQLException, IMException, IOException {
		// Alternating devices A, B, A builds three instances; only the latest is kept.
		if (theDevice == null || !theDevice.equals(device)) {
			theService = new RemoteMediaService(device);
			theDevice = device;
		}
		return theService;
	}

	/**
	 * The next get builds a fresh instance even for the same device.
	 */
	public static void reset() {
		theDevice = null;
		theService = null;
	}

	/**
	 * Field initializers run before the constructor body, so the port exists when the endpoint is
	 * set.
	 */
	MCSService service = new MCSService();
	MCSPortType port = service.getMCSPort();

	public RemoteMediaService(String deviceId) throws SQLException, IMException, IOException {
		HttpSettings deviceSettings = new HttpSettings(deviceId);
		// The endpoint address property replaces the service's default address for this port only.
		URL url = deviceSettings.createURL("/epws/mcs");
		logger.info("Open MCS port to " + deviceId + " URL: " + url);
		((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url.toExternalForm());
	}

	public CreateMediaResponse createMedia(CreateMediaRequest request) {
		logger.info("Send createMedia request");
		// The response is returned unchecked; callers inspect its result.
		return port.createMedia(request);
	}

	public DeleteMediaResponse deleteMedia(DeleteMediaRequest request) {
		logger.info("Send deleteMedia request");
		return port.deleteMedia(request);
	}

	public ProgressInfoResponse progressInfo(ProgressInfoRequest request) {
		logger.info("Send progressInfo request");
		return port.progressInfo(request);
	}
}
