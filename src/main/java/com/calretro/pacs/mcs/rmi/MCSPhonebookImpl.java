/*
 * Serves the MCS phonebook calls by turning each remote request into local media operations.
 * Hub-related calls are passed straight to the GetFromHub, DeleteFromHub and NotifyMaster tasks.
 * Media creation, progress, deletion and viewer-profile requests are handled here with the
 * caller's session taken from the RMIContext. Created and queried media are answered with a
 * download URL that getUrl builds from the media ID and this node's own ID. The class has no
 * fields, so no state is kept between calls.
 */
package com.calretro.pacs.mcs.rmi;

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
import com.calretro.pacs.mcs.task.DeleteFromHub;
import com.calretro.pacs.mcs.task.GetFromHub;
import com.calretro.pacs.mcs.task.NotifyMaster;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.mcs.MCSCreateMedia;
import com.calretro.rmisubstitute.call.mcs.MCSGetProgressInfo;
import com.calretro.rmisubstitute.call.mcs.MCSGetViewerProfile;
import com.calretro.rmisubstitute.call.mcs.NotifyMasterCall;
import com.calretro.rmisubstitute.call.mcs.ProgressInfoCall;
import com.calretro.rmisubstitute.iface.MCSPhoneBook;
import com.calretro.rmisubstitute.param.RmiScriptContext;
import com.calretro.rmisubstitute.param.mcs.RMIContentItem;
import com.calretro.rmisubstitute.param.mcs.RMIMedia;

import mellevex.dotcom.DotcomConfig;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MCSPhonebookImpl implements MCSPhoneBook {

    @Override
    public Boolean prepareMediaObjects(RMIContext context, RmiScriptContext rsc, RMIMedia media, String master) throws Exception {
        // Wraps the transported script context in a task-side IMScriptContext before delegating.
        IMScriptContext imsc = new IMScriptContext(rsc);
        return GetFromHub.rmiPrepareMediaObjects( context, imsc, media, master );
    }

    @Override
    public Boolean deleteChildMedia(RMIContext context, String mediaId, String master) throws Exception {
        return DeleteFromHub.rmiDeleteChildMedia( context, mediaId, master );
    }

    @Override
    public Boolean notifyMaster(RMIContext context, String mediaId, String hub, NotifyMasterCall.Result result) throws Exception {
        return NotifyMaster.rmiNotifyMaster( context, mediaId, hub, result );
    }

    @Override
    public ProgressInfoCall.Result getProgressInfo(RMIContext context, String mediaId) throws Exception {
		// The result carries the maximum and achieved scores from the calculation rather than a
		// percentage.
		ProgressPercent pp = new ProgressPercent( context.getSession(), mediaId );
        pp.calculate();
        return new ProgressInfoCall.Result( pp.getMaxScore(), pp.getActualScore() );
    }

    @Override
    public MCSCreateMedia.Result mcsCreateMedia(RMIContext context, RMIMedia media) throws MCSException {
        // Copies each transported content item into a ContentList, converting its type string with
        // ContentItemType.fromString.
        ContentList contentList = new ContentList();
        for (RMIContentItem ci : media.getContent()) {
            contentList.add(new ContentItem(ci.getStudy(), ContentItemType.fromString(ci.getType()), ci.getSubItemId()));
        }

        NewMedia newMedia = new NewMedia(context.getSession(), contentList);
        newMedia.setType(MediaType.fromString(media.getType()));
        newMedia.setCompression(Compression.fromString(media.getCompression()));
        newMedia.setAddReport(TriBool.fromString(media.getAddReport()));
        newMedia.setAddViewer(media.isAddViewer());
        newMedia.setCoercionRules(media.getCoercion());
        newMedia.setLabel(media.getLabel());
        newMedia.setProfileUser(media.getProfileUser());
        newMedia.setEffectiveUser(media.getEffectiveUser());
        // Records the calling device as the source of the request.
        newMedia.setReceivedFrom(context.getCallerDevice());
        // create() must run before getMediaId, which supplies both the returned ID and the URL.
        newMedia.create();
        String id = newMedia.getMediaId();
        Logger logger = LogManager.getLogger(this.getClass());
        logger.debug("RMI Create Media return media ID " + id);
        return new MCSCreateMedia.Result(id, getUrl(context, id));
    }

    /**
     * Reports the status, percent and URL, plus size or queue data depending on the status; -1
     * marks a field that does not apply.
     */
    @Override
    public MCSGetProgressInfo.Result mcsGetProgressInfo(RMIContext context, String mediaId) throws Exception {
        Logger logger = LogManager.getLogger(this.getClass());
        logger.debug("RMI Get Progress Info for " + mediaId);
        Session session = context.getSession();
		ProgressPercent pp = new ProgressPercent( session, mediaId );
        pp.calculate();

        long mediaSize = -1;
        int queuePosition = -1;
        int queueLength = -1;
        switch (pp.getStatus()) {
            case DONE:
                try {
                    // For finished media the file size is reported; any failure to locate or size
                    // the file leaves mediaSize at -1.
                    mediaSize = Files.size(Media.get(session, mediaId).getMediaFile());
                }catch (Throwable t) {
                    // leave -1
                }
                break;
            case ERROR:
                break;
            // Any status other than DONE or ERROR counts as still queued or running, so the queue
            // position and length are reported.
            default:
    			Media.QueueInfo queueInfo = Media.getQueueInfo( session, mediaId );
    			queuePosition = queueInfo.getPosition();
    			queueLength = queueInfo.getCount();
        }
        return new MCSGetProgressInfo.Result(pp.getStatus().toString(), pp.getPercent(), getUrl(context, mediaId), mediaSize, queuePosition, queueLength);
    }

    @Override
    public Boolean mcsDeleteMedia(RMIContext context, String mediaId) throws Exception {
        // An MCSException from the delete is swallowed, so the call answers TRUE even when the
        // media could not be deleted; other exceptions still reach the caller.
        try {
            MediaTree.delete(context.getSession(), mediaId);
        } catch (MCSException me) {
            // Ignore the exception.
        }
        return Boolean.TRUE;
    }

    private String getUrl(RMIContext context, String mediaId) {
        // A null ID yields no URL rather than a broken link.
        if (mediaId == null) return null;
        StringBuilder sb = new StringBuilder(128);
        // Both values are URL-encoded as UTF-8, so IDs with reserved characters stay intact as
        // query values.
        sb.append("/epws/downloadMedia.mcw?Media=").append(Helper.URLEncodeUTF8(mediaId));
        sb.append("&Mcs=").append(Helper.URLEncodeUTF8(DotcomConfig.selfId()));
        return sb.toString();
    }

    @Override
    public MCSGetViewerProfile.Result mcsGetViewerProfile(RMIContext context, String profileUser, String requestingUser) throws Exception {
        // A null pacs makes ViewerFiles collect from local user data. try-with-resources closes it
        // after the result is built, which removes any temporary directory it created.
        try (ViewerFiles viewerFiles = new ViewerFiles(context.getSession(), null, profileUser, requestingUser)) {
            viewerFiles.collect();
            MCSGetViewerProfile.Result result = new MCSGetViewerProfile.Result();
            result.setProfile(viewerFiles.getProfileXml());
            result.setLanguage(viewerFiles.getLanguage());
            result.setIniFile(viewerFiles.getProfileIni());
            return result;
        }
    }

}
