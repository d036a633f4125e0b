/*
 * Runs the media-creation step that adds CD viewer files to a media, then hands off to building
 * the image. startTask commits a pending progress item keyed by the media id and queues this class
 * as a child task. When the task runs, performStep adds the viewer files only if the media
 * requests a viewer. complete then queues CreateISO or CreateZIP according to the media format.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.intracom.cmds.AddViewerFiles;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PrepareViewerFiles extends TaskBase {
    static final String TASK_PRIORITY_ID = "MCS_VIEWER_FILES";

    public static void startTask(Session session, IMScriptContext context, String mediaId) throws MCSException {
        try {
            // The item is committed first so that its record id can be passed as the MCSSTEP
            // option.
            LDSProgressItem lpi = new LDSProgressItem(session);
            lpi.setMediaId(mediaId);
            lpi.setStep(Step.PREPARE_VIEWER);
            lpi.setStepId(mediaId);
            lpi.setStatus(Status.PENDING);
            lpi.setMaxScore(2);
            lpi.commit();
            String piId = lpi.getRecordId();

            StringBuilder sbCmd = new StringBuilder(256);
            sbCmd.append(PrepareViewerFiles.class.getCanonicalName());
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);

            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());

        } catch(MCSException mcsEx) {
            throw mcsEx;
        } catch(Throwable th) {
            throw new MCSException("Creating PrepareViewerFiles task failed", th);
        }
    }

    public PrepareViewerFiles() {
        super(Step.PREPARE_VIEWER);
    }

    @Override
    void addOptions() {}

    @Override
    void setChildIDs(IMScriptContext context) {
        context.setChildID("MCS_CREATEISO", 1);
        context.setChildID("MCS_CREATEZIP", 2);
    }

    @Override
    int performStep(TaskAttributes attr) {
        Media media = attr.getMedia();
        try {
            // When no viewer is requested, the step succeeds without doing anything. Any
            // exception, including a false result from addViewerFilesTo, returns 1.
            if (media.isAddViewer()) {
                addViewerFilesTo(attr.getSession(), media);
            }
        } catch (Throwable th) {
            logger.catching(th);
            return 1;
        }

        return 0;
    }

    @Override
    void complete(TaskAttributes attr) throws Exception {
        super.complete(attr);

        // start next task depending on media format
        switch(attr.getMedia().getType().getMediaFormat()) {
            case ISO:
                CreateISO.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
                break;
            case ZIP:
                CreateZIP.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
                break;
        }
    }

    protected String getDisplayName(Properties args) {
        return "Prepares CD viewer and its settings for a DICOM media";
    }

    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.MCS.Session." + secureMediaId(getMediaId(args)));
        resources.add("System.MCS.CDViewer");
        resources.add("System.DISK");
        return resources;
    }

    void addViewerFilesTo(Session session, Media media) throws Exception {

        // determine who sent the media

        String pacs = null;
        try {
            // pacs is set to the sender's name only when the config knows it as a device. Any
            // lookup error leaves pacs null, and the files are still added.
            if (null != DotcomConfig.getConfig().getEradDevice(media.getReceivedFrom())) {
                pacs = media.getReceivedFrom();
            }
        } catch (Throwable th) {}

        // add viewer files & custom settings
        Boolean result = (Boolean) new AddViewerFiles(session, media.getContentDir().toString(),
                pacs, media.getProfileUser(), media.getEffectiveUser()).runAt(Role.Application);

        // The command runs under the Application role and its result is cast to Boolean. A false
        // result becomes an MCSException.
        if (!result.booleanValue()) {
            throw new MCSException("Adding user files to media failed");
        }
    }

}
