/*
 * Runs a study edit as a task script; options give a study, a host, a message id and field=value
 * pairs. runCommand logs in for a session, checks the host is a web-service device with a URL,
 * loads the study through that session and skips a deleted one, then sends an EditRequest keyed by
 * the study UID, carrying every FIELD_ property as data, through editStudy. It returns 0 for "OK"
 * or a deleted study, 1 for another result or any exception, -1 for a missing study or unusable
 * device. getRetrySec sets the waits between retries.
 */
package com.calretro.iface.task;

import com.calretro.iface.epws.APIPortType;
import com.calretro.iface.epws.APIService;
import com.calretro.iface.impl.RecordImpl;
import com.calretro.iface.types.EditRequest;
import com.calretro.iface.types.EditResponse;
import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.MessageContextType;
import com.calretro.iface.types.WarningList;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.GetOpt;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditStudy extends IMNetScript implements Collapsible
{
  private static final Logger logger = LogManager.getLogger("com.calretro.epws");
  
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
      // s, d, M and H each take a value; any option not matched below fails the parse, though the
      // loop keeps reading.
      GetOpt go = new GetOpt(argv, "s:d:M:H:");
      String opt = null;
      while( null != (opt = go.getNextOption()) )
      {
        if( "s".equals(opt) )
        {
          prpArgs.setProperty("study", go.getArgument());
        }
        else if( "d".equals(opt) )
        {
          // "-d X=5" is split at the first '=' into FIELD_X=5; text with no '=' makes substring
          // throw and is stored as FIELD_<text>=true. A repeated name keeps its last value because
          // setProperty replaces it.
          String fieldValuePair = go.getArgument();
          try {
            int pos = fieldValuePair.indexOf('=');
            prpArgs.setProperty("FIELD_" + fieldValuePair.substring(0, pos), fieldValuePair.substring(pos + 1));
          }
          catch( Throwable th )
          {
            prpArgs.setProperty("FIELD_" + fieldValuePair, "true");
          }
        }
        else if( "M".equals(opt) )
        {
          prpArgs.setProperty("messageid", go.getArgument());
        }
        else if( "H".equals(opt) )
        {
          prpArgs.setProperty("hostid", go.getArgument());
        }
        else
        {
          bReturn = false;
        }
      }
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
    String hostid = prpArgs.getProperty("hostid");
    String messageId = prpArgs.getProperty("messageid");

    logger.debug("EditStudy: " + study + "; Host:" + hostid);
    if( study == null )
    {
      logger.error("EditStudy: Study Instance UID is null");
      return -1;
    }

    try {
      // log in to get a session object
      UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
      Envelope envelope = LoginServiceToolbox.loginService(um, new WebServiceKeystoreParam(), null);
      Session session = um.sessionSignatureCheck(envelope);

      SettingsFacade settings = (SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller);
      BaseDevice device = settings.getDevice(hostid);
      if( device == null )
      {
        logger.error("EditStudy: Unrecognized device: " + hostid);
        return -1;
      }
      if( !(device instanceof WebserviceDevice ))
      {
        logger.error("EditStudy: Not a Web Service device: " + hostid);
        return -1;
      }

      String url = ((WebserviceDevice)device).getUrl();
      if( url == null || "".equals(url) )
      {
        logger.error("EditStudy: No Endpoint URL is configured for Web Service device '" + hostid + "'");
        return -1;
      }
      
      // Loads the existing study row by its UID so that a study already marked deleted is not
      // edited; that case returns 0, the same code as a successful edit.
      SingleStudyDataSource dataSource = new SingleStudyDataSource(session, "pacsStudyEdit.Order");
      DcmLDSEntry ldsEntry = new DcmLDSEntry(session, dataSource);
      StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);
      List<String> studyRowId = new LinkedList<String>();
      studyRowId.add(study);
      studyRecord.initFromExisting(studyRowId);
      if( studyRecord.isDeleted() )
      {
        logger.error("EditStudy: Study record is deleted for " + study);
        return 0;
      }

      EditRequest request = new EditRequest();
      
      // The study is identified to the endpoint by its SYUI alone.
      RecordImpl studyIdentifiers = new RecordImpl();
      studyIdentifiers.add("SYUI", study);
      request.setIdentifiers(studyIdentifiers);

      EditRequest.Options cOptions = new EditRequest.Options();
      cOptions.setStudyRecordType("study");
      cOptions.setStatusBackward("reject");
      request.setOptions(cOptions);

      MessageContextType messageContext = new MessageContextType();
      messageContext.setMessageID(messageId);

      RecordImpl data = new RecordImpl();
      // Every FIELD_ property becomes a data field with its six-character prefix stripped;
      // Properties enumeration order is unspecified, so fields need not follow command-line order.
      for (Enumeration e = prpArgs.propertyNames(); e.hasMoreElements();) 
      {
          String prpName = (String) e.nextElement();
          if (prpName.startsWith("FIELD_"))
          {
            logger.info("enum FIELD_"+prpName.substring(6)+"=>"+prpArgs.getProperty(prpName));
            data.add(prpName.substring(6), prpArgs.getProperty(prpName));
          }
      }
      request.setData(data);

      request.setContext(messageContext);

      EditResponse response = editStudy(request);

      String resCode = response.getResult();
      logger.debug("passed editRequest");
      // Warnings and errors are only logged; the result code alone decides the return value.
      WarningList warnings = response.getWarnings();
      if (warnings != null && warnings.getWarningMessage() != null) {
          for (String warning: warnings.getWarningMessage()) {
            logger.warn("editStudy " + study + " to " + hostid + " [W]: " + warning);
          }
      }
      ErrorList errors = response.getErrors();
      if (errors != null && errors.getErrorMessage() != null) {
          for (String error: errors.getErrorMessage()) {
            logger.warn("editStudy " + study + " to " + hostid + " [E]: " + error);
          }
      }

      return "OK".equals(resCode) ? 0 : 1;
    } catch (Exception ex) {
      logger.catching(Level.ERROR, ex);
      return 1;
    }
  }
    
  EditResponse editStudy(EditRequest request) {
      APIService service = new APIService();
      APIPortType port = service.getAPISoapPort();
      logger.debug("WSDL location: " + service.getWSDLDocumentLocation());
      String serverIP = IMEnvBase.getEnv("SERVERIP");
      ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "http://" + serverIP + "/epws/API");
      return port.edit(request);
  }

  @Override
  public int getRetrySec(int retry) {
    int retrySec = 0;
    if (retry < 5) {
      retrySec = 4;
    } else if (retry < 10) {
      retrySec = 8;
    } else if (retry < 15) {
      retrySec = 120;
    } else {
      retrySec = super.getRetrySec(retry);
    }
    logger.debug("editStudy retry second #" + retry + ": " + retrySec);
    return retrySec;
  }

  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    String study = args.getProperty("study");
    String hostid = args.getProperty("hostid");
    return new TaskDuplicate("editStudy_" + study + "_" + hostid, 0);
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
