/*
 * Tests MultipartParser against a fake request built with a dynamic proxy over HttpServletRequest,
 * whose content type, body bytes and plain parameters the test chooses. Multipart bodies use the
 * boundary XyZ. Text fields come back as their values. A file part is written to the temporary
 * folder and its parameter is that file's path. A request that is not multipart is answered from
 * the request's own getParameter.
 */
package mellevex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The split of a multipart/form-data upload into its fields and files. */
public class MultipartParserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A request with the given content type and body; its own parameters are in params. */
    private static HttpServletRequest request(String contentType, byte[] body, Map<String, String> params)
    {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        // Adapts the in-memory body to a ServletInputStream. It is finished once no bytes remain
        // and is always ready, since nothing blocks.
        ServletInputStream sis = new ServletInputStream() {
            public int read() { return in.read(); }
            public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener l) { }
        };
        // Only three methods are answered. Every other call returns null, and for a method with a
        // primitive return type the proxy would then throw a NullPointerException.
        return (HttpServletRequest) Proxy.newProxyInstance(MultipartParserTest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName()) {
                    // Header names are compared ignoring case, as HTTP header names are.
                    case "getHeader": return "content-type".equalsIgnoreCase((String) a[0]) ? contentType : null;
                    case "getInputStream": return sis;
                    case "getParameter": return params.get(a[0]);
                    default: return null;
                }
            });
    }

    /**
     * Builds one part. For example, part("a", null, "1") gives --XyZ, CRLF, Content-Disposition:
     * form-data; name="a", a blank line, then 1 and CRLF. With a file name, a filename attribute
     * and an octet-stream Content-Type are added.
     */
    private static String part(String name, String fileName, String value)
    {
        return "--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\""
            + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
            + "\r\n\r\n" + value + "\r\n";
    }

    private MultipartParser parse(String body) throws Exception
    {
        // ISO-8859-1 turns each character into one byte, so the bytes written to disk compare
        // equal to the original string.
        return new MultipartParser(request("multipart/form-data; boundary=XyZ",
            body.getBytes(StandardCharsets.ISO_8859_1), new HashMap<>()), tmp.getRoot().getPath());
    }

    @Test
    public void fieldsKeepTheirValuesAndRepeatedNamesCollectAll() throws Exception
    {
        // The text before the first delimiter must be skipped. A CRLF inside a value must be kept,
        // while the CRLF just before the next delimiter is not part of the value.
        MultipartParser mp = parse("preamble\r\n" + part("study", null, "1.2.3") + part("tag", null, "a")
            + part("tag", null, "line1\r\nline2") + part("empty", null, "") + "--XyZ--\r\n");
        assertTrue(mp.isMultiPart());
        assertEquals("1.2.3", mp.getParameter("study"));
        assertArrayEquals(new String[] { "a", "line1\r\nline2" }, mp.getParameterValues("tag"));
        assertEquals("", mp.getParameter("empty"));
        assertNull(mp.getParameter("missing"));
    }

    @Test
    public void fileLongerThanTheBufferIsWrittenWholeToATempFile() throws Exception
    {
        StringBuilder data = new StringBuilder();
        // Builds at least 7000 characters. Every seventh row adds a line --Xy that begins like the
        // delimiter but stops short of it, and it must stay inside the file.
        for (int i = 0; data.length() < 7000; i++) {
            data.append("row ").append(i).append(i % 7 == 0 ? "\r\n--Xy\r\n" : "\n");
        }
        MultipartParser mp = parse(part("upload", "a.dcm", data.toString()) + part("after", null, "x") + "--XyZ--\r\n");
        File f = new File(mp.getParameter("upload"));
        // The file is placed directly in the folder given to the constructor.
        assertEquals(tmp.getRoot(), f.getParentFile());
        assertEquals(data.toString(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        assertEquals("x", mp.getParameter("after"));
    }

    @Test
    public void otherRequestsAreReadFromTheRequestItself() throws Exception
    {
        Map<String, String> params = new HashMap<>();
        params.put("study", "9");
        // A form-urlencoded request with an empty body, so the value can only come from the
        // request's own parameters.
        MultipartParser mp = new MultipartParser(request("application/x-www-form-urlencoded", new byte[0], params),
            tmp.getRoot().getPath());
        assertFalse(mp.isMultiPart());
        assertEquals("9", mp.getParameter("study"));
    }
}
