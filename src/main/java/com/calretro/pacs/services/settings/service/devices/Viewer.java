/*
 * Handles viewer devices, whose station ID is stored as the target's workstation ID. Before a
 * save, prepare checks the station ID as an AE title when it is new or differs from the stored AE.
 * It converts the ID to AE form and rejects it if DicomToolbox already finds a device id for it
 * under the viewer type code. On an edit, the event records the change from the stored AE to the
 * station ID.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMException;
import mellevex.jsputil.DicomToolbox;
import mellevex.util.DeviceConfig;

import java.sql.SQLException;

public class Viewer extends Device<ViewerDevice> {

    protected Viewer() {
    }

    protected Viewer(ViewerDevice device, String userId, String sessionId) {
        super(device, userId, sessionId);
    }
    
    @Override
    protected ViewerDevice newDevice(DeviceType type) {
        return new ViewerDevice();
    }

    @Override
    protected void setDeviceData(ViewerDevice device, final TargetEntity target) throws DeviceSettingException {
        super.setDeviceData(device, target); 
        device.setStationId(target.getWorkstationId());
    }
    
    @Override
    public void setTargetData(final TargetEntity target) throws DeviceSettingException {
        super.setTargetData(target);
        target.setWorkstationId(device.getStationId());
    }
    
    /**
     * A new viewer has no stored target, so dbAETitle stays empty and the check runs. An edit that
     * keeps the stored AE skips the check.
     */
    @Override
    protected void prepare() throws SQLException, UserlandException {
        String parAET = device.getStationId();
        String dbAETitle = "";
        TargetEntity dbTarget = DevicesToolbox.targetManager.getEntityById(device.getId());
        if (dbTarget != null) {
            dbAETitle = dbTarget.getAe();
        }
        final String fieldDisplay = "Workstation ID"; // do not translate
        if ("".equals(dbAETitle) || !parAET.equals(dbAETitle)) {
            try {
                // The converted value is used only for the lookup below. A conversion failure
                // becomes a format error that names the old and the new value.
                parAET = DeviceConfig.convert2AE(parAET, fieldDisplay, false); 
            } catch (IMException imEx) {
                throw createAeFormatException(userId, sessionId, device.getId(), dbAETitle, parAET, imEx.getMessage(), fieldDisplay);
            }
            String devIdTmp = DicomToolbox.getId4Ae(parAET, device.getType().getCodeStr());
            if (devIdTmp != null) {           
                throw createAeExistsException(userId, sessionId, device.getId(), dbAETitle, parAET, devIdTmp, fieldDisplay);
            }
        }
    }
    
    @Override
    protected void setChangedValues() throws UserlandException {
        super.setChangedValues();
        // Compares the stored AE with the new station ID, not with the stored workstation ID.
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_AETITLE, origTarget.getAe(), device.getStationId());
    }
    
    /**
     * There is nothing to clean up when a viewer is removed.
     */
    @Override
    public void onDelete(final Session session, final String deviceId) throws UserlandException {
        
    }
}
