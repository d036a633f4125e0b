package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceValidationElement;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.validation.ErrorList;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entitymanagers.ServicesEntityManager;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.Format;
import java.util.EnumSet;
import java.util.HashSet;

public abstract class DicomBase extends Device<DicomDevice> {

    // ========= Static fields ==========================================================
    private static final ServicesEntityManager servicesManager = new ServicesEntityManager();

    // ========= Constructors ===========================================================

    protected DicomBase() {}

    /**
     * userId and sessionId are kept by the superclass and are passed to every userland error this
     * class raises.
     */
    protected DicomBase(final DicomDevice device, final String userId, final String sessionId) {
        super(device, userId, sessionId);
    }

    // ========= Abstract methods =======================================================

    abstract boolean hasQRFilter();

    abstract boolean hasLocalIps();

    // ========= Methods ================================================================

    @Override
    protected DicomDevice newDevice(final DeviceType type) {
        // Returns an empty model of the given type; setDeviceData fills it afterwards.
        return new DicomDevice(type);
    }

    /**
     * The superclass fills the common fields first, so device.getId() is already set when
     * services, config and SOP classes are loaded by id below. Resource columns are stored as
     * strings in the row and converted with strToInt into the resources map keyed by
     * DicomResourceType; setTargetData casts these map entries back to Integer.
     */
    @Override
    protected void setDeviceData(final DicomDevice device, final TargetEntity target) throws DeviceSettingException {
        // Fill the newly created Device with Data from the target, then
        // create and fill the missing sub elements Config, sop-classes,
        // Services, ip(-list), resources
        super.setDeviceData(device, target);

        device.setAeTitle(target.getAe());
        device.setRecvTo(target.getRecvTo());
        device.setSendTo(target.getSendTo());

        // All five resource kinds get an entry, so later lookups in setTargetData,
        // setChangedValues and needTaskdRestart find a key for each type.
        device.getResources().put(DicomResourceType.RESOURCE_NO, strToInt(target.getResourceNo()));
        device.getResources().put(DicomResourceType.RESOURCE_DICOM, strToInt(target.getResourceDicom()));
        device.getResources().put(DicomResourceType.RESOURCE_HTTP, strToInt(target.getResourceHttp()));
        device.getResources().put(DicomResourceType.RESOURCE_REG, strToInt(target.getResourceReg()));
        device.getResources().put(DicomResourceType.RESOURCE_DBREG, strToInt(target.getResourceDbAsReg()));

        // getServicesFor returns a fresh EnumSet; it is copied into a HashSet for the model, so
        // later edits to the model don't touch that set.
        device.setServices(new HashSet<>(getServicesFor(device.getId())));
        device.setDicomConf(DevicesToolbox.getDicomConfig(device.getId()));
        device.setSopClasses(DevicesToolbox.getDeviceSopClasses(device.getId()));

        device.setDrcMapping(DicomToolbox.getMapping(device.getAeTitle(), false));
        device.setDrcMappingOut(DicomToolbox.getMapping(device.getAeTitle(), true));
        // The QR filter is loaded only for subclasses whose hasQRFilter returns true; otherwise it
        // is left as newDevice created it.
        if(hasQRFilter()) {
            device.setQRFilter(DicomSrvToolbox.getQRFilter(device.getId()));
        }
        device.setRelpriInbound(target.getRelpriInbound());
        device.setRelpriOutbound(target.getRelpriOutbound());
        DevicesToolbox.addRedirConfigTo(device);
    }

