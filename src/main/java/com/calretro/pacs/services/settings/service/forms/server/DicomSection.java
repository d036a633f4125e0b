/*
 * Builds the DICOM server settings form and writes a submitted form back to the system
 * configuration. getSettingsForm reads each value from a fresh SystemConfig, plus the host address
 * from a shell command. It wraps each value in a typed setting whose editability depends on the
 * session's support right. saveSettings hands the submitted section to save, which compares each
 * stored value with the submitted text, checks changed numbers, records old and new values on one
 * ModifyServerSettingsEvent and sets them on the config. save then pings the DICOM store, saves
 * the config and sends the event, and saveSettings asks for a STORESCP restart.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingAETitles;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;

import mellevex.exception.IMException;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.SystemConfig;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Section subclass for the DICOM server. The form it returns and the section it saves use the same
 * ServerSetting keys, so a key added in one method needs matching handling in the other.
 */
public class DicomSection extends Section {

    /**
     * Identifies this section; getSettingsForm tags the SettingSection it builds with it.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.DICOM;

    /**
     * Filled once in the static block and read only by the non-support branch of getSettingsForm.
     * Its seven codes match the drop-down items offered to support users, so a code added there
     * needs an entry here or it is shown as SCU Defined.
     */
    public static final Properties TRANSFER_SYNTAXES = new Properties();

    static {
        // transfer syntax code -> display text for read-only view
        TRANSFER_SYNTAXES.setProperty("xd", "SCU Defined");

        // A lower-case letter after the x marks the Prefer variants and the upper-case letters
        // below mark the Only variants, so lookups must keep the exact case of the stored code.
        TRANSFER_SYNTAXES.setProperty("xb", "Prefer Big Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xe", "Prefer Little Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xi", "Prefer Little Endian Implicit VR");

        TRANSFER_SYNTAXES.setProperty("xB", "Only Big Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xE", "Only Little Endian Explicit VR");
        TRANSFER_SYNTAXES.setProperty("xI", "Only Little Endian Implicit VR");
    }

