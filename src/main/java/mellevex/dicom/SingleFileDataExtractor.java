/*
 * Adapts one DicomFile and an optional StoreState to DataExtractor: SRCSTUDY and FOLDERLF come
 * from the store state when one is given, every other field from the file, with the file's time
 * zone offset optionally appended.
 */
package mellevex.dicom;

import mellevex.util.StoreState;

public class SingleFileDataExtractor implements DataExtractor {
	DicomFile m_dicomFile;
	StoreState m_storeState;
	
	public SingleFileDataExtractor(DicomFile dicomFile, StoreState storeState) {
		m_dicomFile = dicomFile;
		m_storeState = storeState;
	}
	
	@Override
	public String getValueForDbName(String field, boolean appendTZOffset) {
		if ("SRCSTUDY".equals(field) && null != m_storeState) 
			return m_storeState.getSourceStudy(true);
		// FOLDERLF is "S" when the store state has a source study, otherwise null.
		if ("FOLDERLF".equals(field) && null != m_storeState) {
			return m_storeState.getSourceStudy(false) == null ? null : "S";
		}
		String value = m_dicomFile.getValueForDbName(field);
		// append the time zone offset only if the value has none yet
		if (appendTZOffset && value != null && value.indexOf('+') == -1 && value.indexOf('-') == -1)
			return value + m_dicomFile.getTimeZoneOffset();
		return value;		
	}

	@Override
	public void calcTheDateTime() {
		DicomFile.calcTheDateTime(m_dicomFile);
	}
}
