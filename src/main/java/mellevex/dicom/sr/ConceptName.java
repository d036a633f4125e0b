package mellevex.dicom.sr;

import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomSequence;

public class ConceptName
	implements Comparable<ConceptName>
{
	/**
	 * Both fields are non-null from the constructor, which is what allows compareTo and equals to
	 * work without null checks.
	 */
	String m_codeValue;
	String m_scheme;
			
	protected ConceptName( String codeValue, String scheme)
	{
		if( codeValue==null)
			throw new NullPointerException( "A null code value was passed to a Concept Name");
		if( scheme==null)
			throw new NullPointerException( "A null coding scheme was passed to a Concept Name");
		
		m_codeValue = codeValue;
		m_scheme = scheme;
	}
	
	@Override
	public int compareTo(ConceptName o) 
	{
		// Orders first by scheme, then by code.
		int res = m_scheme.compareTo(o.m_scheme);
		if( res==0)
			return m_codeValue.compareTo(o.m_codeValue);
		else
			return res;
	}
	
	public String getCode()
	{
		return m_codeValue;
	}

	public String getScheme()
	{
		return m_scheme;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		// A null or foreign type fails the cast and yields false. No hashCode override accompanies
		// this equals.
		try
		{
			ConceptName cn = (ConceptName) obj;
			return m_scheme.equals( cn.m_scheme) && m_codeValue.equals( cn.m_codeValue);
		}
		catch( Throwable ex)
		{
			return false;
		}
	}

	/** Used internally to parse code sequence of dicom item for node */
	static ConceptName parse( DicomItem item)
	{
		DicomSequence cnSeq = (DicomSequence) item.getElement( 0x0040, 0xA043);
		// Only the first concept name item is used; an absent sequence or an empty one throws.
		DicomItem cnItem = cnSeq.getItems().get( 0);
		String codeValue = cnItem.getElementValue( 0x0008,  0x0100);
		String scheme = cnItem.getElementValue( 0x0008,  0x0102);
		return new ConceptName( codeValue, scheme);
	}
	
}
