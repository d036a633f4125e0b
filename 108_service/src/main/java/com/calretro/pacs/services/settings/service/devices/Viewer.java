/*
 * Keeps a viewer device's station id in step with its stored target, where the station id serves
 * as both the target's workstation id and its AE title. The two data-copy overrides move the
 * station id each way between device and target. prepare checks a new station id as an AE title
 * and rejects one that another device of the same type already holds. setChangedValues logs any
 * change to that AE title.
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
    
    protected Viewer(){
        
    }
    
    protected Viewer(final ViewerDevice device, final String userId, final String sessionId) {
    	super(device, userId, sessionId);
	}

	@Override
    protected ViewerDevice newDevice(final DeviceType type) {
        return new ViewerDevice();
    }

    @Override
    protected void setDeviceData(final ViewerDevice device, final TargetEntity target) throws DeviceSettingException {
        super.setDeviceData(device, target);

        device.setStationId(target.getWorkstationId());
    }
    
    @Override
    public void setTargetData(final TargetEntity target) throws DeviceSettingException {
        super.setTargetData(target);
        target.setWorkstationId(device.getStationId());
    }
    
    @Override
    protected void prepare() throws SQLException, UserlandException {
    	String parAET = device.getStationId();
    	String dbAETitle = "";
    	// Reads the stored target for this device; if there is none, dbAETitle stays empty, so the
    	// checks below always run.
    	TargetEntity dbTarget = (TargetEntity) DevicesToolbox.targetManager.getEntityById(device.getId());
    	if (dbTarget != null) {
    		dbAETitle = dbTarget.getAe();
		}
    	String fieldDisplay = "Workstation ID";
    	
		/**
		 * The AE Title should be exactly equal to the workstation ID
		 */
		if (!"".equals(dbAETitle) && parAET.equals(dbAETitle)) {
			// A non-empty stored AE equal to the station id is unchanged, so the checks are
			// skipped and the device cannot clash with its own AE.
			return;
		}
		try {
			// The converted value replaces parAET, so the lookup below uses it; a conversion
			// failure becomes a format error naming the field.
			parAET = DeviceConfig.convert2AE(parAET, fieldDisplay, false);
		} catch (final IMException imEx) {
			throw createAeFormatException(userId, sessionId, device.getId(), dbAETitle, parAET, imEx.getMessage(), fieldDisplay);
		}
		// A non-null id means the AE is already taken by a device of this type code.
		String devIdTmp = DicomToolbox.getId4Ae(parAET, device.getType().getCodeStr());
		if (devIdTmp != null) {
			throw createAeExistsException(userId, sessionId, device.getId(), dbAETitle, parAET, devIdTmp, fieldDisplay);
		}
    }

    @Override
    protected void setChangedValues() throws UserlandException {
        super.setChangedValues();
        // The old AE is compared with the station id because a viewer's station id is its AE
        // title.
        LogToolbox.appendIfChangedValue(
                event, ChangedValueKey.DEVICE_AETITLE, origTarget.getAe(),device.getStationId());
    }

    /**
     * Deleting a viewer does nothing here.
     */
    @Override
    public void onDelete(final Session session, final String id) throws UserlandException {

    }
}
