/*
 * Builds a DICOM media in-process. Study, series and object selections collect in a ContentList
 * that the NewMedia holds from construction, and the option setters configure that NewMedia. start
 * creates the media and records its id. progress and delete then look the media up again by
 * session and id through ProgressPercent, Media and MediaTree, so an instance made from an
 * existing id can poll or remove a media it did not build.
 */
package com.calretro.pacs.mcs.iface;

import com.calretro.pacs.mcs.creator.Compression;
import com.calretro.pacs.mcs.creator.ContentItem;
import com.calretro.pacs.mcs.creator.ContentItemType;
import com.calretro.pacs.mcs.creator.ContentList;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.mcs.creator.MediaType;
import com.calretro.pacs.mcs.creator.NewMedia;
import com.calretro.pacs.mcs.creator.ProgressPercent;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.nio.file.Files;
import java.util.List;

public class McsLocalMediaCreator extends MediaCreatorBase {

	/**
	 * This is the same list object handed to NewMedia in the constructor, so items added here
	 * become the media's content without a copy step.
	 */
	ContentList mediaContent;
	NewMedia media;

	protected McsLocalMediaCreator(Session session) {
		super(session);
		this.mediaContent = new ContentList();
		this.media = new NewMedia(session, mediaContent);

	}

	/**
	 * Reattaches to a media that already exists; only the session and id are set here.
	 */
	protected McsLocalMediaCreator(Session session, String id) {
		super(session, id);
	}

	@Override
	public void addStudies(String[] studies) throws Exception {
		for (String study : studies) {
			mediaContent.add(new ContentItem(study));
		}

		// The check covers the whole accumulated list, not just this call. An empty array after an
		// earlier addStudy does not throw, while an empty array on a fresh creator does.
		if (mediaContent.isEmpty()) {
			throw new Exception("No studies were provided");
		}
	}

	@Override
	public void addStudy(String study) throws Exception {
		mediaContent.add(new ContentItem(study));
	}

	@Override
	public void addSeries(String study, String series) throws Exception {
		mediaContent.add(new ContentItem(study, ContentItemType.SERIES, series));
	}

	@Override
	public void addObject(String study, String object) throws Exception {
		mediaContent.add(new ContentItem(study, ContentItemType.OBJECT, object));
	}

	@Override
	public void setMediaType(String mediaType) throws MCSException {
		media.setType(MediaType.fromString(mediaType));
	}

	@Override
	public void setCompression(String compression) throws MCSException {
		media.setCompression(Compression.fromString(compression));
	}

	@Override
	public void setViewer(boolean addViewer, String profileUser) throws MCSException {
		media.setAddViewer(addViewer);
		// A null profile user leaves any previously set profile user unchanged.
		if (profileUser != null) {
			media.setProfileUser(profileUser);
		}
	}

	@Override
	public void setReportMode(TriBool reportMode) throws Exception {
		media.setAddReport(reportMode);
	}

	@Override
	public DicomBurningInfo start() throws MCSException {
		// create must run before getMediaId. The id goes into the inherited field so that delete
		// and progress can find the media.
		media.create();
		id = media.getMediaId();
		String downloadUrl = "/epws/downloadMedia.mcw?Media=" + Helper.URLEncodeUTF8(id);
		return new DicomBurningInfo(id, downloadUrl);

	}

	@Override
	public void delete() throws MCSException {
		MediaTree.delete(this.session, this.id);
	}

	@Override
	public DicomBurningResult progress() throws MCSException {

		ProgressPercent pp = new ProgressPercent(this.session, this.id);
		pp.calculate();

		switch (pp.getStatus()) {
		case DONE:

			DicomBurningResult resDone = new DicomBurningResult(true, true, null, 100);
			// The size stays -1 when the media file cannot be measured, because every Throwable
			// from the lookup is swallowed; the download URL is still set.
			long mediaSize = -1;
			try {
				mediaSize = Files.size(Media.get(session, id).getMediaFile());
			} catch (Throwable e) {
			}

			resDone.setUrl("/epws/downloadMedia.mcw?Media=" + Helper.URLEncodeUTF8(id), mediaSize);
			return resDone;

		case ERROR:
			return new DicomBurningResult(true, false, "DICOM media could not be created", 100);

		default:
			// The percent is rounded to a whole number, e.g. 42.5 becomes 43, and the result also
			// carries the queue position and count for this id.
			DicomBurningResult resProgress = new DicomBurningResult(false, false, null, Math.round(pp.getPercent()));
			Media.QueueInfo queueInfo = Media.getQueueInfo(session, id);
			resProgress.setQueueInfo(queueInfo.getPosition(), queueInfo.getCount());
			return resProgress;
		}

	}

	@Override
	public void setCoercionRules(String coercionRules) throws MCSException {
		media.setCoercionRules(coercionRules);
	}

	@Override
	public boolean isContentEmpty() {
		return mediaContent.isEmpty();
	}

	@Override
	public List<String> getWarnings() {
		// Returns null rather than a list, so callers must check for null.
		return null;
	}

	@Override
	public void setReceivedFrom(String device) throws Exception {
		this.media.setReceivedFrom(device);
	}

}
