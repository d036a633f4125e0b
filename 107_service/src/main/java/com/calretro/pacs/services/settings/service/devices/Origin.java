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

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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
        // The mapping loads before the settings file. Any IOException from either becomes a
        // DeviceSettingException, but a missing settings file is swallowed in loadOriginSettings
        // and only leaves the service user unset.
        try {
            loadMountMapping(device);
            loadOriginSettings(device);
        } catch (IOException e) {
            throw new DeviceSettingException("TODO: Loading mount mapping failed (GUI)", "Loading mount point mapping for " + device.getId() + " failed");
        }
    }

    @Override
    protected void setChangedValues() throws UserlandException {
        super.setChangedValues();
        
        // Both stay null for any event type other than EDIT_DEVICE, or when the original cannot be
        // loaded. In that case every current mapping is logged as added and the service user is
        // compared against null.
        Map<String, String> origMountMapping = null;
        String  serviceUser     = null;
        try {
            if (EventType.EDIT_DEVICE.equals(event.getType())) {
                // The baseline comes from origTarget, while compareMountMapping reads the values
                // being saved from device.
                OriginDevice origDevice = (OriginDevice)getDeviceByTarget(origTarget);
                origMountMapping = origDevice.getMountMap();
                serviceUser      = origDevice.getServiceUser();
            }
        } catch (DeviceSettingException ex) {}
        
        // An empty baseline lets compareMountMapping treat every current entry as an addition
        // instead of failing on null.
        if (origMountMapping == null) origMountMapping = new HashMap<>();
        
        String logMsg = compareMountMapping(origMountMapping);
        // The entry is the mapping log key, then "=", then the diff list, for example "delete
        // 'a',add 'c'->'w'". Nothing is appended when no mapping changed.
        if (!logMsg.isEmpty()) event.appendChangedValueText(ChangedValueKey.ORIGINDEVICE_MOUNTMAPPING.getLogKey() + "=" + logMsg);
       
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.WEBSERVICEDEVICE_DEFAULTUSER, serviceUser, device.getServiceUser());
    }
	
	@Override
    protected void saveNonDbChanges() throws UserlandException {
        // The mount map is written before the settings file, so a failure there skips the settings
        // file. Every Throwable is logged and rethrown wrapped in a UserlandException.
        try {
            saveMountMapping(device);
            saveOriginSettings(device);
        } catch (Throwable th) {
            Helper.ERRORLOG("Origin.saveNonDbChanges: " + th.toString());
            throw new UserlandException(th);
        }
    }
    
    /**
     * Only the ServiceUser key is read. If it is absent, the device keeps its current value. A
     * missing file is not an error, but other IOExceptions propagate to setDeviceData.
     */
    private static void loadOriginSettings(OriginDevice origin) throws IOException {
        IMProperties prp = new IMProperties();
        try {
            prp.recReadEx(getConfigFile(origin.getId()).toFile());
            
            String serviceUser = prp.getProperty("ServiceUser");
            if (serviceUser != null) {
                origin.setServiceUser(serviceUser);
            }
        } catch (FileNotFoundException e) {}
    }

    /**
     * The properties are built from scratch. When the service user is null, the file is deleted
     * rather than written empty, so a cleared value is not read back on the next load.
     */
    private static void saveOriginSettings(OriginDevice origin) throws IOException {
        IMProperties prp = new IMProperties();
        
        if (origin.getServiceUser() != null) prp.setProperty("ServiceUser", origin.getServiceUser());
        
        Path configFile = getConfigFile(origin.getId());
        if (prp.isEmpty()) {
            Files.deleteIfExists(configFile);
        } else {
            prp.recWrite(configFile, "# Origin device specific settings");
        }
    }

    /**
     * The mapping is loaded by device id and handed to the device as its mount map.
     */
    private static void loadMountMapping(OriginDevice origin) throws IOException {        
        MountPointMap map = new MountPointMap(origin.getId());
        map.load();
        
        origin.setMountMap(map);
    }

    private static void saveMountMapping(OriginDevice origin) throws IOException {
        Map<String, String> mountMap = origin.getMountMap();
        // With a null map, no MountPointMap is created or saved, so whatever is stored stays as it
        // is.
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
        toDo.add(ToDo.GENORIGINMAP);
    }


    // Describes added, deleted and changed mappings as a comma separated list
    private String compareMountMapping (Map<String, String> origMapping) {
            
        Map<String, String> newMapping = device.getMountMap();

        // The TreeSet unions the names from both maps and sorts them, so each name is checked once
        // and the log order is stable.
        Set<String> allNames = new TreeSet<>();
        allNames.addAll(origMapping.keySet());
        allNames.addAll(newMapping.keySet());

        StringBuilder logMsg = new StringBuilder(256);
        for (String name : allNames) {

            String origValue = origMapping.get(name);
            String newValue  = newMapping.get(name);

            // With orig {a->x, b->y} and new {b->z, c->w}, the checks give ",delete 'a',change
            // 'b':'y'->'z',add 'c'->'w'". A name whose value is null on both sides adds nothing.
            if (origValue == null) {
                if (newValue != null) logMsg.append(",add '" + name + "'->'" + newValue + "'");
            } else if (newValue == null) {
                logMsg.append(",delete '" + name + "'");
            } else if (!origValue.equals(newValue)) {
                logMsg.append(",change '" + name + "':'" + origValue + "'->'" + newValue + "'");
            }
        }

        // Every entry starts with a comma, so substring(1) drops the leading one. No differences
        // yields "".
        return logMsg.isEmpty() ? "" : logMsg.substring(1);
    }
    
    @Override
    public void onDelete(Session session, String deviceId) throws UserlandException {
        try {
            // deleteIfExists lets the delete succeed when the settings file was never written.
            new MountPointMap(deviceId).delete();
            Files.deleteIfExists(getConfigFile(deviceId));
        } catch (IOException e) {
            throw new UserlandException(e);
        }
    }
}
