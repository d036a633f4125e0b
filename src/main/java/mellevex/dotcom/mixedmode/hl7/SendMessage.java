/*
 * Turns a study's pending notification events into HL7 messages and queues each one for delivery.
 * The static eventsToHL7 checks the target device and builds an instance that holds the session,
 * device, study and script context. The instance method maps each event to an HL7 event type and
 * builds a report or order message from the study's stored data. startTask then writes the message
 * to the flag directory through writeMessage and creates a child upload task to send it.
 */
package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReportAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyStatusEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyUpdatedEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.ReportPartDcmDataSource;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.SrLDSEntry;
import mellevex.layout.datasource.SrLDSRecord;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.StudyEventList;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class SendMessage
{
	/**
	 * Cached flag directory shared by all instances, set on the first call to getMessageFlagDir
	 * from the HL7_MSGFLAG_DIR environment setting.
	 */
	static Path hl7MsgflagDir = null;

	/**
	 * Get the directory to write proposed hl7 messages to
	 *
	 * @return directory to write proposed hl7 messages to
	 * @throws IOException
	 */
	private static Path getMessageFlagDir() throws IOException
	{
		if (hl7MsgflagDir == null)
		{
			hl7MsgflagDir = Paths.get(IMEnvBase.getEnv("HL7_MSGFLAG_DIR"));
			// Creating the directory and any missing parents here lets writeMessage open files in
			// it at once; a directory that already exists is not an error.
			Files.createDirectories(hl7MsgflagDir);
		}
		return hl7MsgflagDir;
	}

	/**
	 * Write out a message to be sent via hl7
	 *
	 * @param hl7Message the Message object to send
	 * @return the path of the file written
	 * @throws IOException
	 */
	static Path writeMessage(Message hl7Message) throws IOException
	{
		// The control ID is also the file name, so a message that already carries an ID is written
		// under that name and replaces any earlier file with the same name.
		String msgId = hl7Message.getHeaderTable().getRow().getMessageControlID();
		if (msgId == null)
			{
				// A new ID joins this server's ID, the millisecond clock and a counter with dots;
				// the send time is stamped only together with a generated ID.
				msgId = DotcomConfig.selfId() + "." + System.currentTimeMillis() + "." + Helper.getCounter();
				hl7Message.getHeaderTable().getRow().setMessageControlID(msgId);
				hl7Message.getHeaderTable().getRow().setDateTimeofMessage(Calendar.getInstance().getTime());
			}
		Path messageFile = getMessageFlagDir().resolve(msgId);
		FileWriter fw = new FileWriter(messageFile.toFile());
		hl7Message.write(fw);
		return messageFile;
	}

	/**
	 * Return a boolean indicating whether the configuration is set to send updates for non-Corrected studies
	 *
	 * @return a boolean indicating whether the configuration is set to send updates for non-Corrected studies
	 */
	private static boolean needCompletedForAcquisition()
	{
		try
			{
				DotcomDevice hl7Device = DotcomConfig.selfDevice();
				// Walks up the parent chain from this server's device to the first device that has
				// HL7 configured, and reads its settings.
				while (hl7Device != null && !hl7Device.hasHL7())
					{
						hl7Device = DotcomConfig.getConfig().getDevice(hl7Device.getParent());
					}
				// Only the exact text "yes" gives true; if the walk runs out of devices, the
				// exception that follows is logged below and the method returns false.
				return  "yes".equals(hl7Device.getHL7ServerSettings().getProperty("SEND_COMPLETED"));
			}
		catch (Throwable th)
			{
				Helper.ERRORLOG(
								"SendHL7Message: detecting configured value for 'Send updates for non-Corrected studies' setting failed: " + th
									.getClass().getName() + ": " + th.getMessage());
				return false;
			}
	}


	/**
	 * Every message one instance builds is for this one study and goes to this one device, with
	 * child tasks created through isc.
	 */
	Session   session;
	String    device;
	String    study;
	IMScriptContext isc;

	SendMessage(Session session, String device, String study, IMScriptContext isc)
	{
		this.session = session;
		this.device = device;
		this.study = study;
		this.isc = isc;
	}

	Boolean startTask(Message message, Event hl7Event, String triggerDevice) throws IOException
	{
		Path messageFile = writeMessage(message);
		StringBuilder cmd = new StringBuilder(256);
		// Each token after the script path is preceded by -a, e.g. "-a -e -a <event> -a -o -a
		// <trigger>"; the message file is passed both as a path (-f) and as a bare file name (-I).
		cmd.append("dotcom.Upload").append(" -f ").append(messageFile).append(" -H ").append(device)
			.append(" -R HL7MESSAGE -I ").append(messageFile.getFileName()).append(" -r ")
			.append(IMEnvBase.getEnv("HOME")).append("/component/hl7/bin/sendMessage.sh").append(" -a -e -a ")
			.append(hl7Event).append(" -a -o -a ").append(triggerDevice);
		return isc.createChildTask("UPLOAD", cmd.toString(), TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal),
								   TaskCollapseType.Normal, "HL7_SEND_MESSAGE");
	}

	Boolean toHL7Report(ReportAcquisitionEvent reportEvent) throws Exception
	{
		ReportPartDcmDataSource dataSource = (ReportPartDcmDataSource) EntryLayoutFactory
			.getDefaultEntryLDS("reportPartDcm");
		// The entry is built on the data source and then set back on it before any record is
		// added.
		SrLDSEntry entry = new SrLDSEntry(session, dataSource);
		dataSource.setEntry(entry);
		// The report record has no parent, while the study record sits under the entry's root
		// record; each is loaded from existing rows through a one-element ID list.
		SrLDSRecord reportRecord = entry.addReportRecord(null);
		StudyLDSRecord studyRecord = entry.addStudyRecord(entry.getRootRecord());

		List<String> reportRowId = new LinkedList<>();
		reportRowId.add(reportEvent.getReport());
		reportRecord.initFromExisting(reportRowId);

		List<String> studyRowId = new LinkedList<>();
		studyRowId.add(study);
		studyRecord.initFromExisting(studyRowId);

		ReportMessage reportMessage = new ReportMessage();
		reportMessage.fromDataSource(studyRecord, reportRecord, reportEvent);

		// Only status 100 yields an approved report; any other value, e.g. 80, yields a
		// preliminary one.
		Event event = reportEvent.getStatus() == 100
					  ? Event.HL7_REPORT_APPROVED
					  : Event.HL7_REPORT_PRELIMINARY;

		// A report event with no trigger server is tagged "LOCAL", the same tag that toHL7Order
		// always passes.
		String triggerDevice = (reportEvent.getTriggerServer() == null) ? "LOCAL" : reportEvent.getTriggerServer();

		return startTask(reportMessage, event, triggerDevice);
	}

	Boolean toHL7Order(StudyEvent event, Event hl7Event) throws Exception
	{
		SingleStudyDataSource dataSource = new SingleStudyDataSource(session, "pacsStudyEdit.Order");
		DcmLDSEntry ldsEntry = new DcmLDSEntry(session, dataSource);

		StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);
		List<String> studyRowId = new LinkedList<>();
		studyRowId.add(study);
		studyRecord.initFromExisting(studyRowId);

		// if study is deleted that, for now just ignore it
		if (studyRecord.isDeleted())
		{
			Helper.INFOLOG("sendEventsToV7: Study record is deleted for "+ study);
			return Boolean.TRUE;
		}


		OrderMessage orderMessage = new OrderMessage();
		orderMessage.fromDataSource(studyRecord, event);

		return startTask(orderMessage, hl7Event, "LOCAL");
	}


	Boolean eventsToHL7() throws Exception
	{
		// Reads the study's event list and keeps only the events that pass for the target device
		// under "sendevent".
		StudyEventList notificationEvents = new StudyEventList(study, isc);
		notificationEvents.read();
		List<StudyEvent> events = notificationEvents.getPassEvents(device, "sendevent");
		// With no events the method returns before cleanupFiles.
		if (events.isEmpty())
		{
			return Boolean.TRUE;
		}

		for (StudyEvent event : events)
		{
			if (event instanceof ReportAcquisitionEvent)
			{
				ReportAcquisitionEvent reportEvent = (ReportAcquisitionEvent) event;
				Helper.INFOLOG("Creating HL7 message for ReportAcquisitionEvent: Study: "+ reportEvent.getStudy()+
								"; Report: "+ reportEvent.getReport() + "; Type: "+ reportEvent.getType() +
								"; Stamp: "+ reportEvent.getStamp() + "; Status: "+ reportEvent.getStatus() +
								"; TriggerServer:"+ reportEvent.getTriggerServer() + "; Device: "+ reportEvent.getDevice() +
								"; Date:"+ reportEvent.getEventDate() + "; Params: "+ Helper.toString(reportEvent.getParams()));
				toHL7Report(reportEvent);
			}
			else
			{
				// hl7Event stays null for a study event whose type matches no branch below; that
				// event is logged and no message is sent for it.
				Event hl7Event = null;
				if (event instanceof StudyCorrectedEvent)
				{
					StudyCorrectedEvent correctedEvent = (StudyCorrectedEvent) event;
					Helper.INFOLOG("Creating HL7 message for StudyCorrectedEvent: Study: "+ correctedEvent.getStudy()+
									"; Type: "+ correctedEvent.getType() + "; Mode: "+ correctedEvent.getMode()+
									"; Date:"+ correctedEvent.getEventDate() + "; Params: "+ Helper.toString(correctedEvent.getParams()));
					hl7Event = Event.HL7_ORDER_COMPLETED;
				}
				else if (event instanceof StudyAcquisitionEvent)
				{
					StudyAcquisitionEvent acqEvent = (StudyAcquisitionEvent) event;
					Helper.INFOLOG("Creating HL7 message for StudyAcquisitionEvent: Study: "+ acqEvent.getStudy()+
									"; Type: "+ acqEvent.getType() + "; Mode: "+ acqEvent.getMode()+
									"; Date:"+ acqEvent.getEventDate() + "; Params: "+ Helper.toString(acqEvent.getParams()));
					// An acquisition in ACQUIRE mode creates an order. Any other mode reports
					// completion only when SEND_COMPLETED is "yes"; otherwise the event is skipped
					// before the log line and message below.
					if (acqEvent.getMode() == AcquisitionType.ACQUIRE)
					{
						hl7Event = Event.HL7_ORDER_CREATED;
					}
					else
					{
						if (needCompletedForAcquisition())
						{
							hl7Event = Event.HL7_ORDER_COMPLETED;
						}
						else
						{
							continue;
						}
					}
				}
				else if (event instanceof StudyStatusEvent)
				{
					StudyStatusEvent statusEvent = (StudyStatusEvent) event;
					Helper.INFOLOG("Creating HL7 message for StudyAcquisitionEvent: Study: "+ statusEvent.getStudy()+
									"; Type: "+ statusEvent.getType() + "; Status: "+ statusEvent.getStatus() +
									"; Date:"+ statusEvent.getEventDate() + "; Params: "+ Helper.toString(statusEvent.getParams()));
					// Thresholds are tested from highest down, so each status falls into the first
					// band it reaches: 70 gives DICTATED, 0 gives ORDER_COMPLETED, -25 gives
					// CHECKEDIN, and -35 or -40 give SCHEDULED.
					if (statusEvent.getStatus() == 100)
					{
						hl7Event = Event.HL7_STUDY_FINAL;
					}
					else if (statusEvent.getStatus() >= 80)
					{
						hl7Event = Event.HL7_STUDY_PRELIMINARY ;
					}
					else if (statusEvent.getStatus() >= 60)
					{
						hl7Event = Event.HL7_STUDY_DICTATED;
					}
					else if (statusEvent.getStatus() >= 50)
					{
						hl7Event = Event.HL7_STUDY_READ;
					}
					else if (statusEvent.getStatus() >= 20)
					{
						hl7Event = Event.HL7_STUDY_VIEWED;
					}
					else if (statusEvent.getStatus() >= -5)
					{
						hl7Event = Event.HL7_ORDER_COMPLETED;
					}
					else if (statusEvent.getStatus() >= -20)
					{
						hl7Event = Event.HL7_ORDER_INPROGRESS;
					}
					else if (statusEvent.getStatus() >= -30)
					{
						hl7Event = Event.HL7_ORDER_CHECKEDIN;
					}
					else
					{
						// A status below -40, e.g. -80, returns TRUE from the whole method at this
						// point.
						if (statusEvent.getStatus() < -40)
						{
							return Boolean.TRUE;
						}
						hl7Event = Event.HL7_ORDER_SCHEDULED;
					}
				}
				else if (event instanceof StudyUpdatedEvent)
				{
					StudyUpdatedEvent updateEvent = (StudyUpdatedEvent) event;
					Helper.INFOLOG("Creating HL7 message for StudyAcquisitionEvent: Study: "+ updateEvent.getStudy()+
									"; Type: "+ updateEvent.getType() + "; Mode: "+ updateEvent.getMode()+
									"; Date:"+ updateEvent.getEventDate() + "; Params: "+ Helper.toString(updateEvent.getParams()));
					// An update goes out as an order update when StudyToolbox reports the study as
					// an order, and as a study update otherwise.
					hl7Event = StudyToolbox.isOrder(study)
							   ? Event.HL7_ORDER_UPDATED
							   : Event.HL7_STUDY_UPDATED;
				}
				Helper.INFOLOG("HL7 event created for "+ event.getClass().getName()+"("+ study +"): "+ hl7Event);
				if (hl7Event != null)
				{
					toHL7Order(event, hl7Event);
				}
			}
		}

		// Event files are removed only after the loop has finished without an exception; a throw
		// above leaves them in place.
		notificationEvents.cleanupFiles();

		return Boolean.TRUE;
	}


	public static Boolean eventsToHL7(Session session, String device, String study, IMScriptContext isc) throws Exception
	{
		// The target device must be a parent of this server's own device; any other device raises
		// an IMException before any event is read.
		if (!(DotcomConfig.selfDevice()).isParent(device))
		{
			throw new IMException("Device '" + device + "' passed to sendEventsToV7 is not a parent");
		}
		return new SendMessage(session, device, study, isc).eventsToHL7();
	}
}
