package com.calretro.iface.epws;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * Client for the API service.
 */
@WebServiceClient(name = "APIService", 
                  wsdlLocation = "/wsdl/epws.wsdl",
                  targetNamespace = "http://iface.calretro.com/epws/") 
public class APIService extends Service {

    private final static URL WSDL_LOCATION;
    private final static WebServiceException WSDL_EXCEPTION;

    /**
     * Service name used by the default constructors; it must match the service element in the
     * bundled description.
     */
    private final static QName SERVICE = new QName("http://iface.calretro.com/epws/", "APIService");

    // Resolve the bundled WSDL from the classpath; a missing resource is reported when a default constructor is used.
    static {
        // A null result means the resource is absent from the classpath; it is recorded rather
        // than thrown so the class still loads and the constructors taking an explicit URL stay
        // usable.
        WSDL_LOCATION = APIService.class.getResource("/wsdl/epws.wsdl");
        WebServiceException e = null;
        if (WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/wsdl/epws.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        // Null when the resource was found; otherwise this exception is thrown by each constructor
        // that uses the bundled location.
        WSDL_EXCEPTION = e;
    }

    public APIService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public APIService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public APIService() {
        super(__getWsdlLocation(), SERVICE);
    }
    
    public APIService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), SERVICE, features);
    }

    public APIService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public APIService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns APIPortType
     */
    @WebEndpoint(name = "APISoapPort")
    public APIPortType getAPISoapPort() {
        // A new proxy is created on every call; the port name APISoapPort must match the port
        // element in the description.
        return super.getPort(new QName("http://iface.calretro.com/epws/", "APISoapPort"), APIPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns APIPortType
     */
    @WebEndpoint(name = "APISoapPort")
    public APIPortType getAPISoapPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://iface.calretro.com/epws/", "APISoapPort"), APIPortType.class, features);
    }

    /**
     * Deferring the throw to here keeps a missing resource from failing class initialisation and
     * limits the failure to the default constructors.
     */
    private static URL __getWsdlLocation() {
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
