/*
 * Loads and saves the settings of a cloud DICOM store device. These are keyed properties in a
 * per-device config file, plus inbound and outbound coercion text files, and after them the
 * device's services. setDeviceData fills the device from these files once the base class has
 * loaded its own data. saveNonDbChanges runs the base save first, writes the files back, then
 * stores the services through BaseServiceDeviceManager. Both sides use the inherited config paths
 * keyed by the device id, with ".out" appended to the id for the outbound coercion file.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.GcpDicomStoreDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

public class GcpDicomStore extends Device<GcpDicomStoreDevice> {

	
	protected GcpDicomStore() {
	}

	public GcpDicomStore(GcpDicomStoreDevice device, String userId, String sessionId) {
		super(device, userId, sessionId);
	}

	
	@Override
	protected GcpDicomStoreDevice newDevice(DeviceType type) {
		// The type argument is ignored, so this always yields a GcpDicomStoreDevice.
		return new GcpDicomStoreDevice();
	}

	
	@Override
	protected void onDelete(Session session, String deviceId) throws UserlandException {
		
	}
	
	
	@Override
	protected void setDeviceData(GcpDicomStoreDevice device, TargetEntity target) throws DeviceSettingException {
		// super stuff
		super.setDeviceData(device, target);
		
		try {
			IMProperties prp = new IMProperties();
			// A missing config file ends this block silently, so the coercion files are then not
			// read either. The services below still load. Any other IOException becomes a
			// DeviceSettingException.
			try {
				Path cfg = getConfigFile(device.getId());
				prp.recReadEx(cfg.toFile());
				
				// Each key is copied only when present, so an absent key leaves the device's
				// current value in place.
				String dcId = prp.getProperty("ClientID");
				if (dcId != null)
					device.setClientId(dcId);
				
				String ce = prp.getProperty("ClientEmail");
				if(ce != null)
					device.setClientEmail(ce);
				
				String pi = prp.getProperty("ProjectID");
				if(pi != null)
					device.setProjectId(pi);
				
				
				String cr = prp.getProperty("CloudRegion");
				if(cr != null)
					device.setCloudRegion(cr);
				
				String dsi = prp.getProperty("DataSetID");
				if(dsi != null)
					device.setDatasetId(dsi);
				
				String dsi2 = prp.getProperty("DicomStoreID");
				if(dsi2 != null)
					device.setDicomStoreId(dsi2);
				
				String iats = prp.getProperty("AsIsTransferSyntaxes");
				if(iats != null)
					device.setAsIsTransferSyntax(iats);
				
				String pts = prp.getProperty("PreferredTransferSyntax");
				if(pts != null)
					device.setPreferredTransferSyntax(pts);

				String pk = prp.getProperty("PrivateKey");
				if(pk != null)
					device.setPrivateKey(pk);
				
				String pki = prp.getProperty("PrivateKeyID");
				if(pki != null)
					device.setPrivateKeyId(pki);
				
				// Read coercion files
				String inBoundContent = readContentOfCoercionFile(getConfigFileOfDeviceCoercion(device.getId()));
				if (inBoundContent != null) {
					device.setDrcMapping(inBoundContent);
				}
				// For a device id "gcp1" the outbound mapping comes from the coercion path built
				// for "gcp1.out", kept apart from the inbound one.
				String outBoundContent = readContentOfCoercionFile(getConfigFileOfDeviceCoercion(device.getId()+".out"));
				if (outBoundContent != null) {
					device.setDrcMappingOut(outBoundContent);
				}
				
				
			} catch (FileNotFoundException e) {
				// no settings
			}
		} catch (IOException e) {
			throw new DeviceSettingException("Loading GcpDicomStore settings failed","Loading cloud settings for "+device.getId()+" failed");
		}
		
		// parse services
		device.setServices(new HashSet<>(BaseServiceDeviceManager.getServicesFor(device.getId())));
	}

	

	@Override
	protected void saveNonDbChanges() throws DeviceSettingException, UserlandException {
		super.saveNonDbChanges();
		
		try {
			IMProperties prp = new IMProperties();
			
			
			// Null fields are left out of the file. The key names here must match those read in
			// setDeviceData, or values will not load back.
			if(device.getClientId() != null)
				prp.setProperty("ClientID", device.getClientId());
			
			if(device.getClientEmail() != null)
				prp.setProperty("ClientEmail", device.getClientEmail());
			
			if(device.getProjectId() != null)
				prp.setProperty("ProjectID", device.getProjectId());
			
			if(device.getCloudRegion() != null)
				prp.setProperty("CloudRegion", device.getCloudRegion());
			
			if(device.getDatasetId() != null)
				prp.setProperty("DataSetID", device.getDatasetId());
			
			if(device.getDiocmStoreId() != null)
				prp.setProperty("DicomStoreID", device.getDiocmStoreId());
			
			if(device.getAsIsTransferSyntax() != null)
				prp.setProperty("AsIsTransferSyntaxes", device.getAsIsTransferSyntax());
			
			if(device.getPreferredTransferSyntax() != null)
				prp.setProperty("PreferredTransferSyntax", device.getPreferredTransferSyntax());
			
			if(device.getPrivateKey() != null)
				prp.setProperty("PrivateKey", device.getPrivateKey());
			
			if(device.getPrivateKeyId() != null)
				prp.setProperty("PrivateKeyID", device.getPrivateKeyId());
			
			Path cfg = getConfigFile(device.getId());
			// When every field is null, the file is deleted rather than written empty, so a later
			// load finds no file and keeps the defaults.
			if (prp.isEmpty()) {
				Files.deleteIfExists(cfg);
			} else {
				prp.recWrite(cfg, "# GcpDicomStore device specific settings");
			}
			
			saveCoercionForGcpDicomStoreDevice(device.getId(), device.getDrcMapping(), device.getDrcMappingOut());
			
		}catch (Throwable th) {
			Helper.ERRORLOG("GcpDicomStore.saveNonDbChanges: " + th.toString());
			throw new UserlandException(th);
		}
		
		BaseServiceDeviceManager.saveServices(device, toDo, event);
	}
	
	
	public void saveCoercionForGcpDicomStoreDevice(String deviceId, String deviceCoercionInbound,
			String deviceCoercionOutbound) {
		
		// Only an exact empty string skips the write, so an existing coercion file stays as it was
		// rather than being cleared.
		if (!"".equals(deviceCoercionInbound)) {
			Path path = getConfigFileOfDeviceCoercion(deviceId);
			Helper.writeTextFile(path.toString(), deviceCoercionInbound);
		}

		if (!"".equals(deviceCoercionOutbound)) {
			Path path = getConfigFileOfDeviceCoercion(deviceId + ".out");
			Helper.writeTextFile(path.toString(), deviceCoercionOutbound);
		}
	}

	/**
	 * Returns null when the file is absent, which callers take as no mapping to set. Otherwise the
	 * whole file is read as UTF-8.
	 */
	public 	String readContentOfCoercionFile(Path filePath) throws IOException {
		
		if(!Files.exists(filePath))
			return null;
		
		return Files.readString(filePath, StandardCharsets.UTF_8);
	}
	
}
