/*
 * DicomFile variant with two modes, chosen by whether setUIDs supplied a study UID. Without one,
 * MINSOPIUID and RCVDATETIME get fixed values and other names defer to DicomFile. With one, each
 * db name is mapped to its tag and passed to getValueForUIDs, which returns null here.
 */
package mellevex.dicom;

public class PbMDicomFile extends DicomFile {
	
	String m_study  = null;
	String m_series = null;
	String m_object = null;
	
    protected PbMDicomFile(DicomParser parser) {
        super(parser);
    }
    
    public void setUIDs(String study, String series, String object) {
    	m_study  = study;
    	m_series = series;
    	m_object = object;
    }
    
    /**
     * Returns the file to the first mode.
     */
    public void clearUIDs() {
    	m_study  = null;
    	m_series = null;
    	m_object = null;
    }
    
    public String getValueForUIDs(String tag) {
    	return null;
    }
    
	public String getValueForDbNameOnly(String dbname) {
		if (m_study == null) {
			if ("MINSOPIUID".equals(dbname)) {
				// this forces all new entries to the bottom of the aggregate study.
				return "ZZZZZZZ";
			} else if ("RCVDATETIME".equals(dbname)) {
				return "";
			} else {
				return super.getValueForDbNameOnly(dbname);
			}
		} else {
			String dicomTag = getTagForDbName(dbname);
			return getValueForUIDs(dicomTag);
		}
	}
}
