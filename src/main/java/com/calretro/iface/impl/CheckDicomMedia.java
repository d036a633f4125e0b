/*
 * Reports the state of a DICOM media job, looked up by its media session ID. A finished job that
 * succeeded gets status DONE with a download URL and, when known, a size. A finished job that
 * failed gets a permanent error carrying its message. An unfinished job gets IN-PROGRESS with
 * progress and, when known, its queue position and length. Any exception becomes a permanent
 * error.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.CheckDicomMediaRequest;
import com.calretro.iface.types.CheckDicomMediaResponse;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.mcs.iface.MediaCreatorBase;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.util.UserPreferences;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckDicomMedia extends WSOperation<CheckDicomMediaResponse>
{
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.checkdicommedia");
	
	CheckDicomMediaRequest m_request;
	/**
	 * Field initializers run after super(...) returns, so this reads whatever httpRequest the
	 * WSOperation constructor left.
	 */
	RequestInfo ri = new RequestInfo(httpRequest);

	public CheckDicomMedia(WebServiceContext wsContext, CheckDicomMediaRequest request)
	{
		super(wsContext, request.getContext(), CheckDicomMediaResponse.class);
		m_request = request;
	}

	void logRequest()
	{
		logger.debug("CheckDicomMedia Request");
		if (m_messageID != null)
			logger.debug(" Message ID: " + m_messageID);
		else
			logger.debug(" Message ID is [NULL]");

		if (m_request.getMediaSessionID() != null)
			logger.debug(" Media Session ID: " + m_request.getMediaSessionID());
		else
			logger.debug(" Media Session ID is [NULL]");
	}

	public CheckDicomMediaResponse process()
	{
		logger.info("CheckDicomMedia request was received from " + m_clientIP);

		logRequest();

		// Check client
		if (!checkClient())
			return m_wsResponse.error();

		try
		{
			MediaCreatorBase mediaCreator = MediaCreatorBase.getForExisting(m_session, m_request.getMediaSessionID());
			DicomBurningResult result = mediaCreator.progress();

			if (result.isComplete())
			{
				if (result.isResultOk())
				{
					CheckDicomMediaResponse okResponse = m_wsResponse.ok();
					okResponse.setStatus("DONE");

					// relative URLs are prefixed with the host the request came in on
					String url = result.getUrl();
					if (url.startsWith("/"))
					{
						logger.debug("httpxHost: " + ri.getHttpxHost());
						okResponse.setDownloadURL(ri.getHttpxHost() + url);
					}
					else
					{
						okResponse.setDownloadURL(url);
					}

					// A negative size is taken to mean unknown, so the element is left out.
					if (result.getMediaSize() >= 0)
						okResponse.setDownloadSize(result.getMediaSize());
					return okResponse;
				}

				else
					return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, result.getErrorMessage(), logger);
			}

			else
			{
				CheckDicomMediaResponse okResponse = m_wsResponse.ok();
				okResponse.setStatus("IN-PROGRESS");
				okResponse.setProgress(result.getProgress());

				// Negative queue values are likewise left out of the response.
				if (result.getQueuePosition() >= 0)
					okResponse.setQueuePosition(result.getQueuePosition());

				if (result.getQueueLength() >= 0)
					okResponse.setQueueLength(result.getQueueLength());

				return okResponse;
			}
		}

		catch (Exception ex)
		{
			// The real cause is only logged; the client gets a generic message.
			logger.catching(ex);
			return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Checking media progress failed", logger);
		}
	}

	/**
	 * Matches case-insensitively but returns the option's own spelling, so "YES" against an option
	 * "Yes" gives "Yes"; a null value, no match or an empty array gives null.
	 */
	public String getOptionValue(String paramValue, UserPreferences.Option[] options)
	{
		if (paramValue == null) return null;

		for (int i = 0; i < options.length; i++)
		{
			if (paramValue.toLowerCase().equals(options[i].getValue().toLowerCase()))
				return options[i].getValue();
		}
		return null;
	}

	@Override
	protected boolean isPermitted() {
		// Checking media progress needs the ForwardExport right.
		return m_session.getRights().hasRight(PacsRight.ForwardExport);
	}
}
