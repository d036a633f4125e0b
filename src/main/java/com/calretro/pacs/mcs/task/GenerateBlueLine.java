/*
 * Builds the blue line structured report for one study directory on the media. startTask records a
 * scheduled progress item, with the study UID as its step id, and queues a child task carrying the
 * media id, the item id and the study directory id. performStep reads the optional
 * <studyDirId>.objlist written by PrepareStudy and downloads the PbR into a temporary directory
 * when one is given. It then lets StudyToolbox write a temporary file, which the external convert
 * tool turns into <studyDirId>/B0000001, falling back to a plain copy. The temporary file and
 * directory are removed in finally blocks, and complete queues WaitForPrepare.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

public class GenerateBlueLine extends TaskBase
{
    final static String TASK_PRIORITY_ID = "MCS_BLUE_LINE";
    /**
     * File name of the generated SR inside the study directory on the media.
     */
    final static String BLUE_LINE_SR_NAME = "B0000001";

    /**
     * Creates and submit this task to the task manager for processing
     *
     * @param session The corresponding session
     * @param context The parent context
     * @param mediaId The media id
     * @param study The study uid
     * @param studyDirId Study directory id containing the media content.
     * @throws MCSException
     */
    public static void startTask(Session session, IMScriptContext context, String mediaId, String study, String studyDirId) throws MCSException  
    {
        try
        {
            LDSProgressItem lpi = new LDSProgressItem(session);
                
            lpi.setMediaId(mediaId);
        
            lpi.setStep(Step.GENERATE_BLUE_LINE);
            // The study UID is not put on the command line; performStep reads it back from the
            // progress item's step id.
            lpi.setStepId(study);
            lpi.setStatus(Status.SCHEDULED);
            lpi.setMaxScore(5);

            lpi.commit();
        
            // this lpi is matched to MCS Task
            String piId = lpi.getRecordId();
        
            StringBuilder sbCmd = new StringBuilder(256);
            
            sbCmd.append(GenerateBlueLine.class.getCanonicalName());
            
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.STUDY_DIR_ID, studyDirId);

            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
        }
        catch (MCSException mcsEx)
        {
            throw mcsEx;
        }
        catch (Throwable th)
        {
            throw new MCSException("Creating GenerateBlueLine task failed", th);
        }
    }

    public GenerateBlueLine()
    {
        super(Step.GENERATE_BLUE_LINE);
    }

    @Override
    void addOptions()
    {
        options.add(MCSOption.PBR);
        options.add(MCSOption.STUDY_DIR_ID);
    }

    @Override
    void setChildIDs(IMScriptContext context)
    {
        // Assigns a number to the WaitForPrepare priority id started from complete.
        context.setChildID("MCS_WAITPREPARE", 1);
    }

    @Override
    int performStep(TaskAttributes attr)
    {
        String pbr = attr.getArg(MCSOption.PBR.name());
        String studyDirId = attr.getArg(MCSOption.STUDY_DIR_ID.name());
        String study = attr.getProgressItem().getStepId();
        Media media = attr.getMedia();
        File studyDir = null;

        try
        {
            // The temporary directory only holds the downloaded PbR, and the outer finally removes
            // it whatever the outcome.
            studyDir = Helper.createTempDirectory("BlueLine");
            if (studyDir == null || !studyDir.exists())
            {
                logger.error("The study directory is either null or it doesn not exist: "+studyDir);

                return 1;
            }

            Path blueLineList = media.getMediaDir().resolve(studyDirId+".objlist");
            TreeSet<String> objects = null;

            // Could be missing, if it is a full study media
            if (Files.isRegularFile(blueLineList))
            {
                objects = new TreeSet<>();

                try (BufferedReader br = new BufferedReader(new FileReader(blueLineList.toFile())))
                {
                    String line = null;

                    while ( null != (line=br.readLine()) )
                    {
                        objects.add(line);
                    }
                }
            }

            File pbrFile = null;

            // With no PBR argument nothing is downloaded, and pbrFile stays null, so both the
            // generator and the convert command run without it.
            if (pbr != null)
            {
                CloudAccess cloud = new CloudAccess();
                CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study);
                // A file name the UID cannot be parsed from ends the step with 1 before any cloud
                // lookup.
                String instanceUID = Helper.getInstanceUIDFromFileName(pbr);
                
                if (instanceUID==null)
                {
                    logger.error("Error while parsing instance UID from file name: "+pbr);
                    return 1;
                }
                String series = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, instanceUID);
                pbrFile = new File(studyDir,pbr);

                try (FileOutputStream fos = new FileOutputStream(pbrFile))
                {
                    dicomStore.retrieveInstance(study, series, instanceUID, fos);
                }
            }

            File coercionFile = null;

            if (media.getCoercionRules()!=null)
            {
                coercionFile = media.getCoercionRules().toFile();
            }

            // blueLineSR is the final file in the media content; blueLineTemp is an intermediate
            // file beside the media directory's object list.
            Path blueLineSR = media.getContentPath(studyDirId+"/"+BLUE_LINE_SR_NAME);
            Path blueLineTemp = media.getMediaDir().resolve(studyDirId+".blueline");

            try
            {
                StudyToolbox.generateBlueLineSRs(study, objects, blueLineTemp.toFile(), pbrFile, coercionFile);

                Vector<String> convertCmd = new Vector<>();

                // The command has the form "convert [--pbr-file <pbr>] [--coerce <rules>] <temp>
                // <SR>", with each option present only when its file exists.
                convertCmd.add(IMEnvBase.getEnv("UTILS_HOME")+"/bin/convert");
                if (pbrFile != null)
                {
                    convertCmd.add("--pbr-file");
                    convertCmd.add(pbrFile.getAbsolutePath());
                }
                if (coercionFile != null)
                {
                    convertCmd.add("--coerce");
                    convertCmd.add(coercionFile.getAbsolutePath());
                }
                convertCmd.add(blueLineTemp.toString());
                convertCmd.add(blueLineSR.toString());

                logger.debug("cmd: "+ String.join(" ", convertCmd));

                RunCommandResult res = Helper.runCommandEx(convertCmd.toArray(new String[convertCmd.size()]), null);

                // On a non-zero exit the unconverted file is copied instead. Files.copy without
                // options fails if blueLineSR already exists, and that IOException makes the step
                // return -1.
                if (res.getExitCode()==0)
                {
                    return 0;
                }
                else
                {
                    logger.error("Could not convert Study Open Information file; copying");

                    try
                    {
                        Files.copy(blueLineTemp, blueLineSR);

                        return 0;
                    }
                    catch (IOException ioEx)
                    {
                        logger.error("Could not copy Study Open Information file; deleting");

                        return -1;
                    }
                }
            }
            finally
            {
                // The temporary file is deleted on every path, including after a successful copy.
                Files.deleteIfExists(blueLineTemp);
            }
        }
        catch (IllegalArgumentException ex)
        {
            logger.error("Invalid argument: "+ex.getMessage());

            return 1;
        }
        catch (Throwable th)
        {
            logger.error("Preparing Study Open Information file failed");
            logger.catching(th);

            return 1;
        }
        finally
        {
            if (studyDir != null && studyDir.exists())
            {
                Helper.removeDirectoryRecursively(studyDir.getPath());
            }
        }
    }

    @Override
    void complete(TaskAttributes attr) throws Exception
    {
        // WaitForPrepare is queued only after the base completion has run.
        super.complete(attr);

        // start next step - WaitForPrepare

        WaitForPrepare.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return "Generate blue line SR for the CD viewer";
    }

    @Override
    protected List<String> getResources(Properties args)
    {
        // Besides a per-media resource and one shared by all blue line tasks, this task also names
        // the CPU and DISK resources.
        ArrayList<String> resources = new ArrayList<>();

        resources.add("System.MCS.Session."+secureMediaId(getMediaId(args)));
        resources.add("System.MCS.BlueLine");
        resources.add("System.CPU");
        resources.add("System.DISK");

        return resources;
    }
}
