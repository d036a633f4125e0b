/*
 * Client-side JAX-WS service factory for EdgeSyncService. A static block resolves the bundled WSDL
 * from the classpath once. Constructors without a URL use that location, while the others take a
 * location supplied by the caller. getEdgeSyncPort then returns a proxy implementing
 * EdgeSyncPortType.
 */
package com.calretro.iface.edgesync;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "EdgeSyncService", targetNamespace = "http://iface.calretro.com/edgesync/", wsdlLocation = "/wsdl/edgesync.wsdl")
public class EdgeSyncService
    extends Service
{

    private final static URL EDGESYNCSERVICE_WSDL_LOCATION;
    private final static WebServiceException EDGESYNCSERVICE_EXCEPTION;
    private final static QName EDGESYNCSERVICE_QNAME = new QName("http://iface.calretro.com/edgesync/", "EdgeSyncService");

    static {
        // The leading slash makes the lookup relative to the classpath root; the result is null
        // when the resource is absent.
        EDGESYNCSERVICE_WSDL_LOCATION = EdgeSyncService.class.getResource("/wsdl/edgesync.wsdl");
        WebServiceException e = null;
        // A missing WSDL is recorded as an exception instead of being thrown here. Class loading
        // therefore succeeds and the URL-taking constructors stay usable; only the constructors
        // that rely on the bundled WSDL fail.
        if (EDGESYNCSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/wsdl/edgesync.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        EDGESYNCSERVICE_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException if the bundled WSDL was not found at class load.
     */
    public EdgeSyncService() {
        super(__getWsdlLocation(), EDGESYNCSERVICE_QNAME);
    }

    public EdgeSyncService(WebServiceFeature... features) {
        super(__getWsdlLocation(), EDGESYNCSERVICE_QNAME, features);
    }

    public EdgeSyncService(URL wsdlLocation) {
        super(wsdlLocation, EDGESYNCSERVICE_QNAME);
    }

    public EdgeSyncService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, EDGESYNCSERVICE_QNAME, features);
    }

    /**
     * Lets the caller override the service QName too, for a WSDL that names the service
     * differently.
     */
    public EdgeSyncService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public EdgeSyncService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    @WebEndpoint(name = "EdgeSyncPort")
    public EdgeSyncPortType getEdgeSyncPort() {
        // The port QName must name a port in the loaded WSDL, otherwise getPort throws
        // WebServiceException.
        return super.getPort(new QName("http://iface.calretro.com/edgesync/", "EdgeSyncPort"), EdgeSyncPortType.class);
    }

    @WebEndpoint(name = "EdgeSyncPort")
    public EdgeSyncPortType getEdgeSyncPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://iface.calretro.com/edgesync/", "EdgeSyncPort"), EdgeSyncPortType.class, features);
    }

    /**
     * Used only by the constructors without a URL argument; each failing call rethrows the same
     * exception instance recorded at class load.
     */
    private static URL __getWsdlLocation() {
        if (EDGESYNCSERVICE_EXCEPTION!= null) {
            throw EDGESYNCSERVICE_EXCEPTION;
        }
        return EDGESYNCSERVICE_WSDL_LOCATION;
    }

}
