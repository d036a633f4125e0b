/*
 * Answers field lookups over several DICOM files by taking the first non-null value in array
 * order. SRCSTUDY and FOLDERLF come from the store state when one is present. Column lookups go
 * through the field manager and use the column's custom field or DICOM tag path. Date-time values
 * with no '+' or '-' get the offset of the file that supplied them.
 */
package mellevex.dicom;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.util.StoreState;

import java.io.Serializable;
import java.util.StringTokenizer;

public class MultiFileDataExtractor implements DataExtractor, Serializable {

	private static final long serialVersionUID = 1L;

	DicomFile[] m_dicomFiles;
	StoreState m_storeState;
	
	public MultiFileDataExtractor(DicomFile[] dicomFiles, StoreState storeState)
	{
		m_dicomFiles = dicomFiles;
		m_storeState = storeState;
	}

	@Override
	public String getValueForDbName(String field, boolean appendTZOffset) {
		// When the store state is non-null these two fields never consult the files; FOLDERLF is
		// "S" if a source study exists, else null.
		if ("SRCSTUDY".equals(field) && null != m_storeState)
			return m_storeState.getSourceStudy(true);

		if ("FOLDERLF".equals(field) && null != m_storeState)
			return m_storeState.getSourceStudy(false) == null ? null : "S";

		for (int i = 0; i < m_dicomFiles.length; i++) {
			String value = m_dicomFiles[i].getValueForDbName(field);
			if ( value != null )
			{
				return appendTzIfNeeded(value,m_dicomFiles[i], appendTZOffset);
			}
		}

		return null;
	}
	
	private static String appendTzIfNeeded(String value, DicomFile file, boolean isDateTime)
	{
		// A value containing '+' or '-' is taken to carry an offset already; otherwise the offset
		// comes from the file that gave the value, not from the first file.
		if (isDateTime && value != null && value.indexOf('+') == -1 && value.indexOf('-') == -1 )
		{
			return value + file.getTimeZoneOffset();
		}	

		return value;
	}
	
	private String getValueForTagPathFromItem(String tagPath, boolean isDate) {
		for (int i = 0; i < m_dicomFiles.length; i++) {
			String value = m_dicomFiles[i].getValueForTagPathFromItem(null, tagPath);
			if ( value != null)
			{
				return appendTzIfNeeded(value,m_dicomFiles[i], isDate);
			}
		}

		return null;
	}

	private String getValueForCustomField(String cf, boolean isDate) {
		for (int i = 0; i < m_dicomFiles.length; i++) {
			String value = m_dicomFiles[i].getValueForCustomField(cf);
			if ( value != null )
			{
				return appendTzIfNeeded(value,m_dicomFiles[i], isDate);
			}
		}

		return null;
	}

	public String getValueForColid(String colid) {
		// RCVDATETIME gets no offset even when its VR is Dt.
		boolean isDateTime = "Dt".equals(IMBaseFieldManagerImpl.staticGetVR(colid)) && !"RCVDATETIME".equals(colid);
		String cf = IMBaseFieldManagerImpl.staticGetCustomField(colid);
		// A non-empty custom field takes precedence over any DICOM tag for the column.
		if (cf != null && cf.length() > 0) {
			return getValueForCustomField(cf, isDateTime);
		}

		String tag = IMBaseFieldManagerImpl.staticGetDicomTag(colid);
		if (tag == null || tag.length() == 0) {
			return null;
		}

		char c = tag.toLowerCase().charAt(0);
		// A tag starting with a hex digit is read as underscore-joined tag paths, each resolved on
		// its own and rejoined with '_'. For "A_B" with B missing the result is A's value; with A
		// missing it is null.
		if (('0' <= c && c <= '9') || ('a' <= c && c <= 'f')) {
			StringTokenizer st = new StringTokenizer(tag, "_");
			StringBuilder sb = new StringBuilder();
			while (st.hasMoreTokens()) {
				String val = getValueForTagPathFromItem(st.nextToken(), isDateTime);
				if ( val == null)
					break;
				
				sb.append("_").append(val);
			}
			
			if ( sb.length() == 0)
				return null;

			return sb.substring(1);
		}
		
		// Any other tag string is resolved whole as one tag path.
		return getValueForTagPathFromItem(tag, isDateTime);
	}

	@Override
	public void calcTheDateTime() {
		DicomFile.calcTheDateTime(m_dicomFiles);
	}

	/*
	 * Gets the element from the root dataset of the first file that contains it.
	 */
	public DicomElement getElement(DicomTag dicomTag) {
		for (int i = 0; i < m_dicomFiles.length; i++) {
			DicomElement value = m_dicomFiles[i].getDicomParser().getDataset().getElement(dicomTag);
			if ( value != null )
			{
				return value;
			}
		}

		return null;
	}
}
