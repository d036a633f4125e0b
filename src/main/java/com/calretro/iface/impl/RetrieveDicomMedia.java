/*
 * Returns a finished DICOM media file for a media session id as an attachment. After the client
 * check, the session must exist (otherwise a permanent error) and be complete (otherwise a
 * transient error, so the caller can try again later). The last three characters of the session's
 * file name choose between the session's ISO and ZIP file. The chosen file goes out through a
 * DataHandler on the OK response. Only sessions with the ForwardExport right may call it.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.RetrieveDicomMediaRequest;
import com.calretro.iface.types.RetrieveDicomMediaResponse;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dicom.DicomMediaSession;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RetrieveDicomMedia extends WSOperation<RetrieveDicomMediaResponse>{
	private final static Logger logger = LogManager.getLogger( "com.calretro.epws.retrievedicommedia" );
	
	RetrieveDicomMediaRequest m_request;
	
	public RetrieveDicomMedia( WebServiceContext wsContext, RetrieveDicomMediaRequest request )
    {
        super( wsContext, request.getContext(), RetrieveDicomMediaResponse.class );
        
        m_request = request;
    }
	
	void logRequest()
	{
		logger.debug("RetrieveDicomMedia Request");
		if (m_messageID != null)
			logger.debug(" Message ID: " + m_messageID);
		else
			logger.debug(" Message ID is [NULL]");
		if (m_request.getMediaSessionID() != null)
			logger.debug(" Media Session ID: " + m_request.getMediaSessionID());
		else
			logger.debug(" Media Session ID is [NULL]");
	}
	
	public RetrieveDicomMediaResponse process()
	{
		logger.info( "RetrieveDicomMedia request was received from " + m_clientIP);
        logRequest();
        
        if ( ! checkClient() )
        	return (RetrieveDicomMediaResponse) m_wsResponse.error();
        
        
        
        DicomMediaSession dms = new DicomMediaSession( m_request.getMediaSessionID());
        if ( ! dms.doesSessionExist() )
        	return (RetrieveDicomMediaResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Media Session ID doesn't exist", logger);
        if ( ! dms.isCompleted() )
        	return (RetrieveDicomMediaResponse) m_wsResponse.error(WSResponse.ErrorType.TRANSIENT, "Dicom Media still in creating " + "progress", logger);
        
        // The extension is compared case-insensitively, so "media.ISO" and "media.iso" both select
        // the ISO file.
        String dmsExtension = dms.getFileName().substring(dms.getFileName().length() - 3);
        
        
        String fileName = null;
        if (dmsExtension.toLowerCase().equals("iso") )
        	fileName = dms.getISOFile().getAbsolutePath();
        else if (dmsExtension.toLowerCase().equals("zip"))
        	fileName = dms.getZIPFile().getAbsolutePath();
        else
        {
        	 return (RetrieveDicomMediaResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Invalid file extension", logger);
        }
        logger.info("retrieveDicomMedia - local file name:" + fileName);
        // Prepare the data to send out
		DataHandler dh = new DataHandler(new FileDataSource(fileName));
    	RetrieveDicomMediaResponse okResponse = (RetrieveDicomMediaResponse) m_wsResponse.ok();
        okResponse.setFileContent(dh);
        // The client receives the session's file name, not the local absolute path logged above.
        okResponse.setFileName(dms.getFileName());
        
        logger.info( "retrieveDicomMedia - successfully retrieved dicom media from session: " + m_request.getMediaSessionID());
        
        return okResponse;
	}
	

	@Override
	protected boolean isPermitted()
	{
		return m_session.getRights().hasRight( PacsRight.ForwardExport);
	}

}
