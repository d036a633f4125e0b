/*
 * Runs the media-creation step that converts one file received from a hub into the media's local
 * content. startTask commits a SCHEDULED progress item whose step id is the study directory and
 * whose sub-step id is the file, then queues this class with media, record id and hub (as DEVICE).
 * performStep reads those ids back from the progress item and runs UTILS_HOME/bin/convert +te from
 * the hub's received copy into the study's local content path, deleting the source after success.
 * complete then schedules WaitForFixup for the media.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FixupObject extends TaskBase
{
    static final String TASK_PRIORITY_ID = "MCS_FIXUP_OBJECT";

    public static void startTask(Session session, IMScriptContext context, String mediaId,
            String hub, String studyDirId, String fileId)
            throws MCSException
    {
        try {
            LDSProgressItem lpi = new LDSProgressItem(session);
            lpi.setMediaId(mediaId);
            lpi.setStep(Step.FIXUP_OBJECT);
            lpi.setStepId(studyDirId);
            lpi.setSubStepId(fileId);
            lpi.setStatus(Status.SCHEDULED);
            lpi.setMaxScore(2);
            lpi.commit();
            String piId = lpi.getRecordId();

            StringBuilder sbCmd = new StringBuilder(256);
            sbCmd.append(FixupObject.class.getCanonicalName());
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.DEVICE, hub);
            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
        } catch (MCSException mcsEx) {
            throw mcsEx;
        } catch (Throwable th) {
            throw new MCSException("Scheduling a FixupObject task failed", th);
        }
    }

    public FixupObject()
    {
        super(Step.FIXUP_OBJECT);
    }

    @Override
    void setChildIDs(IMScriptContext context)
    {
        context.setChildID("MCS_WAITFIXUP", 1);
    }

    @Override
    void addOptions()
    {
        options.add(MCSOption.STUDY_DIR_ID);
        options.add(MCSOption.FILE_ID);
        options.add(MCSOption.DEVICE);
    }

    @Override
    int performStep(TaskAttributes attr)
    {
        // Only the hub comes from the task arguments; the study directory and file come from the
        // progress item that startTask wrote.
        String hub = attr.getArg(MCSOption.DEVICE.name());
        String studyDirId = attr.getProgressItem().getStepId();
        String fileId = attr.getProgressItem().getSubStepId();
        Media media = attr.getMedia();
        try {
            // The source follows the layout DownloadFromHub fetches into: remote content path,
            // then CONTENT_PATH, study directory and file. The target is the study's local content
            // path with the same file name.
            Path sourceFile = media.getRemoteContentPath(hub)
                    .resolve(Media.CONTENT_PATH)
                    .resolve(studyDirId)
                    .resolve(fileId);
            Path targetFile = media.getContentPath(studyDirId).resolve(fileId);
            // A nonzero exit from convert returns -1 and leaves the source file in place, because
            // the delete below runs only after a successful conversion.
            if (0 != TaskBase.execute(logger, null, IMEnvBase.getEnv("UTILS_HOME") + "/bin/convert",
                    "+te", sourceFile.toString(), targetFile.toString())) {
                return -1;
            }
            // deleteIfExists does not fail when the source is already gone.
            Files.deleteIfExists(sourceFile);
            return 0;
        } catch (Throwable th) {
            logger.error("Preparing object failed");
            logger.catching(th);
            return 1;
        }
    }

    @Override
    void complete(TaskAttributes attr)
            throws Exception
    {
        // Base completion runs first, then a WaitForFixup task is scheduled for the media, as
        // DownloadFromHub also does.
        super.complete(attr);
        WaitForFixup.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
    }

    protected String getDisplayName(Properties args)
    {
        return "Fixes up objects prepared by remote server";
    }

    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<>();
        // The step claims its own resource plus CPU and disk; no network resource is named because
        // the source file is already local.
        resources.add("System.MCS.FixupObject");
        resources.add("System.CPU");
        resources.add("System.DISK");
        return resources;
    }
}
