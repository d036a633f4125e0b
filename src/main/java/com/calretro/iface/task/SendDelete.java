/*
 * A task script that tells a Web Service device a study was deleted. It sends a DeleteNotification
 * carrying the study UID, accession number, patient id, delete mode, an optional keep-reports flag
 * and a notification context. parseArguments stores command options in Properties, and runCommand
 * validates the study and the device, builds the request and delivers it either through
 * OnpremSyncService when the device has a router or by a SOAP call to the device URL. As a
 * Collapsible task, it identifies duplicates by study and host id. parseDerivationHistory
 * separately turns a DICOM sequence into a DerivationHistoryType.
 */
package com.calretro.iface.task;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.cloud.pacs.dto.NotificationSyncRequest;
import com.calretro.iface.epoutbound.OutboundPortType;
import com.calretro.iface.epoutbound.OutboundService;
import com.calretro.iface.types.DeleteNotification;
import com.calretro.iface.types.DeleteNotificationResponse;
import com.calretro.iface.types.DerivationHistoryType;
import com.calretro.iface.types.DerivationInfoType;
import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.NotificationContextType;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DeleteMode;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;

import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomSequence;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.GetOpt;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendDelete extends IMNetScript implements Collapsible {

	private static final Logger logger = LogManager.getLogger("com.calretro.epws.notification.delete");
	
	@Override
	protected String getPeer(Properties args) {
        return args.getProperty("hostid");
	}

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if( argv == null ) {
			return false;
		}
		// argv is known to be non-null here, so String.join cannot fail on it.
		logger.info("argv: "+String.join(",", argv));
		boolean bReturn = true;
		try {
			// In getopt style, -k has no colon and takes no argument. Every other option expects a
			// value.
			GetOpt		go = new GetOpt( argv, "s:m:kH:E:M:P:A:" );
			String		opt = null;
			
			while( null != (opt = go.getNextOption()) ) {
				if( "s".equals( opt ) )
					prpArgs.setProperty( "study", go.getArgument() );
				else if ("m".equals(opt))
					prpArgs.setProperty("mode", go.getArgument());
				else if( "k".equals( opt )) {				
					// -k is a bare flag; its presence is recorded as the string "true", which
					// runCommand compares against.
					prpArgs.setProperty( "keepReports", "true" );
				} else if( "H".equals( opt ) )
					prpArgs.setProperty( "hostid", go.getArgument() );
				else if( "M".equals( opt ) ) {
					prpArgs.setProperty( "messageid", go.getArgument() );
				} else if( "E".equals( opt ) ) {
					String		eventInfo = go.getArgument();
					
					try {
						// "-E name:value" is stored as EVENT_name=value, split at the first colon.
						// With no colon, substring(0,-1) throws and the catch stores
						// EVENT_name=true instead.
						int	pos = eventInfo.indexOf(':');
						prpArgs.setProperty( "EVENT_" + eventInfo.substring(0,pos), eventInfo.substring(pos+1) );
					} catch( Throwable th ) {
						prpArgs.setProperty( "EVENT_" + eventInfo, "true" );
					}
				} else if( "P".equals(opt) ) {
					prpArgs.setProperty( "patientID", go.getArgument());
					
				} else if ("A".equals(opt))
					prpArgs.setProperty("accno", go.getArgument());
				else
					bReturn = false;
			}
			
			if( 0 != go.getError() )
				bReturn = false;
		} catch( Throwable th ) {
			bReturn = false;
		}
		return bReturn;
	}

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {		
		
		String study = prpArgs.getProperty("study");
		String mode = prpArgs.getProperty("mode");
		boolean keepReports = "true".equals(prpArgs.getProperty("keepReports") );
		String hostid = prpArgs.getProperty("hostid");
        String messageId = prpArgs.getProperty("messageid");
        String patientID = prpArgs.getProperty("patientID");
        String accno = prpArgs.getProperty("accno");
        
        logger.debug("SendDelete Study: " + study + "; Host:" + hostid );
        
        // A missing study UID fails with -1 before the settings service is contacted.
        if( study == null ) {
        	logger.error("SendDelete: Study Instance UID is null");
        	return -1;
        }			
		
		try {
			SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
			BaseDevice device = settings.getDevice(hostid);
			// An unknown host id, a device that is not a WebserviceDevice, or an empty or missing
			// URL each return -1 without sending anything.
			if( device==null ) {
                logger.error("SendOrder: Unrecognized device: " + hostid);
                return -1;
            } else if( !(device instanceof WebserviceDevice) ) {
                logger.error("SendOrder: Not a Web Service device: " + hostid);
                return -1;
            }
            String url = ((WebserviceDevice)device).getUrl();
            if( url==null || "".equals(url) ) {
                logger.error("SendDelete: No Endpoint URL is configured for Web Service device '" + hostid + "'");
                return -1;
            }
			
			logger.info("SendDelete: Endpoint URL for " + hostid + " is " + url);
			
			DeleteNotification request = new DeleteNotification();
			request.setStudy(study);
			// Accession number and patient id are optional. Without -A or -P they are set as null.
			request.setAccno(accno);
			request.setPatient(patientID);
			// The mode text from -m goes through DeleteMode with LOCAL as the second argument, and
			// the request carries the resulting web-service value instead of the raw option text.
			request.setMode(DeleteMode.valueOf(mode, DeleteMode.LOCAL).getWsValue());
			// keepReports is set only when -k was given. Otherwise the field keeps whatever
			// default the request object has.
			if( keepReports ) {
				request.setKeepReports(keepReports);
			}
			NotificationContextType msgContext = OutboundHelper.createContext(messageId, retry, prpArgs);
			request.setContext(msgContext);
			
            // With a router, the request is serialised to XML and queued to the on-prem sync
            // service as type "DELETE". Its boolean result maps true to 0 and false to 1.
            if (null != device.getRouter()) {
                String xmlString = OnpremSyncService.convertDtoToXml(request, DeleteNotification.class);
                NotificationSyncRequest notificationSyncRequest = new NotificationSyncRequest();
                notificationSyncRequest.setHostId(hostid);
                notificationSyncRequest.setMessageId(messageId);
                notificationSyncRequest.setRouterId(device.getRouter().getRouterId());
                notificationSyncRequest.setStudyId(study);
                notificationSyncRequest.setType("DELETE");
                notificationSyncRequest.setXmlData(xmlString);
                boolean result = OnpremSyncService.syncNotificaitonToOnprem(notificationSyncRequest);
                return result ? 0 : 1;
            } else {            
                    DeleteNotificationResponse response = sendDeleteNotification(request, url);
                    String resCode = response.getResult();
                    logger.info("sendDeleteNotification returned '" + resCode+"'");
                    ErrorList errors = response.getErrors();
                    if( errors!=null && errors.getErrorMessage()!=null ) {
                        for( String error: errors.getErrorMessage() ) {
                            logger.warn("SendDelete " + study + " to " + hostid + " [E]: " + error);
                        }
                    }
                    // Only a result of exactly "OK" counts as success (0). Any other code,
                    // including null, returns 1 after the device's error messages have been logged
                    // as warnings.
                    return "OK".equals(resCode) ? 0 : 1;         
            }
			
		} catch( Exception ex ) {
			logger.catching( Level.ERROR, ex );
			// Any exception during lookup, serialisation or the call is logged and returns 1,
			// unlike the -1 returned for configuration errors.
			return 1;
		}
	}

	DerivationHistoryType parseDerivationHistory(DicomSequence derivationHistory) {
		// A null sequence, or one with no item list, gives null instead of an empty history.
		if( derivationHistory==null ) {
			return null;
		}
		DerivationHistoryType history  = new DerivationHistoryType();
	    Vector<DicomItem> items = derivationHistory.getItems();
	    if( items==null ) {
	    	return null;
	    }
    	for( DicomItem item: items ) {
    		// The operation, source UIDs and target UIDs come from three fixed group/element
    		// pairs. An item is skipped unless all three are present.
    		String oper = item.getElementValue(0xf215, 0x0086);
    		String sources = item.getElementValue(0xf215, 0x0087);
    		String targets = item.getElementValue(0xf215, 0x0088);
    		if( oper!=null && sources!=null && targets!=null ) {
	    		DerivationInfoType info = new DerivationInfoType();
	    		info.setDerivationOperation(oper.toLowerCase());
	    		// Multi-valued UID strings are split on backslashes. For example, sources
	    		// "1.2.3\1.2.4" add two original UIDs, and targets become the new UIDs. The
	    		// operation is lowercased.
	    		for(StringTokenizer st = new StringTokenizer(targets, "\\"); st.hasMoreTokens(); ) {
	    			String uid = st.nextToken();
	    			if( !uid.isEmpty() ) {
		    			info.getNewUid().add(uid);
	    			}
	    		}
	    		for(StringTokenizer st = new StringTokenizer(sources, "\\"); st.hasMoreTokens(); ) {
	    			String uid = st.nextToken();
	    			if( !uid.isEmpty() ) {
		    			info.getOriginalUid().add(uid);
	    			}
	    		}
	    		history.getDerivationInfo().add(info);
    		}
    	}
    	// If no item had all three values, null is returned, so a history is never returned
    	// without derivation entries.
    	if( history.getDerivationInfo().isEmpty() ) {
    		return null;
    	}
    	return history;
	}
	
	DeleteNotificationResponse sendDeleteNotification(DeleteNotification request, String endpointUrl) {
        OutboundService service = new OutboundService();
        // A new port is built per call, and its endpoint is redirected to the device URL through
        // the JAX-WS request context.
        OutboundPortType port = service.getOutboundPort();
        logger.debug("WSDL location: " + service.getWSDLDocumentLocation());
        ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
        return port.deleteNotification(request);
	}
	
	public TaskDuplicate getDuplicateID(Properties args) {
		String study = args.getProperty("study");
		String hostid = args.getProperty("hostid");
		// Tasks for the same study and host share one duplicate key; for example, study "1.2.3"
		// and host "PACS1" give "senddelete_1.2.3_PACS1". A missing value appears as "null" in the
		// key.
		return new TaskDuplicate("senddelete_" + study + "_" + hostid, 0);
	}
	
	@Override
	protected String getDisplayName(Properties args) {
		return "Sends notification messages about study delete to the configured Web Service device(s)";
	}

	@Override
	protected String getProperty(String property, Properties args) {
		// Supplies the study and host id for these two property keys, with placeholder text when
		// they are absent. Any other key goes to the superclass.
		if( "1PST".equals(property) ) {
			return args.getProperty( "study", "Unknown study" );
		} else if( "1PPE".equals(property) ) {
			return args.getProperty( "hostid", "@UNKNOWN" );
		}
		return super.getProperty(property, args);
	}

	@Override
	protected List<String> getResources(Properties args) {
    	ArrayList<String> resources = new ArrayList<String>();
    	String device = getPeer(args);
    	// Without a host id the task claims the whole device resource. Otherwise it claims only
    	// that device's ".HTTP" resource.
    	if( device==null )
    		resources.add("System.NET.Devices");
    	else
    		resources.add("System.NET.Devices:" + device + ".HTTP");
    	return resources;
	}
}
