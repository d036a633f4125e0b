/*
 * Records a file upload as a FILE_UPLOAD event holding the temporary directory, the file name and
 * the target hub. The factory sets a readable information line. convertForJSON and getParams
 * expose the same three values: the first as an event-data array, the second as entries added to
 * the inherited parameter map.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;

import java.util.Map;

/**
 * An event related to a file upload.
 * <p/>
 * Contains the name and the directory of the uploaded file, and the HUB that it was uploaded to.
 */
public class FileUploadEvent extends LogToFileEvent {
    private static final long serialVersionUID = 1L;

    protected String tmpFileDir;

    protected String tmpFileName;

    protected String targetHub;

    /**
     * Property names written by convertForJSON; getParams uses its own, different labels for the
     * same values.
     */
    private final String TMP_FILE_NAME = "TMP_FILE_NAME";

    private final String TMP_FILE_DIR = "TMP_FILE_DIR";

    private final String TARGET_HUB = "TARGET_HUB";

    protected FileUploadEvent(String ident, String userId, String sessionId,
                              String tmpFileDir, String tmpFileName, String targetHub) {
        super(ident, EventType.FILE_UPLOAD, userId, sessionId);
        this.tmpFileDir = tmpFileDir;
        this.tmpFileName = tmpFileName;
        this.targetHub = targetHub;
    }

    public static FileUploadEvent createUploadEvent(
            String ident, String userId, String sessionId,
            String tmpFileDir, String tmpFileName, String targetHub) {
        FileUploadEvent event = new FileUploadEvent(ident, userId, sessionId,
                tmpFileDir, tmpFileName, targetHub);
        // The target hub does not appear in this text; e.g. "scan.dcm uploaded to /tmp/up".
        event.setInformation(tmpFileName + " uploaded to " + tmpFileDir);

        return event;
    }

    public String getTmpFileDir() {
        return tmpFileDir;
    }

    public String getTmpFileName() {
        return tmpFileName;
    }

    @Override
    public String convertForJSON() {
        StringBuilder build = new StringBuilder();
        // Opens an object with eventType and an eventDataProperty key whose value is the array
        // appended below; the formatting of each key and pair is left to EventUtils.
        build.append("{" + EventUtils.generateJASONData("eventType", type.toString()) + "," +
                EventUtils.generateJASONKey("eventDataProperty"));

        build.append("[");

        // Entries come in a fixed order: name, directory, hub. Only the first has no leading
        // comma, so the array stays well-formed.
        build.append("{" + EventUtils.generateJASONData("eventProperty", TMP_FILE_NAME) + "," +
                EventUtils.generateJASONData("eventValue", tmpFileName) + "}");
        build.append(",{" + EventUtils.generateJASONData("eventProperty", TMP_FILE_DIR) + "," +
                EventUtils.generateJASONData("eventValue", tmpFileDir) + "}");
        build.append(",{" + EventUtils.generateJASONData("eventProperty", TARGET_HUB) + "," +
                EventUtils.generateJASONData("eventValue", targetHub) + "}");

        build.append("]}");

        return build.toString();
    }

    @Override
    public Map<String, String> getParams() {
        // Starts from the superclass map, so the inherited log columns are kept and the three
        // upload entries are added to them.
        Map<String, String> ret = super.getParams();
        ret.put("Tmp file dir", tmpFileDir);
        ret.put("Tmp file name", tmpFileName);
        ret.put("Target HUB", targetHub);

        return ret;
    }

}
