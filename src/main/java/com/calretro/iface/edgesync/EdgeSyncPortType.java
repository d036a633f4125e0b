/*
 * Declares the SOAP contract for the edge-sync service. It has two operations, RegisterDevice and
 * GetDeviceDetails, and each takes one request element and returns one response element from the
 * EdgeSyncTypes namespace.
 */
package com.calretro.iface.edgesync;

import com.calretro.iface.edgesynctypes.DeviceRegistrationRequest;
import com.calretro.iface.edgesynctypes.DeviceRegistrationResponse;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsRequest;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsResponse;
import com.calretro.iface.types.ObjectFactory;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "http://iface.calretro.com/edgesync/", name = "EdgeSyncPortType")
@XmlSeeAlso({ObjectFactory.class, com.calretro.iface.edgesynctypes.ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface EdgeSyncPortType {

    
    // The element names, namespace and action must match the WSDL, because the runtime uses them
    // to dispatch the operation and unmarshal the body. Renaming the Java method alone leaves the
    // wire contract unchanged.
    @WebMethod(operationName = "RegisterDevice", action = "http://iface.calretro.com/edgesync/RegisterDevice")
    @WebResult(name = "DeviceRegistrationResponse", targetNamespace = "http://iface.calretro.com/EdgeSyncTypes", partName = "parameter")
    public DeviceRegistrationResponse registerDevice(
        @WebParam(partName = "parameter", name = "DeviceRegistrationRequest", targetNamespace = "http://iface.calretro.com/EdgeSyncTypes")
        DeviceRegistrationRequest parameter
    );

    
    // Same shape as RegisterDevice: one body element in and one out, dispatched by its own action
    // URI.
    @WebMethod(operationName = "GetDeviceDetails", action = "http://iface.calretro.com/edgesync/GetDeviceDetails")
    @WebResult(name = "GetDeviceDetailsResponse", targetNamespace = "http://iface.calretro.com/EdgeSyncTypes", partName = "parameter")
    public GetDeviceDetailsResponse getDeviceDetails(
        @WebParam(partName = "parameter", name = "GetDeviceDetailsRequest", targetNamespace = "http://iface.calretro.com/EdgeSyncTypes")
        GetDeviceDetailsRequest parameter
    );
}
