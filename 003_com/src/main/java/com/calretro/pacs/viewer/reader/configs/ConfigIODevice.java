/*
 * Reads and edits the server-level device records stored under the "serverConfig/device" path,
 * using the load and save helpers inherited from ConfigIOBase. removeWebServiceDeviceSettings
 * loads the server tag, deletes the entry matched by the given id and writes the tag back.
 * getServerDevice looks a record up by name and returns null when no device tag is stored.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.Device;
import com.calretro.pacs.viewer.generate.generatedFiles.DeviceRecord;

public class ConfigIODevice extends ConfigIOBase<Device> {

    public ConfigIODevice() {
        super("serverConfig/device");
    }

    public void removeWebServiceDeviceSettings(String deviceId) throws OwnXMLParseException {
        Device tag = loadServerTag(false);
        if ( tag != null ) {
            tag.deleteTagByIdPath("name", "deviceRecord", deviceId);
        }
        saveServerTag(tag);
    }

    public DeviceRecord getServerDevice(String deviceName) throws OwnXMLParseException {

        Device tag = loadServerTag(false);
        if ( tag == null )  {
            return null;
        }

        return tag.getDeviceRecordById(deviceName);
    }

}
