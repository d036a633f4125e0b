/*
 * Server endpoint that binds the EdgeSyncPortType contract to the EdgeSyncService and EdgeSyncPort
 * names. It hands each call to a new per-request operation object, passing along the web service
 * context the container injected.
 */
package com.calretro.iface.edgesync;

import com.calretro.iface.edgesynctypes.DeviceRegistrationRequest;
import com.calretro.iface.edgesynctypes.DeviceRegistrationResponse;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsRequest;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsResponse;

import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

@WebService(serviceName = "EdgeSyncService", portName = "EdgeSyncPort", endpointInterface = "com.calretro.iface.edgesync.EdgeSyncPortType", targetNamespace = "http://iface.calretro.com/edgesync/")
public class EdgeSyncPortTypeImpl implements EdgeSyncPortType {

	@Resource
    WebServiceContext m_wsContext;
	
	private final static Logger LOGGER = Logger.getLogger(EdgeSyncPortTypeImpl.class.getName());

	

	@Override
	public DeviceRegistrationResponse registerDevice(DeviceRegistrationRequest parameter) {
		// A fresh RegisterDevice is built for each call, so this endpoint keeps no request state
		// between calls; getDeviceDetails follows the same pattern.
		return new RegisterDevice(m_wsContext,parameter).process();
	}

	@Override
	public GetDeviceDetailsResponse getDeviceDetails(GetDeviceDetailsRequest parameter) {
		return new GetDeviceDetails(m_wsContext, parameter).process();
	}
	
}
