package mellevex.dicom.sr;

import mellevex.dicom.DicomItem;

/**
 * The enumeration corresponds to the relationship types defined in the DICOM standard.
 */
public enum RelationshipType 
{
	CONTAINS("CONTAINS"), 
	HAS_OBS_CONTEXT("HAS OBS CONTEXT"), 
	HAS_CONCEPT_MOD("HAS CONCEPT MOD"),
	HAS_PROPERTIES("HAS PROPERTIES"),
	HAS_ACQ_CONTEXT("HAS ACQ CONTEXT"),
	INFERRED_FROM("INFERRED FROM"),
	SELECTED_FROM("SELECTED FROM"),
	
	/** Special value to indicate the root of content tree*/
	ROOT(null)
	;
	
	/**
	 * String representation exactly as it occurs in dicom. */
	String m_dcmValue;
	
	/**
	 * ROOT holds null, so it never matches dicom text in valueOfDcm.
	 */
	RelationshipType( String dcmValue)
	{
		m_dcmValue = dcmValue;
	}
	
	public String getDcmValue()
	{
		return m_dcmValue;
	}
	
	/** Reads the relationship type of the given dicom item */
	static RelationshipType readFromItem( DicomItem item)
	{
		String relType = item.getElementValue( 0x0040, 0xA010);
		return valueOfDcm( relType);
	}
	
	/** This method can be used within {@link RelationshipType} to obtain appropriate value which is listed in DICOM standard*/
	static RelationshipType valueOfDcm( String dcmValue)
	{
		// A null value throws NullPointerException here; text with no matching type throws
		// IllegalArgumentException.
		for( RelationshipType rt: values())
			if( dcmValue.equals( rt.getDcmValue()) )
				return rt;
		
		throw new IllegalArgumentException( "Unrecognized relationship type: "+dcmValue);
	}
}
