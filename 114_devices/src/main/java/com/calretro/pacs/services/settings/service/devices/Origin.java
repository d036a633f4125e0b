/*
 * Keeps an origin device's mount-point mapping alongside its other settings. The mapping is held
 * in a MountPointMap stored apart from the database rows. It is loaded into the device when device
 * data is filled from a target, and written back when non-database changes are saved. For change
 * events it is compared with the previous mapping and the differences are added as text. Deleting
 * a device removes its mapping.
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
import com.calretro.pacs.wormhole.mounts.MountPointMap;

import mellevex.util.Helper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Origin extends Device<OriginDevice> {
    protected Origin() {
    }

    protected Origin(OriginDevice d, String userId, String sessionId) {
        super(d, userId, sessionId);
    }

    protected OriginDevice newDevice(DeviceType devType) {
        return new OriginDevice();
    }

    /**
     * Loads the base fields before the mapping, which is keyed by d.getId(). A failed load becomes
     * a DeviceSettingException that names that id.
     */
    protected void setDeviceData(OriginDevice d, TargetEntity t)
            throws DeviceSettingException {
        super.setDeviceData(d, t);
        try {
            loadMountMapping(d);
        } catch (IOException x) {
            throw new DeviceSettingException(
                    "TODO: Loading mount mapping failed (GUI)",
                    "Loading mount point mapping for " + d.getId() + " failed");
        }
    }

    protected void setChangedValues() throws UserlandException {
        super.setChangedValues();

        // Only an EDIT_DEVICE event fetches the previous device through origTarget. For any other
        // event, or when that lookup fails, the comparison starts from an empty map, so every
        // current entry is reported as an add.
        Map<String, String> oldMap = null;
        try {
            if (EventType.EDIT_DEVICE.equals(event.getType())) {
                OriginDevice oldDev = (OriginDevice) getDeviceByTarget(origTarget);
                oldMap = oldDev.getMountMap();
            }
        } catch (DeviceSettingException s) {
            // no previous mapping available; compare against an empty one
        }

        if (oldMap == null)
            oldMap = new HashMap<String, String>();

        String str = compareMountMapping(oldMap);
        if (!str.isEmpty()) {
            // Nothing is appended when the mappings are equal.
            event.appendChangedValueText(ChangedValueKey.ORIGINDEVICE_MOUNTMAPPING.getLogKey() + "=" + str);
        }
    }

    /**
     * Logs and wraps both IOException and any other Throwable in UserlandException, so callers
     * only have to handle that one type.
     */
    protected void saveNonDbChanges() throws UserlandException {
        try {
            saveMountMapping();
        } catch (IOException x) {
            Helper.ERRORLOG("Origin.saveNonDbChanges: " + x.toString());
            throw new UserlandException(x);
        } catch (Throwable f) {
            Helper.ERRORLOG("Origin.saveNonDbChanges: " + f.toString());
            throw new UserlandException("hajjaj");
        }
    }

    private void loadMountMapping(OriginDevice d) throws IOException {
        MountPointMap mpMap = new MountPointMap(d.getId());
        mpMap.load();
        d.setMountMap(mpMap);
    }

    private void saveMountMapping() throws IOException {
        Map<String, String> map = device.getMountMap();
        // With no mapping set, nothing is written and any stored mapping is left untouched.
        if (map == null) {
            Helper.DEBUG("Origin", "saveMountMapping mapping is null");
            return;
        }
        MountPointMap mpMap = new MountPointMap(device.getId());
        mpMap.putAll(map);
        mpMap.save();
    }

    protected void prepare() throws SQLException, UserlandException {
        super.prepare();
        // Queues regeneration of the origin map after the base class has prepared its own work.
        toDo.add(ToDo.GENORIGINMAP);
    }

    /**
     * Expects the device's mount map to be non-null. With old {a:x, b:y} and new {b:z, c:w}, keys
     * are visited in the order a, b, c, giving "delete 'a',change 'b':'y'->'z',add 'c'->'w'".
     */
    private String compareMountMapping(Map<String, String> oldMap) {
        Map<String, String> newMap = device.getMountMap();
        // A TreeSet merges the keys of both maps and sorts them, so the output order is stable.
        Set<String> allKeys = new TreeSet<String>();
        allKeys.addAll(oldMap.keySet());
        allKeys.addAll(newMap.keySet());

        StringBuilder sb = new StringBuilder(256);
        for (String key : allKeys) {
            String oldVal = oldMap.get(key);
            String newVal = newMap.get(key);
            if (oldVal == null) {
                if (newVal != null)
                    sb.append(",add '" + key + "'->'" + newVal + "'");
            } else if (newVal == null) {
                sb.append(",delete '" + key + "'");
            } else if (!oldVal.equals(newVal))
                sb.append(",change " + "'" + key + "'" + ":" + "'" + oldVal +
                        "'->" + "'" + newVal + "'");
        }
        // strip the leading comma
        return sb.isEmpty() ? "" : sb.substring(1);
    }

    /**
     * Removes the stored mapping for devId. Only an IOException is ignored, so other failures
     * still reach the caller.
     */
    public void onDelete(Session s, String devId) throws UserlandException {
        try {
            new MountPointMap(devId).delete();
        } catch (IOException x) {
            // a missing mapping file is not an error on delete
        }
    }
}
