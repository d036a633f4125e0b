package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.HashSet;

public class Replica extends Device<ReplicaDevice> {
    
    protected Replica() {
        super();
    }
    
    protected Replica(ReplicaDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }

    @Override
    protected ReplicaDevice newDevice(DeviceType type) {
        return new ReplicaDevice();
    }
    
    @Override
    protected void setDeviceData(ReplicaDevice device, TargetEntity target) throws DeviceSettingException {
        super.setDeviceData(device, target);
        
        // loadReplicaSettings ignores a missing file. Other IOExceptions become a
        // DeviceSettingException here, which also skips loading the services.
        try {
            loadReplicaSettings(device);
        } catch (IOException e) {
            throw new DeviceSettingException("Loading replica settings failed", "Loading replica settings for " + device.getId() + " failed");
        }
        
        device.setServices( new HashSet<>( BaseServiceDeviceManager.getServicesFor(device.getId()) ) );
    }
    
    @Override
    public void onDelete(Session session, String deviceId) throws UserlandException {
        try {
            // Only the settings file is removed here; deleteIfExists accepts a file that never
            // existed.
            Files.deleteIfExists(getConfigFile(deviceId));
        } catch (IOException e) {
            throw new UserlandException(e);
        }
    }
    
    @Override
    protected void prepare() throws SQLException, UserlandException {
        super.prepare();
        
        toDo.add(ToDo.REPLICARESTART);
    }
    
    @Override
    protected void setChangedValues() throws UserlandException {
        super.setChangedValues();
        // serviceUser stays null unless the event is EDIT_DEVICE and the original device loads. A
        // DeviceSettingException is ignored, so the change is then logged against null.
        String serviceUser = null;
        try {
            if (EventType.EDIT_DEVICE.equals(event.getType())) {
                ReplicaDevice origDevice = (ReplicaDevice)getDeviceByTarget(origTarget);
                serviceUser = origDevice.getServiceUser();
            }
        } catch (DeviceSettingException ex) {}        
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.WEBSERVICEDEVICE_DEFAULTUSER, serviceUser, device.getServiceUser());
    }
    
    @Override
    protected void saveNonDbChanges() throws DeviceSettingException, UserlandException {
        super.saveNonDbChanges();
        
        try {
            // Despite its name, this writes the replica's own file with the ServiceUser key that
            // loadReplicaSettings reads.
            saveOriginSettings(device);
        } catch (Throwable th) {
            Helper.ERRORLOG("Replica.saveNonDbChanges: " + th.toString());
            throw new UserlandException(th);
        }
        
        // This is reached only after the settings file was written; a failure above throws before
        // it.
        BaseServiceDeviceManager.saveServices(device, toDo, event);
    }
    
    /**
     * A missing file leaves the service user unchanged; only the ServiceUser key is used.
     */
    private static void loadReplicaSettings(ReplicaDevice replica) throws IOException {
        IMProperties prp = new IMProperties();
        try {
            prp.recReadEx(getConfigFile(replica.getId()).toFile());
            
            String serviceUser = prp.getProperty("ServiceUser");
            if (serviceUser != null) {
                replica.setServiceUser(serviceUser);
            }
        } catch (FileNotFoundException e) {}
    }

    private static void saveOriginSettings(ReplicaDevice replica) throws IOException {
        IMProperties prp = new IMProperties();
        
        // A null service user leaves the properties empty, which deletes the file below instead of
        // writing an empty one.
        if (replica.getServiceUser() != null) prp.setProperty("ServiceUser", replica.getServiceUser());
        
        Path configFile = getConfigFile(replica.getId());
        if (prp.isEmpty()) {
            Files.deleteIfExists(configFile);
        } else {
            prp.recWrite(configFile, "# Replica device specific settings");
        }
    }
}
