/*
 * Runs the media-creation step that pulls content a remote hub has prepared for a media and fans
 * it out into per-study fixup tasks. createProgressItem records a PENDING progress item keyed by
 * media and hub. startTask later moves that record from PENDING to SCHEDULED and queues this class
 * with the record id and media id as options. performStep checks that the hub and the next hop
 * towards it are reachable, fetches the media's content directory from the hub into a local
 * directory, and schedules one FixupStudy task per study directory received; complete then
 * schedules WaitForFixup for the media.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.DotcomConfig;
import mellevex.repohandler.Repository;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DownloadFromHub extends TaskBase
{
    /**
     * Priority id passed to createChildTask when startTask queues this step.
     */
    static final String TASK_PRIORITY_ID = "MCS_DOWNLOAD_FROM_HUB";

    /**
     * Creates the record that startTask later updates through the same step, media and hub, so it
     * must run before startTask. The record starts PENDING with a score of 0 of 10. A
     * duplicate-key failure is swallowed, so a second call for the same media and hub does
     * nothing, while any other failure becomes an MCSException.
     */
    public static void createProgressItem(Session session, String mediaId, String hub)
            throws MCSException
    {
        try {
            LDSProgressItem lpi = new LDSProgressItem(session);
            lpi.setMediaId(mediaId);
            lpi.setStep(Step.DOWNLOAD_FROM_HUB);
            lpi.setStepId(hub);
            lpi.setStatus(Status.PENDING);
            lpi.setMaxScore(10);
            lpi.setActualScore(0);
            lpi.commit();
        } catch (SQLException sqlEx) {
            // 1062: duplicate key, the progress item already exists
            if (1062 != sqlEx.getErrorCode()) {
                throw new MCSException(sqlEx);
            }
        } catch (Exception ex) {
            throw new MCSException(ex);
        }
    }

    public static void startTask(Session session, IMScriptContext context, String mediaId, String hub)
            throws MCSException
    {
        try {
            // Moves the matching progress record from PENDING to SCHEDULED and returns its id,
            // which the child task receives as its MCSSTEP option.
            String piId = LDSProgressItem.updateRecord(Step.DOWNLOAD_FROM_HUB, mediaId, hub, "",
                    Status.PENDING, Status.SCHEDULED);
            StringBuilder sbCmd = new StringBuilder(256);
            sbCmd.append(DownloadFromHub.class.getCanonicalName());
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
        } catch (MCSException mcsEx) {
            throw mcsEx;
        } catch (Throwable th) {
            throw new MCSException("Creating DownloadFromHub task failed", th);
        }
    }

    public DownloadFromHub()
    {
        super(Step.DOWNLOAD_FROM_HUB);
    }

    /**
     * No extra options are needed: the hub comes from the progress item's step id.
     */
    @Override
    void addOptions() {}

    @Override
    void setChildIDs(IMScriptContext context)
    {
        // Registers one child id on the context, named after the study fixup tasks that
        // performStep spawns.
        context.setChildID("MCS_FIXUP_STUDY", 1);
    }

    @Override
    Media getMedia(Session session, String mediaId)
            throws MCSException
    {
        // performStep casts the media to MediaTree, so this override must hand back a MediaTree.
        return MediaTree.get(session, mediaId);
    }

    @Override
    int performStep(TaskAttributes attr)
            throws MCSPendingException
    {
        String mediaId = attr.getMediaId();
        Session session = attr.getSession();
        // createProgressItem stored the hub as the step id.
        String hub = attr.getProgressItem().getStepId();
        try {
            // The next hop is the server through which the hub is reached, and it is checked only
            // when it differs from the hub itself. For example, with hub B reached through relay
            // A, a down A returns 1 before B is checked at all.
            String nextHop = DotcomConfig.getConfig().getServerNameTowards(hub);
            if ((null != nextHop) && !nextHop.equals(hub) && (IMNetScript.isPeerDown(nextHop))) {
                logger.debug("Peer " + nextHop + " is down");
                return 1;
            }

            if (IMNetScript.isPeerDown(hub)) {
                logger.debug("Hub " + hub + " is down");
                return 1;
            }
            MediaTree media = (MediaTree)attr.getMedia();
            logger.info("Downloading prepared files from " + hub);
            // Local directory for this hub's copy; the fetch writes into it and the listing below
            // reads its CONTENT_PATH subdirectory.
            Path hubDir = media.getRemoteContentPath(hub);
            // Names this media's content path in the MEDIA repository, with the device resolved
            // from the hub id.
            FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(
                    Repository.MEDIA.getEnvName(), mediaId, Media.CONTENT_PATH,
                    new FileResource.DeviceIdResolver(hub));
            RmiFileTransfer.fetchResource(resource, true, hubDir.toFile());
            // Each entry under the received content directory is treated as one study directory
            // and gets its own FixupStudy task. An empty directory schedules none and still
            // returns 0.
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(
                    hubDir.resolve(Media.CONTENT_PATH))) {
                for (Path path : ds) {
                    String studyDirId = path.getFileName().toString();
                    logger.info("Study directory " + studyDirId + " received from " + hub);
                    FixupStudy.startTask(session, attr.getContext(), mediaId, hub, studyDirId);
                }
            }
            return 0;
        } catch (Throwable th) {
            logger.error("Downloading prepared objects from HUB " + hub + " error:");
            logger.catching(th);
            return 1;
        }
    }

    @Override
    void complete(TaskAttributes attr)
            throws Exception
    {
        // Base completion runs first, then WaitForFixup is scheduled for the same media.
        super.complete(attr);
        WaitForFixup.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
    }

    protected String getDisplayName(Properties args)
    {
        return "Download prepared remote studies for DICOM media creation";
    }

    @Override
    protected String getProperty(String property, Properties args)
    {
        // For the 1PPE property, the DEVICE option, when present, overrides the base value;
        // otherwise the base class answers.
        if ("1PPE".equals(property)) {
            String hub = args.getProperty(MCSOption.DEVICE.name());
            if (null != hub) {
                return hub;
            }
        }
        return super.getProperty(property, args);
    }

    protected List<String> getResources(Properties args)
    {
        // Two resource names are built from the DEVICE option, so tasks for different hubs claim
        // different resources.
        String hub = args.getProperty(MCSOption.DEVICE.name());
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.MCS.NET.SLOW." + hub);
        resources.add("System.NET." + hub);
        return resources;
    }
}
