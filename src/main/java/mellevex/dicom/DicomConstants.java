/*
 * Maps a fixed set of five SOP Class UIDs to three-letter file name prefixes, filled once when the
 * class loads.
 */
package mellevex.dicom;

import java.util.HashMap;
import java.util.Map;

public class DicomConstants {
    
    private static final Map<String,String> SOP_CLASS_UID = new HashMap<>();
    
    static {
        SOP_CLASS_UID.put("1.2.826.0.1.3680043.2.93.1.0.1", "PbR");
        SOP_CLASS_UID.put("1.2.826.0.1.3680043.2.93.1.0.2", "PbD");
        SOP_CLASS_UID.put("1.2.840.10008.5.1.4.1.1.88.1", "SRt");
        SOP_CLASS_UID.put("1.2.840.10008.5.1.4.1.1.88.22", "SRe");
        SOP_CLASS_UID.put("1.2.840.10008.5.1.4.1.1.11.1", "PSg");
    }
    
    /**
     * Returns null for any UID not in the table.
     */
    public static String getFilePrefix(String sopClassUid) {
        return SOP_CLASS_UID.get(sopClassUid);
    }

}
