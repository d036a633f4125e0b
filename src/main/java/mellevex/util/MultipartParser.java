/*
 * Reads an HTTP request's parameters whether or not its body is multipart. For a multipart content
 * type the constructor parses the whole body up front, storing each named part under its name,
 * with uploaded file contents written to temporary files whose paths become the values. For other
 * requests every accessor delegates to the request. Parse runs a three-state machine over a
 * 2048-byte buffer that is compacted and refilled as it goes.
 */
package mellevex.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class MultipartParser {
    String m_boundary;
    Hashtable<String, Vector<String>> m_multiParams;
    ServletInputStream m_inputStream;
    byte[] m_buffer;
    File m_dirTmp;
    HttpServletRequest m_request = null;
    private static final int BUFFER_SIZE = 2048;

    private int fillBuffer(int offset) throws IOException {
        return m_inputStream.read(m_buffer, offset, BUFFER_SIZE - offset);
    }

    private int pos(byte[] in, int inLength, int offset, byte[] sub, int subLength) {
        // Byte search returning the first index of sub from offset, or -1; a window shorter than
        // sub returns -1 at once.
        if (inLength - offset < subLength) return -1;
        boolean ok;
        int ret = -1;
        for (int i = offset; i < inLength - subLength; i++) {
            if (in[i] == sub[0]) {
                ok = true;
                for (int j = 1; j < subLength; j++) {
                    if (in[i + j] != sub[j]) {
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    public MultipartParser(HttpServletRequest request, String tempDirName) throws IOException {
        String ct = request.getHeader("content-type");
        m_multiParams = new Hashtable<String, Vector<String>>();
        if (ct != null && ct.toLowerCase().startsWith("multipart")) {
            int p = ct.indexOf("boundary=");
            // The separator in the body is the header's boundary value prefixed with two dashes;
            // everything after "boundary=" is taken as that value.
            m_boundary = "--" + ct.substring(p + 9);
            m_inputStream = request.getInputStream();
            m_buffer = new byte[BUFFER_SIZE];
            m_dirTmp = new File(tempDirName);
            if (!m_dirTmp.exists())
                m_dirTmp.mkdir();
            Parse();
            m_inputStream.close();
        }
        else {
            m_request = request;
        }
    }

    private void AddParam(String name, String value) {
        // Repeated names accumulate in order, so getParameterValues returns them in body order and
        // getParameter the first.
        Vector<String> values = m_multiParams.get(name);
        if (values == null) {
            values = new Vector<String>();
            m_multiParams.put(name, values);
        }
        values.addElement(value);
    }

    public Enumeration<?> getParameterNames() {
        if (m_request != null) {
            return m_request.getParameterNames();
        }
        else {
            return m_multiParams.keys();
        }
    }

    public String getParameter(String name) {
        if (m_request != null) {
            return m_request.getParameter(name);
        } else {
            Vector<String> values = m_multiParams.get(name);
            if (values == null || values.isEmpty()) {
                return null;
            }

            return values.firstElement();
        }
    }

    public String[] getParameterValues(String name) {
        if (m_request != null) {
            return m_request.getParameterValues(name);
        } else {
            Vector<String> values = m_multiParams.get(name);
            return (values == null ? null : values.toArray(new String[0]));
        }
    }

    public boolean isMultiPart() {
        return (m_request == null);
    }

    private static final int PARSE_BOUNDARY = 0;
    private static final int PARSE_HEADER = 1;
    private static final int PARSE_BODY = 2;

    private void Parse() throws IOException {

        // Later boundaries are searched with the leading CRLF, since that CRLF ends the previous
        // part's body and must not become part of its value.
        byte[] bound = ("\r\n" + m_boundary).getBytes();
        int boundLength = bound.length;
        int inbytes = fillBuffer(0);
        if (inbytes < 0)
            throw new EOFException("Unexpected end of multipart data stream (first read)");
        int offset;
        int p0d0a;
        int pBound;
        int pName;
        int pEndQuote;
        int pFilename;
        int end = inbytes;
        int state = PARSE_BOUNDARY;

        // The first boundary has no preceding CRLF, so it is searched bare; a first read without
        // it yields no parameters.
        offset = pos(m_buffer, inbytes, 0, m_boundary.getBytes(), m_boundary.length());
        if (offset == -1)
            return;
        String name = null;
        String value = null;
        File tmpFile = null;
        FileOutputStream tmpFileOutputStream = null;
        boolean finished = false;
        boolean bExitLoop = false;
        boolean bFillBuffer = false;
        do {
            switch (state) {
                case PARSE_BOUNDARY:
                    // Entering a boundary completes the previous part: a file part's value becomes
                    // its temp file path, and the part is stored only if it had both a name and a
                    // value.
                    if (tmpFileOutputStream != null) {
                        tmpFileOutputStream.close();
                        tmpFileOutputStream = null;
                        value = tmpFile.getPath();
                        tmpFile = null;
                    }
                    if (name != null) {
                        if (value != null)
                            AddParam(name, value);
                        name = null;
                        value = null;
                    }
                    if (finished) {
                        bExitLoop = true;
                        break;
                    }
                    // offset sits on the boundary's first dash on both paths, so adding
                    // boundLength (two more than the boundary) skips it and its CRLF: for "--xyz",
                    // boundLength is 7 and offset moves past "--xyz\r\n".
                    offset += boundLength;
                    state = PARSE_HEADER;
                // Falls through from the boundary state; header lines are read until an empty
                // line, which pos finds as a CRLF right at offset.
                case PARSE_HEADER:
                    p0d0a = pos(m_buffer, inbytes, offset, "\r\n".getBytes(), 2);
                    while ((p0d0a > 0 && p0d0a != offset) /*end not reached*/) {
                        String header = new String(m_buffer, offset, p0d0a - offset);
                        if (header.toLowerCase().startsWith("content-disposition:")) {
                            pName = header.toLowerCase().indexOf(" name=");
                            // The name lies between ` name="` (7 characters past the match) and
                            // the next quote; a filename attribute sends the part's body to a new
                            // temp file instead of a string.
                            pEndQuote = header.indexOf("\"", pName + 7);
                            name = header.substring(pName + 7, pEndQuote);
                            pFilename = header.toLowerCase().indexOf(" filename=");
                            if (pFilename != -1) {
                                tmpFile = File.createTempFile("multi", ".par", m_dirTmp);
                                if (tmpFile != null) {
                                    tmpFileOutputStream = new FileOutputStream(tmpFile);
                                }
                            }
                        }
                        offset = p0d0a + 2;
                        p0d0a = pos(m_buffer, inbytes, offset, "\r\n".getBytes(), 2);
                    }
                    // No complete header line is in the buffer, so offset stays on the unfinished
                    // line and the buffer is refilled before this state runs again.
                    if (p0d0a == -1) { //need to fill buffer
                        bFillBuffer = true; //continue
                        break;
                    }
                    offset += 2;
                    state = PARSE_BODY;
                case PARSE_BODY:
                    pBound = pos(m_buffer, inbytes, offset, bound, boundLength);
                    boolean bBoundary = false;
                    // Without a usable boundary in view, data is consumed only up to boundLength +
                    // 2 bytes before the end, keeping a tail where a boundary split across reads
                    // can still be found after refilling.
                    if (pBound == -1 || pBound > inbytes - boundLength - 2) {
                        end = (inbytes - boundLength - 2);
                    } else {
                        // Two dashes after the boundary mark the final one, a CRLF marks another
                        // part, anything else means the match was data.
                        if (m_buffer[pBound + boundLength] == '-' && m_buffer[pBound + boundLength + 1] == '-') {
                            finished = true;
                            bBoundary = true;
                            end = pBound;
                        } else {
                            if (m_buffer[pBound + boundLength] == '\r' && m_buffer[pBound + boundLength + 1] == '\n') {
                                bBoundary = true;
                                end = pBound;
                            } else {
                                end = (inbytes - boundLength - 2);
                            }
                        }
                    }
                    if (end >= offset) {
                        // Text values are decoded with the platform default charset and
                        // concatenated across refills; file parts are written raw.
                        if (tmpFileOutputStream == null) {
                            if (value == null)
                                value = new String(m_buffer, offset, end - offset);
                            else
                                value += new String(m_buffer, offset, end - offset);
                        } else {
                            tmpFileOutputStream.write(m_buffer, offset, end - offset);
                        }
                        offset = end;
                        if (bBoundary) {
                            // Skipping the CRLF leaves offset on the boundary's dashes, where the
                            // boundary state expects it.
                            offset += 2;
                            state = PARSE_BOUNDARY;
                        }
                    }
                    break;
            }


            // Unconsumed bytes from offset onward move to the front and the rest of the buffer is
            // refilled, so offset returns to 0; running out of data before the closing boundary
            // throws.
            if (bFillBuffer || inbytes - end < boundLength + 3) {
                bFillBuffer = false;
                int nCurLength = inbytes - offset;
                //move intermediate buffer data to the beginning
                for (int i = 0; i < nCurLength; i++) {
                    m_buffer[i] = m_buffer[offset + i];
                }
                //fill buffer with new data
                int nBytesRead = fillBuffer(nCurLength);
                if (nBytesRead < 0 && !finished)
                    throw new EOFException("Unexpected end of multipart data stream");
                offset = 0;
                inbytes = nCurLength + nBytesRead;
                end = inbytes;
            }
        } while (!bExitLoop);
    }
}
