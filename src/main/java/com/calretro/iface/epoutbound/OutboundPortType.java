/*
 * Declares a JAX-WS SOAP service interface whose operations each take one request object from the
 * Types package and return its matching response object. A client proxy or an endpoint
 * implementation is built from this interface. The operation names, SOAP actions and element names
 * in the annotations must agree with the service's WSDL, or calls will not be routed or bound.
 */
package com.calretro.iface.epoutbound;

import com.calretro.iface.types.AllReportsNotification;
import com.calretro.iface.types.AllReportsNotificationResponse;
import com.calretro.iface.types.DeleteNotification;
import com.calretro.iface.types.DeleteNotificationResponse;
import com.calretro.iface.types.ObjectFactory;
import com.calretro.iface.types.OrderNotification;
import com.calretro.iface.types.OrderNotificationResponse;
import com.calretro.iface.types.PriorRelevancyRequest;
import com.calretro.iface.types.PriorRelevancyResponse;
import com.calretro.iface.types.ReportNotification;
import com.calretro.iface.types.ReportNotificationResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * With the bare parameter style, the single argument is itself the SOAP body element, so each
 * operation must keep exactly one parameter. Naming ObjectFactory here pulls the Types package
 * classes into the JAXB context used for marshalling.
 */
@WebService(targetNamespace = "http://iface.calretro.com/epoutbound/", name = "OutboundPortType")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface OutboundPortType {

    // The action becomes the SOAPAction value. The parameter and result element names, both in the
    // Types namespace, are what the body is matched against.
    @WebMethod(operationName = "DeleteNotification", action = "http://iface.calretro.com/epws/epoutbound/DeleteNotification")
    @WebResult(name = "DeleteNotificationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteNotificationResponse deleteNotification(
        @WebParam(partName = "parameter", name = "DeleteNotification", targetNamespace = "http://iface.calretro.com/Types")
        DeleteNotification parameter
    );

    // Same pattern as the other operations, for order messages.
    @WebMethod(operationName = "OrderNotification", action = "http://iface.calretro.com/epws/epoutbound/OrderNotification")
    @WebResult(name = "OrderNotificationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public OrderNotificationResponse orderNotification(
        @WebParam(partName = "parameter", name = "OrderNotification", targetNamespace = "http://iface.calretro.com/Types")
        OrderNotification parameter
    );

    // The request element here is PriorRelevancyRequest, not the operation name, so the two names
    // cannot be assumed equal.
    @WebMethod(operationName = "PriorRelevancy", action = "http://iface.calretro.com/epws/epoutbound/PriorRelevancy")
    @WebResult(name = "PriorRelevancyResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public PriorRelevancyResponse priorRelevancy(
        @WebParam(partName = "parameter", name = "PriorRelevancyRequest", targetNamespace = "http://iface.calretro.com/Types")
        PriorRelevancyRequest parameter
    );

    // Handles a single report per call.
    @WebMethod(operationName = "ReportNotification", action = "http://iface.calretro.com/epws/epoutbound/ReportNotification")
    @WebResult(name = "ReportNotificationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public ReportNotificationResponse reportNotification(
        @WebParam(partName = "parameter", name = "ReportNotification", targetNamespace = "http://iface.calretro.com/Types")
        ReportNotification parameter
    );

    // Shares the report response pattern but has its own wrapper types.
    @WebMethod(operationName = "AllReportsNotification", action = "http://iface.calretro.com/epws/epoutbound/AllReportsNotification")
    @WebResult(name = "AllReportsNotificationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public AllReportsNotificationResponse allReportsNotification(
        @WebParam(partName = "parameter", name = "AllReportsNotification", targetNamespace = "http://iface.calretro.com/Types")
        AllReportsNotification parameter
    );
}
