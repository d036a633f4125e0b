/*
 * Handles media-job requests for the current session: deleting media, reading a medium's log file
 * and shifting job priorities.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.evo.client.McsService;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.services.EPRemoteService;

import mellevex.util.Helper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@SuppressWarnings("serial")
public class McsServiceImpl extends EPRemoteService implements McsService {

	@Override
	public void deleteMedia(List<String> mediaIds) throws Exception {
		// Each id is handled on its own. An MCSException is logged and the loop moves on, so one
		// failed id does not stop the rest, but an unchecked exception escapes the lambda and ends
		// the loop.
		mediaIds.forEach(mediaId -> {
			try {
				MediaTree.delete(getCurrentSession(), mediaId);
			} catch (MCSException e) {
				Helper.ERRORLOG("Deleting media " + mediaId + " failed " + Helper.throwable2String(e));
			}
		});
	}

	@Override
	public String getLog(String mediaId) throws Exception {
		Media media = Media.get(getCurrentSession(), mediaId);
		Path logFile = media.getMediaDir().resolve(Media.LOG_FILE);
		// Reads the whole log file into memory as UTF-8 text.
		return Files.readString(logFile);
	}

	@Override
	public void changeMediaPriority(List<String> mediaIds, int relPriority) throws Exception {
		mediaIds.forEach(mediaId -> {
			try {
				Media media = Media.get(getCurrentSession(), mediaId);
				media.changeRelPriority(relPriority);
			} catch (MCSException e) {
				Helper.ERRORLOG("Changing media job priority for " + mediaId + " failed " + Helper.throwable2String(e));
			}
		});
	}

}
