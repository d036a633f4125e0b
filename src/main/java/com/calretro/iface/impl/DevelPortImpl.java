/*
 * Exposes the devel SOAP endpoint, bound with MTOM and a WSDL loaded from a fixed file path, and
 * routes each of its four operations to a matching operation object. Every call builds a new
 * operation from the container-injected WebServiceContext and the request, then returns that
 * object's process() result. The endpoint itself therefore keeps no per-request state beyond the
 * injected context. A nested handler reports XML schema validation problems through the endpoint's
 * logger.
 */
package com.calretro.iface.impl;

import com.calretro.iface.epdevel.DevelPortType;
import com.calretro.iface.impl.devel.CheckIntegrity;
import com.calretro.iface.impl.devel.DevelOperation;
import com.calretro.iface.impl.devel.GetInfo;
import com.calretro.iface.impl.devel.OperLocation;
import com.calretro.iface.types.CheckIntegrityRequest;
import com.calretro.iface.types.CheckIntegrityResponse;
import com.calretro.iface.types.GetInfoRequest;
import com.calretro.iface.types.GetInfoResponse;
import com.calretro.iface.types.OperLocationRequest;
import com.calretro.iface.types.OperLocationResponse;
import com.calretro.iface.types.UpdateUserRequest;
import com.calretro.iface.types.UpdateUserResponse;
import com.sun.xml.ws.developer.ValidationErrorHandler;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

/**
 * Implementation of the devel interface.
 */
@BindingType(value = "http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true")
@WebService(portName = "DevelPort", serviceName = "DevelService", targetNamespace = "http://iface.calretro.com/epws/", wsdlLocation = "file:/home/medsrv/component/servlets/epws/wsdl/epdevel.wsdl", endpointInterface = "com.calretro.iface.epdevel.DevelPortType")
public class DevelPortImpl implements DevelPortType {

    /**
     * The JAX-WS container injects this context, and it is handed to every operation so each one
     * can read the current request's context.
     */
    @Resource
    WebServiceContext m_wsContext;

    private static final Logger logger = LogManager.getLogger("com.calretro.epdevel");

    // Logs schema validation problems; errors are rethrown, warnings and fatal errors are only logged.
    public static class SchemaValidationErrorHandler extends ValidationErrorHandler {

        public void warning(SAXParseException exception) {
            logger.warn("SAX parse exception:" + exception.getMessage());
        }

        public void error(SAXParseException exception) throws SAXParseException {
            logger.error("SAX parse exception:" + exception.getMessage());
            // Rethrowing makes schema validation fail for this request instead of letting the
            // message through with the problem only logged.
            throw exception;
        }

        public void fatalError(SAXParseException exception) throws SAXParseException {
            logger.fatal("SAX parse exception:" + exception.getMessage());
        }
    }

    void checkOper(DevelOperation oper) {
    }

    /**
     * getInfo operation.
     */
    @Override
    public GetInfoResponse getInfo(GetInfoRequest parameter) {
        GetInfo oper = new GetInfo(m_wsContext, parameter);
        // getInfo, operLocation and checkIntegrity each pass their newly built DevelOperation
        // through checkOper before calling process.
        checkOper(oper);
        return oper.process();
    }

    /**
     * operLocation operation.
     */
    @Override
    public OperLocationResponse operLocation(OperLocationRequest parameter) {
        OperLocation oper = new OperLocation(m_wsContext, parameter);
        checkOper(oper);
        return oper.process();
    }

    /**
     * checkIntegrity operation.
     */
    @Override
    public CheckIntegrityResponse checkIntegrity(CheckIntegrityRequest parameter) {
        CheckIntegrity oper = new CheckIntegrity(m_wsContext, parameter);
        checkOper(oper);
        return oper.process();
    }

    /**
     * updateUser operation.
     */
    @Override
    public UpdateUserResponse updateUser(UpdateUserRequest parameter) {
        // updateUser builds UpdateUser from this package rather than the devel package, and calls
        // process without going through checkOper.
        return new UpdateUser(m_wsContext, parameter).process();
    }

}
