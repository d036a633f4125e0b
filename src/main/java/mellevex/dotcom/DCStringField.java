/*
 * Leaf of the configuration tag tree holding one text value. write puts the HTML-encoded value
 * between the tags on one line, padded with spaces. read takes everything up to the next '<',
 * trims and decodes it, and then requires that '<' to start this field's own closing tag.
 */
package mellevex.dotcom;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

public class DCStringField extends DCField {
    String m_value;

    public DCStringField(String name) {
        super(name);
        m_value = null;
    }

    public DCStringField(String name, String value) {
        super(name);
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }

    protected void write(Writer w, int level) throws IOException {
        char[] spaces = new char[level];
        Arrays.fill(spaces, ' ');

        w.write(spaces);
        // For example, name "Port" with value "104" at level 2 writes "  <Port>  104 </Port>". The
        // padding spaces are removed again by the trim in read.
        w.write("<" + m_name + ">  " + encodeString(m_value) + " </" + m_name + ">\n");
    }

    protected int read(char[] str, int pos) throws DCException {
        try {
            pos = skipWhiteSpaces(str, pos);
            int pos2 = pos;
            while (str[pos2] != '<')
                pos2++;

            String value = new String(str, pos, pos2-pos);

            m_value = decodeString (value.trim());

            // Now there should be nothing else, just an end tag
            pos = pos2;
            // A nested element inside a string field is rejected rather than parsed.
            if (str[pos + 1] != '/') {
                throw new DCException("Sub Field within String " + m_name);
            } else {
                return readEndName(str, pos + 2);
            }
        } catch (ArrayIndexOutOfBoundsException aioobEx)  {
            throw new DCException("String field is truncated "+m_name+"["+aioobEx.toString()+"]");
        }
    }

    protected String encodeString(String str) {
        return Helper.htmlEncode(str, true);
    }

    protected String decodeString(String str) {
        return Helper.htmlDecode(str);
    }
}
