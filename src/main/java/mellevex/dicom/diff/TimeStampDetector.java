package mellevex.dicom.diff;

/** TimeStampDetector is a detector which is able to identify a substructure which keeps
 * Time Stamp near the position where {@link #detect(int)} has been invoked.
 */
public class TimeStampDetector 
{
	byte[] m_buffer;
	int m_initialPosition;
	int m_countBytes;
	int m_tagStart;
	
	/**
	 * Stays at the initial position unless a complete time element is recognised.
	 */
	int m_nextTagPos;

	/** Ctor
	 * @param buffer is input array where we want to identify Time Stamp substructure
	 * @param initialPosition - position where we want to find the beginning of substructure
	 * @param countBytes - number of elements in buffer which are available for processing
	 */
	public TimeStampDetector( byte[] buffer, int initialPosition, int countBytes)
	{
		m_buffer = buffer;
		m_initialPosition = initialPosition;
		m_countBytes = countBytes;
		m_nextTagPos = initialPosition;
	}
	
	/** @return position where we we can continue processing after skipping Time Stamp substructure */
	public int getNewPos()
	{
		return m_nextTagPos;
	}
	
	/** The main function which fire up the detection.
	 * @param maxDeviation is the maximal distance to driving point (if presence of substructure is expected) 
	 */
	public boolean detect( int maxDeviation)
	{
		// Indexes before 0 or at or beyond the buffer length throw and end up here. Reads past the
		// count of valid bytes but still inside the array are not caught and use stale bytes.
		try
		{
			if( process( maxDeviation))
				return true;
		}
		catch( Throwable tex)
		{
			//any index out of boundaries is treated as "not a substructure"
		}
		
		m_nextTagPos = m_initialPosition;
		return false;
	}
	
	/** Delegation of further processing depending on byte order of the F215 tag group */
	boolean process( int maxDeviation)
	{
		// Searches backwards from the byte just before the mismatch, at most maxDeviation bytes,
		// for the nearest 0xF2.
		int start = m_initialPosition-maxDeviation;
		if( start < 0 )
			start = 0;
		int posF2 = -1;
		for(int p=m_initialPosition-1; start <= p; --p )
		{
			if( m_buffer[p]==(byte)0xF2 )
			{
				posF2 = p;
				break;
			}
		}			
		if( posF2 == -1 )
			return false;	//no Time Stamp nearby
					
		// In the big-endian layout, 0xF2 is followed by 0x15. In the little-endian layout, 0x15
		// comes just before 0xF2. The big-endian check is tried first.
		if( m_buffer[posF2+1]==0x15)
		{
			m_tagStart = posF2;
			return processBig();	// Big Indianness
		}
		else if( m_buffer[posF2-1]==0x15)
		{
			m_tagStart = posF2-1;
			return processLittle();	// Little Indianness
		}
		return false;	// no Time Stamp
	}
	
	/** Verify if we have Big Indianness substructure which could be Time Stamp */
	boolean processBig()
	{
		if( (m_buffer[m_tagStart]!=(byte)0xF2) || (m_buffer[m_tagStart+1]!=(byte)0x15) )
			return false;

		if( m_buffer[m_tagStart+2]!=0x10 )
			return false;
		
		boolean isTime = false;
		if( m_buffer[m_tagStart+3]==0x17 )
		{
			// Date
			if( (m_buffer[m_tagStart+4]!='D') || (m_buffer[m_tagStart+5]!='A') )
				return false;
		}
		else if( m_buffer[m_tagStart+3]==0x18 )
		{
			// Time
			isTime = true;
			if( (m_buffer[m_tagStart+4]!='T') || (m_buffer[m_tagStart+5]!='M') )
				return false;
		}
		else
			return false;	// something else
		
		if( m_buffer[m_tagStart+6]!=0 )
			return false;	// no way of us
		
		// The one-byte length is signed, so a length above 127 becomes negative.
		int size = m_buffer[m_tagStart+7];
		
		if( isTime )
		{
			// An 8-byte header is followed by the value. Example: a length of 6 gives a new
			// position of tagStart+14.
			m_nextTagPos = m_tagStart+8+size;
			return true;
		}
		// A date element must be followed directly by a time element; recursion checks that next
		// element.
		m_tagStart = m_tagStart+8+size;
		
		return processBig();	// Date met -- translate to Time
	}

	/** Verify if we have Little Indianness substructure which could be Time Stamp */
	boolean processLittle()
	{
		if( (m_buffer[m_tagStart+1]!=(byte)0xF2) || (m_buffer[m_tagStart]!=(byte)0x15) )
			return false;
		
		if( m_buffer[m_tagStart+3]!=0x10 )
			return false;
		
		boolean isTime = false;
		if( m_buffer[m_tagStart+2]==0x17 )
		{
			// Date
			if( (m_buffer[m_tagStart+4]!='D') || (m_buffer[m_tagStart+5]!='A') )
				return processImplicit( isTime);
		}
		else if( m_buffer[m_tagStart+2]==0x18 )
		{
			// Time
			isTime = true;
			if( (m_buffer[m_tagStart+4]!='T') || (m_buffer[m_tagStart+5]!='M') )
				return processImplicit( isTime);
		}
		else
			return false;	// something else
		
		// The explicit little-endian length is two bytes with the low byte first, and only lengths
		// under 256 are accepted.
		if( m_buffer[m_tagStart+7]!=0 )
			return false;	// no way of us
		
		int size = m_buffer[m_tagStart+6];
		
		if( isTime )
		{
			m_nextTagPos = m_tagStart+8+size;
			return true;
		}
		
		m_tagStart = m_tagStart+8+size;
		
		return processLittle();	// Date met -- translate to Time
	}
	
	/** Process implicit Little Indianness */
	boolean processImplicit( boolean isTime)
	{
		// The implicit little-endian layout has a 4-byte length after the tag. The upper three
		// bytes must sum to at most zero, and because the bytes are signed, negative bytes also
		// pass this check.
		int size = m_buffer[m_tagStart+4];

		if( (m_buffer[m_tagStart+5]+m_buffer[m_tagStart+6]+ m_buffer[m_tagStart+7] ) > 0 )
			return false;
		
		if( isTime )
		{
			m_nextTagPos = m_tagStart+8+size;
			return true;
		}
		
		m_tagStart = m_tagStart+8+size;

		return processLittle();		// Date met -- translate to Time
	}
}
