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
import mellevex.meta.Meta;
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

/**
 * Collects the events of one study, stores them as one Properties file per event, and forwards
 * them to the parent device or dispatches them locally.
 */
public class StudyEventList
{
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.mellevex.util.StudyEventList");
	/**
	 * behavior of the sync() method depending on the kind of parent
	 */
	public enum SyncMode {

		/**
		 * events should be synced to any parent
		 */
		ANY_PARENT(true, true),

		/**
		 * events are synced to a regular parent only if it is version 7; a study sync task is started for a DB-only parent
		 */
		CWL_SYNC_TASK(false, true),

		/**
		 * events are synced to a regular parent only if it is version 7; no study sync task is started
		 */
		CWL_NO_TASK(false, false);

		boolean syncToRegular, startStudySync;

		SyncMode(boolean syncToRegular, boolean startStudySync)
		{
			this.syncToRegular = syncToRegular;
			this.startStudySync = startStudySync;
		}

		/**
		 * events should be synced to a regular (not DB-only) parent
		 */
		boolean needSyncToRegular()
		{
			return syncToRegular;
		}

		/**
		 * a study sync task should be started for a DB-only parent
		 */
		boolean needStartStudySync()
		{
			return startStudySync;
		}
	}

	/**
	 * Every event file name starts with this prefix, and the directory reads glob on it, so the
	 * writers and readers must keep using the same value.
	 */
	static final String PREFIX = "syncevent_";
	static final String DATE_LABEL = "EVENT_DATE";
	static final String CLASS_LABEL = "EVENT_CLASS";

	/**
	 * These two maps must stay exact mirrors. A class missing from MAP_EVENT_CLASSES makes
	 * toProperties return null, so that event is never written. A name missing from
	 * MAP_EVENT_NAMES makes fromProperties return null.
	 */
	static final Map<String, Class<? extends StudyEvent>> MAP_EVENT_NAMES = new HashMap<String, Class<? extends StudyEvent>>();
	static final Map<Class<? extends StudyEvent>, String> MAP_EVENT_CLASSES = new HashMap<Class<? extends StudyEvent>, String>();

	static
	{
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
	 * convert StudyEvent to the Properties object
	*/
	public static Properties toProperties(StudyEvent event)
	{
		try
		{
			Properties props = new Properties();
			// Properties rejects null values. An unmapped event class therefore throws here, and
			// the method logs it and returns null.
			props.setProperty(CLASS_LABEL, MAP_EVENT_CLASSES.get(event.getClass()));
			props.setProperty(DATE_LABEL, dateFormat.format(event.getEventDate()));
			Map<String, String> params = event.getParams();
			for (String key: params.keySet())
			{
				String value = params.get(key);
				// Null parameter values are dropped, because Properties cannot hold them; after
				// reading back, such keys are simply absent.
				if (value != null)
				{
					props.setProperty(key, value);
				}
			}
			return props;
		}
		catch (Exception ex)
		{
			logger.catching(ex);
			return null;
		}
	}

	/**
	 * create StudyEvent from the Properties object
	 */
	public static StudyEvent fromProperties(Properties props)
	{
		try
		{
			// The label entries are removed so that they do not reach the event as parameters. An
			// unknown class name leaves cls null, and the resulting exception turns into a null
			// return.
			Class<? extends StudyEvent> cls = MAP_EVENT_NAMES.get(props.remove(CLASS_LABEL));
			StudyEvent event = cls.newInstance();
			// The text must match dateFormat exactly, including milliseconds and the numeric zone
			// offset, or parsing throws and the event is dropped.
			Date date = dateFormat.parse((String)props.remove(DATE_LABEL));
			Map<String, String> params = new HashMap<>();
			Enumeration<?> e = props.propertyNames();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				params.put(key, props.getProperty(key));
			}
			// The event may reject its parameters, in which case the file yields no event.
			if (!event.fromParams(date, params))
			{
				return null;
			}
			return event;
		}
		catch (Exception ex)
		{
			logger.catching(ex);
			return null;
		}
	}

