package mellevex.dicom.diff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * DcmReader is an input file reader with internal buffer which stores previous items that were read.
 * This approach allows comparing two files dynamically dcm file to dcm file without memory overflow.
 * </br></br>
 * 
 * Two instances of DcmReader are created and initialized with input files (to be compared).
 * Then one instance invokes {@link #hasDiff(DcmReader)} passing the other instance as parameter
 * until a difference is indicated or both files are over.
 * 
 */
public class DcmReader implements AutoCloseable 
{
	/** default size (in bytes) of buffer */
	static final int BUFFER_SIZE = 1024*16;
	/**
	 * How many bytes before the current position are kept when the buffer is shifted, and how far
	 * back the time stamp search may look; the two must agree.
	 */
	static final int LOOK_BACK = 64;
	
	/** underlying input stream */ 
	InputStream m_is;
	/** buffer */
	protected byte[] m_buffer;
	/** how many bytes were read into the buffer */
	protected int m_bufferCount;
	/** current position in the buffer */
	protected int m_bufferPos;
	
	/** Number of bytes which should never be wiped.
	 * In other words, so many bytes should remain in the buffer before the current position 
	 */
	int m_keepCount;
	
	/** if file end has been reached */
	boolean m_isEof;
	
	/** Ctor
	 * @param f is file where to read
	 * @param bufferSize is preferable buffer size
	 * @param keepCount is number of bytes which should never be wiped in buffer staying in input
	 * @throws FileNotFoundException 
	 */
	public DcmReader(File f, int bufferSize, int keepCount) throws FileNotFoundException
	{
		m_is = new FileInputStream(f);
		m_buffer = new byte[bufferSize];
		m_bufferPos = 0;
		m_bufferCount = 0;
		m_keepCount = keepCount;
		m_isEof = false;
	}	

	/** Ctor
	 * @param is is input stream where to read
	 * @param bufferSize is preferable buffer size
	 * @param keepCount is number of bytes which should never be wiped in buffer staying in input
	 * @throws FileNotFoundException 
	 */
	public DcmReader(InputStream is, int bufferSize, int keepCount) throws FileNotFoundException
	{
		m_is = is;
		m_buffer = new byte[bufferSize];
		m_bufferPos = 0;
		m_bufferCount = 0;
		m_keepCount = keepCount;
		m_isEof = false;
	}
	
	/** @return true if file end has been reached */
	protected boolean isEof()
	{
		return m_isEof && m_bufferPos==m_bufferCount;
	}
	
	/** Overwrites old bytes by new bytes while keeping {@link #m_keepCount} bytes. */
	void shiftDown() 
	{
		// Shifting happens only once the buffer is full, so bytes are moved at most once per
		// buffer length rather than on every read.
		if( m_bufferCount < m_buffer.length )
			return;	// there is still some space
		
		if( m_bufferPos < m_keepCount )
			return;	// there is nothing to shift
		
		// Example: with a 16384-byte buffer, a position of 1000 and a keep count of 64, the shift
		// is 936, so the 64 bytes before the position move to the front.
		int shift = m_bufferPos - m_keepCount;
		// The copy runs from low to high indexes, which is correct here because the source always
		// lies above the target.
		for(int i=0, j=shift; i<m_bufferCount - shift; ++i, ++j)
			m_buffer[i] = m_buffer[j];

		m_bufferPos -= shift;
		m_bufferCount -= shift;
	}
		
	/** Reloads buffer with remaining bytes from input file */  
	protected void fillBuffer() throws IOException 
	{
		if( m_isEof)
			return;	//nothing to read
		
		// Space is made before reading; if the buffer is full and the position is still within the
		// first keep-count bytes, no room is freed and the read asks for zero bytes.
		shiftDown();
		
		// read as many bytes as fit into the rest of the buffer
		int rem = m_buffer.length-m_bufferCount;	// n bytes remaining
		int read = m_is.read( m_buffer, m_bufferCount, rem);
		// A negative result marks the end; a read of zero bytes leaves the count unchanged and the
		// loop in the caller simply tries again.
		if( read < 0)
			m_isEof = true;
		else
			m_bufferCount+=read;
	}
	
	@Override
	public void close() throws IOException 
	{
		if( m_is!=null)
			m_is.close();
	}
	
	/** Compare dcm-file fragments from this and <b>another</b> {@link DcmReader}
	 * 
	 * @param another is reader with dcm-file fragment to be compared with
	 * @return true if the fragments DO have difference and then further comparison should be aborted.
	 * The position in the buffer (keeping {@link #m_keepCount} number of bytes) is incremented if equal to compared bytes   
	 * @throws IOException 
	 */
	protected boolean hasDiff(DcmReader another) throws IOException
	{
		while( true)
		{
			fillBuffer();
			another.fillBuffer();
			
			// Only the bytes present in both buffers are compared; any surplus in one buffer waits
			// for the next pass.
			int max = Math.min( m_bufferCount-m_bufferPos, another.m_bufferCount-another.m_bufferPos);
			
	        ByteBuffer data1 = ByteBuffer.wrap( m_buffer, this.m_bufferPos, max);
	        ByteBuffer data2 = ByteBuffer.wrap( another.m_buffer, another.m_bufferPos, max);
	        // The result is relative to each buffer's own position, so it is added to both
	        // positions to point at the first differing byte.
	        int pos = data1.mismatch( data2);

	        if( pos != -1 )
	        {
	        	m_bufferPos+=pos;
	        	another.m_bufferPos+=pos;
	        		        	
	            return true;
	        }

	        m_bufferPos+=max;
	        another.m_bufferPos+=max;
	                	        
	        // If both streams end together, the result is false, meaning no difference; if only
	        // one ends, the result is true.
	        if( isEof() || another.isEof())
	        	return isEof() ^ another.isEof();	// it mans one file is over whereas the other is not
		}
	}
	
	/** Compare this reader with another reader. If difference is found then files are found
	 * not identical. Here specific difference which is within Time Stamp substructure is ignored
	 * in order to avoid constant difference between to files if creation time is different.
	 * However it is still not easy to detect identical part of a file if it moves to another position
	 * in result dcm without changes</br>
	 * 
	 * @param another is reader with dcm-file fragment to be compared with
	 * @return true is there is no difference between two dicom files except Time Stamp. 
	 * @throws IOException 
	 */
	protected boolean isTheSame( DcmReader another) throws IOException
	{
		// The first mismatch leaves both readers positioned at the differing byte; the look-back
		// bytes kept before that byte are what the time stamp search inspects.
		if( !hasDiff( another))
			return true;		// no difference at all -- we are done
		
		// fill in buffer in case it needs to read the rest of dicom tag
		if( m_bufferCount-m_bufferPos < m_keepCount )
			fillBuffer();
		
		if( another.m_bufferCount-another.m_bufferPos < another.m_keepCount )
			another.fillBuffer();
		
		skipTimeStamp();
		another.skipTimeStamp();
		
		// Only one time stamp is skipped; any later difference counts.
		return !hasDiff( another);
	}
	
	/** Skip Time Stamp if it is found near the current position */
	void skipTimeStamp()
	{
		TimeStampDetector tsd = new TimeStampDetector( m_buffer, m_bufferPos, m_bufferCount);
		
		boolean found = tsd.detect( LOOK_BACK);
		if( found )
		{
			m_bufferPos = tsd.getNewPos();
		}
	}	

	/** Compares two dicom-files and return true if both files are equal
	 * @param left is input file to be compared
	 * @param right is input file to be compared
	 * 
	 * @return true if both files are equal, false -- otherwise 
	 * @throws IOException 
	 */
	public static boolean areTheSame( Path left, Path right) throws IOException
	{
		// Two missing files count as equal; exactly one missing file counts as different.
		if( !Files.exists( left))
			return !Files.exists( right);
		else if( !Files.exists( right))
			return false;
		
		// Both readers are closed in reverse order even if comparison throws.
		try( 
			DcmReader buffLeft = new DcmReader( new FileInputStream( left.toFile()), BUFFER_SIZE, LOOK_BACK);
			DcmReader buffRight = new DcmReader( new FileInputStream( right.toFile()), BUFFER_SIZE, LOOK_BACK);
			)
		{
			return buffLeft.isTheSame( buffRight);
		}
	}

}
