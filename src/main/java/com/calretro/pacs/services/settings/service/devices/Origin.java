/*
 * Origin-device settings handler that adds two file-backed pieces of state to the generic Device
 * workflow: a mount-name-to-path map kept through MountPointMap and a per-device properties file
 * holding the service user. Loading fills both into the OriginDevice after the base data is set.
 * Saving writes them back, prepare queues the origin map regeneration task, and setChangedValues
 * adds readable change text to the event. onDelete removes both stores for a device id.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.wormhole.mounts.MountPointMap;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Origin extends Device<OriginDevice> {

    protected Origin() {
        super();
    }

    protected Origin(OriginDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }

    @Override
    protected OriginDevice newDevice(DeviceType type) {
        return new OriginDevice();
    }

    @Override
    protected void setDeviceData(OriginDevice device, TargetEntity target) throws DeviceSettingException {
        super.setDeviceData(device, target);

        // The mount mapping is loaded before the settings file. An IOException from either becomes
        // a DeviceSettingException, while a missing settings file is tolerated inside
        // loadOriginSettings.
        try {
            loadMountMapping(device);
            loadOriginSettings(device);
        } catch (IOException e) {
            throw new DeviceSettingException(
                "TODO: Loading mount mapping failed (GUI)",
                "Loading mount point mapping for " + device.getId() + " failed");
        }
    }

    @Override
    protected void setChangedValues() throws UserlandException {
        super.setChangedValues();

        Map<String, String> origMountMapping = null;
        String serviceUser = null;
        // Only an edit has earlier values, rebuilt from origTarget for comparison. For other event
        // types, or when that rebuild throws and the exception is swallowed, both stay null.
        try {
            if (EventType.EDIT_DEVICE.equals(event.getType())) {
                OriginDevice origDevice = (OriginDevice)getDeviceByTarget(origTarget);
                origMountMapping = origDevice.getMountMap();
                serviceUser = origDevice.getServiceUser();
            }
        } catch (DeviceSettingException e) { // ignore this
        }

        // With an empty original map, compareMountMapping reports every current entry as an add.
        if (origMountMapping == null) {
            origMountMapping = new HashMap<>();
        }
        String logMsg = compareMountMapping(origMountMapping);
        if (!logMsg.isEmpty()) {
            event.appendChangedValueText(ChangedValueKey.ORIGINDEVICE_MOUNTMAPPING.getLogKey()
                                         + "=" + logMsg);
        }
        // The old service user is null outside a successful edit lookup.
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.WEBSERVICEDEVICE_DEFAULTUSER,
                                        serviceUser, device.getServiceUser());
    }

    @Override
    protected void saveNonDbChanges() throws UserlandException {
        // Catching Throwable means any failure, runtime errors included, is logged and rethrown as
        // UserlandException. The mount map is written first, so a failure while saving settings
        // leaves the new mapping already on disk.
        try {
            saveMountMapping(device);
            saveOriginSettings(device);
        } catch (Throwable th) {
            Helper.ERRORLOG("Origin.saveNonDbChanges: " + th.toString());
            throw new UserlandException(th);
        }
    }

    // Origin specific settings

    public static Path getConfigFile(String deviceId) {
        // Example: with DICOM_VAR resolving to /var/dicom and id ORIG1, this gives
        // /var/dicom/devices/ORIG1.cfg.
        return Paths
            .get(IMEnvBase.getEnv("DICOM_VAR"))
            .resolve("devices")
            .resolve(deviceId + ".cfg");
    }

    private static void loadOriginSettings(OriginDevice origin) throws IOException {
        IMProperties prp = new IMProperties();
        // A missing file leaves the device's service user unchanged; other I/O errors propagate to
        // setDeviceData.
        try {
            prp.recReadEx(getConfigFile(origin.getId()).toFile());
            String serviceUser = prp.getProperty("ServiceUser");
            if (serviceUser != null) {
                origin.setServiceUser(serviceUser);
            }
        } catch (FileNotFoundException fnf) {
            // nothing to do here!
        }
    }

    private static void saveOriginSettings(OriginDevice origin) throws IOException {
        IMProperties prp = new IMProperties();
        if (origin.getServiceUser() != null)
            prp.setProperty("ServiceUser", origin.getServiceUser());

        Path configFile = getConfigFile(origin.getId());
        // Without a service user the properties stay empty, so the file is removed instead of
        // being written with no entries.
        if (prp.isEmpty()) {
            Files.deleteIfExists(configFile);
        } else {
            prp.recWrite(configFile, "# Origin device specific settings");
        }
    }

    private static void loadMountMapping(OriginDevice origin) throws IOException {
        MountPointMap map = new MountPointMap(origin.getId());
        map.load();
        origin.setMountMap(map);
    }

    private static void saveMountMapping(OriginDevice origin) throws IOException {
        Map<String, String> mountMap = origin.getMountMap();
        // A null map means no mapping is available, and the stored mapping is left untouched
        // rather than cleared.
        if (mountMap == null) {
            Helper.DEBUG("Origin", "saveMountMapping mapping is null");
            return;
        }
        MountPointMap map = new MountPointMap(origin.getId());
        map.putAll(mountMap);
        map.save();
    }

    @Override
    protected void prepare() throws SQLException, UserlandException {
        super.prepare();
        // Every origin save adds GENORIGINMAP to the base tasks.
        toDo.add(ToDo.GENORIGINMAP);
    }

    /**
     * Compare two Maps describing the Mount Name to Path associations and return a comma
     * separated list of "add" "delete" and "change" symbolic change descriptions.
     *
     * @param origMapping The mount to target dir mapping before the edit
     * @return The human readable comma separated list of changes, or "" if nothing changed
     */
    private String compareMountMapping(Map<String, String> origMapping) {

        // New mount point mapping in edited device
        Map<String, String> newMapping = ((OriginDevice)device).getMountMap();

        // Collect all relevant mount point names
        Set<String> allNames = new TreeSet<>();
        // The TreeSet merges the keys of both maps without duplicates and sorts them, so the log
        // lists changes in name order.
        allNames.addAll(origMapping.keySet());
        allNames.addAll(newMapping.keySet());

        // Compare all relevant mount point names
        StringBuilder logMsg = new StringBuilder(256);
        for (String name : allNames) {
            String origValue = origMapping.get(name);
            String newValue = newMapping.get(name);

            // Example: orig {a:/x, b:/y} and new {b:/z, c:/w} yield "delete 'a',change
            // 'b':'/y'->'/z',add 'c'->'/w'". A name present in neither map with a value is
            // skipped.
            if (origValue == null) {
                if (newValue != null) {
                    logMsg.append(",add '" + name + "'->'" + newValue + "'");
                }
            } else if (newValue == null) {
                logMsg.append(",delete '" + name + "'");
            } else if (!origValue.equals(newValue)) {
                logMsg.append(",change '" + name + "':'" + origValue + "'->'" + newValue + "'");
            }
        }
        // Each entry starts with a comma, so substring(1) drops only the leading one.
        return logMsg.isEmpty() ? "" : logMsg.substring(1);
    }

    @Override
    public void onDelete(Session session, String deviceId) throws UserlandException {
        try {
            // Both the mount mapping and the settings file are removed. deleteIfExists makes a
            // missing settings file harmless, and any I/O error is rethrown as UserlandException.
            new MountPointMap(deviceId).delete();
            Files.deleteIfExists(getConfigFile(deviceId));
        } catch (IOException e) {
            throw new UserlandException(e);
        }
    }
}
