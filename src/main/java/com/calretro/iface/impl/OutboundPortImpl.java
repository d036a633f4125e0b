/*
 * Exposes the outbound SOAP port. Only prior relevancy is served; the four notification operations
 * always throw. priorRelevancy checks a config switch and logs in as "@system". It then accepts
 * studies identified only by a single SYUI field. For each study it lists the prior studies,
 * rating each as 0 or 100 according to the auto-retrieve decision of a PriorRetrieveManager built
 * over the whole study set.
 */
package com.calretro.iface.impl;

import com.calretro.iface.epoutbound.OutboundPortType;
import com.calretro.iface.task.WebServiceKeystoreParam;
import com.calretro.iface.types.AllReportsNotification;
import com.calretro.iface.types.AllReportsNotificationResponse;
import com.calretro.iface.types.DeleteNotification;
import com.calretro.iface.types.DeleteNotificationResponse;
import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.OrderNotification;
import com.calretro.iface.types.OrderNotificationResponse;
import com.calretro.iface.types.PriorRelevancyRequest;
import com.calretro.iface.types.PriorRelevancyResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.iface.types.ReportNotification;
import com.calretro.iface.types.ReportNotificationResponse;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.PriorToolbox;
import mellevex.util.Helper;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.jws.WebService;
import javax.xml.ws.BindingType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@WebService(serviceName = "OutboundService", 
            portName = "OutboundPort", 
            endpointInterface = "com.calretro.iface.epoutbound.OutboundPortType", 
            targetNamespace = "http://iface.calretro.com/epws/", 
            wsdlLocation = "file:/home/medsrv/component/servlets/epws/wsdl/epoutbound.wsdl")
@BindingType(javax.xml.ws.soap.SOAPBinding.SOAP11HTTP_MTOM_BINDING)
public class OutboundPortImpl implements OutboundPortType {

  
  private static final Logger loggerPrior = LogManager.getLogger("com.calretro.epws.outbound.priorrelevancy");

  @Override
  public OrderNotificationResponse orderNotification(OrderNotification parameters) {
    throw new RuntimeException("Accepting notifications not supported");
  }

  @Override
  public ReportNotificationResponse reportNotification(ReportNotification parameters) {
    throw new RuntimeException("Accepting notifications not supported");
  }

  @Override
  public DeleteNotificationResponse deleteNotification(DeleteNotification parameters) {
    throw new RuntimeException("Accepting notifications not supported");
  }

  @Override
  public AllReportsNotificationResponse allReportsNotification(AllReportsNotification parameters) {
    throw new RuntimeException("Accepting notifications not supported");
  }

  @Override
  @SuppressWarnings("serial")
  public PriorRelevancyResponse priorRelevancy(PriorRelevancyRequest parameters) {
    // The value must be exactly the string "true"; a missing or differently cased value rejects
    // the call before any login.
    if (!"true".equals(IMEnv.getConfigProperty(PriorRetrieveManager.WSPRIORRELEVANCYCFGFILE, "allowOutbound"))) {
      loggerPrior.error("Outbound is disabled.");
      throw new RuntimeException("Accepting notifications not supported");
    }
    try {
      UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
      // Runs the query as "@system" using the web-service keystore parameters, so no caller
      // credentials are involved.
      Envelope envelope = LoginServiceToolbox.loginService(um, new WebServiceKeystoreParam(), "@system");
      Session session = um.sessionSignatureCheck(envelope);
      
      PriorRelevancyResponse response = new PriorRelevancyResponse();
      
      // A set, so a study listed twice in the request appears only once in the response.
      Set<String> studySet = new HashSet<String>();
      for (RecordType study : parameters.getIdentifier()) {
        // Each identifier must be one field whose column id is SYUI; anything else, such as
        // accession number plus patient id, is refused.
        if (study.getField().size() == 1 && "SYUI".equals(((FieldIDValuePairType)study.getField().get(0)).getColid())) {
          studySet.add(((FieldIDValuePairType)study.getField().get(0)).getValue());
        }
        else {
          // Double-brace initialisation makes an anonymous ErrorList subclass, which is why the
          // method suppresses the serial warning.
          ErrorList el = new ErrorList() {{
            errorMessage = new Vector<String>();
            errorMessage.add("Study identification by ACCN[+PAID] is not yet implemented.");
            loggerPrior.error("Study identification by ACCN[+PAID] is not yet implemented.");
            
          }};          
          response.setErrors(el);
          response.setResult("ERROR");
          // Returning on the first bad identifier means no study is reported, even those
          // identified correctly before it.
          return response;
        }
      }
      // Built over the whole study set before the loop, so each per-study manager below comes from
      // this one instance.
      PriorRetrieveManager prm = new PriorRetrieveManager(session, studySet, false, true);
      for (String study : studySet) {
        PriorRelevancyResponse.Study s = new PriorRelevancyResponse.Study();
        response.getStudy().add(s);

        RecordImpl identifier = new RecordImpl();
        identifier.add("SYUI", study);
        s.setIdentifier(identifier);
        
        PriorRetrieveManager.SinglePriorRetrieveManager sprm = prm.getSinglePriorRetrieveManager(study);
        RelevantResult rr = PriorToolbox.getPriorResult(session, new ListDescriptorImpl(), study, null, 4, null, false);
        // The prior results are handed to the per-study manager before they are iterated, and the
        // auto-retrieve answers below rely on that.
        sprm.process(rr, session);
        while (rr.next(session)) {
          String syui = rr.getValue(session, "SYUI");
          // The query can return the queried study itself, which is skipped so it is not listed as
          // its own prior.
          if (study.equals(syui))
            continue;
          PriorRelevancyResponse.Study.Prior p = new PriorRelevancyResponse.Study.Prior();
          RecordImpl identifier2 = new RecordImpl();
          identifier2.add("SYUI", syui);
          p.setIdentifier(identifier2);
          // E.g. for study 1.2.3 with result rows 1.2.3, 1.2.4 (auto-retrieved) and 1.2.5 (not):
          // 1.2.3 is skipped, 1.2.4 gets 0 and 1.2.5 gets 100.
          p.setRelevancy(sprm.isAutoRetrieveStudy(syui) ? 0 : 100);
          s.getPrior().add(p);
        }
        rr.close();
      }
      loggerPrior.debug("Query for studies " + Helper.toString(studySet) + " succeeded.");
      response.setResult("OK");
      return response;
    }
    catch (Throwable th) {
      loggerPrior.catching(th);
      Helper.defaultCatch(th);
      throw new RuntimeException(th);
    }
  }
}
