/*
 * Deletes an existing media creation job named by its media session ID. process checks the client
 * and rejects a null or empty ID. It then looks up the job with MediaCreatorBase.getForExisting
 * and deletes it. Requires the ForwardExport right.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.DeleteDicomMediaRequest;
import com.calretro.iface.types.DeleteDicomMediaResponse;
import com.calretro.pacs.mcs.iface.MediaCreatorBase;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteDicomMedia extends WSOperation<DeleteDicomMediaResponse> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.deletedicommedia");
    DeleteDicomMediaRequest m_request;

    public DeleteDicomMedia(WebServiceContext wsContext, DeleteDicomMediaRequest request) {
        super(wsContext, request.getContext(), DeleteDicomMediaResponse.class);
        m_request = request;
    }

    void logRequest() {
        logger.debug("DeleteDicomMedia Request");
        if (m_messageID != null) {
            logger.debug(" Message ID: " + m_messageID);
        }
        else {
            logger.debug(" Message ID is [NULL]");
        }
        if (m_request.getMediaSessionID() != null) {
            logger.debug(" Media Session ID: " + m_request.getMediaSessionID());
        }
        else {
            logger.debug(" Media Session ID is [NULL]");
        }
    }

    public DeleteDicomMediaResponse process() {
        logger.info("DeleteDicomMedia request was received from " + m_clientIP);
        logRequest();
        if (!checkClient()) {
            return m_wsResponse.error();
        }

        String id = m_request.getMediaSessionID();
        // Only null and "" are rejected here; a whitespace-only ID passes on to the lookup.
        if (id == null || id.equals(""))
            return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Missing parameter: media creation process ID",
                    logger);

        try {
            // Lookup and delete share one catch, so an unknown ID and a failed delete both give
            // the same "Couldn't delete Dicom Media" error, with the cause only in the log.
            MediaCreatorBase mediaCreator = MediaCreatorBase.getForExisting(m_session, id);
            mediaCreator.delete();
        } catch (Exception e) {
            logger.catching(e);
            return m_wsResponse.error(null, "Couldn't delete Dicom Media", logger);
        }
        logger.info("deleteDicomMedia; Successfully deleted dicom media " + m_request.getMediaSessionID());
        return m_wsResponse.ok();
    }

    @Override
    protected boolean isPermitted() {
        return m_session.getRights().hasRight(PacsRight.ForwardExport);
    }
}
