/*
 * Declares the SOAP operations of the DevelPort endpoint: GetInfo, OperLocation, CheckIntegrity
 * and UpdateUser. Each method takes one request object and returns one response object of the
 * matching type from com.calretro.iface.types. The annotations set the operation name, the
 * SOAPAction URI and the XML element names in the Types namespace. DevelService.getDevelPort
 * returns a proxy that implements this interface, and each call on that proxy sends one request
 * message.
 */
package com.calretro.iface.epdevel;

import com.calretro.iface.types.CheckIntegrityRequest;
import com.calretro.iface.types.CheckIntegrityResponse;
import com.calretro.iface.types.GetInfoRequest;
import com.calretro.iface.types.GetInfoResponse;
import com.calretro.iface.types.ObjectFactory;
import com.calretro.iface.types.OperLocationRequest;
import com.calretro.iface.types.OperLocationResponse;
import com.calretro.iface.types.UpdateUserRequest;
import com.calretro.iface.types.UpdateUserResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * BARE parameter style means the whole SOAP body is the single request element, such as
 * GetInfoRequest. It is not wrapped in an element named after the operation, so each method can
 * take exactly one parameter.
 */
@WebService(name = "DevelPortType", targetNamespace = "http://iface.calretro.com/epdevel/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Listing ObjectFactory makes the JAXB context include every type that factory can create, not
    // only the types named in the method signatures.
    ObjectFactory.class
})
public interface DevelPortType {


    /**
     * 
     * @param GetInfoRequest
     * @return
     *     returns com.calretro.iface.types.GetInfoResponse
     */
    @WebMethod(operationName = "GetInfo", action = "http://iface.calretro.com/epws/epdevel/GetInfo")
    @WebResult(name = "GetInfoResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public GetInfoResponse getInfo(
        @WebParam(name = "GetInfoRequest", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
        GetInfoRequest GetInfoRequest);

    /**
     * 
     * @param OperLocationRequest
     * @return
     *     returns com.calretro.iface.types.OperLocationResponse
     */
    @WebMethod(operationName = "OperLocation", action = "http://iface.calretro.com/epws/epdevel/OperLocation")
    @WebResult(name = "OperLocationResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public OperLocationResponse operLocation(
        @WebParam(name = "OperLocationRequest", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
        OperLocationRequest OperLocationRequest);

    /**
     * 
     * @param CheckIntegrityRequest
     * @return
     *     returns com.calretro.iface.types.CheckIntegrityResponse
     */
    @WebMethod(operationName = "CheckIntegrity", action = "http://iface.calretro.com/epws/epdevel/CheckIntegrity")
    @WebResult(name = "CheckIntegrityResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public CheckIntegrityResponse checkIntegrity(
        @WebParam(name = "CheckIntegrityRequest", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
        CheckIntegrityRequest CheckIntegrityRequest);

    /**
     * 
     * @param UpdateUserRequest
     * @return
     *     returns com.calretro.iface.types.UpdateUserResponse
     */
    @WebMethod(operationName = "UpdateUser", action = "http://iface.calretro.com/epws/epdevel/UpdateUser")
    @WebResult(name = "UpdateUserResponse", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
    public UpdateUserResponse updateUser(
        @WebParam(name = "UpdateUserRequest", targetNamespace = "http://iface.calretro.com/Types", partName = "parameter")
        UpdateUserRequest UpdateUserRequest);

}
