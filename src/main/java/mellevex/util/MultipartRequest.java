/*
 * Holds HTTP form parameters in one of two modes, and can also build a multipart/form-data body to
 * send. The request-taking constructor either parses a multipart body straight from the input
 * stream or, for any other content type, keeps the request and copies its parameters. When
 * parsing, text fields become strings and each file field is streamed into a temporary file whose
 * path becomes its value. The no-argument constructor starts an empty outgoing body with a
 * generated boundary; callers add fields, then read the content type, length and bytes. cleanup or
 * close deletes the temporary files.
 */
package mellevex.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * Most servlet request methods are inert here; only parameter, header and content-type lookups
 * carry data, and AutoCloseable lets try-with-resources remove uploaded temp files.
 */
public class MultipartRequest implements HttpServletRequest, AutoCloseable {

	/**
	 * Type codes stored with each MultiParam; a file-typed value is a temporary file path that
	 * cleanup later deletes.
	 */
	public final static int MP_STRING_PARAM= 0;
	public final static int MP_FILE_PARAM= 1;

	private final static String CRLF= "\r\n";

	/**
	 * The parsing constructor stores this with the leading "--" already attached, while the
	 * no-argument constructor and setBoundary store a raw value that the writers prefix with "--".
	 */
	String m_boundary;
	/**
	 * Every field in arrival or insertion order; the source for getParam and for writing an
	 * outgoing body.
	 */
	Vector<MultiParam> m_params;
	/**
	 * Parsed multipart fields grouped by name, values in arrival order; stays null when a
	 * non-multipart request is wrapped, which is why the getters check m_request first.
	 */
	Hashtable<String, Vector<String>> m_hashParams;
	/**
	 * Client-side file names of file fields, keyed by field name.
	 */
	Properties m_fileParams;
	File m_dirTmp;
	/**
	 * Temporary file paths created during parsing, deleted by cleanup.
	 */
	HashSet<String> m_multipartFiles;
	ServletInputStream m_inputStream;
	/**
	 * Non-null only in wrapped (non-multipart) mode; this is the mode switch for the getters and
	 * isMultiPart.
	 */
	HttpServletRequest m_request= null;
	/**
	 * Sliding parse window of m_bufferSize bytes; unconsumed bytes are moved to its front before
	 * each refill.
	 */
	byte[] m_buffer;

	private final static int m_bufferSize= 8192;

	/**
	 * Builds the boundary from the first five digits of the millisecond clock, then 20 random
	 * characters, then the remaining clock digits. Each draw 0–53 maps 0–9 to digits, 10–33 to
	 * lowercase a–x and 34–53 to uppercase A–T; for example a draw of 35 gives 'B'.
	 */
	private static String generateBoundary() { // a 20 karakteres adathatar nem valoszinu, hogy elofordul a kuldott
												// adatok kozott
		Random rnd= new Random();
		String time= String.valueOf(System.currentTimeMillis());
		String strBoundary= time.substring(0, 5);
		for (int i= 0; i < 20; i++) {
			int ch= rnd.nextInt(54);
			if (ch < 10)
				strBoundary+= (char) (48 + ch);
			else if (ch < 34)
				strBoundary+= (char) (97 + (ch - 10));
			else
				strBoundary+= (char) (65 + (ch - 34));
		}
		strBoundary+= time.substring(5);
		return strBoundary;
	}

	/**
	 * Reads into m_buffer from offset up to its end and returns the count read; end of stream
	 * becomes an EOFException, so a body cut off before its closing delimiter aborts the parse.
	 */
	private int fillBuffer(int offset) throws IOException {
		int nRead= 0;
		nRead= m_inputStream.read(m_buffer, offset, m_bufferSize - offset);
		if (nRead == -1)
			throw new EOFException("End of stream reached in fillBuffer()");
		return nRead;
	}

