/*
 * Answers field lookups for a record spread over several DicomFile objects. It asks each file in
 * array order and keeps the first non-null value, optionally appending that file's time-zone
 * offset. Column ids are resolved through IMBaseFieldManagerImpl to a custom field or a DICOM tag
 * path, while source-study fields come from the StoreState.
 */
package mellevex.dicom;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.util.StoreState;

import java.io.Serializable;
import java.util.StringTokenizer;

public class MultiFileDataExtractor implements DataExtractor, Serializable {
    private static final long serialVersionUID = 1L;

	DicomFile[] m_dicomFiles;
    StoreState	m_storeState;
    
    public MultiFileDataExtractor(DicomFile[] dicomFiles,
                                  StoreState  storeState) {
    	m_dicomFiles = dicomFiles;
    	m_storeState = storeState;
    }

    public String getValueForDbName(String field,
			    boolean        appendTZOffset) {
        // SRCSTUDY and FOLDERLF are answered from the store state before any file is consulted.
        if ("SRCSTUDY".equals(field) && null != m_storeState) {
            return m_storeState.getSourceStudy(true);
        }
        if ("FOLDERLF".equals(field) && null != m_storeState) {
            // FOLDERLF is "S" when a source study exists, otherwise null.
            return null == m_storeState.getSourceStudy(false) ? null : "S";
        }
    	
    	for (int i = 0; i < m_dicomFiles.length; i++) {
    		String value = m_dicomFiles[i].getValueForDbName(field);
    		if (value != null)
    			return appendTzIfNeeded(value, m_dicomFiles[i], appendTZOffset);
    	}
    	return null;
    }

    private static String appendTzIfNeeded(String value, DicomFile file, boolean appendTZOffset) {
    	// A value containing '+' or '-' is taken to carry its offset already and is returned
    	// unchanged.
    	if (appendTZOffset && value != null && value.indexOf('+') == -1 && value.indexOf('-') == -1) {
    		return value + file.getTimeZoneOffset();
    	} else {
    		return value;
    	}
    }
    
    private String getValueForTagPathFromItem(String tagPath, boolean appendTZOffset) {
    	for (int i = 0; i < m_dicomFiles.length; i++) {
    		String value = m_dicomFiles[i].getValueForTagPathFromItem(null, tagPath);
    		if (value != null)
    			return appendTzIfNeeded(value, m_dicomFiles[i], appendTZOffset);
    	}
    	return null;
    }
    
    private String getValueForCustomField(String cf, boolean appendTZOffset) {
    	for (int i = 0; i < m_dicomFiles.length; i++) {
    		String value = m_dicomFiles[i].getValueForCustomField(cf);
    		if (value != null)
    			return appendTzIfNeeded(value, m_dicomFiles[i], appendTZOffset);
    	}
    	return null;
    }
    
    public String getValueForColid(String colid) {
    	String vr = IMBaseFieldManagerImpl.staticGetVR(colid);
    	// Only Dt and Du values get an offset, and RCVDATETIME never does.
    	boolean needOffset = ("Dt".equals(vr) || "Du".equals(vr)) && !"RCVDATETIME".equals(colid);

    	String cf = IMBaseFieldManagerImpl.staticGetCustomField(colid);
    	// A custom field takes precedence over the DICOM tag.
    	if(cf != null && cf.length() > 0)
    		return(getValueForCustomField(cf, needOffset));
    	
	String tag = IMBaseFieldManagerImpl.staticGetDicomTag(colid);
    	if (tag == null || tag.length() == 0)
    		return(null);
    	else {
    		char c = tag.toLowerCase().charAt(0);
    		// A tag starting with a hex digit is a '_'-separated list of paths, each resolved
    		// separately and joined with '_'. Joining stops at the first missing part: "A_B" with
    		// A giving "x" and B missing yields "x", and a missing A yields null.
    		if (('0' <= c && c <= '9') || ('a' <= c && c <= 'f')) {
    			StringTokenizer st = new StringTokenizer(tag, "_");
    			StringBuilder   sb = new StringBuilder();
    			while (st.hasMoreTokens()) {
    				String val = getValueForTagPathFromItem(st.nextToken(), needOffset);
    				if (val == null)
    					break;
    				else
    					sb.append("_").append(val);
    			}
    			if (sb.length() == 0)
    				return(null);
    			else
    				return(sb.substring(1));
    		} else {
    			return(getValueForTagPathFromItem(tag, needOffset));
    		}
    	}
    }
    
    public void calcTheDateTime() {
    	DicomFile.calcTheDateTime(m_dicomFiles);
    }
	/**
	 * Returns the first matching element found in the file datasets, in array order.
	 */
	public DicomElement getElement(DicomTag dicomTag) {
		for (int i = 0; i < m_dicomFiles.length; i++) {
			DicomElement  value = m_dicomFiles[i].getDicomParser().getDataset().getElement(dicomTag);
			if (value != null)
				return value;
		}
		return null;
	}
}
