/*
 * Runs as a task that reprocesses one stored object of a study, then schedules study preparation
 * and sends an audit event. With study and file present, it either registers references and spawns
 * a StorescpReg reindex task, or reparses the file through DicomParser, records the study's
 * process mode and moves the object into processed state with a reindex. Both modes then register
 * a PREPSTUDY activity and spawn a delayed PrepStudy child, which reads the process mode stored
 * here. The return code picks the audit event and the getWatsonMessage output: 1 marks a retryable
 * I/O failure and -1 a hard failure.
 */
package cases;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyReheatEvent;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dicom.DicomParser;
import mellevex.dicom.ImageDicomFile;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;
import mellevex.util.BenchTimer;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * reheat and index an object
 * and create a new task to prepare study
 */
public class ReheatImage extends IMScript implements Collapsible {

    /**
     * Fixes child IDs 1 and 2 for the STUDY_SYNCHRONIZER and DCREG names; runCommand calls this
     * before creating any child task.
     */
    static void setChildIDs(IMScriptContext context)
    {
        context.setChildID("STUDY_SYNCHRONIZER", 1);
        context.setChildID("DCREG", 2);
    }
    
    
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if(argv==null)
            return false;
        boolean bReturn = true;
        try
        {
            // -s, -f, -t, -U, -m, -n and -i take values; -p and -c are flags.
            GetOpt go=new GetOpt(argv, "s:f:t:pU:m:n:ci:");
            String opt=null;
            while(null != (opt = go.getNextOption()) )
            {
                if( "s".equals(opt) )
                    prpArgs.setProperty("study", go.getArgument());
                else if( "f".equals(opt) )
                    prpArgs.setProperty("file", go.getArgument());
                else if( "t".equals(opt) )
                    prpArgs.setProperty("tag", go.getArgument());
                else if( "p".equals(opt) )
                    prpArgs.setProperty("preserveTimes", "true");
                else if( "U".equals(opt) )
                    prpArgs.setProperty("user", go.getArgument());
                else if( "m".equals(opt) )
                    prpArgs.setProperty("modality", go.getArgument());
                else if( "n".equals(opt) )
                    prpArgs.setProperty("pname", go.getArgument());
                else if ("c".equals(opt))
                    prpArgs.setProperty("coldMode", "true");
                else if ("i".equals(opt))
                    prpArgs.setProperty("imageFrame", go.getArgument());
                else
                    bReturn = false;
            }
            if (0 != go.getError())
                bReturn = false;
        }
        catch(Throwable th)
        {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        int returnCode = 0;
        BenchTimer bt = new BenchTimer();
        bt.benchTime(1);
        String parStudy = prpArgs.getProperty("study");
        String parFile	= prpArgs.getProperty("file");
        String fileIDTag = prpArgs.getProperty("tag");
        // The tag always ends in "#": no -t gives "#", and "-t X" gives "X#"; moveTemp2Processed
        // receives it.
        if (fileIDTag == null)
            fileIDTag = "#";
        else
            fileIDTag += "#";
        boolean preserveTimes =  "true".equals(prpArgs.getProperty("preserveTimes"));
        boolean coldMode = "true".equals(prpArgs.getProperty("coldMode"));
        // Defaults to -1, and a non-numeric -i also gives -1; only values below -1 select reindex
        // mode, so "-i -2" reindexes and "-i abc" reheats normally.
        int frame = -1;
        String frameStr = prpArgs.getProperty("imageFrame");
        if (frameStr != null)
            try
            {
                frame = Integer.parseInt(frameStr);
            }
            catch(NumberFormatException e)
            {
                frame = -1;
            }
        if (parStudy == null || parFile == null)
        {
            // This path sends no event and writes no benchmark log.
            returnCode = -3;   // missing parameter
        }
        else
        {
            setChildIDs(context);
            bt.benchTime(2);
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance();)
            {
                bt.benchTime(3);
                bt.benchTime(9);
                bt.benchTime(10);

                // Reindex mode.
                if (frame < -1)
                {
                    String dirData = null;
                    try
                    {
                        // A multiple-mount exception is logged and treated like a missing
                        // location. The -1 return here skips PrepStudy scheduling and the audit
                        // event.
                        dirData = StudyRepositoryWrapper.getLocation(Repository.DICOM, parStudy);
                    }
                    catch(IMMultipleMountException e)
                    {
                        Helper.defaultCatch(e);
                        dirData = null;
                    }
                    if (dirData == null || dirData.isEmpty())
                    {
                        Helper.ERRORLOG("ReheatImage reindex mode cannot locate DICOM data repository for " +
                                        parStudy);
                        return -1;
                    }
                    // "storescp_reg" references for the object and the study directory are added
                    // before spawning. If creating the task throws, both are removed again so the
                    // counts stay balanced; on success they are left in place.
                    ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", parStudy + "/" + parFile,
                                                  "storescp_reg");
                    ReferenceCounter.addReference(rdbc.nativeDB(), "STUDYDIR", parStudy, "storescp_reg");
                    Helper.INFOLOG("ReheatImage reindex mode spawning storescpreg task for " +
                                   parStudy + "/" + parFile);
                    try
                    {
                        String cmd = "cases.StorescpReg -r -s \"" + parStudy + "\" -f \"" + parFile + "\"";
                        context.createChildTask("STORESCPREG", cmd, TaskType.JavaClass, new TimeType(),
                                                TaskCollapseType.Normal, "DELTA_STORESCP_REG_REINDEX");
                    }
                    catch (Exception e)
                    {
                        ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", parStudy, "storescp_reg");
                        ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", parStudy + "/" + parFile,
                                                         "storescp_reg");
                    }
                }
                else
                {

                    // force generation of cw4 files
                    DicomParser parser = null;
                    try
                    {
                        // The parser is created without the flag set, and coldMode keeps it from
                        // creating cached output.
                        parser = new DicomParser(parStudy, parFile, false);
                        parser.bt = bt;
                        parser.forceCW3();
                        if (coldMode)
                        {
                            parser.dontCreateCached();
                        }
                        try
                        {
                            // Stores 1 for cold mode and 2 otherwise; PrepStudy builds its cached
                            // object only for 2. A failure here is logged and parsing continues.
                            Taskd.activeStudies.setProcMode(parStudy, coldMode ? 1 : 2, rdbc);
                        }
                        catch (IMException e)
                        {
                            Helper.ERRORLOG("EXCEPTION setProcessMode from ReheatImage: " + e.toString());
                        }
                        parser.parse(true, "reheat");

                        bt.benchTime(11);

                        // force reindex of db
                        ImageDicomFile objectFile = new ImageDicomFile(parser, true);
                        // The object is moved from temp to processed with the tag from above.
                        objectFile.moveTemp2Processed(false, bt, fileIDTag);
                    }
                    catch(IOException e) // herelod not running or timed out: the parser hands it on as IOException
                    {
                        Helper.defaultCatch(e);
                        // Positive code, so getWatsonMessage reports it only on every tenth retry
                        // and no audit event is sent.
                        returnCode = 1;
                    }
                    catch(Exception e)
                    {
                        Helper.defaultCatch(e);
                        // -1 produces a "FAILED" watson message and a failure event.
                        returnCode = -1;
                    }
                    finally {
                        // Runs on success and failure; cleanup only when the parser was
                        // constructed.
                        bt.benchTime(12);
                        if(parser!=null )
                            parser.cleanup();
                    }
                }// else
                // schedule task to prepare the study
                bt.benchTime(13);
                // Runs in both modes, even after a parse failure, because those exceptions are
                // caught above; PrepStudy's cleanup removes this activity. An exception from here
                // or from the spawn only reaches the log in the catch below, and returnCode keeps
                // its value.
                Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.PREPSTUDY);
                bt.benchTime(14);
                Helper.DEBUG("ReheatImage spawning PrepStudy");
                String cmd = "cases.PrepStudy -s \"" + parStudy + "\"" + (preserveTimes ? " -p" : "");
                // The PrepStudy child starts 3 future time units later with Post collapse and
                // inherits -p.
                context.createChildTask("PREPSTUDY", cmd, TaskType.JavaClass,
                                        new TimeType(TimeType.TimeMode.future, 3), TaskCollapseType.Post);
            }
            catch(Exception e)
            {
                Helper.ERRORLOG("EXCEPTION ReheatImage runCommand: " + e.toString());
            }

            bt.benchTime(15);
            String taskdSession = null;
            String taskdUserId = null;
            try
            {
                // On any listed failure, both values stay null and are passed on as null.
                taskdSession = getTaskdSession().getSessionId();
                taskdUserId = getTaskdSession().getUser().getUserId();
            }
            catch(IOException | InvalidKeyException | SessionException | KeyStoreException |
                  NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | 
                  SignatureException e)
            {
                Helper.ERRORLOG("EXCEPTION in ReheatImage runCommand while calling getTaskdSession: " + e.toString());
            }

            // An explicit -U user takes precedence over the task session's user.
            String executorUserId = prpArgs.getProperty("user", taskdUserId);
            String modality = prpArgs.getProperty("modality");
            String pname = prpArgs.getProperty("pname");
            
            StudyLogInfo studyLogInfo = new StudyLogInfo();
            studyLogInfo.setStudyUid(parStudy);
            studyLogInfo.setModality(modality);
            studyLogInfo.setPatientName(pname);
            studyLogInfo.setFilename(parFile);
            // 0 sends a success event, a negative code a failure event, and a positive code none.
            if (returnCode == 0)
                LogToolbox.sendEvent(StudyReheatEvent.createObjectReheatSuccessLog("ReheatImage",
                                                                                   executorUserId,
                                                                                   taskdSession, studyLogInfo));
            else if (returnCode < 0)
                LogToolbox.sendEvent(StudyReheatEvent.createObjectReheatFailedLog("ReheatImage",
                                                                                  executorUserId,
                                                                                  taskdSession, studyLogInfo));
            
            bt.benchTime(16);
            Helper.INFOLOG("ReheatImage benchmark " + parStudy + " " + parFile + " times(nanosec): ;" + bt.getNumbers());
        }
        return returnCode;
    }

    /**
     * Acts only when both study and file are present, and removes the REHEATIMAGE activity; a
     * failure is logged, not thrown.
     */
    @Override
    protected void cleanup(Properties args)
    {
        BenchTimer bt = new BenchTimer();
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        if (study != null && file != null)
        {
            bt.benchTime(1);
            try
            {
                Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.REHEATIMAGE);
            }
            catch (Exception e)
            {
                Helper.ERRORLOG("EXCEPTION ReheatImage cleanup: " + e.toString());
            }
            bt.benchTime(2);
            Helper.INFOLOG("ReheatImage cleanup " + study + " " + file + " times(nanosec): ;" + bt.getNumbers());
        }
    }

    @Override
    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String file = args.getProperty("file", "UNKNOWN_OBJECT");
        return "Reheating " + study + "/" + file;
    }

    /**
     * -1 always yields a "failed" message. A positive code yields one only when retry is a
     * multiple of 10, with the retry in the id: retry 10 reports and retry 3 does not. Any other
     * code, such as 0 or -3, gives null.
     */
    @Override
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
    {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String file = args.getProperty("file", "UNKNOWN_OBJECT");
        String id = "ReheatImage." + study + "." + file;
        String message = "Reheating " + study + "/" + file;
        if (returnCode == -1)
        {
            return new DrWatson(id + ".failed", 1, 0, "FAILED: " + message);
        }
        else if (returnCode > 0 && retry % 10 == 0)
            return new DrWatson(id + "." + retry, 1, 0,
                                "ERROR: " + message + " [Retry #" + retry + "]");
        return null;
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return "Creates cw4 files for image objects";
    }

    @Override
    protected String getProperty(String property, Properties args) {
        if ("1PST".equals(property))
            return args.getProperty("study", "Unknown study");
        else
            return super.getProperty(property, args);
    }

    @Override
    protected List<String> getResources(Properties args)
    {
        // Declares CPU and disk resources.
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.CPU");
        resources.add("System.DISK");
        return resources;
    }

    @Override
    public TaskDuplicate getDuplicateID(Properties args)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        // The key combines study and file, so duplicates are detected per object.
        return new TaskDuplicate("reheatimage_" + study + "_" + file, 1);
    }

    @Override
    public String[] getCollapsedArguments(String[] argRemains, String[] argDies)
    {
        return null;
    }
}
