/*
 * Runs the media-creation step that retrieves one study from a given device with the external
 * mcsretrieve tool. startTask commits a SCHEDULED progress item keyed by media and study, then
 * queues this class with the record id, media, study and device as options. performStep first
 * creates the WaitForFetch progress item, then runs the tool, and on a zero exit schedules
 * WaitForFetch for the same media and study.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;

public class FetchStudy extends TaskBase
{
    static final String TASK_PRIORITY_ID = "MCS_FETCH_STUDY";

    public static void startTask(Session session, IMScriptContext context, String mediaId,
            String study, String device)
            throws MCSException
    {
        try {
            LDSProgressItem lpi = new LDSProgressItem(session);
            lpi.setMediaId(mediaId);
            lpi.setStep(Step.FETCH_STUDY);
            lpi.setStepId(study);
            lpi.setStatus(Status.SCHEDULED);
            lpi.setMaxScore(2);
            lpi.commit();
            // The id is read after commit and passed as MCSSTEP so the child task can find this
            // record.
            String piId = lpi.getRecordId();

            StringBuilder sbCmd = new StringBuilder(256);
            sbCmd.append(FetchStudy.class.getCanonicalName());
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
            TaskOption.appendTo(sbCmd, MCSOption.STUDY, study);
            TaskOption.appendTo(sbCmd, MCSOption.DEVICE, device);
            LogManager.getLogger(FetchStudy.class).debug("Schedule " + sbCmd.toString());
            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
        } catch (MCSException mcsEx) {
            throw mcsEx;
        } catch (Throwable th) {
            throw new MCSException("Creating FetchStudy task failed", th);
        }
    }

    public FetchStudy()
    {
        super(Step.FETCH_STUDY);
    }

    @Override
    void addOptions()
    {
        // Both options are read back as arguments in performStep.
        options.add(MCSOption.STUDY);
        options.add(MCSOption.DEVICE);
    }

    @Override
    void setChildIDs(IMScriptContext context)
    {
        context.setChildID("MCS_WAITFETCH", 1);
    }

    @Override
    int performStep(TaskAttributes attr)
            throws MCSPendingException
    {
        try {
            String mediaId = attr.getMediaId();
            String study = attr.getArg(MCSOption.STUDY.name());
            String device = attr.getArg(MCSOption.DEVICE.name());
            // This is created before the retrieve runs and ahead of WaitForFetch.startTask at the
            // end of this method.
            WaitForFetch.createProgressItem(attr.getSession(), mediaId, study);
            // Builds the command DICOM_HOME/bin/mcsretrieve with job id, media, device and study
            // flags, each value passed as its own array element.
            String[] cmd = new String[] {
                IMEnv.getEnv("DICOM_HOME") + "/bin/mcsretrieve",
                "-j", attr.getContext().getJobId(), "-m", mediaId, "-d", device, "-s", study
            };
            logger.debug("Retrieve command: " + String.join(" ", cmd));
            RunCommandResult res = Helper.runCommandEx(cmd, null);
            // A nonzero exit returns -1 and schedules no WaitForFetch; a thrown error returns 1
            // instead.
            if (res.getExitCode() != 0) {
                logger.error("Retrieve failed: " + res.getError());
                return -1;
            }
            WaitForFetch.startTask(attr.getSession(), attr.getContext(), mediaId, study);
            return 0;
        } catch (Throwable th) {
            logger.catching(th);
            return 1;
        }
    }

    protected String getDisplayName(Properties args)
    {
        return "Initializes DICOM media creation";
    }

    protected List<String> getResources(Properties args)
    {
        String device = args.getProperty(MCSOption.DEVICE.name());
        ArrayList<String> resources = new ArrayList<>();
        // Network resources are named per device, and System.DB is claimed as well.
        resources.add("System.MCS.NET.SLOW." + device);
        resources.add("System.NET." + device);
        resources.add("System.DB");
        return resources;
    }
}
