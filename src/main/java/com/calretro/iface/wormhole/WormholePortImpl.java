package com.calretro.iface.wormhole;

import com.sun.xml.ws.developer.ValidationErrorHandler;

import java.util.Set;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.MTOM;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

@WebService(targetNamespace = "http://iface.calretro.com/wormhole/", serviceName = "WormholeService", portName = "WormholeSoapPort", wsdlLocation = "file:/home/medsrv/component/servlets/epws/wsdl/wormhole.wsdl", endpointInterface = "com.calretro.iface.wormhole.WormholePortType")
@BindingType(SOAPBinding.SOAP11HTTP_MTOM_BINDING)
@MTOM
public class WormholePortImpl implements WormholePortType {

    @Resource
    WebServiceContext m_wsContext;
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.wormhole");

    /**
     * Schema validation error handler that logs parse problems; errors are rethrown.
     */
    public static class SchemaValidationErrorHandler extends ValidationErrorHandler {

        @Override
        public void warning(SAXParseException exception) {
            logger.warn("SAX parse exception:" + exception.getMessage());
        }

        @Override
        public void error(SAXParseException exception) throws SAXParseException {
            logger.error("SAX parse exception:" + exception.getMessage());
            throw exception;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXParseException {
            logger.fatal("SAX parse exception:" + exception.getMessage());
        }
    }

    /**
     * Turns a set of strings to a string representation for logging purposes.
     * 
     * @param set A set of strings to print out.
     * @return A pretty printed representation of the set.
     */
    static String setToStr(Set<String> set) {
    	if (set == null) { 
    		return "__(NULL)__";
    	}
    	StringBuilder sb = new StringBuilder(64); 
    	for (String e : set) { 
    		sb.append(", ").append(e);
    	}
    	return sb.length() > 0 ? sb.substring(2) : "__(EMPTY)__"; 
    }

    /**
     * Returns a string version for logging purposes. Null values are labeled "__(NULL)__" and empty strings are labeled
     * "__(EMPTY)__".
     *
     * @param str String to return and which may be null.
     * @return A non-null string. Null is converted to "__(NULL)__" and "" is converted to "__(EMPTY)__".
     */
    static String strToStr(String str) {
        if (str == null) {
            return "__(NULL)__";
        }
        if (str.length() == 0) {
            return "__(EMPTY)__";
        }
        return str;
    }

    /**
     * Store a DICOM object.
     *
     * @param parameters - contains all relevant parameters.
     * @return Result.
     */
    @Override
    public StoreDicomObjectResponse storeDicomObject(StoreDicomObjectRequest parameters) {
        return new StoreDicomObject(m_wsContext, parameters).process();
    }

    @Override
    public ValidateResponse validate(ValidateRequest parameters) {
        return new Validate(m_wsContext, parameters).process();
    }

    @Override
    public TransactionTestResponse transactionTest(TransactionTestRequest parameters) {
        return new TransactionTest(m_wsContext, parameters).process();
    }

    @Override
    public RepohandlerCallbackResponse repohandlerCallback(RepohandlerCallbackRequest parameters) {
        return new RepohandlerCallback(m_wsContext, parameters).process();
    }

    @Override
    public DeleteStudyResponse deleteStudy(DeleteStudyRequest parameters) {
        return new DeleteStudy(m_wsContext, parameters).process();
    }

    @Override
    public CleanupObjectResponse cleanupObject(CleanupObjectRequest parameters) {
        return new CleanupObject(m_wsContext, parameters).process();
    }

    @Override
    public CleanupStudyResponse cleanupStudy(CleanupStudyRequest parameters) {
        return new CleanupStudy(m_wsContext, parameters).process();
    }
    /**
     * Import studies.
     *
     * @param parameters - contains all relevant parameters.
     * @return Result.
     */
    @Override
    public ImportStudiesResponse importStudies(ImportStudiesRequest parameters) {
        return new ImportStudies(m_wsContext, parameters).process();
    }

    @Override
    public StudyMovingResponse studyMoving(StudyMovingRequest parameters) {
        return new StudyMoving(m_wsContext, parameters).process();
    }
}
