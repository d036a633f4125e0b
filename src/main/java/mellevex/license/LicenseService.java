/*
 * Enumerates the licensable services. Each service has a display label, a tag name used in license
 * XML and a single-bit flag. getUISorted returns the services ordered by label for display.
 * Services.createTree builds one license entry per constant, looking up the request parameter by
 * the constant's name and writing the entry under its XML name.
 */
package mellevex.license;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public enum LicenseService { 
    /**
     * Each flag is a distinct single bit, 0x1 through 0x4000 with fifteen in all, so flags can be
     * OR-ed into one mask without overlap; a new constant needs an unused bit.
     */
    ARCHIVE("Archive", "Archive", 0x4), 
    CD("Write CD", "WriteCD", 0x8), 
    CHANGE_PRODUCT_TYPE("Change Product Type", "ChangeProductType", 0x800),
    DICOM_PRINT("DICOM Print", "DICOMPrint", 0x10),
    DICTATION("Dictation", "Dictation", 0x400),
    FAX("Fax", "Fax", 0x1000),
    HIS_RIS("HIS-RIS", "HIS-RIS", 0x1), 
    MCS("Standalone MCS", "MCS", 0x4000),
    NOTIFY("Notify", "Notify", 0x80), 
    PREFETCH("Prefetch", "Prefetch", 0x100), 
    QR("QR", "QR", 0x2), 
    RADAR("RADAR", "RADAR", 0x2000), 
    REPORT("Report", "Report", 0x200),
    SCAN("Scan", "Scan", 0x40),
    SCHEDULER("Scheduler", "Scheduler", 0x20);
    
    private String label;
    private String xml;
    private int flag;
    
    private LicenseService(String label, String xml, int flag) {
        this.label = label;
        this.xml = xml;
        this.flag = flag;
    }

    public String getLabel() {
        return label;
    }
    
    public String getXml() {
        return xml;
    }
    
    public int getFlag() {
        return flag;
    }
    
    public static Collection<LicenseService> getUISorted() {
        // Keyed by label, so iteration follows case-sensitive String order: "DICOM Print" sorts
        // before "Dictation" because 'I' precedes 'i'. Two services sharing a label would keep
        // only the later one.
        TreeMap<String,LicenseService> map = new TreeMap<String,LicenseService>();
        for (LicenseService service : LicenseService.values()) {
            map.put(service.getLabel(), service);
        }
        LinkedList<LicenseService> list = new LinkedList<LicenseService>();
        for (Map.Entry<String,LicenseService> entry: map.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }
}
