package mellevex.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Range class is responsible to send the requested part of a file
 */
public class Range
{
	HttpServletRequest m_request;
	HttpServletResponse m_response;
	
	/**
	 * Copy buffer size, 65536 bytes per read.
	 */
	static final int SIZE = 64 * 1024;
	
	public Range(HttpServletRequest request, HttpServletResponse response)
	{
		m_request = request;
		m_response = response;
	}
	
	/**
	 * Sends data from the requested file based on the request HTTP header.
	 * @param fileName filename to be sent.
	 * @throws IOException 
	 */
	public void sendRequestedRange(String fileName) throws IOException
	{
		String range = m_request.getHeader("Range");
		long from = 0, to = 0;
		boolean isrange = false;
		if (range == null)                           //no range header - return the whole file 
		{                               
			isrange = false;
		} 
		else if (range.startsWith("bytes="))         //range header set 
		{                      
			String f = range.substring(6);
			int i = f.indexOf("-");
			if (i != -1)                             //else no dash  = invalid range spec
			{   
				try
				{
					// A missing start, as in a suffix range "bytes=-500", fails to parse and falls
					// back to sending the whole file.
					from = Integer.parseInt(f.substring(0, i));
					if (i + 1 == f.length())
					{
						// An open-ended spec such as "bytes=500-" is marked with -1 and later
						// becomes the file length.
						to = -1;
					}
					else
					{
						// The header's end offset is inclusive, so one is added to make "to"
						// exclusive: "bytes=0-99" gives from 0, to 100, 100 bytes.
						to = 1 + Integer.parseInt(f.substring(i + 1));
					}
					isrange = true;
				} 
				catch(Throwable e) 
				{
					//this should give an exception, leave isrange ==false;
					//if that does't happen its still treated the right way.
				}
			}
		}
		File f = new File(fileName);
		long flength = f.length();
		if (isrange) 
		{                                           // process the parameters
			if (to == -1L)
			{
				to = flength;
			}
			if (to > flength)
			{
				to = flength;
			}
			if (from > flength)
			{
				from = flength;
			}
			// After clamping to the file length, an inverted range becomes empty, so
			// Content-length is 0 and nothing is copied.
			if (to < from)
			{
				to = from;
			}
			String r = "bytes " + Long.toString(from) + "-" 
				       + Long.toString(to-1) + "/" + Long.toString(flength);
			m_response.setHeader("Content-Range", r);
			m_response.setHeader("X-Total-Content-Length",
			                     Long.toString(flength));
			m_response.setHeader("Content-length", Long.toString(to - from));
			m_response.setStatus(206);               // partial
		} 
		else
		{                                     // no range or invalid range header
			// should set caching headers
			from = 0L;
			to = flength;                          // return the whole file
			long isModifiedSince = m_request.getDateHeader("If-Modified-Since");
			String eTag = m_request.getHeader("If-None-Match");
			if ((eTag != null || isModifiedSince > 0) )
			{
				// The ETag is the file's last-modified time in milliseconds, so a match means the
				// file is unchanged since it was sent.
				boolean tagMatch = (eTag == null || eTag.equals("" + f.lastModified()));
				// If-Modified-Since must equal the modification time exactly; an older or newer
				// date does not give 304.
				boolean timeMatch = (isModifiedSince == 0 || isModifiedSince == f.lastModified());
				if (tagMatch && timeMatch)
				{
					m_response.sendError(304);
					return;
				}
			}
			m_response.setHeader("Content-length", Long.toString(flength));
			m_response.setHeader("X-Total-Content-Length", Long.toString(flength));
			m_response.setDateHeader("Last-Modified", f.lastModified());
			m_response.setHeader("ETag", "" + f.lastModified());
			m_response.setStatus(200);               // complete
		}
		ServletOutputStream outStream = m_response.getOutputStream();
		FileInputStream inStream = new FileInputStream(fileName);
		int nBytes;
		if (from != 0)
		{
			inStream.skip(from);
		}
		byte[] buffer = new byte[SIZE];
		while (to > from)
		{
			int r = SIZE;                         // read block
			if (to - from < SIZE)
			{
				r = (int)(to - from);
			}
			// read may return fewer bytes than asked; "from" advances by what was actually read.
			nBytes = inStream.read(buffer, 0, r);
			outStream.write(buffer, 0, nBytes);    // send block
			from += nBytes;
		}
		inStream.close();
	}
}
