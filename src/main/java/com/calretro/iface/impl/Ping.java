/*
 * Answers a ping by echoing its parameter with status OK. If the shared response already holds an
 * error when process starts, it answers status ERROR with the first error message instead. It
 * passes no request context, permits every session and makes no checkClient call.
 */
package com.calretro.iface.impl;

import com.calretro.iface.epws.PingResponse;
import com.calretro.iface.types.GenericResponse;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Ping extends WSOperation<GenericResponse>
{
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.ping");
    String m_parameter;
    
    Ping( WebServiceContext wsContext, String parameter )
    {
        /*
         * It is called with NULL context because a ping request does not have it.
         */
        super( wsContext, null, GenericResponse.class );
        m_parameter = parameter;
        logger.debug("Ping constructor END");
    }
    
    protected boolean isPermitted()
    {
        return true;
    }
    
    PingResponse process()
    {
        logger.debug("Ping process BEGIN");
        
        PingResponse rsp = new PingResponse();
        
        if( !m_wsResponse.isOK() ){
            // Only the first message of the error list is sent back; any others appear in neither
            // the log nor the reply.
            String errorMsg = m_wsResponse.error().getErrors().getErrorMessage().get(0);

            logger.error( errorMsg );
            rsp.setStatus( "ERROR" );
            rsp.setResponse( errorMsg );
            
            return rsp;                    
        }
        
        logger.info("ping('"+m_parameter+"') request was received from " + m_clientIP);
        
        
        // The echoed parameter is returned as given, so a null parameter gives a null response
        // field.
        rsp.setStatus("OK");
        rsp.setResponse(m_parameter);
        return rsp;
    }
    
}
