package com.calretro.iface.epoutbound;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * Client for the outbound service.
 */
@WebServiceClient(name = "OutboundService", 
                  wsdlLocation = "/wsdl/epoutbound.wsdl",
                  targetNamespace = "http://iface.calretro.com/epoutbound/") 
public class OutboundService extends Service {

    private final static URL WSDL_LOCATION;
    private final static WebServiceException WSDL_EXCEPTION;

    /**
     * Service name used by the default constructors; it must match the service element in the
     * bundled description or the Service constructor fails.
     */
    private final static QName SERVICE = new QName("http://iface.calretro.com/epoutbound/", "OutboundService");

    // Resolve the bundled WSDL from the classpath; a missing resource is reported when a default constructor is used.
    static {
        // A null result means the resource is absent from the classpath; it is recorded rather
        // than thrown so the class still loads and the constructors taking an explicit URL remain
        // usable.
        WSDL_LOCATION = OutboundService.class.getResource("/wsdl/epoutbound.wsdl");
        WebServiceException e = null;
        if (WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/wsdl/epoutbound.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        // Holds null when the resource was found; otherwise the prepared exception is thrown by
        // every constructor that relies on the bundled location.
        WSDL_EXCEPTION = e;
    }

    public OutboundService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public OutboundService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public OutboundService() {
        // Throws the stored exception when the bundled description was not found.
        super(__getWsdlLocation(), SERVICE);
    }
    
    public OutboundService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), SERVICE, features);
    }

    public OutboundService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public OutboundService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns OutboundPortType
     */
    @WebEndpoint(name = "OutboundPort")
    public OutboundPortType getOutboundPort() {
        // A new proxy is built on each call; the port name must match the port element in the
        // description.
        return super.getPort(new QName("http://iface.calretro.com/epoutbound/", "OutboundPort"), OutboundPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns OutboundPortType
     */
    @WebEndpoint(name = "OutboundPort")
    public OutboundPortType getOutboundPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://iface.calretro.com/epoutbound/", "OutboundPort"), OutboundPortType.class, features);
    }

    /**
     * Thrown here rather than in the static block so that a missing resource fails only the
     * default constructors, with the same exception instance each time.
     */
    private static URL __getWsdlLocation() {
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
