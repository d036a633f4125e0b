package com.calretro.iface.epoutbound;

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
 * Outbound service port.
 */
@WebService(targetNamespace = "http://iface.calretro.com/epoutbound/", name = "OutboundPortType")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface OutboundPortType {

    // The SOAPAction sits under .../epws/epoutbound/, not under the interface namespace
    // .../epoutbound/, so an action cannot be derived from the targetNamespace.
    @WebMethod(operationName = "ReportNotification", action = "http://iface.calretro.com/epws/epoutbound/ReportNotification")
    @WebResult(name = "ReportNotificationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public ReportNotificationResponse reportNotification(
        @WebParam(partName = "parameter", name = "ReportNotification", targetNamespace = "http://iface.calretro.com/Types")
        ReportNotification parameter
    );

    // The request and response elements are the operation name and the operation name plus
    // Response. Both travel as the single message part named parameter.
    @WebMethod(operationName = "OrderNotification", action = "http://iface.calretro.com/epws/epoutbound/OrderNotification")
    @WebResult(name = "OrderNotificationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public OrderNotificationResponse orderNotification(
        @WebParam(partName = "parameter", name = "OrderNotification", targetNamespace = "http://iface.calretro.com/Types")
        OrderNotification parameter
    );

    // No checked exceptions are declared, so a SOAP fault reaches the caller as a runtime
    // exception thrown by the proxy.
    @WebMethod(operationName = "DeleteNotification", action = "http://iface.calretro.com/epws/epoutbound/DeleteNotification")
    @WebResult(name = "DeleteNotificationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public DeleteNotificationResponse deleteNotification(
        @WebParam(partName = "parameter", name = "DeleteNotification", targetNamespace = "http://iface.calretro.com/Types")
        DeleteNotification parameter
    );

    // Unlike the other three operations, this one's request element is PriorRelevancyRequest
    // rather than the operation name. The body carries the element name, not operationName.
    @WebMethod(operationName = "PriorRelevancy", action = "http://iface.calretro.com/epws/epoutbound/PriorRelevancy")
    @WebResult(name = "PriorRelevancyResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public PriorRelevancyResponse priorRelevancy(
        @WebParam(partName = "parameter", name = "PriorRelevancyRequest", targetNamespace = "http://iface.calretro.com/Types")
        PriorRelevancyRequest parameter
    );
}
