/*
 * Handles a prepare-study request. After logging the request and checking the client, it resolves
 * the identifiers to one study UID and starts a Reheat command for it on the Registration role. A
 * missing study gives a permanent error. A WSException or other exception only adds an error
 * message, and the final isOK check turns any recorded error into the error response. Sessions
 * need the Open right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.PrepareStudyRequest;
import com.calretro.iface.types.PrepareStudyResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.intracom.cmds.Reheat;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.serverrole.Role;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrepareStudy extends WSOperation<PrepareStudyResponse>
{
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.preparestudy");
    
    PrepareStudyRequest m_request;
    String m_study;
    
    public PrepareStudy( WebServiceContext wsContext, PrepareStudyRequest request )
    {
      super( wsContext, request.getContext(), PrepareStudyResponse.class );
      m_request = request;
      m_study = null;
    }

    /*
     * For debug purpose
     */
    void logRequest()
    {
        logger.debug("PrepareStudy Request");
        
        if( m_messageID != null ){
            logger.debug(" Message ID: " + m_messageID);
        } else {
          logger.debug(" Message ID is [NULL]");
        }
        
        RecordType studyIdentifiers = m_request.getIdentifiers();
        if( studyIdentifiers != null )
        {
            logger.debug(" Identifiers:");
            logRecordType(logger, studyIdentifiers);
        } else {
            logger.debug(" Identifiers is [NULL]");
        }
    }

    public PrepareStudyResponse process()
    {
      logger.info("prepare study request was received from " + m_clientIP);

      logRequest();

      if( !checkClient() )
        return m_wsResponse.error();
      
      try
      {
          logger.info("Message ID: " + m_messageID);

          // A null result means no match and returns a PERMANENT error at once, while failures
          // inside findStudy go to the catch blocks below instead.
          m_study = findStudy( m_request.getIdentifiers(), true );
          if( m_study == null )
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No matching study was found", logger);
          
          logger.info("Study UID: " + m_study );
          
          // Start study pre-fetch
          Reheat reprocess = new Reheat( m_study, -15 );
          // The started command's outcome is not checked here; only an exception thrown by runAt
          // becomes an error.
          reprocess.runAt( Role.Registration );

      }
      catch( WSException wsEx )
      {
        logger.error("WS Exception: " + wsEx.getMessage());
        m_wsResponse.addError( wsEx.getMessage() );
      }
      catch( Exception ex )
      {
          logger.catching(Level.ERROR, ex);
          m_wsResponse.addError("An error occurred while start preparing the study.");
      }
      
      // Both catch blocks fall through to this point, so any error they recorded is returned in
      // place of the OK response.
      if( !m_wsResponse.isOK() ){
        logger.error("Failed to start preparing study for the request received from " + m_device.getId());
        return m_wsResponse.error();        
      }
      
      logger.info("Sending " + m_wsResponse.getResult() + " response to " + m_device.getId());     
      return (PrepareStudyResponse) m_wsResponse.ok();
    }
   
    protected boolean isPermitted()
    {
        return m_session.getRights().hasRight(PacsRight.Open);
    }
}
