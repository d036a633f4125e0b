/*
 * Client-side entry to the media service: it stands for the service named MCSService in the mcs
 * namespace and creates proxies implementing MCSPortType. The bundled WSDL is looked up on the
 * classpath once, when the class loads. Constructors without a URL depend on that lookup, while
 * those given a URL or service name use them as supplied.
 */
package com.calretro.iface.mcs;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "MCSService", targetNamespace = "http://iface.calretro.com/mcs/", wsdlLocation = "/wsdl/mcs.wsdl")
public class MCSService
    extends Service
{

    private static final URL MCSSERVICE_WSDL_LOCATION;
    private static final WebServiceException MCSSERVICE_EXCEPTION;
    private static final QName MCSSERVICE_QNAME = new QName("http://iface.calretro.com/mcs/", "MCSService");

    /**
     * A missing resource is stored rather than thrown, so loading the class never fails; only the
     * constructors that need the bundled WSDL report it.
     */
    static
    {
        URL url = MCSService.class.getResource("/wsdl/mcs.wsdl");
        WebServiceException e = null;
        if (null==url) {
            e = new WebServiceException("Cannot find '/wsdl/mcs.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        MCSSERVICE_WSDL_LOCATION = url;
        MCSSERVICE_EXCEPTION = e;
    }

    public MCSService() {
        super(__getWsdlLocation(), MCSSERVICE_QNAME);
    }

    public MCSService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), MCSSERVICE_QNAME, features);
    }

    public MCSService(URL wsdlLocation) {
        super(wsdlLocation, MCSSERVICE_QNAME);
    }

    public MCSService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, MCSSERVICE_QNAME, features);
    }

    public MCSService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public MCSService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns MCSPortType
     */
    @WebEndpoint(name = "MCSPort")
    public MCSPortType getMCSPort()
    {
        // Asks the base Service for a proxy bound to the port named MCSPort in the service
        // namespace.
        return super.getPort(new QName("http://iface.calretro.com/mcs/", "MCSPort"), MCSPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the &lt;code&gt;features&lt;/code&gt; parameter will have their default values.
     * @return
     *     returns MCSPortType
     */
    @WebEndpoint(name = "MCSPort")
    public MCSPortType getMCSPort(WebServiceFeature... features)
    {
        // Same port, with the given features set on the proxy.
        return super.getPort(new QName("http://iface.calretro.com/mcs/", "MCSPort"), MCSPortType.class, features);
    }

    /**
     * Throws the stored lookup failure on every call, so each construction without a URL fails the
     * same way.
     */
    private static URL __getWsdlLocation() {
        if (MCSSERVICE_EXCEPTION!= null) {
            throw MCSSERVICE_EXCEPTION;
        }
        return MCSSERVICE_WSDL_LOCATION;
    }

}
