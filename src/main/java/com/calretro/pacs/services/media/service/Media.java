/*
 * Turns a client's MediaDescriptor into a NewMedia job on this server and starts it, returning the
 * new media's id. Each descriptor item becomes a ContentItem, the string options are converted by
 * the creator enums, and the job runs as the session's user.
 */
package com.calretro.pacs.services.media.service;

import com.calretro.pacs.mcs.creator.Compression;
import com.calretro.pacs.mcs.creator.ContentItem;
import com.calretro.pacs.mcs.creator.ContentItemType;
import com.calretro.pacs.mcs.creator.ContentList;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MediaType;
import com.calretro.pacs.mcs.creator.NewMedia;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.services.media.client.interfaces.Item;
import com.calretro.pacs.services.media.client.interfaces.MediaDescriptor;
import com.calretro.pacs.services.media.client.interfaces.MediaException;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.usermanager.client.Session;

/**
 * The media service: creates a DICOM media of the described studies, series and objects on this
 * server, for the session's user.
 */
public class Media implements MediaFacade {

	@Override
	public String startMediaCreation(Session session, MediaDescriptor mediaDescriptor) throws MediaException {
		try {
			ContentList contentList = new ContentList();
			// Items are added in the order the descriptor lists them.
			for (Item item : mediaDescriptor.getContentList()) {
				contentList.add(new ContentItem(item.getStudy(), ContentItemType.fromString(item.getPartType()), item.getPartId()));
			}
			NewMedia newMedia = new NewMedia(session, contentList);
			newMedia.setType(MediaType.fromString(mediaDescriptor.getMediaType()));
			newMedia.setCompression(Compression.fromString(mediaDescriptor.getCompression()));
			newMedia.setAddReport(TriBool.fromString(mediaDescriptor.getAddReport()));
			newMedia.setAddViewer(mediaDescriptor.isAddViewer());
			newMedia.setProfileUser(mediaDescriptor.getProfileUser());
			newMedia.setCoercionRules(mediaDescriptor.getCoercionRules());
			// The effective user always comes from the session, whatever profile user the
			// descriptor names.
			newMedia.setEffectiveUser(session.getUser().getUserId());
			newMedia.create();
			// The id is read only after create() returns, so a failed creation yields no id.
			return newMedia.getMediaId();
		} catch (MCSException e) {
			// Only MCSException is wrapped, keeping its message and cause; other exceptions pass
			// through unchanged.
			throw new MediaException("Media creation failed: " + e.getMessage(), e);
		}
	}

}
