/*
 * Asks a web-service device how relevant prior studies are to a set of studies. Study keys become
 * identifier records for the request through toRecordType, and identifiers in the response are
 * turned back into keys through fromRecordType, so the two conversions must stay in step.
 * getPriorRelevancy sends the request to the device URL, logs any returned errors, throws
 * EPException unless the result is "OK" and returns a map from each study to its priors' relevancy
 * values.
 */
package com.calretro.iface.reflection;

import com.calretro.iface.epoutbound.OutboundPortType;
import com.calretro.iface.epoutbound.OutboundService;
import com.calretro.iface.impl.RecordImpl;
import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.PriorRelevancyRequest;
import com.calretro.iface.types.PriorRelevancyResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.EPException;

import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetPriorRelevancyImpl {
  public static final String SYUI = "SYUI";
  public static final String ACCN = "ACCN";
  public static final String PAID = "PAID";
  
  private static final Logger logger = LogManager.getLogger("com.calretro.epws.notification.priorrelevancy");

  /**
   * A non-null m_syui is the only identifier sent; otherwise m_accn is sent under ACCN, with
   * m_paid added only when not null.
   */
  public static RecordType toRecordType(PriorRetrieveManager.StudyKey sk) {
    RecordImpl res = new RecordImpl();
    if (null != sk.m_syui)
    {
      res.add(SYUI, sk.m_syui);
    }
    else 
    {
      res.add(ACCN, sk.m_accn);
      if (null != sk.m_paid) {
        res.add(PAID, sk.m_paid);
      }
    }
    return res;
  }

  public static PriorRetrieveManager.StudyKey fromRecordType(RecordType rt) {
    // A record with exactly one field, a SYUI, becomes a UID key; any other record is read for
    // ACCN and PAID, where the last field of each kind wins and a missing one stays null.
    if (rt.getField().size() == 1 && SYUI.equals(rt.getField().get(0).getColid())) {
      return new PriorRetrieveManager.StudyKey(rt.getField().get(0).getValue());
    }
    String accn = null;
    String paid = null;
    for (FieldIDValuePairType idFld : rt.getField()) {
      if (ACCN.equals(idFld.getColid())) {
        accn = idFld.getValue();
      } else if (PAID.equals(idFld.getColid())) {
        paid = idFld.getValue();
      }
    }
    return new PriorRetrieveManager.StudyKey(accn, paid);
  }

  public static Map<PriorRetrieveManager.StudyKey, Map<PriorRetrieveManager.StudyKey, Integer>> getPriorRelevancy(Set<PriorRetrieveManager.StudyKey> studies, WebserviceDevice endpointDevice) throws EPException {
    PriorRelevancyRequest request = new PriorRelevancyRequest();
    // One identifier per study; an empty set still sends a request with no identifiers.
    for (PriorRetrieveManager.StudyKey study: studies) {
      request.getIdentifier().add(toRecordType(study));
    }

    String endpointUrl = endpointDevice.getUrl();
    if (endpointUrl == null && "".equals(endpointUrl)) {
      throw new EPException("GetPriorRelev: No Endpoint URL is configured for Web Service device '" + endpointDevice.getId() + "'");
    }

    OutboundService service = new OutboundService();
    OutboundPortType port = service.getOutboundPort();
    ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
    PriorRelevancyResponse response = port.priorRelevancy(request);
    String resCode = response.getResult();
    ErrorList errors = response.getErrors();
    // Errors are written to both logs before the result check, so they are kept even when the call
    // is then rejected.
    if (errors != null && errors.getErrorMessage() != null) {
      for (String error : errors.getErrorMessage()) {
        logger.warn("getPriorRelevancy to " + endpointDevice + " [E]: " + error);
        Helper.ERRORLOG("getPriorRelevancy to " + endpointDevice + " [E]: " + error);
      }
    }
    if (!"OK".equals(resCode)) {
      throw new EPException("getPriorRelevancy returned " + resCode);
    }

    Map<PriorRetrieveManager.StudyKey, Map<PriorRetrieveManager.StudyKey, Integer>> res
            = new HashMap<PriorRetrieveManager.StudyKey, Map<PriorRetrieveManager.StudyKey, Integer>>();
    // Each response study gets its own inner map from prior key to relevancy; when two identifiers
    // convert to equal keys, the later put replaces the earlier.
    for (PriorRelevancyResponse.Study study : response.getStudy()) {
      Map<PriorRetrieveManager.StudyKey, Integer> priorMap = new HashMap<PriorRetrieveManager.StudyKey, Integer>();
      res.put(fromRecordType(study.getIdentifier()), priorMap);
      for (PriorRelevancyResponse.Study.Prior prior : study.getPrior()) {
        priorMap.put(fromRecordType(prior.getIdentifier()), prior.getRelevancy());
      }
    }
    return res;
  }
}
