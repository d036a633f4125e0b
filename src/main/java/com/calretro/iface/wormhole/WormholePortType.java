/*
 * Declares the SOAP contract of the wormhole endpoint as a JAX-WS service endpoint interface with
 * nine operations, each taking one request object and returning one response object. Because the
 * parameter style is bare, each request object is itself the whole SOAP body element (for example
 * ValidateRequest), not wrapped in an element named after the operation. The runtime uses the body
 * element's qualified name and the SOAPAction to route a message to its method. Clients obtain
 * this interface as a proxy from WormholeService.getWormholePort, and JAXB marshals requests and
 * unmarshals replies on the way through.
 */
package com.calretro.iface.wormhole;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * XmlSeeAlso makes JAXB load ObjectFactory when it builds its context, so types registered there
 * are known even where no method signature names them.
 */
@WebService(targetNamespace = "http://iface.calretro.com/wormhole/", name = "WormholePortType")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface WormholePortType {

    // Every operation follows this pattern: the WebResult name is the response's body element, and
    // partName "parameter" is shared by all parts. The action URI uses a path that differs from
    // the target namespace, so it must be copied exactly rather than derived from the namespace.
    @WebResult(name = "ValidateResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "Validate", action = "http://iface.calretro.com/epws/wormhole/Validate")
    public ValidateResponse validate(
        @WebParam(partName = "parameter", name = "ValidateRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        ValidateRequest parameter
    );

    // Renaming an operationName, action or element name here changes the wire contract, and a peer
    // still sending the old SOAPAction or body element would no longer reach this method.
    @WebResult(name = "StoreDicomObjectResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "StoreDicomObject", action = "http://iface.calretro.com/epws/wormhole/StoreDicomObject")
    public StoreDicomObjectResponse storeDicomObject(
        @WebParam(partName = "parameter", name = "StoreDicomObjectRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        StoreDicomObjectRequest parameter
    );

    @WebResult(name = "TransactionTestResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "TransactionTest", action = "http://iface.calretro.com/epws/wormhole/TransactionTest")
    public TransactionTestResponse transactionTest(
        @WebParam(partName = "parameter", name = "TransactionTestRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        TransactionTestRequest parameter
    );

    @WebResult(name = "RepohandlerCallbackResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "RepohandlerCallback", action = "http://iface.calretro.com/epws/wormhole/RepohandlerCallback")
    public RepohandlerCallbackResponse repohandlerCallback(
        @WebParam(partName = "parameter", name = "RepohandlerCallbackRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        RepohandlerCallbackRequest parameter
    );

    @WebResult(name = "DeleteStudyResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "DeleteStudy", action = "http://iface.calretro.com/epws/wormhole/DeleteStudy")
    public DeleteStudyResponse deleteStudy(
        @WebParam(partName = "parameter", name = "DeleteStudyRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        DeleteStudyRequest parameter
    );

    @WebResult(name = "CleanupObjectResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "CleanupObject", action = "http://iface.calretro.com/epws/wormhole/CleanupObject")
    public CleanupObjectResponse cleanupObject(
        @WebParam(partName = "parameter", name = "CleanupObjectRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        CleanupObjectRequest parameter
    );

    @WebResult(name = "CleanupStudyResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "CleanupStudy", action = "http://iface.calretro.com/epws/wormhole/CleanupStudy")
    public CleanupStudyResponse cleanupStudy(
        @WebParam(partName = "parameter", name = "CleanupStudyRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        CleanupStudyRequest parameter
    );

    @WebResult(name = "ImportStudiesResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "ImportStudies", action = "http://iface.calretro.com/epws/wormhole/ImportStudies")
    public ImportStudiesResponse importStudies(
        @WebParam(partName = "parameter", name = "ImportStudiesRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        ImportStudiesRequest parameter
    );

    // A new operation needs its own request and response types in this same namespace, since the
    // bare style matches the body element by its qualified name.
    @WebResult(name = "StudyMovingResponse", targetNamespace = "http://iface.calretro.com/wormhole/", partName = "parameter")
    @WebMethod(operationName = "StudyMoving", action = "http://iface.calretro.com/epws/wormhole/StudyMoving")
    public StudyMovingResponse studyMoving(
        @WebParam(partName = "parameter", name = "StudyMovingRequest", targetNamespace = "http://iface.calretro.com/wormhole/")
        StudyMovingRequest parameter
    );
}
