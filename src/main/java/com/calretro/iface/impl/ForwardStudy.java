/*
 * Forwards one study, or chosen series or files of it, to a named target device. `process` reads
 * options with defaults, checks the client and the device id, and resolves the study. It uses
 * either a StudyIdentifiers search or the UID in Identifiers with an optional partOfStudy list. It
 * then checks that the study is forwardable and the device is a valid target, and submits a batch
 * forward call. `createExecutable` builds the per-device maps the forwarder takes, and
 * `parseKeepSendingOption` resolves "AUTO" from the device row. Each failure returns an error
 * response at once; success returns ok after the call is submitted.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.ForwardStudyRequest;
import com.calretro.iface.types.ForwardStudyResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.toolbox.ForwardToolbox;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyForwarderExecutable;
import com.calretro.rmisubstitute.param.CheckedStudies;

import mellevex.http.rmi.RMISubstitute;
import mellevex.jsputil.OperToolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of Export (forward) Study operation.<p>
 */
public class ForwardStudy extends WSOperation<ForwardStudyResponse>
{
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.forwardstudy");    
    private ForwardStudyRequest m_request;

    protected ForwardStudy(WebServiceContext wsContext, ForwardStudyRequest request)
    {
        super(wsContext, request.getContext(), ForwardStudyResponse.class);
        m_request = request;
    }

    public ForwardStudyResponse process()
    {
        logger.info("Forwarding Study");
        
        var studyIdentifiers = m_request.getStudyIdentifiers();
        var deviceId = m_request.getDeviceID();
        // Both a missing Options block and an unset field fall back to reportOnly false and
        // keepSendingUpdates "AUTO"; the second pair of null checks covers a present Options with
        // unset fields.
        var reportOnly = m_request.getOptions() != null ? m_request.getOptions().isReportOnly() : Boolean.FALSE;
        var keepSendingUpdatesOption =
                m_request.getOptions() != null ? m_request.getOptions().getKeepSendingUpdates() : "AUTO";
        reportOnly = reportOnly == null ? Boolean.FALSE : reportOnly;
        keepSendingUpdatesOption = keepSendingUpdatesOption == null ? "AUTO" : keepSendingUpdatesOption;

        logRequest(studyIdentifiers, deviceId, keepSendingUpdatesOption, reportOnly);

        if (!checkClient())
            return (ForwardStudyResponse) m_wsResponse.error();
        
        // The device id is checked before any lookup, since it later keys the filter and the
        // forwarder maps.
        if (deviceId == null)
        {
            logger.error("DeciveID is NULL!");
            return (ForwardStudyResponse) m_wsResponse.error("DeviceID is NULL!");
        }

        try
        {
            String study = null;
            // A StudyIdentifiers search takes precedence; if it is absent or finds nothing, the
            // UID in Identifiers is used directly, with an access check.
            if (studyIdentifiers == null)
            {
                logger.info("StudyIdentifiers are NULL");
            }
            else
            {
                study = findStudy(studyIdentifiers, true);
            }

            var seriesUIDs = new ArrayList<String>();
            var objectFileNames = new HashSet<String>();

            if (study == null) {
                var studyInstance = m_request.getIdentifiers();
                var partOfStudies = studyInstance.getPartOfStudy();

                study = studyInstance.getStudy();

                // An empty UID, a missing UID and a study the session cannot access all give the
                // same "No such study" error.
                if (study == null || study.length() == 0 || !hasAccessToStudy(study)) {
                    return (ForwardStudyResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No such study: " + study);
                }

                if (partOfStudies == null || partOfStudies.isEmpty()) {
                    logger.info("No partOfStudies in Identifiers, sending whole study");
                }
                else {
                    // Each entry names a file or a series, not both; both is an error and neither
                    // is skipped. Example: entries {series A}, {file F} and {} give seriesUIDs [A]
                    // and objectFileNames {F}. Empty collections mean the whole study.
                    for (var partOfStudy : partOfStudies) {
                        var pObjectFN = partOfStudy.getFile();
                        var pSeries = partOfStudy.getSeries();

                        logger.info("pObjectFileName: " + pObjectFN);
                        logger.info("pSeries: " + pSeries);

                        if (pObjectFN != null && !pObjectFN.isEmpty() && pSeries != null && !pSeries.isEmpty()) {
                            return (ForwardStudyResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "partOfStudy: Choice is either 'series' or 'file'", logger);
                        }
                        else if (pObjectFN != null && !pObjectFN.isEmpty()) {
                            objectFileNames.add(pObjectFN);
                        }
                        else if (pSeries != null && !pSeries.isEmpty()) {
                            seriesUIDs.add(pSeries);
                        }
                        else {
                            logger.info("No Object File name nor Series UID in Identifiers, sending whole study");
                        }
                    }
                }
            }
            else if (m_request.getIdentifiers() != null) {
                // When the search found the study, Identifiers may be present only without a study
                // UID, and its partOfStudy list is ignored, so the whole study is sent.
                var studyInstance = m_request.getIdentifiers();
                if (studyInstance.getStudy() != null && studyInstance.getStudy().length() > 0) {
                    return (ForwardStudyResponse) m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Either StudyIdentifiers or Identifiers should be present, " +
                            "but not both", logger);
                }
            }

            // Only the single resolved study is checked, and it is rejected if it appears among
            // the bad studies.
            CheckedStudies checkedStudies = OperToolbox.getForwardableStudies(m_session, new String[] { study });
            var badStudies = checkedStudies.getBadStudies();
            if (badStudies.contains(study)) {
                logger.error("Study {} is not forwardable", study);
                return (ForwardStudyResponse) m_wsResponse.error("Study is not forwardable!");
            }

            var widgetData = ForwardToolbox.getWidgetData(m_session, List.of(study), false);
            // The device must appear, matched by exact name, among the forward targets listed for
            // this study; the first matching row supplies the "AUTO" default.
            var studies = widgetData.getDevicesTable().stream().filter(row -> deviceId.equals(row.getName())).collect(Collectors.toList());
            if (studies.isEmpty()) {
                return (ForwardStudyResponse) m_wsResponse.error(String.format("Target device \"%s\" is not in the valid targets' list!", deviceId));
            }
            var keepSendingUpdates = parseKeepSendingOption(keepSendingUpdatesOption, studies.get(0));

            // The call uses a context built from the session and the single study UID.
            BatchStudyCaller.makeCallCombined(RMISubstitute.createContext(m_session), new String[] {study},
                    createExecutable(deviceId, keepSendingUpdates, reportOnly, seriesUIDs, objectFileNames));
        }
        catch (WSException e) {
            // A `WSException` in this block is reported to the client as a failed study lookup.
            logger.error("Could not find study by Study Identifier: {}", studyIdentifiers, e);
            return (ForwardStudyResponse) m_wsResponse.error("Could not find study by Study Identifier!");
        }
        catch (DeviceSettingException e) {
            logger.error("Could not find device by DeviceID: {}", deviceId, e);
            return (ForwardStudyResponse) m_wsResponse.error("Could not find device by id: " + deviceId);
        }
        catch (Exception e) {
            // Any other failure returns its own message as the response error.
            logger.error(e);
            return (ForwardStudyResponse) m_wsResponse.error(e.getMessage());
        }

        return (ForwardStudyResponse) m_wsResponse.ok();
    }

