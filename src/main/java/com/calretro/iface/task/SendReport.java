/*
 * Builds a report notification from a stored report and its study and delivers it to a web service
 * device, either by a direct SOAP call or, when the device has a router, through the on-prem sync
 * service. parseArguments fills a Properties object with study, report, host, message id and
 * "EVENT_" entries, which runCommand, getResources and getProperty then read. runCommand strips
 * the Stamp and TriggerServer trigger properties from the message context and uses them to load
 * the report. It then merges the report and study values, with report values winning on a shared
 * colid.
 */
package com.calretro.iface.task;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.cloud.pacs.dto.NotificationSyncRequest;
import com.calretro.iface.epoutbound.OutboundPortType;
import com.calretro.iface.epoutbound.OutboundService;
import com.calretro.iface.impl.RecordImpl;
import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.NotificationContextType;
import com.calretro.iface.types.PropertyType;
import com.calretro.iface.types.ReportNotification;
import com.calretro.iface.types.ReportNotificationResponse;
import com.calretro.iface.types.TriggerEventType;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.ReportPartDcmDataSource;
import mellevex.layout.datasource.SrLDSEntry;
import mellevex.layout.datasource.SrLDSRecord;
import mellevex.layout.datasource.SrLoadContext;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Unlike the order task it defines no getDuplicateID or getRetrySec, so duplicate and retry
 * handling come from the superclass.
 */
public class SendReport extends IMNetScript {

	private final static Logger logger = LogManager.getLogger("com.calretro.epws.notification.report");

	protected String getPeer(Properties args) {
	
		return args.getProperty("hostid");
	}


	/**
	 * Same option handling as the order task plus -r, whose argument is stored as the report id.
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if(argv == null ) {
			return false;
		}
		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv, "s:H:r:E:M:");
			String opt = null;
			while(null != (opt = go.getNextOption())) {
				if ("s".equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
				}
				else if ("H".equals(opt)) {
					prpArgs.setProperty("hostid", go.getArgument());
				}
				else if ("r".equals(opt)) {
					prpArgs.setProperty("report", go.getArgument());
				}
				else if ("M".equals(opt)) {
					prpArgs.setProperty("messageid", go.getArgument());
				}
				else if ("E".equals(opt)) {
					String eventInfo = go.getArgument();
					try {
						// A value such as EventType:X becomes EVENT_EventType=X; without a colon
						// substring(0, -1) throws and EVENT_<whole value>=true is stored instead.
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
			if(0 != go.getError()) {
				bReturn = false;
			}
		} catch (Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Unlike the order task, a missing study is not rejected up front; the study and report
	 * records are initialised only when their ids are present.
	 */
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		String study = prpArgs.getProperty("study");
		String report = prpArgs.getProperty("report");
		String hostid = prpArgs.getProperty("hostid");
		String messageId = prpArgs.getProperty("messageid");
		logger.debug("SendReport Study: "+study+"; Report: "+report+"; Host:"+hostid);

