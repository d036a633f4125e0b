/*
 * SOAP endpoint for the media service. Each MCSPortType operation builds a new operation object
 * from the injected WebServiceContext and the request, then returns the result of its process
 * call, so no request data is kept in the endpoint between calls. A nested ValidationErrorHandler
 * logs schema validation problems. Two static helpers render sets and strings as text, with
 * distinct markers for null and empty.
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
import com.calretro.iface.mctypes.ProgressInfoRequest;
import com.calretro.iface.mctypes.ProgressInfoResponse;
import com.sun.xml.ws.developer.ValidationErrorHandler;

import java.util.Set;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.MTOM;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

@WebService(targetNamespace = "http://iface.calretro.com/mcs/", serviceName="MCSService", portName="MCSSoapPort",
	endpointInterface = "com.calretro.iface.mcs.MCSPortType",
	wsdlLocation = "file:/home/medsrv/component/servlets/epws/wsdl/mcs.wsdl" )
@BindingType(value =  "http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true")
@MTOM()
public class MCSPortImpl implements MCSPortType
{
    /**
     * Injected by the container and handed to each operation object, which passes it on to
     * WSOperation.
     */
    @Resource
    WebServiceContext m_wsContext;
    
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.mcs");

    /**
     * Warnings are only logged; error logs the message and rethrows the exception to the
     * validator; fatalError logs at fatal level.
     */
    public static class SchemaValidationErrorHandler extends ValidationErrorHandler
    {
        public void warning(SAXParseException exception)
        {
            logger.warn("SAX parse exception:" + exception.getMessage());
        }

        public void error(SAXParseException exception) throws SAXParseException
        {
            logger.error("SAX parse exception:" + exception.getMessage());
            throw exception;
        }

        public void fatalError(SAXParseException exception) throws SAXParseException
        {
            logger.fatal("SAX parse exception:" + exception.getMessage());
        }
    }

    /**
     * Joins entries with a comma and space, then drops the leading two characters; for example, a
     * set holding a and b gives a, b in the set's iteration order.
     */
    static String setToStr(Set<String> set)
    {
        if (set == null)
            return "__(NULL)__";

        StringBuilder sb = new StringBuilder(64);
        for (String e : set)
            sb.append(", ").append(e);
        return sb.length() > 0? sb.substring(2): "__(EMPTY)__";
    }

    /**
     * Returns the string unchanged unless it is null or empty, each of which gets its own marker.
     */
    static String strToStr(String str)
    {
        if (str == null)
            return "__(NULL)__";
        if (str.length() == 0)
            return "__(EMPTY)__";
        return str;
    }

    @Override
    public CreateMediaResponse createMedia(CreateMediaRequest parameter)
    {
        // A fresh CreateMedia per call means its fields hold only this request.
        return new CreateMedia(m_wsContext, parameter).process();
    }

    @Override
    public DeleteMediaResponse deleteMedia(DeleteMediaRequest parameter)
    {
        return new DeleteMedia(m_wsContext, parameter).process();
    }

    @Override
    public MediaInfoResponse mediaInfo(MediaInfoRequest parameter)
    {
        return new MediaInfo(m_wsContext, parameter).process();
    }

    @Override
    public MediaQueryResponse mediaQuery(MediaQueryRequest parameter)
    {
        return new MediaQuery(m_wsContext, parameter).process();
    }

    @Override
    public ProgressInfoResponse progressInfo(ProgressInfoRequest parameter)
    {
        return new ProgressInfo(m_wsContext, parameter).process();
    }
}
