/*
 * A task script that collects one study's fields and the fields of each non-deleted "ReportEdit"
 * child record from a layout data-source entry, and sends them in one AllReportsNotification to
 * the Web Service device named by the host id. parseArguments turns command options into
 * Properties. runCommand reads those properties, checks the device and its URL, builds the study,
 * report and context parts, and sends the message. Delivery goes through OnpremSyncService when
 * the device has a router; otherwise it is a SOAP call to the device URL. The return codes are -1
 * for configuration errors, 0 for success or for no reports to send, and 1 for failure.
 */
package com.calretro.iface.task;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.cloud.pacs.dto.NotificationSyncRequest;
import com.calretro.iface.epoutbound.OutboundPortType;
import com.calretro.iface.epoutbound.OutboundService;
import com.calretro.iface.impl.FieldIdValuePairImpl;
import com.calretro.iface.types.AllReportsNotification;
import com.calretro.iface.types.AllReportsNotificationResponse;
import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.NotificationContextType;
import com.calretro.iface.types.PropertyType;
import com.calretro.iface.types.RecordType;
import com.calretro.iface.types.ReportRecordListType;
import com.calretro.iface.types.ReportRecordType;
import com.calretro.iface.types.TriggerEventType;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.StudyReportsLDSEntry;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendAllReports extends IMNetScript {

	/**
	 * Uses a fixed notification category name instead of the class name, so this output is
	 * filtered together with other logs that share that category.
	 */
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.notification.allReport");
	
	
	@Override
	protected String getPeer(Properties args) {
        // The peer is the device host id set by -H. It is null when -H was not given, and
        // getResources depends on that.
        return args.getProperty("hostid");
	}

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		// A null argv is rejected before GetOpt is built.
		if( argv == null )
			return false;
		
		boolean bReturn = true;
		
		try {
			// In getopt style, each letter followed by a colon takes an argument, so all five
			// options here (-s, -H, -r, -E, -M) expect a value.
			GetOpt		go = new GetOpt( argv, "s:H:r:E:M:" );
			String		opt = null;
			
			while( null != (opt = go.getNextOption()) ) {
				if( "s".equals( opt ) ){
					prpArgs.setProperty( "study", go.getArgument() );
				}
				else if( "H".equals( opt ) ) {
					prpArgs.setProperty( "hostid", go.getArgument() );
				}
				else if( "r".equals( opt ) ) {
					prpArgs.setProperty( "report", go.getArgument() );
				}
				else if( "M".equals( opt ) ) {
					prpArgs.setProperty( "messageid", go.getArgument() );
				}
				else if( "E".equals( opt ) ) {
					// Event options arrive as "name:value" and are stored under an
					// "EVENT_"-prefixed key, split at the first colon. For example, "-E Stamp:42"
					// gives EVENT_Stamp=42, and "a:b:c" gives EVENT_a="b:c".
					String		eventInfo = go.getArgument();
					
					try {
						int	pos = eventInfo.indexOf(':');
						prpArgs.setProperty( "EVENT_" + eventInfo.substring(0,pos), eventInfo.substring(pos+1) );
					} catch( Throwable th ) {
						prpArgs.setProperty( "EVENT_" + eventInfo, "true" );
					}
				}
				else {
					// An unknown option marks the parse as failed, but the loop goes on reading
					// the remaining options.
					bReturn = false;
				}
			}
			
			// A nonzero GetOpt error status also fails the parse, even when every recognised
			// option was stored.
			if( 0 != go.getError() ) {
				bReturn = false;
			}
		} catch( Throwable th ) {
			bReturn = false;
		}
		logger.debug("allreport got here");
		return bReturn;
	}
	
	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		
		String study = prpArgs.getProperty("study");
		String hostid = prpArgs.getProperty("hostid");
        String messageId = prpArgs.getProperty("messageid");
        
       
         logger.debug("SendAllReport Study: " + study + "; Host:" + hostid+";;messageid: "+messageId );          

        
        // Starts at the failure code, so any exception caught at the end of the method returns 1
        // unless a branch has already returned.
        int res = 1;
		try {
            // Logs in with the web-service keystore parameters and checks the envelope's signature
            // to get the Session that createEntryFromExisting needs below.
            UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
            Envelope envelope = LoginServiceToolbox.loginService(um, new WebServiceKeystoreParam(), null);
            Session session = um.sessionSignatureCheck(envelope);			
			
            SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
			BaseDevice device = settings.getDevice(hostid);
			
            // The three configuration checks each return -1 before any study data is read: an
            // unknown host id, a device that is not a WebserviceDevice, and an empty or missing
            // URL.
            if( device==null ) {
                logger.error("SendAllReport: Unrecognized device: " + hostid);
                return -1;
            } else if( !(device instanceof WebserviceDevice) ) {
                logger.error("SendAllReport: Not a Web Service device: " + hostid);
                return -1;
            }
            String url = ((WebserviceDevice)device).getUrl();
            if( url==null || "".equals(url) ) {
                logger.error("SendAllReport: No Endpoint URL is configured for Web Service device '" + hostid + "'");
                return -1;
            }
            logger.debug("SendAllReport: Endpoint URL for " + hostid + " is " + url);
            
            
            // We only use session to create the StudyReportsLDSEntry object.
            
            // register the layout and create the StudyReportsLDSEntry object based on the studyUID
            List<String> studyRowId = new LinkedList<String>();
            studyRowId.add(study);
            // The row-id list holds only the study UID. The entry is built on the
            // "studyReportsDcm" layout and then initialised for the same study, so its root record
            // is that study.
            StudyReportsLDSEntry ldsEntry = StudyReportsLDSEntry.createEntryFromExisting(session, "studyReportsDcm", studyRowId);
            ldsEntry.initFromExisting(study);
            
            // get the entry's root record
            LDSRecord studyRecord = ldsEntry.getRootRecord();   //root record is the study
            
          
            NotificationContextType msgContext = OutboundHelper.createContext(messageId, retry, prpArgs);

            
            // use a hardcoded class that will be put into the following
            // structure:
            //
            //    - Context ( NotificationContextType )
            //    - Report data ( ReportRecordListType )
            //    - Study data: ( RecordType )
            //    
            AllReportsNotification request = new AllReportsNotification();
            RecordType xmlStudy = new RecordType();
            ReportRecordListType reportData = new ReportRecordListType();

            

            // Only columns with a non-null current value become fields, so an unset column is left
            // out instead of being sent empty.
            for( String colid : studyRecord.getColidSet() ) {
                String value = studyRecord.getCurrentValue(colid, null);
                logger.debug("Study colid: " + colid + " "+value);
                if( value!=null ) {
                    xmlStudy.getField().add(new FieldIdValuePairImpl(colid, value));
                }
            }
            
            // remove the Stamp and TriggerServer properties from the trigger events
            String stamp = null;
            String triggerServer = null;
            
            // Matching properties are gathered in delPrp and removed after the inner loop.
            // Removing them from the same list during the for-each would risk a
            // ConcurrentModificationException.
            for (TriggerEventType trigger : msgContext.getTrigger()) {
                List<PropertyType> delPrp = new LinkedList<PropertyType>();
                for (PropertyType prop : trigger.getProperty()) {
                    if ("Stamp".equals(prop.getName())) {
                        stamp = prop.getValue();
                        delPrp.add(prop);
                    } else if ("TriggerServer".equals(prop.getName())) {
                        triggerServer = prop.getValue();
                        delPrp.add(prop);
                    }
                }
                trigger.getProperty().removeAll(delPrp);
            }		
            
            for (LDSRecord record : studyRecord.getChildList("ReportEdit")) {

                // A deleted report is logged and skipped, so it adds no record to the
                // notification.
                if (record.isDeleted()) {
                    logger.error("Report record is deleted for " + study + "/" + record);
                    continue;
                }
                ReportRecordType xmlReport = new ReportRecordType();
                                
                for (String colid : record.getColidSet()) {
                    String value = record.getCurrentValue(colid, null);
                    logger.debug("SendAllReport Report-"+colid+":='"+value+"'");
                    if (value != null) {
                        xmlReport.getField().add(new FieldIdValuePairImpl(colid, value));
                    }
                }
                reportData.getRecord().add(xmlReport); 
                
               
            }
            
            // If every report was deleted or the study had none, the method returns 0 (the success
            // code) and sends nothing, so no study-only notification goes out.
            if (reportData.getRecord().isEmpty()) {
                logger.error("There were no good report for this study");
                return 0;
            }
            request.setStudyData(xmlStudy);
            request.setData(reportData);
            request.setContext(msgContext);
            
                // With a router, the whole request is serialised to XML and passed to the on-prem
                // sync service tagged "ALL_REPORTS" with host, message, router and study ids. Its
                // boolean result maps true to 0 and false to 1.
                if (null != device.getRouter()) {
                    String xmlString = OnpremSyncService.convertDtoToXml(request, AllReportsNotification.class);
                    NotificationSyncRequest notificationSyncRequest = new NotificationSyncRequest();
                    notificationSyncRequest.setHostId(hostid);
                    notificationSyncRequest.setMessageId(messageId);
                    notificationSyncRequest.setRouterId(device.getRouter().getRouterId());
                    notificationSyncRequest.setStudyId(study);
                    notificationSyncRequest.setType("ALL_REPORTS");
                    notificationSyncRequest.setXmlData(xmlString);
                    boolean result = OnpremSyncService.syncNotificaitonToOnprem(notificationSyncRequest);
                    res = result ? 0 : 1;
                    return res;
                } else {           
                    // Without a router, the request goes straight to the device URL. A null
                    // response would throw inside the try, and res would stay 1.
                    AllReportsNotificationResponse response = sendAllReportRequest(request, url);

                    String resCode = response.getResult();
                    ErrorList errors = response.getErrors();
                    // Each error message from the device is logged as a warning. Only the result
                    // code decides the return value: exactly "OK" gives 0, anything else (null
                    // included) gives 1.
                    if( errors!=null && errors.getErrorMessage()!=null ) {
                        for( String error: errors.getErrorMessage() ) {
                            logger.warn("SendReport " + study + "/ to " + hostid + " [E]: " + error);
                        }
                    }
                    res = "OK".equals(resCode) ? 0 : 1;
                }           

        } catch( Exception ex ) {
        	logger.catching( Level.ERROR, ex );
        }
        return res;		
	}

	AllReportsNotificationResponse sendAllReportRequest(AllReportsNotification request, String endpointUrl) {
        // A new service and port are created on every call. Setting ENDPOINT_ADDRESS_PROPERTY on
        // the port's request context makes the call go to the device URL instead of the address in
        // the service description.
        OutboundService service = new OutboundService();
        OutboundPortType port = service.getOutboundPort();
        ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
        return port.allReportsNotification(request);
	}	
	
	@Override
	protected String getDisplayName(Properties args) {
        return "Sends all Report notification messages to the configured Web Service device(s)";
	}
		
	@Override
	protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String>();
        String device = getPeer(args);
        // With no host id the task claims the whole "System.NET.Devices" resource. Otherwise it
        // claims one device's HTTP resource; for example, host "PACS1" gives
        // "System.NET.Devices:PACS1.HTTP".
        if( device==null )
            resources.add("System.NET.Devices");
        else
            resources.add("System.NET.Devices:" + device + ".HTTP");
        return resources;
	}	
}