	/**
	 * Byte-by-byte search for the first start index of sub at or after offset; candidate starts
	 * run only up to inLength - subLength - 1, and -1 means no match or too few bytes left.
	 */
	private static int pos(byte[] in, int inLength, int offset, byte[] sub, int subLength) {
		if (inLength - offset < subLength)
			return -1;
		int ret= -1;
		for (int i= offset; i < inLength - subLength; i++) {
			if (in[i] == sub[0]) {
				boolean ok= true;
				for (int j= 1; j < subLength; j++) {
					if (in[i + j] != sub[j]) {
						ok= false;
						break;
					}
				}
				if (ok) {
					ret= i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Records a parsed field in both the ordered list and the grouped table, and registers file
	 * values for deletion.
	 */
	private void addHashParam(String name, String value, int type) {
		m_params.add(new MultiParam(name, value, type));
		if (m_hashParams.containsKey(name)) {
			Vector<String> values= m_hashParams.get(name);
			values.addElement(value);
		} else {
			Vector<String> values= new Vector<>();
			values.addElement(value);
			m_hashParams.put(name, values);
		}
		if (type == MultipartRequest.MP_FILE_PARAM) {
			m_multipartFiles.add(value);
		}
	}

	/**
	 * Runs a three-state machine over the sliding buffer: PARSE_BOUNDARY finishes the previous
	 * part and steps over a delimiter, PARSE_HEADER reads header lines up to the blank line, and
	 * PARSE_BODY copies content up to the next CRLF-prefixed delimiter. The cases fall through on
	 * purpose, so one pass can go from a delimiter straight into headers and body.
	 */
	private void parse() throws IOException {
		final int PARSE_BOUNDARY= 0;
		final int PARSE_HEADER= 1;
		final int PARSE_BODY= 2;
		// Later delimiters are preceded by CRLF, so the pattern includes it; that CRLF belongs to
		// the delimiter, not to the field value.
		byte[] bound= (CRLF + m_boundary).getBytes("UTF8");
		int boundLength= bound.length;
		int inbytes= fillBuffer(0);
		int end= inbytes;
		int state= PARSE_BOUNDARY;
		// The first delimiter opens the body with no CRLF before it, so it is searched without
		// one.
		int offset= pos(m_buffer, inbytes, 0, m_boundary.getBytes("UTF8"), m_boundary.length());
		if (offset == -1) {
			Helper.DEBUG("MultipartRequest", "parse() no starting boundary found");
			throw new IOException();
		}

		String name= null;
		StringBuffer value= null;
		File tmpFile= null;
		FileOutputStream tmpFileOutputStream= null;
		boolean finished= false;
		boolean bExitLoop= false;
		boolean bFillBuffer= false;
		while (true) {
			switch (state) {
			case PARSE_BOUNDARY:
				boolean bIsFile= false;
				// A file part's value is its temp file path, recorded only once its stream is
				// closed here.
				if (tmpFileOutputStream != null) {
					tmpFileOutputStream.close();
					tmpFileOutputStream= null;
					value= new StringBuffer(tmpFile.getPath());
					tmpFile= null;
					bIsFile= true;
				}

				if (name != null) {
					if (value != null) {
						addHashParam(name, value.toString(), bIsFile ? MP_FILE_PARAM : MP_STRING_PARAM);
					}
					name= null;
					value= null;
				}

				if (finished) {
					bExitLoop= true;
					break;
				}

				// line1 utan; line2 ele allitodik: PARSE_HEADER
				offset+= boundLength;
				// The step above works because offset pointed at the "--boundary" text and
				// boundLength is two bytes longer, so the delimiter line's CRLF is skipped too;
				// with "--abc" (5 bytes, bound 7) offset 0 becomes 7.
				state= PARSE_HEADER;
			case PARSE_HEADER:
				// A CRLF found exactly at offset is the blank line that ends the headers.
				int p0d0a= pos(m_buffer, inbytes, offset, CRLF.getBytes("UTF8"), 2);
				while (p0d0a > 0 && p0d0a != offset) {
					String header= new String(m_buffer, offset, p0d0a - offset, "UTF8");

					if (header.toLowerCase().startsWith("content-disposition:")) {
						// 7 is the length of ` name="`, so the name runs from just past the
						// opening quote to the next quote.
						int pName= header.toLowerCase().indexOf(" name=");
						int pEndQuote= header.indexOf("\"", pName + 7);
						name= header.substring(pName + 7, pEndQuote);

						// if it's a file field save until next boundary occurrs
						int pFilename= header.toLowerCase().indexOf(" filename=");
						if (pFilename != -1) {
							tmpFile= File.createTempFile("multi", ".par", m_dirTmp);
							if (tmpFile != null)
								tmpFileOutputStream= new FileOutputStream(tmpFile);
							try {
								// Quotes are searched after the filename= attribute; a malformed
								// value throws and is ignored, leaving the file saved but with no
								// client file name recorded.
								int q1= header.indexOf("\"", pFilename + 1);
								int q2= header.indexOf("\"", q1 + 1);
								String fileName= header.substring(q1 + 1, q2);
								m_fileParams.setProperty(name, fileName);
							} catch (Throwable exStrangeFileName) {
							}
						}
					}

					offset= p0d0a + 2;
					p0d0a= pos(m_buffer, inbytes, offset, CRLF.getBytes("UTF8"), 2);
				}
				// A header line not yet wholly in the buffer: a refill is requested and
				// PARSE_HEADER resumes at the same offset, which after compaction is the start of
				// that line at the buffer's front.
				if (p0d0a == -1) {
					bFillBuffer= true;
					break;
				}
				// Steps over the blank line's CRLF so offset is on the first body byte.
				offset+= 2;

				// line2 utan; line3 ele allitodik: PARSE_BODY
				state= PARSE_BODY;
			case PARSE_BODY:
				int pBound= pos(m_buffer, inbytes, offset, bound, boundLength);

				boolean bBoundary= false;
				// With no usable delimiter, the last boundLength + 2 bytes are held back, since
				// they could begin a delimiter split across the refill and a match also needs two
				// following bytes to be classified.
				if (pBound == -1 || pBound > inbytes - boundLength - 2)
					end= inbytes - boundLength - 2;
				else { // pBound <= inbytes - boundLength - 2
					// Two dashes after the delimiter mark the final one, CRLF marks the next part,
					// and anything else means the bytes only resemble a delimiter and stay
					// content.
					if (m_buffer[pBound + boundLength] == '-' && m_buffer[pBound + boundLength + 1] == '-') {
						finished= true;
						bBoundary= true;
						end= pBound;
					} else {
						if (m_buffer[pBound + boundLength] == 13 && m_buffer[pBound + boundLength + 1] == 10) {
							bBoundary= true;
							end= pBound;
						} else
							end= inbytes - boundLength - 2;
					}
				}

				// end can lie before offset when the held-back tail already covers it; nothing is
				// consumed then, and the refill check below brings in more bytes.
				if (end >= offset) {
					if (tmpFileOutputStream == null) {
						if (value == null)
							value= new StringBuffer(new String(m_buffer, offset, end - offset, "UTF8"));
						else
							value.append(new String(m_buffer, offset, end - offset, "UTF8"));
					} else {
						// File content is copied as raw bytes, while text content above is decoded
						// chunk by chunk as UTF-8.
						tmpFileOutputStream.write(m_buffer, offset, end - offset);
					}

					offset= end;

					// Skipping the CRLF leaves offset on the "--boundary" text that PARSE_BOUNDARY
					// expects.
					if (bBoundary) {
						// boundary utan; goto PARSE_BOUNDARY
						offset+= 2;
						state= PARSE_BOUNDARY;
					}
				}
				break;
			}
			if (bExitLoop) {
				break;
			}

			// Refills when a header line is incomplete or fewer than boundLength + 3 bytes lie
			// past end. Example with the 8192-byte buffer and a 7-byte bound: no delimiter gives
			// end 8183, 9 bytes remain (below 10), so they move to the front and up to 8183 new
			// bytes follow.
			if (bFillBuffer || inbytes - end < boundLength + 3) {
				bFillBuffer= false;
				int nCurLength= inbytes - offset;
				for (int i= 0; i < nCurLength; i++) {
					m_buffer[i]= m_buffer[offset + i];
				}
				int nReadedBytes= fillBuffer(nCurLength);
				offset= 0;
				inbytes= nCurLength + nReadedBytes;
				end= inbytes;
			}
		}
	}

	/**
	 * No stream, buffer or temp directory is set up, so only the builder and writer methods apply.
	 */
	public MultipartRequest() {
		m_hashParams= new Hashtable<>();
		m_params= new Vector<>();
		m_boundary= generateBoundary();
		m_multipartFiles= new HashSet<>();
		m_fileParams= new Properties();
	}

	public MultipartRequest(HttpServletRequest request, String tempDirName) throws IOException {
		String ct= request.getHeader("content-type");
		m_params= new Vector<>();
		// Any content type starting with multipart is parsed; the input stream is consumed and
		// closed here, so the body can't be read again through the request.
		if (ct != null && ct.toLowerCase().startsWith("multipart")) {
			m_hashParams= new Hashtable<>();
			m_multipartFiles= new HashSet<>();
			m_fileParams= new Properties();
			int p= ct.indexOf("boundary=");
			String boundary= ct.substring(p + 9);
			if (boundary.startsWith("\"") && boundary.endsWith("\""))
				boundary= boundary.substring(1, boundary.length() - 1);
			// Body delimiters are the boundary prefixed with two dashes, the form parse searches
			// for.
			m_boundary= "--" + boundary;

			m_inputStream= request.getInputStream();
			m_buffer= new byte[m_bufferSize];
			m_dirTmp= new File(tempDirName);
			// mkdir creates only the last directory level and its result is not checked;
			// File.createTempFile throws an IOException if the directory is still missing.
			if (!m_dirTmp.exists())
				m_dirTmp.mkdir();

			parse();
			m_inputStream.close();

		} else {
			m_request= request;
			// Only m_params is filled here; the parameter getters still delegate to the request,
			// so this copy serves getParam.
			Enumeration<?> e= request.getParameterNames();
			while (e.hasMoreElements()) {
				String name= (String) e.nextElement();
				String[] values= request.getParameterValues(name);
				if (values != null) {
					for (int i= 0; i < values.length; i++) {
						Helper.DEBUG("multiname:" + name + Helper.debugHex(values[i]));
						m_params.add(new MultiParam(name, values[i], MP_STRING_PARAM));
					}
				}
			}
		}
	}

	/**
	 * Takes the raw boundary, since the writers add the leading dashes.
	 */
	public void setBoundary(String boundary) {
		m_boundary= boundary;
	}

	/**
	 * Appends to the outgoing list only; the grouped table is untouched, so getParameter won't see
	 * it but getParam will.
	 */
	public void addParam(String name, String value, int type) {
		MultiParam mp= new MultiParam(name, value, type);
		m_params.add(mp);
	}

	/**
	 * Overwrites the value of every entry matching both name and type, and appends a new one only
	 * when none matched.
	 */
	public void addOrReplaceParam(String name, String value, int type) {
		boolean found= false;
		for (int i= 0; i < m_params.size(); i++) {
			MultiParam mp= m_params.get(i);
			if (name.equals(mp.m_paramName) && type == mp.m_paramType) {
				mp.m_paramValue= value;
				found= true;
			}
		}
		if (!found) {
			MultiParam mp= new MultiParam(name, value, type);
			m_params.add(mp);
		}
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + m_boundary;
	}

	/**
	 * Writes an opening delimiter line before each field and ends with the "--boundary--" line;
	 * each field's headers and content come from MultiParam.writeTo.
	 */
	public void writeMultipartBodyTo(OutputStream stream) throws IOException {
		String delimiter= "--" + m_boundary + CRLF;
		String closeDelimiter= "--" + m_boundary + "--" + CRLF;

		byte[] byteDelim= delimiter.getBytes("UTF8");
		for (int i= 0; i < m_params.size(); i++) {
			MultiParam mp= m_params.get(i);
			stream.write(byteDelim);
			mp.writeTo(stream);
		}
		stream.write(closeDelimiter.getBytes("UTF8"));
	}

	/**
	 * Counts delimiter lines by String length and adds each field's getLength. Example with a
	 * 28-character boundary: each delimiter is 32, the close is 34, so fields of 100 and 50 give
	 * 32+100+32+50+34 = 248.
	 */
	public int getBodyLength() throws IOException {
		String delimiter= "--" + m_boundary + CRLF;
		String closeDelimiter= "--" + m_boundary + "--" + CRLF;
		int delimLength= delimiter.length();
		int length= 0;

		for (int i= 0; i < m_params.size(); i++) {
			MultiParam mp= (MultiParam) m_params.get(i);
			length+= delimLength;
			length+= mp.getLength();
		}
		length+= closeDelimiter.length();
		return length;

	}

	/**
	 * Allocates exactly getBodyLength bytes and fills them in the same order as
	 * writeMultipartBodyTo; each copy returns the position passed to the next.
	 */
	public byte[] getMultipartBody() throws IOException {
		String delimiter= "--" + m_boundary + CRLF;
		String closeDelimiter= "--" + m_boundary + "--" + CRLF;

		int length= getBodyLength();

		byte[] postData= new byte[length];
		byte[] byteDelim= delimiter.getBytes("UTF8");
		long currPos= 0;

		for (int i= 0; i < m_params.size(); i++) {
			MultiParam mp= (MultiParam) m_params.get(i);
			currPos= MultiParam.copyBytes(byteDelim, postData, currPos);
			currPos= mp.getBytes(postData, currPos);
		}

		MultiParam.copyBytes(closeDelimiter.getBytes("UTF8"), postData, currPos);

		return postData;
	}

	public Enumeration<String> getParameterNames() {
		if (m_request != null)
			return m_request.getParameterNames();
		else
			return m_hashParams.keys();
	}

	/**
	 * Returns the first value in arrival order when a name repeats, or null for an unknown name.
	 */
	public String getParameter(String name) {
		if (m_request != null)
			return m_request.getParameter(name);
		else {
			Vector<String> values= m_hashParams.get(name);
			if (values != null && !values.isEmpty()) {
				return values.firstElement();
			}
			return null;
		}
	}

	/**
	 * Returns a new array of all values, or null rather than an empty array for an unknown name.
	 */
	public String[] getParameterValues(String name) {
		if (m_request != null)
			return m_request.getParameterValues(name);
		else {
			Vector<String> values= m_hashParams.get(name);
			if (values != null && !values.isEmpty()) {
				return (values.toArray(new String[] {}));
			}
			return null;
		}
	}

	/**
	 * Client-side file name of a file field, in multipart mode only; the parameter value itself is
	 * the temp path.
	 */
	public String getFileNameFor(String name) {
		if (m_request == null && m_fileParams != null) {
			return m_fileParams.getProperty(name);
		} else {
			return null;
		}
	}

	/**
	 * Multipart mode keeps no headers, so it returns null there.
	 */
	public String getHeader(String name) {
		if (m_request != null)
			return m_request.getHeader(name);
		else
			return null;
	}

	/**
	 * True for both parsed and default-constructed instances, since neither keeps a wrapped
	 * request.
	 */
	public boolean isMultiPart() {
		if (m_request == null)
			return true;
		else
			return false;
	}

	/**
	 * Deletes each recorded temp file, ignoring the delete result; returns at once in wrapped mode
	 * where the set is null. The set is not cleared, so a repeat call tries again.
	 */
	public void cleanup() {
		if (m_multipartFiles == null) {
			return;
		}
		Iterator<String> i= m_multipartFiles.iterator();
		while (i.hasNext()) {
			String filename= (String) i.next();
			new File(filename).delete();
		}
	}

	/**
	 * Scans the ordered list, so it answers in every mode and returns the first match by name
	 * regardless of type.
	 */
	public String getParam(String name) {
		for (int i= 0; i < m_params.size(); i++) {
			MultiParam mp= (MultiParam) m_params.get(i);
			if (name.equals(mp.m_paramName))
				return mp.m_paramValue;
		}
		return null;
	}

	/**
	 * The servlet request methods from here on hold no data: they return null, zero or false, or
	 * do nothing.
	 */
	@Override
	public AsyncContext getAsyncContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		return null;
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return null;
	}

	@Override
	public String getCharacterEncoding() {
		return null;
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public DispatcherType getDispatcherType() {
		return null;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		return null;
	}

	@Override
	public String getLocalAddr() {
		return null;
	}

	@Override
	public String getLocalName() {
		return null;
	}

	@Override
	public int getLocalPort() {
		return 0;
	}

	@Override
	public Locale getLocale() {
		return null;
	}

	@Override
	public Enumeration<Locale> getLocales() {
		return null;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return null;
	}

	@Override
	public String getProtocol() {
		return null;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public String getRealPath(String path) {
		return null;
	}

	@Override
	public String getRemoteAddr() {
		return null;
	}

	@Override
	public String getRemoteHost() {
		return null;
	}

	@Override
	public int getRemotePort() {
		return 0;
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	@Override
	public String getScheme() {
		return null;
	}

	@Override
	public String getServerName() {
		return null;
	}

	@Override
	public int getServerPort() {
		return 0;
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public boolean isAsyncStarted() {
		return false;
	}

	@Override
	public boolean isAsyncSupported() {
		return false;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public void removeAttribute(String name) {

	}

	@Override
	public void setAttribute(String name, Object value) {

	}

	@Override
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {

	}

	@Override
	public AsyncContext startAsync() {
		return null;
	}

	@Override
	public AsyncContext startAsync(ServletRequest request, ServletResponse response) {
		return null;
	}

	@Override
	public boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
		return false;
	}

	@Override
	public String getAuthType() {
		return null;
	}

	@Override
	public String getContextPath() {
		return null;
	}

	@Override
	public Cookie[] getCookies() {
		return null;
	}

	@Override
	public long getDateHeader(String name) {
		return 0;
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return null;
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		return null;
	}

	@Override
	public int getIntHeader(String name) {
		return 0;
	}

	@Override
	public String getMethod() {
		return null;
	}

	@Override
	public Part getPart(String name) throws IOException, IllegalStateException, ServletException {
		return null;
	}

	@Override
	public Collection<Part> getParts() throws IOException, IllegalStateException, ServletException {
		return null;
	}

	@Override
	public String getPathInfo() {
		return null;
	}

	@Override
	public String getPathTranslated() {
		return null;
	}

	@Override
	public String getQueryString() {
		return null;
	}

	@Override
	public String getRemoteUser() {
		return null;
	}

	@Override
	public String getRequestURI() {
		return null;
	}

	@Override
	public StringBuffer getRequestURL() {
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		return null;
	}

	@Override
	public String getServletPath() {
		return null;
	}

	@Override
	public HttpSession getSession() {
		return null;
	}

	@Override
	public HttpSession getSession(boolean create) {
		return null;
	}

	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		return false;
	}

	@Override
	public boolean isUserInRole(String role) {
		return false;
	}

	@Override
	public void login(String username, String password) throws ServletException {

	}

	@Override
	public void logout() throws ServletException {

	}

	@Override
	public long getContentLengthLong() {
		return 0;
	}

	@Override
	public String changeSessionId() {
		return null;
	}

	@Override
	public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException {
		return null;
	}

	/**
	 * Lets try-with-resources delete the uploaded temp files.
	 */
	@Override
	public void close() {
		cleanup();
	}


}