    /**
     * Every map is keyed by the single device id; each is copied into a `HashMap` because `Map.of`
     * returns an immutable map.
     */
    private StudyForwarderExecutable createExecutable(String deviceId, boolean keepSendingUpdates, boolean reportOnly,
        List<String> seriesUIDs, Set<String> objectFileNames) {

        var ksuMap = new HashMap<>(Map.of(deviceId, keepSendingUpdates));
        var roMap =new  HashMap<>(Map.of(deviceId, reportOnly));
        var devArray = new String[] {deviceId};

        return new StudyForwarderExecutable(devArray, m_session.getUser().getUserId(), ksuMap, roMap,
                seriesUIDs, objectFileNames);
    }

    private boolean parseKeepSendingOption(String option, ForwardWidgetData.DevicesRecordRow deviceRow)
            throws NotFoundException {
        // "AUTO" matches without case and takes the device's update setting; otherwise
        // `Boolean.parseBoolean` applies, so only "true" in any case gives true and "yes" gives
        // false.
        return "AUTO".equalsIgnoreCase(option) ? deviceRow.isUpdates() : Boolean.parseBoolean(option);
    }

    /**
     * Logs only at debug level, and covers StudyIdentifiers but not Identifiers.
     */
    private void logRequest(RecordType studyIdentifiers, String deviceId, String keepSendingUpdates, boolean reportOnly) {
        logger.debug("Forward Study Request");

        if (studyIdentifiers != null)
        {
            logger.debug("Study Identifiers:");
            logRecordType(logger, studyIdentifiers);
        }

        logger.debug("{ Device ID: {}, keepSendingUpdates: {}, reportOnly: {} }", deviceId, keepSendingUpdates, reportOnly);
    }

    /**
     * Only sessions holding the ForwardExport right may run this operation.
     */
    @Override
    protected boolean isPermitted()
    {
        return m_session.getRights().hasRight(PacsRight.ForwardExport);
    }
}
