/*
 * Builds a DICOM media on a separate media server through RMI substitute calls. Content and
 * options collect in an RMIMedia, and start sends it with MCSCreateMedia. progress and delete
 * address the media by id with MCSGetProgressInfo and MCSDeleteMedia. The server name comes from
 * the MediaServer entry of mcs.cfg, and calls run under one cached service session. Relative
 * download URLs from the server get a prefix chosen for that server and the caller's address.
 */
package com.calretro.pacs.mcs.iface;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.mcs.creator.ContentItemType;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.rmisubstitute.call.mcs.MCSCreateMedia;
import com.calretro.rmisubstitute.call.mcs.MCSDeleteMedia;
import com.calretro.rmisubstitute.call.mcs.MCSGetProgressInfo;
import com.calretro.rmisubstitute.param.mcs.RMIContentItem;
import com.calretro.rmisubstitute.param.mcs.RMIMedia;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.RedirectToolbox;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmiMediaCreator extends MediaCreatorBase {
	static Logger logger = LogManager.getLogger(RmiMediaCreator.class);

	/**
	 * Service session shared by every instance; getSession creates it on first use and then keeps
	 * it.
	 */
	private static Session mcsSession = null;

	/**
	 * The first call logs in through the user manager with McsKeystoreParam, checks the signed
	 * envelope and caches the session. Any failure becomes a SessionException with only the
	 * original message. The cache stays null on failure, so the next call tries again.
	 */
	static Session getSession() throws SessionException {
		if (RmiMediaCreator.mcsSession == null) {
			try {
				Connector interfaceConnector = Connector.getInstance();
				UserManagerFacade userManager = (UserManagerFacade) interfaceConnector
						.get(UserManagerFacade.Caller);
				Envelope envelope = LoginServiceToolbox.loginService(userManager, new McsKeystoreParam(), null);
				RmiMediaCreator.mcsSession = userManager.sessionSignatureCheck(envelope);
			} catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException
					| CertificateException | UnrecoverableEntryException | SignatureException | IOException e) {
				throw new SessionException(e.getMessage());
			}
		}
		return RmiMediaCreator.mcsSession;
	}

	RMIMedia media;
	String mcs;
	/**
	 * The caller's own session. It is kept because session gets replaced by the service session,
	 * while download URLs still need the caller's client address.
	 */
	Session localSession;

	public RmiMediaCreator(Session session) {
		super(session);
		localSession = session;
		media = new RMIMedia();
		mcs = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/mcs.cfg", "MediaServer");
		logger.debug("USING RmiMediaCreator");

		// The media is created under the service session, so the caller's user id is recorded as
		// the effective user.
		media.setEffectiveUser(session.getUser().getUserId());
		// If the service login fails, the exception is dropped and session keeps the caller's
		// session for the remote calls.
		try {
			this.session = getSession();
		} catch (SessionException e) {
		}

	}

	public RmiMediaCreator(Session session, String id) {
		super(session, id);
		localSession = session;
		media = new RMIMedia();
		media.setMediaId(id);
		mcs = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/mcs.cfg", "MediaServer");
		logger.debug("USING RmiMediaCreator");
		try {
			this.session = getSession();
		} catch (SessionException e) {
		}
	}

	@Override
	public void addStudies(String[] studies) throws Exception {
		for (String study : studies) {
			// Whole studies are sent with type FULL and no sub-item, and no empty-content check is
			// made here.
			media.addContent(new RMIContentItem(study, ContentItemType.FULL.toString(), null, null));
		}
	}

	@Override
	public void addStudy(String study) throws Exception {
		media.addContent(new RMIContentItem(study, ContentItemType.FULL.toString(), null, null));
	}

	@Override
	public void addSeries(String study, String series) throws Exception {
		media.addContent(new RMIContentItem(study, ContentItemType.SERIES.toString(), series, null));
	}

	@Override
	public void addObject(String study, String object) throws Exception {
		media.addContent(new RMIContentItem(study, ContentItemType.OBJECT.toString(), object, null));
	}

	@Override
	public void setMediaType(String mediaType) throws Exception {
		media.setType(mediaType);
	}

	@Override
	public void setCompression(String compression) throws Exception {
		media.setCompression(compression);
	}

	@Override
	public void setViewer(boolean addViewer, String profileUser) throws Exception {
		media.setAddViewer(addViewer);
		// The value is passed through even when null, so a null profile user replaces any earlier
		// value.
		media.setProfileUser(profileUser);

	}

	@Override
	public void setReportMode(TriBool reportMode) throws Exception {
		media.setAddReport(reportMode.toString());
	}

	@Override
	public void setCoercionRules(String coercionRules) throws Exception {
		media.setCoercion(coercionRules);
	}

	@Override
	public boolean isContentEmpty() {
		return media.getContent().isEmpty();
	}

	@Override
	public List<String> getWarnings() {
		return null;
	}

	@Override
	public DicomBurningInfo start() throws Exception {
		MCSCreateMedia.Result result = (MCSCreateMedia.Result) RMISubstitute.invoke(session,
				new MCSCreateMedia(this.media, this.mcs));
		// The server's id replaces any earlier id, so later progress and delete calls target the
		// media just created.
		this.id = result.getMediaId();
		String downloadUrl = result.getDownloadUrl();

		Logger logger = LogManager.getLogger(this.getClass());
		logger.debug("Start media creation received media ID: " + this.id);

		// The prefix is chosen from the media server name and the caller's host address, and is
		// prepended to the server's relative download URL.
		String urlPrefix = RedirectToolbox.getMediaURLFor(this.mcs,
				this.localSession.getClientAddress().getHostAddress(), false);
		return new DicomBurningInfo(this.id, urlPrefix + downloadUrl);

	}

	@Override
	public void delete() throws Exception {
		RMISubstitute.invoke(session, new MCSDeleteMedia(this.id, this.mcs));
	}

	@Override
	public DicomBurningResult progress() throws Exception {
		Logger logger = LogManager.getLogger(this.getClass());
		logger.debug("Get Progress Info for " + this.id);

		MCSGetProgressInfo.Result progressInfo = (MCSGetProgressInfo.Result) RMISubstitute.invoke(session,
				new MCSGetProgressInfo(this.id, this.mcs));

		Status status = Status.fromString(progressInfo.getStatus());

		switch (status) {
		case DONE:

			DicomBurningResult resDone = new DicomBurningResult(true, true, null, 100);

			String urlPrefix = RedirectToolbox.getMediaURLFor(this.mcs,
					this.localSession.getClientAddress().getHostAddress(), false);
			// The size comes from the server's progress reply, not from a local file.
			resDone.setUrl(urlPrefix + progressInfo.getUrl(), progressInfo.getSize());
			return resDone;

		case ERROR:
			return new DicomBurningResult(true, false, "DICOM media could not be created", 100);

		default:
			// The percent is rounded, e.g. 66.6 becomes 67. Queue position and length come from
			// the same progress reply.
			DicomBurningResult resProgress = new DicomBurningResult(false, false, null,
					Math.round(progressInfo.getPercent()));
			resProgress.setQueueInfo(progressInfo.getQueuePosition(), progressInfo.getQueueLength());
			return resProgress;
		}

	}

	@Override
	public void setReceivedFrom(String device) throws Exception {
		// receivedFrom is not passed on through the rmi substitute
	}

}
