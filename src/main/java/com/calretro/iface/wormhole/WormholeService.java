/*
 * Provides a JAX-WS Service for the wormhole endpoint and hands out WormholePortType proxies bound
 * to the port named WormholePort. A static block looks up the WSDL on the classpath once, when the
 * class loads. If the WSDL is missing, the block stores an exception instead of failing class
 * loading, and the constructors without a URL throw that exception. Constructors that take a URL
 * skip this check and use the caller's WSDL.
 */
package com.calretro.iface.wormhole;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "WormholeService",
                  wsdlLocation = "/wsdl/wormhole.wsdl",
                  targetNamespace = "http://iface.calretro.com/wormhole/")
public class WormholeService extends Service {

    /**
     * Null when the resource is absent from the classpath.
     */
    private final static URL WORMHOLESERVICE_WSDL_LOCATION;

    private final static WebServiceException WORMHOLESERVICE_EXCEPTION;
    /**
     * Must match the service element's name in the WSDL, or Service construction fails.
     */
    private final static QName WORMHOLESERVICE_QNAME = new QName("http://iface.calretro.com/wormhole/", "WormholeService");

    static {
        WORMHOLESERVICE_WSDL_LOCATION = WormholeService.class.getResource("/wsdl/wormhole.wsdl");
        WebServiceException e = null;
        if (WORMHOLESERVICE_WSDL_LOCATION == null) {
            // Created here but thrown only later, so the constructors that take a URL still work.
            e = new WebServiceException("Cannot find '" + "/wsdl/wormhole.wsdl"
                + "' wsdl. Place the resource correctly in the classpath.");
        }
        WORMHOLESERVICE_EXCEPTION = e;
    }

    public WormholeService() {
        // The helper runs as the super argument, so a missing WSDL throws before any Service state
        // exists.
        super(__getWsdlLocation(), WORMHOLESERVICE_QNAME);
    }

    public WormholeService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), WORMHOLESERVICE_QNAME, features);
    }

    public WormholeService(URL wsdlLocation) {
        super(wsdlLocation, WORMHOLESERVICE_QNAME);
    }

    public WormholeService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, WORMHOLESERVICE_QNAME, features);
    }

    public WormholeService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public WormholeService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns WormholePortType
     */
    @WebEndpoint(name = "WormholePort")
    public WormholePortType getWormholePort() {
        // The port QName must name a port in the loaded WSDL.
        return super.getPort(new QName("http://iface.calretro.com/wormhole/", "WormholePort"), WormholePortType.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns WormholePortType
     */
    @WebEndpoint(name = "WormholePort")
    public WormholePortType getWormholePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://iface.calretro.com/wormhole/", "WormholePort"), WormholePortType.class, features);
    }

    private static URL __getWsdlLocation() {
        if (WORMHOLESERVICE_EXCEPTION != null) {
            throw WORMHOLESERVICE_EXCEPTION;
        }
        return WORMHOLESERVICE_WSDL_LOCATION;
    }

}
