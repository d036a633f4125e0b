/*
 * Forwards a stored study to a target device by queuing one child task per object file, plus an
 * extra task for a generated SR when the target is a CD writer. Direct forwarding goes through
 * forwardStudy, which runs checkAndInit, collectFiles and the task creation in doForward, then
 * logs, records the task count and releases the study reference taken in checkAndInit.
 * createForwardTask instead queues one FORWARD_STUDY task per accessible study, running an
 * external Forward command. Study and object files are held by ReferenceCounter entries, and
 * per-device marker and rules files are kept under the study's .info folder.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyForwardEvent;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.JobTrackerToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskToolbox;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 *   StudyForwarder: Encapsulates all functionality for forwarding a study to a dest. calledAE.
 */

public class StudyForwarder
{
    /**
     * Used as the log tag and also as the lock object in needLog.
     */
    private static final String LOG_IDENT = "StudyForwarder";
    String m_study;
    String m_target;
    String m_user;
    String m_studyDir;
    /**
     * Counter value taken in checkAndInit; it makes the study reference owner unique per run, and
     * cleanup only acts when it is set.
     */
    String m_pid;
    boolean m_keepSendingUpdates;
    Vector<String> m_rules;
    /**
     * Null means success; log() chooses the OK or error event from it, and forwardStudy always
     * logs when it is set.
     */
    String m_error;
    /**
     * Object file names to forward, filled by collectFiles; a TreeSet, so names are unique and
     * tasks are created in sorted order.
     */
    Collection<String> m_objects;
    IMScriptContext m_taskContext;
    /**
     * Name of the first PbR file found. When set, every other object's task gets it as a "-r"
     * argument and a reference on it.
     */
    String m_pbrFile;

    /**
     * Number of child tasks queued by doForward; updateNoOfTasks writes it to the job tracker.
     */
    int m_noOfObjectForwardTasks = 0;

    /**
     * Returns true only for the first call for a given study and device, because createNewFile
     * succeeds only when the afwdlogged_<device> marker does not exist yet. Later calls return
     * false. The lock keeps two threads in this JVM from both seeing the file as new.
     */
    public static boolean needLog(String studyDir, String device)
        throws IOException
    {
        synchronized(LOG_IDENT) {
            if (device == null) {
                Helper.ERRORLOG("device is null! for study:" + studyDir);
                return false;
            }
            String    studyInfoDir = studyDir + "/.info";
            File      infoDir = new File(studyInfoDir);
            // Creates .info if it is missing, so that createNewFile below has a parent directory.
            if (!infoDir.exists())
                infoDir.mkdir();
            File      loggedFile = new File(studyInfoDir + "/afwdlogged_" + device);

            return loggedFile.createNewFile();
        }
    }

    /**
     * Only stores arguments; no file or reference work happens until doForward. A null user
     * becomes "system", and a null context gets a new job context. The rules are copied into a
     * Vector, so later changes to the caller's collection have no effect.
     */
    private StudyForwarder(IMScriptContext taskContext,
                          String study,
                          String target,
                          String user,
                          boolean keepSendingUpdate,
                          Collection<String> rules)
    {
        m_study = study;
        m_target = target;
        m_user = ((user == null) ? "system" : user);
        m_keepSendingUpdates = keepSendingUpdate;
        m_rules = null;
        m_studyDir = null;
        m_pbrFile = null;
        m_objects = null;
        m_error = null;
        m_taskContext = (taskContext == null
                              ? new IMScriptContext(new IMScriptContext.JobInfo(user,"Forwarding study to peer"))
                              : taskContext);
        if (rules != null)
            m_rules = new Vector<String>(rules);
        m_pid = null;

        m_noOfObjectForwardTasks = 0;
    }

    /**
     * Precondition for forwarding. It resolves the study directory and takes a STUDYDB reference
     * owned by "forward_<pid>". On failure it sets m_error and returns false, so doForward stops
     * before creating any task.
     */
    private boolean checkAndInit()
    {
        m_studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_study);

        if ((m_studyDir == null) || (!new File(m_studyDir).exists()))
        {
            m_error = "The study directory does not exist";
            return false;
        }

        // m_pid is set before the reference attempt, so cleanup calls removeReference whenever
        // this line was reached, even if addReference then returned false.
        m_pid = "" + Helper.getCounter();
        if (!ReferenceCounter.addReference("STUDYDB", m_study, "forward_" + m_pid, 2))
        {
            m_error = "Reference Counter for the study study does not exist";
            return false;
        }