    /**
     * Copies the model back into the row. A null receive or send timeout leaves the row's current
     * value in place instead of clearing it.
     */
    @Override
    protected void setTargetData(final TargetEntity target) throws DeviceSettingException {
        super.setTargetData(target);

        // The title is SQL-encoded before it is stored; setChangedValues applies the same encoding
        // before comparing, so an unchanged title is not reported as a change.
        target.setAe(Helper.sqlEncode(device.getAeTitle()));

        if (device.getRecvTo() != null) {
            target.setRecvTo(device.getRecvTo());
        }
        if (device.getSendTo() != null) {
            target.setSendTo(device.getSendTo());
        }

        // The cast assumes each resources entry is an Integer (or null), as setDeviceData stores
        // it.
        target.setResourceNo(intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_NO)));
        target.setResourceDicom(intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_DICOM)));
        target.setResourceHttp(intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_HTTP)));
        target.setResourceReg(intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_REG)));
        target.setResourceDbAsReg(intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_DBREG)));
        target.setRelpriInbound(device.getRelpriInbound());
        target.setRelpriOutbound(device.getRelpriOutbound());
    }

    /**
     * Maps each stored service code to a DicomService. A code that getByServiceCode rejects with
     * IllegalArgumentException or NullPointerException is printed and skipped, so the set holds
     * only recognised services and is empty when the device has none. The caller gets a mutable
     * set; saveServices removes entries from it.
     */
    private static EnumSet<DicomService> getServicesFor(final String deviceId) {
        final EnumSet<DicomService> services = EnumSet.noneOf(DicomService.class);
        for (final String service : servicesManager.getServicesForDevice(deviceId)) {
            try {
                services.add(DicomService.getByServiceCode(service));
            } catch (IllegalArgumentException | NullPointerException e) {
                // unknown service codes are skipped
                e.printStackTrace();
            }
        }
        return services;
    }

    /**
     * Checks the edited model against origTarget, which is null for a new device, and queues
     * restart actions. A new device starts with oldAETitle "" and oldHost null, so both the AE
     * title check and the host check run for it.
     */
    @Override
    protected void prepare() throws SQLException, UserlandException {
        super.prepare();
        // find out if task number or AETitle has changed
        String oldAETitle = "";
        String oldHost = null;
        if (origTarget != null) {
            oldAETitle = origTarget.getAe();
            oldHost = origTarget.getHostname();
        }

        /*
         * AETitle will be checked to be a valid AETitle but spaces will not
         * be converted into underscores
         */
        String fieldDisplay = "AETitle";
        String parAET = device.getAeTitle();
        Helper.DEBUG("Old AETitle:"+oldAETitle+" new:"+parAET);
        // The title is validated only for a new device or a changed title. The converted parAET is
        // used only for the duplicate lookup; the model's own title is not replaced.
        if ("".equals(oldAETitle) || !parAET.equals(oldAETitle)) {
            try {
                // With false, spaces are kept rather than turned into underscores. A format error
                // is rethrown as an AE format error that carries the converter's message.
                parAET = DeviceConfig.convert2AE(parAET, fieldDisplay, false);
            } catch (final IMException imEx) {
                throw createAeFormatException(
                        userId, sessionId, device.getId(), oldAETitle, parAET, imEx.getMessage(), fieldDisplay);
            }
            /* get ip for the device's host name */
            String ip = DicomToolbox.getIPFor(device.getHostname());
            // The host name must resolve to an IP; otherwise the save stops with a localized
            // "unknown host" error naming the host.
            if (ip == null) {
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_UNKNOWN_HOST") + " " + device.getHostname();
                throw LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId, messageToUser, messageToUser);
            }
            // Any device already registered with the same IP and AE title aborts the save, and its
            // id is reported in the error.
            final String devIdTmp = DicomToolbox.getId4IpAe(ip, parAET);
            if (devIdTmp != null) {
                throw createAeExistsException(
                        userId, sessionId, device.getId(), oldAETitle, parAET, devIdTmp, fieldDisplay);
            }
            toDo.add(ToDo.STORESCPRESTART);
            toDo.add(ToDo.RECOLLECTDOTCOM);
        }

        String newHost = device.getHostname();

        // A null new host never triggers a restart. Any non-null host that differs from the old
        // one does, including every host on a new device.
        if ((newHost != null) && (!newHost.equals(oldHost))) {
            toDo.add(ToDo.STORESCPRESTART);
            toDo.add(ToDo.RECOLLECTDOTCOM);
        }

        // if a resource is changed we need to restart the tasks
        boolean promptTaskdRestart = false;

        // The else-if chain stops at the first resource that differs, since one difference is
        // enough to queue the restart. The final branch also fires for a new device, a row without
        // a category, or a changed category id.
        if (needTaskdRestart(origTarget == null ? null : origTarget.getResourceNo(),
                DicomResourceType.RESOURCE_NO)) {
            promptTaskdRestart = true;
        } else if (needTaskdRestart(origTarget == null ? null : origTarget.getResourceDbAsReg(),
                DicomResourceType.RESOURCE_DBREG)) {
            promptTaskdRestart = true;
        } else if (needTaskdRestart(origTarget == null ? null : origTarget.getResourceDicom(),
                DicomResourceType.RESOURCE_DICOM)) {
            promptTaskdRestart = true;
        } else if (needTaskdRestart(origTarget == null ? null : origTarget.getResourceHttp(),
                DicomResourceType.RESOURCE_HTTP)) {
            promptTaskdRestart = true;
        } else if (needTaskdRestart(origTarget == null ? null : origTarget.getResourceReg(),
                DicomResourceType.RESOURCE_REG)) {
            promptTaskdRestart = true;
        } else if ((origTarget == null) || (origTarget.getCategoryId() == null)
                || (origTarget.getCategoryId().intValue() != device.getCategory().getId())) {
            promptTaskdRestart = true;
        }
        // A resource or category change queues both a taskd restart and a regeneration of the
        // device resources.
        if (promptTaskdRestart) {
            toDo.add(ToDo.TASKDRESTART);
            toDo.add(ToDo.GENERATEDEVICERESOURCES);
        }
    }

    @Override
    protected void saveNonDbChanges() throws DeviceSettingException, UserlandException {
        super.saveNonDbChanges();

        saveServices();
        saveDeviceConfig();
        saveSopClassList();
        saveMapping(false);
        saveMapping(true);
        saveLocalIPs();
    }

    /**
     * Dereferences origTarget directly, so it expects an existing original row. Each new value is
     * converted the same way setTargetData stores it (intToStr, sqlEncode), so old and new strings
     * are compared in one form.
     */
    @Override
    protected void setChangedValues() throws UserlandException {
        super.setChangedValues();
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_AETITLE, origTarget.getAe(), Helper.sqlEncode(device.getAeTitle()));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RECEIVETIMEOUT, intToStr(origTarget.getRecvTo()), intToStr(device.getRecvTo()));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_SENDTIMEOUT, intToStr(origTarget.getSendTo()), intToStr(device.getSendTo()));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCENUMBER, origTarget.getResourceNo(),
                intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_NO)));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEDICOM, origTarget.getResourceDicom(),
                intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_DICOM)));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEHTTP, origTarget.getResourceHttp(),
                 intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_HTTP)));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEREG, origTarget.getResourceReg(),
                 intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_REG)));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEDBASREG, origTarget.getResourceDbAsReg(),
                 intToStr((Integer) device.getResources().get(DicomResourceType.RESOURCE_DBREG)));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RELPRIIN, intToStr(origTarget.getRelpriInbound()),intToStr( device.getRelpriInbound()));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RELPRIOUT, intToStr(origTarget.getRelpriOutbound()), intToStr(device.getRelpriOutbound()));
    }

    // Check if the update of the given resource requires a taskd restart
    private boolean needTaskdRestart(String oldval, final Enum<DicomResourceType> restype) {
        if (oldval != null && oldval.length() == 0) {
            oldval = null;
        }

        final String newval = intToStr((Integer) device.getResources().get(restype));

        return oldval == null && newval == null ? false : oldval == null || !oldval.equals(newval);
    }

    /* update all services that were set in the Gui */
    private void saveServices() {

        final String serviceLogSep = ",";
        // Read the Services from the DB and create a set out of it
        final EnumSet<DicomService> dbServices = getServicesFor(device.getId());

        final StringBuilder logAddedServices = new StringBuilder();
        final StringBuilder logRemovedServices = new StringBuilder();

        // Every insert or delete queues a storescp restart and a recollect.
        for (final DicomService ds : device.getServices()) {
            if (dbServices.contains(ds)) {
                dbServices.remove(ds);
            } else {
                // found a new Service, insert into database
                servicesManager.insertEntity(device.getId(), ds.getServiceCode());
                toDo.add(ToDo.STORESCPRESTART);
                toDo.add(ToDo.RECOLLECTDOTCOM);
                logAddedServices.append(ds.getServiceCode() + serviceLogSep);
            }
        }
        // and now delete the rest of dbServices
        for (final DicomService ds : dbServices) {
            // A mandatory service left out in the GUI is neither deleted nor logged.
            if (!device.getType().isMandatory(ds)) {
                servicesManager.deleteEntity(device.getId(), ds.getServiceCode());
                toDo.add(ToDo.STORESCPRESTART);
                toDo.add(ToDo.RECOLLECTDOTCOM);
                logRemovedServices.append(ds.getServiceCode() + serviceLogSep);
            }
        }
        if (logAddedServices.length() > 0) {
            // Each code was appended with a trailing ",", so the last separator is cut off; "A,C,"
            // becomes "A,C".
            final String addedServices = "Added Services:"+logAddedServices.toString().substring(0, logAddedServices.length() - serviceLogSep.length());
            event.appendChangedValueText(addedServices);
        }

        if (logRemovedServices.length() > 0) {
            final String removedServices = "Removed Services:"+logRemovedServices.toString().substring(0, logRemovedServices.length() - serviceLogSep.length());
            event.appendChangedValueText(removedServices);
        }
    }

    /**
     * Two DeviceConfig objects are loaded for the same id: oldConfig stays untouched and supplies
     * the old values for the event log, while cfgDev receives the new values. Each setter's
     * boolean result decides whether a restart is queued and a change is logged. Most settings
     * queue a storescp restart, keep-alive and CD writer queue a taskd restart, and pass-job-info
     * and migration mode are only logged.
     */
    private void saveDeviceConfig() {
        final DeviceConfig oldConfig = new DeviceConfig(device.getId(), true);
        final DeviceConfig cfgDev = new DeviceConfig(device.getId(), true);
        final DicomConfig dicomConf = device.getDicomConf();

        // A missing preferred transfer syntax is passed on as null rather than dereferenced.
        final String preferredTsSetting = dicomConf.getPreferredTS() == null ? null : dicomConf.getPreferredTS().getSetting();
        if (cfgDev.setPreferredTS(preferredTsSetting)) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_TRANSFERSYNTAX, oldConfig.getPreferredTS(), preferredTsSetting);
        }

        if (cfgDev.setStorescuFlags(dicomConf.getStorescuFlags())) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_STORESCUFLAGS, oldConfig.getStorescuFlags(), dicomConf.getStorescuFlags());
        }

        if (cfgDev.setCaseInsensitive(DeviceConfig.DcBool.toDcBool(dicomConf.getCaseInsensitive()))) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_CASESENSITIVE, oldConfig.getCaseInsensitive().toBoolean(),
                    dicomConf.getCaseInsensitive());
        }

        if (cfgDev.setEmptyMatching(DeviceConfig.DcBool.toDcBool(dicomConf.getEmptyMatching()))) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_EMPTYMATCHING, oldConfig.getEmptyMatching().toBoolean(),
                    dicomConf.getEmptyMatching());
        }

        if (cfgDev.setRemovePrivateTags(DeviceConfig.DcBool.toDcBool(dicomConf.getRemovePrivateTags()))) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_REMOVEPRIVATETAGS, oldConfig.getRemovePrivateTags().toBoolean(),
                    dicomConf.getRemovePrivateTags());
        }

        // Integer settings go through convertIntToConfint, so null becomes -256. The old value is
        // converted back with getIntfromConfInt before logging, so both sides of the log entry are
        // Integers.
        if (cfgDev.setQueryRetrieveLimit(convertIntToConfint(dicomConf.getQueryRetrieveLimit()))) {
            toDo.add(ToDo.STORESCPRESTART);
            final Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getQueryRetrieveLimit());
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_QUERYRETRIEVELIMIT, oldConfValue, dicomConf.getQueryRetrieveLimit());
        }

        if (cfgDev.setSendTimeout(convertIntToConfint(dicomConf.getSendTimeout()))) {
            toDo.add(ToDo.STORESCPRESTART);
            final Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getSendTimeout());
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_SENDTIMEOUT, oldConfValue, dicomConf.getSendTimeout());
        }

        if (cfgDev.setReceiveTimeout(convertIntToConfint(dicomConf.getReceiveTimeout()))) {
            toDo.add(ToDo.STORESCPRESTART);
            final Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getReceiveTimeout());
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_RECEIVETIMEOUT, oldConfValue, dicomConf.getReceiveTimeout());
        }

        if (cfgDev.setConnectionTimeout(convertIntToConfint(dicomConf.getConnectionTimeout()))) {
            toDo.add(ToDo.STORESCPRESTART);
            final Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getConnectionTimeout());
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_CONNTIMEOUT, oldConfValue, dicomConf.getConnectionTimeout());
        }

        if (cfgDev.setWaitTimeout(convertIntToConfint(dicomConf.getWaitTimeout()))) {
            toDo.add(ToDo.STORESCPRESTART);
            final Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getWaitTimeout());
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_WAITTIMEOUT, oldConfValue, dicomConf.getWaitTimeout());
        }

        if (cfgDev.setSendingUpdates(DeviceConfig.DcBool.toDcBool(dicomConf.getSendingUpdates()))) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_SENDUPDATES, oldConfig.getSendingUpdates().toBoolean(),
                    dicomConf.getSendingUpdates());
        }

        // Keep-alive between studies queues a taskd restart instead of a storescp restart.
        if (cfgDev.setKeepAliveBetweenStudies(DeviceConfig.DcBool.toDcBool(dicomConf.getKeepAliveBetweenStudies()))) {
            toDo.add(ToDo.TASKDRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_HEARTBEAT, oldConfig.getKeepAliveBetweenStudies().toBoolean(),
                    dicomConf.getKeepAliveBetweenStudies());
        }

        if (cfgDev.setPropagateDelete(DeviceConfig.PropagateDeleteFlag.getValueForBoolean(dicomConf.getPropagateDelete()))) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_PROPAGATEDELETE, oldConfig.getPropagateDelete().toBoolean(),
                    dicomConf.getPropagateDelete());
        }

        // Hard edit is stored by its toString form, or null when unset.
        final String hardEditSetting = dicomConf.getHardEdit() == null ? null : dicomConf.getHardEdit().toString();
        if (cfgDev.setHardEdit(hardEditSetting)) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_HARDEDIT, oldConfig.getHardEdit(), hardEditSetting);
        }

        if (cfgDev.setTimeZone(dicomConf.getTimeZone())) {
            toDo.add(ToDo.STORESCPRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_TIMEZONE, oldConfig.getTimeZone(), dicomConf.getTimeZone());
        }

        if (cfgDev.setCDWriterFlag(DeviceConfig.DcBool.toDcBool(dicomConf.getCdWriter()))) {
            toDo.add(ToDo.TASKDRESTART);
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_CDWRITER, oldConfig.getCDWriterFlag().toBoolean(), dicomConf.getCdWriter());
        }

        // Pass-job-info changes are logged but queue no restart.
        if (cfgDev.setPassJobInfoFlag(DeviceConfig.DcBool.toDcBool(dicomConf.getPassJobInfo()))) {
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_PASSJOBINFO, oldConfig.getPassJobInfoFlag().toBoolean(),
                    dicomConf.getPassJobInfo());
        }

        if (cfgDev.setMigrationMode(dicomConf.getMigrationMode())) {
            event.appendChangedValue(ChangedValueKey.DICOMDEVICE_PROCESSMODE, oldConfig.getMigrationMode(), dicomConf.getMigrationMode());
        }
        // The config is saved once, after all setters, so every change above is written together.
        cfgDev.save();
    }

    /**
     * Keeps DICOM_VAR/devices/<id>.lst in step with the model's SOP classes. New content goes to a
     * .tmp file first and replaces the real file only when it differs, so an unchanged list causes
     * no restart. A null SOP list removes the file.
     */
    private void saveSopClassList() throws UserlandException {
        // Phase 1: Write supplied file

        final String sopClassListFile = IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device.getId() + ".lst";

        if (device.getSopClasses() != null) {
            final File scFile = new File(sopClassListFile);
            final File tmpFile = new File(sopClassListFile + ".tmp");
            // try-with-resources closes the writer before phase 2, so the comparison sees the
            // complete temporary file.
            try (FileWriter fw = new FileWriter(tmpFile)) {

                // Header lines start with "#" and carry localized text plus the device id.
                fw.write("#\n# " + LocalizedMessage.getCompoundMessage("JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED",
                        new Format[] { null }, new Object[] { device.getId() }, true) + "\n");
                fw.write("#\n# " + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_GENERATE_FILE") + "\n");
                fw.write("# " + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI") + "\n#\n");

                for (final DeviceSopClass sop : device.getSopClasses()) {
                    // Each entry is written as trimmed uid, ":", trimmed name, one per line; uid
                    // "1.2.3 " with name " CT" becomes "1.2.3:CT".
                    fw.write(sop.getUid().trim());
                    fw.write(':');
                    fw.write(sop.getName().trim());
                    fw.write('\n');
                }
            } catch (final IOException e) {
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_SAVE_SOP");
                throw LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId, messageToUser + " " + e.getMessage(),
                        messageToUser);
            }

            // Phase 2: compare
            try {
                // Identical files mean no change: only the temporary file is removed. Otherwise
                // the temporary file is renamed over the real one and a storescp restart is
                // queued.
                if (Helper.filesAreIdentical(scFile, tmpFile)) {
                    tmpFile.delete(); // delete temporary file;
                } else {
                    Helper.renameToNotThrowsException(tmpFile, scFile);
                    toDo.add(ToDo.STORESCPRESTART);
                    // The change text is recorded only for edit events.
                    if (EventType.EDIT_DEVICE.equals(event.getType())) {
                        event.appendChangedValueText("SOP classes changed");
                    }
                }
            } catch (final IOException e) {
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_SAVE_SOP");
                throw LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId, messageToUser + " filesAreIdentical:"
                        + e.getMessage(), messageToUser);
            }
        } else {
            // SOP List was invalidated
            final File f = new File(sopClassListFile);
            // The restart is queued only when a file actually existed to be removed.
            if (f.exists()) {
                f.delete();
                toDo.add(ToDo.STORESCPRESTART);
            }
        }
    }

    // saves the coercion in the proper file if it changed
    private void saveMapping(final boolean isOutBound) throws UserlandException {
        // (1) must look if file name has changed because of new AETitle
        // (device.getAeTitle() differs from oldAETitle)
        // then filename has to be changed to the newAETitle
        // (2) read old Mapping from file
        // (3) Write the new Coerce File - if the old one exists it gets
        // overwritten

        final String oldAETitle = origTarget == null ? "" : origTarget.getAe();

        // Mapping files are named DICOM_VAR/mappings/<AE title>[.out].map; for AE "CT1" the
        // outbound file is .../mappings/CT1.out.map. The old name uses the title from origTarget,
        // or "" for a new device.
        String oldName = IMEnvBase.getEnv("DICOM_VAR") + "/mappings/" + oldAETitle;
        if (isOutBound) {
            oldName += ".out";
        }
        oldName += ".map";
        final File oldFile = new File(oldName);

        // Phase 1:

        final String oldValue = DicomToolbox.getMapping(oldAETitle, isOutBound);

        // The new name is built from the model's current AE title with the same pattern.
        String newName = IMEnvBase.getEnv("DICOM_VAR") + "/mappings/" + device.getAeTitle();
        if (isOutBound) {
            newName += ".out";
        }
        newName += ".map";

        String mapping = isOutBound ? device.getDrcMappingOut() : device.getDrcMapping();

        // After an AE title change, an existing file under the old title is renamed to the new
        // name, so the mapping follows the device.
        if (!oldAETitle.equals(device.getAeTitle()) && oldFile.exists()) {
            Helper.renameToNotThrowsException(oldFile, new File(newName));
        }

        final File newFile = new File(newName);

        // Phase 2:
        if (oldValue.trim().equals(mapping)) {
            if (!newFile.exists()) {
                Helper.writeTextFile(newName, mapping);
            }
        } else {
            // An empty mapping is passed to writeTextFile as null.
            if ("".equals(mapping)) {
                mapping = null;
            }

            Helper.writeTextFile(newName, mapping);
            if (EventType.EDIT_DEVICE.equals(event.getType())) {
                event.appendChangedValueText("Coercion changed");
            }
            // A changed mapping always queues a storescp restart; the change text is recorded only
            // for edit events.
            toDo.add(ToDo.STORESCPRESTART);
        }
    }

    /**
     * Runs only for CHILD, MEDIA_CREATOR and PARENT devices and does nothing for other types. For
     * edit events it first rebuilds the previous device from origTarget and logs changes to the
     * redirect URL, default protocol and IP list.
     */
    private void saveLocalIPs() throws DeviceSettingException {

        if (DeviceType.CHILD.equals(device.getType()) || DeviceType.MEDIA_CREATOR.equals(device.getType()) || DeviceType.PARENT.equals(device.getType())) {
            if (EventType.EDIT_DEVICE.equals(event.getType())) {
                final DicomDevice oldChildDevice = (DicomDevice) getDeviceByTarget(origTarget);
                LogToolbox.appendIfChangedValue(event,ChangedValueKey.DICOMDEVICE_REDIRECTURL,oldChildDevice.getRedirUrl(),device.getRedirUrl());
                LogToolbox.appendIfChangedValue(event,ChangedValueKey.DICOMDEVICE_DEFAULTREDIRECTIONRULE,oldChildDevice.getRedirProt(),device.getRedirProt());
                LogToolbox.appendIfChangedValue(event,ChangedValueKey.DICOMDEVICE_REDIRECT_IPS,oldChildDevice.getRestOfConfig(),device.getRestOfConfig());
            }

            String host = device.getRedirUrl();
            // An empty redirect host counts as none, so no "# Host:" line is written.
            if ("".equals(host)) {
                host = null;
            }

            /*
             * Write the redirect host and the rest of the config back to the
             * file
             */
            final String restOfConfig = device.getRestOfConfig();
            // The file starts with "# ServerLocal: false", then an optional "# Host: <host>" line,
            // then the rest of the config verbatim. It is written to
            // DICOM_VAR/devices/<id>_localIPs.cfg.
            final StringBuffer config = new StringBuffer();
            config.append("# ServerLocal: false\n");
            if (host != null) {
                config.append("# Host: " + host + "\n");
            }
            config.append(restOfConfig);
            // The devices directory is created first if it is missing, so the write below has a
            // place to go.
            final File dir = new File(IMEnvBase.getEnv("DICOM_VAR") + "/devices");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Helper.writeTextFile(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device.getId() + "_localIPs.cfg",
                    config.toString());
            // The redirect configuration is reloaded right after the file is written.
            RedirectToolbox.readConfig(); // now tell redirect tool that we
                                          // have a
            // new redirect configuration

            final String defRedirProt = device.getRedirProt();

            // defaultRedirectProtocol in <id>.cfg is rewritten only when it differs from the
            // current value, and the redirect config is then reloaded again.
            if (!DicomToolbox.getDefaultRedirProtocol(device.getId()).equals(defRedirProt)) {
                IMProperties.setValueInFile(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device.getId() + ".cfg",
                        "defaultRedirectProtocol", defRedirProt);
                RedirectToolbox.readConfig(); // now tell redirect tool that we
                                              // have a new redirect
                                              // configuration
            }
        }

    }

    /**
     * Deleting a DICOM device needs no extra work here.
     */
    @Override
    public void onDelete(final Session session, final String deviceId) throws UserlandException {
        // SKIP
    }

    /**
     * Turns an optional Integer into the int form the DeviceConfig setters take. null becomes
     * -256, and any other value passes through unchanged, so 30 stays 30.
     */
    static int convertIntToConfint(final Integer value) {
        int val = -256;
        if (value != null) {
            val = value;
        }
        return val;
    }

    /**
     * Problems are added to the error list rather than thrown. The AE collision check runs unless
     * the device asks to ignore AE conflicts, and a collision adds a warning that names the other
     * device's id.
     */
    @Override
    protected void validate(final ErrorList<DeviceValidationElement> errors, final boolean addNew) throws UserlandException {
        super.validate(errors, addNew);
        // check AETitle conflicts, Coercion and coercionOut
        if (!device.isIgnoreAEConflict()) {
            // The device's own id is passed along with its AE title for the collision lookup.
            final String collDevId = DicomToolbox.getCollidingAe(device.getAeTitle(), device.getId());
            if (collDevId != null) {
                Helper.DEBUG("colliding AETitle found, device id: " + collDevId);
                final String message = LocalizedMessage.getCompoundMessage("WARNING_DICOMTOOLBOX_AETITLE_EXISTS",
                        new Format[]{null}, new Object[]{collDevId}, true);
                errors.add(DeviceValidationElement.AETITLE, message);
            }
        }
        // isSyntaxOK returns null for a valid mapping and otherwise a message, which is appended
        // to the localized syntax error. Inbound errors are filed under COERCION and outbound
        // errors under COERCIONOUT; a null mapping is not checked.
        if (device.getDrcMapping() != null) {
            final String result = DicomToolbox.isSyntaxOK(device.getDrcMapping());
            if (result != null) {
                final String message = LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX") + ": " + result;
                errors.add(DeviceValidationElement.COERCION, message);
            }
        }
        if (device.getDrcMappingOut() != null) {
            final String result = DicomToolbox.isSyntaxOK(device.getDrcMappingOut());
            if (result != null) {
                final String message = LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX") + ": " + result;
                errors.add(DeviceValidationElement.COERCIONOUT, message);
            }
        }
    }

}
