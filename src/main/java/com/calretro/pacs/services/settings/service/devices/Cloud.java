/*
 * Loads and saves the settings of a cloud device that are kept outside the database. When device
 * data is filled in, the optional Url is read from the device's config file and its services from
 * BaseServiceDeviceManager. On save, the Url is written back, or the file is removed when there is
 * none, and then the services are saved from the inherited device.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.CloudDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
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

public class Cloud extends Device<CloudDevice> {

    protected Cloud() {
    }
    
    public Cloud(CloudDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }

    @Override
    protected CloudDevice newDevice(DeviceType type) {
        return new CloudDevice();
    }

    @Override
    protected void onDelete(Session session, String deviceId) throws UserlandException {

    }
    
    @Override
    protected void setDeviceData(CloudDevice device, TargetEntity target) throws DeviceSettingException {
        
        // Base settings are filled first, so the cloud-specific values are added on top of them.
        super.setDeviceData(device, target);
        
        try {
            IMProperties prp = new IMProperties();

            // The inner try is needed because FileNotFoundException is a subclass of IOException,
            // so a missing file is skipped while other read errors still fail.
            try {
                prp.recReadEx(getConfigFile(device.getId()).toFile());
                String url = prp.getProperty("Url");
                // With no Url key, any Url already on the device is kept.
                if(url!=null) {
                    device.setUrl(url);
                }
            }
            // a missing config file just means no cloud specific settings
            catch (FileNotFoundException ex) {}
        }
        catch (IOException ex) {
            throw new DeviceSettingException("Loading cloud settings failed", 
                    "Loading cloud settings for " + device.getId() + " failed");
        }
        // The services are copied into a new HashSet rather than shared with the manager.
        device.setServices(new HashSet<>(BaseServiceDeviceManager.getServicesFor(device.getId())));
    }

    @Override
    protected void saveNonDbChanges() throws DeviceSettingException, UserlandException {
        super.saveNonDbChanges();
        try {
            IMProperties prp = new IMProperties();

            if(device.getUrl()!=null) {
                prp.setProperty("Url", device.getUrl());
            }

            Path configFile = getConfigFile(device.getId());

            // A null Url leaves the properties empty, so the old file is deleted and a cleared Url
            // does not come back on the next load.
            if(prp.isEmpty()) {
                Files.deleteIfExists(configFile);
            }
            else {
                prp.recWrite(configFile, "# Cloud device specific settings");
            }
        }catch(Throwable th){
            Helper.ERRORLOG("Cloud.saveNonDbChanges: " + th.toString());
            throw new UserlandException(th);
        }
        BaseServiceDeviceManager.saveServices(device, toDo, event);        
    }
}