        return true;
    }

    /**
     * Must run after doForward to release the STUDYDB reference; it does nothing if checkAndInit
     * stopped at the directory check.
     */
    public void cleanup()
    {
        if (m_pid == null)
        {
            return;
        }

        ReferenceCounter.removeReference("STUDYDB", m_study, "forward_" + m_pid);
    }

    /**
     * Decides which files are forwarded. With rules, StudyToolbox selects the objects, and the PbR
     * is looked up in the full object set, taking the first "PbR." name in sorted order. Without
     * rules, every non-hidden file in the study directory is taken, and the first PbR seen in
     * listing order wins. It returns true on every path, including when the directory cannot be
     * read.
     */
    public boolean collectFiles()
    {
        m_objects = new TreeSet<String>();

        if (m_rules != null)
        {
            TreeSet<String> allObjs = new TreeSet<String>();

            StudyToolbox.collectObjectsByRules(m_study, m_rules, m_objects, null, allObjs, false);

            for (String fname : allObjs)
            {
                if (fname.startsWith("PbR."))
                {
                    m_pbrFile = fname;
                    Helper.DEBUG("PbR found:" + m_pbrFile);
                    break;
                }
            }

            return true;
        }

        // Read all the files in the folder
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(m_studyDir)) {
            if(null != ds){
                for (Path path : ds)
                {
                    Path fileNamePath = path.getFileName();
                    if(fileNamePath == null)
                    {
                        continue;
                    }
                    String fileName = fileNamePath.toString();
                    if (fileName.startsWith("."))
                    {
                        continue;
                    }
                    if (fileName.startsWith("PbR.") && (m_pbrFile == null))
                    {
                        m_pbrFile = fileName;
                    }

                    m_objects.add(fileName);
                }
            }
        } catch(IOException ioex){

        }

        return true;
    }

    /**
     * Sums two relative priorities. A study that isHighPriority gets the statistic study priority,
     * and the target device adds its outbound priority. For example, if the first gives 5 and the
     * device gives 2, the job gets 7; a normal study would get 2. A null study or device
     * contributes 0.
     */
    static int getJobRelPriority(String study, String device) {
        int pri = 0;
        if(study != null && isHighPriority(study))
        {
            pri = TaskToolbox.getStatStudyRelPriority();
        }
        if(device != null)
        {
            pri += DevicesToolbox.getRelpriOutbound(device);
        }

        Helper.DEBUG("Relpri for the job: " + pri + " study: " + study + " device: " + device);
        return pri;
    }

    /**
     * Tries the study table first: a row with PRIORITY equal to 10 is high, and any other value is
     * not. Only when no row is found, or the query throws, does it run dcmdump on each PbR file
     * and return true if the dump of that tag contains "HIGH".
     */
    static boolean isHighPriority(String study)
    {
        // Check database first for the priority
        try
        {
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select PRIORITY from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
            ps.setString(1, study);
            ResultSet rs = ps.executeQuery();
            if(rs.next())
            {
                int priority = rs.getInt("PRIORITY");
                rs.close();
                return (priority == 10);
            }
            rs.close();
        }
        catch(SQLException sqlEx)
        {
            Helper.defaultCatch(sqlEx);
        }

        // if nothing in the database, then try dcmdump
        String    studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);

        if ((studyDir == null) || (!new File(studyDir).exists()))
        {
            return false;
        }

        // Read all the PBR files in the folder
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDir, "PbR.*")) {
            if(null != ds){
                // The array is filled once and only the file path in slot 3 changes per PbR, so
                // the command is rebuilt cheaply on each loop.
                String  cmd[] = new String[4];
                cmd[0] = IMEnvBase.getEnv("DCMTK_HOME") + "/bin/dcmdump";
                cmd[1] = "+P";
                cmd[2] = "0032,000c";

                for (Path path : ds){
                    cmd[3] = path.toString();
                    String res = Helper.runCommand(cmd, null);
                    if((res != null) && (res.indexOf("HIGH") != -1))
                    {
                        return true;
                    }
                }
            }
        } catch(IOException ioex){

        }

        return false;
    }

    /**
     * Main forwarding path. It takes the study reference and picks the files, then with
     * keepSendingUpdates registers the target for later updates. It may create a CD-writer SR,
     * then queues one FORWARD_OBJECT child task per object and one for the SR. Any return of false
     * leaves m_noOfObjectForwardTasks at 0.
     */
    public boolean doForward()
    {
        if (!checkAndInit())
        {
            return false;
        }

        if (!collectFiles())
        {
            return false;
        }

        String deltaPriority = "DELTA_FORWARD_OBJECT_SF";

        if (m_keepSendingUpdates == true)
        {
            IMEnv.debugLog("Keep Sending Updates to " + m_target + " for " + m_study);

            try
            {
                StoreState storestate = new StoreState(m_study);
                storestate.load();
                // Per-target rules file under .info; the rules of this forward are appended to it
                // below, so later updates follow the same selection.
                String rulesFileName = m_studyDir + "/.info/fwdrules." + m_target;

                // Check whether the target is already listed in ForwardDevices
                boolean   needAdd = true;
                // ForwardDevices is split on whitespace, and the target must match a token exactly
                // to count as already listed.
                String    fwdDevices = storestate.getAttribute("ForwardDevices");
                if (fwdDevices != null)
                {
                    StringTokenizer st = new StringTokenizer(fwdDevices);
                    while (st.hasMoreTokens())
                    {
                        if (m_target.equals(st.nextToken()))
                        {
                            needAdd = false;
                        }
                    }
                }

                if (needAdd)
                {
                    IMEnv.debugLog(m_target + " needs to be added to ForwardDevices for " + m_study);
                    Vector<String>  mod = new Vector<String>();
                    mod.add("--fwddevice");
                    mod.add(m_target);
                    storestate.modify(mod);

                    // when we add the target then we need to do the log for this forwardee
                    needLog(m_studyDir, m_target);
                }
                else
                {
                    // For a target that is already listed, an empty rules file is written only if
                    // none exists, before this forward's rules are added.
                    IMEnv.debugLog("Check and create legacy rules file for device " + m_target + " for " + m_study);
                    // need to see if we need to create legacy rules file
                    if (!new File(rulesFileName).exists())
                    {
                        // it's not there, so create it
                        StudyToolbox.addRulesToFile(rulesFileName, null);
                    }
                }

                StudyToolbox.addRulesToFile(rulesFileName, m_rules);
            }
            catch (IMException imEx)
            {
                Helper.defaultCatch(imEx);
                return false;
            }
            catch (IOException ioEx)
            {
                Helper.defaultCatch(ioEx);
                return false;
            }
        }

        // CD writer targets also get a Study Open Information SR
        DeviceConfig  devCfg =  new DeviceConfig(m_target);
        File   blueLineSR = null;
        if(devCfg.getCDWriterFlag() == DeviceConfig.DcBool.TRUE)
        {
            // The SR file name is made unique per target, time and counter. It lives in .info, so
            // it is never part of m_objects and gets its own task below.
            blueLineSR = new File(m_studyDir + "/.info/SRo." + m_target + "." + Helper.longToDateTime(System.currentTimeMillis()) + "." + Helper.getCounter());
            try
            {
                File   pbr = ((m_pbrFile == null) ? null : new File(m_pbrFile));
                StudyToolbox.generateBlueLineSRs(m_study, null, blueLineSR, pbr, null);
            }
            catch (Exception ex)
            {
                Helper.ERRORLOG(LOG_IDENT, "Study Open Information SR object could not be created for study " + m_study + ": " + Helper.throwable2String(ex));
                return false;
            }
        }

        // Shared start of each object command; for target PACS2, user admin and study 1.2.3 it
        // reads: cases.ObjectForward -H "PACS2" -u "admin" -s "1.2.3".
        String cmdPrefix = "cases.ObjectForward -H \"" + m_target + "\" -u \"" + m_user + "\" -s \"" + m_study + "\"";

        Iterator<String> it = m_objects.iterator();

        while (it.hasNext())
        {
            String fname = it.next();
            StringBuffer cmd = new StringBuffer();

            cmd.append(cmdPrefix).append(" -o \"").append(fname).append("\"");
            // add a reference to the object file
            ReferenceCounter.addReference("OBJECTFILE", m_study + "/" + fname, "forward_" + m_target);
            String  dPriority = deltaPriority;
            // The PbR's own task gets the separate PBR priority name. For objects {A, PbR.1} with
            // PbR.1 as the PbR, A gets "-r PbR.1" plus a second reference on PbR.1 owned by
            // "fwd_A_<target>", while PbR.1 gets no "-r".
            if (fname.equals(m_pbrFile))
                dPriority =  "DELTA_FORWARD_OBJECT_SF_PBR";
            else
            {
                if (m_pbrFile != null)
                {
                    // reference the PbR for this object as well
                    ReferenceCounter.addReference("OBJECTFILE", m_study + "/" + m_pbrFile, "fwd_" + fname + "_" + m_target);
                    cmd.append(" -r ").append(m_pbrFile);
                }
            }

            m_taskContext.createChildTask("FORWARD_OBJECT",
                                   cmd.toString(),
                                   TaskType.JavaClass,
                                   new TimeType(TimeType.TimeMode.normal),
                                   TaskCollapseType.Normal,
                                   dPriority);
        }
        // The count equals the number of collected objects, not the number of tasks actually
        // accepted, since createChildTask's result is not checked here.
        m_noOfObjectForwardTasks = ((m_objects == null) ? 0 : m_objects.size());

        if (blueLineSR != null)
        {
            StringBuffer cmd = new StringBuffer();
            // Same prefix with the class swapped to cases.BlueLineForward; only the file name is
            // passed, not the .info path.
            cmd.append(Helper.replace(cmdPrefix, "cases.ObjectForward", "cases.BlueLineForward")).append(" -o \"").append(blueLineSR.getName()).append("\"");
            String  dPriority = deltaPriority;
            if (m_pbrFile != null)
            {
                // and add a reference
                ReferenceCounter.addReference("OBJECTFILE", m_study + "/" + m_pbrFile, "blueline_" + blueLineSR.getName());
                cmd.append(" -r ").append(m_pbrFile);
            }
            m_taskContext.createChildTask("FORWARD_OBJECT",
                    cmd.toString(),
                    TaskType.JavaClass,
                    new TimeType(TimeType.TimeMode.normal),
                    TaskCollapseType.Normal,
                    dPriority);
            m_noOfObjectForwardTasks++;
        }

        return true;
    }

    /**
     * Stores the task count as the JTNT field of the job, so it must run after doForward for the
     * value to be non-zero.
     */
    void updateNoOfTasks()
    {
        Properties fields = new Properties();
        fields.setProperty("JTNT", "" + m_noOfObjectForwardTasks);
        JobTrackerToolbox.updateFields(m_taskContext.getJobId(), fields);
    }

    /**
     * Sends a forward event for the study. It is an OK event when m_error is null, otherwise an
     * error event carrying the message.
     */
    void log(Session session)
    {
        StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(session, m_study);

        String partialInfo = StudyToolbox.rules2log(m_rules);
        // When rules2log gives "-", the log's partial field is "-" and the event gets an empty
        // rule text. Otherwise partial is "partial" and the event gets the rule text with a
        // leading space.
        if ("-".equals(partialInfo))
        {
            studyInfo.setPartial(partialInfo);
        }
        else
        {
            partialInfo = " " + partialInfo;
            studyInfo.setPartial("partial");
        }
        studyInfo.setHost(m_target);
        studyInfo.setJobid(m_taskContext.getJobId());

        StudyForwardEvent event = null;
        if (m_error == null)
            event = StudyForwardEvent.createForwardOkEvent("StudyForwarder", m_user, session.getSessionId(), studyInfo, ("-".equals(partialInfo) ? "" : partialInfo));
        else
            event = StudyForwardEvent.createForwardErrorEvent("StudyForwarder", m_user, session.getSessionId(), studyInfo, m_error, ("-".equals(partialInfo) ? "" : partialInfo));

        LogToolbox.sendEvent(event);
    }

    /**
     * When no context is given, one is built with the job's relative priority. Logging happens
     * when requested or whenever an error was set. The task count and reference release run after
     * every forward attempt, whatever doForward returned.
     */
    public static boolean forwardStudy(Session session,
                                       IMScriptContext taskContext,
                                       String study,
                                       String target,
                                       String user,
                                       boolean keepSendingUpdate,
                                       Collection<String> rules,
                                       boolean needLog)
    {
        if(taskContext == null)
        {
            taskContext = new IMScriptContext(new IMScriptContext.JobInfo(user,"Forwarding study to peer"), getJobRelPriority(study, target));
        }
        StudyForwarder  studyForwarder = new StudyForwarder(taskContext, study, target, user, keepSendingUpdate, rules);
        boolean result = studyForwarder.doForward();

        if (needLog || studyForwarder.m_error != null)
        {
            studyForwarder.log(session);
        }

        studyForwarder.updateNoOfTasks();
        studyForwarder.cleanup();

        return result;
    }

    /**
     * Forwards the studies one by one and stops at the first failure; studies already processed
     * stay forwarded. reportOnly turns into the single rule "report". A null taskContext makes
     * forwardStudy create a new context for each study.
     */
    public static boolean forwardStudies(Session session,
                                         IMScriptContext taskContext,
                                         Collection<String> studies,
                                         String target,
                                         String user,
                                         boolean keepSendingUpdates,
                                         boolean reportOnly,
                                         boolean needLog)
    {
        Vector<String> rules = null;
        if(reportOnly)
        {
            rules = new Vector<String>();
            rules.add("report");
        }

        Iterator<String> it = studies.iterator();
        while(it.hasNext())
        {
            String study = it.next();
            if(!forwardStudy(session, taskContext, study, target, user, keepSendingUpdates, rules, needLog))
            {
                // TODO: Add to log list and show in the notification
                return false;
            }
        }

        return true;
    }

    /**
     * Same as the full createForwardTask with no series or object selection.
     */
    public static List<String> createForwardTask(Session session,
                                         IMScriptContext taskContext,
                                         Collection<String> studies,
                                         String target,
                                         String user,
                                         boolean keepSendingUpdates,
                                         boolean reportOnly)
    {
        return createForwardTask(session,taskContext,studies,target,user,keepSendingUpdates,reportOnly,null,null);
    }


    /*
     * createforwardtask
     * For every study accessible by the user, reference count the study
     * and create a FORWARD_STUDY task that runs the forward command for it.
     */
    public static List<String> createForwardTask(Session session,
            IMScriptContext taskContext,
            Collection<String> studies,
            String target,
            String user,
            boolean keepSendingUpdates,
            boolean reportOnly,
            List<String>  seriesUIDs,
            Set<String>   objectFileNames)
    {
        // Returns null when the user may not use the target. Otherwise it returns the job id of
        // each queued FORWARD_STUDY task; a shared taskContext yields the same id once per study.
        Helper.DEBUG("createforwardtask runs, seriesuids:"+Helper.toString(seriesUIDs)+" objectfilenames:"+Helper.toString(objectFileNames));
        if (!MelviLorToolbox.isForwardTargetEnabled(user, target))
        {
            Helper.ERRORLOG("Target device to forward: " + target + " is not accessible by user: " + session.getUser().getUserId());
            return null;
        }

        // Rules kept only for the log event. "report" is added to the command when reportOnly is
        // set but not to this list.
        Vector<String> vRules=new Vector<String>();

        // For target PACS2, user admin, keepSendingUpdates and one series S1, the prefix is
        // <converted CASES_HOME>.Forward -H "PACS2" -u "admin" -k -r series:S1, and each study
        // then adds -s "<study>".
        StringBuilder taskCmd = new StringBuilder(256);
        taskCmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")));
        taskCmd.append(".Forward");
        taskCmd.append(" -H \"").append(target).append("\"");
        taskCmd.append(" -u \"").append(user).append("\"");
        if (keepSendingUpdates)
            taskCmd.append(" -k");
        if(reportOnly)
            taskCmd.append(" -r report");

        if(seriesUIDs!=null)
        {
            for(String serUID:seriesUIDs)
            {
                taskCmd.append(" -r series:"+serUID);
                vRules.add("series:"+serUID); // also keep the rule for the log
            }
        }
        if(objectFileNames!=null)
        {
            for(String fileName:objectFileNames)
            {
                taskCmd.append(" -r object:"+fileName);
                vRules.add("object:"+fileName); // also keep the rule for the log
            }
        }

        String cmdPrefix = taskCmd.toString();
        List<String> jobids = new ArrayList<>();
        TableDescriptorImpl tdesc = new TableDescriptorImpl();
        tdesc.setTableParams(new WorklistTableParamsImpl(session.getUser().getUserId()));
        WorklistResult wlr = new WorklistResultImpl(session, tdesc);

        for (String study : studies)
        {
            // Studies outside the user's worklist access are logged and skipped, so the returned
            // list can be shorter than the input.
            if (!wlr.isInAccessList(study))
            {
                Helper.ERRORLOG("Study to be forwarded: " + study + " is not accessible by user: " + session.getUser().getUserId());
                continue;
            }
            IMScriptContext studyTaskContext = taskContext;
            if(taskContext == null)
            {
                studyTaskContext = new IMScriptContext(getJobRelPriority(study, target));
            }

            // Holds the study with a STUDYDB reference owned by "forward_<target>". If this fails,
            // null is returned and the ids collected so far are not handed back.
            if (!ReferenceCounter.addReference("STUDYDB", study, "forward_" + target))
            {
                return null;
            }

            // Used only to send the log event. No forward runs here and m_error is null, so an OK
            // event is logged before the task is queued.
            StudyForwarder  studyForwarder=new StudyForwarder(studyTaskContext, study, target, user, keepSendingUpdates, vRules);
            studyForwarder.log(session);

            String cmd = cmdPrefix + " -s \"" + study + "\"";

            // When the task cannot be created, the reference taken above is released before
            // returning null.
            if (!studyTaskContext.createChildTask("FORWARD_STUDY",cmd))
            {
                ReferenceCounter.removeReference("STUDYDB", study, "forward_" + target);
                return null;
            }

            jobids.add(studyTaskContext.getJobId());
        }
        return jobids;
    }



}
