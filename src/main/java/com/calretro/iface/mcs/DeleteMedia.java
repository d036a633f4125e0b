/*
 * Handles a DeleteMedia request. It logs the message and media ID, runs the client check, requires
 * a media ID and then asks MediaTree to delete that medium for the current session, replying ok or
 * with an error.
 */
package com.calretro.iface.mcs;

import com.calretro.iface.impl.WSOperation;
import com.calretro.iface.impl.WSResponse;
import com.calretro.iface.mctypes.DeleteMediaRequest;
import com.calretro.iface.mctypes.DeleteMediaResponse;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteMedia extends WSOperation<DeleteMediaResponse>
{
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.mcs.deletemedia");
  
    DeleteMediaRequest  request;
    String              mediaId;
    
    public DeleteMedia(WebServiceContext wsContext, DeleteMediaRequest request)
    {
        super(wsContext, request.getContext(), DeleteMediaResponse.class);
        this.request = request;
    }

    void logRequest()
    {
        logger.debug("Create Media Request");
        logParam(logger, m_messageID      , "Message ID");
        // mediaId is filled only here, so process must call logRequest before it tests the field
        // for null.
        mediaId     = request.getMediaID();
        logParam(logger, mediaId      , "Media ID");
    }

    public DeleteMediaResponse process()
    {
        logger.info("DeleteMedia request was received from " + m_clientIP);
        logRequest();

        if ( !checkClient() )
            return (DeleteMediaResponse)m_wsResponse.error();

        // Only null is refused here; an empty ID still reaches MediaTree.delete.
        if (mediaId == null)
            return (DeleteMediaResponse)m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Missing mandatory parameter: MediaID", logger);

        try
        {
            MediaTree.delete(m_session, mediaId);
            
            return (DeleteMediaResponse)m_wsResponse.ok();
        }
        catch (Throwable th)
        {
            // Any Throwable from the delete ends in the same generic error reply.
            logger.info("DeleteMedia Catch" );
            logger.catching(th);
            return (DeleteMediaResponse) m_wsResponse.error("Error Deleting media", logger);
        }
    }

    /**
     * Requires the same ForwardExport right as creation.
     */
    @Override
    protected boolean isPermitted()
    {
        return m_session.getRights().hasRight(PacsRight.ForwardExport);
    }
}
