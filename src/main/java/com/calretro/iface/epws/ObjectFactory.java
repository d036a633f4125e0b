package com.calretro.iface.epws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.calretro.iface.epws package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * PingRequest is the only element declared in the epws namespace; all other message elements
     * belong to the Types namespace factory.
     */
    private final static QName _PingRequest_QNAME = new QName("http://iface.calretro.com/epws/", "PingRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.calretro.iface.epws
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PingResponse }
     * 
     */
    public PingResponse createPingResponse() {
        return new PingResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://iface.calretro.com/epws/", name = "PingRequest")
    public JAXBElement<String> createPingRequest(String value) {
        // The element declaration is passed a null scope, so it is global. The string is wrapped
        // because a bare String carries no element name and could not be marshalled as the Ping
        // body.
        return new JAXBElement<String>(_PingRequest_QNAME, String.class, null, value);
    }

}
