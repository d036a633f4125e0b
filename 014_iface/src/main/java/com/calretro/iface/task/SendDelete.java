/*
 * Sends a web-service delete notification for one study to a configured device, run as a task
 * script. parseArguments turns command-line options into named properties; runCommand reads them
 * back, looks the host up through the settings service, builds the request with a context from
 * OutboundHelper and posts it through sendDeleteNotification to that device's URL. The return code
 * separates bad input or configuration (-1), a non-OK or failed call (1) and success (0).
 * getDuplicateID, getPeer and getProperty expose the same study and host properties to the task
 * framework.
 */
package com.calretro.iface.task;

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

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendDelete extends IMNetScript implements Collapsible
{
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.notification.delete");
  
  @Override
  protected String getPeer( Properties args )
  {
    return args.getProperty("hostid");
  }

  @Override
  protected boolean parseArguments( String[] argv, Properties prpArgs )
  {
    if( argv == null ) return false;
    boolean bReturn = true;
    try
    {
      // In the option string s, m, H, E and M take a value and k is a bare flag; an option not
      // matched below sets bReturn false, but the loop keeps reading.
      GetOpt go = new GetOpt(argv, "s:m:kH:E:M:");
      String opt = null;
      while( null != (opt = go.getNextOption()) )
      {
        if( "s".equals(opt) )
        {
          prpArgs.setProperty("study", go.getArgument());
        }
        else if( "m".equals(opt) )
        {
          prpArgs.setProperty("mode", go.getArgument());
        }
        else if( "k".equals(opt) )
        {
          prpArgs.setProperty("keepReports", "true");
        }
        else if( "H".equals(opt) )
        {
          prpArgs.setProperty("hostid", go.getArgument());
        }
        else if( "M".equals(opt) )
        {
          prpArgs.setProperty("messageid", go.getArgument());
        }
        else if( "E".equals(opt) )
        {
          // "-E name:value" is split at the first colon into EVENT_name=value, which
          // OutboundHelper reads later; "-E Reason:manual" gives EVENT_Reason=manual. Without a
          // colon, indexOf gives -1, substring throws, and the catch stores EVENT_<text>=true.
          String eventInfo = go.getArgument();
          try {
            int pos = eventInfo.indexOf(':');
            prpArgs.setProperty("EVENT_" + eventInfo.substring(0, pos), eventInfo.substring(pos + 1));
          }
          catch( Throwable th )
          {
            prpArgs.setProperty("EVENT_" + eventInfo, "true");
          }
        }
        else
        {
          bReturn = false;
        }
      }
      // A non-zero GetOpt error also fails the parse even when every option was matched.
      if( 0 != go.getError() ) bReturn = false;
    }
    catch( Throwable th ) 
    {
      bReturn = false;
    }
    return bReturn;
  }
  
  @Override
  protected int runCommand( Properties prpArgs, int retry, IMScriptContext context )
  {
    String study = prpArgs.getProperty("study");
    String mode = prpArgs.getProperty("mode");
    boolean keepReports = "true".equals(prpArgs.getProperty("keepReports"));
    String hostid = prpArgs.getProperty("hostid");
    String messageId = prpArgs.getProperty("messageid");

    logger.debug("SendDelete Study: " + study + "; Host:" + hostid);
    if( study == null )
    {
      logger.error("SendDelete: Study Instance UID is null");
      return -1;
    }

    try {
      // The host must name an existing WebserviceDevice with a non-empty URL; each failed check
      // logs and returns -1 without sending anything.
      SettingsFacade settings = (SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller);
      BaseDevice device = settings.getDevice(hostid);
      if( device == null )
      {
        logger.error("SendOrder: Unrecognized device: " + hostid);
        return -1;
      }
      if( !(device instanceof WebserviceDevice ))
      {
        logger.error("SendOrder: Not a Web Service device: " + hostid);
        return -1;
      }

      String url = ((WebserviceDevice)device).getUrl();
      if( url == null || "".equals(url) )
      {
        logger.error("SendDelete: No Endpoint URL is configured for Web Service device '" + hostid + "'");
        return -1;
      }
      logger.info("SendDelete: Endpoint URL for " + hostid + " is " + url);

      DeleteNotification request = new DeleteNotification();

      request.setStudy(study);
      // The mode text goes through DeleteMode.valueOf with LOCAL as its second argument, and the
      // enum's web-service value is what is sent.
      request.setMode(DeleteMode.valueOf(mode, DeleteMode.LOCAL).getWsValue());
      // The flag is set only when -k was given, so otherwise the request keeps its own default.
      if (keepReports) {
          request.setKeepReports(keepReports);
      }

      NotificationContextType msgContext = OutboundHelper.createContext(messageId, retry, prpArgs);
      request.setContext(msgContext);

      DeleteNotificationResponse response = sendDeleteNotification(request, url);

      String resCode = response.getResult();
      logger.info("sendDeleteNotification returned '" + resCode + "'");
      // Returned errors are only logged; the result code alone decides the return value.
      ErrorList errors = response.getErrors();
      if (errors != null && errors.getErrorMessage() != null) {
          for (String error: errors.getErrorMessage()) {
              logger.warn("SendDelete " + study + " to " + hostid + " [E]: " + error);
          }
      }

      // Any result other than exactly "OK", null included, returns 1, and so does any exception
      // from the lookup or the call.
      return "OK".equals(resCode) ? 0 : 1;
    } catch (Exception ex) {
        logger.catching(Level.ERROR, ex);
        return 1;
    }
  }

  /**
   * Each item needs all three elements read below or it is skipped; the lowercased operation,
   * target UIDs as new UIDs and source UIDs as original UIDs form one entry. Returns null for a
   * null sequence, a null item list or when no item qualifies, never an empty history.
   */
  DerivationHistoryType parseDerivationHistory(DicomSequence derivationHistory)
  {
    if (derivationHistory == null)
        return null;
    DerivationHistoryType history = new DerivationHistoryType();
    Vector<DicomItem> items = derivationHistory.getItems();
    if (items == null)
        return null;
    for (DicomItem item : items) {
        String oper = item.getElementValue(0xF215, 0x86);
        String sources = item.getElementValue(0xF215, 0x87);
        String targets = item.getElementValue(0xF215, 0x88);
        if (oper == null || sources == null || targets == null)
            continue;
        DerivationInfoType info = new DerivationInfoType();
        info.setDerivationOperation(oper.toLowerCase());
        // Values are backslash-separated, so "1.2\3.4" yields "1.2" and "3.4"; empty tokens are
        // dropped.
        StringTokenizer st = new StringTokenizer(targets, "\\");
        while (st.hasMoreTokens()) {
            String uid = st.nextToken();
            if (!uid.isEmpty())
                info.getNewUid().add(uid);
        }
        st = new StringTokenizer(sources, "\\");
        while (st.hasMoreTokens()) {
            String uid = st.nextToken();
            if (!uid.isEmpty())
                info.getOriginalUid().add(uid);
        }
        history.getDerivationInfo().add(info);
    }
    if (history.getDerivationInfo().isEmpty())
        return null;
    return history;
  }

  /**
   * A fresh service and port are made per call, and setting the endpoint address on the request
   * context sends the call to endpointUrl rather than the port's default address; faults propagate
   * to runCommand's catch.
   */
  DeleteNotificationResponse sendDeleteNotification(DeleteNotification request, String endpointUrl) {
    OutboundService service = new OutboundService();
    OutboundPortType port = service.getOutboundPort();
    logger.debug("WSDL location: " + service.getWSDLDocumentLocation());
    ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
    return port.deleteNotification(request);
  }

  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    String study = args.getProperty("study");
    String hostid = args.getProperty("hostid");
    return new TaskDuplicate("senddelete_" + study + "_" + hostid, 0);
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Sends notification messages about study delete to the configured Web Service device(s)";
  }

  @Override
  protected String getProperty( String property, Properties args )
  {
    if( "1PST".equals(property) )
    {
      return args.getProperty("study", "Unknown study");
    }
    else if( "1PPE".equals(property) ) 
    {
      return args.getProperty("hostid", "@UNKNOWN");
    }
    return super.getProperty(property, args);
  }
}
