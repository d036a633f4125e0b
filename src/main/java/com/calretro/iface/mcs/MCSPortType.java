/*
 * Declares the media service contract that the SOAP runtime maps to and from XML: creating and
 * deleting media, querying earlier media, and reading media or progress information. Each
 * operation takes one request element and returns one response element from the MCTypes namespace,
 * while the port type itself sits in the mcs namespace. The SOAP action URIs sit under an epws
 * path. MCSPortImpl implements this interface on the server side, and MCSService hands out client
 * proxies of this type.
 */
package com.calretro.iface.mcs;

import com.calretro.iface.mctypes.CreateMediaRequest;
import com.calretro.iface.mctypes.CreateMediaResponse;
import com.calretro.iface.mctypes.DeleteMediaRequest;
import com.calretro.iface.mctypes.DeleteMediaResponse;
import com.calretro.iface.mctypes.MediaInfoRequest;
import com.calretro.iface.mctypes.MediaInfoResponse;
import com.calretro.iface.mctypes.MediaQueryRequest;
import com.calretro.iface.mctypes.MediaQueryResponse;
import com.calretro.iface.mctypes.ObjectFactory;
import com.calretro.iface.mctypes.ProgressInfoRequest;
import com.calretro.iface.mctypes.ProgressInfoResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * BARE style makes the whole request element the single message part, passed in as the method
 * parameter with no wrapper named after the operation; the response element is likewise returned
 * directly as the result.
 */
@WebService(name = "MCSPortType", targetNamespace = "http://iface.calretro.com/mcs/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Both JAXB object factories are listed so the binding context knows the message types from
    // the MCTypes package and the shared types those messages embed, such as instance identifiers
    // and tag value pairs.
    ObjectFactory.class,
    com.calretro.iface.types.ObjectFactory.class
})
public interface MCSPortType
{

    /**
     * Creates a medium for the studies, series or objects listed in the
     * request's identifiers.
     *
     * @param request
     * @return
     *     returns CreateMediaResponse
     */
    @WebMethod(operationName = "CreateMedia", action = "http://iface.calretro.com/epws/mcs/CreateMedia")
    @WebResult(name = "CreateMediaResponse", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
    public CreateMediaResponse createMedia(@WebParam(name = "CreateMediaRequest", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
        CreateMediaRequest request);

    /**
     * Deletes the given internal Media ID.
     *
     * @param request
     * @return
     *     returns DeleteMediaResponse
     */
    @WebMethod(operationName = "DeleteMedia", action = "http://iface.calretro.com/epws/mcs/DeleteMedia")
    @WebResult(name = "DeleteMediaResponse", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
    public DeleteMediaResponse deleteMedia(@WebParam(name = "DeleteMediaRequest", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
        DeleteMediaRequest request);

    /**
     * Returns information about the specified media.
     *
     * @param parameter
     * @return
     *     returns MediaInfoResponse
     */
    @WebMethod(operationName = "MediaInfo", action = "http://iface.calretro.com/epws/mcs/MediaInfo")
    @WebResult(name = "MediaInfoResponse", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
    public MediaInfoResponse mediaInfo(@WebParam(name = "MediaInfoRequest", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
        MediaInfoRequest parameter);

    /**
     * Returns information about media previously created.
     *
     * @param parameter
     * @return
     *     returns MediaQueryResponse
     */
    @WebMethod(operationName = "MediaQuery", action = "http://iface.calretro.com/epws/mcs/MediaQuery")
    @WebResult(name = "MediaQueryResponse", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
    public MediaQueryResponse mediaQuery(@WebParam(name = "MediaQueryRequest", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
        MediaQueryRequest parameter);

    /**
     * Retrieves progress information about media creation.
     *
     * @param parameter
     * @return
     *     returns ProgressInfoResponse
     */
    @WebMethod(operationName = "ProgressInfo", action = "http://iface.calretro.com/epws/mcs/ProgressInfo")
    @WebResult(name = "ProgressInfoResponse", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
    public ProgressInfoResponse progressInfo(@WebParam(name = "ProgressInfoRequest", targetNamespace = "http://iface.calretro.com/MCTypes", partName = "parameter")
        ProgressInfoRequest parameter);

}
