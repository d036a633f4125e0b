/*
 * Manages media-burning sessions, each kept as a directory named with a fixed prefix and the
 * session id under one temp directory. Static helpers scan that directory to list sessions and to
 * check configured limits on session count, running sessions and image disk space. An instance
 * reads its session properties lazily and parses session.log to estimate progress through the
 * conversion phase and then the DICOMDIR, ISO or ZIP creation phase. When a session has a
 * collectInfo file, fetching logs, progress or deleting starts one thread per hub device. Each
 * thread invokes the matching static rmi* method on that device by name, and the caller joins
 * every thread before it combines the results.
 */
package mellevex.dicom;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.FilterCdImageNames;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.FilterNames;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stored session information. Session can be just directory even without any files (collect/status is preliminary
 * session)
 *
 *
 */
public class DicomMediaSession
    {
    /**
     * The prefix is 13 characters long, and getSessions strips exactly 13 characters from
     * directory names to recover the id, so the two must change together.
     */
    public static final String MEDIA_SESSION_PREFIX = "mediasession_";
    /**
     * Resolved once when the class loads from the TMP environment value; the static scanners and
     * every instance's session directory are built under it.
     */
    public static File MEDIA_TEMP_DIR = new File(IMEnvBase.getEnv("TMP") + "/" + "mediasession");
    
    /**
     * One-shot worker thread that calls a static method of this class on a single device;
     * subclasses store the returned value in a field that callers read only after join().
     */
    abstract static class RemoteExecution extends Thread
        {
        RMIContext m_context;
        String m_mediaSessionID;
        String m_device;

        RemoteExecution(RMIContext context, String mediaSessionID, String device)
            {
            m_context = context;
            m_mediaSessionID = mediaSessionID;
            m_device = device;
            }
        }

    static class RemoteLogCollector extends RemoteExecution
        {
        /**
         * Stays null when the remote call throws; getLog then writes a "no logs" line for that
         * device.
         */
        String m_log = null;

        RemoteLogCollector(RMIContext context, String mediaSessionID, String device)
            {
            super(context, mediaSessionID, device);
            }

        @Override
        public void run()
            {
            try
                {
                // Invokes rmiGetLog by name on the device, with the session id as the only
                // argument array entry; the cast expects a String back.
                m_log = (String) RMISubstitute.invokeThere(m_context, m_device, DicomMediaSession.class, "rmiGetLog",
                        new Object[]
                            { m_mediaSessionID });
                }
            catch (Exception e)
                {
                Helper.ERRORLOG("RemoteLogCollector", Helper.throwable2String(e));
                }
            }

        String getLog()
            {
            return m_log;
            }
        }

    static class RemoteProgressCalculator extends RemoteExecution
        {
        /**
         * Stays null on failure; getProgress skips null results, so that device adds no counts and
         * does not clear the completion flag.
         */
        CollectorProgress m_progress = null;

        RemoteProgressCalculator(RMIContext context, String mediaSessionID, String device)
            {
            super(context, mediaSessionID, device);
            }

        @Override
        public void run()
            {
            try
                {
                m_progress = (CollectorProgress) RMISubstitute.invokeThere(m_context, m_device,
                        DicomMediaSession.class, "rmiGetProgress", new Object[]
                            { m_mediaSessionID });
                }
            catch (Exception e)
                {
                Helper.ERRORLOG("RemoteProgressCalculator", Helper.throwable2String(e));
                }
            }

        CollectorProgress getResult()
            {
            return m_progress;
            }
        }

    static class RemoteSessionRemover extends RemoteExecution
        {
        /**
         * Starts as FALSE, so a failed remote call leaves the result false.
         */
        Boolean m_result = Boolean.FALSE;

        RemoteSessionRemover(RMIContext context, String mediaSessionID, String device)
            {
            super(context, mediaSessionID, device);
            }

        @Override
        public void run()
            {
            try
                {
                m_result = (Boolean) RMISubstitute.invokeThere(m_context, m_device, DicomMediaSession.class,
                        "rmiDeleteSession", new Object[]
                            { m_mediaSessionID });
                }
            catch (Exception e)
                {
                Helper.ERRORLOG("RemoteSessionRemover", Helper.throwable2String(e));
                }
            }

        Boolean getResult()
            {
            return m_result;
            }
        }

    /**
     * Remote entry point looked up by name from RemoteLogCollector. It rebuilds the session on the
     * receiving device from the id alone and returns that device's log, so its name and parameters
     * must stay in step with the invoking thread.
     */
    public static String rmiGetLog(RMIContext context, String mediaSessionID) throws IOException
        {
        DicomMediaSession mediaSession = new DicomMediaSession(context, mediaSessionID);
        return mediaSession.getLog();
        }

    /**
     * Remote entry point for RemoteProgressCalculator; calcProgress also calls it locally with a
     * null context.
     */
    public static CollectorProgress rmiGetProgress(RMIContext context, String mediaSessionID) throws IOException
        {
        DicomMediaSession mediaSession = new DicomMediaSession(context, mediaSessionID);
        return mediaSession.getProgress();
        }
    /**
     * Remote entry point for RemoteSessionRemover. cleanup(true) first fans out to any hubs listed
     * in this device's own collectInfo, then removes the local directory; it returns TRUE whenever
     * cleanup does not throw.
     */
    public static Boolean rmiDeleteSession(RMIContext context, String mediaSessionID) throws IOException
        {
        DicomMediaSession mediaSession = new DicomMediaSession(context, mediaSessionID);
        mediaSession.cleanup(true);
        return Boolean.TRUE;
        }
        
    /**
     * Outcome parsed from the done file: OK with no message, failed with a message, or failed with
     * a null message when the session is unfinished or the file is unreadable.
     */
    public static class Result
        {
        boolean m_isOK;
        String m_error;

        Result(boolean isOK, String error)
            {
            m_isOK = isOK;
            m_error = error;
            }

        public boolean isOK()
            {
            return m_isOK;
            }

        public String getErrorMessage()
            {
            return m_error;
            }
        }

    /**
     * Serializable because instances travel back from rmiGetProgress on remote devices; the counts
     * are the studies and objects prepared so far, summed across devices by getProgress.
     */
    static class CollectorProgress implements Serializable
        {
 		private static final long serialVersionUID = 1L;
 		
 		long m_numStudies;
        long m_numObjects;
        boolean m_isComplete;

        CollectorProgress(long numStudies, long numObjects, boolean isComplete)
            {
            m_numStudies = numStudies;
            m_numObjects = numObjects;
            m_isComplete = isComplete;
            }

        long getNumberOfStudies()
            {
            return m_numStudies;
            }

        long getNumberOfObjects()
            {
            return m_numObjects;
            }

        boolean isComplete()
            {
            return m_isComplete;
            }
        }

    /**
     * Non-static inner class holding two phases, conversion and creation, each as a total and a
     * current count; a creation total of -1 means creation has not started.
     */
    public class ProgressInfo
        {
        double m_convertTotal;
        double m_convertCurrent;
        double m_createTotal;
        double m_createCurrent;

        ProgressInfo(double convertTotal, double convertCurrent)
            {
            // Passes -1 for both creation values so the percent getters treat the creation phase
            // as not begun.
            this(convertTotal, convertCurrent, -1, -1);
            }

        ProgressInfo(double convertTotal, double convertCurrent, double createTotal, double createCurrent)
            {
            m_convertTotal = convertTotal;
            m_convertCurrent = convertCurrent;
            m_createTotal = createTotal;
            m_createCurrent = createCurrent;
            }

        public double getConvertPercent()
            {
            // Example: a total of 21 with a current of 14 gives about 66.7 percent.
            return m_convertCurrent * 100d / m_convertTotal;
            }

        public double getCreatePercent()
            {
            // The -1 sentinel yields 0 rather than dividing by it.
            if (m_createTotal == -1)
                return 0d;
            return m_createCurrent * 100d / m_createTotal;
            }

        public double getTotalPercent()
            {
            // Each phase weighs half of the total. Example: conversion at 40 percent with creation
            // unstarted gives 20; conversion 100 and creation 30 give 65.
            if (m_createTotal == -1)
                return getConvertPercent() / 2d;
            return (getConvertPercent() + getCreatePercent()) / 2d;
            }
        }

    /**
     * Which limit checkLimits hit: RUNNING counts unfinished sessions, COUNT counts session
     * directories, SPACE counts image megabytes, and NONE means no limit was reached.
     */
    public enum MCSLimit
        {
        NONE, RUNNING, COUNT, SPACE;
        }

    public static class MCSResult
        {
        MCSLimit m_limitType;
        /**
         * The measured value that reached the limit; it is 0 for NONE.
         */
        int m_currentValue;

        MCSResult(MCSLimit limitType, int currentValue)
            {
            m_limitType = limitType;
            m_currentValue = currentValue;
            }

        public MCSLimit getLimitType()
            {
            return m_limitType;
            }

        public int getCurrentValue()
            {
            return m_currentValue;
            }
        }

    /**
     * Built-in defaults that checkAndReadConfigs overwrites; a MAX_SPACE of -1 turns the space
     * check off.
     */
    public static int MAX_IN_PROCESS = 100;
    public static int MAX_BURN = 100;
    public static int MAX_SPACE = -1;
    /**
     * Combines cdburn.conf from the CONF directory and from CASES_HOME/cfg; checkAndLoad decides
     * whether anything is reloaded.
     */
    static DualPropsConfigReader BURN_CONFIG = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/cdburn.conf",
            IMEnvBase.getEnv("CASES_HOME") + "/cfg/cdburn.conf");
    /**
     * Passed to the remote worker threads; it is null for sessions built through the public
     * constructor or by getSessions.
     */
    RMIContext m_context;
    String m_id;
    File m_sessionDir;
    File m_doneFile;
    /**
     * Lazy cache that stays null until the first property access.
     */
    IMProperties m_sessionProperties;

    /**
     * Rereads the limits only when checkAndLoad returns 1; otherwise the previous values stay. The
     * limits are reset to their defaults first, so a value that fails to parse falls back to the
     * default instead of keeping the old setting.
     */
    static void checkAndReadConfigs()
        {
        if (1 != BURN_CONFIG.checkAndLoad())
            return;
        MAX_IN_PROCESS = 100;
        MAX_BURN = 100;
        MAX_SPACE = -1;
        String maxInProcessStr = BURN_CONFIG.getProperty("maxinprocess", "100");
        String maxBurnStr = BURN_CONFIG.getProperty("maxburn", "100");
        // The empty default makes parseInt throw, which the silent catch below absorbs, so
        // MAX_SPACE stays -1 and the space limit stays off unless it is configured.
        String maxSpaceStr = BURN_CONFIG.getProperty("maxspace", "");
        try
            {
            MAX_IN_PROCESS = Integer.parseInt(maxInProcessStr);
            }
        catch (NumberFormatException e)
            {
            Helper.ERRORLOG("Can't parse maxinprocess value:" + maxInProcessStr + " defaulting to 100");
            }
        try
            {
            MAX_BURN = Integer.parseInt(maxBurnStr);
            }
        catch (NumberFormatException e)
            {
            Helper.ERRORLOG("Can't parse maxburn value:" + maxBurnStr);
            }
        try
            {
            MAX_SPACE = Integer.parseInt(maxSpaceStr);
            }
        catch (NumberFormatException e)
            {
            }
        }

    /**
     * Checks the limits in a fixed order (count, then running, then space) and returns the first
     * one hit. It reloads the config first so that edits take effect without a restart.
     */
    public static MCSResult checkLimits()
        {
        checkAndReadConfigs();
        FilterNames cdlogFilter = new FilterCdImageNames();
        File[] images = MEDIA_TEMP_DIR.listFiles(cdlogFilter);
        // listFiles returns null when the directory is missing or unreadable; that case counts as
        // no sessions.
        if (images == null || images.length == 0)
            {
            return new MCSResult(MCSLimit.NONE, 0);
            }
        int actInProgress = 0;
        int actSpace = 0;
        // Compared before any log is read, and it counts every matching directory, finished or
        // not.
        if (images.length >= MAX_BURN)
            {
            return new MCSResult(MCSLimit.COUNT, images.length);
            }
        for (int i = 0; i < images.length; i++)
            {
            File logFile = new File(images[i], "session.log");
            // Directories without session.log still count toward COUNT, but add nothing to the
            // running or space totals.
            if (logFile.exists())
                {
                File doneFile = new File(images[i], "/cdimage.done");
                // A session counts as running when it has a log but no done file.
                if (!doneFile.exists())
                    {
                    actInProgress++;
                    }
                // Image sizes are only stat'ed when a space limit is configured.
                if (MAX_SPACE != -1)
                    {
                    File ISOFile = new File(images[i].getAbsolutePath() + "/content/cdimage.iso");
                    if (ISOFile.exists())
                        {
                        // Rounds to the nearest decimal megabyte. Example: 1,600,000 bytes becomes
                        // 2,100,000 / 1,000,000 = 2, and 1,400,000 bytes becomes 1. The ZIP is
                        // only counted when no ISO exists.
                        actSpace += (int) ((ISOFile.length() + 500000) / 1000000);
                        }
                    else
                        {
                        File zipFile = new File(images[i].getAbsolutePath() + "/content/media.zip");
                        if (zipFile.exists())
                            {
                            actSpace += (int) ((zipFile.length() + 500000) / 1000000);
                            }
                        }

                    }
                }
            }
        // RUNNING takes precedence over SPACE when both limits are exceeded.
        if (actInProgress >= MAX_IN_PROCESS)
            {
            return new MCSResult(MCSLimit.RUNNING, actInProgress);
            }
        if (MAX_SPACE != -1 && actSpace >= MAX_SPACE)
            {
            return new MCSResult(MCSLimit.SPACE, actSpace);
            }
        return new MCSResult(MCSLimit.NONE, 0);
        }

    /**
     * Gets the media sessions found in the temp directory
     * 
     * @return vector of sessions
     */
    public static Vector<DicomMediaSession> getSessions()
        {
        // Builds one session per matching directory, in listFiles order, with no RMI context.
        FilterNames cdlogFilter = new FilterCdImageNames();
        File[] images = MEDIA_TEMP_DIR.listFiles(cdlogFilter);
        Vector<DicomMediaSession> sessions = new Vector<DicomMediaSession>(images.length);
        for (File sessionDir: images)
            {
            String fname = sessionDir.getName();
            // Removes the 13-character prefix, so a directory named mediasession_42 yields the id
            // 42.
            String id = fname.substring(13, fname.length());
            sessions.add(new DicomMediaSession(id));
            }
        return sessions;
        }

    /**
     * Rejects any id whose resolved file name differs from prefix plus id. For example, the id a/b
     * resolves to a directory named b, so the constructor throws.
     */
    protected DicomMediaSession(RMIContext context, String id)
        {
        m_context = context;
        m_id = id;
        m_sessionDir = new File(MEDIA_TEMP_DIR, MEDIA_SESSION_PREFIX + m_id);
        if (!m_sessionDir.getName().equals(MEDIA_SESSION_PREFIX + m_id))
            {
            throw new IllegalArgumentException("Invalid media session id: " + id);
            }
        // Only the path is fixed here; whether the done file exists is checked on each call.
        m_doneFile = new File(m_sessionDir, "cdimage.done");
        m_sessionProperties = null;
        }

    public DicomMediaSession(String id)
        {
        this(null, id);
        }

    /**
     * Loads sessionparams at most once per instance; later changes to that file are not seen by
     * this object.
     */
    void checkAndReadSessionProperties()
        {
        if (m_sessionProperties != null)
            return;
        m_sessionProperties = new IMProperties();
        m_sessionProperties.recRead(m_sessionDir.getAbsolutePath() + "/sessionparams");
        }

    public String getId()
        {
        return m_id;
        }

    /**
     * Does session exists or deleted already
     * 
     * @return boolean
     */
    public boolean doesSessionExist()
        {
        return m_sessionDir.exists();
        }

    /**
     * Is this session completed = there should be done file
     * 
     * @return boolean
     */
    public boolean isCompleted()
        {
        return m_doneFile.exists();
        }

    public boolean isRemote()
        {
        checkAndReadSessionProperties(); // Some properties may be already cached
        // True only when the Remote property is exactly the string true.
        return "true".equals(m_sessionProperties.getProperty("Remote"));
        }

    public String getInitiatingServer()
        {
        // Returns null for local sessions, even when a Server property is present.
        return isRemote() ? m_sessionProperties.getProperty("Server") : null;
        }

    /** Query if session is done at all without retrieving details */
    public Result getResult()
        {
        // Example: the content DONE with a trailing newline gives OK, while ERROR: x gives a
        // failure with message x, since 7 is the length of the ERROR: prefix. Any other content,
        // or a null read, gives a failure with no message.
        String result = Helper.readTextFile(m_doneFile.getAbsolutePath());
        if (result != null)
            {
            if ("DONE".equals(result.trim()))
                {
                return new Result(true, null);
                }
            else if (result.startsWith("ERROR: "))
                {
                return new Result(false, result.substring(7).trim());
                }
            }
        return new Result(false, null);
        }

    /**
     * Picks the phase by scanning session.log. ZIP or ISO creation is measured from the lines
     * after the marker, DICOMDIR alone means conversion is done, and otherwise collection progress
     * comes from getProgress. A missing session.log throws out of the method.
     */
    public ProgressInfo calcProgress() throws IOException
        {
        // Both counts stay -1 (unknown) when either property is missing or unparsable, because
        // parseInt throws and the catch keeps the earlier values.
        long numberOfStudies = -1;
        long numberOfObjects = -1;
        long decompressStudyCnt = 0;
        long decompressObjectCnt = 0;
        boolean dicomdirStarted = false;
        boolean isAddViewer = false;
        this.checkAndReadSessionProperties();
        try
            {
            isAddViewer = "true".equals((String) m_sessionProperties.getProperty("AddViewer"));
            numberOfStudies = Integer.parseInt((String) m_sessionProperties.getProperty("StudyCount"));
            numberOfObjects = Integer.parseInt((String) m_sessionProperties.getProperty("ObjectCount"));
            }
        catch (Throwable e)
            {
            }
        // The scan stops at the first creation marker, so the same reader then continues from
        // there to count creation-phase lines; decompression lines are only counted before that
        // marker.
        try (BufferedReader logFileReader = new BufferedReader(new FileReader(new File(m_sessionDir, "session.log"))))
            {
            String logLine = null;
            boolean isISOStarted = false;
            boolean isZIPStarted = false;
            while (null != (logLine = logFileReader.readLine()))
                {
                if (logLine.equals("Creating ISO file"))
                    {
                    isISOStarted = true;
                    break;
                    }
                if (logLine.equals("Creating ZIP file"))
                    {
                    isZIPStarted = true;
                    break;
                    }
                if (logLine.startsWith("Decompressing study "))
                    decompressStudyCnt++;
                else if (logLine.startsWith("Decompressing file: "))
                    decompressObjectCnt++;
                else if (logLine.startsWith("Creating DICOMDIR"))
                    {
                    dicomdirStarted = true;
                    }
                }
            if (isZIPStarted)
                {
                // Expected ZIP entries are studies plus objects plus a fixed extra of 6 with the
                // viewer or 2 without it. Example: 3 studies and 40 objects without the viewer
                // expect 45, so 9 adding lines give 20 percent creation and 60 percent total.
                long numAll = numberOfStudies + numberOfObjects + (isAddViewer ? 6 : 2);
                long cnt = 0;
                while (null != (logLine = logFileReader.readLine()))
                    {
                    if (logLine.startsWith("  adding: "))
                        cnt++;
                    }
                return new ProgressInfo(100d, 100d, numAll, cnt);
                }
            if (isISOStarted)
                {
                // The last parsable estimate line wins, and cntLines restarts after each one.
                // NumberFormat reads the leading number, so a trimmed line starting with 42.5
                // gives 42 through longValue.
                long progressPercent = 0;
                long cntLines = 0;
                while (null != (logLine = logFileReader.readLine()))
                    {
                    if (logLine.contains("done, estimate finish"))
                        {
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        try
                            {
                            progressPercent = nf.parse(logLine.trim()).longValue();
                            cntLines = 0;
                            }
                        catch (ParseException e)
                            {
                            }
                        }
                    cntLines++;
                    }
                // Without any parsed percentage, progress falls back to the count of lines read,
                // measured against 200.
                if (progressPercent > 0)
                    return new ProgressInfo(100d, 100d, 100d, progressPercent);
                else
                    return new ProgressInfo(100d, 100d, 200d, cntLines);
                }
            }
        // DICOMDIR has started but no image creation has: conversion counts as complete and
        // creation as 1 of 100000, so the total sits just above 50 percent.
        if (dicomdirStarted)
            {
            return new ProgressInfo(100d, 100d, 100000d, 1d);
            }

        // Calls getProgress through a fresh session with a null context rather than m_context, so
        // any hub fan-out from here runs with that null context.
        CollectorProgress progress = rmiGetProgress(null, m_id);
        long studyCnt = progress.getNumberOfStudies();
        long objectCnt = progress.getNumberOfObjects();
        Helper.DEBUG("NumberOfStudies: " + numberOfStudies + "; Study Count: " + studyCnt + "; NumberOfObjects: "
                + numberOfObjects + "; Object Count: " + objectCnt);
        // Uncompressed output adds a decompression event for each study and object. Example: 10
        // objects expect 20 events, and 10 prepared plus 4 decompressed give 14, so with the total
        // of 21 below conversion is about 66.7 percent.
        if ("Uncompressed".equals((String) m_sessionProperties.getProperty("Compression")))
            {
            // each object/study has two events: the preparation of the file and decompression
            numberOfStudies *= 2;
            numberOfObjects *= 2;
            // consider decompression events
            studyCnt += decompressStudyCnt;
            objectCnt += decompressObjectCnt;
            }
        //!! need to take into account add viewer too !!
        if (numberOfObjects == -1)
            {
            if (numberOfStudies == -1)
                {
                return new ProgressInfo(100d, 50d);
                }
            return new ProgressInfo((double) numberOfStudies + 1, studyCnt);
            }
        return new ProgressInfo((double) numberOfObjects + 1d, objectCnt);
        }

    /**
     * Returns the first line of session.log with its first 16 characters dropped; it returns null
     * when the log is missing or contains no newline.
     */
    String getLogInfo() throws IOException
        {
        File logFile = new File(m_sessionDir, "session.log");
        if (!logFile.exists())
            {
            return null;
            }
        String log = null;
        try (FileInputStream fStream = new FileInputStream(logFile))
            {
            // Reads in 1024-byte chunks and stops after the first chunk that contains a newline,
            // decoding each chunk with the platform default charset.
            byte[] buffer = new byte[1024];
            int r = 0;
            StringBuffer content = new StringBuffer();
            while (-1 != (r = fStream.read(buffer)))
                {
                String str = new String(buffer, 0, r);
                content.append(str);
                if (str.indexOf('\n') > -1)
                    break; //only in the beginning 
                }
            log = content.toString();
            }
        //return first line
        if (log != null)
            {
            int p = log.indexOf("\n");
            if (p != -1)
                {
                log = log.substring(2 + 14, p);
                return log;
                }
            }
        return null;
        }

    /**
     * Order matters: a login check, then removal on the hubs only, then reading the first log
     * line, then the cleanup.sh script, then an end-of-session event. A login failure is rethrown
     * as a RuntimeException before anything is removed.
     */
    public void delete(String user) throws IOException
        {
        //get permission
        Session session = null;
        try
            {
            UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
            // The checked session supplies only the session id for the event sent at the end.
            Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), null);
            session = um.sessionSignatureCheck(envelope);
            }
        catch (Exception e)
            {
            throw new RuntimeException("Login failed: " + e);
            }
        //delete session
        Syslog.debugLog("DicomMediaSession[ " + m_id + " ].delete( " + user + " )");
        cleanup(false);
        String log = getLogInfo();
        // Runs cleanup.sh from the HOME component directory with the session id as its only
        // argument, passing an environment array that holds only HOME.
        String[] cmd = new String[2];
        String[] env = new String[1];
        cmd[0] = IMEnvBase.getEnv("HOME") + "/component/cd/cleanup.sh";
        cmd[1] = m_id;
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        Helper.runCommand(cmd, env);
        // The end-of-session event is sent only when the first log line could be read.
        if (log != null)
            {
            LogToFileEvent event = new LogToFileEvent("DicomMediaSession", EventType.CDBURN_ENDSESSION, user,
                    session.getSessionId());
            event.setInformation(log);
            LogToolbox.sendEvent(event);
            }
        }

    /**
     * Example: the Extension iso with the id 42 gives cd42.iso; it returns null when no extension
     * is recorded.
     */
    public String getFileName()
        {
        checkAndReadSessionProperties(); // Some properties may be already cached
        String ext = (String) m_sessionProperties.getProperty("Extension");
        if (ext == null)
            {
            return null;
            }
        return "cd" + m_id + "." + ext;
        }

    public String getUser()
        {
        checkAndReadSessionProperties(); // Some properties may be already cached
        return (String) m_sessionProperties.getProperty("User");
        }

    public String getDateTime(Session session)
        {
        checkAndReadSessionProperties(); // Some properties may be already cached
        String date = (String) m_sessionProperties.getProperty("Date");
        String time = (String) m_sessionProperties.getProperty("Time");

        // Formats the raw Date and Time property strings for display according to the given
        // session.
        return new IMTypeDA_TM().displayTextFromTypes(session, date, time);
        }

    public Vector<String> getStudyList()
        {
        checkAndReadSessionProperties(); // Some properties may be already cached
        Vector<String> studies = new Vector<String>();
        String studyList = m_sessionProperties.getProperty("Studies");
        if (studyList != null)
            {
            // Splits on the pipe character; StringTokenizer drops empty entries, and a missing
            // Studies property gives an empty vector.
            StringTokenizer st = new StringTokenizer(studyList, "|");
            while (st.hasMoreTokens())
                {
                studies.add(st.nextToken());
                }
            }
        return studies;
        }

    public File getBurnLogFile()
        {
        return new File(m_sessionDir, "burn.log");
        }

    public File getISOFile()
        {
        // File resolves the leading slash as a child of the session directory.
        return new File(m_sessionDir, "/cdimage.iso");
        }

    public File getZIPFile()
        {
        return new File(m_sessionDir, "/media.zip");
        }

    /**
     * Gets the log from cdburn collector, ALL logs from ALL servers as one string
     * 
     * @return
     * @throws IOException
     */
    String getLog() throws IOException
        {
        // With collectInfo present, only hub logs are returned and the local collect.log is left
        // out. Hubs run in parallel, and their blocks appear in HashMap key order rather than in
        // the order of the hub list.
        Map<String, RemoteLogCollector> threadMap = new HashMap<String, RemoteLogCollector>();

        Syslog.debugLog("DicomMediaSession[ " + m_id + " ].getLog()");
        File collectInfoFile = new File(m_sessionDir, "collectInfo");
        // Without collectInfo the session collected locally, so the local collect.log text is
        // returned directly.
        if (collectInfoFile.exists())
            {
            IMProperties hubInfo = new IMProperties();
            try
                {
                hubInfo.recRead(new File(m_sessionDir, "collectInfo").getAbsolutePath());
                String hubList = (String) hubInfo.getProperty("hubs");
                StringTokenizer st = new StringTokenizer(hubList, ";");
                while (st.hasMoreTokens())
                    {
                    String device = st.nextToken();
                    Syslog.debugLog("Get log from " + device);
                    RemoteLogCollector remoteTask = new RemoteLogCollector(m_context, m_id, device);
                    threadMap.put(device, remoteTask);
                    remoteTask.start();
                    }
                }
            catch (Throwable e)
                {
                // empty -- means collect is still at initial state
                }
            StringBuilder logs = new StringBuilder(2048);
            for (String device : threadMap.keySet())
                {
                RemoteLogCollector remoteTask = threadMap.get(device);
                try
                    {
                    // Each device block is a header, then every remote line prefixed with the
                    // device name, such as hubA: text, then a footer.
                    logs.append(" ===== Logs at ").append(device).append(" =====\n");
                    remoteTask.join();
                    String result = remoteTask.getLog();
                    if (result == null)
                        {
                        logs.append("     no logs could be get from device\n");
                        }
                    else
                        {
                        BufferedReader br = new BufferedReader(new StringReader(result));
                        String line = null;
                        while (null != (line = br.readLine()))
                            logs.append(device).append(": ").append(line).append("\n");
                        }
                    logs.append(" ===== End logs at ").append(device).append(" =====\n\n");
                    }
                catch (InterruptedException e)
                    {
                    Helper.DEBUG("getRemoteLog", Helper.throwable2String(e));
                    }
                }
            return logs.toString();
            }
        return Helper.readTextFile(new File(m_sessionDir, "collect.log").getAbsolutePath());
        }

    /**
     * Gets a progres information from collector
     * 
     * @throws IOException
     */
    CollectorProgress getProgress() throws IOException
        {
        // Hubs with a collectFrom_<device>.done marker are totaled from collectInfo without a
        // remote call, while the rest are queried in parallel. The totals are summed, and the
        // result is complete only when every device included reports complete.
        Map<String, RemoteProgressCalculator> threadMap = new HashMap<String, RemoteProgressCalculator>();

        Syslog.debugLog("DicomMediaStudyCollector[ " + m_id + " ].getProgress()");
        File collectInfoFile = new File(m_sessionDir, "collectInfo");
        if (collectInfoFile.exists())
            {
            IMProperties hubInfo = new IMProperties();
            Vector<CollectorProgress> deviceProgress = new Vector<CollectorProgress>();
            try
                {
                hubInfo.recRead(new File(m_sessionDir, "collectInfo").getAbsolutePath());
                String hubList = (String) hubInfo.getProperty("hubs");
                StringTokenizer st = new StringTokenizer(hubList, ";");
                while (st.hasMoreTokens())
                    {
                    String device = st.nextToken();
                    Syslog.debugLog("Get ProgressInfo for " + device);
                    if (new File(m_sessionDir, "collectFrom_" + device + ".done").exists())
                        {
                        String hubStudies = hubInfo.getProperty("hub_studlist_" + device);
                        long numStudies = 0;
                        long numObjects = 0;
                        try
                            {
                            // A missing or invalid study count leaves 0 for that hub.
                            numStudies = Long.parseLong(hubInfo.getProperty("hub_numstudies_" + device));
                            }
                        catch (Throwable e)
                            {
                            }
                        try
                            {
                            // Sums the study_<uid> counts over the hub's study list; the first
                            // failure stops the loop and keeps the partial sum. Example: s1;s2
                            // with counts 10 and 5 gives 15.
                            StringTokenizer stySt = new StringTokenizer(hubStudies, ";");
                            while (stySt.hasMoreTokens())
                                {
                                String study = stySt.nextToken();
                                numObjects += Long.parseLong(hubInfo.getProperty("study_" + study));
                                }
                            }
                        catch (Throwable e)
                            {
                            }
                        Helper.DEBUG("getRemoteProgress", "collecting from device " + device + " completed: studies("
                                + numStudies + "); objects(" + numObjects + "); isComplete: true");
                        deviceProgress.add(new CollectorProgress(numStudies, numObjects, true));
                        }
                    else
                        {
                        RemoteProgressCalculator remoteTask = new RemoteProgressCalculator(m_context, m_id, device);
                        threadMap.put(device, remoteTask);
                        remoteTask.start();
                        }
                    }
                }
            catch (Throwable e)
                {
                // empty -- means collect is still at initial state
                }
            for (String device : threadMap.keySet())
                {
                RemoteProgressCalculator remoteTask = threadMap.get(device);
                try
                    {
                    remoteTask.join();
                    CollectorProgress result = remoteTask.getResult();
                    if (result == null)
                        {
                        Helper.DEBUG("getRemoteProgress", "device " + device + " returned null");
                        continue;
                        }
                    deviceProgress.add(result);
                    Helper.DEBUG("getRemoteProgress",
                            "device " + device + " returned : studies(" + result.getNumberOfStudies() + "); objects("
                                    + result.getNumberOfObjects() + "); isComplete: " + result.isComplete());
                    }
                catch (InterruptedException e)
                    {
                    Helper.DEBUG("getRemoteProgress", Helper.throwable2String(e));
                    }
                }
            // Starts as true, so a session whose hub results are all skipped or missing reports
            // complete with zero counts.
            boolean isComplete = true;
            long numStudies = 0;
            long numObjects = 0;
            for (CollectorProgress p : deviceProgress)
                {
                Helper.DEBUG("getRemoteProgress", "Add: studies(" + p.getNumberOfStudies() + "); objects("
                        + p.getNumberOfObjects() + "); isComplete: " + p.isComplete());
                if (!p.isComplete())
                    isComplete = false;
                numStudies += p.getNumberOfStudies();
                numObjects += p.getNumberOfObjects();
                }
            Helper.DEBUG("getRemoteProgress", "Cummulated progress: studies(" + numStudies + "); objects("
                    + numObjects + "); isComplete: " + isComplete);
            return new CollectorProgress(numStudies, numObjects, isComplete);
            }

        // Local collection counts preparation lines in collect.log and never reports itself
        // complete; a missing collect.log throws out of the method.
        long numStudies = 0;
        long numObjects = 0;
        try (BufferedReader logFileReader = new BufferedReader(new FileReader(new File(m_sessionDir, "collect.log"))))
            {
            Helper.DEBUG("getProgress", "Calculate local progress");
            String logLine = null;
            while (null != (logLine = logFileReader.readLine()))
                {
                if (logLine.startsWith("Start preparing study:"))
                    {
                    numStudies++;
                    }
                else if (logLine.startsWith("Preparing File:"))
                    {
                    numObjects++;
                    }
                }
            }
        Helper.DEBUG("getProgress",
                "Local progress: studies(" + numStudies + "); Objects(" + numObjects + "); isComplete(false)");
        return new CollectorProgress(numStudies, numObjects, false);
        }

    /**
     * Removes the session on each hub in parallel and waits for all of them before any local
     * deletion. The hub list is read from collectInfo inside the session directory, so deleting
     * the directory first would leave the hubs unreached.
     */
    void cleanup(boolean deleteLocal) throws IOException
        {
        Map<String, RemoteSessionRemover> threadMap = new HashMap<String, RemoteSessionRemover>();

        Syslog.debugLog("DicomMediaStudyCollector[ " + m_id + " ].cleanup( " + deleteLocal + " )");
        try
            {
            IMProperties hubInfo = new IMProperties();
            hubInfo.recRead(new File(m_sessionDir, "collectInfo").getAbsolutePath());
            String hubList = (String) hubInfo.getProperty("hubs");
            StringTokenizer st = new StringTokenizer(hubList, ";");
            while (st.hasMoreTokens())
                {
                String device = st.nextToken();
                Syslog.debugLog("Start RemoteSessionRemover for " + device);
                RemoteSessionRemover remoteTask = new RemoteSessionRemover(m_context, m_id, device);
                threadMap.put(device, remoteTask);
                remoteTask.start();
                }
            }
        catch (Throwable e)
            {
            // empty -- means collect is still at initial state
            }

        // Wait for the remote removers to finish
        for (String device : threadMap.keySet())
            {
            RemoteSessionRemover remoteTask = threadMap.get(device);
            try
                {
                remoteTask.join();
                }
            catch (InterruptedException e)
                {
                Helper.DEBUG("collectRemoteStudies", Helper.throwable2String(e));
                }
            }
        // rmiDeleteSession passes true; delete passes false and runs cleanup.sh afterwards.
        if (deleteLocal)
            {
            Syslog.debugLog("delete " + m_sessionDir.getAbsolutePath() + " recursively");
            Helper.removeDirectoryRecursively(m_sessionDir.getAbsolutePath());
            }
        }
    }
