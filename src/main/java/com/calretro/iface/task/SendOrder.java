/*
 * Builds an order notification for one study and delivers it to a configured web service device,
 * either by a direct SOAP call or, when the device has a router, as XML handed to the on-prem sync
 * service. parseArguments turns the task's command-line options into a Properties object, and
 * runCommand, getDuplicateID, getResources and getProperty all read that same object through the
 * keys "study", "hostid", "messageid" and "EVENT_"-prefixed event entries. runCommand logs in a
 * service session, resolves the device, loads the study record and copies its values into the
 * request. It returns -1 for missing input or bad device setup, 1 for cases it treats as
 * retryable, and 0 when it is done or gives up. getRetrySec sets the wait between those retries.
 */
package com.calretro.iface.task;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.cloud.pacs.dto.NotificationSyncRequest;
import com.calretro.iface.epoutbound.OutboundPortType;
import com.calretro.iface.epoutbound.OutboundService;
import com.calretro.iface.impl.RecordImpl;
import com.calretro.iface.types.DerivationHistoryType;
import com.calretro.iface.types.DerivationInfoType;
import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.NotificationContextType;
import com.calretro.iface.types.OrderNotification;
import com.calretro.iface.types.OrderNotificationResponse;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomSequence;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.GetOpt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendOrder extends IMNetScript implements Collapsible {

	private final static Logger logger = LogManager.getLogger("com.calretro.epws.notification.order");
	
	/**
	 * Cap on the retry count for study events whose record is not yet loadable; once retry exceeds
	 * 20 runCommand returns 0 instead of 1.
	 */
	private final static int MAX_RETRY = 20;

	/**
	 * The -H host id, or null when -H was not given; getResources uses it to choose a per-device
	 * resource name.
	 */
	protected String getPeer(Properties args) {
	
		return args.getProperty("hostid");
	}
	
	/**
	 * Options -s, -H and -M store their argument under study, hostid and messageid. Any other
	 * option, a parser error or any throwable makes the result false, but properties already set
	 * stay in prpArgs.
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if(argv == null ) {
			return false;
		}
		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv, "s:H:E:M:");
			String opt = null;
			while(null != (opt = go.getNextOption())) {
				if ("s".equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
				}
				else if ("H".equals(opt)) {
					prpArgs.setProperty("hostid", go.getArgument());
				}
				else if ("M".equals(opt)) {
					prpArgs.setProperty("messageid", go.getArgument());
				}
				else if ("E".equals(opt)) {
					String eventInfo = go.getArgument();
					try {
						// A value such as EventType:STUDY_UPDATE becomes
						// EVENT_EventType=STUDY_UPDATE; without a colon indexOf gives -1,
						// substring(0, -1) throws, and the catch stores EVENT_<whole value>=true
						// instead.
						int pos = eventInfo.indexOf(':');
						prpArgs.setProperty("EVENT_"+eventInfo.substring(0, pos), eventInfo.substring(pos+1));
					}
					catch(Throwable th) {
						prpArgs.setProperty("EVENT_"+eventInfo, "true");
					}
				}
				else {
					bReturn = false;
				}
			}
			// Checked after the loop so a malformed option line fails the parse even when every
			// recognised option was stored.
			if(0 != go.getError()) {
				bReturn = false;
			}
		} catch (Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}

	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		String study = prpArgs.getProperty("study");
		String hostid = prpArgs.getProperty("hostid");
		String messageId = prpArgs.getProperty("messageid");
		logger.debug("SendOrder Study: "+study+"; Host:"+hostid);

		// Rejected before login, so a task without -s contacts neither the user manager nor the
		// settings service.
		if(study == null) {
			logger.error("SendOrder: Study Instance UID is null");
			return -1;
		}
		try {
			UserManagerFacade um = (UserManagerFacade) Connector.getInstance()
					.get(UserManagerFacade.Caller);
			// The session from this keystore login is what the data source and entry below use to
			// read the study.
			Envelope envelope = LoginServiceToolbox.loginService(um, new WebServiceKeystoreParam(), null);
			Session session = um.sessionSignatureCheck(envelope);
			SettingsFacade settings = (SettingsFacade) 
					Connector.getInstance().get(SettingsFacade.Caller);
			BaseDevice device = settings.getDevice(hostid);
			if(device == null) {
				logger.error("SendOrder: Unrecognized device: " + hostid);
				return -1;
			}
			// Only a WebserviceDevice carries the endpoint URL read next, so any other device type
			// stops the task with -1.
			if(! (device instanceof WebserviceDevice)) {
				logger.error("SendOrder: Not a Web Service device: " + hostid);
				return -1;
			}
			String url = ((WebserviceDevice)device).getUrl();
			if(url == null || "".equals(url)) {
				logger.error("SendOrder: No Endpoint URL is configured for Web Service device '" + hostid+"'");
				return -1;
			}
			logger.info("SendOrder: Endpoint URL for " + hostid + " is " + url);
			// Loads the existing study row for the given UID into a fresh record through the order
			// data source; isDeleted below is treated as deleted or not yet registered.
			SingleStudyDataSource dataSource = new SingleStudyDataSource(session, "pacsStudyEdit.Order");
			DcmLDSEntry ldsEntry = new DcmLDSEntry(session, dataSource);
			StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);
            List<String> studyRowId = new LinkedList<String>();
            studyRowId.add(study);
            studyRecord.initFromExisting(studyRowId);
			

			// Set only when the task was started with -E EventType:<name>; null otherwise, which
			// matches none of the study event types.
			String eventType = prpArgs.getProperty("EVENT_EventType");
			if (studyRecord.isDeleted()) {
				logger.error("SendOrder: Study record is deleted or not yet registered for " + study);
				// Study events are retried until the study record appears
			   if (EventType.STUDY_CORRECTED.name().equalsIgnoreCase(eventType) || EventType.STUDY_ACQUISITION.name().equalsIgnoreCase(eventType) 
					   || EventType.STUDY_UPDATE.name().equalsIgnoreCase(eventType)) {
				   // For example retry 20 still returns 1 to ask for another attempt, while retry
				   // 21 logs and returns 0; other event types return 0 at once.
				   if(retry > MAX_RETRY) {
					   logger.error("SendOrder: Max retry (" + MAX_RETRY + ") exceeded for " + study);
					   return 0;
				   }
				   return 1;
			   }
			   return 0;
			}
			OrderNotification request = new OrderNotification();
			RecordImpl data = new RecordImpl();
			
			NotificationContextType msgContext = OutboundHelper.createContext(messageId, retry, prpArgs);
			
			request.setData(data);
			request.setContext(msgContext);
			
			// Only non-null current values are copied, so columns without a value are left out of
			// the payload rather than sent empty.
			for(String colid : studyRecord.getColidSet()) {
				String value = studyRecord.getCurrentValue(colid, null);
				logger.debug("SendOrder Order-"+colid+ ":='"+value+"'");
				if (value != null) {
					data.add(colid, value);
				}
			}
			
			// The history is attached only when parseDerivationHistory finds at least one item
			// with all three elements present.
			DerivationHistoryType derivationHistory = parseDerivationHistory(studyRecord.getDerivationHistory());
			if (derivationHistory != null) {
				request.setDerivationHistory(derivationHistory);
			}
			
			// With a router, the request is serialized to XML and passed to the sync service with
			// the host, message, router and study ids and type ORDER; the SOAP endpoint is not
			// called, and a failed sync returns 1.
			if(null!=device.getRouter()) {
				
				String xmlString = OnpremSyncService.convertDtoToXml(request,OrderNotification.class);
				NotificationSyncRequest notificationSyncRequest=new NotificationSyncRequest();
				notificationSyncRequest.setHostId(hostid);
				notificationSyncRequest.setMessageId(messageId);
				notificationSyncRequest.setRouterId(device.getRouter().getRouterId());
				notificationSyncRequest.setStudyId(study);
				notificationSyncRequest.setType("ORDER");
				notificationSyncRequest.setXmlData(xmlString);
				boolean result = OnpremSyncService.syncNotificaitonToOnprem(notificationSyncRequest);
				return result ? 0 : 1;
			}
			
			OrderNotificationResponse response = sendOrderRequest(request,url);
			String resCode = response.getResult();
			logger.info("sendOrderNotification returned '" + resCode + "'");
			ErrorList errors = response.getErrors();
			if(errors != null && errors.getErrorMessage() != null) {
				for(String error : errors.getErrorMessage()) {
					logger.warn("SendOrder " + study + " to " + hostid + " [E]: "+ error);
				}
			}
			
			// Any result other than exactly "OK", including null, returns 1; logged error messages
			// do not change the outcome.
			return "OK".equals(resCode) ? 0:1; 
		} catch (Exception ex) {
			logger.catching(Level.ERROR, ex);
		}
		return 1;
	}

	/**
	 * Turns each sequence item that has all three elements into a DerivationInfoType and skips the
	 * others. A null sequence, a null item list or no usable items all give null, so the caller
	 * leaves the history unset.
	 */
	DerivationHistoryType parseDerivationHistory(DicomSequence derivationHistory) {
		if (derivationHistory == null) {
			return null;
		}
		DerivationHistoryType history = new DerivationHistoryType();
		Vector<DicomItem> items = derivationHistory.getItems();
		if (items == null) {
			return null;
		}
		for (DicomItem item : items) {
			String oper = item.getElementValue(0xf215, 0x86);
			String sources = item.getElementValue(0xf215, 0x87);
			String targets = item.getElementValue(0xf215, 0x88);
			if ((oper == null) || (sources == null) || (targets == null)) {
				continue;
			}

			DerivationInfoType info = new DerivationInfoType();
			// The operation text is lower-cased before it is set, so differently cased stored
			// values send the same operation.
			info.setDerivationOperation(oper.toLowerCase());
			// Targets and sources are backslash-separated UID lists; targets fill the new-UID list
			// and sources fill the original-UID list, so "1.2\1.3" yields two UIDs.
			StringTokenizer st = new StringTokenizer(targets, "\\");
			while (st.hasMoreTokens()) {
				String uid = st.nextToken();
				if (!uid.isEmpty()) {
					info.getNewUid().add(uid);
				}
			}
			st = new StringTokenizer(sources, "\\");
			while (st.hasMoreTokens()) {
				String uid = st.nextToken();
				if (!uid.isEmpty()) {
					info.getOriginalUid().add(uid);
				}
			}

			history.getDerivationInfo().add(info);
		}
		if (history.getDerivationInfo().isEmpty()) {
			return null;
		}
		return history;
	}

	/**
	 * Creates a new service and port on each call and overrides the port's endpoint address with
	 * the device URL before invoking orderNotification.
	 */
	OrderNotificationResponse sendOrderRequest(OrderNotification request, String endpointUrl) {
		OutboundService service = new OutboundService();
		OutboundPortType port = service.getOutboundPort();
		logger.debug("WSDL location: " + service.getWSDLDocumentLocation());
		((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
		return port.orderNotification(request);
	}
	
	@Override
	public int getRetrySec(int retry) {
		// returns delay in seconds that will happen before the next attempt
		// to send the order notification for the study.
		// first 5 attempts: delay 4 seconds
		// next 5 attempts: delay 8 seconds
		// next 5 attempts: delay 120 seconds
		int retrySec = 0 ;
		// For example retry 3 waits 4 seconds and retry 12 waits 120 seconds; from retry 15 on,
		// the superclass delay applies.
		if (retry<5) {
			retrySec = 4;
		}
		else if(retry<10) {
			retrySec = 8;
		}
		else if(retry<15) {
			retrySec = 120;
		}
		else {
			retrySec =  super.getRetrySec(retry);
		}
		logger.debug("SendOrder retry second #" + retry + ": " + retrySec);
		return retrySec;
	}

	/**
	 * For study 1.2.3, host H1 and EventType STUDY_UPDATE the key is
	 * sendorder_1.2.3_H1_STUDY_UPDATE. Without an event type it ends in "generic", and a missing
	 * study or host appears as the text null.
	 */
	public TaskDuplicate getDuplicateID(Properties args) {
		String study = args.getProperty("study");
		String hostid = args.getProperty("hostid");
		String eventType = args.getProperty("EVENT_EventType", "generic");
		return new TaskDuplicate("sendorder_"+study+"_"+hostid+"_"+eventType, 0);
	}

	/**
	 * For host H1 the resource is System.NET.Devices:H1.HTTP; without a host id it is the general
	 * System.NET.Devices resource.
	 */
	protected List<String> getResources(Properties args) {
		ArrayList<String> resources=new ArrayList<String>();
		String device = getPeer(args);
		if(device == null){
			resources.add("System.NET.Devices");
		}
		else{
			resources.add("System.NET.Devices:"+device+".HTTP");
		}
		return resources;
	}

	protected String getDisplayName(Properties args) {
		return "Sends Order notification messages to the configured Web Service device(s)";
	}
	
	@Override
	protected String getProperty(String property, Properties args) {
		// Missing values fall back to placeholder text rather than null.
		if("1PST".equals(property)) {//Study ID
			return args.getProperty("study", "Unknown study");
		}
		else if("1PPE".equals(property)) {//Host ID
			return args.getProperty("hostid", "@UNKNOWN");
		}
		return super.getProperty(property, args);
	}
	
}
