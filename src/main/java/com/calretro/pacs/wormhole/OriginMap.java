/*
 * Resolves which origin device a local mount point or a study belongs to, by joining a
 * mount-to-device-id properties file with the device list from DevicesToolbox. getDeviceForStudy
 * finds the study's DICOM directory and its mount point, then hands off to getDeviceForMount. That
 * method asks the shared reader to check and load the file, then looks up the cached OriginMap.
 * Every failure along the way comes out as a WormholeException carrying the mount point or study.
 * main generates the map file only on a replica.
 */
package com.calretro.pacs.wormhole;

import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.ConfigReader;
import mellevex.util.Configuration;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

/**
 * The application-wide OriginMap instance maps the local mount points to the 
 * device Ids of the site servers.
 *
 */
public class OriginMap implements Configuration {

	public static void main(String[] args) throws DeviceSettingException, IOException {
		// The literal, case-sensitive "yes" must match; any other value, including the "no" passed
		// as fallback, skips generation.
		if ("yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no"))){
			DevicesToolbox.generateOriginMap();
		}
	}
	
	/**
	 * One reader serves all static lookups and holds the loaded OriginMap, so every call sees the
	 * same configuration until the reader reloads it.
	 */
	static final OriginMapReader CONFIG_READER = new OriginMapReader();

	/**
	 * Holds the raw properties read from the map file, with keys of the form "Device_" plus mount
	 * point.
	 */
	IMProperties originMap = new IMProperties();
	/**
	 * Device id to OriginDevice, filled in load from DevicesToolbox rather than from the map file.
	 */
	Map<String, OriginDevice> deviceMap = new HashMap<String, OriginDevice>();
	
	/**
	 * Looks for the OriginDevice for the passed mount point by querying the internal 
	 * config file, which is (re)loaded if needed.
	 * 
	 * @param mountPoint
	 * @return the OriginDevice instance
	 * @throws WormholeException
	 */
	public static OriginDevice getDeviceForMount(String mountPoint) throws WormholeException {
		try {
			// A return of 0 is treated as a failed load; any other value lets the lookup go ahead
			// with the reader's current configuration.
			if (0 == CONFIG_READER.checkAndLoad()) {
				throw new WormholeException("Loading origin map configuration failed");
			}
			// The cast relies on OriginMapReader.createNewConfiguration producing OriginMap
			// instances.
			OriginMap map = (OriginMap) CONFIG_READER.getConfiguration();
			OriginDevice device = map.getOriginDevice(mountPoint);
            if (device == null) {
                // the mount point is not mapped to a known device
                throw new WormholeException("Origin device could not be detected for local mount point '" + mountPoint + "'");
            }
			return device;
		} catch(WormholeException e) {
			// Rethrown unchanged so the "not detected" message above is not wrapped a second time.
			throw e;
		} catch(Throwable th) {
			// Everything else, including runtime errors from the reader, is wrapped with the mount
			// point and the original cause.
			throw new WormholeException("Origin device could not be detected for local mount point '" + mountPoint + "'", th);
		}
	}

	public static OriginDevice getDeviceForStudy(String study) throws WormholeException {
		try {
			String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
			// The mount is derived from the study's DICOM location, so the study must already be
			// known to the DICOM repository.
			String mountPoint = StudyRepositoryWrapper.getMountFromPath(Repository.DICOM, studyDir);
			return getDeviceForMount(mountPoint);
		} catch(WormholeException e) {
			throw e;
		} catch(Throwable th) {
			throw new WormholeException("Origin device could not be detected for study '" + study + "'", th);
		}
	}

	
	static class OriginMapReader extends ConfigReader {

		public OriginMapReader() {
			// The file path is fixed once, when the class initialises CONFIG_READER.
			super(IMEnvBase.getEnv("SHARED_VAR") + "/wormhole/origin.map");
			LogManager.getLogger(getClass()).debug("Config file: " + m_configFile.toString());
		}

		/**
		 * The reader gets a fresh, empty map here, which its load method then fills.
		 */
		@Override
		protected Configuration createNewConfiguration() {
			// return an empty OriginMap
			return new OriginMap();
		}
	}

	
	/**
	 * Only OriginMapReader creates instances, so none exists outside the reader.
	 */
	private OriginMap() {}


	// overrides Configuration.load
	@Override
	public boolean load(File configFile) {
		LogManager.getLogger(getClass()).debug("loading: " + configFile.toString());
		try {
			originMap.recReadEx(configFile);
			for (OriginDevice device : DevicesToolbox.getOriginDevices()) {
				deviceMap.put(device.getId(), device);
			}
			// Success requires both the properties read and the device lookup to complete; any
			// throwable is logged and reported as false.
			return true;
		} catch (Throwable th) {
			Helper.ERRORLOG("OriginMap", "Loading the origin map failed: " + Helper.throwable2String(th));
		}
		return false;
	}

	private OriginDevice getOriginDevice(String mountPoint) {
		// For mount "/mnt/a" the key is "Device_/mnt/a"; if it holds "dev1", the result is
		// deviceMap.get("dev1"). The result is null if either lookup misses.
		String deviceId = originMap.getProperty("Device_" + mountPoint);
		return deviceId == null ? null : deviceMap.get(deviceId);
	}
}
