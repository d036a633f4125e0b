/*
 * Collects the study events for one study, stores them as properties files and forwards them
 * toward the parent server. dispatchEvent sends an event to the local dispatcher, then, if a
 * parent is configured, queues it and calls sync, which writes it under the study's .info
 * directory or a shared temp directory and starts a follow-up task. sendEventsTo reads those
 * pending files, passes the events to receiveEvents on the target device by remote call, and
 * deletes the files only after a successful reply. On the receiving side, receiveEvents dispatches
 * the events locally and syncs them further up. Event objects and files are converted through the
 * two static name maps.
 */
package mellevex.util;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReportAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyDeletedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyStatusEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyUpdatedEvent;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DotcomToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StudyEventList
{
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.mellevex.util.StudyEventList");
    /**
     * File names start with this prefix so that directory listings can pick out event files;
     * temp-directory files also carry the study UID after it.
     */
    static final String PREFIX = "syncevent_";
    static final String DATE_LABEL = "EVENT_DATE";
    static final String CLASS_LABEL = "EVENT_CLASS";
    /**
     * Both maps must be kept in step: MAP_EVENT_CLASSES names an event when writing and
     * MAP_EVENT_NAMES finds its class again when reading.
     */
    static final Map<String, Class<? extends StudyEvent>> MAP_EVENT_NAMES;
    static final Map<Class<? extends StudyEvent>, String> MAP_EVENT_CLASSES;

    static
    {
        MAP_EVENT_NAMES = new HashMap<String, Class<? extends StudyEvent>>();
        MAP_EVENT_CLASSES = new HashMap<Class<? extends StudyEvent>, String>();

        MAP_EVENT_NAMES.put("StudyAcquisition", StudyAcquisitionEvent.class);
        MAP_EVENT_CLASSES.put(StudyAcquisitionEvent.class, "StudyAcquisition");
        MAP_EVENT_NAMES.put("StudyCorrected", StudyCorrectedEvent.class);
        MAP_EVENT_CLASSES.put(StudyCorrectedEvent.class, "StudyCorrected");
        MAP_EVENT_NAMES.put("StudyStatus", StudyStatusEvent.class);
        MAP_EVENT_CLASSES.put(StudyStatusEvent.class, "StudyStatus");
        MAP_EVENT_NAMES.put("StudyUpdated", StudyUpdatedEvent.class);
        MAP_EVENT_CLASSES.put(StudyUpdatedEvent.class, "StudyUpdated");
        MAP_EVENT_NAMES.put("StudyDeleted", StudyDeletedEvent.class);
        MAP_EVENT_CLASSES.put(StudyDeletedEvent.class, "StudyDeleted");
        MAP_EVENT_NAMES.put("ReportAcquisition", ReportAcquisitionEvent.class);
        MAP_EVENT_CLASSES.put(ReportAcquisitionEvent.class, "ReportAcquisition");
    }

    /**
     * Stores the event's class name and date under the two reserved labels, then copies each
     * parameter. Null parameter values are skipped because Properties cannot hold null. Any
     * failure, such as an event class missing from the map, is logged and gives null, and
     * writeEvent then writes nothing.
     */
    public static Properties toProperties(StudyEvent event)
    {
        try
        {
            Properties props = new Properties();
            props.setProperty(CLASS_LABEL, MAP_EVENT_CLASSES.get(event.getClass()));
            props.setProperty(DATE_LABEL, dateFormat.format(event.getEventDate()));

            Map<String, String> params = event.getParams();
            for (String key : params.keySet())
            {
                String value = params.get(key);
                if (value != null)
                    props.setProperty(key, value);
            }

            return props;
        }
        catch (Exception e)
        {
            logger.catching(e);
            return null;
        }
    }

    /**
     * Removes the class and date labels from the given Properties, so the caller's object is
     * changed and only parameters remain. An unknown class name leaves cls null, and the resulting
     * exception is logged and gives null. The event is returned only if fromParams accepts the
     * date and parameters.
     */
    public static StudyEvent fromProperties(Properties props)
    {
        try
        {
            Class<? extends StudyEvent> cls = MAP_EVENT_NAMES.get(props.remove(CLASS_LABEL));
            StudyEvent event = cls.newInstance();
            Date date = dateFormat.parse((String)props.remove(DATE_LABEL));

            Map<String, String> params = new HashMap<String, String>();
            Enumeration<?> e = props.propertyNames();
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                params.put(key, props.getProperty(key));
            }
            if (!event.fromParams(date, params))
                return null;

            return event;
        }
        catch (Exception e)
        {
            logger.catching(e);
            return null;
        }
    }

    /**
     * Local dispatch always happens first. Forwarding is attempted only when this server has a
     * parent, and any failure there is logged and swallowed, so it cannot undo the local dispatch.
     */
    public static void dispatchEvent(String study, StudyEvent event, IMScriptContext isc, boolean isTemp, SyncMode syncMode)
    {
        EventDispatcherFacade eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
        eventDispatcher.sendEvent(event);
        try
        {
            if (DotcomConfig.selfParent() != null)
            {
                StudyEventList eventHelper = new StudyEventList(study, isc);
                eventHelper.add(event);
                eventHelper.sync(isTemp, syncMode);
            }
        }
        catch (Exception e)
        {
            logger.catching(e);
        }
    }

    /**
     * Reads pending files from both .info and temp. With nothing pending it returns true without
     * contacting the device. A false reply throws, which leaves the files in place for a later
     * attempt, and only a successful reply deletes the files that were read.
     */
    public static Boolean sendEventsTo(String device, String study, IMScriptContext isc) throws IOException, ClassNotFoundException, RMIException, SQLException, IMException
    {
        StudyEventList notificationEvents = new StudyEventList(study, isc);
        notificationEvents.read();
        List<StudyEvent> events = notificationEvents.getPassEvents(device, "sendevent");
        if (events.isEmpty())
            return true;
        Boolean result = (Boolean)RMISubstitute.invokeThere(null, device, StudyEventList.class
                , "receiveEvents", new Object[] {study, events, isc});
        if (!result)
            throw new IMException("Sending events failed");
        notificationEvents.cleanupFiles();
        return true;
    }

    /**
     * Remote counterpart of sendEventsTo. A peer that fails the client check gets TRUE without its
     * events being processed, so the sender will delete its files.
     */
    public static Boolean receiveEvents(RMIContext context, String study, List<StudyEvent> events, IMScriptContext isc)
            throws IMException
    {
        try
        { DotcomToolbox.checkClient(context.getRequest().getRemoteAddr(), "C"); } 
	catch (Throwable th)
	{
		Helper.ERRORLOG("StudyEventList.receiveEvents() was called from unauthorized peer: " + context.getRequest().getRemoteAddr());
		return Boolean.TRUE;
	}
        StoreState storestate = new StoreState(study);
        storestate.load();
        StudyEventList notificationEvents = new StudyEventList(study, isc);
        if (events != null)
            notificationEvents.receiveEvents(events, context.getPeer(), "sendevent");
        notificationEvents.dispatch();
        // The default "Deleted" means a study with no ProcessMode is treated like a deleted one;
        // in both cases the events are written to the temp directory rather than .info.
        notificationEvents.sync("Deleted".equals(storestate.getAttribute("ProcessMode", "Deleted")), SyncMode.CWL_SYNC_TASK);
        return Boolean.TRUE;
    }

    /**
     * Millisecond precision with a numeric zone offset. This single static instance is used by
     * both toProperties and fromProperties.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    String study;
    List<StudyEvent> events;
    /**
     * Paths that readEvent opened, including files whose content did not parse, so cleanupFiles
     * removes those as well.
     */
    List<Path> files;
    IMScriptContext scriptContext;
    /**
     * Cached repository location of the study. It is set by setStudyDir or by the first successful
     * lookup in writeToInfo.
     */
    String studyDir;

    public StudyEventList(String study, IMScriptContext isc)
    {
        this.study = study;
        events = new LinkedList<StudyEvent>();
        files = new LinkedList<Path>();
        scriptContext = isc;
        studyDir = null;
    }

    public void add(StudyEvent event)
    {
        events.add(event);
    }

    public void receiveEvents(Collection<StudyEvent> events, String device, String method)
    {
        for (StudyEvent e : events)
            logger.debug("Receiving " + e.getClass().getName() + " event for " + study + " from " + device + " by " + method);
        this.events.addAll(events);
    }

    public List<StudyEvent> getPassEvents(String device, String method)
    {
        for (StudyEvent e : events)
            logger.debug("Sending " + e.getClass().getName() + " event for " + study + " to " + device + " by " + method);
        return events;
    }

    /**
     * Each event gets its own file. The time in milliseconds plus Helper's counter keeps names
     * distinct when several events are written within the same millisecond.
     */
    private void writeTo(Path dir, String prefix) throws IOException
    {
        for (StudyEvent event : events)
            writeEvent(event, dir.resolve(prefix + System.currentTimeMillis() + "." + Helper.getCounter()));
    }

    public void writeToInfo(String studyDirName) throws IOException
    {
        writeTo(Paths.get(studyDirName + "/.info"), PREFIX);
    }

    public void writeToInfo() throws IOException
    {
        // The assignment inside the condition caches the lookup. A study with no repository
        // location falls back to the temp directory.
        if (studyDir != null || (studyDir = RepositoryHandler.getLocation(Repository.DICOM, study)) != null)
            writeToInfo(studyDir);
        else
            writeToTemp();
    }

    public void writeToTemp() throws IOException
    {
        // This directory is shared by all studies, which is why writeTo adds the study UID to the
        // prefix and readFromTemp filters on it.
        Path tempDir = Paths.get(IMEnvBase.getEnv("TMP") + "/events");
        Files.createDirectories(tempDir);
        writeTo(tempDir, PREFIX + study + "_");
    }

    /**
     * An I/O error skips the file without recording its path, so cleanupFiles leaves it on disk.
     */
    private void readEvent(Path path)
    {
        try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8))
        {
            Properties prp = new Properties();
            prp.load(in);
            StudyEvent event = fromProperties(prp);
            if (event != null)
                add(event);
            files.add(path);
        }
        catch (IOException io)
        {}
    }

    private void writeEvent(StudyEvent event, Path path) throws IOException
    {
        // write to a temporary sibling first, then move it into place
        Path tmp = path.resolveSibling("tmp_" + path.getFileName());
        Properties prp = toProperties(event);
        if (prp == null)
            return;
        try (Writer out = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8))
        { prp.store(out, null); }
        Files.move(tmp, path);
    }

    /**
     * Returns false without reading when the study has no location. If the .info directory is
     * missing, newDirectoryStream throws rather than returning.
     */
    boolean readFromInfo() throws IOException
    {
        String studyDirName = RepositoryHandler.getLocation(Repository.DICOM, study);
        if (studyDirName == null)
            return false;
        Path infoDir = Paths.get(studyDirName + "/.info");
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(infoDir, PREFIX + "*"))
        {
            if (ds != null)
            {
                for (final Path path : ds)
                {
                    if (path == null)
                        continue;
                    readEvent(path);
                }
            }
        }

        return true;
    }

    /**
     * A missing temp directory simply means no pending events, so it returns quietly.
     */
    void readFromTemp() throws IOException
    {
        Path tempDir = Paths.get(IMEnvBase.getEnv("TMP") + "/events");
        if (!Files.isDirectory(tempDir))
            return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(tempDir, PREFIX + study + "_*"))
        {
            if (ds != null)
            {
                for (final Path path : ds)
                {
                    if (path == null)
                        continue;
                    readEvent(path);
                }
            }
        }
    }

    /**
     * Events from both sources accumulate in the same list, .info files first and then temp files.
     */
    public void read() throws IOException
    {
        readFromInfo();
        readFromTemp();
    }

    public void cleanupFiles() throws IOException
    {
        for (Path path : files)
            Files.deleteIfExists(path);
    }

    public void dispatch()
    {
        EventDispatcherFacade eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
        for (Event event : events)
            eventDispatcher.sendEvent(event);
    }

    /**
     * Controls what sync does. ANY_PARENT forwards to a regular parent and starts study sync.
     * CWL_SYNC_TASK only starts study sync for a database-only parent. CWL_NO_TASK only writes
     * files for a database-only parent.
     */
    public enum SyncMode
    {
        ANY_PARENT(true, true)
        , CWL_SYNC_TASK(false, true)
        , CWL_NO_TASK(false, false);

        boolean syncToRegular, startStudySync;
        SyncMode(boolean syncToRegular, boolean startStudySync)
        {
            this.syncToRegular = syncToRegular;
            this.startStudySync = startStudySync;
        }

        boolean needSyncToRegular()
        {
            return syncToRegular;
        }

        boolean needStartStudySync()
        {
            return startStudySync;
        }
    }

    /**
     * With a database-only parent that is not version 7, events are written and StudySynchronizer
     * starts only if the mode asks for it. Otherwise events are written and a send task is started
     * only when the mode allows regular parents or the parent is version 7. For example,
     * CWL_NO_TASK with a regular non-version-7 parent does nothing. All exceptions are swallowed
     * without logging.
     */
    public void sync(boolean isTemp, SyncMode mode)
    {
        if (events.isEmpty())
            return;
        try
        {
            String parentId = DotcomConfig.selfParent();
            if (parentId == null)
                return;
            DotcomDevice parent = DotcomConfig.getConfig().getDevice(parentId);
            boolean isParent7 = DotcomConfig.getConfig().isParentVersion7();
            if (parent.isDbOnly() && !isParent7)
            {
                if (isTemp)
                    writeToTemp();
                else
                    writeToInfo();
                if (mode.needStartStudySync())
                    StudySynchronizer.startTask(scriptContext, study, false, false);
            }
            else if (mode.needSyncToRegular() || isParent7)
            {
                if (isTemp)
                    writeToTemp();
                else
                    writeToInfo();
                startTask(study, parentId);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The task's delta is set when any queued event is a StudyCorrectedEvent. If no script context
     * was given, a new top-level one is created and kept for later calls.
     */
    private void startTask(String study, String device)
    {
        String delta = null;

        for (StudyEvent e : events)
        {
            if (e instanceof StudyCorrectedEvent)
                delta = "DELTA_SEND_NOTIFICATION_EVENT_CORRECTED";
        }

        // task class package is the last path component of DOTCOM_HOME
        String dotcomStr = IMEnvBase.getEnv("DOTCOM_HOME");
        // For example, a DOTCOM_HOME of "/opt/srv/dotcom" yields "dotcom.SendStudyEventsTask -s
        // \"<study>\" -d \"<device>\"". A value with no slash is used whole.
        int pos = dotcomStr.lastIndexOf('/');
        if (pos != -1)
            dotcomStr = dotcomStr.substring(pos + 1);
        StringBuilder command = new StringBuilder();
        command.append(dotcomStr).append(".SendStudyEventsTask");
        command.append(" -s \"").append(study).append("\"");
        command.append(" -d \"").append(device).append("\"");
        if (scriptContext == null)
            scriptContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Send study notification events to a regular dotcom server"));
        scriptContext.createChildTask("SEND_NOTIFICATION_EVENT", command.toString()
                , TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, delta);
    }

    /**
     * Replaces the context used by startTask, so the task created when sync starts a send task
     * runs under this job rather than a new default one.
     */
    public void setTaskContext(IMScriptContext isc)
    {
        scriptContext = isc;
    }

    /**
     * Presets the directory that writeToInfo() uses, which saves the repository lookup.
     */
    public void setStudyDir(String studyDir)
    {
        this.studyDir = studyDir;
    }
}
