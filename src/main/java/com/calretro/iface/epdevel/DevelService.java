/*
 * Client-side JAX-WS service for the DevelService WSDL, used to obtain DevelPortType proxies. The
 * static initializer looks up the WSDL on the classpath once. The constructors without a URL fail
 * with the stored exception if that lookup found nothing, while the constructors with a URL skip
 * the classpath copy.
 */
package com.calretro.iface.epdevel;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DevelService", targetNamespace = "http://iface.calretro.com/epdevel/", wsdlLocation = "/wsdl/epdevel.wsdl")
public class DevelService
    extends Service
{

    private final static URL DEVELSERVICE_WSDL_LOCATION;
    /**
     * Holds the lookup failure so that it is thrown when a default constructor runs, not while the
     * class is loading.
     */
    private final static WebServiceException DEVELSERVICE_EXCEPTION;
    private final static QName DEVELSERVICE_QNAME = new QName("http://iface.calretro.com/epdevel/", "DevelService");

    static {
        DEVELSERVICE_WSDL_LOCATION = DevelService.class.getResource("/wsdl/epdevel.wsdl");
        WebServiceException e = null;
        // getResource returns null when the resource is not on the classpath, and that case is
        // what turns into the stored exception.
        if (DEVELSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/wsdl/epdevel.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        DEVELSERVICE_EXCEPTION = e;
    }

    public DevelService() {
        super(__getWsdlLocation(), DEVELSERVICE_QNAME);
    }

    public DevelService(WebServiceFeature... features) {
        super(__getWsdlLocation(), DEVELSERVICE_QNAME, features);
    }

    /**
     * These constructors use the caller's WSDL URL directly and never consult the classpath
     * result.
     */
    public DevelService(URL wsdlLocation) {
        super(wsdlLocation, DEVELSERVICE_QNAME);
    }

    public DevelService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, DEVELSERVICE_QNAME, features);
    }

    public DevelService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DevelService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns DevelPortType
     */
    @WebEndpoint(name = "DevelPort")
    public DevelPortType getDevelPort() {
        // The port QName must match a port in the WSDL, or getPort cannot create the proxy.
        return super.getPort(new QName("http://iface.calretro.com/epdevel/", "DevelPort"), DevelPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DevelPortType
     */
    @WebEndpoint(name = "DevelPort")
    public DevelPortType getDevelPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://iface.calretro.com/epdevel/", "DevelPort"), DevelPortType.class, features);
    }

    private static URL __getWsdlLocation() {
        // Throws the same exception instance each time the classpath lookup failed; otherwise it
        // returns the resolved resource URL.
        if (DEVELSERVICE_EXCEPTION!= null) {
            throw DEVELSERVICE_EXCEPTION;
        }
        return DEVELSERVICE_WSDL_LOCATION;
    }

}
