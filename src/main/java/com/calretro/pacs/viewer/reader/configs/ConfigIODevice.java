/*
 * Updates, removes and looks up the per-device records kept in the Device tag under
 * serverConfig/device, keyed by each record's name, which holds the web service device id; each
 * change loads the whole tag, edits it and saves it back.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.Device;
import com.calretro.pacs.viewer.generate.generatedFiles.DeviceRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.OutboundMessageRecord;

import java.util.List;

/**
 * Reads and writes the device settings of the server configuration.
 *
 */
public class ConfigIODevice extends ConfigIOBase<Device> {

	public ConfigIODevice() {
		super("serverConfig/device");
	}

	public void addWebServiceDeviceSettings(WebserviceDevice wsDevice, List<OutboundMessageRecord> omRecordList) throws OwnXMLParseException {

		// When nothing is stored yet, a new empty Device is used and written by the save at the
		// end.
		Device tag = this.loadServerTag(false);
		if (tag == null) {
			tag = new Device();
		}
		DeviceRecord rec = tag.getDeviceRecordById(wsDevice.getId());
		if (rec == null) {
			rec = new DeviceRecord();
			rec.setName(wsDevice.getId());
			tag.setDeviceRecord(rec);
		}
		
		// IP range and service user are only overwritten when given, so null keeps the stored
		// value.
		if (wsDevice.getIpRange() != null) {
			rec.setIpRange(wsDevice.getIpRange());
		}
		if (wsDevice.getServiceUser() != null) {
			rec.setDefaultUser(wsDevice.getServiceUser());
		}
		
		// Without a URL, the outbound records and prior settings are cleared, while the relevancy
		// threshold is left as it was.
		if ((wsDevice.getUrl() == null) || wsDevice.getUrl().isEmpty()) {
			rec.setUrl(null);
			rec.deleteTag("outbound");
			rec.setPriorRelevancy(false);
			rec.setAllReport(false);
			rec.setPriorIdType(null);
		} else {
			rec.setUrl(wsDevice.getUrl());
			// A null list keeps the existing outbound records; a non-null one, even an empty one,
			// replaces them all.
			if (omRecordList != null) {
				rec.deleteTag("outbound");
				rec.setOutboundList(omRecordList);
			}

			rec.setAllReport(wsDevice.isAllReport());
			
			if (wsDevice.getPriorRelevancy()) {
				// The URL is non-empty in this branch, so this stores true; the threshold is saved
				// as decimal text, e.g. 30 becomes "30".
				rec.setPriorRelevancy((wsDevice.getUrl() != null));
				rec.setPriorIdType(wsDevice.getPriorIdType().getConfigLabel());
				rec.setRelevancyThreshold(Integer.toString(wsDevice.getRelevancyThreshold()));
			} else {
				rec.setPriorRelevancy(false);
				rec.setPriorIdType(null);
				rec.setRelevancyThreshold(null);
			}
		}
		
		this.saveServerTag(tag);
	}
	
	public void removeWebServiceDeviceSettings(String deviceId) throws OwnXMLParseException {
		Device tag = this.loadServerTag(false);

		if (tag != null) {
			tag.deleteTagByIdPath("name", "deviceRecord", deviceId);
		}

		this.saveServerTag(tag);
	}
	
	/**
	 * Returns null when no configuration is stored or no record has that name.
	 */
	public DeviceRecord getServerDevice(String deviceName) throws OwnXMLParseException {
		Device tag = this.loadServerTag(false);
		if (tag == null) {
			return null;
		}
		
		return tag.getDeviceRecordById(deviceName);
	}

}
