/*
 * Each constructor first runs the MediaCreatorBase constructor for this object, then builds a
 * second, inner creator of the chosen kind with the same session and, if given, the same id. Every
 * overridden method hands its arguments to that inner creator and returns its result or lets its
 * exception through unchanged. The choice is made once per instance, so a later change to mcs.cfg
 * only affects creators built afterwards.
 */
package com.calretro.pacs.mcs.iface;

import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.util.List;

/**
 * The media creator of this server: when mcs.cfg names a media server (MediaServer), the media is
 * made there (RmiMediaCreator); otherwise this server makes it (McsLocalMediaCreator). Every call
 * goes to that creator.
 */
public class FarmMediaCreator extends MediaCreatorBase {

	/**
	 * Set only in the constructors and never replaced, so one instance talks to a single creator
	 * for its whole life.
	 */
	private final MediaCreatorBase creator;

	private static boolean hasMediaServer() {
		// mcs.cfg is read from the CONF directory on each construction, not cached.
		String mediaServer = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/mcs.cfg", "MediaServer");
		// A value of only spaces counts as no media server, so the local creator is used.
		return mediaServer != null && !mediaServer.trim().isEmpty();
	}

	public FarmMediaCreator(Session session) {
		super(session);
		// Without an id the inner creator starts a new media job.
		creator = hasMediaServer() ? new RmiMediaCreator(session) : new McsLocalMediaCreator(session);
	}

	public FarmMediaCreator(Session session, String id) {
		super(session, id);
		// With an id the inner creator works on the job that id names, on whichever side the
		// setting chooses.
		creator = hasMediaServer() ? new RmiMediaCreator(session, id) : new McsLocalMediaCreator(session, id);
	}

	@Override
	public String getId() {
		// The id comes from the inner creator, not from any state the base constructor set up for
		// this object.
		return creator.getId();
	}

	@Override
	public void addStudies(String[] studies) throws Exception {
		creator.addStudies(studies);
	}

	@Override
	public void addStudy(String study) throws Exception {
		creator.addStudy(study);
	}

	@Override
	public void addSeries(String study, String series) throws Exception {
		creator.addSeries(study, series);
	}

	@Override
	public void addObject(String study, String object) throws Exception {
		creator.addObject(study, object);
	}

	@Override
	public void setMediaType(String mediaType) throws Exception {
		creator.setMediaType(mediaType);
	}

	@Override
	public void setCompression(String compression) throws Exception {
		creator.setCompression(compression);
	}

	@Override
	public void setViewer(boolean addViewer, String profileUser) throws Exception {
		creator.setViewer(addViewer, profileUser);
	}

	@Override
	public void setReceivedFrom(String device) throws Exception {
		creator.setReceivedFrom(device);
	}

	@Override
	public void setReportMode(TriBool reportMode) throws Exception {
		creator.setReportMode(reportMode);
	}

	@Override
	public void setCoercionRules(String coercionRules) throws Exception {
		creator.setCoercionRules(coercionRules);
	}

	@Override
	public boolean isContentEmpty() {
		return creator.isContentEmpty();
	}

	@Override
	public List<String> getWarnings() {
		return creator.getWarnings();
	}

	@Override
	public DicomBurningInfo start() throws Exception {
		return creator.start();
	}

	@Override
	public void delete() throws Exception {
		creator.delete();
	}

	@Override
	public DicomBurningResult progress() throws Exception {
		return creator.progress();
	}
}
