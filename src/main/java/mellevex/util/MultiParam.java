/*
 * Holds one form field of a multipart/form-data body and serializes it either to a stream or into
 * a preallocated byte array. A type of 1 means the value is a local file path whose contents
 * become the part body; any other type sends the value text itself. getLength predicts the byte
 * count that writeTo and getBytes emit, so a caller can size the buffer before copying.
 */
package mellevex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

class MultiParam {
    static final String CRLF = "\r\n";

    String m_paramName;
    String m_paramValue;
    int m_paramType;

    MultiParam(String name, String value, int type) {
        m_paramName = name;
        m_paramValue = value;
        m_paramType = type;
    }

    /**
     * Copies the first srclength bytes of src into dst
     * starting at given dstoffset
     *
     * @return New offset
     * @throws IOException when src or dst array is null or the lengths don't fit
     */
    public static long copyBytes(byte[] src, long srclength, byte[] dst, long dstoffset)
            throws IOException {
        if (src == null || dst == null ||
                /* inner array length problem, we don't consider all the src buffer*/
                srclength > src.length) {
            throw new IOException("copyBytes src (" + src +
                    ") or dst (" + dst + ") is null or length problem: (" +
                    srclength + " > " + (src == null ? "null" : String.valueOf(src.length)) + ")");
        }
        long offset = dstoffset;
        // The destination must hold the whole copy: with dst of length 10, offset 8 and srclength
        // 3, 8 + 3 = 11 exceeds 10 and nothing is copied; at offset 4 bytes land in 4 to 6 and 7
        // is returned.
        if (dstoffset + srclength > dst.length)
            throw new IOException("Buffer size problem: " + dstoffset + " + " + srclength + " > " + dst.length);
        for (int i = 0; i < srclength; i++)
            dst[(int) (offset++)] = src[i];
        return offset;
    }

    public static long copyBytes(byte[] src, byte[] dst, long dstoffset)
            throws IOException {
        // src must be non-null here, since its length is read before the checks run.
        return copyBytes(src, src.length, dst, dstoffset);
    }


    void writeTo(OutputStream stream) throws IOException {
        // type 1: the value is the path of a file to upload
        if (m_paramType == 1) {
            File paramFile = new File(m_paramValue);
            // A missing file produces no output at all, and getLength reports 0 for it, keeping
            // the two consistent.
            if (paramFile.exists()) {
                stream.write("Content-Disposition: form-data; name=\"".getBytes("UTF8"));
                stream.write(m_paramName.getBytes("UTF8"));
                stream.write("\"; filename=\"".getBytes("UTF8"));
                stream.write(paramFile.getName().getBytes("UTF8"));
                stream.write("\"\r\n\r\n".getBytes("UTF8"));

                FileInputStream fis = new FileInputStream(paramFile);
                byte[] buff = new byte[8192];
                int nRead = 0;
                // read returns -1 only at end of file, which ends the loop; each chunk is written
                // as read.
                while (0 <= (nRead = fis.read(buff))) {
                    stream.write(buff, 0, nRead);
                }

                fis.close();
                stream.write("\r\n".getBytes("UTF8"));
            }
        } else {
            stream.write("Content-Disposition: form-data; name=\"".getBytes("UTF8"));
            stream.write(m_paramName.getBytes("UTF8"));
            stream.write("\"\r\n\r\n".getBytes("UTF8"));
            stream.write(m_paramValue.getBytes("UTF8"));
            stream.write("\r\n".getBytes("UTF8"));
        }
    }

    long getBytes(byte[] buffer, long offset) throws IOException {
        long currOffset = offset; // is offset if not changed
        if (m_paramType == 1) {
            File paramFile = new File(m_paramValue);
            if (paramFile.exists()) {
                // Same header bytes as writeTo, built as one string; buffer must have room for
                // getLength() bytes from offset on, or copyBytes throws partway through.
                String str = "Content-Disposition: form-data; name=\"" + m_paramName + "\";";
                str += " filename=\"" + paramFile.getName() + "\"" + CRLF + CRLF;
                currOffset = copyBytes(str.getBytes("UTF8"), buffer, currOffset);
                FileInputStream fis = new FileInputStream(paramFile);
                byte[] buff = new byte[2048];
                int nRead = 0;
                while (0 <= (nRead = fis.read(buff))) {
                    currOffset = copyBytes(buff, nRead, buffer, currOffset);
                }
                fis.close();
                currOffset = copyBytes((CRLF).getBytes("UTF8"), buffer, currOffset);

            }
        } else {
            String str = "Content-Disposition: form-data; name=\"" + m_paramName + "\"" + CRLF;
            str += CRLF + m_paramValue + CRLF;
            currOffset = copyBytes(str.getBytes("UTF8"), buffer, currOffset);
        }
        return currOffset;
    }

    long getLength() throws IOException {
        long l = 0;
        if (m_paramType == 1) {
            File paramFile = new File(m_paramValue);
            if (paramFile.exists()) {
                long len = paramFile.length();
                String str1 = "Content-Disposition: form-data; name=\"" + m_paramName + "\";";
                String str2 = " filename=\"" + paramFile.getName() + "\"" + CRLF;
                l += str1.getBytes("UTF8").length;
                l += str2.getBytes("UTF8").length;
                // Mirrors getBytes: str2 already holds the first CRLF, so one more ends the header
                // block, then the file length and a trailing CRLF; CRLF is ASCII, so its character
                // count equals its byte count.
                l += CRLF.length() + len + CRLF.length();
            }
        } else {
            String str1 = "Content-Disposition: form-data; name=\"" + m_paramName + "\"" + CRLF;
            String str2 = CRLF + m_paramValue + CRLF;
            // Lengths are taken after UTF-8 encoding, so non-ASCII names or values count their
            // full multi-byte size.
            l += str1.getBytes("UTF8").length;
            l += str2.getBytes("UTF8").length;
        }
        return l;
    }

}