	/**
	 * Dispatches the event locally and syncs it to the parent if there is one
	 *
	 * @param study         - accession number
	 * @param event         - event object
	 * @param isc           - context
	 * @param isTemp        - temporary status
	 * @param syncMode      - syncMode for regular parent
	 */
	public static void dispatchEvent(String study, StudyEvent event, IMScriptContext isc, boolean isTemp, SyncMode syncMode)
	{
		EventDispatcherFacade eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
		// The local dispatch always happens first. A failure while syncing to the parent is only
		// logged and does not undo it.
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
	 * Sends the stored events of the study to the given device
	 *
	 * @param device        - destination
	 * @param study         - accession number
	 * @param isc           - context
	 * @return              - true if success
	 */
	public static Boolean sendEventsTo(String device, String study, IMScriptContext isc)
			throws IOException, ClassNotFoundException, RMIException, SQLException, IMException
	{
		StudyEventList notificationEvents = new StudyEventList(study, isc);
		notificationEvents.read();

		List<StudyEvent> events = notificationEvents.getPassEvents(device, "sendevent");
		// Files are deleted only after the remote side answers true. When it answers false, the
		// exception leaves the files in place for a later attempt.
		if (!events.isEmpty())
		{
			// "receiveEvents" must match the name of the static method below; the remote side
			// supplies the RMIContext argument.
			Boolean result = (Boolean) RMISubstitute.invokeThere(null, device, StudyEventList.class, "receiveEvents", new Object[] {study, events, isc});
			if (!result)
			{
				throw new IMException("Sending events failed");
			}
			notificationEvents.cleanupFiles();
		}

		return true;
	}

	/**
	 * This method is called remotely from sendEventsTo()
	 *
	 * @param rmiContext    - context of remote call
	 * @param study         - accession number
	 * @param events        - events list
	 * @param isc           - context
	 * @return              - true if success
	 */
	public static Boolean receiveEvents(RMIContext rmiContext, String study, List<StudyEvent> events, IMScriptContext isc)
			throws IMException
	{
		try
		{
			// checkClient signals a rejected peer by throwing. In that case nothing is stored or
			// dispatched, but the call still answers true.
			DotcomToolbox.checkClient(rmiContext.getRequest().getRemoteAddr(), "C");
		}
		catch (Throwable ex)
		{
			Helper.ERRORLOG("StudyEventList.receiveEvents() was called from unauthorized peer: " + rmiContext.getRequest().getRemoteAddr());
			return true;
		}

		StoreState storestate = new StoreState(study);
		storestate.load();

		StudyEventList notificationEvents = new StudyEventList(study, isc);

		if (events != null)
		{
			notificationEvents.receiveEvents(events, rmiContext.getPeer(), "sendevent");
		}

		notificationEvents.dispatch();

		// isTemp is true when ProcessMode is "Deleted". It is also true when the attribute is
		// absent, because the default is "Deleted", so such events go to the temp directory.
		notificationEvents.sync("Deleted".equals(storestate.getAttribute("ProcessMode", "Deleted")), SyncMode.CWL_SYNC_TASK);

		return true;
	}

	/**
	 * The pattern keeps milliseconds and the zone offset so a date written by toProperties parses
	 * back to the same instant.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	String study;
	List<StudyEvent> events;
	List<Path> files;
	IMScriptContext scriptContext;
	String metaDir;

	/**
	 * this object aggregates all events for the study
	 *
	 * @param study       - accession number
	 * @param isc         - context
	 */
	public StudyEventList(String study, IMScriptContext isc)
	{
		this.study = study;
		events = new LinkedList<StudyEvent>();
		files = new LinkedList<Path>();
		scriptContext = isc;
		metaDir = null;
	}

	public void add(StudyEvent event)
	{
		events.add(event);
	}

	public void receiveEvents(Collection<StudyEvent> events, String device, String method)
	{
		for (StudyEvent e: events)
		{
			logger.debug("Receiving " + e.getClass().getName() + " event for " + study + " from " + device + " by " + method);
		}
		this.events.addAll(events);
	}

	public List<StudyEvent> getPassEvents(String device, String method)
	{
		for (StudyEvent e: events)
		{
			logger.debug("Sending " + e.getClass().getName() + " event for " + study + " to " + device + " by " + method);
		}
		return events;
	}

	/**
	 * Each file is named prefix + current millis + "." + counter. The counter keeps events written
	 * within the same millisecond from sharing a name.
	 */
	private void writeTo(Path dir, String prefix) throws IOException
	{
		for (StudyEvent event: events)
		{
			writeEvent(event, dir.resolve(prefix + System.currentTimeMillis() + "." + Helper.getCounter()));
		}
	}

	public void writeToInfo(String metaDirName) throws IOException
	{
		writeTo(Paths.get(metaDirName), PREFIX);
	}

	/**
	 * write all events into the current information space, creating one file per event
	 */
	public void writeToInfo() throws IOException
	{
		// metaDir is cached after the first lookup. When the meta space does not exist, events go
		// to temp and metaDir stays null, so the next call looks it up again.
		if (metaDir == null)
		{
			Meta meta = Meta.getMeta(study, false);
			if (!meta.exists())
			{
				writeToTemp();
				return;
			}
			metaDir = meta.getLocation();
		}
		writeToInfo(metaDir);
	}

	/**
	 * write all events into a temporary space, creating one file per event
	 */
	public void writeToTemp() throws IOException
	{
		Path tempDir = Paths.get(IMEnvBase.getEnv("TMP") + "/events");
		Files.createDirectories(tempDir);
		// The temp directory is shared by all studies, so the study is part of the prefix.
		// readFromTemp globs on the same pattern.
		writeTo(tempDir, PREFIX + study + "_");
	}

	private void readEvent(Path path)
	{
		try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8))
		{
			Properties prp = new Properties();
			prp.load(in);
			StudyEvent event = fromProperties(prp);
			if (event != null)
			{
				add(event);
			}
			// The path is recorded even when parsing failed, so cleanupFiles also removes files
			// that produced no event.
			files.add(path);
		}
		catch (IOException ex)
		{
			// files that cannot be read are skipped
		}
	}

	private void writeEvent(StudyEvent event, Path path) throws IOException
	{
		// The data is written to a "tmp_" sibling first and then moved into place. Because "tmp_"
		// does not match the PREFIX glob, a reader never picks up a half-written file.
		Path tmp = path.resolveSibling("tmp_" + path.getFileName());
		Properties prp = toProperties(event);
		if (prp == null)
		{
			return;
		}

		try (Writer out = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8))
		{
			prp.store(out, null);
		}

		// Without options Files.move throws if the target already exists; unique names avoid that.
		Files.move(tmp, path);
	}

	/**
	 * read events from information space (meta directory)
	 *
	 * @return    - true if success
	 */
	boolean readFromInfo() throws IOException
	{
		Meta meta = Meta.getMeta(study, false);
		if (!meta.exists())
		{
			return false;
		}
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(meta.getLocation()), PREFIX + "*"))
		{
			if (ds != null)
			{
				for (Path path: ds)
				{
					if (path == null)
					{
						continue;
					}
					readEvent(path);
				}
			}
		}
		return true;
	}

	/**
	 * read events from temporary directory
	 */
	void readFromTemp() throws IOException
	{
		Path tempDir = Paths.get(IMEnvBase.getEnv("TMP") + "/events");

		if (!Files.isDirectory(tempDir))
		{
			return;
		}

		try (DirectoryStream<Path> ds = Files.newDirectoryStream(tempDir, PREFIX + study + "_*"))
		{
			if (ds != null)
			{
				for (Path path: ds)
				{
					if (path == null)
					{
						continue;
					}
					readEvent(path);
				}
			}
		}
	}

	/**
	 * read from all known locations
	 */
	public void read() throws IOException
	{
		// Both locations are read, and their events accumulate in the same list and file set.
		readFromInfo();
		readFromTemp();
	}

	/**
	 * Only files read by this instance are deleted. Files written by it are not tracked here.
	 */
	public void cleanupFiles() throws IOException
	{
		for (Path path: files)
		{
			Files.deleteIfExists(path);
		}
	}

	public void dispatch()
	{
		EventDispatcherFacade eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
		for (Event event: events)
		{
			eventDispatcher.sendEvent(event);
		}
	}

	/**
	 * sync events to the parent according with a current version of the parent
	 *
	 * @param isTemp                 - temporary status
	 * @param syncModeForRegularDB   - syncMode for regular parent
	 */
	public void sync(boolean isTemp, SyncMode syncModeForRegularDB)
	{
		if (events.isEmpty())
		{
			return;
		}
		try
		{
			String parentId = DotcomConfig.selfParent();
			if (parentId == null)
			{
				return;
			}
			DotcomDevice parent = DotcomConfig.getConfig().getDevice(parentId);
			boolean isParent7 = DotcomConfig.getConfig().isParentVersion7();

			// A DB-only parent that is not version 7 gets only the local files. Its own study sync
			// is what picks them up.
			if (parent.isDbOnly() && !isParent7)
			{
				// DB-only parent

				// add events to the current information space
				// one event file per events
				if (isTemp)
				{
					writeToTemp();
				}
				else
				{
					writeToInfo();
				}

				if (syncModeForRegularDB.needStartStudySync())
				{
					// start sync study with the parent, it will sync the whole study space
					StudySynchronizer.startTask(scriptContext, study, false, false);
				}
			}
			else if (syncModeForRegularDB.needSyncToRegular() || isParent7)
			{
				// regular parent

				// add events to the current information space
				// one event file per events
				// send events to the parent, event files are deleted once the parent has received them
				if (isTemp)
				{
					writeToTemp();
				}
				else
				{
					writeToInfo();
				}

				// The task sends the files to the parent. They stay on disk until sendEventsTo
				// gets a true answer.
				startTask(study, parentId);
			}
		}
		catch (Exception ex)
		{
			// ignore
		}
	}

	private void startTask(String study, String device)
	{
		// check for dispatch modifiers
		String delta = null;
		// A single corrected event anywhere in the list is enough to set the modifier for the
		// whole task.
		for (StudyEvent e: events)
		{
			if (e instanceof StudyCorrectedEvent)
			{
				delta = "DELTA_SEND_NOTIFICATION_EVENT_CORRECTED";
			}
		}

		// fix config name if needed
		String dotcomStr = IMEnvBase.getEnv("DOTCOM_HOME");
		// Only the last path segment is kept. For example, ".../x/dotcom" gives "dotcom", and the
		// task class becomes "dotcom.SendStudyEventsTask".
		int pos = dotcomStr.lastIndexOf('/');
		if (pos != -1)
		{
			dotcomStr = dotcomStr.substring(pos + 1);
		}

		// form the command
		StringBuilder command = new StringBuilder();
		command.append(dotcomStr).append(".SendStudyEventsTask");
		// Study and device are quoted so that values containing spaces stay single arguments.
		command.append(" -s \"").append(study).append("\"");
		command.append(" -d \"").append(device).append("\"");

		// The fallback context is created once and kept for later calls on this instance.
		if (scriptContext == null)
		{
			scriptContext = new IMScriptContext(
				new IMScriptContext.JobInfo(null, "Send study notification events to a regular dotcom server")
			);
		}

		scriptContext.createChildTask("SEND_NOTIFICATION_EVENT", command.toString(),
			TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, delta);
	}

	public void setTaskContext(IMScriptContext isc)
	{
		scriptContext = isc;
	}

	public void setMetaDir(String metaDir)
	{
		this.metaDir = metaDir;
	}
}
