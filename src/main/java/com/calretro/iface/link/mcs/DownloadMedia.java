/*
 * Serves a finished media image, ISO or ZIP, as a file download. initLink first tries the caller's
 * own session through MCSLink and otherwise uses one keystore login session that all instances
 * share. process then checks the Media parameter and forwards the request when Mcs names another
 * node. Otherwise it checks the media record, its status and its file, sets the download headers,
 * sends the file through Range and records the download against the client IP.
 */
package com.calretro.iface.link.mcs;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.iface.McsKeystoreParam;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.Range;
import mellevex.jsputil.RedirectToolbox;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class DownloadMedia extends MCSLink
{

	/**
	 * Shared by every DownloadMedia instance; it stays null until getSession succeeds once, and a
	 * failed login leaves it null so the next call tries again.
	 */
	private static Session downloadSession = null;
	static Logger logger = LogManager.getLogger(DownloadMedia.class);

	/**
	 * Set in initLink from the request; used to build the redirect URL and to record who
	 * downloaded the media.
	 */
	private String clientIp;
	
	// Lazily logs in with the MCS keystore and caches the resulting session
	static Session getSession() throws SessionException
	{
		if (downloadSession == null)
		{
			try
			{
				UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
				Envelope envelope = LoginServiceToolbox.loginService(userManager, new McsKeystoreParam(), null);
				// sessionSignatureCheck turns the login envelope into the session that is cached
				// for later requests.
				downloadSession = userManager.sessionSignatureCheck(envelope);
			}
			catch(InvalidKeyException|SessionException|KeyStoreException|NoSuchAlgorithmException|CertificateException|UnrecoverableEntryException|SignatureException|IOException e)
			{
				// Every listed login or keystore failure becomes a SessionException carrying only
				// the original message; thrown from initLink's catch block it propagates, so the
				// servlet redirects to the login page.
				throw new SessionException(e.getMessage());
			}
		}
		return (downloadSession);
	}
	
	@Override
	protected void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, InsufficientRightsException
	{
		try
		{
			super.initLink(request, response);
		}
		catch(SessionException se)
		{
			// No usable user session: fall back to the shared download session
			logger.debug("DownloadMedia.initLink() - use default session ");
			session = getSession();
		}
		// Reached after either session path, so clientIp is always set when initLink returns
		// normally.
		clientIp = RequestHelper.getIp(request);
	}

	@Override
	public void process() throws Exception
	{
		String mediaId = request.getParameter("Media");
		// Optional; when absent the media is served from this node.
		String mcs = request.getParameter("Mcs");
		
		if (mediaId == null)
		{
			logger.error("Missing parameter: Media");
			printError(HttpServletResponse.SC_BAD_REQUEST, "Missing parameter: Media");
			return;
		}
		
		// Media hosted by another MCS: forward the request there
		if (mcs != null && !mcs.equals(DotcomConfig.selfId()))
		{
			StringBuilder redirectUrl = new StringBuilder(256);
			// The original path and full query string are appended unchanged, e.g.
			// /epws/downloadMedia.mcw?Media=42&Mcs=B follows the media base URL for B.
			redirectUrl.append(RedirectToolbox.getMediaURLFor(mcs, clientIp, false));
			redirectUrl.append(request.getRequestURI()).append("?").append(request.getQueryString());
			logger.error("Redirect to: " +redirectUrl.toString());
			response.sendRedirect(redirectUrl.toString());
			return;
		}
		
		logger.info("Download media: " + mediaId);
		
		// Tags the log lines of this request with the media id; the finally block removes it so
		// the thread does not carry it into later requests.
		ThreadContext.put("mcsid", mediaId);
		
		try
		{
			Media media = Media.get(session, mediaId);
			
			if (media == null)
			{
				logger.error("The requested media was not found.");
				printError(HttpServletResponse.SC_NOT_FOUND, "The requested media was not found.");
				return;
			}
			
			// Only media in DONE state is served; any other status answers 404, the same as a
			// missing record.
			if (Status.DONE != media.getStatus())
			{
				logger.error("The requested media is not yet available.");
				printError(HttpServletResponse.SC_NOT_FOUND, "The requested media is not yet available.");
				return;
			}
			
			Path mediaFile = media.getMediaFile();
			// The record can exist while its file is absent or is not a regular file; that case
			// also answers 404.
			if (!Files.isRegularFile(mediaFile))
			{
				logger.error("The requested media file was not found.");
				printError(HttpServletResponse.SC_NOT_FOUND, "The requested media file was not found.");
				return;
			}
			
			String fileName = null;
			
			// Extension and content type follow the media format, e.g. label Study1 in ZIP format
			// downloads as Study1.zip with type application/x-zip.
			switch(media.getType().getMediaFormat())
			{
				case ISO:
				
					fileName = media.getLabel() + ".iso";
					response.setContentType("application/x-iso-image");
					break;
					
				case ZIP:
					
					fileName = media.getLabel() + ".zip";
					response.setContentType("application/x-zip");
					break;
			}

			// attachment asks the browser to save the file under this name instead of displaying
			// it.
			response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
			
			logger.info("Download " + mediaId + " (" + fileName + ") by " + session.getUser().getUserId() + " from " + session.getClientAddress());

			// Range is built from the request and response and sends the requested part of the
			// file.
			Range range = new Range(request, response);
			range.sendRequestedRange(mediaFile.toString());

			logger.info("media was downloaded");
			// Marked as downloaded only after sendRequestedRange returns without throwing; an
			// earlier failure skips this and ends in the 500 branch.
			media.setDownloaded(session, clientIp, logger);
		}
		catch (Throwable th)
		{
			// Any failure after the parameter checks, including marking the download, answers 500.
			logger.catching(th);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			ThreadContext.remove("mcsid");
		}
	}
}