    /**
     * Builds a fresh snapshot on every call: nothing is cached, so each call reruns the hostname
     * command and rereads the configuration. Support users get editable fields and drop-downs;
     * everyone else gets the same values read-only, with the transfer syntax and PDU size shown as
     * plain text.
     */
    @Override
    public SettingSection getSettingsForm(Session session) {
        // retrieve the current IP number from the machine
        String[] ipCmd = new String[2];
        ipCmd[0] = "hostname";
        ipCmd[1] = "-i";
        // The command output is shown as is in a read-only text field, and save never writes it
        // back.
        String ipAddress = Helper.runCommand(ipCmd, null);

        // Load the DICOM Server Settings
        SystemConfig cfg = new SystemConfig();
        int port = cfg.getPortTCP();
        int portTLS = cfg.getPortTLS();
        String ae = cfg.getAETitle();
        String arch = cfg.getArchiveAETitle();
        List<String> alternativeAEs = cfg.getAlternativeAETitles();

        String ts = cfg.getPreferredTS();
        int pdu = cfg.getMaxPDU();
        int sendto = cfg.getSendTimeout();
        int recvto = cfg.getReceiveTimeout();
        int conto = cfg.getConnectionTimeout();
        int waitto = cfg.getWaitTimeout();
        // The form shows case sensitivity while the config stores case insensitivity, so the flag
        // is inverted: any stored value other than TRUE displays as case sensitive.
        boolean caseSens = (cfg.getCaseInsensitive() != DeviceConfig.DcBool.TRUE);
        // For these two boxes, any stored value other than TRUE leaves them unticked, while the
        // next two boxes are ticked for any value other than FALSE.
        boolean emptyMatching = (cfg.getEmptyMatching() == DeviceConfig.DcBool.TRUE);
        boolean removePrivateTags = (cfg.getRemovePrivateTags() == DeviceConfig.DcBool.TRUE);
        boolean sendUpdates = (cfg.getSendingUpdates() != DeviceConfig.DcBool.FALSE);

        boolean keepAlive = (cfg.getKeepAliveBetweenStudies() != DeviceConfig.DcBool.FALSE);

        String projectId = cfg.getProjectId();
        String cloudRegion = cfg.getCloudRegion();
        String datasetId = cfg.getDatasetId();
        String dicomStoreId = cfg.getDicomStoreId();

        String storescuFlag = cfg.getStorescuFlags();

        int querylimit = cfg.getQueryRetrieveLimit();

        // get rights
        boolean isSupport = session.getRights().hasSupportRight();

        //create the data structure
        SettingSection dicomSection = new SettingSection(SECTION);
        dicomSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DICOM_SERVER_SETTINGS"));

        //fill the data structure
        SettingText ipSetting = new SettingText(ServerSetting.IP_ADDRESS, ipAddress);
        ipSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_IP"));
        ipSetting.setReadOnly(true);
        SettingNumber portSetting = new SettingNumber(ServerSetting.TCP_PORT, port);
        portSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TCP_PORT"));
        // Applies the TCP_PORT constants to the field; save checks the submitted port against the
        // same ServerSettingConst entry.
        ServerSettingConst.TCP_PORT.setConstsIn(portSetting);
        portSetting.setReadOnly(!isSupport);
        SettingNumber tlsPortSetting = new SettingNumber(ServerSetting.TLS_PORT, portTLS);
        tlsPortSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TLS_PORT"));
        ServerSettingConst.TLS_PORT.setConstsIn(tlsPortSetting);
        tlsPortSetting.setReadOnly(!isSupport);
        // One list holds every storage AE title: the primary first, then the alternatives, then
        // the archive title if one is set. save relies on this mix. It keeps the stored primary if
        // that title is still present and folds the rest, archive title included, into the
        // alternatives.
        SettingAETitles aeSetting = new SettingAETitles(ServerSetting.STORAGE_AE);
        List<String> allAEs = new LinkedList<>();
        allAEs.add(ae);
        allAEs.addAll(alternativeAEs);
        // A null or empty archive title adds nothing, so the list then holds just the primary and
        // alternatives.
        if ((arch != null) && (!arch.isEmpty())) {
            allAEs.add(arch);
        }
        aeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STORAGE_AE"));
        aeSetting.setValues(allAEs);
        // At least one title must remain. save enforces the same rule itself after dropping empty
        // entries.
        aeSetting.setMandatoryCount(1);
        aeSetting.setReadOnly(!isSupport);

        // Declared as the common SettingType because the concrete class depends on the right,
        // hence the casts in both branches.
        SettingType preferredTransferSetting;
        if (isSupport) {
            preferredTransferSetting = new SettingDropDown(ServerSetting.PREFERRED_TRANSFER);
            ((SettingDropDown) preferredTransferSetting).setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PREFERRED_TRANSFER_SYNTAX"));
            ((SettingDropDown) preferredTransferSetting).addItem("xd", LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_SCU_DEFINED"));
            ((SettingDropDown) preferredTransferSetting).addItem("xb", LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_BE_E_VR"));
            ((SettingDropDown) preferredTransferSetting).addItem("xe", LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_E_VR"));
            ((SettingDropDown) preferredTransferSetting).addItem("xi", LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_I_VR"));
            ((SettingDropDown) preferredTransferSetting).addItem("xB", LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_BE_E_VR"));
            ((SettingDropDown) preferredTransferSetting).addItem("xE", LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_E_VR"));
            ((SettingDropDown) preferredTransferSetting).addItem("xI", LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_I_VR"));
            ((SettingDropDown) preferredTransferSetting).setValue(ts);
        } else {
            // Looks up the display text for the stored code, and an unknown code falls back to SCU
            // Defined. Example: a stored xE shows Only Little Endian Explicit VR.
            preferredTransferSetting = new SettingText(ServerSetting.PREFERRED_TRANSFER, TRANSFER_SYNTAXES.getProperty(ts, "SCU Defined"));
            ((SettingText) preferredTransferSetting).setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PREFERRED_TRANSFER_SYNTAX"));
            ((SettingText) preferredTransferSetting).setReadOnly(true);
        }

        // Same pattern as the transfer syntax: five fixed sizes for support users, the raw number
        // as read-only text otherwise. The drop-down value is the number turned into a string,
        // e.g. 16384 becomes 16384 as text, which matches the item keys.
        SettingType pduSetting;
        if (isSupport) {
            pduSetting = new SettingDropDown(ServerSetting.PDU);
            ((SettingDropDown) pduSetting).setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MAXIMUM_RECEIVE_PDU_SIZE"));
            ((SettingDropDown) pduSetting).addItem("8192", "8192");
            ((SettingDropDown) pduSetting).addItem("16384", "16384");
            ((SettingDropDown) pduSetting).addItem("32768", "32768");
            ((SettingDropDown) pduSetting).addItem("65536", "65536");
            ((SettingDropDown) pduSetting).addItem("131072", "131072");
            ((SettingDropDown) pduSetting).setValue("" + pdu);
        } else {
            pduSetting = new SettingText(ServerSetting.PDU, "" + pdu);
            ((SettingText) pduSetting).setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MAXIMUM_RECEIVE_PDU_SIZE"));
            ((SettingText) pduSetting).setReadOnly(true);
        }

        // The four timeouts follow one pattern: constants from ServerSettingConst, a seconds unit
        // label, and read-only for non-support sessions.
        SettingNumber sendTimeoutSetting = new SettingNumber(ServerSetting.SEND_TIMEOUT, sendto);
        sendTimeoutSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SEND_TIMEOUT"));
        ServerSettingConst.SEND_TIMEOUT.setConstsIn(sendTimeoutSetting);
        sendTimeoutSetting.setUnit(LocalizedMessage.getSimpleMessage("termSECONDS"));
        sendTimeoutSetting.setReadOnly(!isSupport);
        SettingNumber recvTimeoutSetting = new SettingNumber(ServerSetting.RECEIVE_TIMEOUT, recvto);
        recvTimeoutSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_RECEIVE_TIMEOUT"));
        ServerSettingConst.RECEIVE_TIMEOUT.setConstsIn(recvTimeoutSetting);
        recvTimeoutSetting.setUnit(LocalizedMessage.getSimpleMessage("termSECONDS"));
        recvTimeoutSetting.setReadOnly(!isSupport);
        SettingNumber connTimeoutSetting = new SettingNumber(ServerSetting.CONNECTION_TIMEOUT, conto);
        connTimeoutSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONNECTION_TIMEOUT"));
        ServerSettingConst.CONNECTION_TIMEOUT.setConstsIn(connTimeoutSetting);
        connTimeoutSetting.setUnit(LocalizedMessage.getSimpleMessage("termSECONDS"));
        connTimeoutSetting.setReadOnly(!isSupport);
        SettingNumber waitTimeoutSetting = new SettingNumber(ServerSetting.WAIT_TIMEOUT, waitto);
        waitTimeoutSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WAIT_TIMEOUT"));
        ServerSettingConst.WAIT_TIMEOUT.setConstsIn(waitTimeoutSetting);
        waitTimeoutSetting.setUnit(LocalizedMessage.getSimpleMessage("termSECONDS"));
        waitTimeoutSetting.setReadOnly(!isSupport);

        // Free text; save stores it as submitted, without trimming or validation.
        SettingText storeScuSetting = new SettingText(ServerSetting.STORESCU_FLAG, storescuFlag);
        storeScuSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STORESCU_FLAG"));
        storeScuSetting.setReadOnly(!isSupport);

        SettingCheckBox caseSensitiveSetting = new SettingCheckBox(ServerSetting.CASE_SENSITIVE);
        caseSensitiveSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CASE_SENSITIVE"));
        caseSensitiveSetting.setValue(caseSens);
        caseSensitiveSetting.setReadOnly(!isSupport);

        SettingCheckBox emptyMatchingSetting = new SettingCheckBox(ServerSetting.EMPTY_MATCHING);
        emptyMatchingSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_EMPTY_MATCHING"));
        emptyMatchingSetting.setValue(emptyMatching);
        emptyMatchingSetting.setReadOnly(!isSupport);

        SettingNumber queryLimitSetting = new SettingNumber(ServerSetting.QUERY_RETRIEVE_LIMIT, querylimit);
        queryLimitSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_QUERY_RETRIEVE_LIMIT"));
        ServerSettingConst.QUERY_RETRIEVE_LIMIT.setConstsIn(queryLimitSetting);
        queryLimitSetting.setReadOnly(!isSupport);

        SettingCheckBox removePrivateSetting = new SettingCheckBox(ServerSetting.REMOVE_PRIVATE_TAGS);
        removePrivateSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REMOVE_PRIVATE_TAGS"));
        removePrivateSetting.setValue(removePrivateTags);
        removePrivateSetting.setReadOnly(!isSupport);

        SettingCheckBox sendUpdatesSetting = new SettingCheckBox(ServerSetting.SENDING_UPDATES);
        sendUpdatesSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SENDING_UPDATES"));
        sendUpdatesSetting.setValue(sendUpdates);
        sendUpdatesSetting.setReadOnly(!isSupport);

        SettingCheckBox heartBeatSetting = new SettingCheckBox(ServerSetting.HEARTBEAT);
        heartBeatSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ASSOCIATION_HEARTBEAT"));
        heartBeatSetting.setValue(keepAlive);
        heartBeatSetting.setReadOnly(!isSupport);

        // The four cloud fields are marked mandatory. save trims them and passes all four to the
        // store ping, whether changed or not.
        SettingText projectIdSetting = new SettingText(ServerSetting.PROJECT_ID);
        projectIdSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_DEFAULT_PROJECT_ID"));
        projectIdSetting.setValue(projectId);
        projectIdSetting.setMandatory(true);
        projectIdSetting.setReadOnly(!isSupport);

        SettingText cloudRegionSetting = new SettingText(ServerSetting.CLOUD_REGION);
        cloudRegionSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_DEFAULT_CLOUD_REGION"));
        cloudRegionSetting.setValue(cloudRegion);
        cloudRegionSetting.setMandatory(true);
        cloudRegionSetting.setReadOnly(!isSupport);

        SettingText datasetIdSetting = new SettingText(ServerSetting.DATASET_ID);
        datasetIdSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_DEFAULT_DATASET_ID"));
        datasetIdSetting.setValue(datasetId);
        datasetIdSetting.setMandatory(true);
        datasetIdSetting.setReadOnly(!isSupport);

        SettingText dicomStoreIdSetting = new SettingText(ServerSetting.DICOMSTORE_ID);
        dicomStoreIdSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_DEFAULT_DICOMSTORE_ID"));
        dicomStoreIdSetting.setValue(dicomStoreId);
        dicomStoreIdSetting.setMandatory(true);
        dicomStoreIdSetting.setReadOnly(!isSupport);

        // The order of the addSetting calls is the order of the form fields, and each setting is
        // added exactly once.
        dicomSection.addSetting(ipSetting);
        dicomSection.addSetting(portSetting);
        dicomSection.addSetting(tlsPortSetting);
        dicomSection.addSetting(aeSetting);
        dicomSection.addSetting(preferredTransferSetting);
        dicomSection.addSetting(pduSetting);
        dicomSection.addSetting(sendTimeoutSetting);
        dicomSection.addSetting(recvTimeoutSetting);
        dicomSection.addSetting(connTimeoutSetting);
        dicomSection.addSetting(waitTimeoutSetting);
        dicomSection.addSetting(storeScuSetting);
        dicomSection.addSetting(caseSensitiveSetting);
        dicomSection.addSetting(emptyMatchingSetting);
        dicomSection.addSetting(queryLimitSetting);
        dicomSection.addSetting(removePrivateSetting);
        dicomSection.addSetting(sendUpdatesSetting);
        dicomSection.addSetting(heartBeatSetting);
        dicomSection.addSetting(projectIdSetting);
        dicomSection.addSetting(cloudRegionSetting);
        dicomSection.addSetting(datasetIdSetting);
        dicomSection.addSetting(dicomStoreIdSetting);
        return dicomSection;
    }

    /**
     * Wraps save in a result. On success it requests a STORESCP restart. An IMException becomes a
     * UserlandException carrying its localized message, while an IO or interrupt failure is
     * returned as error text instead of being thrown. Reload is false in both returned cases.
     */
    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section)
            throws UserlandException {
        ServerSettingResult result = new ServerSettingResult();
        try {
            save(session, section);
            result.addTodo(ToDo.STORESCPRESTART);
            result.setReload(false);
        } catch (IMException ime) {
            // Only the localized message is passed on; the IMException itself is not attached.
            throw new UserlandException(ime.getLocalizedMessage());
        } catch (IOException | InterruptedException e) {
            result.setReload(false);
            result.setError(e.getMessage());
        }
        return result;
    }

    /**
     * Handles the fields in a fixed order. Each block reads the stored value and compares it with
     * the submitted text through LogToolbox.isValueChanged. Only on a change does it validate,
     * record the pair on the event and set the config. Any exception stops the walk and leaves the
     * save and sendEvent calls at the end unreached.
     */
    public void save(Session session, SettingSection section)
            throws IMException, UserlandException, IOException, InterruptedException {
        SystemConfig systemCfg = new SystemConfig();
        String execUserId = session.getUser().getUserId();
        // One event collects every change made by this call and is sent once, after the config is
        // saved.
        ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createDicomServerEvent("DicomSrvToolbox", execUserId, session.getSessionId());

        // Stored numbers are turned into strings so that both sides of the comparison are text.
        String oldPortTCP = String.valueOf ( systemCfg.getPortTCP() );
        String portTCP =  section.getSetting(ServerSetting.TCP_PORT).getStringValue();
        if ( LogToolbox.isValueChanged(oldPortTCP, portTCP) ) {
            // Validation runs before recording, so if it throws, the value never reaches the event
            // or the config.
            DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(),session.getSessionId(),ServerSetting.TCP_PORT, portTCP, ServerSettingConst.TCP_PORT);
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_TCPPORT,oldPortTCP,portTCP);
            // convert2Int gets the same constant's bounds, with null bounds replaced through
            // c2iMin and c2iMax.
            systemCfg.setPortTCP(DeviceConfig.convert2Int( portTCP, "TCP Port",
                    c2iMin(ServerSettingConst.TCP_PORT.m_min), c2iMax(ServerSettingConst.TCP_PORT.m_max)));
        }

        String oldPortTLS = String.valueOf ( systemCfg.getPortTLS() );
        String portTLS =  section.getSetting(ServerSetting.TLS_PORT).getStringValue();
        if ( LogToolbox.isValueChanged(oldPortTLS, portTLS) ) {
            DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),ServerSetting.TLS_PORT, portTLS, ServerSettingConst.TLS_PORT);
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_TLSPORT,oldPortTLS,portTLS);
            systemCfg.setPortTLS(DeviceConfig.convert2Int(portTLS, "TLS Port",
                    c2iMin(ServerSettingConst.TLS_PORT.m_min), c2iMax(ServerSettingConst.TLS_PORT.m_max)));
        }

        String oldAeTitle = systemCfg.getAETitle();
        String oldArchiveAeTitle = systemCfg.getArchiveAETitle();
        // The sets keep first-seen order and drop duplicates, and the string joins below depend on
        // that order.
        LinkedHashSet<String> oldAlternativeAEs = new LinkedHashSet<>(systemCfg.getAlternativeAETitles());
        SettingAETitles aeSetting = (SettingAETitles) section.getSetting(ServerSetting.STORAGE_AE);
        LinkedHashSet<String> newAlternativeAEs = new LinkedHashSet<>();
        // Empty entries are skipped and each remaining title passes through convert2AE, so two
        // entries that convert to the same title collapse into one.
        for (String altAE : aeSetting.getValues()) {
            if (altAE.isEmpty())
                continue;
            newAlternativeAEs.add(DeviceConfig.convert2AE(altAE, "Storage AE title", false));
        }
        // Checked after empty entries are skipped, so a list of only blank entries is rejected
        // with an IMException, which saveSettings turns into a UserlandException.
        if (newAlternativeAEs.isEmpty())
            throw new IMException("At least one Storage AE title should be specified.");
        // The stored primary keeps its role if it is still listed; otherwise the first listed
        // title is promoted. Example: a stored primary A with submitted B, A, C keeps A and leaves
        // alternatives B, C. Submitting B, C makes B the primary and leaves C.
        String aeTitle = oldAeTitle;
        if (!newAlternativeAEs.remove(oldAeTitle)) {
            aeTitle = newAlternativeAEs.iterator().next();
            newAlternativeAEs.remove(aeTitle);
        }
        // The primary is recorded and stored only when promotion picked a different title.
        if (LogToolbox.isValueChanged(oldAeTitle, aeTitle)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_STORAGEAE, oldAeTitle, aeTitle);
            systemCfg.setAETitle(DeviceConfig.convert2AE(aeTitle, "Storage AE", false));
        }
        // The form listed the archive title among the storage titles, so on save it returns as an
        // alternative unless the user removed it. The separate archive value is cleared.
        if ((oldArchiveAeTitle != null) && (!oldArchiveAeTitle.isEmpty())) {
            // remove the config value
            if (LogToolbox.isValueChanged(oldArchiveAeTitle, null)) {
                event.appendChangedValue(ChangedValueKey.SERVER_DICOM_ARCHIVEQUERYAE, oldArchiveAeTitle, null);
                systemCfg.setArchiveAETitle(null);
            }
        }
        // Alternatives are compared as comma-joined strings, so the comparison sees order: B,C and
        // C,B give different strings.
        String strOldAEs = String.join(",", oldAlternativeAEs);
        String strNewAEs = String.join(",", newAlternativeAEs);
        if (LogToolbox.isValueChanged(strOldAEs, strNewAEs)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_ALTERNATIVEAE, strOldAEs, strNewAEs);
            systemCfg.setAlternativeAETitles(newAlternativeAEs);
        }