		try {
			UserManagerFacade um = (UserManagerFacade) Connector.getInstance()
					.get(UserManagerFacade.Caller);
			Envelope envelope = LoginServiceToolbox.loginService(um, new WebServiceKeystoreParam(), null);
			Session session = um.sessionSignatureCheck(envelope);
			SettingsFacade settings = (SettingsFacade) 
					Connector.getInstance().get(SettingsFacade.Caller);
			BaseDevice device = settings.getDevice(hostid);
			if(device == null) {
				logger.error("SendReport: Unrecognized device: " + hostid);
				return -1;
			}
			if(! (device instanceof WebserviceDevice)) {
				logger.error("SendReport: Not a Web Service device: " + hostid);
				return -1;
			}
			String url = ((WebserviceDevice)device).getUrl();
			if(url == null || "".equals(url)) {
				logger.error("SendReport: No Endpoint URL is configured for Web Service device '" + hostid+"'");
				return -1;
			}
			logger.error("SendReport: Endpoint URL for " + hostid + " is " + url);
			
			NotificationContextType msgContext = OutboundHelper.createContext(messageId, retry, prpArgs);
			
			String stamp = null;
			String triggerServer = null;
			// Stamp and TriggerServer are read from every trigger, so a later trigger overwrites
			// earlier values; they are removed from the context so they serve the report load but
			// are not sent.
			for (TriggerEventType triggerEvent : msgContext.getTrigger()) {
				List<PropertyType> delPrp = new LinkedList<PropertyType>();
				for (PropertyType prop : triggerEvent.getProperty()) {
					if("Stamp".equals(prop.getName())) {
						stamp = prop.getValue();
						delPrp.add(prop);
					}
					else if("TriggerServer".equals(prop.getName())) {
						triggerServer = prop.getValue();
						delPrp.add(prop);
					}
				}
				// Removal is done after the inner loop because removing from the property list
				// while iterating over it would break the iteration.
				triggerEvent.getProperty().removeAll(delPrp);
			}
			
			// The default reportPartDcm data source is cast to its concrete type and linked back
			// to the entry; the study record is added under the entry's root record.
			ReportPartDcmDataSource dataSource = (ReportPartDcmDataSource) EntryLayoutFactory.getDefaultEntryLDS("reportPartDcm");
			SrLDSEntry entry = new SrLDSEntry(session, dataSource);
			dataSource.setEntry(entry);
			SrLDSRecord reportRecord = entry.addReportRecord(null);
			StudyLDSRecord studyRecord = entry.addStudyRecord(entry.getRootRecord());
            if (study!=null){
                List<String> studyRowId = new LinkedList<String>();
                studyRowId.add(study);
                studyRecord.initFromExisting(studyRowId);
            }
			if(report != null) {
				SrLoadContext loadContext = new SrLoadContext();
				loadContext.setStudy(study);
				// Stamp and trigger server are applied only as a pair; if either is missing,
				// neither is set on the load context.
				if (stamp != null && triggerServer != null) {
					loadContext.setStamp(stamp);
					loadContext.setTriggerServer(triggerServer);
				}
				reportRecord.setLoadContext(loadContext);
				List<String> reportRowId = new LinkedList<String>();
				reportRowId.add(report);
                reportRecord.initFromExisting(reportRowId, false);
			}
			// A deleted report returns 0 like a completed send, so no notification goes out.
			if(reportRecord.isDeleted()) {
				logger.error("Report record is deleted for " + study + "/" + report);
				return 0;
			}
			
			ReportNotification request = new ReportNotification();
			RecordImpl data = new RecordImpl();
			request.setData(data);
			request.setContext(msgContext);
			
			// Kept so the study loop below can skip colids that the report already supplied.
			Set<String> reportColids = reportRecord.getColidSet();
			
			for(String colid : reportColids) {
				String value = reportRecord.getCurrentValue(colid, null);
				logger.debug("SendReport Report-"+colid+ ":='"+value+"'");
				if (value != null) {
					data.add(colid, value);
				}
			}
		
			// For example, if both records have colid X and the report's value is null, X is left
			// out entirely even when the study has a value.
			for(String colid : studyRecord.getColidSet()) {
				if (reportColids.contains(colid)) {
					// Values from the report record take precedence over
					// the study record for the same colid.
					continue;
				}
				String value = studyRecord.getCurrentValue(colid, null);
				logger.debug("SendReport Study-"+colid+ ":='"+value+"'");
				if (value != null) {
					data.add(colid, value);
				}
			}
			// With a router the request goes to the sync service as XML with type REPORT; the
			// study id may be null here, since study was never required.
			if(null!=device.getRouter()) {
				
				String xmlString = OnpremSyncService.convertDtoToXml(request,ReportNotification.class);
				NotificationSyncRequest notificationSyncRequest=new NotificationSyncRequest();
				notificationSyncRequest.setHostId(hostid);
				notificationSyncRequest.setMessageId(messageId);
				notificationSyncRequest.setRouterId(device.getRouter().getRouterId());
				notificationSyncRequest.setStudyId(study);
				notificationSyncRequest.setType("REPORT");
				notificationSyncRequest.setXmlData(xmlString);
				boolean result = OnpremSyncService.syncNotificaitonToOnprem(notificationSyncRequest);
				return result ? 0 : 1;
			}
			
			ReportNotificationResponse response = sendReportRequest(request, url);
			String resCode = response.getResult();
			logger.debug("sendReportNotification returned '" + resCode + "'");
			ErrorList errors = response.getErrors();
			if(errors != null && errors.getErrorMessage() != null) {
				for(String error : errors.getErrorMessage()) {
					logger.warn("SendReport " + study + "/" + report + " to " + hostid + " [E]: "+ error);
				}
			}
			// Any result other than exactly "OK", including null, returns 1; exceptions above are
			// logged and also end in 1.
			return "OK".equals(resCode) ? 0:1; 
		} catch (Exception ex) {
			logger.catching(Level.ERROR, ex);
		}
		return 1;
	}


	/**
	 * A new port is built per call and its endpoint address is replaced with the device URL before
	 * reportNotification is invoked.
	 */
	ReportNotificationResponse sendReportRequest(ReportNotification request, String endpointUrl) {
		
		OutboundService service = new OutboundService();
		OutboundPortType port = service.getOutboundPort();
		((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
		return port.reportNotification(request);
	}

	protected String getDisplayName(Properties args) {
		return "Sends Report notification messages to the configured Web Service device(s)";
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
			resources.add("System.NET.Devices:"+device +".HTTP");
		}
		return resources;
	}
	
}
