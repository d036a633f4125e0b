package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.GcpStorageBucketDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

public class GcpStorageBucket extends Device<GcpStorageBucketDevice> {
    
    protected GcpStorageBucket() {
        super();
    }
    
    public GcpStorageBucket(GcpStorageBucketDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }

    @Override
    protected GcpStorageBucketDevice newDevice(DeviceType type) {
        return new GcpStorageBucketDevice();
    }
    
    @Override
    protected void onDelete(Session session, String deviceId) throws UserlandException {}
    
    @Override
    protected void setDeviceData(GcpStorageBucketDevice device, TargetEntity target) throws DeviceSettingException{
        super.setDeviceData(device, target);
        
        // The outer catch turns read failures into a DeviceSettingException. The inner catch makes
        // a missing file mean no stored settings, leaving the device as the base class filled it.
        try {
            IMProperties prp = new IMProperties();
            try {
                prp.recReadEx(getConfigFile(device.getId()).toFile());
                
                // Each key is copied only when present, so an absent key keeps the device's
                // existing value. These property names must match the ones written in
                // saveNonDbChanges.
                String clientId = prp.getProperty("ClientID");
                if (clientId != null) {
                    device.setClientId(clientId);
                }
                
                String clientEmail = prp.getProperty("ClientEmail");
                if (clientEmail != null) {
                    device.setClientEmail(clientEmail);
                }
                
                String projectId = prp.getProperty("ProjectID");
                if (projectId != null) {
                    device.setProjectId(projectId);
                }
                
                String bucketName = prp.getProperty("BucketName");
                if (bucketName != null) {
                    device.setBucketName(bucketName);
                }
                
                String privateKey = prp.getProperty("PrivateKey");
                if (privateKey != null) {
                    device.setPrivateKey(privateKey);
                }
                
                String privateKeyId = prp.getProperty("PrivateKeyID");
                if (privateKeyId != null) {
                    device.setPrivateKeyId(privateKeyId);
                }
            } catch (FileNotFoundException e) {}
        } catch (IOException e) {
            throw new DeviceSettingException("Loading GcpStorageBucket settings failed", "Loading cloud settings for " + device.getId() + " failed");
        }
        
        // Services load even when the file is missing, but not after a read failure, since the
        // exception leaves the method first. They are copied into a new HashSet.
        device.setServices( new HashSet<>( BaseServiceDeviceManager.getServicesFor(device.getId()) ) );
    }
    
    @Override
    protected void saveNonDbChanges() throws DeviceSettingException, UserlandException {
        // The base save runs first, so its failures stop the method before the file is touched.
        super.saveNonDbChanges();
        
        try {
            // Only non-null fields are written, so a field cleared to null is dropped from the
            // file on the next save.
            IMProperties prp = new IMProperties();
            
            if (device.getClientId() != null) {
                prp.setProperty("ClientID", device.getClientId());
            }
            
            if (device.getClientEmail() != null) {
                prp.setProperty("ClientEmail", device.getClientEmail());
            }
            
            if (device.getProjectId() != null) {
                prp.setProperty("ProjectID", device.getProjectId());
            }
            
            if (device.getBucketName() != null) {
                prp.setProperty("BucketName", device.getBucketName());
            }
            
            if (device.getPrivateKey() != null) {
                prp.setProperty("PrivateKey", device.getPrivateKey());
            }
            
            if (device.getPrivateKeyId() != null) {
                prp.setProperty("PrivateKeyID", device.getPrivateKeyId());
            }
            
            Path configFile = getConfigFile(device.getId());
            // If every field is null, the file is deleted instead of written empty.
            if (prp.isEmpty()) {
                Files.deleteIfExists(configFile);
            } else {
                prp.recWrite(configFile, "# GcpStorageBucket device specific settings");
            }
        } catch (Throwable th) {
            Helper.ERRORLOG("GcpStorageBucket.saveNonDbChanges: " + th.toString());
            throw new UserlandException(th);
        }
        
        BaseServiceDeviceManager.saveServices(device, toDo, event);
    }
}