        String oldPreferredTS = systemCfg.getPreferredTS();
        String preferredTS = section.getSetting(ServerSetting.PREFERRED_TRANSFER).getStringValue();
        if (LogToolbox.isValueChanged(oldPreferredTS, preferredTS)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_TRANSFERSYNTAX, oldPreferredTS, preferredTS);
            // The submitted code goes through convert2TS before it is stored, while the event
            // keeps the raw submitted text.
            systemCfg.setPreferredTS(DeviceConfig.convert2TS(preferredTS, "Preferred transfer syntax"));
        }

        String oldMaxPDU = String.valueOf(systemCfg.getMaxPDU());
        String maxPDU = section.getSetting(ServerSetting.PDU).getStringValue();

        if (LogToolbox.isValueChanged(oldMaxPDU, maxPDU)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_MAXRECPDUSIZE, oldMaxPDU, maxPDU);
            // Unlike the other numbers, the PDU size has no checkNumberSetting call, and its
            // bounds are passed as literals rather than taken from ServerSettingConst.
            systemCfg.setMaxPDU(DeviceConfig.convert2Int(maxPDU, "PDU size", 0, Integer.MIN_VALUE));
        }

        // The remaining numbers, through the query/retrieve limit, repeat the port pattern:
        // compare as strings, check, record, then convert with the constant's bounds.
        String oldSendTO = String.valueOf(systemCfg.getSendTimeout());
        String sendTO = section.getSetting(ServerSetting.SEND_TIMEOUT).getStringValue();
        if (LogToolbox.isValueChanged(oldSendTO, sendTO)) {
            DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
                    ServerSetting.SEND_TIMEOUT, sendTO, ServerSettingConst.SEND_TIMEOUT);
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_SENDTIMEOUT, oldSendTO, sendTO);
            systemCfg.setSendTimeout(DeviceConfig.convert2Int(sendTO, "Send timeout",
                    c2iMin(ServerSettingConst.SEND_TIMEOUT.m_min), c2iMax(ServerSettingConst.SEND_TIMEOUT.m_max)));
        }

        String oldRecTO = String.valueOf(systemCfg.getReceiveTimeout());
        String receiveTO = section.getSetting(ServerSetting.RECEIVE_TIMEOUT).getStringValue();
        if (LogToolbox.isValueChanged(oldRecTO, receiveTO)) {
            DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
                    ServerSetting.RECEIVE_TIMEOUT, receiveTO, ServerSettingConst.RECEIVE_TIMEOUT);
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_RECEIVETIMEOUT, oldRecTO, receiveTO);
            systemCfg.setReceiveTimeout(DeviceConfig.convert2Int(receiveTO, "Receive timeout",
                    c2iMin(ServerSettingConst.RECEIVE_TIMEOUT.m_min), c2iMax(ServerSettingConst.RECEIVE_TIMEOUT.m_max)));
        }

        String oldConnTO = String.valueOf(systemCfg.getConnectionTimeout());
        String connectionTO = section.getSetting(ServerSetting.CONNECTION_TIMEOUT).getStringValue();
        if (LogToolbox.isValueChanged(oldConnTO, connectionTO)) {
            DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
                    ServerSetting.CONNECTION_TIMEOUT, connectionTO, ServerSettingConst.CONNECTION_TIMEOUT);
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_CONNTIMEOUT, oldConnTO, connectionTO);
            systemCfg.setConnectionTimeout(DeviceConfig.convert2Int(connectionTO, "Connection timeout",
                    c2iMin(ServerSettingConst.CONNECTION_TIMEOUT.m_min), c2iMax(ServerSettingConst.CONNECTION_TIMEOUT.m_max)));
        }

        String oldWaitTO = String.valueOf(systemCfg.getWaitTimeout());
        String waitTO = section.getSetting(ServerSetting.WAIT_TIMEOUT).getStringValue();
        if (LogToolbox.isValueChanged(oldWaitTO, waitTO)) {
            DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
                    ServerSetting.WAIT_TIMEOUT, waitTO, ServerSettingConst.WAIT_TIMEOUT);
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_WAITTIMEOUT, oldWaitTO, waitTO);
            systemCfg.setWaitTimeout(DeviceConfig.convert2Int(waitTO, "Wait timeout",
                    c2iMin(ServerSettingConst.WAIT_TIMEOUT.m_min), c2iMax(ServerSettingConst.WAIT_TIMEOUT.m_max)));
        }

        String oldQrLimit = String.valueOf(systemCfg.getQueryRetrieveLimit());
        String qrLimit = section.getSetting(ServerSetting.QUERY_RETRIEVE_LIMIT).getStringValue();
        if (LogToolbox.isValueChanged(oldQrLimit, qrLimit)) {
            DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(),
                    ServerSetting.QUERY_RETRIEVE_LIMIT, qrLimit, ServerSettingConst.QUERY_RETRIEVE_LIMIT);
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_QUERYRETRIEVELIMIT, oldQrLimit, qrLimit);
            systemCfg.setQueryRetrieveLimit(DeviceConfig.convert2Int(qrLimit, "Query/Retrieve limit",
                    c2iMin(ServerSettingConst.QUERY_RETRIEVE_LIMIT.m_min), c2iMax(ServerSettingConst.QUERY_RETRIEVE_LIMIT.m_max)));
        }

        // Compared and stored without trimming, unlike the cloud identifiers below.
        String oldStorescuFlags = systemCfg.getStorescuFlags();
        String storescuFlags = section.getSetting(ServerSetting.STORESCU_FLAG).getStringValue();
        if (LogToolbox.isValueChanged(oldStorescuFlags, storescuFlags)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_STORESCUFLAGS, oldStorescuFlags, storescuFlags);
            systemCfg.setStorescuFlags(storescuFlags);
        }

        // Rebuilds the form's case-sensitive view from the stored insensitive flag. The new value
        // is inverted back, so a ticked box stores case insensitivity as FALSE.
        String oldCaseSens = String.valueOf(!systemCfg.getCaseInsensitive().toBoolean());
        String caseSensitive = section.getSetting(ServerSetting.CASE_SENSITIVE).getStringValue();
        if (LogToolbox.isValueChanged(oldCaseSens, caseSensitive)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_CASESENSITIVE, oldCaseSens, caseSensitive);
            systemCfg.setCaseInsensitive("true".equals(caseSensitive) ? DeviceConfig.DcBool.FALSE : DeviceConfig.DcBool.TRUE);
        }

        // Enum names are lower-cased so that TRUE and FALSE compare against the submitted text in
        // the same case that the true test below uses.
        String oldEmptyMatch = systemCfg.getEmptyMatching().name().toLowerCase ();
        String emptyMatching = section.getSetting(ServerSetting.EMPTY_MATCHING).getStringValue();
        if (LogToolbox.isValueChanged(oldEmptyMatch, emptyMatching)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_EMPTYMATCHING, oldEmptyMatch, emptyMatching);
            systemCfg.setEmptyMatching("true".equals(emptyMatching) ? DeviceConfig.DcBool.TRUE : DeviceConfig.DcBool.FALSE);
        }

        String oldRemPrivateTags = systemCfg.getRemovePrivateTags().name().toLowerCase();
        String removePrivateTags = section.getSetting(ServerSetting.REMOVE_PRIVATE_TAGS).getStringValue();
        if (LogToolbox.isValueChanged(oldRemPrivateTags, removePrivateTags)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_REMOVEPRIVATETAGS, oldRemPrivateTags, removePrivateTags);
            systemCfg.setRemovePrivateTags  ("true".equals(removePrivateTags) ? DeviceConfig.DcBool.TRUE : DeviceConfig.DcBool.FALSE);
        }

        String oldSendUpdates = systemCfg.getSendingUpdates().name().toLowerCase();
        String sendingUpdates = section.getSetting(ServerSetting.SENDING_UPDATES).getStringValue();
        if (LogToolbox.isValueChanged(oldSendUpdates, sendingUpdates)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_SENDUPDATES, oldSendUpdates, sendingUpdates);
            // Delete propagation is only touched when the sending-updates flag changes: true maps
            // to ALWAYS, anything else to NEVER.
            systemCfg.setSendingUpdates("true".equals(sendingUpdates) ? DeviceConfig.DcBool.TRUE : DeviceConfig.DcBool.FALSE);
            // delete propagation follows the sending updates flag
            systemCfg.setPropagateDelete("true".equals(sendingUpdates) ? DeviceConfig.PropagateDeleteFlag.ALWAYS : DeviceConfig.PropagateDeleteFlag.NEVER);
        }

        String oldKeepAlive = systemCfg.getKeepAliveBetweenStudies().name().toLowerCase();
        String keepAlive = section.getSetting(ServerSetting.HEARTBEAT).getStringValue();
        if (LogToolbox.isValueChanged(oldKeepAlive, keepAlive)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_HEARTBEAT, oldKeepAlive, keepAlive);
            systemCfg.setKeepAliveBetweenStudies("true".equals(keepAlive) ? DeviceConfig.DcBool.TRUE : DeviceConfig.DcBool.FALSE);
        }

        String oldDefaultProjectId = systemCfg.getProjectId();
        // The cloud identifiers are trimmed before they are compared and stored, so surrounding
        // spaces from the form are never stored.
        String defaultProjectId = section.getSetting(ServerSetting.PROJECT_ID).getStringValue().trim();
        if (LogToolbox.isValueChanged(oldDefaultProjectId, defaultProjectId)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_DEFAULT_PROJECT_ID, oldDefaultProjectId, defaultProjectId);
            systemCfg.setProjectId(defaultProjectId);
        }

        String oldDefaultCloudRegion = systemCfg.getCloudRegion();
        String defaultCloudRegion = section.getSetting(ServerSetting.CLOUD_REGION).getStringValue().trim();
        if (LogToolbox.isValueChanged(oldDefaultCloudRegion, defaultCloudRegion)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_DEFAULT_CLOUD_REGION, oldDefaultCloudRegion, defaultCloudRegion);
            systemCfg.setCloudRegion(defaultCloudRegion);
        }

        String oldSDefaultDatasetId = systemCfg.getDatasetId();
        String defaultDatasetId = section.getSetting(ServerSetting.DATASET_ID).getStringValue().trim();
        if (LogToolbox.isValueChanged(oldSDefaultDatasetId, defaultDatasetId)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_DEFAULT_DATASET_ID, oldSDefaultDatasetId, defaultDatasetId);
            systemCfg.setDatasetId(defaultDatasetId);
        }

        String oldDefaultDicomStoreId = systemCfg.getDicomStoreId();
        String defaultDicomSStoreId = section.getSetting(ServerSetting.DICOMSTORE_ID).getStringValue().trim();
        if (LogToolbox.isValueChanged(oldDefaultDicomStoreId, defaultDicomSStoreId)) {
            event.appendChangedValue(ChangedValueKey.SERVER_DICOM_DEFAULT_DICOMSTORE_ID, oldDefaultDicomStoreId, defaultDicomSStoreId);
            systemCfg.setDicomStoreId(defaultDicomSStoreId);
        }

        // Ping the configured DicomStore
        DeviceConfig.pingDicomStore(defaultProjectId, defaultCloudRegion, defaultDatasetId, defaultDicomSStoreId);

        // Saving comes after the ping, so if the ping throws, the save and the event are both
        // skipped.
        systemCfg.save();
        // Sent last, so the event describes only values that reached save.
        LogToolbox.sendEvent(event);
    }

    /**
     * Maps a missing lower bound to Integer.MAX_VALUE before it is handed to convert2Int.
     */
    private static int c2iMin(Integer min) {
        return (min == null) ? Integer.MAX_VALUE : min;
    }

    /**
     * Maps a missing upper bound to Integer.MIN_VALUE, mirroring c2iMin.
     */
    private static int c2iMax(Integer max) {
        return (max == null) ? Integer.MIN_VALUE : max;
    }

}
