/*
 * Serves the outbound SOAP port, where the order, report and delete notification operations are
 * refused with a runtime exception and only priorRelevancy does work. priorRelevancy is gated by
 * the allowOutbound setting and logs in as the system user to get a session. It accepts studies
 * named only by a single SYUI field. For each distinct study it queries prior results and passes
 * them to a per-study PriorRetrieveManager. It then returns every other study found as a prior,
 * with a relevancy of 0 or 100.
 */
package com.calretro.iface.impl;

import com.calretro.iface.epoutbound.OutboundPortType;
import com.calretro.iface.task.WebServiceKeystoreParam;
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

@WebService (
        portName = "OutboundPort",
        serviceName = "OutboundService",
        targetNamespace = "http://iface.calretro.com/epws/",
        wsdlLocation = "file:/home/medsrv/component/servlets/epws/wsdl/epoutbound.wsdl",
        endpointInterface = "com.calretro.iface.epoutbound.OutboundPortType")
@BindingType(value="http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true")
public class OutboundPortImpl implements OutboundPortType {
    private static final Logger loggerPrior = LogManager.getLogger("com.calretro.epws.outbound.priorrelevancy");

    @Override
    public OrderNotificationResponse orderNotification(OrderNotification argRequest)
    {
        throw new RuntimeException("Accepting notifications not supported");
    }

    @Override
    public ReportNotificationResponse reportNotification(ReportNotification argRequest)
    {
        throw new RuntimeException("Accepting notifications not supported");
    }

    @Override
    public DeleteNotificationResponse deleteNotification(DeleteNotification argRequest)
    {
        throw new RuntimeException("Accepting notifications not supported");
    }

    @Override
    public PriorRelevancyResponse priorRelevancy(PriorRelevancyRequest argRequest)
    {
        // Only the exact string "true" enables the operation; a missing property or any other
        // value refuses it. The throw is outside the try, so it reaches the caller unwrapped and
        // skips the catch-all logging.
        if( !"true".equals(IMEnv.getConfigProperty(PriorRetrieveManager.WSPRIORRELEVANCYCFGFILE, "allowOutbound")) ) {
            loggerPrior.error("Outbound is disabled.");
            throw new RuntimeException("Accepting notifications not supported");
        }
        try {
            final UserManagerFacade um = Connector.getInstance().get(UserManagerFacade.Caller);
            // Every later query and manager call uses this session, so the whole request runs
            // under the "@system" login.
            final Envelope envelope = LoginServiceToolbox.loginService(um, new WebServiceKeystoreParam(), "@system");
            final Session   session = um.sessionSignatureCheck(envelope);

            final PriorRelevancyResponse response = new PriorRelevancyResponse();

            // The set merges repeated SYUI values into one Study entry, and studies come out in
            // hash order rather than request order.
            final Set<String> studySet = new HashSet<String>();
            for (RecordType study : argRequest.getIdentifier()) {
                // An identifier counts only if it has exactly one field whose column id is SYUI;
                // one with two fields, even if one is SYUI, goes to the error branch.
                if (study.getField().size() == 1 && "SYUI".equals(((FieldIDValuePairType) study.getField().get(0)).getColid()))
                    studySet.add(((FieldIDValuePairType) study.getField().get(0)).getValue());
                else {
                    // Anonymous ErrorList subclass whose initializer fills errorMessage. One
                    // unsupported identifier fails the whole request: the response has result
                    // ERROR and no Study entries, since none are added before this loop ends.
                    final ErrorList errorList = new ErrorList() {{
                        errorMessage = new Vector<String>();
                        errorMessage.add("Study identification by ACCN[+PAID] is not yet implemented.");
                        loggerPrior.error("Study identification by ACCN[+PAID] is not yet implemented.");
                    }};
                    response.setErrors(errorList);
                    response.setResult("ERROR");
                    return response;
                }
            }

            // Built once from the session and the whole set, then asked below for each study's own
            // manager.
            PriorRetrieveManager prm = new PriorRetrieveManager(session, studySet,false,true);
            for (String study : studySet) {
                final PriorRelevancyResponse.Study studyResult = new PriorRelevancyResponse.Study();
                // The entry is attached before its priors are filled, so a study with no other
                // results still appears with an empty prior list.
                response.getStudy().add(studyResult);
                final RecordImpl studyIdentifier = new RecordImpl();
                studyIdentifier.add("SYUI", study);
                studyResult.setIdentifier(studyIdentifier);
                final PriorRetrieveManager.SinglePriorRetrieveManager sprm = prm.getSinglePriorRetrieveManager(study);

                RelevantResult relevantResult =
                PriorToolbox.getPriorResult(
                        session,
                        new ListDescriptorImpl(),
                        study,
                        null,
                        4,
                        null,
                        false);
                // The manager processes the result before the loop walks it with next, and
                // isAutoRetrieveStudy then asks the same manager about each row.
                sprm.process(relevantResult,session);
                while (relevantResult.next(session)) {
                    String syui = relevantResult.getValue(session, "SYUI");
                    // Skipping the queried study keeps it from being listed as its own prior.
                    if (study.equals(syui)) continue;
                    PriorRelevancyResponse.Study.Prior prior = new PriorRelevancyResponse.Study.Prior();
                    RecordImpl priorIdentifier = new RecordImpl();
                    priorIdentifier.add("SYUI", syui);
                    prior.setIdentifier(priorIdentifier);
                    // For example, priors A (marked for auto retrieve) and B get relevancy 0 and
                    // 100.
                    prior.setRelevancy(sprm.isAutoRetrieveStudy(syui) ? 0 : 100);
                    studyResult.getPrior().add(prior);
                }
                relevantResult.close();
            }
            loggerPrior.debug("Query for studies " + Helper.toString(studySet) + " succeeded.");
            response.setResult("OK");
            return response;
        } catch (Throwable th) {
            loggerPrior.catching(th);
            Helper.defaultCatch(th);
            throw new RuntimeException(th);
        }
    }
}
