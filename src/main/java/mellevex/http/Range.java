/*
 * Streams a file as an HTTP response. A bytes=start-end Range header gets a 206 partial reply;
 * without one the whole file is sent with 200, or 304 when the conditional headers match the
 * file's modification time. The header is parsed first, the bounds are clamped to the file length,
 * headers and status are set, and then the bytes are copied in chunks of up to SIZE.
 */
package mellevex.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Range {
	HttpServletRequest m_request;
	HttpServletResponse m_response;
	static final int SIZE = 65536;


	public Range(HttpServletRequest request,HttpServletResponse response) {
		m_request=request;
		m_response=response;
	}

	public void sendRequestedRange (String fileName) throws IOException {
		String range=m_request.getHeader("Range");
		long from = 0;
		long to = 0;
		boolean isrange = false;
		if (range == null) {
			isrange = false;
		} else if (range.startsWith("bytes=")) {
			String f = range.substring(6);
			int i = f.indexOf("-");
			if (i != -1) {
				try {
					// Internally to is exclusive, so bytes=10-19 gives from 10 and to 20, while
					// bytes=10- sets to to -1, meaning through the end. A bad number leaves
					// isrange false, and the whole file is sent.
					from = Integer.parseInt(f.substring(0,i));
					if (i+1 == f.length())
						to = -1;
					else
						to = 1+Integer.parseInt(f.substring(i+1));
					isrange = true;
				} catch (Throwable e) {
				}
			}
		}
		
		File f=new File(fileName);
		if (!f.exists()) {
			m_response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		long flength=f.length();

		if (isrange) {
			// send the range
			if (to == -1)    // this only occurs for bytes=123- format
				to = flength;
			if (to > flength)
				to = flength;
			if (from > flength)
				from = flength;
			if (to < from)
				to = from;
			// From 10 and to 20 on a 100-byte file give "bytes 10-19/100" and a length of 10.
			String r="bytes "+Long.toString(from)+ "-" + Long.toString(to-1)+ "/" + Long.toString(flength);
			m_response.setHeader("Content-Range", r);
			m_response.setHeader("X-Total-Content-Length",Long.toString(flength));
			m_response.setHeader("Content-length", Long.toString(to-from));
			m_response.setStatus(206);
		}
		else {
			from = 0;
			to = flength;
			// find if we have to send the whole file, or a Not Modified
			long isModifiedSince = m_request.getDateHeader("If-Modified-Since");
			String eTag = m_request.getHeader("If-None-Match");
			if (eTag != null || isModifiedSince > 0) {
				// The ETag is the decimal modification time; a missing header counts as a match,
				// so every header that is present must match to get 304.
				boolean tagMatch = eTag==null || eTag.equals(""+f.lastModified());
				boolean timeMatch = isModifiedSince==0 || isModifiedSince == f.lastModified();
				if (tagMatch && timeMatch) {
					// File not changed
					m_response.sendError(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				}
			}
			m_response.setHeader("Content-length", Long.toString(flength));
			m_response.setHeader("X-Total-Content-Length",Long.toString(flength));
			m_response.setDateHeader("Last-Modified", f.lastModified());
			m_response.setHeader("ETag", ""+f.lastModified());
			m_response.setStatus(200);
		}

		// now, the response is ready, send the bytes
		ServletOutputStream outStream = m_response.getOutputStream();
		FileInputStream     inStream = new FileInputStream(fileName);

		if (from != 0) inStream.skip(from);

		byte []buffer = new byte[SIZE];

		int nBytes;
		while (to > from) {
			int r = SIZE;
			// Reads at most SIZE bytes per pass, and only the remaining count on the last one.
			if ((to-from) < SIZE) r = (int)(to-from);
			nBytes = inStream.read(buffer, 0, r);
			outStream.write(buffer, 0, nBytes);
			from+=nBytes;
		}
		inStream.close();
	}
}
